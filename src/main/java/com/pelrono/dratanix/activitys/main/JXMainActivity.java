/*
 * Builds the main screen in code: a fragment container filling the top 90% of the root and holding
 * a HomeFragment, and a white bar filling the bottom 10% with buttons built from the presenter's
 * button models. The activity registers itself with the shared BleManager, PermissionManager and
 * OrientationManager, and answers their callbacks. Pairing, connection and device-list callbacks
 * show or dismiss the pairing dialog, a loading dialog, message dialogs or toasts, and a finished
 * connection opens the camera or motion-control page. Bluetooth proxies are added in onStart and
 * removed in onDestroy, where any connected device is also asked to disconnect. Bottom-bar taps
 * are routed through onClick by the integer index stored as each view's tag.
 */
package com.pelrono.dratanix.activitys.main;

import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.ble.BleManager;
import bluetooth.dialog.BlueConnectDialog;
import bluetooth.dialog.DeviceDialog;
import app.camera3.CameraSettings;
import app.config4.AppConfigManager;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.UpgradeDialog;
import app.guide.GuideFactory;
import app.home.HomeFragment;
import language.LanguageManager;
import app.gl.Logger;
import app.net.NetworkUtils;
import app.notification.NotificationRegistrar;
import app.device.OrientationManager;
import permission.PermissionManager;
import permission2.PermissionCombo;
import permission2.PermissionGroup;
import protocol.FrameInfo;
import session.Session;
import status.AppStatus;
import toast.ToastUtils;
import app.ui.dialog.ImmersiveDialog;
import app.util.DeviceTypeCache;
import app.util.SdkVersion;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.album.JXAlbumActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.home.JXHomeActivity;
import com.pelrono.dratanix.activitys.me.JXMeActivity;
import com.pelrono.dratanix.activitys.me.account.JXAccountActivity;
import com.pelrono.dratanix.activitys.moduleVideo.JXModuleVideoActivity;
import com.pelrono.dratanix.activitys.motionControl.main.JXMCMainActivity;
import com.pelrono.dratanix.activitys.support.JXSupportActivity;
import com.pelrono.dratanix.activitys.videoPlay.JXMainVideoPlayActivity;
import com.pelrono.dratanix.components.opInstructions.JXOperatingInstructionsView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;
import com.pelrono.dratanix.model.main.JXMainBtnModel;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import java.util.ArrayList;

/** Main screen that hosts bottom navigation and device/bluetooth entry points. */
public class JXMainActivity extends BaseActivity implements View.OnClickListener, OrientationManager.OrientationListener, UpgradeDialog.UpgradeListener, BleManager.ConnectProxy, BleManager.SwitchProxy, DeviceDialog.DeviceListener, PermissionManager.PermissionHost, HomeFragment.VideoListener, MainPresenter.MainView, NotificationRegistrar.ActionListener, JXOperatingInstructionsView.OnCompleteListener {

    /**
     * One container per bottom button, in creation order. setupOperatingInstructions reads indices
     * 1 to 4, so it needs at least five buttons to have been built.
     */
    public ArrayList<ConstraintLayout> layoutList = new ArrayList<>();
    /**
     * Button icons in creation order; each carries its index as its tag.
     */
    public ArrayList<ImageView> imageViews = new ArrayList<>();
    /**
     * Button labels in creation order. onBroadcastReceived relabels them by index against a fresh
     * presenter.getButtons list, so that list must keep the same order and length.
     */
    public ArrayList<TextView> textViews = new ArrayList<>();

    public MainPresenter presenter;

    public BlueConnectDialog pairingDialog;
    public UpgradeDialog upgradeDialog;

    public ConstraintLayout rootLayout;
    public Fragment currentFragment;
    public JXOperatingInstructionsView instructionsView;

    /**
     * Copied from canCanceled in showLoadingDialog. When true, onUpgradeConfirm leaves the upgrade
     * dialog open while it opens the market.
     */
    public boolean keepLoading;
    /**
     * Set on the first runStartupCheck call, so the upgrade check runs at most once per activity
     * instance even though onStart repeats.
     */
    public boolean startupChecked;
    /**
     * Permission group model built in initDeviceConnectionManager, adjusted in onCameraButtonClick
     * and returned by getPermissionInfo.
     */
    public permission2.PermissionManager permissionManager;

