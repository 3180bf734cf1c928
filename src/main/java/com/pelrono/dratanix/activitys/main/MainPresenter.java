/*
 * Supplies the main navigation page's data and its upgrade check, and talks to a weakly held view.
 * getButtons builds and caches the bottom-bar button models. checkUpgrade asks ServerApi for
 * upgrade data, and the answer comes back through the ResultCallback methods this presenter
 * registers for. onData picks the first store entry whose version is newer than the installed one
 * and whose store app is present, records that store's package in targetPackage, and asks the view
 * to show a dialog. openMarket later uses targetPackage to open the chosen store.
 */
package com.pelrono.dratanix.activitys.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.model.main.JXMainBtnModel;
import com.pelrono.dratanix.network.model.JXAppUpgradeModel;
import com.pelrono.dratanix.network.model.JXAppUpgradesModel;

import app.network.api.ServerApi;
import app.util.AppInfoUtils;
import app.util.MarketUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 应用导航页Presenter类
 * <p>
 *     主要处理应用导航页相关逻辑，包括版本检查等
 * </p>
 */
public class MainPresenter implements ServerApi.ResultCallback {

    /**
     * 日志标识
     */
    public static final String TAG = "a";

    /**
     * The view is held weakly, and every callback checks that it is still present before using it.
     */
    public WeakReference<MainView> viewRef;
    public Context context;

    /**
     * 更新管理对象
     */
    public ServerApi upgradeManager;

    /**
     * Holds the package name of the store chosen in onData, and openMarket reads it.
     */
    public String targetPackage;

    public ArrayList<JXMainBtnModel> buttons;

