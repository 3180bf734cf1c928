/*
 * Tests phone state access. Devices without telephony hardware pass at once. Otherwise a
 * TelephonyManager getter is called and its result discarded, so only an exception, which
 * propagates to the caller, counts as failure.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class TelephonyCheck implements PermissionCheck {

    public Context context;

    public TelephonyCheck(Context context) {
        this.context = context;
    }

    @Override
    public boolean check() throws Throwable {
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY)) {
            // 设备硬件不支持
            return true;
        }
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Android 10 restricts the device id to privileged apps, so from Q on the software version
        // getter is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            telephonyManager.getDeviceId();
        } else {
            telephonyManager.getDeviceSoftwareVersion();
        }
        return true;
    }
}
