/*
 * Reports whether media files may be deleted by path: always before Android 11, afterwards only
 * with all-files access.
 */
package app.util;

import android.os.Build;
import android.os.Environment;

public final class DeviceCapabilities {

    /** Whether a media file can be deleted through its path rather than through the media store. */
    public static boolean canDeleteDirectly() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }
}