    /**
     * 构造应用导航页Presenter对象
     * @param context 上下文对象
     * @param view 页面逻辑UI处理接口
     */
    public MainPresenter(Context context, MainView view) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        upgradeManager = new ServerApi();
        // Registering itself here is what routes ServerApi's replies into onData, onResult and
        // onNetworkError.
        upgradeManager.setListener(this);
        init();
    }

    @Override
    public void onNetworkError() {

    }

    /**
     * 处理结果消息回复
     * @param messageId 结果回复码
     * @param message 回复消息
     */
    @Override
    public void onResult(int messageId, String message) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showMessage(message);
        }
    }

    /**
     * 获取底部按钮条
     * @param forceReload 是否强制重新加载
     * @return 按钮模型列表
     */
    public ArrayList<JXMainBtnModel> getButtons(boolean forceReload) {
        // Unless a reload is forced, the cached list is returned as is, so repeated calls return
        // the same instance.
        if (!forceReload && this.buttons != null) {
            return this.buttons;
        }

        // The existing list instance is cleared rather than replaced, so callers that already hold
        // it see the rebuilt content.
        if (this.buttons == null) {
            this.buttons = new ArrayList<>();
        } else {
            this.buttons.clear();
        }

        // Without a context, an empty list is kept and cached, and a later call without
        // forceReload returns that empty list.
        if (context == null) {
            return this.buttons;
        }

        // Builds five buttons in a fixed order, and only the first one starts selected. Each one
        // uses the same drawable for both states, gray as its normal text color and the theme
        // yellow when selected.
        JXMainBtnModel button = new JXMainBtnModel();
        button.normalImageResId = R.drawable.main_home;
        button.selectedImageResId = R.drawable.main_home;
        button.textRes = context.getString(R.string.main_page);
        button.normalTextColor = Color.GRAY;
        button.selectedTextColor = context.getColor(R.color.appThemeYellow);
        button.isSelected = true;
        this.buttons.add(button);

        button = new JXMainBtnModel();
        button.normalImageResId = R.drawable.main_album;
        button.selectedImageResId = R.drawable.main_album;
        button.textRes = context.getString(R.string.main_album);
        button.normalTextColor = Color.GRAY;
        button.selectedTextColor = context.getColor(R.color.appThemeYellow);
        button.isSelected = false;
        this.buttons.add(button);

        button = new JXMainBtnModel();
        button.normalImageResId = R.drawable.main_enter_app;
        button.selectedImageResId = R.drawable.main_enter_app;
        // The middle button has no text, only its image.
        button.textRes = null;
        button.normalTextColor = Color.GRAY;
        button.selectedTextColor = context.getColor(R.color.appThemeYellow);
        button.isSelected = false;
        this.buttons.add(button);

        button = new JXMainBtnModel();
        button.normalImageResId = R.drawable.main_technical_support;
        button.selectedImageResId = R.drawable.main_technical_support;
        button.textRes = context.getString(R.string.main_support);
        button.normalTextColor = Color.GRAY;
        button.selectedTextColor = context.getColor(R.color.appThemeYellow);
        button.isSelected = false;
        this.buttons.add(button);


        button = new JXMainBtnModel();
        button.normalImageResId = R.drawable.main_me;
        button.selectedImageResId = R.drawable.main_me;
        button.textRes = context.getString(R.string.main_me);
        button.normalTextColor = Color.GRAY;
        button.selectedTextColor = context.getColor(R.color.appThemeYellow);
        button.isSelected = false;
        this.buttons.add(button);

        return this.buttons;
    }

    public boolean isUpgradeFlag() {
        return upgradeFlag;
    }

    /**
     * 验证版本是否符合升级需求
     * @param version 版本字符串
     * @return 如果符合升级要求返回true，否则false
     */
    public final boolean isVersionValid (String version) {
        // A null or empty version is rejected without comparing anything. Otherwise the candidate
        // is passed first and the installed version name second to MarketUtils.isVersionGreater.
        if (version != null && !version.isEmpty()) {
            return MarketUtils.isVersionGreater(version, AppInfoUtils.getVersionName(context));
        }else {
            return false;
        }
    }

    /**
     * 获取后台版本返回回调接口
     * @param msg 结果消息
     * @param code 结果码
     * @param data 结果数据
     */
    @Override
    public void onData(String msg, int code, @Nullable Object data) {
        // Only result code 28 with data is handled, and the cast assumes that code always carries
        // a JXAppUpgradesModel.
        if (code == 28 && data != null) {
            JXAppUpgradesModel appUpgradeModel = (JXAppUpgradesModel) data;

            String messageStr;
            if (viewRef != null && viewRef.get() != null) {
                // Store entries are tried in a fixed order, and the first that qualifies wins and
                // returns. An entry qualifies only when its version is non-empty, isVersionValid
                // accepts it and its store app is installed. For example, if the first entry has a
                // newer version but its store is missing, the next entry is tried.
                if (appUpgradeModel.YYB != null) {
                    // An upgradeType of 0 selects the normal hint, and any other value selects the
                    // forced hint. The same type is passed on to showUpgradeDialog.
                    messageStr = appUpgradeModel.YYB.upgradeType == 0 ? context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (appUpgradeModel.YYB.version != null && !appUpgradeModel.YYB.version.isEmpty()
                            && isVersionValid(appUpgradeModel.YYB.version)
                            && MarketUtils.isQqDownloaderInstalled(context)) {
                        targetPackage = "com.tencent.android.qqdownloader";
                        viewRef.get().showUpgradeDialog(messageStr, appUpgradeModel.YYB.upgradeType);
                        return;
                    }
                }

                if (appUpgradeModel.Xiaomi != null) {
                    messageStr = appUpgradeModel.Xiaomi.upgradeType == 0 ? context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (appUpgradeModel.Xiaomi.version != null && !appUpgradeModel.Xiaomi.version.isEmpty()
                            && isVersionValid(appUpgradeModel.Xiaomi.version)
                            && MarketUtils.isXiaomiStoreInstalled(context)) {
                        targetPackage = "com.xiaomi.market";
                        viewRef.get().showUpgradeDialog(messageStr, appUpgradeModel.Xiaomi.upgradeType);
                        return;
                    }
                }

                if (appUpgradeModel.Huawei != null) {
                    messageStr = appUpgradeModel.Huawei.upgradeType == 0 ? context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (appUpgradeModel.Huawei.version != null && !appUpgradeModel.Huawei.version.isEmpty()
                            && isVersionValid(appUpgradeModel.Huawei.version)
                            && MarketUtils.isHuaweiStoreInstalled(context)) {
                        targetPackage = "com.huawei.appmarket";
                        viewRef.get().showUpgradeDialog(messageStr, appUpgradeModel.Huawei.upgradeType);
                        return;
                    }
                }

                if (appUpgradeModel.vivo != null) {
                    messageStr = appUpgradeModel.vivo.upgradeType == 0 ? context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (appUpgradeModel.vivo.version != null && !appUpgradeModel.vivo.version.isEmpty()
                            && isVersionValid(appUpgradeModel.vivo.version)
                            && MarketUtils.isBbkStoreInstalled(context)) {
                        targetPackage = "com.bbk.appstore";
                        viewRef.get().showUpgradeDialog(messageStr, appUpgradeModel.vivo.upgradeType);
                        return;
                    }
                }

                if (appUpgradeModel.Oppo != null) {
                    messageStr = appUpgradeModel.Oppo.upgradeType == 0 ? context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (appUpgradeModel.Oppo.version != null && !appUpgradeModel.Oppo.version.isEmpty()
                            && isVersionValid(appUpgradeModel.Oppo.version)
                            && MarketUtils.isOppoStoreInstalled(context)) {
                        targetPackage = "com.heytap.market";
                        viewRef.get().showUpgradeDialog(messageStr, appUpgradeModel.Oppo.upgradeType);
                        return;
                    }
                }

                // This is the last entry, so it needs no early return.
                if (appUpgradeModel.GooglePlayer != null) {
                    messageStr = appUpgradeModel.GooglePlayer.upgradeType == 0 ? context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (appUpgradeModel.GooglePlayer.version != null && !appUpgradeModel.GooglePlayer.version.isEmpty()
                            && isVersionValid(appUpgradeModel.GooglePlayer.version)
                            && MarketUtils.isGooglePlayInstalled(context)) {
                        targetPackage = "com.android.vending";
                        viewRef.get().showUpgradeDialog(messageStr, appUpgradeModel.GooglePlayer.upgradeType);
                    }
                }

            }
        }
    }

    /**
     * Stored through setUpgradeFlag and read back by isUpgradeFlag; nothing else in the class
     * reads it.
     */
    public boolean upgradeFlag;
    /**
     * 设置是否升级标识
     * @param upgradeFlag 升级标识
     */
    public void setUpgradeFlag(boolean upgradeFlag) {
        this.upgradeFlag = upgradeFlag;
    }

    /**
     * 打开应用商店
     */
    public void openMarket(){
        // Does nothing until onData has chosen a store.
        if (targetPackage != null && !targetPackage.isEmpty()) {
            // When targetPackage equals MarketUtils.DOWNLOAD_URL, it is opened as a URI in a view
            // intent; otherwise the store package is handed to MarketUtils.openMarket.
            if (MarketUtils.DOWNLOAD_URL.equals(targetPackage)){
                Uri uri = Uri.parse(targetPackage);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                context.startActivity(intent);
            }else{
                MarketUtils.openMarket(context,"com.example.app",targetPackage);
            }
        }
    }

    /**
     * 检查应用更新
     */
    public void checkUpgrade() {
        if (upgradeManager != null) {
            upgradeManager.checkAppUpgrade(context);
        }
    }

    /**
     * 初始化资源
     */
    public final void init() {

    }

    /**
     * 发布主界面接口
     */
    public interface MainView {
        /**
         * upgradeFlag receives the chosen entry's upgradeType, where 0 means the normal hint.
         */
        void showUpgradeDialog(String msg,int upgradeFlag);

        void showMessage(String message);

        void dismissUpgradeDialog();
    }
}
