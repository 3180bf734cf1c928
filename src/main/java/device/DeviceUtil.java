package device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.pelrono.dratanix.JXApplication;

public class DeviceUtil {

    public static boolean isLogicalCameraSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isRestrictedDevice() {
        ActivityManager am = (ActivityManager) JXApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public static boolean shouldCancelToast() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean needsDelayedRequest() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
