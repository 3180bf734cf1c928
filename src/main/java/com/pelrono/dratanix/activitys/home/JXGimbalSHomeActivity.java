/*
 * Home screen that walks the user from permission checks through a Bluetooth scan and device
 * connection to a camera or motion-control page. onCreate builds every view in code and then
 * creates the handler, the device filter helper (scanHelper) and the permission group. The
 * BleManager connect and switch callbacks drive the dialogs: a search dialog lists devices
 * filtered by the current device settings, a connect dialog can pop up on its own for a device
 * that is not yet connected, and a loading dialog covers pairing and connecting. Orientation
 * events rotate whichever of these dialogs is showing. A completed connection records the device
 * address and opens the next page based on the connected device's kind.
 */
package com.pelrono.dratanix.activitys.home;

import app.ble.BleManager;

import app.gl.Logger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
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
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.OrientationManager;
import app.device2.DeviceType;
import app.device3.BluetoothUtils;
import app.config4.AppConfigManager;
import app.camera3.CameraSettings;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.UpgradeDialog;
import app.ui.dialog.ImmersiveDialog;
import app.util.AppInfoUtils;
import app.util.DeviceTypeCache;
import app.util.MarketUtils;
import app.util.ViewRotationUtils;

import bluetooth.dialog.BlueConnectDialog;
import bluetooth.dialog.DeviceDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.motionControl.main.JXMCMainActivity;
import com.pelrono.dratanix.activitys.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.terms.JXTermsActivity;
import com.pelrono.dratanix.components.bluetooth.search.JXBlueToothSearchView;
import com.pelrono.dratanix.components.bluetooth.search.JXCircleWaveView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;

import java.util.ArrayList;

import permission.PermissionManager;
import permission2.PermissionCombo;
import permission2.PermissionGroup;

import protocol.FrameInfo;

import config.Settings2;

import manager.DeviceManager;

import ui.search.BluetoothSearchDialog;

import toast.ToastUtils;

/**
 * 中性APP首页Activity
 * 负责：权限管理、蓝牙连接管理、展示蓝牙列表、展示相机页或运动相机控制页
 */
public class JXGimbalSHomeActivity extends BaseActivity implements OrientationManager.OrientationListener, UpgradeDialog.UpgradeListener, View.OnClickListener, JXBlueToothSearchView.SearchListener, BleManager.ConnectProxy, BleManager.SwitchProxy, PermissionManager.PermissionHost, DeviceDialog.DeviceListener {

    /**
     * Minimum gap in milliseconds between two accepted taps on the same terms or privacy link.
     */
    public static final int CLICK_INTERVAL = 1000;
    private static final String logTag = JXGimbalSHomeActivity.class.getSimpleName();
    private static final String logPrefix = "中性App首页Activity" + " - ";

    /**
     * Time of the last accepted tap on each link; the initial 0 lets the first tap through,
     * because currentTimeMillis is far larger than CLICK_INTERVAL.
     */
    private long lastTermsClickTime = 0;
    private long lastPrivacyClickTime = 0;

    private Button startButton;
    private TextView versionText;
    private TextView privacyText;

