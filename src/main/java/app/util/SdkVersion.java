/*
 * Wraps comparisons of Build.VERSION.SDK_INT against fixed API levels so callers can branch on the
 * running platform version. The names follow one scheme: Above means strictly greater, AtMost
 * means less than or equal, Below means strictly less, AtLeast means greater than or equal, and a
 * bare isSdkNN tests for that exact level. For each level, the Above and AtMost methods return
 * opposite results, and so do the Below and AtLeast methods.
 */
package app.util;

import android.os.Build;

public class SdkVersion {
    /**
     * Returns the constant false on every device.
     */
    public static boolean isDisabled() {
        return false;
    }

    /**
     * Returns the constant true on every device.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isSdkAbove24() {
        // Strictly greater: level 24 itself gives false and 25 gives true.
        return Build.VERSION.SDK_INT > 24;
    }

    public static boolean isSdkAtMost24() {
        return Build.VERSION.SDK_INT <= 24;
    }

    public static boolean isSdkAbove30() {
        return Build.VERSION.SDK_INT > 30;
    }

    public static boolean isSdkAtMost30() {
        return Build.VERSION.SDK_INT <= 30;
    }

    public static boolean isSdkAbove31() {
        return Build.VERSION.SDK_INT > 31;
    }

    public static boolean isSdkAtMost31() {
        return Build.VERSION.SDK_INT <= 31;
    }

    public static boolean isSdkAbove32() {
        return Build.VERSION.SDK_INT > 32;
    }

    public static boolean isSdkAtMost32() {
        return Build.VERSION.SDK_INT <= 32;
    }

    public static boolean isSdkAbove33() {
        return Build.VERSION.SDK_INT > 33;
    }

    public static boolean isSdkAtMost33() {
        return Build.VERSION.SDK_INT <= 33;
    }

    public static boolean isSdkAbove34() {
        return Build.VERSION.SDK_INT > 34;
    }

    public static boolean isSdkAtMost34() {
        return Build.VERSION.SDK_INT <= 34;
    }

    public static boolean isSdkBelow26() {
        // True through level 25 and false from 26, the exact opposite of isSdkAtLeast26.
        return Build.VERSION.SDK_INT < 26;
    }

    public static boolean isSdkBelow28() {
        return Build.VERSION.SDK_INT < 28;
    }

    public static boolean isSdkBelow29() {
        return Build.VERSION.SDK_INT < 29;
    }

    public static boolean isSdkBelow30() {
        return Build.VERSION.SDK_INT < 30;
    }

    public static boolean isSdkBelow31() {
        return Build.VERSION.SDK_INT < 31;
    }

    public static boolean isSdkBelow32() {
        return Build.VERSION.SDK_INT < 32;
    }

    public static boolean isSdkBelow33() {
        return Build.VERSION.SDK_INT < 33;
    }

    public static boolean isSdkBelow34() {
        return Build.VERSION.SDK_INT < 34;
    }

    public static boolean isSdkAbove26() {
        // Excludes 26 itself, so it first turns true at level 27, one level later than
        // isSdkAtLeast26.
        return Build.VERSION.SDK_INT > 26;
    }

    public static boolean isSdkAbove28() {
        return Build.VERSION.SDK_INT > 28;
    }

    public static boolean isSdkAbove29() {
        return Build.VERSION.SDK_INT > 29;
    }

    public static boolean isSdkAtMost26() {
        return Build.VERSION.SDK_INT <= 26;
    }

    public static boolean isSdkAtMost28() {
        return Build.VERSION.SDK_INT <= 28;
    }

    public static boolean isSdkAtMost29() {
        return Build.VERSION.SDK_INT <= 29;
    }

    public static boolean isSdk33() {
        // An exact match only; levels above 33 return false.
        return Build.VERSION.SDK_INT == 33;
    }

    public static boolean isSdk34() {
        return Build.VERSION.SDK_INT == 34;
    }

    public static boolean isSdkAtLeast30() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isSdkAtLeast26() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isSdkAtLeast28() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isSdkAtLeast29() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isSdkAtLeast31() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isSdkAtLeast32() {
        return Build.VERSION.SDK_INT >= 32;
    }

    public static boolean isSdkAtLeast33() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static boolean isSdkAtLeast34() {
        return Build.VERSION.SDK_INT >= 34;
    }

    public static boolean isSdk29() {
        return Build.VERSION.SDK_INT == 29;
    }

    public static boolean requiresDocumentFile() {
        // True on level 28 and below, which is exactly when isSdkAtLeast29 is false.
        return isSdkBelow29();
    }
}
