/*
 * Checks and requests the app's camera, storage, media and microphone runtime permissions as one
 * group. The check skips those that do not apply to the running Android release.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Passed with the request so the activity can match the answer delivered to its
     * permission-result callback.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 993;

    /**
     * Returns true at once when the check passes. Otherwise it starts the asynchronous system
     * request for the full list and returns false, and the outcome arrives later through the
     * activity's result callback.
     */
    public static boolean requestPermissions(Activity activity) {
        if (hasPermissions(activity)) return true;

        //发起权限申请
        androidx.core.app.ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        return false;
    }

    public static boolean isAndroid11OrBelow() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.R;
    }

    public static boolean isAndroid13OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isBelowAndroid13() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }


    public static boolean hasPermissions(Activity activity) {
        // A permission is skipped when it is WRITE_EXTERNAL_STORAGE above Android 10,
        // READ_EXTERNAL_STORAGE on Android 13 or later, or one of the READ_MEDIA permissions below
        // Android 13. Any remaining permission that is not granted makes the check fail.
        for (int i = 0; i < PERMISSIONS.length; i++) {
            // 跳过当前系统版本不适用的权限
            if (!(   ((Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) && (PERMISSIONS[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                  || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (PERMISSIONS[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)))
                  || ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && (PERMISSIONS[i].equals(Manifest.permission.READ_MEDIA_IMAGES) || PERMISSIONS[i].equals(Manifest.permission.READ_MEDIA_VIDEO))))
                    && (androidx.core.content.ContextCompat.checkSelfPermission(activity, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }
}
