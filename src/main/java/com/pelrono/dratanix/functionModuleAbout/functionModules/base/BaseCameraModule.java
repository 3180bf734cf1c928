/*
 * Provides the shared behaviour of a camera function mode: it implements many listener and
 * provider interfaces with empty or fixed defaults, so a concrete mode overrides only what it
 * needs, and it supplies common steps for entering and leaving a mode. init must run first,
 * because it stores the host, params and manager references that almost every other method reads.
 * onModeEntered creates a fresh session, points the frame-rate manager at the mode, pushes the
 * mode's settings to the settings server and then runs refreshCameraState. refreshCameraState
 * reconfigures overlays, tracking and hand gestures, then either requests a camera switch or
 * checks resolution, frame rate and facing. onModeExited calls stopModule, stops the record timer
 * and cancels a running countdown.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import app.pause.CountDownManager;
import app.pause.OrientationManager;
import app.pause.ThreadHelperHolder;

import recorder2.RecordTimerManager;

import camera.callback.CameraStateCallback;
import camera.callback.CameraSwitchCallback;
import camera.callback.ComponentProvider;
import camera.callback.HandTrackBtnListener;
import camera.callback.RecorderCallback;

import camera.protocol.DeviceMessage;

import app.broadcast.BroadcastRegistry;
import app.callback2.CameraFeatures;
import app.playback2.PlaybackController;
import focus.FocusManager;
import app.buffer.LogUtils;
import tracing.LogJoiner;
import app.device2.DeviceConfig;
import app.framerate.FrameRateManager;
import app.modules.FunctionModuleManager;
import app.resolution.ResolutionModel;
import app.camera5.CameraSettingsManager;
import app.camera5.CameraParams;
import app.camera6.SingleCameraManager;
import video.profile.VideoProfiles;
import camera.stabilization.StabilizationManager;
import camera2.CameraSession;
import camera.ui.CameraOverlayManager;
import device.protocol.CameraState;
import effect.EffectConfig;
import effect.EffectSnapshot;
import vft.VftSocketServer;
import filter.BeautyFilterController;
import frame.CameraFrameParams;
import session.CaptureInfo;
import session.FrameData;
import session.PlaybackState;
import finish.RecordStopInfo;
import config.AppConfigStore;
import viewer.MediaViewer;
import resolution.ResolutionUtils;
import device.CameraDeviceManager;
import capability.CameraCapabilities;
import camera3.CameraCapabilityScanner;
import params.ModuleParams;
import params.ModuleSession;
import com.pelrono.medialibrary.recorder.params.RecordParams;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.EvteMexView.JXEvteMexView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.handTrackBtn.JXHandTrackBtn;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraBottomView.JXCameraBottomView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXPanoramaNormalView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.other.JXObjectTrackingConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackGather;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackResultModel;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;
import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JX相机功能基础功能模块类
 */
