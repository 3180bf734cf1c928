/*
 * Pairs a surface with an int type; the surface may be null.
 */
package camera.capture;

import android.view.Surface;

import androidx.annotation.Nullable;

public class SurfaceEntry {
    public int type;
    @Nullable
    public Surface surface;
}
