/*
 * Answers one yes/no question for start-up code. Device types without extended modes are always
 * ready; others need the stored flag, which counts as false until it has been saved.
 */
package status;

import android.content.Context;

import app.device2.DeviceConfig;

import com.pelrono.dratanix.JXApplication;

/**
 * Whether the app may go online: the start page asks for the privacy terms only when the device
 * type supports the extended modes, and stores the answer under "isFirstAgree".
 */
public final class AppStatus {

    public static boolean isReady() {
        if (!DeviceConfig.supportsExtendedModes()) {
            return true;
        }
        return JXApplication.getAppContext().getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE)
                .getBoolean("isFirstAgree", false);
    }
}
