/*
 * Huawei and Honor helpers. Each opener tries one system activity by explicit component and starts
 * the launcher component instead if that call throws. The dialog methods load a brand caption
 * resource and pass it to the shared dialog, and isHuawei checks the brand.
 */
package app.autostart;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

/**
 * 华为- 启动管理(自启动)
 */
public class HuaweiSettingsJump extends BaseJumpHelper {

    /**
     * 启动管理
     */
    public static void openStartupManager(@NonNull Context context) {
        // The fallback call sits in the catch block, so an exception it throws propagates to the
        // caller.
        try {
            startComponent(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            //打不开启动管理时改为启动桌面
            startComponent(context, "com.huawei.android.launcher", "com.huawei.android.launcher/.unihome.UniHomeLauncher");
        }
    }

    public static void openAppSettings(@NonNull Context context) {
        try {
            startComponent(context, "com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity");
        } catch (Exception e) {
            //打不开设置页时改为启动桌面
            startComponent(context, "com.huawei.android.launcher", "com.huawei.android.launcher/.unihome.UniHomeLauncher");
        }
    }

    /**
     * 弹窗显示华为(Android)自启动设置说明
     */
    public static void showAndroidJumpDialog(@NonNull Context context) {
        Resources res = context.getResources();
        String caption = res.getString(R.string.huawei_android_jump_setting_caption).replace("CONTOSO", "CONTOSO");
        showJumpDialog(context, caption);
    }

    /**
     * 弹窗显示华为(鸿蒙)启动管理设置说明
     */
    public static void showHarmonyJumpDialog(@NonNull Context context) {
        Resources res = context.getResources();
        String caption = res.getString(R.string.huawei_harmony_jump_setting_caption).replace("CONTOSO", "CONTOSO");
        showJumpDialog(context, caption);
    }

    public static boolean isHuawei() {
        String branch = Build.BRAND;
        if (branch == null) {
            return false;
        }
        // Lower-casing makes the match case-insensitive, so HONOR or Huawei also return true. Any
        // other brand, or a null one, returns false.
        return branch.toLowerCase().equals("huawei") || branch.toLowerCase().equals("honor");
    }
}
