/*
 * Compares dotted version strings, checks whether store apps are installed, opens a store listing
 * or a web page, and asks a version service for update data. Each store check passes a fixed
 * package name to isAppInstalled, which calls AppInfoUtils.isPackageInstalled. checkVersion gives
 * the service an RxJava Observer. Each emitted bean becomes onUpdateAvailable; a null bean or an
 * error becomes onNoUpdate; subscription and completion are ignored.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrono.dratanix.network.beans.JXAVersionBean;

import io.reactivex.disposables.Disposable;
import app.network.api.VersionApi;
import androidx.annotation.Nullable;
import io.reactivex.Observer;

public class MarketUtils {
    /**
     * Public and not final, so any code can reassign this page address while the app runs.
     */
    public static String DOWNLOAD_URL = "https://a.app.qq.com/o/simple.jsp?pkgname=com.example.photo.player&g_f=1000047";

    /**
     * Package names of store apps, passed to isAppInstalled by the check methods; a caller can
     * also pass one to openMarket as marketPackage.
     */
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private static final String HUAWEI_PACKAGE = "com.huawei.appmarket";
    private static final String OPPO_PACKAGE = "com.heytap.market";
    private static final String BBK_PACKAGE = "com.bbk.appstore";
    private static final String XIAOMI_PACKAGE = "com.xiaomi.market";
    private static final String TENCENT_PACKAGE = "com.tencent.android.qqdownloader";
    private static final String OWN_PACKAGE = "com.example.player";

    // 判断版本在 version 是否大于 otherVersion
    public static boolean isVersionGreater(String version, String otherVersion) {
        if (otherVersion == null || version == null || otherVersion.isEmpty() || version.isEmpty()) {
            return false;
        }
        // Dot-separated parts compare as numbers: "1.10" is greater than "1.9". Null or empty on
        // either side returns false.
        return compareVersions(version, otherVersion) > 0;
    }
    // 判断版本在 version 是否大于等于 otherVersion
    public static boolean isVersionGreaterOrEqual(String version, String otherVersion) {
        if (version == null || otherVersion == null || version.isEmpty() || otherVersion.isEmpty()) {
            return false;
        }
        // Versions that differ only by trailing zero parts count as equal, so "2.0" against "2"
        // returns true.
        return compareVersions(version, otherVersion) >= 0;
    }

    // Compares dot-separated parts numerically; parts that are not numbers compare as strings, and a
    // missing part counts as 0.
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Walks the longer of the two part lists and pads the shorter one with "0": in "1.0.1"
        // against "1.0", the third part compares 1 with 0.
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // Parsing as long keeps parts beyond the int range comparable, and "010" equals
                // "10".
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                // When either part is not a number, the two parts compare as strings; "10b" then
                // sorts before "9b" because '1' comes before '9'.
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                // The first part that differs decides the sign, and later parts are not examined.
                return c;
            }
        }
        return 0;
    }

    // 是否有谷歌市场
    public static boolean isGooglePlayInstalled(Context context) {
        return isAppInstalled(context, GOOGLE_PLAY_PACKAGE);
    }

    // 是否有华为市场
    public static boolean isHuaweiStoreInstalled(Context context) {
        return isAppInstalled(context, HUAWEI_PACKAGE);
    }

    // 有默认的自带市场（腾讯下载管理）
    public static boolean isDefaultStoreInstalled(Context context) {
        // Gives the same answer as isQqDownloaderInstalled, because it calls that method.
        return isQqDownloaderInstalled(context);
    }

    // 是否存在包名为packageName 的应用
    public static boolean isAppInstalled(Context context, String packageName) {
        return AppInfoUtils.isPackageInstalled(context, packageName);
    }

    // 是否有oppo市场
    public static boolean isOppoStoreInstalled(Context context) {
        return isAppInstalled(context, OPPO_PACKAGE);
    }
    // 是否有腾讯下载市场
    public static boolean isQqDownloaderInstalled(Context context) {
        return isAppInstalled(context, TENCENT_PACKAGE);
    }

    // 是否有bbk市场
    public static boolean isBbkStoreInstalled(Context context) {
        return isAppInstalled(context, BBK_PACKAGE);
    }

    // 是否有小米市场
    public static boolean isXiaomiStoreInstalled(Context context) {
        return isAppInstalled(context, XIAOMI_PACKAGE);
    }

    // 打开相应的市场
    public static void openMarket(Context context , String packageName,String marketPackage){
        // A null or empty app package or store package returns at once and opens nothing.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (TextUtils.isEmpty(marketPackage)){
            return;
        }
        try{
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage restricts the view intent to that one store app; if that app is missing,
            // startActivity throws, and the catch only prints the stack trace.
            intent.setPackage(marketPackage);
            // The context may not be an Activity, and starting an activity from another kind of
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 打开指定的链接
    public static void openUrl(Context context , String url) {
        // Unlike openMarket, this adds no flags and catches nothing, so exceptions from
        // startActivity reach the caller.
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // 版本检测的回调
    public interface UpdateCallback {
        /**
         * Receives the bean exactly as the service emitted it; no version comparison happens here,
         * so the caller decides whether it is newer.
         */
        void onUpdateAvailable(JXAVersionBean version);
        void onNoUpdate();
    }

    // 版本检测
    public static void checkVersion(UpdateCallback callback) {
        VersionApi.getInstance().fetchAppVersion(new Observer<JXAVersionBean>() {
            @Override
            public void onSubscribe(@Nullable Disposable disposable) {

            }

            @Override
            public void onNext(@Nullable JXAVersionBean jxaVersionBean) {
                // With a null callback the result is dropped.
                if (callback != null) {
                    if (jxaVersionBean != null) {
                        callback.onUpdateAvailable(jxaVersionBean);
                    } else {
                        callback.onNoUpdate();
                    }
                }
            }

            @Override
            public void onError(@Nullable Throwable th) {
                // Any error is reported as "no update" rather than as a failure.
                if (callback != null){ callback.onNoUpdate();}
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
