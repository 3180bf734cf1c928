/*
 * Main screen that hosts the home video fragment above a bottom menu bar and turns Bluetooth
 * manager callbacks into on-screen feedback: a found-device dialog, a loading dialog, message
 * dialogs, toasts, and navigation to the device pages once a device is ready. onCreate sets up
 * orientation, permissions, the UpgradeChecker and the layout. onStart registers this activity
 * with the Bluetooth manager and runs the upgrade check. onDestroy unregisters it and disconnects
 * any connected device. The dialog fields are shared state, where null means not showing, and the
 * orientation callback rotates whichever ones are set. While the first-run instruction tour is on
 * screen, rotations are ignored and a found device waits in pendingDevice until onTourEnd.
 */
package com.pelrono.dratanix.activitys.mainAbout.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.home.HomeFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import app.common.DeviceCheck;
import app.common.DeviceTypeCache;

import app.broadcast.BroadcastRegistry;

import app.dialog3.TextStyle;

import app.style3.FadeConfig;

import app.pause.OrientationManager;

import permission.PermissionManager;

import app.permission.PermissionCombination;
import app.permission.PermissionGroup;
import permissionmodel.PermissionModel;

import app.guide.BeginnerGuides;

import app.device2.BluetoothFeatures;
import app.device2.DeviceConfig;

import app.buffer.LogUtils;

import app.upgrade.UpgradeChecker;

import app.userinfo.UserInfoManager;

import app.language.LanguageManager;

import app.net.NetworkUtils;

import config.AppConfigureManager;

import camera.protocol.DeviceMessage;

import views.ViewHelper;

import toast.ToastUtils;

import cg.LoadingDialog;

import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.activitys.homeAbout.home.JXHomeActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainAlbum.JXAlbumActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainVideoPlay.JXMainVideoPlayActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.moreVideo.JXModuleVideoActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.welcomeLogin.JXMeActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.personalCenter.JXAccountActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainSupportAbout.mainSupport.JXSupportActivity;
import com.pelrono.dratanix.activitys.motionControl.main.JXMCMainActivity;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.JXBaseFindEquipmentDlg;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.JXFindEquipmentDialog;
import com.pelrono.dratanix.components.commonAbout.dialog.JXAppUpgradeDialog;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.components.commonAbout.opInstructions.JXOperatingInstructionsView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;
import com.pelrono.dratanix.model.main.JXMainBtnModel;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 主页面 Activity
 * <p>
 * 包含首页内容、底部菜单、设备发现与连接、升级检测和操作说明
 */
