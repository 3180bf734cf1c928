/*
 * Serves fixed feature switches and numeric settings through static getters. Only isNotDebug and
 * isLegacyEnabled read device state; every other getter returns a constant, so changing one of
 * those settings means editing its return value.
 */
package app.flags;

import app.device2.DeviceConfig;
import app.device2.DeviceType;

/**
 * Static feature switches and numeric settings.
 */
public class FeatureFlags {

    /**
     * Recomputed on each call as the negation of DeviceType.isDebug(), so it follows any change in
     * that result.
     */
    public static boolean isNotDebug() {
        return !DeviceType.isDebug();
    }

    /**
     * Passes DeviceConfig.isSpecialModel() through unchanged, with no other condition.
     */
    public static boolean isLegacyEnabled() {
        return DeviceConfig.isSpecialModel();
    }

    public static boolean isEnabled() {
        return true;
    }

    public static int getItemLimit() {
        return 222;
    }

    public static int getColumnCount() {
        return 4;
    }

    public static int getSpacingDp() {
        return 35;
    }

    public static int getHeightDp() {
        return 70;
    }

    public static int getRetryCount() {
        return 6;
    }

    public static boolean isCacheEnabled() {
        return true;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isAutoPlay() {
        return true;
    }

    public static boolean isDarkTheme() {
        return false;
    }

    public static boolean isPrefetch() {
        return true;
    }

    public static boolean isTracking() {
        return true;
    }

    public static boolean isLoggingOn() {
        return true;
    }

    public static boolean isBetaBuild() {
        return false;
    }

    public static int getBufferSize() {
        return 256;
    }

    public static int getTimeoutMs() {
        return 0x155E;
    }

    /**
     * Written in hexadecimal like getTimeoutMs, and larger than that value.
     */
    public static int getMaxTimeoutMs() {
        return 0x356C;
    }
}
