/*
 * Runs the full-screen camera screen and brings up camera, permissions, Bluetooth and preview in a
 * fixed order of callbacks. onCreate builds a permission group from a storage combo and a
 * Bluetooth combo, sets the layout and creates the shared components. Each onResume starts or
 * resumes the permission check. Once the needed permission is granted, a camera scan runs, and its
 * completion creates the ModuleManager once and applies the saved defaults. The camera opens
 * through startCameraFlow only when both the scan result and the preview SurfaceTexture exist, so
 * whichever of onScanComplete and onSurfaceAvailable comes second opens it. Bluetooth, switch and
 * orientation events are forwarded to the ModuleManager and are dropped while it is still null.
 */
package com.pelrono.dratanix.activitys.cameraPage.camera;

import app.ble.BleManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.BluetoothScoManager;
import app.device.CountDownManager;
import app.device.MainThreadHelper;
import app.device.OrientationManager;
import app.device.PreviewController;

import com.aochuan.dratanix.R;
import com.google.mediapipe.framework.AndroidAssetUtil;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.components.camera.preview.JXGLTextureView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import app.camera3.CameraSettings;
import app.camera3.CameraSnapshot;
import app.camera.callback.ComponentProvider;
import app.camera.events.CameraEventHandler;
import app.camera.profile.ResolutionProfile;
import app.camera.ui.CameraLayoutController;
import app.catalog.ItemTable;
import app.debug.LogUtils;
import app.filter.model.Item;
import app.idle.IdleTimer;
import app.modulemanager.ModuleManager;
import app.model2.CameraInfo;
import app.notification.NotificationRegistrar;
import app.prefs.BeautySettings;
import app.prefs.FrameRateMemory;
import app.settings.PreferenceSnapshot;
import app.settings.PreferenceStore;
import app.util.DisplayUtils;
import app.util.ThumbnailLoader;
import app.camera.settings.SettingsSnapshot;
import camera.capture.SessionResolutionInfo;

