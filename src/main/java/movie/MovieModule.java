package movie;

import app.camera2.CameraModule;

/**
 * Mode 8192 of ModuleFilter: the tree holds no module of its own for it, so it records as the video
 * mode does (its resolutions come from VideoSizeUtils.getEncoderProfiles(8192)).
 */
public class MovieModule extends CameraModule {
}
