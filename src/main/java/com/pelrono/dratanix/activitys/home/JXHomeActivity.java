/*
 * Runs the home screen: a looping pager of device introductions with a video overlay, a permission
 * flow that gates Bluetooth scanning, and dialogs for searching, pairing and connecting, before
 * routing to the camera page or the motion-control page. onCreate builds the views, starts
 * orientation tracking and Bluetooth setup, then calls initPage, which creates the handler and
 * DeviceManager that the later callbacks rely on. BleManager reports events through the connect
 * and switch proxies registered in onStart. onDevicesChanged either offers a connect dialog or
 * feeds the open search dialog, and a finished connection leads to enterDevicePage. The nullable
 * dialog fields double as state: showing a dialog assigns its field, and the dismiss helpers
 * cancel it and reset the field to null.
 */
package com.pelrono.dratanix.activitys.home;

import app.ble.BleManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.OrientationManager;

import app.util.AppInfoUtils;
import app.util.DeviceTypeCache;
import app.util.MarketUtils;
import app.util.ViewRotationUtils;

import app.device2.DeviceConfig;
import app.device2.DeviceType;

import app.device3.BluetoothUtils;

import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.UpgradeDialog;

import app.ui.dialog.ImmersiveDialog;

import bluetooth.dialog.BlueConnectDialog;
import bluetooth.dialog.DeviceDialog;

import ui.search.BluetoothSearchDialog;

import config.Settings2;

import protocol.FrameInfo;

import permission.PermissionManager;
import permission2.PermissionCombo;
import permission2.PermissionGroup;

import language.LanguageManager;
import language2.LocaleOption;

import app.config4.AppConfigManager;

import app.camera3.CameraSettings;

import app.notification.NotificationRegistrar;

import toast.ToastUtils;

import res.DrawableLoader;

import manager.DeviceManager;

import ui.gallery.ImagePagerAdapter;

import app.gl.Logger;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.motionControl.main.JXMCMainActivity;
import com.pelrono.dratanix.activitys.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.sort.JXSearchSortSettingActivity;
import com.pelrono.dratanix.activitys.terms.JXTermsActivity;
import com.pelrono.dratanix.components.bluetooth.search.JXBlueToothSearchView;
import com.pelrono.dratanix.components.camera.homeIntroduction.JXFullVideoPlayView;
import com.pelrono.dratanix.components.other.JXImageButton;
import com.pelrono.dratanix.components.other.JXViewPager;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;

import java.util.ArrayList;

/**
 * Every interface listed here is served by this one activity, so orientation, click, search-view,
 * BLE, device-dialog, permission and notification callbacks all read and change the same fields
 * below.
 */