    /**
     * Runs delayed work on the main thread: the rescan in onSwitchReset and the camera jump in
     * onBroadcastReceived.
     */
    public Handler mainHandler;
    public static final String logTag = "JXMainActivity";
    public static final String logPrefix = "社区主页面 - ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars();
        setContentView(R.layout.activity_main);
        // initMainPage must run before initRootLayout, because it creates the presenter and
        // buildBottomButtons returns early without one.
        initMainPage();
        initRootLayout();
    }

    /**
     * Builds the page: fragment container, bottom bar background and bottom buttons.
     */
    public final void initRootLayout() {
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.main_root);
        rootLayout = layout;
        // Order is required. The fragment container is added first so that its id exists for the
        // background's topToBottom constraint, and the buttons are then placed inside the returned
        // background bar.
        buildBottomButtons(addBackgroundLayout(layout, addFragmentContainer(layout)));
    }

    /**
     * Initialize the main page.
     */
    public final void initMainPage() {
        // Bluetooth, orientation and permission setup run before the presenter exists, so none of
        // these steps may use it.
        initBluetoothManager();
        initDeviceConnectionManager();

        keepLoading = false;

        mainHandler = new Handler(Looper.getMainLooper());

        // Presenter
        if (presenter == null) {
            // The null check keeps an existing presenter if this method is ever called again.
            presenter = new MainPresenter(this, this);
        }

        // showListPopup and updateListPopup come from BaseActivity. The two keys registered below
        // are the same names onBroadcastReceived compares against.
        showListPopup(this);

        ArrayList<String> popupTitleList = new ArrayList<>();
        // Language change
        popupTitleList.add("Key_AllActivity_Language_InitiateChange");
        // Back to main page after an exception
        popupTitleList.add("Key_Exception_Goto_MainActivity");
        updateListPopup(popupTitleList);
    }

    /**
     * Initialize orientation listening and bluetooth.
     */
    public final void initBluetoothManager() {
        // Orientation service
        OrientationManager orientationManager = OrientationManager.getInstance();
        // The listener is started here and enabled only when it is not already enabled; onStart
        // later adds this activity as a listener.
        orientationManager.startListening(this, 3);
        if (!orientationManager.isEnabled()) {
            orientationManager.enable();
        }

        // Initializes BleManager before anything else in this activity calls scan or connect.
        initBluetoothSdk();

        // Copy ncnn face tracking files to sdcard
        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    /**
     * Initialize the permission group handling.
     */
    public final void initDeviceConnectionManager() {
        // This activity becomes the permission host, and onStart sets it again on each start.
        final PermissionManager manager = PermissionManager.getInstance();
        manager.setHost(this);

        PermissionCombo permissionCombo = permission2.PermissionManager.getAltCombo();

        ArrayList<PermissionCombo> targetGroup = new ArrayList<>();
        targetGroup.add(permissionCombo);

        // A group holding only the alt combo is built and saved. It then starts hidden, disabled
        // and with a limit of 0, and onCameraButtonClick later switches it to visible, enabled and
        // a limit of 1 before starting a check.
        this.permissionManager = manager.buildPermissionGroupModel(targetGroup);
        this.permissionManager.saveAll(this);
        this.permissionManager.setAllVisible(false);
        this.permissionManager.setAllEnabled(false);
        this.permissionManager.setLimitAll(0);
    }

    /**
     * Show operating instruction, if first time on main page
     */
    public final void setupOperatingInstructions() {
        // The guides target button containers 1 to 4, which match the album, camera, support and
        // me cases in onClick; button 0 has no guide.
        ArrayList<JXOperationInstructionModel> instructionModels = new ArrayList<>();
        // Album button
        instructionModels.add(GuideFactory.albumGuideAlt(this, layoutList.get(1)));
        // Camera button
        instructionModels.add(GuideFactory.cameraGuide(this, layoutList.get(2)));
        // Support button
        instructionModels.add(GuideFactory.supportGuide(this, layoutList.get(3)));
        // Me button
        instructionModels.add(GuideFactory.meGuide(this, layoutList.get(4)));

        instructionsView = new JXOperatingInstructionsView(this, null, instructionModels);
        instructionsView.setCompleteListener(this);

        // Show operating instruction, if first time on main page
        if (instructionsView.checkFirstTime(this)) {
            ConstraintLayout.LayoutParams instructionLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);

            // The overlay is added only on a first visit and covers the whole root. onComplete
            // later clears the first-time flag and removes it.
            rootLayout.addView(instructionsView, instructionLayoutParams);
        }
    }

    /**
     * Adds the container holding the main fragment.
     */
    public final ConstraintLayout addFragmentContainer(ConstraintLayout parentLayout) {
        // containerID holds the parent root's id and is used only for constraints. parentID holds
        // the new container's id and is the fragment transaction target.
        final int containerID = parentLayout.getId();

        ConstraintLayout containerLayout = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(containerLayout);
        final int parentID = containerLayout.getId();
        ConstraintLayout.LayoutParams containerLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        // On SDK 28 and below the container gets a 58 px top padding. The value is in raw pixels,
        // not scaled by density.
        if (SdkVersion.isSdkAtMost28()) {
            containerLayout.setPadding(0, 58, 0, 0);
        }

        containerLayoutParams.leftToLeft = containerID;
        containerLayoutParams.rightToRight = containerID;
        containerLayoutParams.topToTop = containerID;
        // The container is pinned to the top at 90% of the parent height, which leaves the bottom
        // 10% for the bar added by addBackgroundLayout.
        containerLayoutParams.matchConstraintPercentHeight = 0.9f;

        parentLayout.addView(containerLayout, containerLayoutParams);

        // Fragments
        currentFragment = createMainFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment fills the container under the tag "CurrentFragment".
        transaction.replace(parentID, currentFragment, "CurrentFragment");
        // commit schedules the replace, so the fragment's views are not attached yet when this
        // method returns.
        transaction.commit();

        return containerLayout;
    }

    /**
     *  Create main fragment
     */
    public final Fragment createMainFragment() {
        // The activity is set as the video listener, so onVideoClick and onVideoRemove receive the
        // fragment's taps.
        HomeFragment fragment = new HomeFragment();
        fragment.setListener(this);

        Fragment resultFragment = fragment;
        return resultFragment;
    }

    /**
     * Adds the white background layout of the bottom bar.
     */
    public final ConstraintLayout addBackgroundLayout(
            ConstraintLayout parentLayout,
            ConstraintLayout contentLayout) {

        // containerID is the root's id. The bar is constrained between the bottom of contentLayout
        // and the bottom of the root.
        int containerID = parentLayout.getId();

        ConstraintLayout backgroundLayout = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(backgroundLayout);

        backgroundLayout.setBackgroundColor(Color.WHITE);

        ConstraintLayout.LayoutParams backgroundLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        // The bar takes 10% of the root height, which together with the container's 90% fills the
        // root.
        backgroundLayoutParams.matchConstraintPercentHeight = 0.1f;
        // Layout position
        backgroundLayoutParams.leftToLeft = containerID;
        backgroundLayoutParams.rightToRight = containerID;
        backgroundLayoutParams.topToBottom = contentLayout.getId();
        // Bottom
        backgroundLayoutParams.bottomToBottom = containerID;

        parentLayout.addView(backgroundLayout, backgroundLayoutParams);

        return backgroundLayout;
    }

    /**
     * Adds the bottom buttons; the middle one is larger.
     */
    public final void buildBottomButtons(ConstraintLayout parentLayout) {
        // containerID here is the bar's id, and every button container is constrained to it.
        final int containerID = parentLayout.getId();

        // Presenter
        if (presenter == null) {
            // Without a presenter no buttons are built, and layoutList, imageViews and textViews
            // stay empty.
            return;
        }

        // This passes false, while the language-change path in onBroadcastReceived passes true.
        ArrayList<JXMainBtnModel> btnModels = presenter.getButtons(false);

        if (btnModels == null) {
            return;
        }

        // Every normal button gets one share and the middle button gets two, so the widths add up
        // to the full bar. With 5 buttons, divisor = 6, spaceWeight = 1/6 and centerWeight = 2/6,
        // and 4 × 1/6 + 2/6 = 1.
        final float divisor = (float) (btnModels.size() + 1);
        final float spaceWeight = 1.0f / divisor;
        final float centerWeight = 2.0f * spaceWeight;

        // Image size
        final int imageSize = (int)(35.f * this.density);
        // Sizes are given in dp and converted to pixels with this.density. For example, at density
        // 3 the normal icon is 105 px wide and the middle one is 240 px wide.
        final int headSize = (int)(80.f * this.density);

        // This holds the previous button container's id, so each button after the first is chained
        // to the right of the one before it.
        int leftBtnID = 0;
        for (int i = 0; i < btnModels.size(); i ++) {
            final JXMainBtnModel currentModel = btnModels.get(i);

            // Image
            ImageView imageView = new ImageView(this);
            ViewRotationUtils.ensureViewId(imageView);

            // Tag & listener
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            imageViews.add(imageView);

            // Label
            TextView labelView = new TextView(this);
            ViewRotationUtils.ensureViewId(labelView);

            // Tag & listener
            labelView.setTag(i);
            labelView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            labelView.setOnClickListener(this);

            // A model without a text resource leaves the label empty.
            if (currentModel.textRes != null) {
                labelView.setText(currentModel.textRes);
            }

            // Only the initial state is applied here from isSelected; nothing in this class
            // changes the icons or colors afterwards.
            if (currentModel.isSelected) {
                // Selected State
                if (currentModel.selectedImageResId != null) {
                    imageView.setImageResource(currentModel.selectedImageResId);
                }

                labelView.setTextColor(currentModel.selectedTextColor);
            } else {
                // Normal State
                if (currentModel.normalImageResId != null) {
                    imageView.setImageResource(currentModel.normalImageResId);
                }

                labelView.setTextColor(currentModel.normalTextColor);
            }

            ConstraintLayout layout = new ConstraintLayout(this);
            ViewRotationUtils.ensureViewId(layout);

            layoutList.add(layout);

            // Button layout
            ConstraintLayout.LayoutParams buttonLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);

            // The middle index is size / 2. That is 2 for 5 buttons, and also 2 for 4 buttons,
            // which picks the right-hand one of the two middle buttons.
            buttonLayoutParams.matchConstraintPercentWidth = i == btnModels.size() / 2  ? centerWeight : spaceWeight;
            buttonLayoutParams.topToTop = containerID;
            buttonLayoutParams.bottomToBottom = containerID;

            // The first button is pinned to the bar's left edge. Every later button is placed to
            // the right of the previous one, and the last button is also pinned to the bar's right
            // edge.
            if (i == 0) {
                // Left
                buttonLayoutParams.leftToLeft = containerID;
            } else if (i == btnModels.size() - 1) {
                // Right
                buttonLayoutParams.rightToRight = containerID;
                buttonLayoutParams.leftToRight = leftBtnID;
            } else {
                // Middle
                buttonLayoutParams.leftToRight = leftBtnID;
            }

            parentLayout.addView(layout, buttonLayoutParams);

            // Image layout
            ConstraintLayout.LayoutParams imageLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

            // The middle icon sits 4 dp from the top and the other icons 6 dp.
            imageLayoutParams.topMargin =
                    i == btnModels.size() / 2  ?
                            (int)(this.density * 4) :
                            (int)(this.density * 6);

            imageLayoutParams.topToTop = layout.getId();
            // Center horizontal
            imageLayoutParams.leftToLeft = layout.getId();
            imageLayoutParams.rightToRight = layout.getId();
            // The middle button gives 65% of its height to the icon and 35% to the label. Other
            // buttons use 30% and 70%, matching the label percentages set below.
            imageLayoutParams.matchConstraintPercentHeight = i == btnModels.size() / 2 ? 0.65f : 0.30f;

            // Image size
            imageLayoutParams.width =
                    i == btnModels.size() / 2 ?
                            headSize : imageSize;

            layout.addView(imageView, imageLayoutParams);

            // Label layout
            ConstraintLayout.LayoutParams labelLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

            labelLayoutParams.topMargin = (int)(this.density * 2);

            // The label hangs below the icon with a 2 dp gap and takes the remaining share of the
            // button's height.
            labelLayoutParams.topToBottom = imageView.getId();
            // Center horizontal
            labelLayoutParams.leftToLeft = layout.getId();
            labelLayoutParams.rightToRight = layout.getId();
            labelLayoutParams.matchConstraintPercentHeight = i == btnModels.size() / 2  ? 0.35f : 0.70f;

            layout.addView(labelView, labelLayoutParams);

            // Record left button id
            leftBtnID = layout.getId();

            textViews.add(labelView);
        }
    }

    @Override
    public void onDeviceBonded(JXDeviceModel device) {
        isCurrentActivity();
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel device) {
        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // dismiss device select dialog
        dismissPairingDialog();

        // show loading
        showDefaultLoading(getResources().getString(R.string.bluetooth_connecting), 0, 60 * 1000, new LoadingDialog.TimeoutListener() {
            // Bond start closes the device dialog and shows a connecting loader with a timeout of
            // 60 * 1000 = 60000.
            @Override
            public void onTimeout() {
                // On timeout the loader is only logged and dismissed; no bonding or connection
                // call is made here.
                Logger.d(logTag, logPrefix + "loading框显示超时");

                dismissLoading();
            }
        });
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel device) {
        Logger.d(logTag, logPrefix + "配对失败回调");

        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // The scan is restarted after a failed pairing so that devices are listed again, and the
        // failure is then shown in a message dialog.
        dismissLoading();
        // Restart scan
        BleManager.getInstance().startScan();

        showMessageDialog(getResources().getString(R.string.pairing_failed_caption), 0, MessageDialog.styleB, 1);
    }

    /**
     * isBonding selects the bond-failed caption; otherwise the connect-failed caption is used.
     * Either one is shown in a style C message dialog.
     */
    @Override
    public void onDeviceBondCancelled(JXDeviceModel model, boolean isBonding) {
        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // 蓝牙配对/蓝牙连接失败
        String tips = isBonding ?
                getResources().getString(R.string.bond_failed_caption) :
                getResources().getString(R.string.connect_failed_caption);

        // Show alert dialog
        showMessageDialog(tips, 0, MessageDialog.styleC, 1);
    }

    @Override
    public void onDeviceReady(JXDeviceModel model) {
        isCurrentActivity();
    }

    /**
     * Only a disconnect toast is shown; the device and the list are not used.
     */
    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel device, ArrayList<JXDeviceModel> list) {
        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // 断开蓝牙连接
        ToastUtils.show(this, getResources().getString(R.string.ble_deviceDidDisconnect));
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel device) {
        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // An unbonded device triggers a rescan, so onDevicesChanged can later offer a device
        // again.
        BleManager.getInstance().startScan();
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel model) {
        isCurrentActivity();
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel model) {
        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // The connecting loader is closed before the timeout toast is shown.
        dismissLoading();
        // 连接超时
        ToastUtils.show(this, getResources().getString(R.string.connect_time_out));
    }

    /**
     * This runs without the isCurrentActivity check used by most other callbacks.
     */
    @Override
    public void onDeviceSelected(ImmersiveDialog dialog, JXDeviceModel model) {
        BleManager bleManager = BleManager.getInstance();
        // MAC address
        String currentAddress = model.address;

        // A non-special device is connected directly. For a special device the states are tried in
        // order: bonded but not connected restarts pairing, unbonded starts pairing, and bonded
        // and connected connects. Any other state does nothing.
        if (!model.special) {
            bleManager.connectDevice(currentAddress);
        } else {
            boolean bonded = model.isBondedAndNotConnected();
            if (bonded) {
                // Restart bonding
                bleManager.restartPairing(currentAddress);
                return;
            }

            boolean notBonded = model.isUnBonded();
            if (notBonded) {
                // Start to bond
                bleManager.startPairing(currentAddress);
                return;
            }

            boolean searchedDevice = model.isBondedAndConnected();
            if (searchedDevice) {
                // Try to connect
                bleManager.connectDevice(currentAddress);
            }
        }
    }

    /**
     * Enables auto connect according to the app configuration.
     */
    @Override
    public void onBeforeConnect() {
        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // Auto connect follows the same isActive flag that dismissPairingAndScan and
        // onDevicesChanged use to decide on rescans and default connects.
        JXAppConfigureParam configParam = AppConfigManager.getInstance().toParam();
        boolean isOpen = configParam.isActive();

        BleManager bleManager = BleManager.getInstance();
        bleManager.setAutoConnectEnabled(isOpen);
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel model, ArrayList<JXDeviceModel> list) {
        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // dismiss device select dialog
        dismissPairingDialog();
        // show loading
        showDefaultLoading(getResources().getString(R.string.bluetooth_connecting), 0, getLoadingTimeout(), new LoadingDialog.TimeoutListener() {
            // Unlike the bond-start loader, this timeout comes from getLoadingTimeout instead of a
            // fixed value.
            @Override
            public void onTimeout() {
                Logger.d(logTag, logPrefix + "loading框显示超时");

                dismissLoading();
            }
        });
    }

    @Override
    public void onDeviceConnected(JXDeviceModel model, ArrayList<JXDeviceModel> list) {
        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // The address is stored in the history store before the page change.
        Logger.d(logTag, logPrefix + "设备已经完全连接成功，现在把连接成功的设备的设备id保存到本地");
        BleManager.getInstance().getHistoryStore().addDevice(model.address);

        // The page is chosen from BleManager's connected model, not from the model passed to this
        // callback.
        openDeviceCameraPage();
    }

    @Override
    public void onDeviceLinked(JXDeviceModel model, ArrayList<JXDeviceModel> list) {
        // Configure sort mode
        AppConfigManager configManager = AppConfigManager.getInstance();
        JXAppConfigureParam configParam = configManager.toParam();

        // The config is written back only when sortMode differs from the linked device's
        // deviceKind, so a repeated link with the same kind does not call applyParam.
        if (configParam.sortMode != model.deviceKind) {
            configParam.sortMode = model.deviceKind;
            configManager.applyParam(configParam);
        }

        // Preview range depends on the device type
        int x = -1;
        int y = 1;
        if (model.isCategory1() || model.isCategory2()) {
            y = 100;
            x = -100;
        }
        CameraSettings.getInstance().setPreviewSize(x, y);

        // Current activity ...
        if (!isCurrentActivity()) {
            return;
        }

        // Only this dismissal depends on this screen being current; the sort mode and preview
        // settings above are applied either way.
        dismissLoading();
    }

    @Override
    public void onDeviceData(int reason, JXDeviceModel model, byte[] rawData, FrameInfo frameInfo) {
        isCurrentActivity();
    }

    @Override
    public void onAngleChanged(int newAngle) {
        // do nothing
    }

    @Override
    public void onStateChanged(int state, int oldState) {
        // State updates are skipped when another activity is on top, and also while the first-time
        // guide is pending, because checkFirstTime stays true until onComplete clears it.
        boolean isTop = isTopActivity(JXMainActivity.class, this);

        if (!isTop) {
            return;
        }

        if (instructionsView != null && instructionsView.checkFirstTime(this)) {
            return;
        }

        // Device dialog
        DeviceDialog deviceDialog = pairingDialog;
        // The pairing dialog is a BlueConnectDialog used here through its DeviceDialog type, and
        // it gets the new state only if it is showing.
        if (deviceDialog != null) {
            deviceDialog.setContentState(state, false);
        }

        // loading
        if (isLoadingShowing()) {
            // The loading dialog and the message dialog are updated only while visible, and the
            // toast state is always updated.
            setLoadingProgress(state, false);
        }

        if (isMessageDialogShowing()) {
            updateMessageDialog(state, false);
        }

        ToastUtils.updateState(state, true);
    }

    @Override
    public void onSwitchReset() {
        // The rescan is delayed by 1300 ms and runs only when every permission is already granted.
        if (PermissionManager.getInstance().isAllPermissionsGranted()) {
            mainHandler.postDelayed(() -> startDeviceSearch(), 1300L);
        }
    }

    @Override
    public void onSwitchCleared() {
        // When bluetooth is switched off or cleared, the pairing dialog and the loader are closed
        // together.
        dismissPairingDialog();
        dismissLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(logTag, logPrefix + "onActivityResult");

        // The result is passed on to PermissionManager, which handles returns from pages it
        // opened.
        PermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Tab Switch
        int buttonID = (int)(v.getTag());

        // The tag is the button index set in buildBottomButtons. Index 0 and any unlisted index
        // fall to default and do nothing, and case 2 is the camera button.
        switch (buttonID) {
            case 1:
                // 相册
                openAlbumPage();
                break;
            case 2:
                onCameraButtonClick();
                break;
            case 3:
                // 教程
                openSupportPage();
                break;
            case 4:
                // 我的
                if (Session.loginModel == null) {
                    // With no loginModel the Me page opens; otherwise the account page opens.
                    openMePage();
                } else {
                    openAccountPage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(logTag, logPrefix + " ===== onResume =====");

        if (presenter != null) {
            // Resetting the flag lets onDevicesChanged show the pairing dialog once more after
            // each resume, since it sets the flag to true when it shows one.
            presenter.setUpgradeFlag(false);
        }

        PermissionManager manager = PermissionManager.getInstance();
        // A new check starts when none is running. If a check is already running, it is restarted
        // only when the user went to the settings page, so that changes made there are picked up.
        if (!manager.isChecking()) {
            manager.startPermissionCheck();
        } else if (manager.isOpenedSettings()) {
            // Check again after change settings
            manager.startPermissionCheck();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(logTag, logPrefix + " ===== onStart =====");

        // Setting the host again on each start keeps this activity as the permission host whenever
        // it becomes visible.
        PermissionManager.getInstance().setHost(this);

        // Add proxies for bluetooth manager
        BleManager bleManager = BleManager.getInstance();
        // These proxies are removed only in onDestroy, so callbacks still arrive while other
        // activities are on top. That is why most handlers first check isCurrentActivity.
        bleManager.addSwitchProxy(this);
        bleManager.addConnectProxy(this);

        DeviceTypeCache.loadDeviceTypes(this);

        // Orientation listener
        OrientationManager.getInstance().addListener(this);

        // runStartupCheck returns at once after its first call, so repeated starts do not trigger
        // a second upgrade check.
        runStartupCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The list popup set up in initMainPage is dismissed first, before any bluetooth cleanup.
        dismissListPopup();

        BleManager bleManager = BleManager.getInstance();
        // Remove proxy
        bleManager.removeConnectProxy(this);
        bleManager.removeSwitchProxy(this);

        // Closing this screen asks BleManager to disconnect whichever device is connected, if any.
        String connectedAddress = bleManager.getConnectedAddress();
        if (connectedAddress != null) {
            bleManager.requestDisconnect(connectedAddress);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.d(logTag, logPrefix + "onRequestPermissionsResult");

        // The raw permission result is passed to PermissionManager, which then calls back through
        // the host methods below.
        PermissionManager.getInstance().onRequestPermissionsResult(this,
                requestCode, permissions, grantResults);
    }

    @Override
    public void showMessage(String tips) {
    }

    @Override
    public void showUpgradeDialog(String notice, int count) {
        // A count of 1 makes canCanceled true, which sets keepLoading and disables the Cancel
        // button. Any other count leaves Cancel enabled and lets confirm close the dialog.
        boolean canCanceled = (count == 1);
        showLoadingDialog(notice, canCanceled);
    }

    public final void showLoadingDialog(String notice, final boolean canCanceled) {
        keepLoading = canCanceled;

        // An existing dialog is reused, so repeated calls only update its caption, flags and
        // listener.
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(this);
        }

        upgradeDialog.setCancelEnabled(!canCanceled);
        upgradeDialog.setListener(this);
        // setCancelable(false) stops the back key and outside touches from closing the dialog. It
        // closes through dismissUpgradeDialog, onUpgradeConfirm or, when enabled, its Cancel button.
        upgradeDialog.setCancelable(false);
        upgradeDialog.setCaption(notice);
        upgradeDialog.show();
    }

    @Override
    public void dismissUpgradeDialog() {
        // The field is cleared after cancel, so the next showLoadingDialog builds a new dialog.
        Dialog dialog = upgradeDialog;
        if (dialog != null) {
            dialog.cancel();
            upgradeDialog = null;
        }
    }

    @Override
    public void onUpgradeConfirm() {
        // With keepLoading true the dialog stays up after confirm, so the user cannot get past it
        // by confirming.
        if (!keepLoading) {
            Dialog dialog = upgradeDialog;
            if (dialog != null) {
                dialog.cancel();
                upgradeDialog = null;
            }
        }

        if (presenter != null) {
            presenter.openMarket();
        }
    }

    @Override
    public void onUpgradeCancel() {
        if (upgradeDialog != null) {
            upgradeDialog.cancel();
            upgradeDialog = null;
        }
    }

    @Override
    public void onAllPermissionsGranted() {
        // Once every permission is granted, device scanning starts.
        startDeviceSearch();
    }

    @Override
    public void onPermissionCancelled(PermissionGroup permissionGroup) {
        // do nothing
    }

    @Override
    public void onPermissionRetryExceeded(PermissionGroup permissionGroup) {
        // do nothing
    }

    @Override
    public void showSettingsDialog(PermissionGroup permissionGroup) {
        // do nothing
    }

    @Override
    public void onDialogCanceled() {
        // Canceling the device dialog forces a new scan even if one is already running.
        refreshScan(true);
    }

    @Override
    public void onDialogDismissed() {
        dismissPairingAndScan();
    }

    @Override
    public void onComplete() {
        if (instructionsView != null) {
            // The first-time flag is cleared before the overlay is removed. This lets
            // onStateChanged resume its updates, and the guide will not be added again.
            JXOperatingInstructionsView.setFirstTime(this, false);
            rootLayout.removeView(instructionsView);
        }
    }

    /**
     * Starts a scan when forced or when no scan is running.
     */
    public final void refreshScan(boolean force) {
        BleManager bleManager = BleManager.getInstance();
        // force true always calls startScan. Otherwise startScan is called only when no scan is
        // running.
        if (force) {
            bleManager.startScan();
        } else if (!bleManager.isScanning()) {
            bleManager.startScan();
        }
    }

    /**
     * Runs the upgrade check once when the app state allows it and the network is available.
     */
    public final void runStartupCheck() {
        if (startupChecked) {
            return;
        }
        // The flag is set before the readiness and network checks. If the app is not ready or is
        // offline on the first call, the check is not retried for this instance.
        startupChecked = true;
        if (!AppStatus.isReady()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        if (presenter != null) {
            presenter.checkUpgrade();
        }
    }

    /**
     *  Show pairing dialog
     */
    public final void showPairingDialog(JXDeviceModel defaultDevice) {
        // The dialog gets the current orientation state before show, and onStateChanged keeps it
        // updated afterwards.
        final int state = OrientationManager.getInstance().getState();

        // Dialog
        pairingDialog = new BlueConnectDialog(this);
        pairingDialog.setListener(this);
        pairingDialog.setDevice(defaultDevice);
        pairingDialog.setContentState(state, false);
        pairingDialog.show();

        // Both the back button and the back key close the dialog and may restart scanning through
        // dismissPairingAndScan.
        pairingDialog.setBackListener(new ImmersiveDialog.OnBackListener() {
            @Override
            public void onBack() {
                dismissPairingAndScan();
            }

            @Override
            public void onBackKey() {
                dismissPairingAndScan();
            }
        });
    }

    @Override
    public void onVideoClick(JXVideoModuleModel moduleModel, JXVideoModel videoModel) {
        Intent intent = new Intent(this, JXMainVideoPlayActivity.class);

        Bundle bundle = new Bundle();
        // The player page must read the video model under the key "videoModel".
        bundle.putSerializable("videoModel", videoModel);
        intent.putExtras(bundle);

        this.startActivityWithSlideIn(intent);
    }

    @Override
    public void onVideoRemove(JXVideoModuleModel model) {
        // This callback opens the module video page with the module model stored under the key
        // "videoModuleModel".
        Intent intent = new Intent(this, JXModuleVideoActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("videoModuleModel", model);
        intent.putExtras(bundle);

        this.startActivityWithSlideIn(intent);
    }

    /**
     *  Close pairing dialog and scan devices
     */
    public final void dismissPairingAndScan() {
        dismissPairingDialog();

        // Scanning restarts only when the config's isActive flag is set.
        if (AppConfigManager.getInstance().toParam().isActive()) {
            BleManager.getInstance().startScan();
        }
    }

    /**
     *  Close pairing dialog
     */
    public final void dismissPairingDialog() {
        // The field is cleared before cancel, so a re-entrant call, such as one from a dialog
        // callback, finds it null and returns without a second cancel.
        Dialog backupDialog = pairingDialog;
        if (backupDialog != null) {
            pairingDialog = null;
            backupDialog.cancel();
        }
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> deviceList) {
        if (! isCurrentActivity()) {
            return;
        }

        Logger.d(logTag, logPrefix + "收到设备列表刷新 - 新设备弹框是否已经隐藏：" + (pairingDialog == null));

        BleManager bleManager   = BleManager.getInstance();
        boolean isConnected = false;
        boolean connecting = false;
        // Every device in the list is checked, so one connected or connecting device is enough to
        // skip the dialog and the default connect below.
        for(JXDeviceModel device : deviceList) {
            JXDeviceModel.JXDeviceConnectType connectState = device.connectState;
            if (connectState == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                isConnected = true;
            }
            if (connectState == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                connecting = true;
            }
        }

        // While a pairing dialog is open the list is only logged, and nothing else changes.
        if (pairingDialog != null) {
            return;
        }

        if (deviceList.size() == 0) {
            return;
        }

        if (!isConnected && !connecting) {
            JXDeviceModel defaultDevice = null;

            // First unconnected device that is not auto connected
            for(JXDeviceModel model : deviceList) {
                // The default is the first device that is unconnected and not marked for auto
                // connect. If there is none, no dialog is shown.
                if (model.isUnConnected() && !model.autoConnect) {
                    defaultDevice = model;
                    break;
                }
            }

            // The upgrade flag is set even when an open upgrade dialog blocks the pairing dialog,
            // so no pairing dialog appears until onResume resets the flag.
            if (defaultDevice != null && !presenter.isUpgradeFlag()) {
                presenter.setUpgradeFlag(true);

                if (upgradeDialog == null) {
                    showPairingDialog(defaultDevice);
                }
            }

            // pairingDialog is checked again because showPairingDialog above may have just set it.
            // When a dialog was shown, the default connect is skipped.
            if (!isConnected && !connecting && pairingDialog == null
                    && AppConfigManager.getInstance().toParam().isActive()) {
                bleManager.connectWithDefaultDelay();
            }
        }
    }

    @Override
    public void onBroadcastReceived(String name, Intent intent) {
        // These names are the two keys registered with updateListPopup in initMainPage.
        if (name.equals("Key_AllActivity_Language_InitiateChange")) {
            if (textViews != null) {
                // Update locale
                LanguageManager languageManager = LanguageManager.getInstance();
                // The locale is updated before the button models are fetched again, so their text
                // resources resolve in the new language.
                languageManager.updateLocale(this, languageManager.getCurrentLanguage().locale);

                // Update button texts
                ArrayList<JXMainBtnModel> btnModels = presenter.getButtons(true);

                if (btnModels != null) {
                    // textViews is indexed together with btnModels, so both must have the same
                    // length.
                    for (int i = 0; i < textViews.size(); i ++) {
                        TextView labelView = textViews.get(i);

                        if (btnModels.get(i).textRes != null) {
                            labelView.setText(btnModels.get(i).textRes);
                        }
                    }
                }
            }

            // currentFragment always comes from createMainFragment, so the cast holds. Page 0 is
            // requested again so the home content reloads in the new language.
            if (currentFragment != null) {
                ((HomeFragment) currentFragment).requestPage(0);
            }
        } else if (name.equals("Key_Exception_Goto_MainActivity")) {
            // The camera page opens after a 1000 ms delay.
            if (mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openCameraPage();
                    }
                }, 1000);
            }
        }
    }

    @Override
    @NonNull
    public permission2.PermissionManager getPermissionInfo() {
        // Marked NonNull, which relies on initDeviceConnectionManager having run in onCreate.
        return permissionManager;
    }

    public final void onCameraButtonClick() {
        PermissionManager manager = PermissionManager.getInstance();

        // When a permission is missing, the group is made visible, reset, enabled and limited to 1
        // before the check starts. Once everything is granted, onAllPermissionsGranted starts a
        // scan, and the user must tap again to navigate.
        if (!manager.isAllPermissionsGranted()) {
            // Need permission
            this.permissionManager.setAllVisible(true);
            this.permissionManager.resetAll();

            this.permissionManager.setAllEnabled(true);
            this.permissionManager.setLimitAll(1);

            manager.startPermissionCheck();
        } else {
            // Jump by connected device
            JXDeviceModel connectedModel = BleManager.getInstance().findConnectedModel();
            // With no connected device the home page opens. A connected device with deviceKind 128
            // opens motion control, and any other kind opens the camera.
            if (connectedModel == null) {
                openHomePage();
            } else {
                // 根据链接设备的不同，进入不同的视图页面
                if (connectedModel.deviceKind == 128) {
                    openMotionControlPage();
                } else {
                    openCameraPage();
                }
            }
        }
    }

    /**
     * Static because it uses only BleManager. It is called from onSwitchReset and
     * onAllPermissionsGranted.
     */
    public static void startDeviceSearch() {
        BleManager.getInstance().startScan();
    }

    /**
     * Starts this activity from any context with a plain intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, JXMainActivity.class);
        context.startActivity(intent);
    }

    public final void openCameraPage() {
        Logger.d(logTag, logPrefix + "隐藏蓝牙搜索框，并开始跳转到相机页面");

        CameraActivity.launch(this);
    }

    public final void openMotionControlPage() {
        Logger.d(logTag, logPrefix + "隐藏蓝牙搜索框，并开始跳转到G1运动相机操作页面");

        // 跳转到运动控制页面
        JXMCMainActivity.start(this);
    }

    public final void openHomePage() {
        JXHomeActivity.start(this);
    }

    public final void openDeviceCameraPage() {
        // Same rule as onCameraButtonClick, except that with no connected device it opens the
        // camera page instead of the home page.
        JXDeviceModel model = BleManager.getInstance().findConnectedModel();

        if (model == null) {
            openCameraPage();
        } else if(model.deviceKind == 128) {
            // 跳转到运动控制页面
            openMotionControlPage();
        } else {
            openCameraPage();
        }
    }

    /**
     * All the secondary pages open through BaseActivity's startActivityWithSlideIn.
     */
    public final void openAlbumPage() {
        Intent intent = new Intent(this, JXAlbumActivity.class);
        this.startActivityWithSlideIn(intent);
    }

    public final void openMePage() {
        Intent intent = new Intent(this, JXMeActivity.class);
        this.startActivityWithSlideIn(intent);
    }

    public final void openAccountPage() {
        Intent intent = new Intent(this, JXAccountActivity.class);
        this.startActivityWithSlideIn(intent);
    }

    public final void openSupportPage() {
        Intent intent = new Intent(this, JXSupportActivity.class);
        this.startActivityWithSlideIn(intent);
    }

    /**
     * Initializes bluetooth and warns when it is not supported.
     */
    public final void initBluetoothSdk() {
        BleManager bleManager = BleManager.getInstance();
        // The manager is initialized with the application context rather than this activity.
        bleManager.init(JXApplication.getAppContext());

        // When the adapter is unavailable, the problem is only logged and shown as a toast, and
        // the rest of initialization continues.
        if (!bleManager.isAdapterAvailable()) {
            Logger.d(logTag, logPrefix + "设备应该不支持蓝牙功能，不做操作");

            ToastUtils.show(this, getResources().getString(R.string.ble_unsupport));
        }
    }
}
