/*
 * Answers package and version questions through the context and the PackageManager. Several
 * methods are aliases that return exactly what another method returns, so an alias and its
 * original never differ. Failed lookups come back as null, 0 or false instead of throwing.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

/**
 * 应用信息：包名前缀、版本、已安装的应用
 */
public final class AppInfoUtils {

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getIdentifier(Context context) {
        return getAppId(context);
    }

    public static String getPackagePrefix(Context context) {
        // The package name plus an underscore; getPrefsPrefix and getUserKey return this same
        // string.
        return context.getPackageName() + "_";
    }

    public static String getPrefsPrefix(Context context) {
        return getPackagePrefix(context);
    }

    public static String getUserKey(Context context) {
        return getPackagePrefix(context);
    }

    public static String getBrandFolder(Context context) {
        // The context is not used, since the folder is a fixed constant.
        return StoragePaths.BRAND_FOLDER;
    }

    @Nullable
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? null : info.versionName;
    }

    @Nullable
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getBuildCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Returns 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    @Nullable
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        // Flags 0 ask for basic info only; a package that is not installed raises
        // NameNotFoundException, which is turned into null here.
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
