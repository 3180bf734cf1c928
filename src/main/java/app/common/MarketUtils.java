/*
 * Detects which app stores are installed and opens a given app's page in a chosen store, or any
 * URL. Every store check goes through AppInstallChecker with a fixed package name. The version
 * checks reject empty input, then delegate to app.util.MarketUtils.compareVersions. APP_PACKAGE is
 * fixed once when the class loads, based on BluetoothFeatures.isPrimaryBuild, so it stays the same
 * for the life of the process.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import app.device2.BluetoothFeatures;

public class MarketUtils {
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    public static final String TENCENT_MARKET_PACKAGE = "com.tencent.android.qqdownloader";
    public static final String XIAOMI_MARKET_PACKAGE = "com.xiaomi.market";
    public static final String HUAWEI_MARKET_PACKAGE = "com.huawei.appmarket";
    public static final String HONOR_MARKET_PACKAGE = "com.hihonor.appmarket";
    public static final String BBK_MARKET_PACKAGE = "com.bbk.appstore";
    public static final String OPPO_MARKET_PACKAGE = "com.heytap.market";
    public static final String APP_PACKAGE;
    /**
     * Public and not final, so any code may reassign it at runtime.
     */
    public static String APP_STORE_URL = "https://a.app.qq.com/o/simple.jsp?pkgname=com.sample.photo.camplay&g_f=1000047";

    static {
        APP_PACKAGE = BluetoothFeatures.isPrimaryBuild()
                ? "com.example.camplay"
                : "com.pc.ultra.camera";
    }

    /**
     * Compares dot-separated parts as numbers, so "1.10" counts as greater than "1.9". Empty or
     * null input gives false.
     */
    public static boolean isVersionGreater(String targetVersion, String currentVersion) {
        if (TextUtils.isEmpty(targetVersion) || TextUtils.isEmpty(currentVersion)) {
            return false;
        } else {
            return app.util.MarketUtils.compareVersions(targetVersion, currentVersion) > 0;
        }
    }

    /**
     * Same comparison as isVersionGreater, but equal versions also count.
     */
    public static boolean isVersionGreaterOrEqual(String targetVersion, String currentVersion) {
        if (TextUtils.isEmpty(targetVersion) || TextUtils.isEmpty(currentVersion)) {
            return false;
        } else {
            return app.util.MarketUtils.compareVersions(targetVersion, currentVersion) >= 0;
        }
    }

    /**
     * True only when the Play Store package is installed and its label, lowercased, does not
     * contain google play services; a failed label lookup counts as unavailable. For example, a
     * label of Google Play Store passes, while Google Play services fails.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        boolean gooplePlayVersionEnable = AppInstallChecker.isInstalled(context, GOOGLE_PLAY_PACKAGE);
        if (!gooplePlayVersionEnable) {
            return false;
        } else {
            PackageManager pkManager = context.getPackageManager();
            String result = "";
            ApplicationInfo pkInfo = null;
            try {
                pkInfo = pkManager.getApplicationInfo(GOOGLE_PLAY_PACKAGE, 0);
                result = pkManager.getApplicationLabel(pkInfo).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            boolean result2 = result.toLowerCase().contains("google play services");

            return !result2;
        }
    }

    public static boolean isHonorMarketInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, HONOR_MARKET_PACKAGE);
    }

    public static boolean isHuaweiMarketInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, HUAWEI_MARKET_PACKAGE);
    }

    /**
     * Treats the Tencent store as the default, so this gives the same answer as
     * isTencentMarketInstalled.
     */
    public static boolean isDefaultMarketInstalled(Context context) {
        return isTencentMarketInstalled(context);
    }

    public static boolean isMarketInstalled(Context context, String pkg) {
        return AppInstallChecker.isInstalled(context, pkg);
    }

    public static boolean isOppoMarketInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, OPPO_MARKET_PACKAGE);
    }

    public static boolean isTencentMarketInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, TENCENT_MARKET_PACKAGE);
    }

    public static boolean isBbkMarketInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, BBK_MARKET_PACKAGE);
    }

    public static boolean isXiaomiMarketInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, XIAOMI_MARKET_PACKAGE);
    }

    public static void openMarketDetail(Context context, String appPackageName, String marketPackageName) {
        if (TextUtils.isEmpty(appPackageName))
            return;

        if (TextUtils.isEmpty(marketPackageName))
            return;

        try {

            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(marketPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike openMarketDetail, this sets no NEW_TASK flag and catches nothing. Callers should pass
     * an Activity context and a URL that some installed app can open; otherwise startActivity may
     * throw.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