    /**
     * Holds the device settings that filter the list, plus the selection lock that lets the
     * connect dialog pop up only once until onResume clears it. Created in initComponents, so it
     * is null before then.
     */
    private DeviceManager scanHelper;
    /**
     * Permission group built in setupPermissions and returned to PermissionManager through
     * getPermissionInfo.
     */
    private permission2.PermissionManager permissionGroup;
    /**
     * System display density, used to turn dp values into pixels. With a density of 3.0, the 46 dp
     * button height becomes 138 px.
     */
    private final float rem = android.content.res.Resources.getSystem().getDisplayMetrics().density;
    /**
     * At most one connect dialog and one search dialog exist at a time: each show method dismisses
     * the old one first, and the dismiss helpers cancel the dialog and null the field.
     */
    private BlueConnectDialog connectDialog;
    private BluetoothSearchDialog searchDialog;
    private UpgradeDialog upgradeDialog;
    private Handler mainHandler;
    /**
     * Wave animation on the home page; it starts in onResume and resetConnection, and stops in
     * onStop, releaseWave and showConnectDialog.
     */
    private JXCircleWaveView waveView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, JXGimbalSHomeActivity.class));
    }

    /**
     * The order matters: initLayout creates versionText and privacyText, which initComponents
     * fills in, and initComponents also creates mainHandler and scanHelper, which later callbacks
     * use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(logTag, logPrefix + " ===== onCreate =====");
        // 设置全屏显示
        setFullScreen();
        // 初始界面
        initLayout();
        // 初始化设备
        initDevices();
        // 初始化
        initComponents();
    }

    /**
     * Registers this activity as permission host, Bluetooth callback target and orientation
     * listener each time it becomes visible. Only the orientation listener is removed again in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(logTag, logPrefix + " ===== onStart =====");
        // 设置权限主机
        PermissionManager.getInstance().setHost(this);
        BleManager bleManager = BleManager.getInstance();
        // 添加蓝牙接口
        bleManager.addConnectProxy(this);
        // 添加蓝牙切换接口
        bleManager.addSwitchProxy(this);
        DeviceTypeCache.loadDeviceTypes(this);
        // 添加方向监听器
        OrientationManager.getInstance().addListener(this);
    }

    /**
     * Clears the selection lock so the connect dialog may pop up again, restarts the wave, then
     * runs the permission check.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, logPrefix + " ===== onResume =====");
        // scanHelper is null only if onResume ran before initComponents.
        if (scanHelper != null) {
            scanHelper.setSelectionLocked(false);
        }

        this.refreshWave();

        // When a check is already running, it restarts only if the user was sent to system
        // settings, so the result can be re-read when they return. When no check is running, it
        // always starts one.
        PermissionManager permissionManager = PermissionManager.getInstance();
        if (permissionManager.isChecking()) {
            if (permissionManager.isOpenedSettings()) {
                // 之前经过权限设置，刷新显示
                permissionManager.startPermissionCheck();
            }
        } else {
            permissionManager.startPermissionCheck();
        }
    }

    /**
     * Pauses the wave animation and stops orientation callbacks while the page is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(logTag, logPrefix + " ===== onStop =====");
        this.releaseWave();
        // 移除方向监听器
        OrientationManager.getInstance().removeListener(this);
    }

    /**
     * Bluetooth callbacks are unregistered here rather than in onStop, so they keep arriving while
     * a page launched from here is on top. The isCurrentActivity checks in the handlers filter
     * those out.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, logPrefix + " ===== onDestroy =====");

        BleManager bleManager = BleManager.getInstance();
        bleManager.removeConnectProxy(this);
        bleManager.removeSwitchProxy(this);

        // A device still connected when the home page is destroyed is asked to disconnect.
        String connectedAddress = bleManager.getConnectedAddress();
        if (connectedAddress != null) {
            bleManager.requestDisconnect(connectedAddress);
        }
    }

    /**
     * Hands the result to PermissionManager so it can continue a check that went through another
     * screen, such as system settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(logTag, logPrefix + "onActivityResult");
        PermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Hands the runtime permission answers to PermissionManager, which moves its check to the next
     * step.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug(logTag, logPrefix + "onRequestPermissionsResult");
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Inflates the root layout, then adds the views in code. Later views are placed against the
     * root's bottom edge with growing margins: privacy text at 10 dp, version at 40 dp, start
     * button at 120 dp.
     */
    protected void initLayout() {
        setContentView(R.layout.activity_neutral_home);

        ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.neutral_home_root);
        // 直接创建CircleWaveView，并设置 center_vertical
        addWaveView(mainLayout);
        // 添加开始按钮
        addStartButton(mainLayout);
        // 添加版本
        addVersionText(mainLayout);
        // 添加条款和隐私提示文本
        addPrivacyText(mainLayout);
    }

    // Helper method to display CircleWaveView
    private void addWaveView(ConstraintLayout parent) {
        // Adds a square container centered in the parent, puts the wave view over all of it, and
        // puts the Bluetooth icon centered on top.
        int parentId = parent.getId();
        // 0. create a radius-fill
        ConstraintLayout fillLayout = new ConstraintLayout(this);
        // The view needs an id because the icon's constraints below refer to fillLayoutID.
        ViewRotationUtils.ensureViewId(fillLayout);
        int fillLayoutID = fillLayout.getId();
        ConstraintLayout.LayoutParams fillLyoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        fillLyoutParams.leftToLeft = parentId;
        fillLyoutParams.rightToRight = parentId;
        fillLyoutParams.topToTop = parentId;
        fillLyoutParams.bottomToBottom = parentId;
        // Width is 90% of the parent, and "H,1:1" sets the height equal to that width. On a 1080
        // px wide parent the container is 972 × 972 px.
        fillLyoutParams.matchConstraintPercentWidth = 0.9f; // widthPercent: match_constraint widths must be in the range [0.0, 1.0]
        fillLyoutParams.dimensionRatio = "H,1:1";
        parent.addView(fillLayout, fillLyoutParams);

        // 1. Create and configure the JXCircleWaveView
        waveView = new JXCircleWaveView(this);
        waveView.setCircleInitRadius(60);
        waveView.setScaleMaxValue(7.2f);
        // 2. Add JXCircleWaveView to fillLayout
        ConstraintLayout.LayoutParams waveViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        fillLayout.addView(waveView, waveViewParams);

        // 1. Create and configure the ImageView
        ImageView bluetoothImageView = new ImageView(this);
        bluetoothImageView.setImageResource(R.drawable.home_ble);

        // 2. Add ImageView to fillLayout
        ConstraintLayout.LayoutParams imageViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        imageViewParams.leftToLeft = fillLayoutID;
        imageViewParams.rightToRight = fillLayoutID;
        imageViewParams.topToTop = fillLayoutID;
        imageViewParams.bottomToBottom = fillLayoutID;
        // The icon is 15% of the container's width and square. In a 972 px container it is about
        // 146 px on each side, centered by all four constraints.
        imageViewParams.matchConstraintPercentWidth = 0.15f;
        imageViewParams.dimensionRatio = "W,1:1";
        fillLayout.addView(bluetoothImageView, imageViewParams);
    }

    // Helper method to add the start button
    private void addStartButton(ConstraintLayout parent) {
        // Full-width-percent button fixed near the bottom; tapping it goes through onClick on this
        // activity.
        int parentId = parent.getId();
        startButton = new Button(this);
        ViewRotationUtils.ensureViewId(startButton);
        startButton.setGravity(Gravity.CENTER);
        startButton.setTextSize(12);
        startButton.setText(getResources().getString(R.string.start_use));
        startButton.setStateListAnimator(null); // Remove default button animation
        startButton.setOnClickListener(this);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.bottomToBottom = parentId;
        params.matchConstraintPercentWidth = 0.8f; // widthPercent: match_constraint widths must be in the range [0.0, 1.0]
        // Height and margin are given in dp and scaled by rem. At a density of 2.0 this is 92 px
        // high and 240 px above the bottom.
        params.height = (int) (rem * 46);
        params.bottomMargin = (int) (rem * 120); // bottom_margin
        parent.addView(startButton, params);

        // Set button background
        GradientDrawable mGd = new GradientDrawable();
        // Rounded white background with a 1 px gray border; the corner radius is 10 dp scaled by
        // rem.
        mGd.setStroke(1, getResources().getColor(R.color.gray));
        mGd.setCornerRadius(rem * 10);
        mGd.setColor(getResources().getColor(R.color.white));
        startButton.setBackground(mGd);
    }

    // Helper method to add the version text
    private void addVersionText(ConstraintLayout parent) {
        // Version label centered 40 dp above the bottom; its text is set later by setVersionText.
        int parentId = parent.getId();
        versionText = new TextView(this);
        ViewRotationUtils.ensureViewId(versionText);
        versionText.setTextColor(Color.WHITE);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.bottomToBottom = parentId;
        params.bottomMargin = (int) (rem * 40); // bottom_margin
        parent.addView(versionText, params);
    }

    // Helper method to add the privacy text
    private void addPrivacyText(ConstraintLayout parent) {
        // Small text centered 10 dp above the bottom; setupPrivacyText later fills it with the
        // clickable terms and privacy links.
        int parentId = parent.getId();
        privacyText = new TextView(this);
        ViewRotationUtils.ensureViewId(privacyText);
        privacyText.setTextColor(Color.WHITE);
        privacyText.setTextSize(9);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.bottomToBottom = parentId;
        params.bottomMargin = (int) (rem * 10); // bottom_margin
        parent.addView(privacyText, params);
    }

    /**
     * Must run after initLayout, because setVersionText and setupPrivacyText write into views
     * created there. setupPermissions ends by starting the first permission check.
     */
    private void initComponents() {
        mainHandler = new Handler(Looper.getMainLooper());
        scanHelper = new DeviceManager(this);

        // 布局设置版本
        this.setVersionText();
        // 布局设置文本
        this.setupPrivacyText();
        // 设置并请求权限
        this.setupPermissions();
    }

    /**
     * Starts orientation sensing at normal sensor rate, enables it if needed, initialises
     * Bluetooth support, and copies the face model files.
     */
    private void initDevices() {
        // 初始化方向监听
        OrientationManager orientationManager = OrientationManager.getInstance();
        orientationManager.startListening(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (!orientationManager.isEnabled()) {
            orientationManager.enable();
        }
        // Unsupported Bluetooth only shows a toast; the page still continues with setup.
        checkBluetoothSupport();

        // 拷贝模型文件
        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    private void checkBluetoothSupport() {
        BleManager bleManager = BleManager.getInstance();
        // init receives the application context, not this activity, before the support check is
        // made.
        bleManager.init(JXApplication.getAppContext());
        if (!bleManager.isBleSupported()) {
            Logger.debug(logTag, logPrefix + "设备应该不支持蓝牙功能，不做操作");
            ToastUtils.show(this, getResources().getString(R.string.ble_unsupport));
        }
    }

    /**
     * Builds the permission group from a single combination and enables every entry.
     * setLimitAll(0) is the starting limit; onClick later raises it to 1 when permissions are
     * still missing.
     */
    private void setupPermissions() {
        PermissionManager manager = PermissionManager.getInstance();
        manager.setHost(this);
        // 创建组合信息
        PermissionCombo cameraAltGroup = permission2.PermissionManager.getAltCombo();
        ArrayList<PermissionCombo> combination = new ArrayList<>();
        combination.add(cameraAltGroup);

        // The group is saved, and getPermissionInfo returns this same object to PermissionManager.
        permissionGroup = manager.buildPermissionGroupModel(combination);
        permissionGroup.saveAll(this);
        permissionGroup.setAllEnabled(true);
        permissionGroup.setLimitAll(0);

        // 权限检查，判断权限是否被允许
        manager.startPermissionCheck();
    }

    /**
     * Colors, sizes and makes clickable two keyword ranges inside the tips sentence, then shows it
     * in privacyText.
     */
    private void setupPrivacyText() {
        String privacyString = getResources().getString(R.string.privacy_entrance_tips);

        String subStrTerms = getResources().getString(R.string.terms_of_use_key1);
        String subStrPrivacy = getResources().getString(R.string.privacy_notice_key2);

        // Both keywords must occur in the tips string. indexOf returns -1 for a missing keyword,
        // and setSpan would then get a negative start.
        int startIndexTerms = privacyString.indexOf(subStrTerms);
        int startIndexPrivacy = privacyString.indexOf(subStrPrivacy);

        SpannableString spannableString = new SpannableString(privacyString);
        // Each keyword gets three spans over the same range: dark gray color, 9 dp size, and a
        // click handler.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkgray)), startIndexTerms, startIndexTerms + subStrTerms.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkgray)), startIndexPrivacy, startIndexPrivacy + subStrPrivacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(9, true), startIndexTerms, startIndexTerms + subStrTerms.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(9, true), startIndexPrivacy, startIndexPrivacy + subStrPrivacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Debounced link: a tap at 5000 ms opens the terms page and records 5000; a tap at 5600 is
        // ignored because 600 < 1000; a tap at 6000 opens it again.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTermsClickTime >= CLICK_INTERVAL) {
                    // 执行点击操作
                    lastTermsClickTime = currentTime;
                    // 跳转到用户使用协议界面
                    Intent i = new Intent(JXGimbalSHomeActivity.this, JXTermsActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link look so the keyword is not underlined and keeps only
                // the gray color set above.
                ds.setUnderlineText(false);
            }
        }, startIndexTerms, startIndexTerms + subStrTerms.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                long currentTime = System.currentTimeMillis();
                // Same debounce as the terms link, but with its own timestamp, so tapping one link
                // does not block the other.
                if (currentTime - lastPrivacyClickTime >= CLICK_INTERVAL) {
                    // 执行点击操作
                    lastPrivacyClickTime = currentTime;
                    // 跳转到隐私协议界面
                    Intent i = new Intent(JXGimbalSHomeActivity.this, JXPrivacyPolicyActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, startIndexPrivacy, startIndexPrivacy + subStrPrivacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyText.setText(spannableString);
        // 去掉高亮背景
        privacyText.setHighlightColor(Color.TRANSPARENT);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the tap background.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showMenu(View v) {
        Logger.info(logTag, logPrefix + "菜单按钮点击事件");
        PopupMenu popupMenu = new PopupMenu(this, v);
        // 添加获取的 Menu 布局
        popupMenu.getMenuInflater().inflate(R.menu.menu_home_terms_privacy, popupMenu.getMenu());
        // 设置 Menu Item 点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // 根据点击的不同的 Item 跳转到不同的 界面
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.privacy) {
                    Intent i = new Intent(JXGimbalSHomeActivity.this, JXPrivacyPolicyActivity.class);
                    startActivity(i);
                } else if (itemId == R.id.terms) {
                    Intent j = new Intent(JXGimbalSHomeActivity.this, JXTermsActivity.class);
                    startActivity(j);
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        // 显示出创建的 PopupMenu 弹窗
        popupMenu.show();
    }

    @Override
    public void onClick(View view) {
        // The start button either resumes the permission flow or, once everything is granted,
        // opens the search dialog and forces a scan.
        if (view.getId() == startButton.getId()) {
            PermissionManager manager = PermissionManager.getInstance();
            // Resets and re-shows every entry, then limits the check to one permission at a time
            // before restarting it.
            if (!manager.isAllPermissionsGranted()) {
                permissionGroup.setAllEnabled(true);
                // 通知更新
                permissionGroup.resetAll();
                // 再次显示
                permissionGroup.setAllVisible(true);
                // 一次限制一个权限
                permissionGroup.setLimitAll(1);
                // 继续权限检查
                manager.startPermissionCheck();
            } else {
                // The dialog is shown before the scan starts, so it is ready to receive the device
                // lists the scan produces.
                showSearchDialog();// 点击后显示蓝牙搜索弹窗
                ensureScanning(true);
            }
        }
    }

    /**
     * With force the scan is always restarted; without it the scan starts only if none is running.
     */
    private void ensureScanning(boolean force) {
        BleManager ble = BleManager.getInstance();
        if (force) {
            ble.startScan();
        } else if (!ble.isScanning()) {
            ble.startScan();
        }
    }

    /**
     * Static, so onSwitchReset can post it as a method reference that holds no activity instance.
     */
    private static void startScanning() {
        BleManager.getInstance().startScan();
    }

    /**
     * Runs when the connect dialog is closed. It resumes scanning only while the app configuration
     * is active, and always restarts the wave.
     */
    private void resetConnection() {
        dismissConnectDialog();
        // 检测是否需要自动链接
        JXAppConfigureParam configureParam = AppConfigManager.getInstance().toParam();
        if (configureParam.isActive()) {
            // 继续扫描
            BleManager.getInstance().startScan();
        }
        // 恢复动画
        if (waveView != null) {
            waveView.start();
        }
    }

    private void openCameraPage() {
        Logger.debug(logTag, logPrefix + "隐藏蓝牙搜索框，并开始跳转到相机页面");
        // 隐藏弹出框
        dismissSearchDialog();
        // 跳转相机页面
        CameraActivity.launch(this);
    }

    private void openMotionPage() {
        Logger.debug(logTag, logPrefix + "隐藏蓝牙搜索框，并开始跳转到G1运动相机操作页面");
        dismissSearchDialog();
        JXMCMainActivity.start(this);
    }

    // 根据已连接设备类型跳转到对应页面
    private void openNextPage() {
        // No connected device and any kind other than 128 lead to the camera page; only kind 128
        // leads to the motion-control page.
        JXDeviceModel model = BleManager.getInstance().getConnectedDevice();
        if (model == null) {
            openCameraPage();
        } else if (model.deviceKind == 128) {
            openMotionPage();
        } else {
            openCameraPage();
        }
    }

    private void setVersionText() {
        String version = "v" + AppInfoUtils.getVersionName(this);
        versionText.setText(version);
    }

    private void showSearchDialog() {
        // Any earlier search dialog is cancelled first, so a repeated tap never stacks dialogs.
        dismissSearchDialog();
        searchDialog = new BluetoothSearchDialog(this);
        searchDialog.setCancelable(false);// 防止手动取消，要重复调用逻辑
        int rotation = OrientationManager.getInstance().getState();
        // The search view starts in the current orientation with no animation; later changes are
        // animated in onStateChanged.
        ViewRotationUtils.setRotationInstant(searchDialog.getSearchView(), rotation);

        JXBlueToothSearchView searchView = searchDialog.getSearchView();
        Settings2 deviceType = scanHelper.getCurrentSettings();
        // Without current device settings, the dialog is built and stored in searchDialog but
        // never shown or given a listener.
        if (deviceType == null) {
            return;
        }
        // For kind 128 the connect button starts hidden; onDevicesChanged shows it once a matching
        // device is connected. Other kinds show the go-to-camera button at once.
        if (deviceType.id == 128) {
            // G1展示进入操作界面
            searchView.setConnectButtonText(getString(R.string.enter_control_interface));
            searchView.setConnectButtonVisible(false);
        } else {
            // 其他设备直接进入相机界面
            searchView.setConnectButtonText(getString(R.string.goto_camera_directly));
            searchView.setConnectButtonVisible(true);
        }

        searchDialog.show();
        // The listener is set after show, so onCloseClick, onRefreshClick and onConnectClick reach
        // this activity. Back and back-key both just dismiss the dialog.
        searchDialog.getSearchView().setInterfaceListener(this);
        searchDialog.getSearchView().startWave();
        searchDialog.setBackListener(new ImmersiveDialog.OnBackListener() {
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
     * Safe to call when no dialog exists; it clears the field so later checks on searchDialog see
     * it as closed.
     */
    private void dismissSearchDialog() {
        if (searchDialog != null) {
            searchDialog.cancel();
            searchDialog = null;
        }
    }

    private void dismissConnectDialog() {
        if (connectDialog != null) {
            connectDialog.cancel();
            connectDialog = null;
        }
    }

    /**
     * Stops the wave, replaces the search dialog with a connect dialog for the given device, and
     * matches it to the current orientation. It is skipped if initComponents has not yet created
     * scanHelper.
     */
    private void showConnectDialog(JXDeviceModel model) {
        if (scanHelper == null) {
            return;
        }
        if (waveView != null) {
            waveView.stop();
        }
        dismissSearchDialog();
        int rotation = OrientationManager.getInstance().getState();
        connectDialog = new BlueConnectDialog(this);
        connectDialog.setListener(this);
        connectDialog.setDevice(model);
        connectDialog.setContentState(rotation, false);
        connectDialog.show();
        // Back and back-key both call resetConnection, which closes this dialog and resumes
        // scanning and the animation.
        connectDialog.setBackListener(new ImmersiveDialog.OnBackListener() {
            @Override
            public void onBack() {
                resetConnection();
            }

            @Override
            public void onBackKey() {
                resetConnection();
            }
        });
    }

    /**
     * Null-guarded because onStop can run without the wave having been created.
     */
    private void releaseWave() {
        if (waveView == null) {
            return;
        }
        waveView.stop();
    }

    /**
     * Null-guarded for the same reason; called from onResume.
     */
    private void refreshWave() {
        if (waveView == null) {
            return;
        }
        waveView.start();
    }

    /**
     * Switches the device filter to the selected device's kind. Its settings' priority is used as
     * the current index, then the open connect dialog gets the device again. An unknown kind
     * leaves the filter and dialog unchanged.
     */
    private void updateConnectDialog(JXDeviceModel model) {
        Settings2 deviceType = scanHelper.getItemByDeviceType(model.deviceKind);
        if (deviceType == null) {
            return;
        }
        scanHelper.setCurrentIndex(deviceType.priority);
        if (connectDialog != null) {
            connectDialog.setDevice(model);
        }
    }

    /**
     * Closing the search dialog also stops the scan it started.
     */
    @Override
    public void onCloseClick() {
        this.dismissSearchDialog();
        BleManager.getInstance().stopScan();
    }

    @Override
    public void onRefreshClick() {
        Settings2 deviceType = scanHelper.getCurrentSettings();
        if (deviceType == null) {
            return;
        }

        Logger.debug(logTag, logPrefix + "刷新蓝牙搜索列表" + ", 当前筛选的设备名称：" + deviceType.label);
        ensureScanning(true);

        if (searchDialog != null) {
            JXBlueToothSearchView searchView = searchDialog.getSearchView();
            searchView.pauseWave();
        }
    }

    /**
     * Connect button in the search dialog: go straight to the page for the connected device, or to
     * the camera if none is connected.
     */
    @Override
    public void onConnectClick() {
        this.openNextPage();
    }

    /**
     * Dismissal of the connect dialog counts as backing out: close it, maybe rescan, and restart
     * the wave.
     */
    @Override
    public void onDialogDismissed() {
        resetConnection();
    }

    /**
     * Cancelling the connect dialog closes it and stops scanning, with no rescan.
     */
    @Override
    public void onDialogCanceled() {
        this.dismissConnectDialog();
        BleManager.getInstance().stopScan();
    }

    @Override
    public void onDeviceSelected(ImmersiveDialog dialog, JXDeviceModel model) {
        this.dismissConnectDialog();
        BleManager bleManager = BleManager.getInstance();
        String address = model.address;
        if (!model.special) {
            bleManager.connectDevice(address);
        } else if (model.isBondedAndConnected()) {
            bleManager.reconnectDevice(address);
        } else if (model.isUnBonded()) {
            bleManager.startPairing(address);
        } else if (model.isBonded()) {
            bleManager.connectDevice(address);
        }
    }

    @Override
    public void onDeviceClick(int index, JXDeviceModel model) {
        BleManager bleManager = BleManager.getInstance();
        AppConfigManager configManager = AppConfigManager.getInstance();
        if (!bleManager.isBluetoothEnabled()) {
            BluetoothUtils.requestBluetoothEnable(this);
        } else {
            String address = model.address;
            if (model.isConnected()) {
                return;
            }
            if (model.isConnecting()) {
                return;
            }
            if (model.isDisConnecting()) {
                return;
            }
            // A manual tap sets disabled to false and saves it; a long press sets it back to true.
            JXAppConfigureParam param = configManager.toParam();
            param.disabled = false;
            configManager.applyParam(param);

            // A device that is not special connects only after all other links are dropped. A
            // special one connects if bonded but not connected, starts pairing if unbonded, and
            // otherwise only logs.
            if (!model.special) {
                // 地址未配对
                bleManager.disconnectAllDevices();
                bleManager.connectDevice(address);
            } else {
                // 地址已配对
                if (model.isBondedAndNotConnected()) {
                    Logger.debug(logTag, logPrefix + "点击选项当前状态：系统已配对系统未连接");
                    bleManager.connectDevice(address);
                } else if (model.isUnBonded()) {
                    Logger.debug(logTag, logPrefix + "点击选项当前状态：系统未配对");
                    bleManager.startPairing(address);
                } else {
                    Logger.debug(logTag, logPrefix + "点击选项当前状态：其他状态");
                }
            }
        }
    }

    @Override
    public void onDeviceLongClick(int index, JXDeviceModel model) {
        // 长按选项
        BleManager bleManager = BleManager.getInstance();
        AppConfigManager configManager = AppConfigManager.getInstance();
        JXAppConfigureParam param = configManager.toParam();
        param.disabled = true;
        configManager.applyParam(param);

        String address = model.address;
        if (model.special) {
            // 已配对 取消配对，并取消连接设备
            bleManager.cancelPairing(address);
        } else {
            // 未配对 取消连接设备
            bleManager.requestDisconnect(address);
        }
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> allBondedDevices) {
        if (!isCurrentActivity()) {
            return;
        }
        boolean isConnected = false;
        boolean isConnecting = false;
        BleManager bleManager = BleManager.getInstance();
        // The flags come from the full list, before any filtering below. One connected device
        // anywhere blocks both the auto-pop and the automatic connection.
        for (JXDeviceModel model : allBondedDevices) {
            if (model.connectState == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                isConnected = true;
            }
            if (model.connectState == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                isConnecting = true;
            }
        }
        // 搜索框不存在的时候
        if (searchDialog == null) {
            // 连接框已存在时不处理
            if (connectDialog != null) {
                return;
            }
            // 没有设备的时候
            if (allBondedDevices.size() == 0) {
                return;
            }
            // 已有设备连接或正在连接的时候
            if (isConnected || isConnecting) {
                return;
            }
            // Picks the first device that is unconnected and has autoConnect false. The selection
            // lock then keeps the dialog from popping again until onResume clears it.
            JXDeviceModel model = null;
            for (JXDeviceModel d : allBondedDevices) {
                if (d.isUnConnected() && !d.autoConnect) {
                    model = d;
                    break;
                }
            }
            if (model != null && !scanHelper.isSelectionLocked()) {
                scanHelper.setSelectionLocked(true);// 标识已经弹出
                // 显示连接框
                this.showConnectDialog(model);
                // 更新设备类型筛选
                this.updateConnectDialog(model);
            }
        } else {
            JXBlueToothSearchView searchView = searchDialog.getSearchView();

            // Keeps only devices whose kind equals the current settings' id. With three devices
            // and id 5 where two match, the list shows those two. Null settings show the full
            // list.
            Settings2 deviceType = scanHelper.getCurrentSettings();
            if (deviceType != null) {
                int type = deviceType.id;
                ArrayList<JXDeviceModel> subList = new ArrayList<>();
                for (JXDeviceModel model : allBondedDevices) {
                    if (model.deviceKind == type) {
                        subList.add(model);
                    }
                }
                // For kind 128, the direct-entry button is visible only while one of the filtered
                // devices is connected.
                if (type == 128) {
                    // G1设备
                    boolean visible = false;
                    for (JXDeviceModel model : subList) {
                        if (model.isConnected()) {
                            visible = true;
                            break;
                        }
                    }
                    // G1直达按钮显示或隐藏
                    searchView.setConnectButtonVisible(visible);
                }
                allBondedDevices = subList;
            }
            // The scanning indicator stays off while DeviceType reports alt mode.
            searchDialog.setScanning(!DeviceType.isAltMode());
            searchView.updateDeviceList(allBondedDevices);
        }

        // Only when nothing is connected or connecting, and the configuration is active, does
        // BleManager start a delayed automatic connection.
        if (!isConnected && !isConnecting) {
            JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
            // 没有在连接过程中的时候检测
            if (param.isActive()) {
                // 开启连接
                bleManager.connectWithDefaultDelay();
            }
        }
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel model) {
        if (!isCurrentActivity()) {
            return;
        }
        if (connectDialog == null) {
            // loading框ui创建之前，直接弹出loading dialog
            int rotation = OrientationManager.getInstance().getState();
            // Pairing gets a fixed 60 000 ms timeout; on timeout the loading dialog is simply
            // dismissed.
            int timeoutMs = 60 * 1000;// 60s
            showDefaultLoading(getResources().getString(R.string.bluetooth_connecting), rotation, timeoutMs, new LoadingDialog.TimeoutListener() {

                @Override
                public void onTimeout() {
                    Logger.debug(logTag, logPrefix + "loading框显示超时");
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public void onDeviceBonded(JXDeviceModel model) {
        if (!isCurrentActivity()) {
            return;
        }
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel device) {
        Logger.debug(logTag, logPrefix + "配对失败回调");
        if (!isCurrentActivity()) {
            return;
        }
        this.dismissLoading();
        BleManager.getInstance().startScan();
        int rotation = OrientationManager.getInstance().getState();
        showMessageDialog(getResources().getString(R.string.pairing_failed_caption), rotation, MessageDialog.styleB, 1);
    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel model, boolean isCancel) {
        if (!isCurrentActivity()) {
            return;
        }
        int rotation = OrientationManager.getInstance().getState();
        showMessageDialog(isCancel ? getResources().getString(R.string.bond_failed_caption) : getResources().getString(R.string.connect_failed_caption), rotation, MessageDialog.styleC, 1);
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel model) {
        if (!isCurrentActivity()) {
            return;
        }
        BleManager.getInstance().startScan();
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {
        isCurrentActivity();
    }

    @Override
    public void onDeviceReady(JXDeviceModel connectedDevice) {
        if (!isCurrentActivity()) {
            return;
        }
    }

    @Override
    public void onDeviceLinked(JXDeviceModel model, ArrayList<JXDeviceModel> allBondedDevices) {
        AppConfigManager configManager = AppConfigManager.getInstance();
        JXAppConfigureParam param = configManager.toParam();
        int lastType = param.sortMode;
        int type = model.deviceKind;
        // 记录最近连接的设备类型
        if (lastType != type) {
            param.sortMode = type;
            configManager.applyParam(param);
        }
        int min = -1;
        int max = 1;
        if (model.isCategory2() || model.isCategory1()) {
            max = 100;
            min = -100;
        }
        CameraSettings.getInstance().setPreviewSize(min, max);
        // The two settings above are applied even when this page is not current; only dismissing
        // the loading dialog depends on it.
        if (!isCurrentActivity()) {
            return;
        }
        this.dismissLoading();
    }

    @Override
    public void onDeviceData(int what, JXDeviceModel model, byte[] data, FrameInfo frameInfo) {
        isCurrentActivity();
    }

    @Override
    public void onDeviceConnected(JXDeviceModel model, ArrayList<JXDeviceModel> allBondedDevices) {
        if (!isCurrentActivity()) {
            return;
        }
        Logger.debug(logTag, logPrefix + "设备已经完全连接成功，现在把连接成功的设备的设备id保存到本地");
        BleManager.getInstance().getHistoryStore().addDevice(model.address);
        this.openNextPage();
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel model, ArrayList<JXDeviceModel> allBondedDevices) {
        if (!isCurrentActivity()) {
            return;
        }
        if (connectDialog == null) {
            // loading框ui创建之前，直接弹出loading dialog
            int rotation = OrientationManager.getInstance().getState();
            showDefaultLoading(getResources().getString(R.string.bluetooth_connecting), rotation, getLoadingTimeout(), new LoadingDialog.TimeoutListener() {

                @Override
                public void onTimeout() {
                    Logger.debug(logTag, logPrefix + "loading框显示超时");
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel model, ArrayList<JXDeviceModel> allBondedDevices) {
        if (!isCurrentActivity()) {
            return;
        }
        int rotation = OrientationManager.getInstance().getState();
        ToastUtils.showRotated(this, getResources().getString(R.string.ble_deviceDidDisconnect), rotation);
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel model) {
        if (!isCurrentActivity()) {
            return;
        }
        this.dismissLoading();
        this.dismissSearchDialog();
        int rotation = OrientationManager.getInstance().getState();
        ToastUtils.showRotated(this, getResources().getString(R.string.connect_time_out), rotation);
    }

    @Override
    public void onBeforeConnect() {
        if (!isCurrentActivity()) {
            return;
        }
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        boolean scheme = param.isActive();
        BleManager.getInstance().setAutoConnectEnabled(scheme);
    }

    @Override
    public void onSwitchCleared() {
        // 关闭所有弹框
        this.dismissSearchDialog();
        this.dismissLoading();
    }

    public void onBluetoothStateChanged(int state) {

    }

    @Override
    public void onSwitchReset() {
        PermissionManager permissionManager = PermissionManager.getInstance();
        if (permissionManager.isAllPermissionsGranted()) {
            mainHandler.postDelayed(JXGimbalSHomeActivity::startScanning, 1300);
        }
    }

    @Override
    public void onPermissionCancelled(PermissionGroup entry) {

    }

    @Override
    public void onPermissionRetryExceeded(PermissionGroup entry) {

    }

    @Override
    public void showSettingsDialog(PermissionGroup entry) {

    }

    @Override
    public void onAllPermissionsGranted() {
        ensureScanning(true);
    }

    @Override
    public void onUpgradeCancel() {
        if (upgradeDialog != null) {
            upgradeDialog.cancel();
            upgradeDialog = null;
        }
    }

    @Override
    public void onUpgradeConfirm() {
        if (upgradeDialog != null) {
            upgradeDialog.cancel();
            upgradeDialog = null;
        }
        // Tries a fixed list of app-store clients in order and opens this app's listing in the
        // first one installed.
        if (MarketUtils.isQqDownloaderInstalled(this)) {
            // QQ 应用安装下载
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.tencent.android.qqdownloader");
        } else if (MarketUtils.isXiaomiStoreInstalled(this)) {
            // 小米 应用商店
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.xiaomi.market");
        } else if (MarketUtils.isHuaweiStoreInstalled(this)) {
            // 华为 应用商店
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.huawei.appmarket");
        } else if (MarketUtils.isBbkStoreInstalled(this)) {
            // Vivo 应用商店
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.bbk.appstore");
        } else if (MarketUtils.isOppoStoreInstalled(this)) {
            // Oppo 应用商店
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.heytap.market");
        } else if (MarketUtils.isGooglePlayInstalled(this)) {
            // Google Play 应用商店
            MarketUtils.openMarket(this, "com.aochuan.dratanix", "com.android.vending");
        } else {
            // With no known store installed, it opens the download address in a browser, but only
            // when that address is not empty.
            if (!MarketUtils.DOWNLOAD_URL.isEmpty()) {
                Uri uri = Uri.parse(MarketUtils.DOWNLOAD_URL);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    @Override
    public void onSureClick(int rotation) {
        this.dismissMessageDialog();
    }

    @Override
    public void onCancelClick(int rotation) {
        this.dismissMessageDialog();
    }

    @NonNull
    @Override
    public permission2.PermissionManager getPermissionInfo() {
        return this.permissionGroup;
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    @Override
    public void onStateChanged(int rotation, int keepScreenOnMode) {
        // 当前不在本页面时不做旋转处理
        if (!isTopActivity(JXGimbalSHomeActivity.class, this)) {
            return;
        }

        if (searchDialog != null) {
            JXBlueToothSearchView searchView = searchDialog.getSearchView();
            ViewRotationUtils.animateRotation(searchView, rotation);
        }
        if (connectDialog != null) {
            connectDialog.setContentState(rotation, false);
        }
        // Loading and message dialogs belong to the base activity, so they are checked through its
        // isShowing methods.
        if (isLoadingShowing()) {
            this.setLoadingProgress(rotation, false);
        }
        if (isMessageDialogShowing()) {
            updateMessageDialog(rotation, false);
        }
        // 更新 ToastUtils 弹窗方向
        ToastUtils.updateRotation(rotation, true);
    }
}
