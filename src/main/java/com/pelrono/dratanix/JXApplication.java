/*
 * Serves as the process-wide Application. It applies the chosen language to the base context,
 * detects first runs or version changes against a value kept in SharedPreferences, and starts the
 * network client, image cache, plugins and permission manager. It also builds motion models on a
 * background thread. A lifecycle callback tracks how many activities are started and which one was
 * last resumed. Other code reads that state through the static instance, which stays null until
 * onCreate has run.
 */
package com.pelrono.dratanix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import app.activity.ActivityHolder;
import app.gl.Logger;
import app.mirror.MireLorModelProvider;
import app.net.NetClient;
import app.plugin.PluginInitializer;
import app.util.AppInfoUtils;

import app.util.LogUtil;

import draft.DraftStore;

import language.LanguageManager;

import permission.PermissionManager;

/**
 * 对app的生命周期进行进行管理
 */
public class JXApplication extends Application {
    public static final String TAG = JXApplication.class.getSimpleName();
    public static final String LOG_PREFIX = "全局应用 - ";

    /**
     * Assigned in onCreate, so it is null during attachBaseContext and before; every static
     * accessor below dereferences it.
     */
    public static JXApplication instance;  // 单例

    // 全局启动的Activity数量
    public int startedActivityCount = 0;

    // 目前显示的页面名字
    public String currentActivityName = null;

    // app信息本地持久化
    public final String partialInfoSpKey = "JXApplication_SPKey_AppPartialInfo";
    /**
     * Key for the cached version string inside the preferences file named by the package prefix
     * plus partialInfoSpKey; loadCachedVersion and saveAppVersion must build the same file name.
     */
    public final String appVersionKey = "Key_AppVersion";
    /**
     * Set only by loadCachedVersion: true when no version is cached or the cached one differs from
     * the installed one, false when they match or the installed version cannot be read.
     */
    public boolean appVersionChanged = false;  // APP版本是否发生变化


    //***************************************************************************************************
    // Getter 和 Setter
    //***************************************************************************************************

    public static JXApplication getInstance() {
        return instance;
    }


    /**
     * 获取当前运行的activity的名字
     */
    public String getCurrentActivityName() {
        return currentActivityName;
    }


    /**
     * 应用程序的Context环境，某些没有Activity环境但需要Context资源的地方使用
     */
    public static Context getAppContext() {
        // Throws a NullPointerException if called before onCreate has set instance.
        return getInstance().getApplicationContext();
    }


    /**
     * 本地缓存的APP版本是否改变
     */
    public static boolean isAppVersionChanged() {
        return getInstance().appVersionChanged;
    }


    /**
     * 设备的型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    //***************************************************************************************************
    // 生命周期方法
    //***************************************************************************************************


    @Override
    public void attachBaseContext(Context base) {
        //修改语言多语言处理的部分
        LanguageManager languageManager = LanguageManager.getInstance();
        // Languages are initialised before wrapping, and the wrapped context is what reaches
        // super, so application resources resolve in the selected language from the start.
        languageManager.initLanguages(base);
        base = languageManager.wrapContext(base);
        super.attachBaseContext(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before loadCachedVersion and saveAppVersion, which reach the context through
        // getAppContext() and therefore through this field.
        instance = this;

        // 创建WebView页面
        WebView webView = new WebView(this);
        // Only the construction has any effect here; the view is destroyed at once and never
        // attached.
        webView.destroy();

        Context appContext = getApplicationContext();

        // 读取APP版本信息
        this.loadCachedVersion();

        // 相关初始化
        if (this.appVersionChanged) {
            // 记录APP的版本到本地缓存
            this.saveAppVersion();
        }

        //网络初始化
        NetClient.initialize(appContext);

        // 预先创建渲染用的模型
        this.preloadCaches();

        // Loads DraftStore with the application context.
        this.initImageCache();

        // 添加Activity状态监听器
        this.registerActivityCallbacks();

        // 功能模块初始化
        PluginInitializer.init(this);

        // The permission manager keeps the Application as its context, so it outlives any
        // activity.
        PermissionManager.getInstance().setContext(this);

        // Reached only after every step above has returned; preloadCaches has merely started its
        // thread by this point.
        Logger.info(TAG, "onCreate");
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.info(TAG, "onTerminate");
    }


    /**
     * 在本地读取缓存的APP数据
     */
    public final void loadCachedVersion() {
        // 从本地读取APP数据
        Logger.info(TAG, LOG_PREFIX + "获取本地缓存的APP数据 - 开始");

        Context appContext = getAppContext();
        String cachedVersion = null;    // 记录APP版本号

        // APP版本信息
        SharedPreferences appPartialInfoSp = appContext.getSharedPreferences(AppInfoUtils.getPackagePrefix(appContext) + partialInfoSpKey, MODE_PRIVATE);
        // A null default is what marks a first run below.
        cachedVersion = appPartialInfoSp.getString(appVersionKey, null);

        // 是不是第一次下载运行APP
        if (cachedVersion == null) {
            Logger.info(TAG, LOG_PREFIX + "获取本地缓存的APP版本是空的 - APP第一次下载运行");
            // No cached value means a first run, so the version is treated as changed and onCreate
            // writes it with saveAppVersion.
            this.appVersionChanged = true;
        } else {
            // 从APP中获取当前的版本
            String latestVersion = AppInfoUtils.getAppVersion(appContext);
            if (latestVersion != null) {
                // 本地缓存的APP版本是否与当前版本号相同
                this.appVersionChanged = !latestVersion.equals(cachedVersion);
                Logger.info(TAG, LOG_PREFIX + "获取本地缓存的APP版本号：" + cachedVersion +
                        "  当前APP版本号：" + latestVersion + "  是否相同：" + this.appVersionChanged);
            } else {
                // If the installed version cannot be read, the cache is left untouched because the
                // flag stays false.
                this.appVersionChanged = false;
                Logger.info(TAG, LOG_PREFIX + "获取当前APP版本号是空的 - 异常");
            }
        }

        Logger.info(TAG, LOG_PREFIX + "获取本地缓存的APP数据 - 完成");
    }


