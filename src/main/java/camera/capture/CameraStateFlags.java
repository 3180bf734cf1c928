/*
 * Holds an enabled flag, a flash flag and a mode that starts as MODE_OFF, with three MODE_
 * constants defined for it.
 */
package camera.capture;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CameraStateFlags {
    public boolean enabled = false;
    public boolean flashOn = false;
    public int mode = MODE_OFF;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetention {
    }

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;

    public static final int MODE_AUTO = 2;
}