public abstract class BaseCameraModule implements
        OrientationManager.OrientationListener,
        RecorderCallback,
        CameraSwitchCallback,
        BleConnectionManager.BluetoothSwitchListener,
        BleConnectionManager.BluetoothConnectionProxy,
        RecordTimerManager.InterfaceListener,
        HandTrackBtnListener,
        CountDownManager.CountDownListener,
        JXHandleTrackerManager.HandleTrackerManagerListener,
        JXObjectTrackingManager.JXObjectTrackingListener,
        BroadcastRegistry.Listener,
        JXPanoramaNormalView.TypeSelectListener,
        CameraFeatures,
        PlaybackController,
        FocusManager.AfModeProvider,
        JXZoom.ZoomChangeListener {

    /**
     * Assigned in the static initializer below and passed as the tag to every LogUtils and
     * LogJoiner call in this class.
     */
    public static final String TAG;
    /**
     * Prepended to several debug messages so base-class log lines can be told apart from subclass
     * ones.
     */
    public static final String LOG_PREFIX = "Module基类 - ";

    /**
     * Null until init runs; onCountDownTap uses it to start the countdown and openMediaUri uses it
     * to open the viewer.
     */
    public Context context = null;
    /**
     * Source of every collaborator used here; any method that reads host before init throws a
     * NullPointerException.
     */
    public ComponentProvider host;
    /**
     * Supplies funcType (the module type), dualCamera and nativePicture; the getters below read
     * these fields directly.
     */
    public ModuleParams params;
    /**
     * Held weakly so that this module does not keep the manager reachable.
     */
    public WeakReference<FunctionModuleManager> moduleManagerRef = null;

    /**
     * Main-thread handler taken from the host's device info during init.
     */
    public Handler handler;
    /**
     * Overlay layout from the host; setContentView manages only its child at index 0.
     */
    public ConstraintLayout containerLayout;

    /**
     * Set from the host in init; releaseEffectConfig and resetEffectConfig return early while it
     * is still null.
     */
    public JXCameraManager cameraManager = null;
    /**
     * Replaced on every onModeEntered, so per-entry session state never carries over from an
     * earlier entry.
     */
    public ModuleSession moduleSession;

    /** 模块功能是否已启动 */
    public boolean started = false;
    /**
     * Cleared to 0 on every mode entry.
     */
    public long startTime = 0;
    /** 是否处于当前模式中 */
    public boolean modeSwitching = false;

    /** 相机类型 - 标识当前模块需要使用的摄像头类型，4 表示未指定 */
    public int cameraType = 4;

    static {
        // Static initializer that sets the log tag used throughout the class.
        TAG = "a";
    }

    //<editor-fold desc="子类使用">
    public void setContentView(View view) {
        // Null views are ignored. Only slot 0 is replaced, and children above index 0 are left in
        // place; for example, a container holding [A, B] becomes [C, B] after setContentView(C).
        if (view == null) return;
        if (containerLayout.getChildCount() > 0) {
            // Returning when the same view is already in slot 0 avoids removing and re-adding it,
            // which would detach it from the window for a moment.
            if (containerLayout.getChildAt(0) == view) {
                return;
            }
            containerLayout.removeViewAt(0);
            containerLayout.addView(view, 0);
        } else {
            containerLayout.addView(view, 0);
        }
    }
    //</editor-fold>

    //<editor-fold desc="全景拍照页面选择类型回调">
    @Override
    public void onSelectPanoramaNormalType() {

    }

    /**
     * Panorama type callbacks are empty by default; panorama modes override them.
     */
    @Override
    public void onRestPanoramaNormalType() {

    }
    //</editor-fold>

    //<editor-fold desc="基础方法相关">
    /** 重置模块缓存的数据  */
    public void resetModule() {
        // Effects are disabled and beauty is closed first; only then are the filter, filter list
        // and mode cleared. Both steps do nothing before init.
        releaseEffectConfig();
        resetEffectConfig();
    }

    /**
     * 释放EffectConfig缓存的滤镜对象
     */
    public final void releaseEffectConfig() {
        if (cameraManager == null) return;
        EffectConfig effectCfg = EffectConfig.getInstance();
        // The config is edited through a snapshot that is written back with applySnapshot, not
        // changed field by field.
        EffectSnapshot snap = effectCfg.toSnapshot();
        snap.enabled = false;
        effectCfg.applySnapshot(snap, true);
        //关闭虚拟美颜
        BeautyFilterController beautyManager = cameraManager.getBeautyAndFilterManager();
        // Beauty is closed only when it is currently open, so a repeated reset does not call
        // closeBeauty again.
        if (beautyManager != null && beautyManager.isBeautyOpen()) {
            beautyManager.closeBeauty();
        }
    }

    public final void resetEffectConfig() {
        if (cameraManager == null) return;
        EffectConfig effectCfg = EffectConfig.getInstance();
        EffectSnapshot snap = effectCfg.toSnapshot();
        // Clears the selected filter, resets the filter list and sets mode to 1 in a single
        // snapshot write.
        snap.filter = null;
        snap.filterLists.reset();
        snap.mode = 1;
        effectCfg.applySnapshot(snap, true);
        BeautyFilterController beautyManager = cameraManager.getBeautyAndFilterManager();
        if (beautyManager != null) {
            // The custom filter is closed whenever a beauty controller exists, whether or not one
            // was active.
            beautyManager.closeCustomFilter();
        }
    }

    /**
     * 隐藏所有View对象
     */
    public void hideOverlays() {
        // Delegates to the overlay manager, which owns the overlay views.
        host.getRecorderParams().hideOverlayViews();
    }


    /**
     * 更新底部控制栏逻辑
     *
     */
    public void updateBottomBar() {
        // Full reset of the control bars, used when a mode takes over. Unlike refreshBottomBar, it
        // also hides the track choice dialog, the gesture caption and all overlays, and it uses
        // getDefaultLevel and shouldShowExtraControls instead of getFallbackLevel and
        // isBottomBarEnabled.
        CameraOverlayManager recorderParams = host.getRecorderParams();
        JXCameraBottomView bottomView = recorderParams.getCameraBottomView();
        JXBaseConstraintLayout topView = recorderParams.getCameraTopView();
        recorderParams.getCameraSideView().resetView();
        //隐藏追踪dlg
        recorderParams.hideTrackChoice();
        //隐藏识别文字
        recorderParams.hideEvteMex();
        // 使用模块默认等级
        bottomView.resetWithLevel(getDefaultLevel());

        //设置底部控制栏控制模块
        if (shouldShowExtraControls()) {
            // ResolutionUtils decides from the module type whether this is a video mode; video
            // modes get the record list, others the normal list.
            if (ResolutionUtils.isVideoMode(getModuleType())) {
                bottomView.showRecordList();
            } else {
                bottomView.showNormalList();
            }
        } else {
            // Taken in the base class, because shouldShowExtraControls returns false.
            bottomView.hideList();
        }

        topView.resetView();

        // Overlays are hidden last, after the side, bottom and top views have been reset.
        hideOverlays();
    }

    /**
     * Base default is false, so updateBottomBar hides the list unless a subclass overrides this.
     */
    public boolean shouldShowExtraControls() {
        return false;
    }

    /**
     * 刷新底部控制栏逻辑
     */
    public void refreshBottomBar() {
        // Lighter refresh that keeps the current track dialog, caption and overlays, and only
        // refreshes the side, bottom and top views.
        CameraOverlayManager recorderParams = host.getRecorderParams();
        JXCameraBottomView bottomView = recorderParams.getCameraBottomView();
        JXBaseConstraintLayout topView = recorderParams.getCameraTopView();
        recorderParams.getCameraSideView().refreshView();
        bottomView.refreshWithLevel(getFallbackLevel());

        // Defaults to true, so the base shows the record list in video modes and the photo list
        // otherwise; this uses showPhotoList, not updateBottomBar's showNormalList.
        if(isBottomBarEnabled()) {
            if (ResolutionUtils.isVideoMode(getModuleType())) {
                bottomView.showRecordList();
            }else
            {
                bottomView.showPhotoList();
            }
        }else{
            bottomView.hideList();
        }
        topView.refreshView();
    }

    /**
     * Because this is false, refreshCameraState never takes the auto-tracking branch and instead
     * checks whether the current tracking type is still supported.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isGranted() {
        return true;
    }

    public boolean isBottomBarEnabled() {
        return true;
    }

    /**
     * This and the following capability answers return fixed defaults in the base class.
     * refreshCameraState reads isEnabled, isActive, isZoomVisible and isMirrorSupported, so
     * overriding those changes how a mode is set up.
     */
    @Override
    public boolean isExposureEnabled() {
        return true;
    }

    @Override
    public boolean isFlashAvailable() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isOverlayShown() {
        return true;
    }

    @Override
    public boolean isGridVisible() {
        return true;
    }

    /**
     * Controls the zoom view in refreshCameraState; false makes it INVISIBLE, so it keeps its
     * layout space.
     */
    public boolean isZoomVisible() {
        return true;
    }

    /**
     * Gates isMirrorEnabled; when it returns false, isMirrorEnabled is false for every facing
     * code.
     */
    public boolean isMirrorSupported() {
        return true;
    }

    @Override
    public boolean isUpsideDown() {
        return true;
    }

    @Override
    public boolean isMuted() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public boolean isStabilized() {
        return true;
    }

    @Override
    public boolean isTorchOn() {
        return true;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return true;
    }

    public boolean isDualCamera() {
        // Drives getCameraFacingCode (2 or 1), getCameraMode (3 or 4) and the choice between dual
        // and single gesture captions.
        return params.dualCamera;
    }

    /**
     * When tracking is supported, refreshCameraState enables bottom item 16 if this is true and
     * disables it if false.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isFocusLocked() {
        return true;
    }

    @Override
    public boolean isTrackTypeAllowed(int type, boolean flag) {
        return true;
    }

    /**
     * Reports no switch in progress by default.
     */
    @Override
    public boolean isSwitchInProgress() {
        return false;
    }

    public int getDefaultLevel() {
        // Level passed to resetWithLevel in updateBottomBar; subclasses return their own level.
        return 99;
    }

    public int getFallbackLevel() {
        // Level passed to refreshWithLevel in refreshBottomBar.
        return 99;
    }

    public ThreadHelperHolder getThreadHolder() {
        // The thread holder is the same device-info object that init takes the main handler from.
        return host.getDeviceInfo();
    }

    public void onCountDownTap(@Nullable CameraStateCallback callback) {
        // Four outcomes. If countdown is disabled, cancelCountDown runs. If it is counting, it is
        // cancelled and the callback gets onCancelled. If it is idle and the callback is null or
        // canStart returns true, onStarted runs before start. Otherwise cancelCountDown runs.
        CountDownManager mgr = host.getEventBus();
        if (mgr.isCountDownEnabled()) {
            if (mgr.isCounting()) {
                mgr.cancel();
                if (callback != null) callback.onCancelled();
            } else if ((callback == null || callback.canStart())) {
                if (callback != null) callback.onStarted();
                mgr.start(context);
            } else {
                // Reached when the callback refuses to start; the subclass hook gets the chance to
                // reset its UI.
                cancelCountDown();
            }
        } else {
            cancelCountDown();
        }
    }
    //</editor-fold>

    // ==================================================================================
    /** 终止倒计时 */
    public void cancelCountDown() {
        // 子类可重写
    }

    @Override
    public void onFinish(int id) {
        // Routes the finish event to the same hook as a refused or disabled countdown, so one
        // override handles both.
        cancelCountDown();
    }

    /** 停止倒计时 */
    public void stopCountDownIfRunning() {
        // Cancels only when countdown is enabled and counting, and it does not call the
        // cancelCountDown hook, unlike onCountDownTap.
        CountDownManager countDownMgr = host.getEventBus();
        if (countDownMgr.isCountDownEnabled()) {
            if (countDownMgr.isCounting()) {
                // 正在进行倒计时 需要先取消倒计时
                countDownMgr.cancel();
            }
        }
    }

    /** 首次调用时启动模块功能 */
    public void startIfNeeded() {
        // The flag is set before startModule runs, so a re-entrant call from inside startModule
        // does not start the module twice; this class itself never clears the flag, even in
        // onModeExited.
        if (!started) {
            started = true;
            startModule();
        }
    }

    /**
     * Must run before any other method. host is stored first because the camera manager, handler
     * and container are all read from it.
     */
    public void init(Context context, ComponentProvider host, ModuleParams params, FunctionModuleManager moduleManager) {
        this.context = context;
        this.host = host;
        this.params = params;
        this.moduleManagerRef = new WeakReference<>(moduleManager);
        this.cameraManager = this.host.getCameraManager();
        this.handler = host.getDeviceInfo().getMainHandler();
        this.containerLayout = host.getRecorderParams().getOverlayLayout();
    }

    public int getModuleType() {
        // The module type is used as the mode id in syncRecordParams, refreshCameraState,
        // applySwitchInfo and the frame-rate manager lookups.
        return params.funcType;
    }

    //<editor-fold desc="四大生命周期函数">
    public void onModeEntered() {
        LogUtils.error(TAG, "功能模式切换到 - " + getClass().getSimpleName());
        // Entry order: set the flag, clear startTime, create a new session, switch the frame-rate
        // manager if a device is open, sync the settings server, then refresh the camera state.
        modeSwitching = true;
        startTime = 0;
        moduleSession = new ModuleSession();
        int cameraState = getModuleType();
        FrameRateManager frameManager = cameraManager.getResolutionAndFrameManager();
        CameraDevice currentDevice = cameraManager.getSingleDeviceManager().getCameraDevice();
        // With no open device the frame-rate switch is skipped; refreshCameraState can still
        // restart the session or request a camera switch later.
        if (currentDevice != null) {
            frameManager.switchCamera(cameraState, currentDevice);
        }
        // Settings are pushed before refreshCameraState, so the server already holds the new mode
        // when the camera is reconfigured.
        syncRecordParams();
        refreshCameraState();
    }

    /**
     * 是否可以截取原生图
     * @return
     */
    public boolean needNativePicture(){
        // refreshCameraState copies this into the switch request when a different camera is
        // needed.
        return params.nativePicture;
    }

    public void onModeExited() {
        // Exit order: clear the flag, let the subclass stop, stop the record timer if present,
        // then cancel a running countdown.
        modeSwitching = false;
        stopModule();
        if (cameraManager != null && cameraManager.getRecordTimerManager() != null) {
            cameraManager.getRecordTimerManager().stopTimer();
        }
        stopCountDownIfRunning();
    }

    /**
     * Called first in onModeExited, before the timer and countdown are stopped.
     */
    public abstract void stopModule();

    //</editor-fold>

    /**
     * 开始启动模块功能
     * 这里是启动各个模块功能的入口
     */
    public abstract void startModule();

    //<editor-fold desc="CountDownManager">
    @Override
    public void onDurationChanged(long duration) {

    }

    /**
     * Countdown and timer callbacks are empty in the base; modes that show a countdown or timer
     * override them.
     */
    @Override
    public void onTick(int id) {

    }

    @Override
    public void onCountDownCancelled() {

    }

    @Override
    public void onCountDownCompleted() {

    }

    /**
     * Receives the time the timer started; no action in the base.
     */
    @Override
    public void onTimerStarted(Date date) {

    }

    @Override
    public void onTimerStopped() {

    }

    //</editor-fold>

    //<editor-fold desc="OrientationListener">
    @Override
    public void onAngleChanged(int angle) {

    }

    /**
     * Orientation and progress callbacks do nothing unless overridden.
     */
    @Override
    public void onProgressUpdate(int value, int extra) {

    }

    @Override
    public void onModeSelected(int mode) {

    }
    //</editor-fold>

    //<editor-fold desc="ContentVisibility">
    @Override
    public void onBleServicesReady() {

    }

    /**
     * Bluetooth service and connection callbacks are empty defaults.
     */
    @Override
    public void onBleServicesDisabled(JXDeviceModel model) {

    }

    @Override
    public void onConnectedFinish() {

    }

    @Override
    public void onServicesDiscovered() {

    }
    //</editor-fold>

    // ==================================================================================

    //<editor-fold desc="BLE">
    @Override
    public void onDeviceBonded(JXDeviceModel deviceInfo) {

    }

    @Override
    public void onDeviceDisconnected(JXDeviceModel deviceInfo) {

    }

    /**
     * Record pause and resume callbacks receive the file path and record params; they are empty
     * here.
     */
    @Override
    public void onRecordPause(String path, RecordParams params) {

    }

    @Override
    public void onRecordResume(String path, RecordParams params) {

    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {

    }

    @Override
    public void onBluetoothOn() {

    }

    @Override
    public void onBluetoothOff() {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel device) {
    }

    @Override
    public void onDeviceDisconnecting(JXDeviceModel device) {
    }

    @Override
    public void onDeviceRemoved(JXDeviceModel device) {

    }

    @Override
    public void onDeviceUpdated(JXDeviceModel device) {

    }

    @Override
    public void onConnectingStart(JXDeviceModel device) {

    }

    @Override
    public void onBondRemoved(JXDeviceModel device) {

    }

    @Override
    public void onBondCancelled(JXDeviceModel device) {

    }

    /**
     * Scan results are ignored by default.
     */
    @Override
    public void onDevicesFound(ArrayList<JXDeviceModel> devices) {

    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanStopped() {

    }

    /**
     * Raw device data arrives with its key, bytes and parsed message; no handling in the base.
     */
    @Override
    public void onDataReceived(int key, JXDeviceModel device, byte[] valueBytes, DeviceMessage message) {

    }

    @Override
    public void onDeviceDeleted(@Nullable JXDeviceModel device) {

    }
//</editor-fold>

    //<editor-fold desc="onRecord">
    @Override
    public void onRecordStateChanged(int index) {

    }

    /**
     * Recorder callbacks in this group are empty, so only recording modes react to them.
     */
    @Override
    public void onTimeUpdate(long timestamp) {

    }

    /**
     * A recording surface becoming ready is ignored unless a subclass overrides this.
     */
    @Override
    public void onSurfaceReady(@NonNull Surface surface, RecordParams recParams) {


    }

    @Override
    public void onTextureFrame(int textureId, int width, int height, long presentationTimeUs) {

    }

    @Override
    public void onFrameRendered(int textureId, int width, int height, long presentationTimeUs) {

    }

    @Override
    public void onSurfaceChanged(@NonNull Surface surface, RecordParams recParams) {

    }

    @Override
    public void onByteFrame(ByteBuffer data, int size, int type) {

    }

    @Override
    public void onRecordError(String path, RecordParams recParams) {

    }

    @Override
    public void onRecordPrepared(String savePath, RecordParams recParams) {

    }

    @Override
    public void onRecordProgress(String path, double size, RecordParams recParams, RecordStopInfo recordStopInfo) {

    }

    @Override
    public void onRecordTimeChanged(long timeMs) {

    }

    @Override
    public void onRecordFinish(String path, RecordParams recParams) {

    }

    @Override
    public void onRecordStart(Date executeTime, long timeMillis) {

    }

    @Override
    public void onRecordStop(String path, RecordParams recParams) {

    }

    @Override
    public void onRecordReset() {

    }

    @Override
    public void onDragStart(float rawX, float rawY) {

    }

    @Override
    public void onDragMove(float rawX, float rawY) {

    }

    @Override
    public void onDragEnd(float rawX, float rawY, boolean cancelled) {

    }

    /**
     * A saved recording is reported with its stop info; no action here.
     */
    @Override
    public void onRecordSaved(String path, RecordParams recParams, RecordStopInfo recordStopInfo) {

    }
    //</editor-fold>


    /**
     * 同步功能模块的参数
     */
    public void syncRecordParams() {
        // Fills the server's client settings from the current mode: active is set, funcType is the
        // module type, connectedDevice comes from the Bluetooth manager, and panoramaNormalType
        // comes from the app config.
        JXCameraManager cMgr = host.getCameraManager();
        int modeId = getModuleType();
        boolean isBondedDevice = BleConnectionManager.getInstance().hasConnectedDevice();
        // 32 表示不支持追踪
        boolean isCanTrack = getTrackType() != 32;
        // The camera params' flashMode value is what gets sent as fixedTimeType.
        int engineerTime = host.getMediaSource().getCameraParams().flashMode;
        int panoramaType = cMgr.getAppConfigureManager().toParam().panoramaType;
        VftSocketServer webServer = host.getResourceLoader();
        // The settings object from the server is changed in place and written back with
        // applySettings.
        CameraState clientInfo = webServer.getClientSettings();
        clientInfo.active = true;
        clientInfo.funcType = modeId;
        clientInfo.fixedTimeType = engineerTime;
        clientInfo.connectedDevice = isBondedDevice;
        clientInfo.canTrack = isCanTrack;
        clientInfo.panoramaNormalType = panoramaType;
        webServer.applySettings(clientInfo, true, false);
    }

    // ==================================================================================

    /**==========================================================================
     *                                手势追踪监听代理方法
     *
     */
    @Override
    public void handleTracker_handTrackSuccess(int gestureName, boolean isNeedShowExplain) {

    }

    /**
     * 开启手势追踪
     * @param isNeedShowExplain 是否需要展示识别到的手势
     */
    @Override
    public void handleTracker_startHandTrackerWithIsNeedShowExplain(boolean isNeedShowExplain) {

    }

    /**
     * Hand-tracker start and stop requests are ignored by default.
     */
    @Override
    public void handleTracker_stopHandTracker() {

    }

    /**
     * 现在支持的追踪类型，32 表示不支持追踪
     */
    @Override
    public int getTrackType() {
        // With the base value 32, refreshCameraState disables item 16 and hides the track content,
        // and syncRecordParams reports canTrack as false. Other values are treated as bit masks of
        // track types.
        return 32;
    }

    @Override
    public void jxObjectTracking_trackingObj(JXTrackResultModel obj, Rect boundRect, float boundRow, float boundCol) {

    }

    @Override
    public void jxObjectTracking_updateTrackingRectFinish(RectF rectF) {

    }

    @Override
    public void jxObjectTracking_trackingTooSmall() {

    }

    @Override
    public void jxObjectTracking_trackingFail() {

    }

    @Override
    public void jxObjectTracking_objectTrackingConfigure(JXObjectTrackingConfigure configure) {

    }

    @Override
    public void jxObjectTracking_startTracking(JXObjectTrackingConfigure configure) {

    }

    /**
     * 结束追踪
     */
    @Override
    public void jxObjectTracking_endTracking(JXCloseTrackConfigure configure) {

    }

    @Override
    public void onBtnClicked() {

    }

    @Override
    public boolean isBtnTracked(JXHandTrackBtn btn) {
        // Every hand-track button counts as tracked by default.
        return true;
    }

    @Override
    public void onBtnAttached(JXHandTrackBtn btn) {

    }

    /**
     * 刷新手势Btn的状态
     */
    @Override
    public void refreshTrackBtnState() {

    }

    /**
     * Tracking state and rectangle changes are not handled in the base.
     */
    @Override
    public void onTrackingStateChanged(boolean tracking) {

    }

    @Override
    public void onTrackRectChanged(RectF rect, int width, int height, @Nullable RectF lastRect) {

    }

    @Override
    public void onTrackReset() {

    }

    /**
     * Order matters. Overlays and shot mode are reset first, then tracking UI, then hand gestures,
     * and last the camera: a switch when the module needs a different camera id, otherwise
     * resolution and frame rate, then facing, then stabilization and preview size.
     */
    public void refreshCameraState() {
        JXCameraManager cMgr = host.getCameraManager();
        CameraSession cameraSession = cMgr.getCameraSession();
        BleConnectionManager conMgr = BleConnectionManager.getInstance();
        CameraDeviceManager validDevManager = cMgr.getValidCameraManager();
        SingleCameraManager singleCameraManager = cMgr.getSingleDeviceManager();
        FrameRateManager frameManager = cMgr.getResolutionAndFrameManager();
        StabilizationManager stabilizationManager = cMgr.getStabilizationManager();
        CameraOverlayManager recorderParams = host.getRecorderParams();
        JXTrackingDlgView trackChoiceView = recorderParams.getTrackChoiceView().getTrackingDlgView();
        JXCameraBottomView bottomView = recorderParams.getCameraBottomView();
        int funcType = getModuleType();
        boolean isDualMode = isDualCamera();

        // Refreshes the Bluetooth state before the UI is reconfigured.
        conMgr.refreshState();
        recorderParams.getZoomView().setVisibility(isZoomVisible() ? View.VISIBLE : View.INVISIBLE);

        // Item 32 is always enabled here; item 16 is decided in the tracking section below.
        bottomView.enableItem(32, 0);

        CameraSettingsManager cameraSettings = host.getMediaSource();
        CameraParams params = cameraSettings.getCameraParams();
        // The previous shot mode is saved before it is forced to 0. For example, if it was 2,
        // params are written with 0 and then setMode(1, false) runs. funcTypeMatched is true only
        // for module type 2.
        int originShotMode = params.shotMode;
        params.funcTypeMatched = funcType == 2;
        params.shotMode = 0;
        cameraSettings.applyParams(params);
        if (originShotMode != 0) {
            cameraSettings.setMode(1, false);
        }

        // 根据当前支持的追踪类型 重新更新 trackDlgView 和 trackBtnView
        int newTrackType = getTrackType();
        JXTrackGather trackGather = cameraManager.getTrackGather();
        // The track choice is hidden on every refresh, before deciding what content it should
        // hold.
        recorderParams.hideTrackChoice();
        if (newTrackType == 32) {
            bottomView.disableItem(16, 0);
            // 当前模式不支持任何追踪要求 隐藏所有追踪相关的View
            trackChoiceView.hideTrackContent(32);
        } else {
            // 判断内部的追踪选项是否相同
            if (trackChoiceView.getShowingContentTrackTypes() != newTrackType) {
                // 当前新支持的追踪类型和chooseView内部的追踪类型不相同，装载新的支持类型
                trackChoiceView.loadTrackTypes(newTrackType, true);
            }

            // Tracking is supported here, so item 16 follows isEnabled.
            if (isEnabled()) {
                bottomView.enableItem(16, 0);
            } else {
                bottomView.disableItem(16, 0);
            }

            // 判断自动追踪是否正在自动追踪中。
            if (isActive()) {
                // Reached only when a subclass reports active auto tracking; the content is
                // hidden.
                trackChoiceView.hideTrackContent(32);
            } else {
                // 判断当前正在执行的追踪类型是不是在支持范围内。若不在 应该 隐藏trackDlgView。
                int currentTrackType = trackGather.tracker_getTrackingType();
                // Keeps the current tracking only if all its bits lie inside the new mask. For
                // example, new 3 and current 2 gives 3&2=2, so it stays; current 4 gives 3&4=0, so
                // it is hidden. A current value of 32 means nothing is tracking.
                if (currentTrackType != 32 && (newTrackType & currentTrackType) != currentTrackType) {
                    // 当前有追踪，但是当前追踪类型不在支持范围内
                    trackChoiceView.hideTrackContent(32);
                }
            }
        }

        // 手势识别
        JXEvteMexView evteMexView = recorderParams.getEvteMexView();
        // evteMexView may be null and is checked at each use. handTrackBtn is used without
        // a check.
        JXHandTrackBtn handTrackBtn = recorderParams.getHandTrackBtn();
        JXHandleTrackerManager handleTrackerManager = cMgr.getHandleTrackerManager();
        // 功能类型在 6 的掩码范围内才支持手势
        boolean isConsSurving = (funcType & 6) == funcType;
        // Gestures need funcType to use only bits of 6. Type 2, 4 or 6 passes, and 0 passes too
        // (0&6=0). Type 1 (1&6=0) and type 8 do not.
        if (!isConsSurving) {
            // Unsupported mode: reset and hide the button, hide the caption if its view exists,
            // and, if gesture recognition was open, close it and cancel a running countdown.
            handTrackBtn.resetTrackState();
            handTrackBtn.hideTrackBtn();
            if (evteMexView != null) recorderParams.hideEvteMex();
            // 停止手势识别
            boolean wasOpeningHandleGesture = handleTrackerManager.getIsOpeningHandleGesture();
            if (wasOpeningHandleGesture) {
                handleTrackerManager.closeHandleGesture();
                CountDownManager mgr = host.getEventBus();
                if (null != mgr) {
                    if (mgr.isCountDownEnabled()) {
                        if (mgr.isCounting()) {
                            // 正在进行倒计时 需要先取消倒计时
                            mgr.cancel();
                        }
                    }
                }
            }
        } else {
            // Supported mode: show the button and choose the dual or single caption from
            // isDualCamera.
            handTrackBtn.showTrackBtn();
            if (evteMexView != null) {
                if (isDualMode) {
                    evteMexView.showDualCaption();
                } else {
                    evteMexView.showSingleCaption();
                }
            }

            // Gestures are opened automatically only on the secondary variant, and only when they
            // are not already open and the user has not closed them.
            if (DeviceConfig.isSecondaryVariant()
                    && !handleTrackerManager.getIsOpeningHandleGesture()
                    && !handleTrackerManager.isUserCloseHandGesture()) {
                boolean isCloseHand = false;
                String utilityCameraId = singleCameraManager.getCameraId();
                if (utilityCameraId != null) {
                    ResolutionModel model = frameManager.findModel(funcType, utilityCameraId);
                    if (model != null) {
                        CameraFrameParams param = model.currentModel;
                        if (param != null) {
                            // If the camera id, the model or its current params is missing,
                            // isCloseHand stays false and gestures are opened.
                            isCloseHand = param.isHandGestureBlocked();
                        }
                    }
                }
                if (isCloseHand) {
                    handleTrackerManager.closeHandleGesture();
                }
                else {
                    handleTrackerManager.openHandleGesture(false);
                }
            }
        }

        // 判断当前module要求的摄像头与当前摄像头是否一致，不同则切换摄像头；一致再判断分辨率是否一致

        CameraCapabilities cap = validDevManager.getCapabilities();
        int currentLensState = singleCameraManager.getLensState();
        String currentCameraId = singleCameraManager.getCameraId();
        CameraCapabilityScanner matchedScanner = null;
        if (cap != null && currentCameraId != null ) {
            // 未指定(4)时按普通摄像头(0)处理
            int expectCameraType = this.cameraType;
            // The unspecified type 4 is looked up as type 0.
            if (expectCameraType == 4) {
                expectCameraType = 0;
            }
            LogUtils.debug(TAG, LOG_PREFIX + "当前Module要求的摄像头类型： "+expectCameraType);
            // Only the first scanner for the current lens state and the expected type is used.
            // matchedScanner stays null when capabilities or the camera id are missing, when no
            // scanner exists, or when the scanner is already the current camera.
            List<CameraCapabilityScanner> scanners = cap.findScanners(currentLensState, expectCameraType);
            CameraCapabilityScanner scanner = scanners.isEmpty() ? null : scanners.get(0);
            if(scanner != null && !scanner.cameraId.equals(currentCameraId)) {
                matchedScanner = scanner;
            }
        }

            if (null != matchedScanner) {

                ResolutionModel model = frameManager.findModel(funcType, matchedScanner.cameraId);
                if (model == null) {
                    // With no resolution model for the target camera, the rest of the refresh is
                    // skipped, including the zoom and focus reset.
                    return;
                }
                CameraFrameParams target = model.currentModel;

                // Switch request of type 2, carrying the target camera's current frame params and
                // this module's native-picture setting.
                JXCameraSwitchInfo info = new JXCameraSwitchInfo(2, target);

                info.isNeedTakeNativePicture = needNativePicture();
                // isCanIgnore returns isWantToCloseCameraProgress of the info it is given.
                info.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                    @Override
                    public boolean isCanIgnore(@NonNull JXCameraSwitchInfo info) {
                        return info.isWantToCloseCameraProgress();
                    }
                };
                LogUtils.debug(TAG, "Module基类 - 当前module要求使用的摄像头类型 和 当前正在使用的摄像头类型不一致，需要切换摄像头，新摄像头id：" + info.newCameraId + "分辨率信息："+target.describe());
                cMgr.switchCamera(info);
            } else {
                LogUtils.debug(TAG, "Module基类 - 当前module要求使用的摄像头类型 和 当前正在使用的摄像头类型一致，不需要切换摄像头");
                // Same camera: zoom and focus are reset and the lens-switch button is shown again.
                cameraManager.getZoomManager().resetZoom();
                cameraManager.getFocusManager().resetFocus();
                // 在此处重新显示切换镜头按钮
                if (bottomView.getSwitchLenImageBtn() != null) {
                    bottomView.getSwitchLenImageBtn().setVisibility(View.VISIBLE);
                }

                if (cameraSession.hasActiveSession()) {
                    PlaybackState sessionInfo = cameraSession.getPlaybackState();

                    ResolutionModel model = frameManager.getCurrentModel();
                    CameraFrameParams target = model.currentModel;

                    // Set when either resolution or frame rate differs. For example, session 1080p
                    // at 30 against target 1080p at 60 has equal resolution, so the frame-rate
                    // check sets it and updateFrameRate runs.
                    boolean framerateChanged = sessionInfo.resolution != target.resolution;
                    if (!framerateChanged) {
                        framerateChanged = sessionInfo.frameRate != target.frameRate;
                    }

                    if (framerateChanged) {
                        LogUtils.debug(TAG, "Module基类 - 当前功能模式需要显示的分辨率和正在显示的分辨率不一致，准备切换分辨率." + " 目标分辨率："+target.describe() + "  当前分辨率： " + sessionInfo.describe());
                        frameManager.updateFrameRate(funcType, target);
                    } else {
                        LogUtils.debug(TAG, "Module基类 - 当前功能模式需要显示的分辨率和正在显示的分辨率一致，不需要切换分辨率，" + " 目标分辨率："+target.describe() + "  当前分辨率： " + sessionInfo.describe());
                        // Same resolution but a different facing code triggers a type 5 switch.
                        // Its native-picture flag comes from model.autoMode, not from
                        // needNativePicture.
                        if (sessionInfo.cameraFacingCode != getCameraFacingCode()) {
                            JXCameraSwitchInfo temp = new JXCameraSwitchInfo(5, target);
                            temp.isNeedTakeNativePicture = model.autoMode;
                            temp.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                                @Override
                                public boolean isCanIgnore(@NonNull JXCameraSwitchInfo info) {
                                    return info.isWantToCloseCameraProgress();
                                }
                            };
                            cMgr.switchCamera(temp);
                        } else {
                            // Nothing needs switching: show the visual effect, align stabilization
                            // with isMirrorEnabled, and resize the preview only if its size is not
                            // ready.
                            recorderParams.showVisualEffect(true);
                            boolean shouldMirror = isMirrorEnabled();
                            // 和当前状态不一致的时候才操作
                            if(stabilizationManager.isStabilizationEnabled() != shouldMirror){
                                // Written only when it differs from the current value, which
                                // avoids needless reconfiguration.
                                stabilizationManager.setStabilizationEnabled(shouldMirror);
                            }
                            if (!sessionInfo.previewSizeReady) {
                                resetPreviewSize();
                            }
                        }
                    }
                } else if (singleCameraManager.isOpened()) {
                    // session still null , but device already opened
                    CameraFrameParams target = frameManager.getCurrentModel().currentModel;
                    // No active session but an open device: updateFrameRate with the current model
                    // restarts the session. If neither holds, nothing is done.
                    LogUtils.debug(TAG, LOG_PREFIX + "当前session已关闭，但摄像头已打开，准备重启session, 目标分辨率："+target.describe());
                    frameManager.updateFrameRate(funcType, target);
                }
            }

    }

    /**
     * 只重新执行 修改预览分辨率功能。
     */
    public void resetPreviewSize() {
        // Builds a resize request from the current frame params and passes it to the camera
        // manager. Nothing happens when there is no preview surface object.
        FrameRateManager frameManager = cameraManager.getResolutionAndFrameManager();
        CameraFrameParams param = frameManager.getCurrentModel().currentModel;

        JXPreviewSurfaceObj obj = cameraManager.getPreviewSurfaceObj();
        if (null == obj) return;
        int videoWidth = param.width;
        int videoHeight = param.height;
        boolean needVideoNativePreview = param.needVideoNativePreview();
        // The filter and output size come from VideoProfiles.toSize, while preview and follow
        // sizes are taken from the params as they are, so the two can differ.
        Size size = VideoProfiles.toSize(videoWidth, videoHeight);
        JXRenderResetPreviewSizeParam p = new JXRenderResetPreviewSizeParam();
        p.previewSurfaceObj = obj;
        p.filterAndOutputFilterWidth = size.getWidth();
        p.filterAndOutputFilterHeight = size.getHeight();
        p.previewWidth = videoWidth;
        p.previewHeight = videoHeight;
        p.followPreviewWidth = param.followWidth;
        p.followPreviewHeight = param.followHeight;

        p.isHaveToNeedVideoNativePreview = needVideoNativePreview;
        // Marks the resize as a direct call, not one triggered by a session start.
        p.isTriggerBySessionWillStart = false;

        LogUtils.debug(TAG, LOG_PREFIX + "触发resetPreviewSize函数，现在将调整渲染流程使用的尺寸，如滤镜尺寸，视频录制尺寸，相机采集数据输出到的PreviewOutputTexture的尺寸等");
        cameraManager.previewSurfaceTexture_previewSizeChange(p);
    }

    /**
     * 拍照，拍摄模式为 2 时开启闪光灯
     */
    public void takePicture() {
        // Flash is requested only when shotMode is 2. refreshCameraState resets shotMode to 0 on
        // every mode entry.
        boolean isOpenFlash;
        if (host.getMediaSource().getCameraParams().shotMode == 2) {
            isOpenFlash = true;
        } else {
            isOpenFlash = false;
        }
        JXCameraPictureConfigure configure = new JXCameraPictureConfigure();
        configure.isOpenPhotoFlash = isOpenFlash;
        cameraManager.picture_takePicture(configure);
        if (!isOpenFlash) {
            // The shutter effect plays right after the request and only without flash.
            showShutterEffect();
        }
    }

    public void showShutterEffect() {
        host.getRecorderParams().playShutterEffect();
    }

    /**
     * 配置允许时用外部查看器打开媒体文件
     */
    public boolean openMediaUri(Uri uri) {
        // Returns true when the configured external viewer was used; false tells the caller to
        // open the media itself.
        if (AppConfigStore.getInstance().getConfig().openWithViewer) {
            MediaViewer.open(context, uri);
            return true;
        }
        return false;
    }

    //<editor-fold desc="JXPanoramaNormalView Callback">
    @Override
    public void onPanoramaStart() {

    }
    //</editor-fold>

    //<editor-fold desc="PlaybackController">
    @Override
    public void onSwitchStarted(PlaybackState info) {}

    /**
     * Camera switch and session callbacks from the playback controller are empty by default.
     */
    @Override
    public void onSwitchCompleted(JXCameraSwitchInfo params, PlaybackState info) {}

    @Override
    public void onSwitchFinished(JXCameraSwitchInfo params) {}

    @Override
    public void onSwitchCancelled(JXCameraSwitchInfo params) {}

    @Override
    public void onSwitchFailed(String reason, JXCameraSwitchInfo params) {}

    @Override
    public void onSwitchResult(JXCameraSwitchInfo params, boolean success) {}

    @Override
    public void onPreviewSizeWillReset(JXRenderWillResetParam p) {}

    @Override
    public void onPreviewSizeReset(@NonNull JXRenderResetPreviewSizeParam param) {}

    @Override
    public void onSwitchStateChanged(boolean switching, PlaybackState info, JXCameraSwitchInfo params) {}

    @Override
    public void onSwitchStateUpdated(boolean switching, PlaybackState info) {}

    @Override
    public void onPreviewRequestBuilt(CaptureRequest.Builder b, int templateId, @Nullable PlaybackState sessionInfo) {}

    @Override
    public void onSessionConfigured(@NonNull CameraCaptureSession session, PlaybackState info, boolean switching) {}

    @Override
    public void onPreviewStateChanged(PlaybackState info, boolean switching) {}

    /**
     * Native JPEG bytes and bitmaps are not consumed in the base.
     */
    @Override
    public void onNativeImageBytes(byte[] jpegData, int width, int height) {}

    @Override
    public void onBitmapReady(Bitmap bitmap) {}

    @Override
    public void onCaptureInfo(CaptureInfo info) {}

    @Override
    public void onFrameData(FrameData data) {}
    //</editor-fold>

    @Override
    public void onResume() {

    }

    public int getCameraFacingCode() {
        // refreshCameraState compares this with the session's facing code: 2 for dual, 1
        // otherwise.
        return isDualCamera() ? 2 : 1;
    }

    @Override
    public int getCameraMode() {
        // Reports camera mode 3 for dual and 4 otherwise.
        return isDualCamera() ? 3 : 4;
    }

    /** 防抖是否需要开启 */
    public boolean isMirrorEnabled() {
        // Decides whether stabilization should be on. Facing code 1 (single camera) always gives
        // false; otherwise it returns the params' gridOn value when isMirrorSupported allows it.
        // For example, dual with gridOn true gives true.
        if (getCameraFacingCode() == 1) {
            return false;
        }
        boolean isEnable = host.getMediaSource().getCameraParams().gridOn;
        return isMirrorSupported() ? isEnable : false;
    }

    public void applySwitchInfo(JXCameraSwitchInfo info) {
        // Adjusts a pending switch so it opens the camera type this module wants. A null info, or
        // cameraType 4 (unspecified), leaves it unchanged.
        if (null == info) return;

        int currentFunType = getModuleType();
        JXCameraManager cMgr = host.getCameraManager();
        FrameRateManager frameManager = cMgr.getResolutionAndFrameManager();
        // 未指定摄像头类型时使用原有的
        if (this.cameraType != 4) {
            // 当前模块想要的摄像头
            CameraDeviceManager validDevManager = cMgr.getValidCameraManager();
            CameraCapabilities cap = validDevManager.getCapabilities();
            if (cap == null) return;

            // Looked up by the new facing of the switch and this module's camera type; only the
            // first scanner is used.
            List<CameraCapabilityScanner> scanners = cap.findScanners(info.newCameraFacing, this.cameraType);
            if (scanners.isEmpty()) return;

            // 这里判断出需要开启的新摄像头id
            String maybeNewCameraId = scanners.get(0).cameraId;

            ResolutionModel model = frameManager.findModel(currentFunType, maybeNewCameraId);
            // If capabilities, scanners or a model are missing, info keeps its original camera and
            // preset values.
            if (model == null) return;
            CameraFrameParams target = model.currentModel;

            // Overwrites the camera id, preset size, fps and high-fps flag with the target model's
            // current params.
            info.newCameraId = maybeNewCameraId;
            info.presetWidth = target.width;
            info.presetHeight = target.height;
            info.fps = target.fps;
            info.isHighFps = target.highFps;

            LogJoiner.debug("Module基类 - 切换前后摄像头时当前module要求的摄像头类型非普通摄像头类型，新摄像头id: ", maybeNewCameraId, TAG);
        }
    }

    /**
     * Zoom, drag and gesture callbacks in this group do nothing unless overridden.
     */
    @Override
    public void onMoveFinished(float boundRow, float boundCol) {
    }

    @Override
    public void onZoomStep(float scale, float zoomStartScale) {
    }

    @Override
    public void onOffsetApplied(float oldPx, float newPx) {
    }

    @Override
    public void onPositionChanged(float w, float h, boolean finished) {
    }

    @Override
    public void onScrollBy(float w, float h) {
    }

    @Override
    public void onDragTo(float rawX, float rawY, boolean cancelled) {
    }

    @Override
    public void onRegionChanged(float w, float h, float l, float t) {
    }

    @Override
    public void onScaleChanged(float w, float h) {
    }

    @Override
    public void onFlingEnd(float w, float h) {
    }

    @Override
    public void onTapAt(float x, float y) {
    }

    @Override
    public void onHoldStart() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onHideStart() {
    }

    @Override
    public void onAnimationFinished() {
    }

    @Override
    public void onSwipeMove(float dx, float dy) {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onCollapse() {
    }

    /**
     * Broadcast actions are ignored by default.
     */
    @Override
    public void onAction(String action, Intent intent) {
    }

    /**
     * Camera switch start and open events are empty hooks for subclasses.
     */
    @Override
    public void onCameraSwitchStarted(CameraDevice cameraDevice, JXCameraSwitchInfo info) {

    }

    @Override
    public void onCameraSwitchOpened(CameraDevice device, CameraCharacteristics cc, boolean isFirstCamera, JXCameraSwitchInfo info) {
    }

    /**
     * Camera device errors are not handled in the base class.
     */
    @Override
    public void onCameraError(CameraDevice camera, int error) {

    }

}