    /**
     * 将APP的版本信息保存在本地持久化
     */
    public final void saveAppVersion() {
        Context appContext = getAppContext();
        // Same preferences file as loadCachedVersion, opened private to the app.
        SharedPreferences appPartialInfoSp = appContext.getSharedPreferences(AppInfoUtils.getPackagePrefix(appContext) + partialInfoSpKey, MODE_PRIVATE);
        SharedPreferences.Editor appPartialInfoEdit = appPartialInfoSp.edit();
        appPartialInfoEdit.putString(appVersionKey, AppInfoUtils.getAppVersion(appContext));
        // commit writes synchronously on the calling thread, which here is the main thread during
        // onCreate, and its boolean result is ignored.
        appPartialInfoEdit.commit();
    }


    /**
     * 图片缓存的加载初始化
     */
    public final void initImageCache() {
        Context appContext = getApplicationContext();
        // Hands the application context to DraftStore.
        DraftStore.load(appContext);
    }


    /**
     * 通过多线程，预加载一些提前渲染的数据，减少每个页面都必须渲染
     */
    public final void preloadCaches() {
        // Logs the start time so it can be compared with the end time logged from the worker
        // thread.
        Logger.info(TAG, LOG_PREFIX + " 开始异步加载运镜数据： " + System.currentTimeMillis());
        // 异步创建运镜动画模型
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = getApplicationContext();
                // Builds models for indices 0 through 5, one after another on the same worker
                // thread.
                for (int i = 0; i < 6; i++) {
                    MireLorModelProvider.buildModels(appContext, i);
                }
                Logger.info(TAG, LOG_PREFIX + " 结束异步加载运镜数据： " + System.currentTimeMillis());
            }
        }).start();
    }


    public static String getTag() {
        return TAG;
    }

    public static int getStartedActivityCount(JXApplication jxApplication) {
        return jxApplication.startedActivityCount;
    }

    public static int decrementStartedActivityCount(JXApplication jxApplication) {
        // Post-decrement, so the value returned is the count before it was lowered.
        return jxApplication.startedActivityCount--;
    }

    public static int incrementStartedActivityCount(JXApplication jxApplication) {
        // Post-increment, so the value returned is the count before it was raised.
        return jxApplication.startedActivityCount++;
    }

    public static String setCurrentActivityName(JXApplication jxApplication, String currentActivityName) {
        // Returns the name just assigned.
        return jxApplication.currentActivityName = currentActivityName;
    }


    /**
     * 注册activity的生命周期监听器
     */
    public final void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtil.logMessage(LOG_PREFIX + "onActivityCreated - ", activity.getClass().getSimpleName(), TAG);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtil.logMessage(LOG_PREFIX + "onActivityStarted - ", activity.getClass().getSimpleName(), TAG);
                // Raised once per onActivityStarted and lowered in onActivityStopped, so it counts
                // activities that are currently visible.
                incrementStartedActivityCount(JXApplication.this);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String activityName = activity.getClass().getSimpleName();
                LogUtil.logMessage(LOG_PREFIX + "onActivityResumed - ", activityName, TAG);
                // The simple class name of the last resumed activity;
                // BaseActivity.isCurrentActivity compares against it.
                currentActivityName = activityName;
                // ActivityHolder is given the most recently resumed activity each time one
                // resumes.
                ActivityHolder.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.logMessage(LOG_PREFIX + "onActivityPaused - ", activity.getClass().getSimpleName(), TAG);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtil.logMessage(LOG_PREFIX + "onActivityStopped - ", activity.getClass().getSimpleName(), TAG);
                // The guard keeps the count from going below zero if a stop arrives without a
                // matching start.
                if (startedActivityCount > 0) {
                    JXApplication.decrementStartedActivityCount(JXApplication.this);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                getStartedActivityCount(JXApplication.this);
            }
        });
    }

}
