package face;

import app.photo2.PhotoModule;

/**
 * Mode 8 of ModuleFilter: the tree holds no module of its own for it, so it takes pictures as the
 * photo mode does.
 */
public class FaceModule extends PhotoModule {
}
