/*
 * Called with the Application at startup; its only effect is one info log line that carries the
 * package name.
 */
package app.plugin;

import android.app.Application;

import app.gl.Logger;

/**
 * 功能模块初始化。树中没有需要在应用启动时注册的功能模块，这里只记录初始化。
 */
public final class PluginInitializer {
    public static final String TAG = "PluginInitializer";

    public static void init(Application application) {
        Logger.info(TAG, "功能模块初始化 - " + application.getPackageName());
    }
}