import camera.filter.CameraFilter;
import media.ringtone.SwitchState;
import permission.PermissionHelper;
import permission.PermissionManager;
import permission2.PermissionCombo;
import permission2.PermissionGroup;
import protocol.FrameInfo;
import download.model.CameraRfModel;
import video.config.VideoSizeUtils;
import device.DeviceUtil;
import app.gl.Logger;
import toast.ToastUtils;
import app.camera.fps.CameraFpsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraActivity extends BaseActivity
        implements CameraFilter.ScanListener,
        BleManager.ConnectProxy,
        BleManager.SwitchProxy,
        OrientationManager.OrientationListener,
        PermissionManager.PermissionHost,
        PreviewController.PreviewCallback{

    static {
        // A load failure is caught and printed, so the class still loads and the activity can
        // still be created without these native libraries.
        try {
            System.loadLibrary("mediapipe_jni");
            System.loadLibrary("opencv_java4");
        } catch (SecurityException | UnsatisfiedLinkError | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the activity with a plain Intent that carries no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        context.startActivity(intent);
    }

    public static final String LOG_PREFIX = "相机Activity - ";
    public static final String LOG_TAG = "CameraActivity";
    /**
     * Filled in initCameraComponents with the real screen size, density and status bar height, and
     * passed on to JXCameraManager and CameraLayoutController.
     */
    public JXScreenInfo screenInfo;
    /**
     * This and the fields below stay null until initCameraComponents runs from onCreate.
     */
    public JXCameraManager cameraManager;
    public MainThreadHelper cameraSetup;
    public OrientationManager cameraSessionManager;
    public CameraSettings cameraSettings;
    public app.camera.settings.CameraSettings filterManager;
    public CountDownManager displayHelper;
    public PreferenceStore frameRateManager;
    public BluetoothScoManager sdCardHelper;
    public IdleTimer touchHandler;
    public PreviewController cameraSurfaceHelper;
    /**
     * Created only in the first onScanComplete, so every callback that uses it checks it for null
     * first.
     */
    public ModuleManager uiDelegate;
    public ConstraintLayout rootLayout;
    public CameraLayoutController previewComponent;
    public SwitchState trackingManager;

    /**
     * Gives ModuleManager access to the activity's components. Each getter reads its field at call
     * time, so it returns null for anything not yet created. getRenderer returns the
     * PermissionManager singleton instead of a field, and getStickerProvider returns the
     * permission group built in onCreate.
     */
    public ComponentProvider activityProvider = new ComponentProvider() {

        @Override
        public app.camera.settings.CameraSettings getEffectProvider() {
            return filterManager;
        }

        @Override
        public ModuleManager getBeautyProvider() {
            return uiDelegate;
        }

        @Override
        public PreviewController getMusicProvider() {
            return cameraSurfaceHelper;
        }

        @Override
        public permission2.PermissionManager getStickerProvider() {
            return loadingHelper;
        }

        @Override
        public CameraSettings getEncoderProvider() {
            return cameraSettings;
        }

        @Override
        public JXScreenInfo getScreenInfo() {
            return screenInfo;
        }

        @Override
        public PreferenceStore getFaceTracker() {
            return frameRateManager;
        }

        @Override
        public SwitchState getTrackerManager() {
            return trackingManager;
        }

        @Override
        public OrientationManager getCaptureProvider() {
            return cameraSessionManager;
        }

        @Override
        public IdleTimer getDataCache() {
            return touchHandler;
        }

        @Override
        public CameraLayoutController getFaceDetector() {
            return previewComponent;
        }

        @Override
        public MainThreadHelper getPreviewConfig() {
            return cameraSetup;
        }

        @Override
        public PermissionManager getRenderer() {
            return PermissionManager.getInstance();
        }

        @Override
        public JXCameraManager getCameraManager() {
            return cameraManager;
        }

        @Override
        public BluetoothScoManager getCameraSettings() {
            return sdCardHelper;
        }

        @Override
        public CountDownManager getDeviceInfo() {
            return displayHelper;
        }

        @Override
        public BaseActivity getActivity() {
            return CameraActivity.this;
        }
    };

    @Override
    public void onAllPermissionsGranted() {
        // Called through the PermissionHost set in onCreate and onStart once the permission check
        // ends.
        Logger.log(LOG_TAG, LOG_PREFIX + "所有权限扫描完成");
        // Bluetooth auto-connect needs both: every required permission granted and the app
        // configuration's active flag.
        if (loadingHelper.isAllRequiredGranted()) {
            boolean autoConnect = cameraManager.getAppConfigureManager().toParam().isActive();
            if (autoConnect) {
                BleManager.getInstance().startConnection();
            }
        }
        // The camera scan only depends on hasPermissionSeven, so it can start even when the
        // Bluetooth permissions were refused. The activity is registered as the scan listener in
        // initCameraComponents, so the result comes back in onScanComplete.
        if (loadingHelper.hasPermissionSeven()) {
            cameraManager.getValidCameraManager().startScan();
        }
    }

    public final void initCameraComponents() {
        // The native asset manager is set up first, before any component that might read model
        // assets.
        AndroidAssetUtil.initializeNativeAssetManager(this);
        Point realSize = DisplayUtils.getRealScreenSize(this);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The screen info must be complete before JXCameraManager is built, because the manager
        // receives this object.
        screenInfo = new JXScreenInfo(0);
        screenInfo.screen_RealWidth = realSize.x;
        screenInfo.screen_RealHeight = realSize.y;
        screenInfo.screen_Density = dm.density;
        screenInfo.other_statusBarHeight = statusBarHeight;
        // Created before the camera manager, which takes its main-thread handler and uses it as
        // the single-device switch callback.
        cameraSetup = new MainThreadHelper(this);
        cameraManager = new JXCameraManager(this, screenInfo, cameraSetup.getMainHandler());
        cameraManager.getSingleDeviceManager().setSwitchCallback(cameraSetup);
        // The orientation manager is started and enabled before the layout controller is built,
        // because its current state is read below as the starting orientation.
        cameraSessionManager = OrientationManager.getInstance();
        cameraSessionManager.startWithDefaults(this);
        cameraSessionManager.addListener(this);
        if (!cameraSessionManager.isEnabled()) {
            cameraSessionManager.enable();
        }
        cameraSettings = CameraSettings.getInstance();
        filterManager = app.camera.settings.CameraSettings.getInstance();
        frameRateManager = PreferenceStore.getInstance();
        // Requires setContentView to have run already; onCreate calls it just before this method,
        // otherwise the lookup would return null.
        rootLayout = findViewById(R.id.camera_root);
        int orientation = cameraSessionManager.getState();
        previewComponent = new CameraLayoutController(this, rootLayout, screenInfo, orientation);
        // Depends on previewComponent, which supplies the count-down view.
        displayHelper = new CountDownManager(previewComponent.getCountDownView());
        touchHandler = new IdleTimer();
        sdCardHelper = BluetoothScoManager.getInstance();
        sdCardHelper.init(JXApplication.getAppContext());
        trackingManager = new SwitchState();
        cameraSurfaceHelper = new PreviewController();
        // Registers the activity for onSurfaceAvailable, onSurfaceDestroyed and
        // onPreviewSizeChanged from the preview.
        cameraSurfaceHelper.setCallback(this);
        cameraManager.getValidCameraManager().setListener(this);
        initBluetooth();
        // Copies the face tracking model files during setup, before any tracking can use them.
        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the PermissionManager singleton, which needs it to finish a check
        // that sent the user to another screen.
        PermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Turns the grid off and full screen on before deciding whether to leave.
        CameraSnapshot snapshot = cameraSettings.toSettings();
        snapshot.gridEnabled = false;
        snapshot.fullScreen = true;
        cameraSettings.applySettings(snapshot);
        // The activity only closes when tryStopRecordingPreview returns false. A true result keeps
        // the screen open. If uiDelegate or its event handler is null, super is never called and
        // the press is swallowed.
        if (uiDelegate != null) {
            CameraEventHandler eventHandler = uiDelegate.getDeviceHandler();
            if (eventHandler != null) {
                boolean isStopSuccess = eventHandler.tryStopRecordingPreview();
                if (!isStopSuccess) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(LOG_TAG, LOG_PREFIX + "===== onCreate =====");
        PermissionManager permissionManager = PermissionManager.getInstance();
        // The host must be set before the group is built and the check starts, so results reach
        // this activity.
        permissionManager.setHost(this);
        PermissionCombo storage = permission2.PermissionManager.getOtherCombo();
        PermissionCombo ble = PermissionHelper.bluetoothPermissions();
        ArrayList<PermissionCombo> combos = new ArrayList<>();
        combos.add(storage);
        combos.add(ble);
        // The group holds the storage combo first and the Bluetooth combo second. Later checks in
        // this class read it through isAllRequiredGranted, hasPermissionSeven and isSevenGranted.
        loadingHelper = permissionManager.buildPermissionGroupModel(combos);
        loadingHelper.saveAll(this);
        loadingHelper.setAllVisible(true);
        loadingHelper.setLimitAll(1);
        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();
        // The layout must be inflated before initCameraComponents, because that method looks up
        // camera_root with findViewById.
        setContentView(R.layout.activity_camera);
        initCameraComponents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(LOG_TAG, LOG_PREFIX + "===== onDestroy =====");
        // Removes the proxies that onStart added, so BleManager stops calling into a destroyed
        // activity.
        BleManager bleManager = BleManager.getInstance();
        if (null != bleManager) {
            bleManager.removeSwitchProxy(this);
            bleManager.removeConnectProxy(this);
        }
        // uiDelegate exists only if a scan completed, so its stop is skipped otherwise.
        if (uiDelegate != null) {
            uiDelegate.onStop();
        }
        if (cameraSessionManager != null) {
            cameraSessionManager.removeListener(this);
        }
        NotificationRegistrar.sendAction(this, "Key_CameraActivity_onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the connected Bluetooth device is marked special, both volume keys are consumed
        // here and the system volume does not change. With no connection, or a device that is not
        // special, the keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            JXDeviceModel model = BleManager.getInstance().findConnectedModel();
            if (model != null) {
                if (model.special) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(LOG_TAG, LOG_PREFIX + "===== onPause =====");
        // Pauses the camera manager first, then lets the screen turn off again and stops a running
        // count-down, so the count-down does not go on in the background.
        cameraManager.activeOnPause();
        clearKeepScreenOn();
        if (displayHelper.isRunning()) {
            displayHelper.stop();
        }
        NotificationRegistrar.sendAction(this, "Key_CameraActivity_OnPause");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes grant results to the PermissionManager singleton, which drives the group check
        // started in onResume.
        PermissionManager.getInstance().onRequestPermissionsResult(
                this,
                requestCode,
                permissions,
                grantResults
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(LOG_TAG, LOG_PREFIX + "===== onResume =====");
        NotificationRegistrar.sendAction(this, "Key_CameraActivity_OnResume");
        cameraManager.activeOnResume();
        keepScreenOn();
        // On devices where DeviceUtil says so, the last toast shown through ToastUtils is
        // cancelled when the screen comes back.
        if (DeviceUtil.shouldCancelToast()) {
            Toast currentToast = ToastUtils.currentToast;
            if (currentToast != null) {
                currentToast.cancel();
            }
        }
        if(previewComponent != null) {
            previewComponent.getTouchEventView().refreshFollowView();
        }
        PermissionManager permissionManager = PermissionManager.getInstance();
        // While a check is already running, it is only restarted when the user had been sent to
        // the system settings page, i.e. on the return from there. Otherwise the group states are
        // restored and a new check starts on every resume.
        if (permissionManager.isChecking()) {
            boolean permissionCheckRunning = permissionManager.isOpenedSettings();
            Logger.log(LOG_TAG, LOG_PREFIX + "正在检测权限流程 - 是否正在等待安排权限在系统设置页面用户的授权: " + permissionCheckRunning);
            if (permissionCheckRunning) {
                permissionManager.startPermissionCheck();
            }
        } else {
            loadingHelper.restoreGroups();
            permissionManager.startPermissionCheck();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(LOG_TAG, LOG_PREFIX + "===== onStart =====");
        // The host and the Bluetooth proxies are registered on every start; onDestroy removes the
        // proxies.
        PermissionManager.getInstance().setHost(this);
        cameraSessionManager.addListener(this);
        BleManager bleManager = BleManager.getInstance();
        bleManager.addSwitchProxy(this);
        bleManager.addConnectProxy(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(LOG_TAG, LOG_PREFIX + "===== onStop =====");
        // Requests a camera switch with mode 4 and no visual effect, only when permission seven is
        // granted, since otherwise no camera was opened. The ignore listener lets the request be
        // skipped when the given switch info already wants to close the camera, so repeated stops
        // do not queue a second close.
        if (loadingHelper.isSevenGranted()) {
            JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(4);
            switchInfo.isShowVisualEffect = false;
            JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface ignoreInterface =
                    new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                        @Override
                        public boolean isCanIgnore(@NonNull JXCameraSwitchInfo switchInfo) {
                            return switchInfo.isWantToCloseCameraProgress();
                        }
                    };
            switchInfo.ignoreListener = ignoreInterface;
            cameraManager.switchCamera(switchInfo);
        }
        NotificationRegistrar.sendAction(this, "Key_CameraActivity_OnStop");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch marks the idle timer active before normal dispatch, even touches that a
        // child view ends up consuming.
        if (touchHandler != null) {
            touchHandler.markActive();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSurfaceAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        LogUtils.log(LOG_PREFIX + "触发预览组件的onSurfaceTextureAvailable，代表预览组件的SurfaceTexture初始化完毕 预览组件的宽度：", width, " 高度： ", height, LOG_TAG);
        // The texture is bound to the session first, so the camera opened by startCameraFlow has a
        // target. startCameraFlow returns at once if the scan has not completed yet, and in that
        // case onScanComplete opens the camera later.
        cameraManager.previewSurfaceTexture_bindSurfaceTextureToSession(surfaceTexture);
        startCameraFlow();
    }

    @Override
    public boolean onSurfaceDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        String log = LOG_PREFIX + "触发预览组件的onSurfaceTextureDestroyed，代表预览组件的SurfaceTexture已经销毁";
        Logger.log(LOG_TAG, log);
        // Lets the camera manager release what depends on the surface. Returning true reports the
        // destroyed texture as handled.
        cameraManager.onSurfaceDestroyed();
        return true;
    }

    // session使用新的分辨率触发
    @Override
    public void onPreviewSizeChanged(
            @NonNull SurfaceTexture surfaceTexture,
            int previewWidth,
            int previewHeight,
            int selectedW,
            int selectedH,
            boolean isChange
    ) {
        String log = LOG_PREFIX + "session使用了新的分辨率 的代理被触发 " +
                " 预览组件的宽度：" + previewWidth +
                " 高度： " + previewHeight +
                " 选择的分辨率宽度：" + selectedW +
                " 高度：" + selectedH +
                " 是否触发了预览组件真实宽高改变：" + isChange;
        Logger.log(LOG_TAG, log);
        // The sizes used below come from the session's preset resolution, not from the width and
        // height passed in, which are only logged.
        SessionResolutionInfo sessionResolutionInfo = cameraManager.getCameraSession().getSessionResolution();
        int adjustedW = sessionResolutionInfo.presetWidth;
        int adjustedH = sessionResolutionInfo.presetHeight;
        JXPreviewSurfaceObj previewObj = cameraManager.getPreviewSurfaceObj();
        boolean v_n_v = sessionResolutionInfo.isHaveToNeedVideoNativePreview;
        // The filter and output size is taken from VideoSizeUtils for the preset width and height,
        // while the preview size stays at the preset itself.
        Size filterSize = VideoSizeUtils.getRequestedSize(adjustedW, adjustedH);
        JXRenderResetPreviewSizeParam renderParam = new JXRenderResetPreviewSizeParam();
        renderParam.previewSurfaceObj = previewObj;
        renderParam.filterAndOutputFilterWidth = filterSize.getWidth();
        renderParam.filterAndOutputFilterHeight = filterSize.getHeight();
        renderParam.previewWidth = adjustedW;
        renderParam.previewHeight = adjustedH;
        renderParam.followPreviewWidth = sessionResolutionInfo.followPresetWidth;
        renderParam.followPreviewHeight = sessionResolutionInfo.followPresetHeight;
        renderParam.isHaveToNeedVideoNativePreview = v_n_v;
        // Marks the resize as triggered by the session starting, so the render side can tell it
        // apart from other resizes.
        renderParam.isTriggerBySessionWillStart = true;
        log = LOG_PREFIX + "由于session使用了新的分辨率，现在将调整渲染流程使用的尺寸，" +
                "如滤镜尺寸，视频录制尺寸，相机采集数据输出到的PreviewOutputTexture的尺寸等";
        Logger.log(LOG_TAG, log);
        cameraManager.previewSurfaceTexture_previewSizeChange(renderParam);
    }

    @Override
    public void onAngleChanged(int angle) {
        if (uiDelegate != null) {
            uiDelegate.onAngleChanged(angle);
        }
    }

    /**
     * Nothing is needed at scan start; the work happens in onScanComplete.
     */
    @Override
    public void onScanStart() {

    }

    // 摄像头筛选完成：首次时初始化模块与默认参数，预览组件就绪后开启相机
    @Override
    public void onScanComplete(List<CameraInfo> list) {
        Logger.log(LOG_TAG, LOG_PREFIX + "摄像头筛选流程完毕回调被触发");
        // pendingDismiss works as an "already set up" flag. It is set before setup, so a later
        // scan completion skips creating the ModuleManager. That later completion still sends the
        // scan notification, re-attaches the preview views and may start the camera.
        boolean isAlreadyInfoInit = pendingDismiss;
        if (!isAlreadyInfoInit) {
            Logger.log(LOG_TAG, LOG_PREFIX + "核心数据未初始化，现在初始化JXCameraModuleManager、默认参数等");
            pendingDismiss = true;
            ItemTable cameraInfoManager = this.cameraManager.getValidCameraManager().buildCameraCollection();
            // If no camera collection could be built, the frame rate models are not initialized,
            // but the ModuleManager and defaults are still set up.
            if (cameraInfoManager != null) {
                ArrayList<app.camera.profile.CameraInfo> infos = cameraInfoManager.getInfos();
                CameraFpsManager fpsManager = this.cameraManager.getResolutionAndFrameManager();
                ArrayList<app.camera.profile.CameraInfo> cameraInfos = infos;
                fpsManager.initModels(cameraInfos);
            }
            // The ModuleManager must exist before startCameraFlow, which returns early while
            // uiDelegate is null.
            uiDelegate = new ModuleManager(this, activityProvider);
            applyDefaultParams();
            Logger.log(LOG_TAG, LOG_PREFIX + "发送通知 - JXCameraModuleManager和默认参数等初始化完成");
            NotificationRegistrar.sendAction(this, "Key_CameraActivity_CameraModuleManagerInitComplete");
        }
        Logger.log(LOG_TAG, LOG_PREFIX + "发送通知 - 扫描可用的摄像头CameraId完成");
        NotificationRegistrar.sendAction(this, "Key_CameraActivity_ValidCameraCompleteCheck");
        // The GL texture view is handed to the preview controller and the preview views are added
        // before the surface is checked. If the texture already exists the camera opens now;
        // otherwise onSurfaceAvailable opens it once the texture is ready.
        JXGLTextureView glTextureView = previewComponent.getGlTextureView();
        cameraSurfaceHelper.setTextureView(glTextureView);
        previewComponent.addPreviewViews();
        SurfaceTexture surfaceTexture = glTextureView.getSurfaceTexture();
        if (surfaceTexture != null) {
            Logger.log(LOG_TAG, LOG_PREFIX + "预览组件已经创建SurfaceTexture完成，现在开始相机流程");
            startCameraFlow();
        } else {
            Logger.log(LOG_TAG, LOG_PREFIX + "预览组件还没有创建SurfaceTexture完成，等待SurfaceTexture创建完成后再开启摄像头");
        }
    }

    public final void startCameraFlow() {
        // Waits for the ModuleManager. Both onScanComplete and onSurfaceAvailable call here, and
        // only the call made after both are ready gets past this guard.
        if (uiDelegate == null) {
            return;
        }
        Logger.log(LOG_TAG, LOG_PREFIX + "开始默认功能模型、开始默认摄像头id的相机开启流程");
        // The saved module selection is restored before the camera request, and the resolution and
        // frame rate used are the current model of the current ResolutionProfile set by
        // applyDefaultParams.
        uiDelegate.restoreSelection();
        CameraFpsManager manager = cameraManager.getResolutionAndFrameManager();
        ResolutionProfile currentManager = manager.getCurrentModel();
        CameraRfModel rfModel = currentManager.currentModel;

        // Mode 3 with the chosen resolution model. Setting isCanIgnoreWhenSessionOrDeviceRunning
        // lets the request be dropped if a session or device is already running. The profile's
        // selected flag decides whether native pictures are taken.
        JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(3, rfModel);
        switchInfo.isCanIgnoreWhenSessionOrDeviceRunning = true;
        boolean withNativeVideo = currentManager.selected;
        switchInfo.isNeedTakeNativePicture = withNativeVideo;
        JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface ignoreInterface =
                new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
            @Override
            public boolean isCanIgnore(@NonNull JXCameraSwitchInfo switchInfo) {
                // The request may be skipped when the switch info given to the listener is opening
                // the camera or resetting the session, so a request that overlaps one of those
                // does not queue a second open.
                if (switchInfo.isWantToOpenCameraProgress()) {
                    return true;
                } else if (switchInfo.isWantToResetSessionProgress()) {
                    return true;
                }
                return false;
            }
        };
        switchInfo.ignoreListener = ignoreInterface;
        cameraManager.switchCamera(switchInfo);
    }

    @Override
    public void onBeforeConnect() {
        // Each Bluetooth connection and switch callback from here down forwards its arguments
        // unchanged to uiDelegate. Any callback that arrives before the first scan completion is
        // dropped, because uiDelegate is still null.
        if (uiDelegate != null) {
            uiDelegate.onBeforeConnect();
        }
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel model) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceBondStarted(model);
        }
    }

    @Override
    public void onDeviceBonded(JXDeviceModel model) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceBonded(model);
        }
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel model) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceBondFailed(model);
        }
    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel model, boolean isUnbondSuccess) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceBondCancelled(model, isUnbondSuccess);
        }
    }

    @Override
    public void onDeviceConnected(@Nullable JXDeviceModel model, ArrayList<JXDeviceModel> models) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceConnected(model, models);
        }
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel model, ArrayList<JXDeviceModel> models) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceConnecting(model, models);
        }
    }

    @Override
    public void onDeviceLinked(JXDeviceModel model, ArrayList<JXDeviceModel> models) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceLinked(model, models);
        }
    }

    @Override
    public void onDeviceReady(JXDeviceModel model) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceReady(model);
        }
    }

    @Override
    public void onDeviceDisconnected(JXDeviceModel model, ArrayList<JXDeviceModel> models) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceDisconnected(model, models);
        }
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel model) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceDisBonding(model);
        }
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceUnbonded(model);
        }
    }

    @Override
    public void onDeviceData(int cameraId, JXDeviceModel model, byte[] data, FrameInfo info) {
        // Raw device data is forwarded as is, with the camera id and frame info; none of it is
        // buffered while uiDelegate is null.
        if (uiDelegate != null) {
            uiDelegate.onDeviceData(cameraId, model, data, info);
        }
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel model) {
        if (uiDelegate != null) {
            uiDelegate.onDeviceConnectTimeout(model);
        }
    }

    @Override
    public void onSwitchReset() {
        if (uiDelegate != null) {
            uiDelegate.onSwitchReset();
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        if (uiDelegate != null) {
            uiDelegate.onStateChanged(oldState, newState);
        }
    }

    @Override
    public void onSureClick(int switchType) {
        if (uiDelegate != null) {
            uiDelegate.onSureClick(switchType);
        }
    }

    @Override
    public void onCancelClick(int switchType) {
        if (uiDelegate != null) {
            uiDelegate.onCancelClick(switchType);
        }
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> models) {
        if (uiDelegate != null) {
            uiDelegate.onDevicesChanged(models);
        }
    }

    @Override
    public void onSwitchCleared() {
        if (uiDelegate != null) {
            uiDelegate.onSwitchCleared();
        }
    }

    public final void applyDefaultParams() {
        String logContent = LOG_PREFIX + "现在初始化默认参数等";
        Logger.log(LOG_TAG, logContent);
        // Runs once from the first onScanComplete. It copies the saved app configuration into
        // camera settings, the filter and beauty snapshot, the current resolution model and the
        // frame rate choices.
        ItemTable cameraInfoManager = cameraManager.getValidCameraManager().buildCameraCollection();
        CameraFpsManager fpsManager = cameraManager.getResolutionAndFrameManager();
        int orientation = cameraSessionManager.getState();
        JXAppConfigureParam configureParam = cameraManager.getAppConfigureManager().toParam();
        CameraSnapshot snapshot = cameraSettings.toSettings();
        // The same offset value sets the aspect ratio here and the grid mode below.
        snapshot.aspectRatio = configureParam.offset;
        snapshot.soundEnabled = configureParam.flagT;
        snapshot.timerEnabled = configureParam.flagU;
        String albumPath = cameraManager.album_getAlbumBtnPath();
        Bitmap thumbnail = ThumbnailLoader.getImageThumbnail(albumPath);
        logContent = LOG_PREFIX + "加载缩略图结果 - thumbnailImage：" + thumbnail + " 路径：" + albumPath;
        Logger.log(LOG_TAG, logContent);
        previewComponent.setBottomPreview(thumbnail);
        float scale = configureParam.scale;
        // Saturation is brightness plus scale times the gap up to contrast, truncated toward zero.
        // Example: brightness 20, contrast 80, scale 0.5 gives (int)(0.5 × 60) = 30, so saturation
        // is 50. Brightness 25, contrast 20, scale 0.5 gives (int)(−2.5) = −2, so saturation is
        // 23.
        int contrastStep = snapshot.contrast;
        int brightnessStep = snapshot.brightness;
        // 按比例在brightness与contrast之间取值
        int differenceStep = (int) (scale * (contrastStep - brightnessStep));
        snapshot.saturation = brightnessStep + differenceStep;
        cameraSettings.applySettings(snapshot);
        previewComponent.getGridView().setMode(configureParam.offset);
        // The flag that enables the timer also shows the horizontal line, drawn for the
        // orientation read at the start of this method.
        if (configureParam.flagU) {
            int orientationInner = orientation;
            previewComponent.showHorizontalLine(orientationInner);
        }
        cameraSessionManager.notifyListeners();
        BeautySettings filterInfoModel = configureParam.searchConfig;
        // The filter and beauty defaults are only applied when a config was saved. All dirty marks
        // are cleared first so only the saved filter is marked. If its id is not found, the
        // selection stays as it was, but the beauty levels and menu fields are still set.
        if (null != filterInfoModel) {
            app.camera.settings.CameraSettings manager = app.camera.settings.CameraSettings.getInstance();
            SettingsSnapshot snapshotFM = manager.createSnapshot();
            snapshotFM.extras.clearDirty();
            int target = filterInfoModel.filterId;
            Item itemFO = snapshotFM.extras.findById(target);
            if (itemFO != null) {
                logContent = LOG_PREFIX + "当前默认使用的滤镜模型 - filterId: " + itemFO.id + " 滤镜名称：" + itemFO.name;
                Logger.log(LOG_TAG, logContent);
                itemFO.dirty = true;
                snapshotFM.selected = itemFO;
            }
            snapshotFM.enabled = filterInfoModel.beautyEnabled;
            snapshotFM.balanceX = filterInfoModel.smoothLevel;
            snapshotFM.balanceY = filterInfoModel.whiteningLevel;
            snapshotFM.bias = filterInfoModel.ruddyLevel;
            snapshotFM.flipped = filterInfoModel.menuFilterEnabled;
            snapshotFM.mode = filterInfoModel.filterMenuType;
            manager.applySnapshot(snapshotFM, false);
        }
        int functionType = configureParam.pageIndex;
        int resolutionType = configureParam.spacing;
        // Only the first camera returned for this page index is used. An empty list or a null
        // lookup leaves the current model unchanged; a null lookup is logged.
        List<CameraInfo> cameraInfos = cameraInfoManager.filterByGroupAndType(functionType, 0);
        // Example: if the page index returns two cameras, the first camera's id and the saved
        // resolution type are looked up, and only a found profile becomes current.
        if (cameraInfos.size() > 0) {
            CameraInfo info = cameraInfos.get(0);
            String identifier = info.cameraId;
            ResolutionProfile manager = fpsManager.findModel(resolutionType, identifier);
            if (manager == null) {
                logContent = "获取分辨率帧率信息模型为空 - 默认模块：" + resolutionType + " 镜头：" + identifier;
                Logger.log(LOG_TAG, logContent);
            } else {
                fpsManager.setCurrentModel(manager);
            }
        }
        // Vibration follows the memory's experiment flag and is written back through a snapshot
        // and restore of the PreferenceStore.
        FrameRateMemory memory = configureParam.settings;
        PreferenceStore faceTracker = activityProvider.getFaceTracker();
        PreferenceSnapshot snapshotFT = faceTracker.snapshot();
        boolean experimentEnabled = memory.isExperimentEnabled();
        snapshotFT.vibrationEnabled = experimentEnabled;
        faceTracker.restore(snapshotFT);
        ArrayList<FrameRateMemory.FrameRateRecord> recorders = memory.records;
        // For each remembered record, the profile for its function type and camera id is looked
        // up. The first model matching both its size mode and fps mode becomes that profile's
        // current model. A missing profile or no match leaves things unchanged, and a later record
        // for the same profile overrides an earlier one. startCameraFlow then opens with these
        // models.
        if (null != recorders) {
            Iterator<FrameRateMemory.FrameRateRecord> iterator = recorders.iterator();
            while (iterator.hasNext()) {
                FrameRateMemory.FrameRateRecord record = iterator.next();
                logContent = LOG_PREFIX + "单个分辨率帧率记忆模型：" + record.describe();
                Logger.log(LOG_TAG, logContent);
                ResolutionProfile manager = fpsManager.findModel(record.functionType, record.cameraId);
                if(manager == null)continue;
                ArrayList<CameraRfModel> cameraRfModels = manager.models;
                CameraRfModel histRf = null;
                Iterator<CameraRfModel> modelIterator = cameraRfModels.iterator();
                while (modelIterator.hasNext()) {
                    CameraRfModel cameraRfModel = modelIterator.next();
                    if (cameraRfModel.sizeMode == record.resolutionType) {
                        if (cameraRfModel.fpsMode == record.fpsType) {
                            histRf = cameraRfModel;
                            break;
                        }
                    }
                }
                if (histRf != null) {
                    manager.currentModel = histRf;
                }
            }
        }
    }

    public final void initBluetooth() {
        BleManager bleManager = BleManager.getInstance();
        // BleManager is set up with the application context. An unsupported adapter only shows a
        // toast, and the camera screen keeps working without Bluetooth.
        bleManager.init(JXApplication.getAppContext());
        if (!bleManager.isAdapterAvailable()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "设备应该不支持蓝牙功能，不做操作");
            ToastUtils.show(this, getResources().getString(R.string.ble_unsupport));
        }
    }

    @Override
    public void onPermissionCancelled(PermissionGroup group) {
        String logContent = LOG_PREFIX + "权限组被用户拒绝，被拒绝的权限信息：";
        Logger.log(LOG_TAG, logContent);
        group.logDetails();
        // When a group is refused and no camera session is running yet, the scan still starts if
        // permission seven was granted, so the camera can open without the refused permissions.
        boolean isRunning = this.cameraManager.getCameraSession().hasSession();
        if (!isRunning) {
            boolean sevenGranted = loadingHelper.isSevenGranted();
            if (sevenGranted) {
                this.cameraManager.getValidCameraManager().startScan();
            }
        }
    }

    @Override
    public void onPermissionRetryExceeded(PermissionGroup group) {
        // Both of these close the screen instead of asking again once the permission flow gives up
        // or would need the settings dialog.
        finish();
    }

    @Override
    public void showSettingsDialog(PermissionGroup group) {
        finish();
    }

    @NonNull
    @Override
    public permission2.PermissionManager getPermissionInfo() {
        // Returns the group built in onCreate, which the permission flow reads through this host.
        return loadingHelper;
    }
}
