/*
 * Wraps the one AndroidX call that attaches a splash screen to an activity.
 */
package startup;

import android.app.Activity;

import androidx.core.splashscreen.SplashScreen;

/**
 * 启动页的准备工作：在 super.onCreate 之前安装启动画面
 */
public final class StartupHelper {

    public static void prepare(Activity activity) {
        SplashScreen.installSplashScreen(activity);
    }
}