public class JXMainActivity extends BaseActivity implements View.OnClickListener,
        OrientationManager.OrientationListener,
        JXAppUpgradeDialog.AppUpgradeListener,
        BleConnectionManager.BluetoothConnectionProxy,
        BleConnectionManager.BluetoothSwitchListener,
        JXBaseFindEquipmentDlg.OnDeviceSelectListener,
        JXBaseDialogView.DialogListener,
        PermissionManager.PermissionHost,
        HomeFragment.VideoActionListener,
        UpgradeChecker.UpgradeListener,
        BroadcastRegistry.Listener,
        JXOperatingInstructionsView.TourCallback {

    /**
     * Prepended to every debug log message from this page so its entries can be filtered.
     */
    public static final String PAGE_LOG_PREFIX = "社区主页面 - ";
    public static final String TAG = "JXMainActivity";
    public ConstraintLayout rootLayout;
    /**
     * Always the HomeFragment created in addFragmentContainer; the language broadcast handler
     * casts it back to HomeFragment.
     */
    public Fragment currentFragment;
    /**
     * Non-null only while the found-device dialog is showing. onDeviceListChanged returns early
     * when it is set, so at most one such dialog exists at a time.
     */
    public JXFindEquipmentDialog findEquipmentDialog;
    /**
     * Created on the first upgrade notice and reused afterwards. dismissUpgradeDialog clears it,
     * but onUpgradeConfirm and onNoUpgrade only dismiss it.
     */
    public JXAppUpgradeDialog upgradeDialog;
    public JXCustomMessageDialog messageDialog;
    /**
     * Set by showUpgradeDialog; when true, onNoUpgrade leaves the upgrade dialog open.
     */
    public boolean upgradeForced;
    /**
     * Main-thread handler for the delayed scan start and the delayed camera-page jump; created in
     * initComponents before any callback can use it.
     */
    public Handler mainHandler;
    /**
     * Supplies the bottom menu button models, the busy flag that gates the found-device dialog,
     * and the upgrade check itself.
     */
    public UpgradeChecker menuManager;
    //操作说明
    public JXOperatingInstructionsView operatingInstructionsView;
    /**
     * Only the first device found during the tour is kept here; later ones are dropped until the
     * tour ends.
     */
    public JXDeviceModel pendingDevice; // 操作说明展示期间收到的待显示设备模型
    /**
     * Built by getStepCount and read by getStepModel, so the tour must ask for the count before
     * asking for any step.
     */
    public ArrayList<JXOperationInstructionModel> instructionModels;
    // 底部菜单的各个按钮布局
    public ArrayList<ConstraintLayout> menuLayouts = new ArrayList<>();
    public ArrayList<ImageView> menuImageViews = new ArrayList<>();
    public ArrayList<TextView> menuTextViews = new ArrayList<>();

    public static void startScanNow() {
        BleConnectionManager.getInstance().startScan();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, JXMainActivity.class));
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessors let the anonymous dialog listener reach the field. The setter returns the
     * value it assigned.
     */
    public static JXCustomMessageDialog getMessageDialog(JXMainActivity activity) {
        return activity.messageDialog;
    }

    public static JXCustomMessageDialog setMessageDialog(JXMainActivity activity, JXCustomMessageDialog messageDialog) {
        return activity.messageDialog = messageDialog;
    }

    /**
     * Static entry used by the delayed Runnable in onBroadcastReceived.
     */
    public static void openCameraPage(JXMainActivity activity) {
        activity.navigateToCameraPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window styling runs before setContentView. initComponents must run before initLayout
        // because buildMenuButtons returns without adding buttons when menuManager is null.
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();
        setContentView(com.aochuan.dratanix.R.layout.activity_main);
        initComponents();
        initLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onStart: the proxy and switch listener registered there are removed
        // here.
        releaseImageSelector();
        //移除添加的蓝牙监听
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        bleConnectionManager.removeConnectionProxy(this);
        bleConnectionManager.removeSwitchListener(this);
        //判断如果有设备连接，则断开连接
        String connectedAddress = bleConnectionManager.getConnectedAddress();
        // Leaving the main screen also drops the live Bluetooth link; null means nothing is
        // connected.
        if (connectedAddress != null) {
            bleConnectionManager.disconnectDevice(connectedAddress);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + "onRequestPermissionsResult");
        // Results are forwarded to the singleton so it can continue the permission flow it
        // started.
        PermissionManager.getInstance().handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + "onActivityResult");

        PermissionManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + " ===== onResume =====");
        PermissionManager permissionModel = PermissionManager.getInstance();
        // Starts a check when none is running. If a check is running and the user was sent to
        // system settings, the check is restarted on return so newly granted permissions are seen.
        // Otherwise the running check is left alone.
        if (!permissionModel.isChecking()) {
            // 未在检测，开始权限检测
            permissionModel.startCheck();
        } else if (permissionModel.isSettingsJumped()) {
            // 正在检测权限，且已跳转到设置，重新检查权限
            permissionModel.startCheck();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + " ===== onStart =====");
        PermissionManager permissionModel = PermissionManager.getInstance();
        // The permission manager is a singleton, so its activity reference is pointed back at this
        // activity each time it becomes visible.
        permissionModel.setActivityRef(this);

        //添加蓝牙监听
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        bleConnectionManager.addConnectionProxy(this);
        bleConnectionManager.addSwitchListener(this);
        //加载设备类型列表
        DeviceTypeCache.loadDeviceTypes(this);
        //添加方向变化监听器
        OrientationManager.getInstance().addListener(this);
        //把是否忙碌设置为不忙碌
        if (menuManager != null) menuManager.setBusy(false);
        // Runs on every onStart, but the method's own flag lets the check proceed only once.
        checkUpgradeOnStart();
    }

    /**
     * 权限已全部授予时，延迟 1300ms 调用 startScanNow
     */
    @Override
    public void onBluetoothOn() {
        if (PermissionManager.getInstance().allPermissionsGranted()) {
            // Scanning waits 1300 ms after Bluetooth turns on, and only when all permissions are
            // already granted.
            mainHandler.postDelayed(() -> startScanNow(), 1300L);
        }
    }

    /**
     * 蓝牙关闭时，关闭发现设备框和加载框
     */
    @Override
    public void onBluetoothOff() {
        dismissFindEquipmentDialog();
        dismissLoadingDialog();
    }

    @Override
    public void onDeviceUpdated(JXDeviceModel device) {
    }

    /**
     * 连接超时提示
     *
     * @param device 设备模型
     */
    @Override
    public void onConnectTimeout(JXDeviceModel device) {
        // Every callback guarded like this does nothing while another activity is in front.
        if (!isTopActivity()) return;
        dismissLoadingDialog();
        ToastUtils.showToast(this, getResources().getString(com.aochuan.dratanix.R.string.connect_time_out));
    }

    /**
     * 配对失败时重新扫描并弹出提示框
     *
     * @param device 设备模型
     */
    @Override
    public void onPairingFailed(JXDeviceModel device) {
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + "配对失败回调");
        if (!isTopActivity()) return;
        dismissLoadingDialog();
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        // A failed pairing puts the manager back into scanning before the error dialog is shown.
        bleConnectionManager.startScan();
        int orientation = OrientationManager.getInstance().getOrientation();
        String caption = getString(com.aochuan.dratanix.R.string.pairing_failed_caption);
        TextStyle defaultStyle = TextStyle.createDefault();
        // The dialog starts in the current device orientation; later rotations reach it through
        // messageDialog in onOrientationStateChanged.
        defaultStyle.orientation = orientation;
        JXCustomMessageDialog messageDialog = new JXCustomMessageDialog(this, rootLayout, defaultStyle, caption);
        messageDialog.listener = new JXCustomMessageDialog.CustomDialogListener() {
            @Override
            public void onDialogSure(JXCustomMessageDialog customMessageDialog) {
                if (JXMainActivity.getMessageDialog(JXMainActivity.this) != null) {
                    JXMainActivity.this.messageDialog.dismiss();
                    JXMainActivity.this.messageDialog = null;
                }
            }
        };
        // The dialog is stored in messageDialog so onOrientationStateChanged can rotate it. The
        // sure button clears the field again.
        this.messageDialog = messageDialog;
        messageDialog.show();
    }

    @Override
    public void onDeviceReady(JXDeviceModel deviceModel) {
        if (!isTopActivity()) return;
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + "设备已经完全连接成功，现在把连接成功的设备的设备id保存到本地");
        // Which page opens depends on the connected model's type; see navigateToDeviceInterface.
        navigateToDeviceInterface();
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel deviceModel) {
        if (!isTopActivity()) return;
        // Only a toast is shown; the found-device and loading dialogs are left as they are.
        ToastUtils.showToast(this, getResources().getString(com.aochuan.dratanix.R.string.ble_deviceDidDisconnect));
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel deviceModel) {
        isTopActivity();
    }

    @Override
    public void onBondFailed(JXDeviceModel deviceModel) {
        if (!isTopActivity()) return;
        // Unlike the pairing-failure dialog, this one is not stored in messageDialog, so it keeps
        // its starting orientation.
        int orientation = OrientationManager.getInstance().getOrientation();
        String caption = getResources().getString(com.aochuan.dratanix.R.string.bond_failed_caption);
        TextStyle defaultStyle = TextStyle.createDefault();
        defaultStyle.orientation = orientation;
        new JXCustomMessageDialog(this, rootLayout, defaultStyle, caption).show();
    }

    @Override
    public void onDataReceived(int subEvent, JXDeviceModel deviceModel, byte[] rawData, DeviceMessage parsedMessage) {
        isTopActivity();
    }

    @Override
    public void onDeviceReset(JXDeviceModel deviceModel) {
        isTopActivity();
    }

    @Override
    public void onDeviceModelChanged(JXDeviceModel deviceModel) {
        isTopActivity();
    }

    @Override
    public void onDeviceRemoved(JXDeviceModel deviceModel) {
        AppConfigureManager configureManager = AppConfigureManager.getInstance();
        JXAppConfigureParam cfg = configureManager.toParam();
        // Writes the removed device's type into the saved configuration. applyParam is called only
        // when the stored type differs.
        if (cfg.deviceType != deviceModel.deviceType) {
            cfg.deviceType = deviceModel.deviceType;
            configureManager.applyParam(cfg);
        }
        isTopActivity();
    }

    @Override
    public void onDeviceDeleted(JXDeviceModel deviceModel) {
        isTopActivity();
    }

    /**
     * 开始绑定时显示加载框，60 秒超时
     */
    @Override
    public void onBondingStarted(JXDeviceModel deviceModel) {
        if (!isTopActivity()) return;
        dismissFindEquipmentDialog();
        // Bonding uses a fixed 60000 ms loading timeout, and the found-device dialog is closed
        // first so the two never overlap. When the timeout fires, the loading dialog is simply
        // dismissed.
        showLoadingDialog(getResources().getString(com.aochuan.dratanix.R.string.bluetooth_connecting), 0, 60000, new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                LogUtils.debug(JXMainActivity.getTag(), PAGE_LOG_PREFIX + "loading框显示超时");
                JXMainActivity.this.dismissLoadingDialog();
            }
        });
    }

    /**
     * 开始连接时显示加载框
     */
    @Override
    public void onConnectingStarted(JXDeviceModel deviceModel) {
        if (!isTopActivity()) return;
        dismissFindEquipmentDialog();
        // Same as bonding, except the timeout comes from getLoadingTimeout instead of the fixed 60
        // s.
        showLoadingDialog(getResources().getString(com.aochuan.dratanix.R.string.bluetooth_connecting), 0, getLoadingTimeout(), new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                LogUtils.debug(JXMainActivity.getTag(), PAGE_LOG_PREFIX + "loading框显示超时");
                JXMainActivity.this.dismissLoadingDialog();
            }
        });
    }

    /**
     * 设备列表刷新：没有已连接或正在连接的设备时，弹出发现新设备框或自动连接
     */
    @Override
    public void onDeviceListChanged(ArrayList<JXDeviceModel> list) {
        if (!isTopActivity()) return;
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + "收到设备列表刷新 - 新设备弹框是否已经隐藏：" + (findEquipmentDialog == null));
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        boolean hasConnected = false;
        boolean hasConnecting = false;
        // A single pass over the list records whether any entry is already connected or
        // connecting.
        for (JXDeviceModel model : list) {
            JXDeviceModel.JXDeviceConnectType connectType = model.connectType;
            if (connectType == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                hasConnected = true;
            }
            if (connectType == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                hasConnecting = true;
            }
        }
        // Nothing more happens while a found-device dialog is already up or when the list is
        // empty.
        if (findEquipmentDialog != null) return;
        if (list.isEmpty()) return;
        // Offering a new device or auto-connecting happens only when no listed device is connected
        // or connecting and the manager is not mid-connect either.
        if (!hasConnected && !hasConnecting) {
            if (bleConnectionManager.isConnecting()) return;
            JXDeviceModel newDevice = null;
            // Picks the first supported, non-ignored device in list order; ignored devices are
            // never offered.
            for (JXDeviceModel model : list) {
                if (model.isSupported() && !model.ignored) {
                    newDevice = model;
                    break;
                }
            }
            // Busy is set even when an upgrade dialog suppresses the found-device dialog. For
            // example, with the upgrade dialog open, busy becomes true and no dialog shows. Later
            // list refreshes then skip this block until onStart clears busy.
            if (newDevice != null && !menuManager.isBusy()) {
                menuManager.setBusy(true);
                if (upgradeDialog == null) {
                    showFindEquipmentDialog(newDevice);
                }
            }
            // Auto-connect runs whenever no found-device dialog ended up showing. This includes
            // the case where the device was only parked in pendingDevice during the tour.
            if (findEquipmentDialog == null && AppConfigureManager.getInstance().toParam().isAutoConnectEnabled()) {
                bleConnectionManager.connectLastDevice();
            }
        }
    }

    /**
     * 选定设备回调
     *
     * @param device 要连接的设备模型
     */
    @Override
    public void onDeviceSelected(JXDeviceModel device) {
        // Connection is by address. Progress comes back through onBondingStarted or
        // onConnectingStarted, and then onDeviceReady.
        BleConnectionManager.getInstance().connectDeviceAsync(device.address);
    }

    @Override
    public void onOrientationStateChanged(int orientation, int angle) {
        // Rotation is ignored while another activity is in front or the tour is showing; onTourEnd
        // re-notifies so the views catch up.
        if (!isActivityOnTop(JXMainActivity.class, this)) return;
        if (operatingInstructionsView != null) return;
        JXBaseDialogView dialogView = findEquipmentDialog;
        if (dialogView != null) dialogView.setOrientation(orientation, false);
        if (isLoadingShowing()) setLoadingProgress(orientation, false);
        if (messageDialog != null) messageDialog.updateOrientation(orientation, false);
        ToastUtils.setOrientation(orientation, true);
    }

    @Override
    public void onConnectCancelled(@Nullable JXDeviceModel deviceModel) {
        dismissLoadingDialog();
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public void onScanFinished() {

    }

    /**
     * 点击事件
     *
     * @param v 被点击视图
     */
    @Override
    public void onClick(View v) {
        // The tag is the menu index set in buildMenuButtons. Tags 1 to 4 map to album, start use,
        // support and the account page; any other tag matches no case.
        Integer testTag = (Integer) v.getTag();
        switch (testTag) {
            case 1:
                navigateToAlbum();
                break;
            case 2:
                handleStartUse();
                break;
            case 3:
                navigateToSupport();
                break;
            case 4:
                // Users with stored user info go to the account page; everyone else goes to
                // JXMeActivity.
                if (UserInfoManager.getInstance().hasUserInfo()) navigateToAccount();
                else navigateToMe();
                break;
        }
    }

    @Override
    public void onVideoSelected(JXVideoModuleModel module, JXVideoModel video) {
        Intent intent = new Intent(JXMainActivity.this, JXMainVideoPlayActivity.class);
        Bundle bundle = new Bundle();
        // The player page expects the selected video under the key "videoModel".
        bundle.putSerializable("videoModel", video);
        intent.putExtras(bundle);
        startActivityWithAnim(intent);
    }

    @Override
    public void onVideoFocused(JXVideoModuleModel module) {
        Intent intent = new Intent(JXMainActivity.this, JXModuleVideoActivity.class);
        Bundle bundle = new Bundle();
        // The module list page receives the whole module under "videoModuleModel".
        bundle.putSerializable("videoModuleModel", module);
        intent.putExtras(bundle);
        startActivityWithAnim(intent);
    }

    /**
     * 有升级时显示升级提示对话框
     */
    @Override
    public void onUpgradeFound(String releaseInfo, int declaredForced) {
        // Only a flag value of exactly 1 makes the upgrade forced. For example, 1 makes it forced,
        // while 0 or 2 makes it optional.
        showUpgradeDialog(releaseInfo, declaredForced == 1);
    }

    /**
     * 不需要升级：非强制升级时关闭升级框，并结束升级检测
     */
    @Override
    public void onNoUpgrade() {
        // A forced upgrade dialog stays on screen. Its field is not cleared here, so the next
        // showUpgradeDialog reuses the same instance.
        if (!upgradeForced) {
            JXBaseDialogView dialogView = upgradeDialog;
            if (dialogView != null) {
                dialogView.dismiss();
            }
        }
        if (menuManager != null) {
            // Tells the checker the check is over, whether or not a dialog was dismissed.
            menuManager.finishUpgradeCheck();
        }
    }

    @Override
    public void onUpgradeConfirm() {
        JXBaseDialogView dialogView = upgradeDialog;
        if (dialogView != null) {
            dialogView.dismiss();
        }
    }

    @Override
    public void onUpgradeCancel() {
        // Declining an upgrade always restarts the scan, even if one is already running.
        restartScan(true);
    }

    /**
     * 开始使用：权限未授予时重新申请，否则按已连接设备跳转
     **/
    private void handleStartUse() {
        PermissionManager permissionModel = PermissionManager.getInstance();
        // With permissions missing, the instance model gets stricter settings than initPermissions
        // set (all combinations, skip tip, retry limit 1). The singleton check is then restarted.
        if (!permissionModel.allPermissionsGranted()) {
            permissionManager.setAllCombinationsFlag(true);
            permissionManager.resetAll();
            permissionManager.setSkipTip(true);
            permissionManager.setRetryLimit(1);
            permissionModel.startCheck();
        } else {
            // With permissions granted, the page depends on the connection: none opens
            // JXHomeActivity, device type 128 opens the motion-control page, and any other type
            // opens the camera page.
            JXDeviceModel connectedModel = BleConnectionManager.getInstance().getConnectedModel();
            if (connectedModel == null) {
                navigateToHome();
            } else if (connectedModel.deviceType == 128) {
                // G1 运动相机
                navigateToMotionControlPage();
            } else {
                navigateToCameraPage();
            }
        }
    }

    @NonNull
    @Override
    public PermissionModel getPermissionModel() {
        // The model created in initPermissions, handed to the permission flow through the
        // PermissionHost interface.
        return permissionManager;
    }

    @Override
    public void onPermissionCancelled(PermissionGroup group) {

    }

    @Override
    public void onPermissionDeniedPermanently(PermissionGroup group) {

    }

    @Override
    public void onPermissionMaxRetry(PermissionGroup group) {

    }

    /**
     * 弹框被取消
     */
    @Override
    public void onDialogCancelled(JXBaseDialogView view) {
        // Cancelling the found-device dialog also restarts scanning when auto-connect is on.
        // Closing it, below, only dismisses it.
        if (view instanceof JXFindEquipmentDialog) {
            dismissFindEquipmentAndMaybeScan();
        }
    }

    /**
     * 弹框被关闭
     */
    @Override
    public void onDialogClosed(JXBaseDialogView view) {
        if (view instanceof JXFindEquipmentDialog) {
            dismissFindEquipmentDialog();
        } else if (view instanceof JXAppUpgradeDialog) {
            dismissUpgradeDialog();
        }
    }

    /**
     * 广播处理：语言切换时刷新菜单文字和首页，异常时跳转到相机页面
     */
    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        // Reapplies the saved language to this activity, then relabels the menu from a fresh
        // button list. Index n of menuTextViews matches index n of that list because
        // buildMenuButtons added exactly one entry per button. Buttons whose model has no text
        // keep their label.
        if (action.equals("Key_AllActivity_Language_InitiateChange")) {
            if (menuTextViews != null) {
                LanguageManager languageManager = LanguageManager.getInstance();
                languageManager.applyLanguage(this, languageManager.getSettings().language);
                ArrayList<JXMainBtnModel> menuList = menuManager.getMenuButtons(true);
                if (menuList != null) {
                    for (int n = 0; n < menuTextViews.size(); n++) {
                        TextView menuTextView = menuTextViews.get(n);
                        if (menuList.get(n).textRes != null) {
                            menuTextView.setText(menuList.get(n).textRes);
                        }
                    }
                }
            }
            Fragment fragment = currentFragment;
            if (fragment != null) {
                ((HomeFragment) fragment).refresh(0);
            }
        } else if (action.equals("Key_Exception_Goto_MainActivity")) {
            // The exception broadcast opens the camera page after a 1000 ms delay. Nothing happens
            // if the handler has not been created.
            Handler handler = mainHandler;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JXMainActivity.openCameraPage(JXMainActivity.this);
                    }
                }, 1000L);
            }
        }
    }

    /**
     * 操作说明数据接口实现
     */
    @Override
    public int getStepCount(JXOperatingInstructionsView view) {
        // Builds four steps anchored to menu items 1 to 4, so the menu must have at least five
        // buttons. The list is rebuilt on every call and replaces instructionModels.
        ArrayList<JXOperationInstructionModel> models = new ArrayList<>();
        models.add(BeginnerGuides.galleryGuide(this, menuLayouts.get(1)));
        models.add(BeginnerGuides.cameraGuide(this, menuLayouts.get(2)));
        models.add(BeginnerGuides.supportGuide(this, menuLayouts.get(3)));
        models.add(BeginnerGuides.meGuide(this, menuLayouts.get(4)));
        instructionModels = models;
        return models.size();
    }

    @Override
    public JXOperationInstructionModel getStepModel(JXOperatingInstructionsView view, int index) {
        // Indexes into the list from the last getStepCount call.
        return instructionModels.get(index);
    }

    /**
     * 操作说明开始显示时回调
     */
    @Override
    public void onTourStart(JXOperatingInstructionsView view) {
    }

    /**
     * 操作说明结束时回调，移除视图并清空操作说明模型，再显示期间收到的待显示设备
     */
    @Override
    public void onTourEnd(JXOperatingInstructionsView view) {
        // Removing the view and nulling the field ends the tour state. This lets orientation
        // updates and the found-device dialog work again.
        if (operatingInstructionsView != null) {
            rootLayout.removeView(operatingInstructionsView);
            operatingInstructionsView = null;
            instructionModels = null;
        }
        // The device parked during the tour is shown once, then cleared so a later tour end does
        // not show it again.
        if (pendingDevice != null) {
            JXDeviceModel deviceToShow = pendingDevice;
            pendingDevice = null;
            showFindEquipmentDialog(deviceToShow);
        }
        // onOrientationStateChanged ignores rotations while the tour is showing. Re-notifying here
        // lets dialogs, the loading view and toasts catch up with the current orientation.
        OrientationManager.getInstance().notifyListeners();
    }

    /**
     * 初始化本页面的管理类和基础数据
     */
    private void initComponents() {
        // System services and permissions are set up before the handler and checker exist. The
        // checker is created only if it is still missing.
        initSystemServices();
        initPermissions();
        upgradeForced = false;
        mainHandler = new Handler(Looper.getMainLooper());

        if (menuManager == null) {
            menuManager = new UpgradeChecker(this, this);
        }

        // The two broadcast actions registered here are the ones onBroadcastReceived branches on.
        this.initImageSelector(this);
        ArrayList<String> actions = new ArrayList<String>();
        actions.add("Key_AllActivity_Language_InitiateChange");
        actions.add("Key_Exception_Goto_MainActivity");
        this.setImageSelection(actions);
    }

    /**
     * 权限管理初始化
     */
    private void initPermissions() {
        // Registers a single permission combination and starts the flow with the lenient defaults
        // (no tip skipping, retry limit 0). handleStartUse raises these settings when the user
        // asks to proceed.
        PermissionManager permissionModel = PermissionManager.getInstance();
        permissionModel.setActivityRef(this);
        PermissionCombination combination = PermissionModel.getCurrentCombination();
        ArrayList<PermissionCombination> list = new ArrayList<>();
        list.add(combination);
        permissionManager = permissionModel.createPermissionModel(list);
        permissionManager.startPermissionFlow(this);
        permissionManager.setAllCombinationsFlag(false);
        permissionManager.setSkipTip(false);
        permissionManager.setRetryLimit(0);
    }

    /**
     * 初始化方向监听、蓝牙支持检查、用户信息和人脸模型文件
     */
    private void initSystemServices() {
        OrientationManager orientationManager = OrientationManager.getInstance();
        // Orientation tracking starts here and is enabled if it is not already on.
        // onOrientationStateChanged and the dialogs depend on this.
        orientationManager.startWithRate(this, 3);
        if (!orientationManager.isEnabled()) orientationManager.enable();
        checkBluetoothSupport();
        loadUserInfo();
        //复制 NCNN KCF 人脸配置文件
        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    /**
     * 主页面布局的初始化，显示各个组件
     */
    private void initLayout() {
        // The content container is added first because the menu bar's top constraint needs its id.
        // rootLayout must be set before the tour view is added to it, and the tour is added last
        // so it draws above the menu.
        ConstraintLayout mainLayout = findViewById(com.aochuan.dratanix.R.id.main_root);
        rootLayout = mainLayout;
        // 添加内容区域和底部菜单区域
        ConstraintLayout menuLayout = addDividerLayout(mainLayout, addFragmentContainer(mainLayout));
        // 添加底部菜单按钮
        buildMenuButtons(menuLayout);
        //操作说明
        initOperatingInstructions();
    }

    private void navigateToCameraPage() {
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + "隐藏蓝牙搜索框，并开始跳转到相机页面");
        CameraActivity.start(this);
    }

    private void navigateToMotionControlPage() {
        LogUtils.debug(TAG, "社区主页面 - 隐藏蓝牙搜索框，并开始跳转到G1运动相机操作页面");
        JXMCMainActivity.start(this);
    }

    /**
     * 按已连接设备类型跳转到对应的设备页面
     */
    private void navigateToDeviceInterface() {
        // A null connected model also falls back to the camera page. Only device type 128 goes to
        // the motion-control page.
        JXDeviceModel deviceModel = BleConnectionManager.getInstance().getConnectedModel();
        if (deviceModel == null) {
            navigateToCameraPage();
        } else if (deviceModel.deviceType == 128) {
            // G1 运动相机
            navigateToMotionControlPage();
        } else {
            navigateToCameraPage();
        }
    }

    private void navigateToHome() {
        JXHomeActivity.start(this);
    }

    private void navigateToSupport() {
        Intent intent = new Intent(this, JXSupportActivity.class);
        startActivityWithAnim(intent);
    }


    private void navigateToAlbum() {
        Intent intent = new Intent(this, JXAlbumActivity.class);
        startActivityWithAnim(intent);
    }

    private void navigateToAccount() {
        Intent intent = new Intent(this, JXAccountActivity.class);
        startActivityWithAnim(intent);
    }

    private void navigateToMe() {
        Intent intent = new Intent(this, JXMeActivity.class);
        startActivityWithAnim(intent);
    }

    /**
     * 弹窗提醒有新版本升级
     */
    private void showUpgradeDialog(String message, boolean forced) {
        // The found-device dialog is closed first so the two dialogs never stack. The orientation
        // offset is read only when the dialog is first created.
        dismissFindEquipmentDialog();
        upgradeForced = forced;
        if (upgradeDialog == null) {
            int orientation = OrientationManager.getInstance().getOrientation();
            FadeConfig style = new FadeConfig();
            style.maxAlpha = 0.75f;
            style.visible = false;
            style.mode = 1;
            style.offset = orientation;
            upgradeDialog = new JXAppUpgradeDialog(this, rootLayout, style);
        }
        // Only a non-forced upgrade can be cancelled by the user.
        upgradeDialog.setCancelEnable(!forced);
        upgradeDialog.setListener(this);
        upgradeDialog.setMessage(message);
        upgradeDialog.show();
    }

    private void dismissUpgradeDialog() {
        // The field is cleared before dismiss, so a repeated call, including one from a close
        // callback, finds null and does nothing.
        JXBaseDialogView dialog = upgradeDialog;
        if (dialog != null) {
            upgradeDialog = null;
            dialog.dismiss();
        }
    }

    /**
     * 启动后只执行一次的升级检测
     */
    private void checkUpgradeOnStart() {
        // The base-class loadingShowing flag serves as a run-once guard. It is set before the
        // Bluetooth and network tests, so if either fails the check is not retried on later
        // onStart calls while the flag stays true.
        if (this.loadingShowing) return;
        this.loadingShowing = true;
        if (!BluetoothFeatures.isEnabled()) return;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        // The result comes back through onUpgradeFound or onNoUpgrade.
        if (menuManager != null) menuManager.checkUpgrade();
    }

    /**
     * 显示发现新设备弹框；操作说明显示期间先记下设备，结束后再显示
     */
    private void showFindEquipmentDialog(JXDeviceModel deviceModel) {
        // During the tour, no dialog is created and the device waits for onTourEnd.
        if (operatingInstructionsView != null) {
            if (pendingDevice == null) pendingDevice = deviceModel;
            return;
        }
        LogUtils.debug(TAG, PAGE_LOG_PREFIX + "将要显示发现新设备弹框");
        int orientation = OrientationManager.getInstance().getOrientation();
        FadeConfig style = new FadeConfig();
        style.enabled = true;
        style.mode = 1;
        style.offset = orientation;
        findEquipmentDialog = new JXFindEquipmentDialog(this, rootLayout, style);
        findEquipmentDialog.setListener(this);
        findEquipmentDialog.setDevice(deviceModel);
        findEquipmentDialog.show();
    }

    /**
     * 关闭发现新设备弹框
     */
    private void dismissFindEquipmentDialog() {
        // Clears the field before dismissing, for the same reason as dismissUpgradeDialog.
        JXBaseDialogView dlg = findEquipmentDialog;
        if (dlg != null) {
            findEquipmentDialog = null;
            dlg.dismiss();
        }
    }

    private void dismissFindEquipmentAndMaybeScan() {
        dismissFindEquipmentDialog();
        // Scanning restarts after a cancel only when auto-connect is enabled, so the next
        // device-list refresh can reconnect.
        if (AppConfigureManager.getInstance().toParam().isAutoConnectEnabled()) BleConnectionManager.getInstance().startScan();
    }

    /**
     * 检查蓝牙支持情况
     */
    private void checkBluetoothSupport() {
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        // Only a toast is shown; the rest of initialization continues even without a Bluetooth
        // adapter.
        if (!bleConnectionManager.hasAdapter()) {
            LogUtils.debug(TAG, PAGE_LOG_PREFIX + "设备应该不支持蓝牙功能，不做操作");
            ToastUtils.showToast(this, getResources().getString(com.aochuan.dratanix.R.string.ble_unsupport));
        }
    }

    private void loadUserInfo() {
        UserInfoManager.getInstance().load(this);
    }

    /**
     * 重新扫描；不强制时只在未扫描时开始扫描
     */
    private void restartScan(boolean force) {
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        // force starts a scan unconditionally. Otherwise a scan starts only when none is running.
        if (force) {
            bleConnectionManager.startScan();
        } else if (!bleConnectionManager.isScanning()) {
            bleConnectionManager.startScan();
        }
    }

    /**
     * 底部菜单区域，占主布局高度比例为0.1，位于内容区域下方
     *
     * @param mainLay  主布局
     * @param rightLay 上方的内容布局
     * @return 底部菜单布局
     */
    private ConstraintLayout addDividerLayout(ConstraintLayout mainLay, ConstraintLayout rightLay) {
        int idNo = mainLay.getId();
        ConstraintLayout menuDividerLay = new ConstraintLayout(this);
        ViewHelper.generateId(menuDividerLay);
        menuDividerLay.setBackgroundColor(Color.WHITE);
        // Height 0 with a 0.1 percent height gives the bar 10% of the main layout. Its top is tied
        // to the content area's bottom and its bottom to the parent's bottom.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);
        params.matchConstraintPercentHeight = 0.1f;
        params.leftToLeft = idNo;
        params.rightToRight = idNo;
        params.topToBottom = rightLay.getId();
        params.bottomToBottom = idNo;
        mainLay.addView(menuDividerLay, params);
        return menuDividerLay;
    }

    /**
     * 底部按钮们
     *
     * @param menuLayout 底部菜单布局
     */
    private void buildMenuButtons(ConstraintLayout menuLayout) {
        int pId = menuLayout.getId();
        if (menuManager == null) return;
        ArrayList<JXMainBtnModel> menuList = menuManager.getMenuButtons(false);
        if (menuList == null) return;
        //每个按钮的横向权重，中间按钮为两倍
        float itemWidth = 1f / (float) (menuList.size() + 1);
        float previousWidth = itemWidth * 2f;

        // Sizes are given in dp and converted with screenDensity. The middle icon is 80x54 dp and
        // the others are 35x25 dp.
        int itemW = (int) (35.0f * screenDensity);
        int itemH = (int) (25.0f * screenDensity);
        int itemSW = (int) (80.f * screenDensity);
        int itemSH = (int) (54.f * screenDensity);
        // Holds the id of the previous item so each new item can be chained to its right edge.
        int previousId = 0;

        for (int n = 0; n < menuList.size(); n++) {
            JXMainBtnModel btnModel = menuList.get(n);

            ImageView menuImageView = new ImageView(this);
            ViewHelper.generateId(menuImageView);
            // The image and text views both carry index n as their tag, which onClick uses to pick
            // the action.
            menuImageView.setTag(n);
            menuImageView.setOnClickListener(this);
            menuImageViews.add(menuImageView);

            TextView menuTextView = null;
            if (btnModel.textRes != null) {
                menuTextView = new TextView(this);
                ViewHelper.generateId(menuTextView);
                menuTextView.setTag(n);
                menuTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                menuTextView.setOnClickListener(this);
                menuTextView.setText(btnModel.textRes);
            }

            // Each button gets its selected or normal icon and text color. A missing image
            // resource leaves the ImageView empty.
            if (btnModel.isSelected) {
                Integer selectImage = btnModel.selectedImageResId;
                if (selectImage != null) {
                    menuImageView.setImageResource(selectImage);
                }
                if (menuTextView != null) {
                    menuTextView.setTextColor(btnModel.selectedTextColor);
                }

            } else {
                Integer normalImage = btnModel.normalImageResId;
                if (normalImage != null) {
                    menuImageView.setImageResource(normalImage);
                }
                if (menuTextView != null) {
                    menuTextView.setTextColor(btnModel.normalTextColor);
                }
            }

            ConstraintLayout menuItemLayout = new ConstraintLayout(this);
            ViewHelper.generateId(menuItemLayout);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            // size/2 picks the middle index, which gets the doubled width computed above.
            layoutParams.matchConstraintPercentWidth = n == menuList.size() / 2 ? previousWidth : itemWidth;
            layoutParams.topToTop = pId;
            // Builds a horizontal chain: the first item is pinned left, each later item starts at
            // the previous item's right edge, and the last item is also pinned right.
            if (n == 0) {
                layoutParams.leftToLeft = pId;
            } else if (n == menuList.size() - 1) {
                layoutParams.rightToRight = pId;
                layoutParams.leftToRight = previousId;
            } else {
                layoutParams.leftToRight = previousId;
            }
            menuLayout.addView(menuItemLayout, layoutParams);

            // Created at 0x0, then given the fixed icon size below.
            ConstraintLayout.LayoutParams ivParams = new ConstraintLayout.LayoutParams(0, 0);
            // The larger middle icon sits 4 dp from the top; the others sit 6 dp from the top.
            ivParams.topMargin = n == (menuList.size() / 2) ? (int) (screenDensity * 4) : (int) (screenDensity * 6);
            ivParams.topToTop = menuItemLayout.getId();
            ivParams.leftToLeft = menuItemLayout.getId();
            ivParams.rightToRight = menuItemLayout.getId();
            ivParams.width = n == (menuList.size() / 2) ? itemSW : itemW;
            ivParams.height = n == (menuList.size() / 2) ? itemSH : itemH;
            menuItemLayout.addView(menuImageView, ivParams);

            if (menuTextView != null) {
                ConstraintLayout.LayoutParams tvParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                tvParams.topMargin = (int) (screenDensity * 2);
                tvParams.topToBottom = menuImageView.getId();
                tvParams.leftToLeft = menuItemLayout.getId();
                tvParams.rightToRight = menuItemLayout.getId();
                menuItemLayout.addView(menuTextView, tvParams);
            }
            previousId = menuItemLayout.getId();
            // Null is added too when the button has no text, so all three lists keep one entry per
            // button.
            menuTextViews.add(menuTextView);
            menuLayouts.add(menuItemLayout);
        }
    }


    /**
     * 创建中部内容的占位layout，并加载首页fragment
     *
     * @param mainLay 主布局
     * @return 中部内容布局
     */
    private ConstraintLayout addFragmentContainer(ConstraintLayout mainLay) {
        int parentId = mainLay.getId();
        ConstraintLayout fragmentLayout = new ConstraintLayout(this);
        ViewHelper.generateId(fragmentLayout);
        int id = fragmentLayout.getId();
        // A height of 0 with 0.9 percent gives the content 90% of the main layout, pinned to the
        // top; the menu bar fills the remaining 10%.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);
        if (DeviceCheck.isNotchScreen()) {
            // On notch screens the content is pushed down by 58 raw pixels, which are not scaled
            // by screenDensity.
            int statusBarTopHeight = 58;
            fragmentLayout.setPadding(0, statusBarTopHeight, 0, 0);
        }
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.matchConstraintPercentHeight = 0.9f;
        mainLay.addView(fragmentLayout, params);
        currentFragment = createHomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The home fragment is put into the new container under the tag "CurrentFragment".
        transaction.replace(id, currentFragment, "CurrentFragment");
        transaction.commit();
        return fragmentLayout;
    }

    private Fragment createHomeFragment() {
        HomeFragment fragment = new HomeFragment();
        // The fragment reports video taps back to onVideoSelected and onVideoFocused.
        fragment.setVideoListener(this);
        return fragment;
    }

    /**
     * 初始化操作说明视图
     * 标识与本地保存的不同时保存新标识并显示操作说明，否则不显示
     */
    private void initOperatingInstructions() {
        AppConfigureManager acm = AppConfigureManager.getInstance();
        JXAppConfigureParam settings = acm.toParam();
        String mipis = DeviceConfig.getMainIdentifier();
        // The tour shows on first launch or whenever the stored identifier differs from the
        // current one. The new identifier is saved before the tour starts, so leaving mid-tour
        // does not bring it back next time.
        if (!Objects.equals(settings.mainIdentifier, mipis)) {
            settings.mainIdentifier = mipis;
            acm.applyParam(settings);
            // Setting this field puts the activity into tour mode: orientation updates are skipped
            // and found devices are deferred until onTourEnd.
            operatingInstructionsView = new JXOperatingInstructionsView(this, null);
            operatingInstructionsView.setCallback(this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(operatingInstructionsView, params);
        }
    }

}