public class JXHomeActivity
        extends BaseActivity
        implements OrientationManager.OrientationListener,
        UpgradeDialog.UpgradeListener  ,
        View.OnClickListener,
        JXBlueToothSearchView.SearchListener,
        BleManager.ConnectProxy,
        BleManager.SwitchProxy,
        DeviceDialog.DeviceListener,
        PermissionManager.PermissionHost,
        NotificationRegistrar.ActionListener {

    public ImageView deviceLogoView;
    public Button debugVersionButton;
    public TextView appVersionView;
    public TextView privacyTermsView;

    public TextView modeView;
    public ConstraintLayout viewPagerLayout;// 视图的布局
    public JXViewPager introViewPager;

    /**
     * Built in code in initViews rather than taken from the layout; it stays invisible until
     * playDeviceVideo shows it, and the page listener hides and stops it again whenever a page
     * starts moving.
     */
    public JXFullVideoPlayView videoPlayView;

    public JXImageButton leftButton;
    public JXImageButton rightButton;
    public Button startUseButton;

    public ImageView closeButton;
    /**
     * Bound to the main looper in initPage, so delayed work posted from BLE or broadcast callbacks
     * runs on the UI thread; it is null until initPage runs, which is why onBroadcastReceived
     * checks it.
     */
    public Handler handler;
    public ImageView termsPrivacyIcon;
    public TextView languageView;

    /**
     * Holds the pager items, the current index and the busy, scroll and selection-lock flags; it
     * is created in initPage, so lifecycle code that can run earlier checks it for null.
     */
    public DeviceManager deviceManager;
    /**
     * Permission group model built in initBluetoothSearch and handed to PermissionManager through
     * getPermissionInfo; the start button reconfigures it before starting a new check.
     */
    public permission2.PermissionManager helper;

    /**
     * Assigned by showSearchDialog and set back to null by dismissSearchDialog; onDevicesChanged,
     * onDeviceConnecting and onDeviceBondStarted choose their behaviour by whether it is null.
     */
    public BluetoothSearchDialog bluetoothSearchDialog;
    /**
     * Assigned by showConnectDialog and cleared by dismissConnectDialog; while it is non-null,
     * onDevicesChanged neither offers another device nor starts an automatic connection.
     */
    public BlueConnectDialog connectDialog;
    /**
     * Both upgrade callbacks cancel this dialog and clear the field before acting, so a repeated
     * callback finds null and skips the cancel.
     */
    public UpgradeDialog upgradeDialog;

    public final String TAG = "JXHomeActivity";
    /**
     * Put in front of every log message this class writes, so the home screen's lines can be
     * filtered out of the shared log.
     */
    public final String logPrefix = "首页Activity - ";

    /**
     * Builds a plain explicit intent; the caller's context must be able to start activities.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, JXHomeActivity.class));
    }

    /**
     * Looks views up by id, so it must run after setContentView; it ends with updateBottomView,
     * which may replace the pager arrows with the language button depending on the device type.
     */
    public void initViews() {
        // 设备文案和版本号
        deviceLogoView = (ImageView) findViewById(R.id.ivDeviceLogo);
        debugVersionButton = (Button) findViewById(R.id.btnDebugVersion);
        appVersionView = (TextView) findViewById(R.id.tvAppVersion);
        privacyTermsView = (TextView) findViewById(R.id.tvPrivacyTerms);

        leftButton = (JXImageButton) findViewById(R.id.ivLeft);
        leftButton.setOnClickListener(this);

        modeView = (TextView) findViewById(R.id.tvMode);

        rightButton = (JXImageButton) findViewById(R.id.ivRight);
        rightButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.ivClose);
        // Starts hidden; only showCloseButton, reached for device type one, makes it visible.
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(this);

        termsPrivacyIcon = (ImageView) findViewById(R.id.home_terms_privacy);
        termsPrivacyIcon.setOnClickListener(this);

        startUseButton = (Button) findViewById(R.id.start_use_btn);
        startUseButton.setOnClickListener(this);

        //视图 viewpager
        viewPagerLayout = (ConstraintLayout) findViewById(R.id.layoutViewPager);
        introViewPager = (JXViewPager) findViewById(R.id.home_introduction_selection);
        // Keeps up to four pages on each side of the current one attached, so swiping through a
        // small set of intro images does not rebuild their views.
        introViewPager.setOffscreenPageLimit(4);
        int introViewPagerId = introViewPager.getId();

        //全屏播放器，与 ViewPager 四边对齐
        videoPlayView = new JXFullVideoPlayView(this);
        // A width and height of zero together with all four edges tied to the pager make the video
        // view stretch to exactly the pager's bounds, covering the current image while a video
        // plays.
        ConstraintLayout.LayoutParams videoPlayViewParams = new ConstraintLayout.LayoutParams(0, 0);
        videoPlayViewParams.leftToLeft = introViewPagerId;
        videoPlayViewParams.topToTop = introViewPagerId;
        videoPlayViewParams.rightToRight = introViewPagerId;
        videoPlayViewParams.bottomToBottom = introViewPagerId;
        viewPagerLayout.addView(videoPlayView, videoPlayViewParams);
        videoPlayView.setVisibility(View.INVISIBLE);

        //设置底部布局
        updateBottomView();
    }

    /**
     * The handler and DeviceManager are created first because initViewPager reads DeviceManager;
     * initBluetoothSearch comes last and starts the permission check, whose success calls
     * onAllPermissionsGranted.
     */
    public void initPage() {
        handler = new Handler(Looper.getMainLooper());
        deviceManager = new DeviceManager(this);

        //初始化ViewPager
        initViewPager();

        showVersionInfo();
        initPrivacyTerms();
        initBluetoothSearch();
    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager() {
        // Wraps each bitmap from DeviceManager in its own ImageView, one per pager page, in the
        // same order as the list.
        ArrayList<Bitmap> bitmapsList = deviceManager.getBitmaps();
        ArrayList<ImageView> imagesList = new ArrayList<ImageView>();

        for (int i = 0; i < bitmapsList.size(); i++) {
            Bitmap bitmap = bitmapsList.get(i);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            imagesList.add(imageView);
        }

        // With zero or one image there is nothing to page to, so swiping is turned off and both
        // arrow buttons are hidden; with two or more they keep their current visibility.
        if (bitmapsList.size() <= 1) {
            // 在只有一张图片时进行处理
            introViewPager.setScrollble(false);
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(imagesList);
        introViewPager.setAdapter(adapter);

        setupPageListener(); // 添加页面监听

        // 每次启动, 进入时的默认标签页
        int index = deviceManager.getCurrentIndex();
        introViewPager.setCurrentItem(index);

        Settings2 deviceInfo = deviceManager.getItemAt(index);
        // If no item exists at the stored index, the title and video are left untouched and the
        // pager still opens at that position.
        if (deviceInfo != null) {
            String deviceName = deviceInfo.label;
            modeView.setText(deviceName);

            playDeviceVideo(deviceInfo);
        }
    }

    /**
     * 查找可显示的 ViewPager 项，更新标题和视频状态
     */
    public final void setupPageListener() {
        introViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int currentItem = introViewPager.getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // The item is read at the position where paging stopped, before any wrap jump
                    // below; a missing item stops the handler without storing the index or
                    // touching the video.
                    Settings2 info = deviceManager.getItemAt(currentItem);
                    if (info == null) {
                        return;
                    }

                    int count = deviceManager.getItemCount();
                    // The first and last positions act as wrap points: with a count of 5, settling
                    // on 4 jumps to 1 and settling on 0 jumps to 3 (count - 2); passing false
                    // makes the jump instant, so the user does not see the pager move.
                    if (currentItem == count - 1) {
                        introViewPager.setCurrentItem(1, false);
                        currentItem = 1;
                    } else if (currentItem == 0) {
                        currentItem = count - 2;
                        introViewPager.setCurrentItem(currentItem, false);
                    }

                    deviceManager.setCurrentIndex(currentItem);

                    String label = info.label;
                    modeView.setText(label);

                    // Tells DeviceManager whether a page change is in progress: false once paging
                    // is idle here, true in the other branch as soon as dragging or settling
                    // starts.
                    deviceManager.setScrollEnabled(false);
                    playDeviceVideo(info);
                } else {
                    deviceManager.setScrollEnabled(true);
                    if (videoPlayView.getVisibility() != View.INVISIBLE) {
                        videoPlayView.setVisibility(View.INVISIBLE);
                    }
                    // Stopping the previous page's video here means only the video of the page
                    // that finally settles is played.
                    if (videoPlayView.isVideoPlaying()) { // 切换标签页，停止上一个标签的播放
                        videoPlayView.stopVideo();
                    }
                }
            }
        });
    }

    // ===================================================================
    // 生命周期
    // ===================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: broadcast keys are registered first, the status bar style is applied
        // before the layout is set, views are looked up after setContentView, and Bluetooth is
        // initialised before initPage starts the permission check.
        super.onCreate(savedInstanceState);

        Logger.info(TAG, logPrefix + " ===== onCreate =====");

        showListPopup(this);
        // These two keys must match the strings compared in onBroadcastReceived, which is where
        // each is handled.
        ArrayList<String> events = new ArrayList<>();
        events.add("Key_AllActivity_Language_InitiateChange");
        events.add("Key_Exception_Goto_MainActivity");
        updateListPopup(events);

        applyStatusBarStyle();
        setContentView(R.layout.activity_home);

        initViews();

        initPermissionsAndBluetooth();

        initPage();
    }

    @Override
    public void onStart() {
        // Registration here pairs with removal elsewhere: the BLE proxies are removed in onDestroy
        // and the orientation listener in onStop; the permission host is set to this activity
        // again each time it becomes visible.
        super.onStart();
        Logger.info(TAG, logPrefix + " ===== onStart =====");
        PermissionManager.getInstance().setHost(this);
        BleManager bleManager = BleManager.getInstance();
        bleManager.addSwitchProxy(this);
        bleManager.addConnectProxy(this);

        DeviceTypeCache.loadDeviceTypes(this);

        // 添加方向监听
        OrientationManager.getInstance().addListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.info(TAG, logPrefix + " ===== onRestart =====");
    }

    @Override
    public void onResume() {
        // Undoes what onPause and earlier dialogs changed: the selection lock is released, the
        // video resumes and the permission check is restarted when appropriate.
        super.onResume();
        Logger.info(TAG, logPrefix + " ===== onResume =====");

        // 重新启用对话框状态
        if (deviceManager != null) {
            // Releasing the lock lets onDevicesChanged offer a connect dialog again after the user
            // returns to this screen.
            deviceManager.setSelectionLocked(false);
        }

        // 恢复视频播放
        if (videoPlayView != null) {
            videoPlayView.resumeVideo();
        }

        // 恢复权限检查
        PermissionManager permManager = PermissionManager.getInstance();
        // A fresh check starts when none is running; if a check is already running, it restarts
        // only when the user was sent to system settings, so a check that is waiting on a system
        // prompt is left alone.
        if (permManager.isChecking()) {
            if (permManager.isOpenedSettings()) {
                permManager.startPermissionCheck();
            }
        } else {
            permManager.startPermissionCheck();
        }
    }

    @Override
    public void onPause() {
        // Pauses rather than stops the video, so onResume can continue it from the same point.
        super.onPause();
        Logger.info(TAG, logPrefix + " ===== onPause =====");

        if (videoPlayView != null) {
            videoPlayView.pauseVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, logPrefix + " ===== onStop =====");
        // 移除方向监听
        OrientationManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        // The BLE proxies are removed only here, so this activity keeps getting BLE callbacks
        // while stopped in the background; most of those callbacks return early through
        // isCurrentActivity.
        super.onDestroy();
        Logger.info(TAG, logPrefix + " ===== onDestroy =====");

        dismissListPopup();

        BleManager bleManager = BleManager.getInstance();
        bleManager.removeConnectProxy(this);
        bleManager.removeSwitchProxy(this);
    }

    // ===================================================================
    // 点击事件
    // ===================================================================

    @Override
    public void onClick(View v) {
        // The current page is read once before the switch, and both arrow cases step from this
        // value.
        int tabIndex = introViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.tvLanguage:
                // 语言切换 - 两种语言循环切换
                LanguageManager languageManager = LanguageManager.getInstance();

                // Toggles between two languages only: if the current one reports isType3, id 9 is
                // chosen, otherwise id 3, and the change is applied through LanguageManager.
                LocaleOption current = languageManager.getCurrentLanguage();
                LocaleOption newLanguage;
                if (current.isType3()) {
                    newLanguage = languageManager.findLanguageById(9);
                } else {
                    newLanguage = languageManager.findLanguageById(3);
                }

                languageManager.changeLanguage(this, newLanguage, true);
                break;
            case R.id.ivLeft: {
                // canClick and recordClick throttle repeated taps on the arrow; the left arrow
                // moves back one page only while the current page is above 0.
                if (leftButton.canClick()) {
                    leftButton.recordClick();
                    if (tabIndex > 0) {
                        tabIndex = tabIndex - 1;
                        introViewPager.setCurrentItem(tabIndex);
                    }
                }
                break;
            }
            case R.id.ivRight: {
                if (rightButton.canClick()) {
                    rightButton.recordClick();
                    // The right arrow advances while the current page is below the item count; the
                    // pager clamps anything past its last page, and the wrap jump happens later in
                    // the page listener.
                    int count = deviceManager.getItemCount();
                    if (tabIndex < count) {
                        introViewPager.setCurrentItem(tabIndex + 1);
                    }
                }
                break;
            }
            case R.id.ivClose: {
                finish();
                break;
            }
            case R.id.home_terms_privacy: {
                showPopupMenu(termsPrivacyIcon);
                break;
            }
            case R.id.start_use_btn: {
                //防重复点击
                if (deviceManager != null && deviceManager.isBusy()) {
                    return;
                }

                PermissionManager permManager = PermissionManager.getInstance();
                // If any permission is still missing, the helper is made visible, reset and
                // enabled with a limit of 1 (initBluetoothSearch used 0), and the check restarts;
                // otherwise the search dialog opens and a forced scan begins.
                if (!permManager.isAllPermissionsGranted()) {
                    // 权限未完全授予，显示权限对话框并开始权限检查
                    helper.setAllVisible(true);
                    helper.resetAll();
                    helper.setAllEnabled(true);
                    helper.setLimitAll(1);

                    // 开始权限检查
                    permManager.startPermissionCheck();
                } else {
                    showSearchDialog();
                    startScan(true);
                }
                break;
            }
        }
    }

    // ===================================================================
    // 页面操作
    // ===================================================================

    /**
     * 显示版本信息
     */
    public final void showVersionInfo() {
        // The debug label joins the fixed text "80 - " with the build code, for example build code
        // 42 gives "80 - 42"; the button is then hidden, so the text only matters if something
        // makes it visible again.
        String versionValue = new StringBuilder("80 - ").append(AppInfoUtils.getBuildCode(this)).toString();
        debugVersionButton.setText(versionValue);
        debugVersionButton.setVisibility(View.INVISIBLE);

        // The version name gets a "v" in front, so a version name of 2.1.0 is shown as v2.1.0.
        String appVersion = "v" + AppInfoUtils.getVersionName(this);
        appVersionView.setText(appVersion);
    }

    /**
     * 隐藏  隐私与条款
     */
    public final void hidePrivacyTerms() {
        privacyTermsView.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏  隐私与条款
     */
    public final void hideTermsLabel() {
        privacyTermsView.setVisibility(View.INVISIBLE);
    }

    /**
     * 切换语言
     */
    public final void initLanguageButton() {
        deviceLogoView.setVisibility(View.INVISIBLE);

        languageView = (TextView) findViewById(R.id.tvLanguage);
        languageView.setVisibility(View.VISIBLE);
        languageView.setTextColor(getColor(com.aochuan.dratanix.R.color.white));
        languageView.setOnClickListener(this);
        startUseButton.setTextColor(getColor(com.aochuan.dratanix.R.color.white));

        leftButton.setVisibility(View.GONE);
        modeView.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        appVersionView.setTextColor(getColor(com.aochuan.dratanix.R.color.white));

        // 设置当前语言
        LocaleOption current = LanguageManager.getInstance().getCurrentLanguage();
        Drawable left = DrawableLoader.getDrawable(this, current.extraValue);
        Drawable right = DrawableLoader.Compat.loadDrawable(this, R.drawable.arrow_enter);
        languageView.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
        languageView.setText(current.name);
    }

    /**
     * The first matching device type wins: type one shows the close button, types three and four
     * hide the terms text, type six builds the language button, and any other type keeps the
     * layout's defaults.
     */
    public final void updateBottomView() {
        if (DeviceType.isTypeOne()) { //类型1  显示关闭按钮
            showCloseButton();
        } else if (DeviceType.isTypeThree()) {   //类型3  不显示条款与隐私
            hideTermsLabel();
        } else if (DeviceType.isTypeFour()) {//类型四   不显示隐私与条款
            hidePrivacyTerms();
        } else if (DeviceType.isTypeSix()) {  //类型6  多语种
            initLanguageButton();
        }
    }

    /**
     * 展示 关闭按钮
     */
    public final void showCloseButton() {
            // The visibility check avoids a needless set when the button is already visible.
            if (closeButton != null && closeButton.getVisibility() != View.VISIBLE) {
                closeButton.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Builds a new menu on every tap from menu_home; only the adjustSort item does anything,
     * opening the sort settings page, and returning false leaves the event unconsumed.
     */
    public final void showPopupMenu(View view) {
        Logger.debug(TAG, logPrefix + "菜单按钮点击事件");
        // 创建 PopupMenu 实例
        PopupMenu popupMenu = new PopupMenu(this, view);

        // 加载菜单资源
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_home, popupMenu.getMenu());

        // 设置菜单项点击监听器
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.adjustSort) {
                    Intent intent = new Intent(JXHomeActivity.this, JXSearchSortSettingActivity.class);
                    startActivity(intent);

                }
                return false;
            }
        });

        // 设置菜单消失监听器
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });

        // 显示菜单 PopupMenu
        popupMenu.show();
    }

    /**
     * 初始化方向监听和蓝牙设置
     */
    public final void initPermissionsAndBluetooth() {

        // Starts orientation listening with this activity as context and mode 3, and calls enable
        // only if the manager reports it is not already enabled.
        OrientationManager oManager = OrientationManager.getInstance();

        oManager.startListening(this, 3);
        if (!oManager.isEnabled()) {
            oManager.enable();
        }

        // BleManager is initialised here, inside checkBluetoothSupport, before any scan or proxy
        // registration in onStart uses it.
        checkBluetoothSupport();

        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    /**
     * Makes this activity the permission host, builds a one-combo group model into helper, saves
     * its text, makes it visible with a limit of 0 and starts the check; success arrives in
     * onAllPermissionsGranted.
     */
    public final void initBluetoothSearch() {
        PermissionManager mgr = PermissionManager.getInstance();
        mgr.setHost(this);
        // 创建权限组合
        PermissionCombo combo = permission2.PermissionManager.getAltCombo();

        ArrayList<PermissionCombo> permissionList = new ArrayList<>();
        permissionList.add(combo);

        helper = mgr.buildPermissionGroupModel(permissionList);
        helper.saveAll(this);
        helper.setAllVisible(true);
        helper.setLimitAll(0);
        mgr.startPermissionCheck();
    }

    /**
     * 刷新蓝牙搜索列表
     */
    @Override
    public void onRefreshClick() {
        // A refresh needs a current device item; without one nothing happens, otherwise a forced
        // scan starts and the search view's wave animation is paused.
        Settings2 item = deviceManager.getCurrentSettings();
        if (item == null) {
            return;
        }

        Logger.info(TAG, logPrefix + "刷新蓝牙搜索列表, 当前筛选的设备名称：" + item.label);

        startScan(true);
        if (bluetoothSearchDialog != null) {
            bluetoothSearchDialog.getSearchView().pauseWave();
        }
    }

    /**
     * 初始化 隐私和条款
     */
    public final void initPrivacyTerms() {
        String privacyAndTermsInfo = getResources().getString(com.aochuan.dratanix.R.string.privacy_entrance_tips);
        String termsStr = getResources().getString(com.aochuan.dratanix.R.string.terms_of_use_key1);
        String privacyStr = getResources().getString(com.aochuan.dratanix.R.string.privacy_notice_key2);

        int termsIndex = privacyAndTermsInfo.indexOf(termsStr);
        int privacyIndex = privacyAndTermsInfo.indexOf(privacyStr);
        SpannableString spannableString = new SpannableString(privacyAndTermsInfo);

        ForegroundColorSpan termsSpan = new ForegroundColorSpan(getResources().getColor(com.aochuan.dratanix.R.color.darkgray));
        spannableString.setSpan(termsSpan, termsIndex, termsIndex + termsStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.aochuan.dratanix.R.color.darkgray)), privacyIndex, privacyIndex + privacyStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The second argument true makes the size 9 dip rather than 9 pixels, so the links scale
        // with screen density.
        spannableString.setSpan(new AbsoluteSizeSpan(9, true), termsIndex, termsIndex + termsStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(9, true), privacyIndex, privacyIndex + privacyStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                long currentTime = System.currentTimeMillis();
                // Ignores a second tap within one second: taps at 0 ms and 600 ms open one page,
                // and a tap at 1000 ms opens another.
                if (currentTime - lastTermsClickTime >= CLICK_INTERVAL_MS) {
                    lastTermsClickTime = currentTime;
                    Intent intent = new Intent(JXHomeActivity.this, JXTermsActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removing the underline keeps the links looking like plain coloured text.
                ds.setUnderlineText(false);
            }
        }, termsIndex, termsIndex + termsStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastPrivacyClickTime >= CLICK_INTERVAL_MS) {
                    lastPrivacyClickTime = currentTime;
                    Intent intent = new Intent(JXHomeActivity.this, JXPrivacyPolicyActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyIndex, privacyIndex + privacyStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyTermsView.setText(spannableString);
        // The transparent highlight hides the tap background, and LinkMovementMethod is what
        // routes taps on the text to the ClickableSpans; without it the links do nothing.
        privacyTermsView.setHighlightColor(Color.TRANSPARENT);
        privacyTermsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 检查手机是否支持蓝牙功能并打印日志
     */
    public final void checkBluetoothSupport() {
        // Initialises BleManager with the application context; if no adapter is available the user
        // only sees a toast, and setup continues.
        BleManager bleManager = BleManager.getInstance();
        bleManager.init(JXApplication.getAppContext());
        if (!bleManager.isAdapterAvailable()) {
            Logger.info(TAG, logPrefix + "设备应该不支持蓝牙功能，不做操作");
            ToastUtils.showInfoToast(this, getResources().getString(R.string.ble_unsupport));
        }
    }

    // ===================================================================
    // 重写的功能
    // ===================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed to PermissionManager so a check that sent the user to another
        // screen can continue.
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info(TAG, logPrefix + "onActivityResult");
        PermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // System permission answers are forwarded the same way, so PermissionManager decides
        // whether to retry, move on or report that all permissions are granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.info(TAG, logPrefix + "onRequestPermissionsResult");
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onStateChanged(int newState, int oldState) {
        // Only the top activity reacts, so a rotation is not applied to this screen's dialogs
        // while another page is in front.
        if (!isTopActivity(JXHomeActivity.class, this)) {
            return;
        }

        // The new orientation state is passed to every piece of UI that may be showing: the search
        // view, the connect dialog, the loading dialog and the message dialog, each without
        // animation, followed by a state toast.
        if (bluetoothSearchDialog != null) {
            View view = bluetoothSearchDialog.getSearchView();
            ViewRotationUtils.setRotationInstant(view, newState);
        }

        if (connectDialog != null) {
            connectDialog.setContentState(newState, false);
        }

        if (isLoadingShowing()) {
            setLoadingProgress(newState, false);
        }

        if (isMessageDialogShowing()) {
            updateMessageDialog(newState, false);
        }

        ToastUtils.showStateToast(newState, true);
    }

    // ===================================================================
    // UI 通知
    // ===================================================================

    @Override
    public void onBroadcastReceived(String type, Intent data) {
        // A language change saves the helper's texts again, resets the start button label, and
        // refreshes the language button's icon and name if that button exists.
        if (type.equals("Key_AllActivity_Language_InitiateChange")) {
            // 更新 Helper 文本
            if (helper != null) {
                helper.saveAll(this);
            }

            // 语言切换完成后，更新底部文本
            if (startUseButton != null) {
                startUseButton.setText(com.aochuan.dratanix.R.string.start_use);
            }

            // 更新语言按钮显示
            if (languageView != null) {
                LocaleOption option = LanguageManager.getInstance().getCurrentLanguage();
                Drawable leftDrawable = DrawableLoader.getDrawable(this, option.extraValue);
                Drawable rightDrawable = DrawableLoader.Compat.loadDrawable(this, R.drawable.arrow_enter);
                languageView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
                languageView.setText(option.name);
            }
        } else if(type.equals("Key_Exception_Goto_MainActivity")){
            // 如果Handler已初始化，延迟一秒跳转到相机页面
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoCameraPage();
                    }
                }, 1000); // 延迟1秒
            }
        }
    }

    // ===================================================================
    // 升级提示
    // ===================================================================

    @Override
    public void onUpgradeCancel() {
        if (upgradeDialog != null) {
            upgradeDialog.cancel();
            upgradeDialog = null;
        }
    }

    @Override
    public void onUpgradeConfirm() {
        // The dialog is closed before the store is opened, so returning to the app does not show
        // it again.
        if (upgradeDialog != null) {
            upgradeDialog.cancel();
            upgradeDialog = null;
        }

        // 按已安装的应用市场依次尝试，都没有时打开下载地址
        if (MarketUtils.isQqDownloaderInstalled(this)) {
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.tencent.android.qqdownloader");
        } else if (MarketUtils.isXiaomiStoreInstalled(this)) {
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.xiaomi.market");
        } else if (MarketUtils.isHuaweiStoreInstalled(this)) {
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.huawei.appmarket");
        } else if (MarketUtils.isBbkStoreInstalled(this)) {
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.bbk.appstore");
        } else if (MarketUtils.isOppoStoreInstalled(this)) {
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.heytap.market");
        } else if (MarketUtils.isGooglePlayInstalled(this)) {
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.android.vending");
        } else if (!MarketUtils.DOWNLOAD_URL.isEmpty()) {
            Uri uri = Uri.parse(MarketUtils.DOWNLOAD_URL);
            startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

    // ===================================================================
    // 权限处理
    // ===================================================================

    @Override
    @NonNull
    public permission2.PermissionManager getPermissionInfo() {
        // Returns the model built in initBluetoothSearch; PermissionManager reads the groups to
        // check from it.
        return helper;
    }

    @Override
    public void onAllPermissionsGranted() {
        // 显示搜索对话框
        if (DeviceType.isTypeOne()) {
            if (!BleManager.getInstance().hasConnectedDevice()) {
                showSearchDialog();
            }
        }

        startScan(true);
    }

    @Override
    public void showSettingsDialog(PermissionGroup group) {

    }

    @Override
    public void onPermissionRetryExceeded(PermissionGroup group) {

    }

    @Override
    public void onPermissionCancelled(PermissionGroup group) {

    }

    @Override
    public void onCancelClick(int action) {
        // Both buttons of the message dialog only close it, whatever the action code.
        dismissMessageDialog();
    }

    @Override
    public void onSureClick(int action) {
        dismissMessageDialog();
    }

    @Override
    public void onDialogDismissed() {
        // Closing the device dialog dismisses the connect dialog and may restart scanning, through
        // retryConnect.
        retryConnect();
    }

    @Override
    public void onDialogCanceled() {

    }

    // ===================================================================
    // 设备扫描、配对、连接处理
    // ===================================================================

    @Override
    public void onBeforeConnect() {
        // Before each connection attempt, automatic connection is switched on or off to match the
        // stored configuration's isActive flag.
        if (!isCurrentActivity()) {
            return;
        }
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        BleManager.getInstance().setAutoConnectEnabled(param.isActive());
    }

    @Override
    public void onDeviceConnected(JXDeviceModel connected, ArrayList<JXDeviceModel> allDevices) {
        if (!isCurrentActivity()) {
            return;
        }

        Logger.info(TAG, logPrefix + "设备已经完全连接成功，现在把连接成功的设备的设备id保存到本地");
        BleManager.getInstance().getHistoryStore().addDevice(connected.address);

        //连接成功后进入控制界面
        enterDevicePage();
    }

    @Override
    public void onDeviceLinked(JXDeviceModel connected, ArrayList<JXDeviceModel> allDevices) {
        // 更新设备类型
        AppConfigManager configManager = AppConfigManager.getInstance();
        JXAppConfigureParam param = configManager.toParam();
        // The configuration is written back only when the linked device's kind differs from the
        // stored sort mode.
        if (param.sortMode != connected.deviceKind) {
            param.sortMode = connected.deviceKind;
            configManager.applyParam(param);
        }

        // Category one and two devices get a preview size of -100 by 100; every other device gets
        // -1 by 1.
        int width = -1;
        int height = 1;
        if (connected.isCategory2() || connected.isCategory1()) {
            width = -100;
            height = 100;
        }
        CameraSettings.getInstance().setPreviewSize(width, height);

        if (!isCurrentActivity()) {
            return;
        }

        dismissLoading();
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel disconnected) {
        // Losing a bond restarts scanning so the device list refreshes.
        if (!isCurrentActivity()) {
            return;
        }

        // 重新扫描
        BleManager.getInstance().startScan();
    }

    @Override
    public void onSwitchReset() {
        // A switch reset restarts scanning 1300 ms later, but only when all permissions are
        // granted; it uses the handler from initPage.
        PermissionManager mgr = PermissionManager.getInstance();
        if (mgr.isAllPermissionsGranted()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleManager.getInstance().startScan();
                }
            }, 1300);
        }
    }

    @Override
    public void onSwitchCleared() {
        // Clearing the switch closes the search dialog, the connect dialog and the loading dialog.
        dismissSearchDialog();
        dismissConnectDialog();
        dismissLoading();
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel disconnected, ArrayList<JXDeviceModel> allDevices) {
        if (!isCurrentActivity()) {
            return;
        }

        // The error toast uses the current orientation state so it appears turned the same way as
        // the screen.
        ToastUtils.showErrorToast(this, getResources().getString(R.string.ble_deviceDidDisconnect), OrientationManager.getInstance().getState());
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel disconnecting) {
        if (!isCurrentActivity()) {
            return;
        }
    }

    @Override
    public void onDeviceBonded(JXDeviceModel connected) {
        if (!isCurrentActivity()) {
            return;
        }
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> allDevices) {
        if (!isCurrentActivity()) {
            return;
        }

        BleManager bleManager = BleManager.getInstance();
        // Two flags summarise the whole list: whether any device is connected and whether any is
        // connecting; both are used by the branches below and by the auto-connect step at the end.
        boolean hasConnectedDevice = false;
        boolean hasConnectingDevice = false;
        for (JXDeviceModel device : allDevices) {
            JXDeviceModel.JXDeviceConnectType state = device.connectState;
            if (state == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                hasConnectedDevice = true;
            }

            if (state == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                hasConnectingDevice = true;
            }
        }

        ArrayList<JXDeviceModel> devices = allDevices;
        // Without a search dialog, a connect dialog is offered for one device, but not while one
        // is already showing, when the list is empty, or when any device is connected or
        // connecting.
        if (bluetoothSearchDialog == null) {
            if (connectDialog != null) {
                return; // 已显示连接对话框，不做处理
            }

            if (allDevices.size() == 0) {
                return; // 设备列表为空，不做处理
            }

            if (hasConnectedDevice || hasConnectingDevice) {
                return; // 已有设备连接，不做处理
            }

            JXDeviceModel targetDevice = null;
            // The target is the first device in list order that is unconnected and not set for
            // auto-connect; devices left to auto-connect are handled by the step at the end
            // instead.
            for (JXDeviceModel device : allDevices) {
                if (!device.isUnConnected()) {
                    continue;
                }

                if (device.autoConnect) {
                    continue;
                }
                targetDevice = device;
                break;
            }

            // 已在显示对话框时不重复处理
            if (targetDevice != null && !deviceManager.isSelectionLocked()) {
                deviceManager.setSelectionLocked(true);

                showConnectDialog(targetDevice);
                selectDeviceTab(targetDevice);
            }
        } else {
            // With the search dialog open, the list is narrowed to devices whose kind matches the
            // current tab's id; if there is no current item, the full list is shown.
            JXBlueToothSearchView searchView = bluetoothSearchDialog.getSearchView();
            Settings2 item = deviceManager.getCurrentSettings();
            if (item != null) {
                int deviceKind = item.id;
                ArrayList<JXDeviceModel> filterDevices = new ArrayList<JXDeviceModel>();
                for (JXDeviceModel device : allDevices) {
                    if (device.deviceKind == deviceKind) {
                        filterDevices.add(device);
                    }
                }
                devices = filterDevices;

                // 如果是运动设备，判断是否已经连接，显示连接按钮
                if (deviceKind == 128) {
                    boolean hasConnectedInFilter = false;
                    for (JXDeviceModel device : devices) {
                        if (device.isConnected()) {
                            hasConnectedInFilter = true;
                            break;
                        }
                    }

                    searchView.setConnectButtonVisible(hasConnectedInFilter);
                }
            }

            searchView.updateDeviceList(devices);
        }

        // Automatic connection starts only when no device is connected or connecting, no connect
        // dialog is showing and the configuration is active; a dialog opened earlier in this same
        // call counts, so it blocks the auto-connect.
        if (hasConnectedDevice != true && hasConnectingDevice != true) {
            if (connectDialog == null) {
                JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
                if (param.isActive()) {
                    bleManager.connectWithDefaultDelay();
                }
            }
        }

    }

    @Override
    public void onDeviceConnecting(JXDeviceModel connecting, ArrayList<JXDeviceModel> allDevice) {
        // A connection in progress replaces the connect dialog; the loading dialog appears only
        // when the search dialog is not open, because the search view shows its own list.
        if (!isCurrentActivity()) {
            return;
        }

        dismissConnectDialog();

        if (bluetoothSearchDialog == null) {
            int state = OrientationManager.getInstance().getState();
            // The timeout comes from getLoadingTimeout; when it runs out, the loading dialog is
            // only closed, and the connection attempt itself is left running.
            showDefaultLoading(getResources().getString(R.string.bluetooth_connecting), state, getLoadingTimeout(), new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    Logger.info(TAG, logPrefix + "loading框显示超时");
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel bonding) {
        if (!isCurrentActivity()) {
            return;
        }

        dismissConnectDialog();

        if (bluetoothSearchDialog == null) {
            int state = OrientationManager.getInstance().getState();
            // Pairing gets a fixed timeout of 60 * 1000 = 60000 ms, one minute, for the loading
            // dialog.
            showDefaultLoading(getResources().getString(R.string.bluetooth_connecting), state, 60 * 1000, new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    Logger.info(TAG, logPrefix + "loading框显示超时");
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel bonding) {
        // The log line is written before the current-activity check, so failures are logged even
        // when another page is in front.
        Logger.info(TAG, logPrefix + "配对失败回调");
        if (!isCurrentActivity()) {
            return;
        }

        // After a failed pairing the loading dialog closes, scanning restarts, and a style B
        // message with action 1 tells the user.
        dismissLoading();

        BleManager.getInstance().startScan();

        int state = OrientationManager.getInstance().getState();
        String text = getResources().getString(R.string.pairing_failed_caption);
        showMessageDialog(text, state, MessageDialog.styleB, 1);
    }

    @Override
    public void onDeviceData(int length, JXDeviceModel model, byte[] body, FrameInfo info) {
        if (!isCurrentActivity()) {
            return;
        }
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel device, boolean isCancel) {
        if (!isCurrentActivity()) {
            return;
        }

        int state = OrientationManager.getInstance().getState();

        String text;
        // isCancel chooses between the bond-failed text and the connect-failed text; both use
        // style C with action 1.
        if (isCancel) {
            text = getResources().getString(R.string.bond_failed_caption);
        } else {
            text = getResources().getString(R.string.connect_failed_caption);
        }

        showMessageDialog(text, state, MessageDialog.styleC, 1);
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel model) {
        if (!isCurrentActivity()) {
            return;
        }

        // A timeout closes both the loading dialog and the search dialog, then shows an error
        // toast turned to match the current orientation.
        dismissLoading();
        dismissSearchDialog();

        int state = OrientationManager.getInstance().getState();
        ToastUtils.showErrorToast(this, getResources().getString(R.string.connect_time_out), state);
    }

    @Override
    public void onDeviceReady(JXDeviceModel model) {
        if (!isCurrentActivity()) {
            return;
        }
    }

    // ===================================================================
    // 蓝牙设备选择对话框
    // ===================================================================

    @Override
    public void onDeviceSelected(ImmersiveDialog dialog, JXDeviceModel device) {
        // 关闭选择对话框
        dismissConnectDialog();

        // A device without the special flag is connected directly; a special device is re-paired
        // when bonded but not connected, paired when not bonded, or connected when bonded and
        // connected, and any other state does nothing.
        BleManager bleManager = BleManager.getInstance();
        String address = device.address;
        if (device.special == false) {
            bleManager.connectDevice(address);
        } else {
            if (device.isBondedAndNotConnected()) {
                bleManager.restartPairing(address);
            } else if (device.isUnBonded()) {
                bleManager.startPairing(address);
            } else if (device.isBondedAndConnected()) {
                bleManager.connectDevice(address);
            }
        }
    }

    // ===================================================================
    // 搜索框相关回调
    // ===================================================================

    @Override
    public void onCloseClick() {
        // Closing the search view also stops scanning, so no scan keeps running without a visible
        // list.
        dismissSearchDialog();
        BleManager.getInstance().stopScan();
    }

    @Override
    public void onConnectClick() {
        enterDevicePage();
    }

    @Override
    public void onDeviceClick(int deviceType, JXDeviceModel device) {
        // Taps are ignored while the device is connected, disconnecting or connecting; if
        // Bluetooth is off, the user is asked to turn it on and the tap goes no further.
        BleManager bleManager = BleManager.getInstance();
        AppConfigManager configManager = AppConfigManager.getInstance();

        // 检查蓝牙是否启用
        if (!bleManager.isBluetoothEnabled()) {
            BluetoothUtils.requestBluetoothEnable(this);
            return;
        }

        String address = device.address;
        if (device.isConnected()) {
            // 设备已连接，不执行任何操作
            return;
        }

        if (device.isDisConnecting()) {
            // 设备正在断开连接，不执行任何操作
            return;
        }

        if (device.isConnecting()) {
            // 设备正在连接，不执行任何操作
            return;
        }

        // Clearing disabled in the configuration before connecting undoes what a long press set,
        // so later auto-connect decisions see it cleared.
        JXAppConfigureParam param = configManager.toParam();
        param.disabled = false;
        configManager.applyParam(param);

        // 设备未连接，则执行连接
        if (device.special == false) {
            // 先断开所有连接
            bleManager.disconnectAllDevices();
            bleManager.connectDevice(address);
        } else {
            // Special devices connect if already bonded and start pairing if not; any other bond
            // state is only logged.
            if (device.isBonded()) {
                Logger.info(TAG, logPrefix + "点击选项当前状态：系统已配对系统未连接");
                bleManager.connectDevice(address);
            } else if (device.isUnBonded()) {
                Logger.info(TAG, logPrefix + "点击选项当前状态：系统未配对");
                bleManager.startPairing(address);
            } else {
                Logger.info(TAG, logPrefix + "点击选项当前状态：其他状态");
            }
        }

    }

    @Override
    public void onDeviceLongClick(int type, JXDeviceModel device) {

        BleManager bleManager = BleManager.getInstance();
        AppConfigManager configManager = AppConfigManager.getInstance();

        JXAppConfigureParam param = configManager.toParam();
        param.disabled = true;
        configManager.applyParam(param);

        String address = device.address;
        if (device.special) {
            bleManager.cancelPairing(address);
        } else {
            bleManager.requestDisconnect(address);
        }
    }

    // ===================================================================
    // 只摄相机
    // ===================================================================

    /**
     * 隐藏蓝牙搜索框，并开始跳转到相机页面
     */
    public final void gotoCameraPage() {
        // The search dialog is closed before the camera page opens, so it is not left showing
        // behind the new page.
        Logger.info(TAG, logPrefix + "隐藏蓝牙搜索框，并开始跳转到相机页面");
        dismissSearchDialog();
        CameraActivity.launch(JXHomeActivity.this);
    }

    // ===================================================================
    // 运动相机
    // ===================================================================

    /**
     * 进入控制页面
     */
    public final void gotoMotionControlPage() {
        Logger.info(TAG, logPrefix + "隐藏蓝牙搜索框，并开始跳转到G1运动相机操作页面");
        dismissSearchDialog();
        JXMCMainActivity.start(this);
    }

    // ===================================================================
    // 选择运动相机，进入相机界面
    // ===================================================================

    /**
     * 连接成功后进入对应的页面
     */
    public final void enterDevicePage() {
        // With no connected device the camera page opens; otherwise the connected device's kind
        // and the current tab must agree: kind 128 needs tab id 128 for motion control, any other
        // kind needs a tab id other than 128 for the camera, and a mismatch shows a warning toast.
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel connectedModel = bleManager.findConnectedModel();
        if (connectedModel == null) {
            //表示进入相机页面
            gotoCameraPage();
        } else {
            // 当前选择的设备类型要相同, 否则不能进入
            Settings2 item = deviceManager.getCurrentSettings();
            // Without a current tab item nothing happens, not even a toast.
            if (item == null) {
                return;
            }

            int state = OrientationManager.getInstance().getState();
            if (connectedModel.deviceKind == 128) {
                if (item.id == 128) {
                    gotoMotionControlPage();
                } else {
                    String msg = getString(R.string.can_not_enter_camera);
                    ToastUtils.showWarningToast(this, msg, state);
                }
            } else {
                if (item.id != 128) {
                    gotoCameraPage();
                } else {
                    String msg = getString(R.string.can_not_enter_control);
                    ToastUtils.showWarningToast(this, msg, state);
                }
            }
        }
    }

    public final void dismissConnectDialog() {
        // cancel followed by null is the rule the other code depends on: a null field means no
        // dialog of that kind is showing.
        if (connectDialog != null) {
            connectDialog.cancel();
            connectDialog = null;
        }
    }

    public final void dismissSearchDialog() {
        if (bluetoothSearchDialog != null) {
            bluetoothSearchDialog.cancel();
            bluetoothSearchDialog = null;
        }
    }

    /**
     * Time of the last accepted tap on each link; both start at 0, so the first tap always passes
     * the one-second check in initPrivacyTerms.
     */
    public long lastTermsClickTime = 0;
    public long lastPrivacyClickTime = 0;
    public static final int CLICK_INTERVAL_MS = 1000;

    /**
     * Closes the connect dialog and scans again only when the configuration is active; otherwise
     * the user is left without a dialog until the next device list update.
     */
    public final void retryConnect() {
        dismissConnectDialog();

        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        if (param.isActive()) {
            BleManager.getInstance().startScan();
        }
    }

    /**
     * The search dialog is closed first, so at most one of the two dialogs is open; the dialog
     * takes its turn from the current orientation, and both back actions go through retryConnect.
     */
    public final void showConnectDialog(JXDeviceModel dev) {
        if (deviceManager == null) {
            return;
        }

        dismissSearchDialog();

        int state = OrientationManager.getInstance().getState();

        connectDialog = new BlueConnectDialog(this);
        connectDialog.setListener(this);
        connectDialog.setDevice(dev);
        connectDialog.setContentState(state, false);
        connectDialog.show();
        connectDialog.setBackListener(new ImmersiveDialog.OnBackListener() {
            @Override
            public void onBack() {
                retryConnect();
            }

            @Override
            public void onBackKey() {
                retryConnect();
            }
        });
    }

    /**
     * force true always starts a scan; false starts one only when BleManager is not already
     * scanning. Every call in this class passes true.
     */
    public final void startScan(boolean force) {
        BleManager bleManager = BleManager.getInstance();

        if (force) {
            bleManager.startScan();
        } else {
            // 蓝牙扫描中不再进行扫描
            if (bleManager.isScanning() != true) {
                bleManager.startScan();
            }
        }
    }

    /**
     * 展开搜索框
     */
    public final void showSearchDialog() {
        // Any previous search dialog is closed first so the field never holds two dialogs;
        // setCancelable(false) means only the close button or the back listener below can dismiss
        // it.
        dismissSearchDialog();

        // 创建全屏对话框并显示
        bluetoothSearchDialog = new BluetoothSearchDialog(this);

        bluetoothSearchDialog.setCancelable(false);

        int state = OrientationManager.getInstance().getState();
        ViewRotationUtils.setRotationInstant(bluetoothSearchDialog.getSearchView(), state);

        JXBlueToothSearchView bluetoothSearchDialogView = bluetoothSearchDialog.getSearchView();

        Settings2 item = deviceManager.getCurrentSettings();
        if (item == null) {
            return;
        }

        // On a tab with id 128 the connect button reads as entering the control interface and
        // starts hidden until onDevicesChanged finds a connected device; on other tabs it reads as
        // going straight to the camera and is visible at once.
        if (item.id == 128) {
            String text = getString(R.string.enter_control_interface);
            bluetoothSearchDialogView.setConnectButtonText(text);
            bluetoothSearchDialogView.setConnectButtonVisible(false);
        } else {
            String text = getString(R.string.goto_camera_directly);
            bluetoothSearchDialogView.setConnectButtonText(text);
            bluetoothSearchDialogView.setConnectButtonVisible(true);
        }

        bluetoothSearchDialog.show();
        // The listener is attached after show, so search-view callbacks reach this activity only
        // once the dialog is on screen; the wave animation starts right after.
        bluetoothSearchDialog.getSearchView().setInterfaceListener(this);

        bluetoothSearchDialog.getSearchView().startWave();

        bluetoothSearchDialog.setBackListener(new ImmersiveDialog.OnBackListener() {
            @Override
            public void onBack() {
                dismissSearchDialog();
            }

            @Override
            public void onBackKey() {
                dismissSearchDialog();
            }
        });
    }

    /**
     * 根据当前设备类型设置选中标签
     */
    public final void selectDeviceTab(JXDeviceModel device) {
        // The item's priority is used as its pager position and as the stored index; an unknown
        // device kind leaves the tab unchanged.
        Settings2 item = deviceManager.getItemByDeviceType(device.deviceKind);
        if (item == null) {
            return;
        }

        introViewPager.setCurrentItem(item.priority);

        String label = item.label;
        modeView.setText(label);

        deviceManager.setCurrentIndex(item.priority);
        playDeviceVideo(item); // 开始播放视频
    }

    /**
     * 播放设备视频
     */
    public final void playDeviceVideo(Settings2 deviceInfo) {
        // An item whose size equals DeviceConfig.fallbackRawId has no video and is skipped;
        // otherwise size is used as the raw resource id in an android.resource URI, and count sets
        // how many times the video loops.
        if (deviceInfo.size == DeviceConfig.fallbackRawId.intValue()) {
            return;
        }

        Logger.info(TAG, logPrefix + "准备播放视频：" + deviceInfo.label);
        videoPlayView.setVisibility(View.VISIBLE);
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + deviceInfo.size);
        int repeatCount = deviceInfo.count;
        videoPlayView.playLoopVideo(videoUri, repeatCount);
    }

}
