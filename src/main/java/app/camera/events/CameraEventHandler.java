/*
 * Routes camera, gimbal (Bluetooth device), orientation, screen, idle, polling and message-dialog
 * callbacks from the camera page to the components that react to them. Each callback reads its
 * collaborators fresh through cameraHost (a ModuleManager) and its host ComponentProvider, updates
 * shared managers and views, and then usually forwards the event to the current module or to every
 * non-null module. The Camera2-related callbacks share resolution and frame-rate state through the
 * CameraFpsManager, and a failed 60 fps setup ends in enable60FpsExperiment, which requests a new
 * camera switch. Raw gimbal replies enter through onDeviceData, which runs the handle* methods in
 * a fixed order before module dispatch, while onPollTick periodically sends battery and status
 * queries and decides when to show the preview-pause screen. Most Bluetooth callbacks do nothing
 * unless the host activity exists and is in the foreground.
 */
package app.camera.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.BatteryManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.debug.CameraActivityTracker;
import app.log.LogHelper;
import app.camera.beauty.BeautyFilterController;
import app.ble.BleManager;
import app.notification.NotificationRegistrar;
import app.model2.CameraInfo;
import app.catalog.ItemTable;
import camera.capture.CameraCapabilities;
import camera.capture.CaptureResultState;
import camera.capture.SessionResolutionInfo;
import camera.capture.CameraStateFlags;
import app.protocol2.Frame;
import app.camera.callback.CameraEventListener;
import app.camera.callback.ComponentProvider;
import app.config4.AppConfigManager;
import app.device.CountDownManager;
import app.device.FlagHolder;
import app.device.MainThreadHelper;
import app.device.OrientationManager;
import app.device.QueryPoller;
import data.DeviceCodecInfo;
import data.DeviceState;
import device.DeviceTypes;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.camera.settings.SettingsSnapshot;
import app.camera.exposure.ExposureCompensationManager;
import camera.exposure.ExposureManager;
import media.ringtone.SwitchState;
import camera.CameraModes;
import app.device2.DeviceConfig;
import app.device2.DeviceType;
import focus.FocusManager;
import app.idle.IdleTimer;
import iso.IsoManager;
import app.camera.ui.CameraLayoutController;
import app.activity.ActivityHolder;
import app.gl.Logger;
import app.modulemanager.ModuleManager;
import parameter.AutoParameterTypes;
import app.camera.profile.ResolutionProfile;
import protocol.CommandBuilder;
import protocol.FrameCodec;
import protocol.FrameInfo;
import app.camera.move.MoveRequest;
import app.camera.fps.CameraFpsManager;
import app.settings.PreferenceSnapshot;
import download.model.CameraRfModel;
import app.screen.ScreenStateMonitor;
import ui.search.BluetoothSearchDialog;
import app.util.ViewRotationUtils;
import events.ClickEventHandler;
import camera2.CameraSessionManager;
import app.camera3.CameraSettings;
import app.camera3.CameraSnapshot;
import toast.ToastUtils;
import app.util.DeviceTypeCache;
import app.util.ThreadUtils;
import camera.filter.CameraFilter;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.album.AlbumActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.previewPause.JXPreviewPauseActivity;
import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.JXCameraBottomView;
import com.pelrono.dratanix.components.camera.autoParameter.JXAutoParameterView;
import com.pelrono.dratanix.components.camera.focus.JXFocusView;
import com.pelrono.dratanix.components.camera.manualParameter.JXManualParameterView;
import com.pelrono.dratanix.components.camera.resolution.JXResolutionView;
import com.pelrono.dratanix.components.camera.settingMenu.JXSettingMenuView;
import com.pelrono.dratanix.components.camera.tracking.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.components.other.JXBleConnectStatusView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.base.JXMediaPipeManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackGather;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single instance is the listener for all eleven interfaces, so every callback below shares the
 * same fields. Apart from deviceConnector and currentRulerType, the class keeps no state of its
 * own: managers, views and the current module are looked up through cameraHost on every call.
 * Because of this, a callback sees whatever module is current at the moment it runs, not the
 * module that was current when the event was produced.
 */
public class CameraEventHandler implements
        CameraEventListener,
        OrientationManager.OrientationListener,
        BleManager.ConnectProxy,
        BleManager.SwitchProxy,
        ScreenStateMonitor.ScreenStateListener,
        IdleTimer.IdleListener,
        FocusManager.AfModeProvider,
        JXZoom.ZoomCallback,
        CameraFpsManager.FpsCallback,
        QueryPoller.PollCallback,
        MessageDialog.MessageListener
{

    /**
     * Log tag passed to every Logger call here. getTag exposes it statically so the anonymous
     * Runnable and listener classes can log with the same tag.
     */
    public static final String TAG = "d";

    /**
     * Prefix put in front of most log messages from this class so its lines can be grouped when
     * reading logs.
     */
    public static final String LOG_PREFIX = "other逻辑类 - ";

    /**
     * Context supplied at construction. Only the constructor's ScreenStateMonitor and the
     * connect-timeout toast use it; other methods take cameraHost.cameraHelper or the host
     * activity as their context instead.
     */
    public Context context;

    /**
     * Central access point for modules and for the host ComponentProvider. Nearly every method
     * dereferences it and its host without a guard; only tryStopRecordingPreview and the delayed
     * search-dismiss task in onDeviceConnected check it for null.
     */
    public ModuleManager cameraHost;

    public static final int STATE_NONE = 0;
    public static final int STATE_FIRST = 1;
    public static final int STATE_SECOND = 2;

    //当前自动/手动调整参数的类型
    public int currentRulerType;

    /**
     * Screen-state monitor created and started in the constructor with this object as its
     * listener, so the screen callbacks further down arrive on this instance from construction
     * onward.
     */
    public ScreenStateMonitor deviceConnector;

    /**
     * Construction has a side effect: the screen monitor starts listening right away, so the
     * caller must have cameraHost ready before any screen event can arrive.
     */
    public CameraEventHandler(Context context, ModuleManager cameraHost) {
        this.context = context;
        this.cameraHost = cameraHost;

        // The monitor gets the constructor's context, not cameraHost.cameraHelper, so it follows
        // the lifetime of whatever context the caller passed in.
        this.deviceConnector = new ScreenStateMonitor(context);
        deviceConnector.start(this);
    }

    /**
     * Starts a BLE scan on the BleManager singleton with no null check on the instance.
     * onSwitchReset schedules this 1300 ms after its callback.
     */
    public static void disconnectDevice() {
        BleManager bleManager = BleManager.getInstance();
        bleManager.startScan();
    }

    /**
     * Same scan request as disconnectDevice, but it returns quietly when BleManager.getInstance()
     * yields null. onUserPresent schedules this variant 1300 ms after its callback.
     */
    public static void disconnectDeviceIfConnected() {
        BleManager bleManager = BleManager.getInstance();
        if (bleManager == null)
        {
            return;
        }
        bleManager.startScan();
    }


    /**
     * Static accessor so that the anonymous classes created in this file can reach TAG through a
     * method call.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessor the inner Runnables use to reach the outer instance's cameraHost; it reads
     * the field at run time, so it sees any later reassignment.
     */
    public static ModuleManager getCameraHost(final CameraEventHandler handler) {
        return handler.cameraHost;
    }

    /**
     * Static bridge to syncBeautyWithResolution for callers that hold a handler reference but call
     * through a static method.
     */
    public static void callSyncBeauty(final CameraEventHandler handler, final String cameraId) {
        handler.syncBeautyWithResolution(cameraId);
    }

    /**
     * Static bridge to showPromptDialog; the resulting dialog still reports clicks to the given
     * handler through onSureClick and onCancelClick.
     */
    public static void showPromptDialogStatic(final CameraEventHandler handler, final String text, final int prompt, final int reason) {
        handler.showPromptDialog(text, prompt, reason);
    }

    /**
     * Refreshes BleManager's auto-connect switch from the persisted app configuration each time
     * this callback fires, but only while the camera activity is in the foreground.
     */
    @Override
    public void onBeforeConnect() {

        // The null-host, null-activity and background checks here recur in most Bluetooth
        // callbacks; when any check fails the event is dropped and no module is told about it.
        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null)
        {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground())
        {
            return;
        }
        //查询本地存储的自动连接和断开的字段值
        boolean isActive = AppConfigManager.getInstance().toParam().isActive();

        // Copying the flag on every call means a change to the stored setting takes effect at the
        // next callback, with no listener on the setting itself.
        BleManager.getInstance().setAutoConnectEnabled(isActive);
    }

    /**
     * Handles a connection timeout in three steps: close the search dialog, toast a timeout
     * message in the current orientation, then let every module run its own timeout handling.
     */
    @Override
    public void onDeviceConnectTimeout(JXDeviceModel deviceModel) {

        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null)
        {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground())
        {
            return;
        }

        //0. 清除蓝牙搜索框的显示
        cameraHost.getFaceHandler().dismissSearch();

        //1. 土司提示用户连接超时
        String text = context.getResources().getString(R.string.connect_time_out);
        // The orientation state is passed along so the toast is drawn rotated to match how the
        // phone is being held.
        int orientation = OrientationManager.getInstance().getState();
        ToastUtils.showMessage(context, text, orientation);

        //2. 遍历所有的功能模块，让其执行设备连接超时的处理
        for (BaseCameraModule fm : cameraHost.getModules())
        {
            // The module list may hold null slots, which are skipped here and in every other loop
            // over getModules().
            if (fm == null)
            {
                continue;
            }
            fm.onDeviceConnectTimeout(deviceModel);
        }
    }

    @Override
    public int getFps() {
        return cameraHost.getCurrentModuleType();
    }

    /**
     * The AF mode comes from the current module, with no null guard here;
     * onConfigurePreviewRequest writes the same module value into CONTROL_AF_MODE.
     */
    @Override
    public int getAfMode() {
        return cameraHost.getCurrentModule().getAfMode();
    }

    /**
     * Captured bitmaps go only to the current module; when no module is current the bitmap is
     * dropped.
     */
    @Override
    public void onBitmapCaptured(Bitmap bitmap) {

        BaseCameraModule currentModule = cameraHost.getCurrentModule();
        if (currentModule != null) {
            currentModule.onBitmapCaptured(bitmap);
        }
    }

    /**
     * Raw image buffers, with their rotation and capture-state code, are forwarded unchanged to
     * the current module and dropped when there is none.
     */
    @Override
    public void onImageBuffer(ByteBuffer byteBuffer, int rotation, int captureState) {

        BaseCameraModule currentModule = cameraHost.getCurrentModule();
        if (currentModule != null) {
            currentModule.onImageBuffer(byteBuffer, rotation, captureState);
        }
    }

    /**
     * Zoom progress notifications are accepted and ignored here; the zoom shown in the parameter
     * views is refreshed from capture results in onCaptureResult instead.
     */
    @Override
    public void onZoomStep(float axis, float steps, boolean order) {

    }

    @Override
    public void onSmoothZoomStart(float begin, float end, boolean order) {

    }

    @Override
    public void onSmoothZoomStop(float end, float axis, boolean order) {

    }

    /**
     * The callback may come from any thread, so it posts to the main thread and broadcasts an
     * intent there. The intent carries the new fps under ValueKey_Fps and uses cameraHelper as the
     * sending context.
     */
    @Override
    public void onFpsChanged(final int fps) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(getTag(), LOG_PREFIX + "将要发送帧率重置通知");
                CameraActivityTracker activity = cameraHost.cameraHelper;
                Intent intent = new Intent("Key_CameraActivity_FpsWillReset");
                intent.putExtra("ValueKey_Fps", fps);
                NotificationRegistrar.sendIntent(activity, intent);
            }
        });
    }

    /**
     * Acts only when the switch info reports 60 fps. It chooses one of three failure messages:
     * recording beats the experiment flag, and the experiment flag beats the default message. The
     * dialog uses styleE, so confirming it runs enable60FpsExperiment through onSureClick.
     */
    @Override
    public void onCameraSwitchStarted(JXCameraSwitchInfo info, boolean recording) {
        CameraFpsManager resAndFpsMgr = cameraHost.host.getCameraManager().getResolutionAndFrameManager();
        if (info.judge_is60Fps()) {
            Context context = cameraHost.cameraHelper;
            boolean isExperiment60Fps = info.isExperiment60Fps;
            CameraRfModel currentModel = resAndFpsMgr.getCurrentModel().currentModel;
            if (!recording) {
                // bfkp is set to FALSE only outside recording. onSessionReady later sets bfkp to
                // TRUE only when it is still null, so the FALSE set here survives that step.
                currentModel.bfkp = Boolean.FALSE;
            }
            showPromptDialog(recording ? context.getString(R.string.record_60fps_video_failed_caption)
                    : isExperiment60Fps ? context.getString(R.string.open_60fps_failed_caption1)
                    : context.getString(R.string.open_60fps_failed_caption2), MessageDialog.styleE, 1);
        }
    }

    /**
     * Returns true only when the current module is a VideoModuleBase and the record presenter
     * reports recording, and in that case it also stops the recording. A null cameraHost, a null
     * module or a non-video module all return false with no side effect.
     */
    public boolean tryStopRecordingPreview() {

        ModuleManager moduleManager = this.cameraHost;
        if ( moduleManager == null )
        {
            return false;
        }

        boolean didStop = false;

        BaseCameraModule currentModule = moduleManager.getCurrentModule();
        if ( currentModule == null )
        {
            return didStop;
        }

        if ( currentModule instanceof VideoModuleBase ) {
            JXCameraManager cameraManager = this.cameraHost.host.getCameraManager();
            boolean recording = cameraManager.getRecordPresenter().isRecording();
            if ( recording ){
                didStop = true;

                VideoModuleBase videoModuleBase = (VideoModuleBase) currentModule;
                videoModuleBase.stopRecord();

            }

        }
        return didStop;
    }


    /**
     * Prepares the first repeating preview request after a session opens. It writes the AF mode
     * and the stabilization keys, then lets the current module adjust the builder, then reports
     * the session fps. Returns early without touching the builder when there is no current module.
     */
    @Override
    public void onConfigurePreviewRequest(CaptureRequest.Builder builder, int state, SessionResolutionInfo params) {

        ComponentProvider otherHost = cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();

        CameraCapabilities specs = cameraManager.getCameraSession().getCameraParams();
        CameraFpsManager resAndFpsMgr = cameraManager.getResolutionAndFrameManager();
        CameraSnapshot snapshot = otherHost.getEncoderProvider().toSettings();

        Logger.debug(TAG, LOG_PREFIX + "开始配置session开启成功后的第一次预览Builder");

        BaseCameraModule module = cameraHost.getCurrentModule();

        if (module == null) {
            return;
        }

        module.getMode();
        int afMode = module.getAfMode();
        // The AF mode comes from the current module, so the same value getAfMode reports reaches
        // the request here.
        builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        Logger.debug(TAG, LOG_PREFIX + "配置Builder - 聚焦的AF Mode 类型：" + afMode);

        //根据用户是否点击了防抖设置项来设置builder防抖
        int antiVibrationEnabled = snapshot.stabilized ? 1 : 0;
        // Each stabilization key is written only when the camera capabilities advertise it, so
        // unsupported keys are never put on the builder.
        boolean opticsSupported = specs.opticalStabilizationSupported;
        boolean videoStabSupported = specs.videoStabilizationSupported;

        // State 1 forces both stabilization modes off, state 2 applies the user's anti-shake
        // choice, and any other state leaves both keys unset. The values 0 and 1 are the Camera2
        // OFF and ON constants for both keys. The same 1/2 codes are produced by
        // createCaptureConfig.
        if (state == 1)
        {
            if (opticsSupported) {
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
            }

            if (videoStabSupported) {
                builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 0);
            }
            Logger.debug(TAG, LOG_PREFIX + "配置Builder - 关闭防抖");
        } else if (state == 2)
        {

            if (opticsSupported) {
                Logger.debug(TAG, LOG_PREFIX + "配置Builder - 是否开启光学防抖： " + (antiVibrationEnabled != 0));
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, antiVibrationEnabled);
            }

            if (videoStabSupported) {
                Logger.debug(TAG, LOG_PREFIX + "配置Builder - 是否开启视频防抖： " + (antiVibrationEnabled != 0));
                builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, antiVibrationEnabled);
            }
        }

        // The module runs after the generic keys are set, so any key the module writes replaces
        // the value chosen above.
        module.onConfigurePreviewRequest(builder, state, params);

        // Reports the session's fps to the resolution and frame manager only after the builder is
        // fully configured.
        resAndFpsMgr.notifyFps(params.fps);
        Logger.debug(TAG, LOG_PREFIX + "配置session开启成功后的第一次预览Builder完毕");
    }

    /**
     * Runs for each capture result. It first updates the ISO, exposure-time, exposure-index and
     * focus-distance managers on the callback's thread, then posts the view refresh to the main
     * handler. Values that may be null in the result are guarded before they reach a manager, but
     * they are passed straight to the views.
     */
    @Override
    public void onCaptureResult(final CaptureResultState result) {
        ComponentProvider otherHost = this.cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();
        CameraLayoutController faceDetector = otherHost.getFaceDetector();
        MainThreadHelper previewConfig = otherHost.getPreviewConfig();
        Handler mainHandler = previewConfig.getMainHandler();

        final JXAutoParameterView autoParameterView = faceDetector.getAutoParameterView();
        final JXManualParameterView manualParameterView = faceDetector.getManualParameterView();
        final JXFocusView focusView = faceDetector.getFocusView();

        FocusManager focusManager = cameraManager.getFocusManager();

        ExposureCompensationManager exposureCompensationManager = cameraManager.getExposureManager();
        ExposureManager exposureTimeManager = cameraManager.getExposureTimeManager();
        IsoManager isoManager = cameraManager.getIsoManager();
        JXZoom zoomManager = cameraManager.getZoomManager();

        // The zoom factor is derived from the result's crop region, so digital zoom is read back
        // from what the camera actually applied.
        final float zoom = zoomManager.computeZoomFromRect(result.cropRegion);

        Integer gAeMode = result.exposureCompensation;


        // The normalized exposure compensation is computed once here and captured by the Runnable
        // for the focus view's seek bar.
        final float expCompProgress = exposureCompensationManager.normalizeValue(gAeMode);
        final boolean deviceEnabled = result.isAutoFocus();

        Integer gIso = result.sensitivity;
        // ISO and exposure time are stored whenever the result carries them, whatever the exposure
        // mode.
        if (gIso != null) {
            isoManager.setIso(gIso);
        }

        Long gExpTime = result.exposureTime;
        if (gExpTime != null) {
            exposureTimeManager.setExposureTime(gExpTime);
        }

        // The exposure index is written back only when autoExposure is explicitly FALSE; a null or
        // TRUE flag leaves the manager's index as it was.
        Boolean gFlashEnabled = result.autoExposure;
        if (gFlashEnabled != null && !gFlashEnabled.booleanValue()) {
            Integer compensationIndex = result.exposureCompensation;
            if (compensationIndex != null) {
                exposureCompensationManager.setExposureIndex(compensationIndex);
            }
        }

        // The focus distance is stored only when the result is not in auto-focus, so the manual
        // focus position follows the lens only in manual mode.
        if (!deviceEnabled) {
            Float gDist = result.focusDistance;
            if (gDist != null) {
                focusManager.setCurrentFocusDistance(gDist);
            }
        }

        // Everything below touches views, so it runs on the main handler. The values are captured
        // as final locals, so later results cannot change what this post shows.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // The manual panel shows every reading, including zoom. A view that is absent
                // (null) is simply skipped.
                if (manualParameterView != null) {
                    manualParameterView.setType4Value(result.focusDistance);

                    manualParameterView.setShutterValue(result.exposureTime);
                    manualParameterView.setType2Value(result.sensitivity);
                    manualParameterView.setType0Value(result.exposureCompensation);

                    //缩放
                    manualParameterView.setType5Value(zoom);
                }

                // The auto panel gets the same readings plus the auto-focus flag, which drives its
                // auto-frame indicator.
                if (autoParameterView != null) {
                    autoParameterView.setMf(result.focusDistance);
                    autoParameterView.setEv(result.exposureCompensation);
                    autoParameterView.setShutter(result.exposureTime);
                    autoParameterView.setIso(result.sensitivity);
                    autoParameterView.setZoom(zoom);

                    autoParameterView.setAutoFrameActive(deviceEnabled);
                }

                // The EV seek bar is left alone while the focus view is in manual state, so the
                // user's manual adjustment is not overwritten by incoming results.
                if (focusView != null && focusView.marker != JXFocusView.STATE_MANUAL) {
                    focusView.setSeekBarProgress(expCompProgress);
                }

            }
        });
    }

    /**
     * When a bonded device is removed while the app is in the foreground, scanning restarts so the
     * device list refreshes.
     */
    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {

        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null)
        {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground())
        {
            return;
        }

        BleManager bleManager = BleManager.getInstance();
        bleManager.startScan();
    }

    /**
     * Passes session-ready to the current module on the calling thread, then finishes the UI work
     * on the main thread. The two flags are copied first because the Runnable runs later.
     */
    @Override
    public void onSessionReady(SessionResolutionInfo params, final boolean fromRecord) {

        // isExperiment60Fps and isFpsFailed are read before any other work so the posted task sees
        // the values as they were when the session became ready.
        final boolean reservedFlag_10 = params.isExperiment60Fps;
        final boolean isDefaultState = params.isFpsFailed();


        BaseCameraModule module = cameraHost.getCurrentModule();
        if (module == null) {
            return;
        }

        // The module is notified before the UI work is posted, so it sees the new session before
        // the visual effect fades or gesture and tracking change.
        module.onSessionReady(params, fromRecord);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                ComponentProvider otherHost = getCameraHost(CameraEventHandler.this).host;
                JXCameraManager cameraManager = cameraHost.host.getCameraManager();
                JXHandleTrackerManager handleTrackerManager = cameraManager.getHandleTrackerManager();
                FlagHolder cameraHandler = cameraHost.getCameraHandler();
                JXTrackGather trackGather = cameraManager.getTrackGather();


                CameraLayoutController faceDetector = otherHost.getFaceDetector();
                JXBaseConstraintLayout cameraLayout = faceDetector.getHandTrackBtn();

                BaseCameraModule module = cameraHost.getCurrentModule();

                if (module == null) {
                    return;
                }

                int mode = module.getMode();
                Logger.debug(TAG, LOG_PREFIX + "隐藏毛玻璃效果");
                faceDetector.fadeOutVisualEffect();


                // Marks the current resolution model with bfkp TRUE only outside recording and
                // only when bfkp is still unset, so a FALSE written by onCameraSwitchStarted is
                // kept.
                ResolutionProfile rfMgr = cameraManager.getResolutionAndFrameManager().getCurrentModel();
                if (rfMgr != null) {
                    CameraRfModel current_model = rfMgr.currentModel;
                    if (!fromRecord && current_model.bfkp == null) {
                        current_model.bfkp = Boolean.TRUE;
                    }
                }


                // After an fps failure, hand-gesture detection is closed every time. Only in the
                // experiment case are the track type reset and any active tracking stopped.
                if ( isDefaultState )
                {
                    handleTrackerManager.closeHandleGesture();

                    if ( reservedFlag_10)
                    {
                        // Type 32 is the same value the other tracking-stop paths in this class
                        // set or dispatch.
                        faceDetector.getTrackChoiceView().getTrackingDlgView().setTrackType(32);

                        if (trackGather.track_isHadTracking())
                        {
                            ArrayList<JXCloseTrackConfigure> closeTrackConfigList = new ArrayList<JXCloseTrackConfigure>();

                            // All three tracking kinds (face, pose, object) are stopped together.
                            // Each is set to send the device-mode restore command and to skip
                            // resending the repeating request, unlike handleDeviceStatusEvent,
                            // which skips the restore command.
                            JXCloseTrackConfigure closeTrackConfigure1 = JXCloseTrackConfigure.CreateWithTrackFace();
                            closeTrackConfigure1.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
                            closeTrackConfigure1.isSendSessionRepeatingRequestWhenCloseTrack = false;
                            JXCloseTrackConfigure closeTrackConfigure2 = JXCloseTrackConfigure.CreateWithTrackPose();
                            closeTrackConfigure2.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
                            closeTrackConfigure2.isSendSessionRepeatingRequestWhenCloseTrack = false;
                            JXCloseTrackConfigure closeTrackConfigure3 = JXCloseTrackConfigure.CreateWithTrackObject();
                            closeTrackConfigure3.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
                            closeTrackConfigure3.isSendSessionRepeatingRequestWhenCloseTrack = false;

                            closeTrackConfigList.add(closeTrackConfigure1);
                            closeTrackConfigList.add(closeTrackConfigure2);
                            closeTrackConfigList.add(closeTrackConfigure3);

                            trackGather.track_stopTracking(closeTrackConfigList);
                        }
                    }
                }
                else if ((mode & 6) == mode)
                {
                    // Reached only when mode has no bits outside 6. Worked example: mode 4 gives 4
                    // & 6 = 4 and qualifies, while mode 1 gives 0 and mode 8 gives 0, so neither
                    // qualifies.
                    boolean curr_is_special_model = DeviceConfig.isSpecialModel();

                    Boolean isUserCloseHandGesture = cameraHandler.value;

                    // The hand-track button is shown whenever the mode qualifies, even when the
                    // gesture itself is not opened.
                    cameraLayout.showImmediately();
                    // 特殊机型下，用户未关闭手势时才自动开启手势
                    boolean canOpenGesture = curr_is_special_model && isUserCloseHandGesture != null
                            ? !isUserCloseHandGesture.booleanValue()
                            : curr_is_special_model;

                    // canOpenGesture is false on non-special models. On special models it is true
                    // when the user flag is null or false and false when the flag is true. A
                    // gesture already opening is never opened twice.
                    if ( canOpenGesture && !handleTrackerManager.getIsOpeningHandleGesture() )
                    {
                        handleTrackerManager.openHandleGesture(false);
                    }
                }

            }
        });
    }

    /**
     * Blocks tracking commands as soon as a device is ready. onDeviceConnected unblocks them,
     * either immediately or from the MoveRequest callbacks when tracking is active.
     */
    @Override
    public void onDeviceReady(JXDeviceModel deviceModel) {

        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null)
        {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null)
        {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground())
        {
            return;
        }

        JXCameraManager cameraManager = otherHost.getCameraManager();
        cameraManager.getTrackGather().track_setCanSendTrackCmd(false);


        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null)
            {
                continue;
            }
            module.onDeviceReady(deviceModel);
        }
    }

    /**
     * Runs on each poller tick. It advances the counters and then checks, in order, the idle
     * check, the phone battery read, the gimbal battery query, the ping and lock status queries,
     * and the production-test notice. Each check resets its own counter when it runs, and the idle
     * branch can end the whole tick early.
     */
    @Override
    public void onPollTick(QueryPoller poller, QueryPoller.PollCounters counters) {
        if (counters == null) {
            return;
        }
        final ComponentProvider otherHost = cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();
        Activity activity = otherHost.getActivity();

        BleManager bleManager = BleManager.getInstance();

        JXTrackGather trackGather = cameraManager.getTrackGather();

        //0. 当前轮询次数递增
        counters.tick();

        // isHeartbeatDue gates the screen-off decision. While that branch is active, a null
        // IdleTimer returns from the whole tick, which also skips the later checks.
        boolean enableScreenLock = counters.isHeartbeatDue();

        if (enableScreenLock) {
            Logger.debug(TAG, LOG_PREFIX + "轮询 - 触发息屏逻辑判断");

            IdleTimer dataCache = otherHost.getDataCache();
            if (dataCache == null) {
                return;
            }

            // A null trackGather counts as not tracking, so only the module's answer can then keep
            // the screen on.
            final boolean isHadFollowTracking = trackGather != null ? trackGather.track_isHadTracking() : false;

            //当前功能模块支不支持息屏处理
            BaseCameraModule currrentModule = this.cameraHost.getCurrentModule();
            // With no current module, preview pause counts as allowed.
            boolean isFuncModuleCanPreviewPause = currrentModule != null ? currrentModule.canPreviewPause() : true;
            if (isHadFollowTracking || !isFuncModuleCanPreviewPause) {
                Logger.debug(TAG, LOG_PREFIX + "当前不允许息屏 - 重置息屏起始计算时间为当前 - isHadFollowTracking：" + isHadFollowTracking + " isFuncModuleCanPreviewPause：" + isFuncModuleCanPreviewPause);
                //重置时间
                dataCache.markActive();
            }


            // The timeout is checked after any markActive above, so active tracking or a module
            // that refuses pause never times out on this tick.
            boolean enterIdle = dataCache.isTimedOut();
            if (enterIdle) {
                Logger.debug(TAG, LOG_PREFIX + "达到息屏条件，触发息屏");
                // On timeout the poller stops and every counter is cleared before the listener
                // fires. The return skips the remaining checks for this tick.
                if (poller != null) {
                    poller.stop();
                }

                //重置所有的累加次数
                counters.resetAll();
                //触发息屏
                dataCache.notifyListener();

                return;
            }
            // The heartbeat counter is reset only when the screen stays on; the timeout path
            // clears it with resetAll instead.
            counters.resetHeartbeat();
        }

        if (counters.isInfoDue()) {
            Logger.debug(TAG, LOG_PREFIX + "轮询 - 触发手机电量查询");
            counters.resetInfo();

            // The system battery service is looked up by its service-name string. A null manager
            // shows level 0; otherwise the level comes from integer property 4, and the view
            // update is posted to the main thread.
            BatteryManager bm = (BatteryManager) activity.getSystemService("batterymanager");
            final int batteryLevel = bm == null ? 0 : bm.getIntProperty(4);

            //在主线程中更新手机电量的显示
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CameraLayoutController faceDetector = otherHost.getFaceDetector();
                    faceDetector.getElectricityView().setPhoneLevel(batteryLevel);
                }
            });
        }

        // Asks the gimbal for its battery level, but only when a connected device exists and has
        // already reported a state model.
        if (counters.isStatusDue()) {
            Logger.debug(TAG, LOG_PREFIX + "轮询 - 触发云台电量查询");
            counters.resetStatus();
            //查询已经连接上的设备
            JXDeviceModel deviceModel = bleManager.findConnectedModel();

            boolean isQueryConnectState = true;

            if (deviceModel == null) {
                isQueryConnectState = false;
            } else {
                DeviceState deviceInfo = deviceModel.stateListener;
                isQueryConnectState = deviceInfo != null;
            }

            if (isQueryConnectState) {
                Frame data = null;
                // The query frame depends on the device protocol: CommandBuilder is used for
                // category 2 and FrameCodec for category 1.
                if (deviceModel.isCategory2()) {
                    //发送查询云台电量的指令
                    data = CommandBuilder.queryBattery();
                } else if (deviceModel.isCategory1()) {
                    data = FrameCodec.buildFrame127();
                }
                bleManager.sendCommand(deviceModel, data, null);
            }
        }


        // Both counters are read before either is reset, so one tick can serve a ping and a lock
        // check together.
        boolean enablePing = counters.isPingDue();
        boolean enableLock = counters.isLockDue();
        if (enablePing || enableLock) {
            //查询已经连接上的设备
            JXDeviceModel deviceModel = bleManager.findConnectedModel();

            // With no connected device, or no state model yet, the due counters are reset without
            // sending anything, so they wait for the next full interval.
            if (deviceModel == null) {
                if (enablePing) {
                    counters.resetPing();
                }

                if (enableLock) {
                    counters.resetLock();
                }
            } else {
                DeviceState deviceInfo = deviceModel.stateListener;
                if (deviceInfo == null) {
                    Logger.debug(TAG, LOG_PREFIX + "设备连接成功后的系统状态信息模型是空的");

                    if (enablePing) {
                        counters.resetPing();
                    }

                    if (enableLock) {
                        counters.resetLock();
                    }
                } else {
                    boolean isHadTracking = false;
                    if (trackGather != null) {
                        isHadTracking = trackGather.track_isHadTracking();
                    }

                    // While tracking is active, only the lock interval sends the status query and
                    // the ping counter is just reset. Without tracking, the ping interval sends
                    // the query instead.
                    if (isHadTracking) {
                        if (enablePing) {
                            counters.resetPing();
                        }

                        if (enableLock) {
                            counters.resetLock();
                            Frame data = null;
                            if (deviceModel.isCategory2()) {
                                data = CommandBuilder.queryStatus();
                            } else if (deviceModel.isCategory1()) {
                                data = FrameCodec.buildFrame81();
                            }
                            bleManager.sendCommand(deviceModel, data, null);
                        }
                    } else {
                        if (enableLock) {
                            counters.resetLock();
                        }

                        if (enablePing) {
                            counters.resetPing();

                            // A null current module counts as allowing tracking, so the status
                            // query is sent.
                            BaseCameraModule currentModule = cameraHost.getCurrentModule();
                            boolean isTrackingAllowed = currentModule != null ? currentModule.isTrackingAllowed() : true;
                            if (isTrackingAllowed) {
                                Frame data = null;
                                if (deviceModel.isCategory2()) {
                                    data = CommandBuilder.queryStatus();
                                } else if (deviceModel.isCategory1()) {
                                    data = FrameCodec.buildFrame81();
                                }
                                bleManager.sendCommand(deviceModel, data, null);
                            }
                        }
                    }
                }
            }
        }


        // Only in alt mode, and only for a category 2 device with a state model, the
        // production-test notice is considered. resetIdle runs only when those checks pass, so a
        // failed check leaves the idle counter due for the next tick.
        if (DeviceType.isAltMode() && counters.isIdleDue()) {
            JXDeviceModel deviceModel = bleManager.findConnectedModel();

            if (deviceModel != null && deviceModel.stateListener != null && deviceModel.isCategory2()) {
                //判断是否可以进入产测模式
                SwitchState sw = otherHost.getTrackerManager();
                // A null SwitchState returns from the tick; this is the last check, so nothing
                // else is skipped.
                if (sw == null) {
                    return;
                }

                counters.resetIdle();
                if (sw.isEnabled()) {
                    Logger.debug(TAG, LOG_PREFIX + "轮询 - 发送APP通知按键板进入产测指令");

                    // All counters are cleared before the notice is sent.
                    // handleProductionTestEvent disables the SwitchState when the device replies
                    // with value 0, which stops further notices.
                    counters.resetAll();
                    bleManager.sendCommand(deviceModel, CommandBuilder.notifyProductionTest(), null);
                }
            }
        }
    }

    /**
     * Runs after a camera device opens. It saves the facing state into the app config, switches
     * the resolution model for the current mode, refreshes settings and the auto-parameter types,
     * and for switch types 0 and 1 rebuilds the module set. It then applies the countdown. Nothing
     * happens when there is no current module.
     */
    @Override
    public void onCameraOpened(final CameraDevice device, CameraCharacteristics characteristics, boolean trigModule, JXCameraSwitchInfo source) {

        final String deviceID = device.getId();
        ComponentProvider otherHost = this.cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();
        CameraSessionManager cameraSession = cameraManager.getCameraSession();
        CameraFpsManager resAndFpsMgr = cameraManager.getResolutionAndFrameManager();
        CameraFilter cameraFilter = cameraManager.getValidCameraManager();
        CameraFpsManager cameraFrameStateManager = cameraManager.getResolutionAndFrameManager();
        camera3.CameraSessionManager singleDeviceManager = cameraManager.getSingleDeviceManager();

        CameraLayoutController faceDetector = otherHost.getFaceDetector();
        CameraCapabilities specs = cameraSession.getCameraParams();

        // The facing state read from the single-device manager is stored as pageIndex, so the
        // configuration remembers which camera was last opened.
        int curr_camera_id = singleDeviceManager.getFacingState();


        BaseCameraModule currModule = cameraHost.getCurrentModule();
        if (currModule == null) {
            return;
        }
        int mode = currModule.getMode();

        //0.save current app config
        AppConfigManager appConfigureManager = cameraManager.getAppConfigureManager();
        JXAppConfigureParam appComfig_param = appConfigureManager.toParam();
        appComfig_param.pageIndex = curr_camera_id;
        appConfigureManager.applyParam(appComfig_param);


        // The resolution and fps model is switched before the module check at switch type 0 or 1.
        // That check later passes the same manager to isModuleAvailable and refreshModules.
        resAndFpsMgr.switchModel(mode, device);

        CameraSettings encoderProvider = otherHost.getEncoderProvider();
        CameraSnapshot snapshot = encoderProvider.toSettings();

        // Flash visibility and anti-shake come from the live managers, and focusMode is reset to
        // 0, before the snapshot is written back.
        snapshot.flashVisible = cameraManager.getFlashManager().isFlashAvailable();
        snapshot.focusMode = 0;
        snapshot.stabilized = cameraManager.getStabilizationManager().isAntiShakeActive();
        encoderProvider.applySettings(snapshot);


        // With no capabilities the whole auto-parameter panel is hidden. Otherwise it shows only
        // the types that are both supported by the camera and listed by AutoParameterTypes.
        JXAutoParameterView autoParameterView = faceDetector.getAutoParameterView();
        if (autoParameterView != null) {
            if (specs == null) {
                autoParameterView.hideAll();
            } else {

                // Capability flags map to type codes 1, 2, 0 and 4. Worked example: exposure time
                // and ISO supported gives [1, 2].
                ArrayList<Integer> avaList = new ArrayList<Integer>();
                //根据设备特性返回所有可用的参数表
                if (specs.exposureTimeSupported) {
                    avaList.add(Integer.valueOf(1));
                }

                if (specs.sensitivitySupported) {
                    avaList.add(Integer.valueOf(2));
                }

                if (specs.exposureCompensationSupported) {
                    avaList.add(Integer.valueOf(0));
                }

                if (specs.digitalZoomSupported) {

                    avaList.add(Integer.valueOf(4));
                }

                ArrayList<Integer> hardwareList = AutoParameterTypes.getSupportedTypes();

                //取交集
                ArrayList<Integer> targetList = new ArrayList<Integer>();
                // The intersection keeps the order of the hardware list, not the capability order.
                // Example: hardware [0, 1, 2, 4] with available [1, 2] gives [1, 2]. An empty
                // available list gives an empty result.
                if (avaList.size() != 0) {
                    for (int i = 0; i < hardwareList.size(); i++) {
                        Integer hardwareValue = hardwareList.get(i);
                        if (avaList.contains(hardwareValue)) {
                            targetList.add(hardwareValue);
                        }
                    }
                }

                // An empty intersection hides the panel instead of showing it with no types.
                if (targetList.size() == 0) {
                    autoParameterView.hideAll();
                } else {
                    String typeString = AutoParameterTypes.encodeList(targetList);
                    autoParameterView.updateTypes(typeString);
                }
            }

        }


        // The module set is rebuilt only for switch types 0 and 1. Other switch types keep the
        // current modules and mode.
        int cameraSwitchType = source.cameraSwitchType;
        if (cameraSwitchType == 0
                || cameraSwitchType == 1) {

            ItemTable cameraCollection = cameraFilter.buildCameraCollection();
            if (cameraCollection == null) {
                return;
            }

            CameraInfo cameraInfo = cameraCollection.findByName(deviceID);
            if (cameraInfo == null) {
                return;
            }

            // When the current mode is not available on the newly opened camera, mode 4 is used
            // instead, both for rebuilding and for choosing the module.
            boolean modeSupported = cameraHost.getModuleFilter().isModuleAvailable(cameraFrameStateManager, cameraInfo, cameraCollection, mode);
            if (!modeSupported) {
                mode = 4;
            }

            // The module set is rebuilt before the target module is looked up, so findModuleByType
            // searches the refreshed set. A missing module is logged and the switch is abandoned.
            cameraHost.refreshModules(cameraFrameStateManager, cameraInfo, cameraCollection, mode);

            BaseCameraModule funcModule = cameraHost.findModuleByType(mode);
            if (funcModule == null) {
                Logger.error(TAG, "重置功能版本后，获取指定功能模型失败 - 严重异常！");
                return;
            }

            cameraHost.switchModule(currModule, funcModule);
        }

        //count down
        CountDownManager countDownManager = otherHost.getDeviceInfo();
        // A nonzero timer mode sets the countdown length: mode 1 gives 3, and any other nonzero
        // mode gives 10. Mode 0 leaves the countdown manager as it is.
        int timerMode = snapshot.timerMode;
        if (timerMode != 0) {
            countDownManager.setDuration(timerMode == 1 ? 3 : 10);
        }


    }

    /**
     * Matches the beauty and filter engine to the saved effect settings for the resolution model
     * of camera id. Module type 1 is skipped entirely, and a model without a current CameraRfModel
     * is skipped as well.
     */
    public final void syncBeautyWithResolution(String id) {

        ModuleManager cameraHost = this.cameraHost;
        ComponentProvider otherHost = cameraHost.host;

        int mode = cameraHost.getCurrentModuleType();
        if (mode == 1) {
            return;
        }

        BeautyFilterController beautyFM = otherHost.getCameraManager().getBeautyAndFilterManager();
        CameraFpsManager manager = otherHost.getCameraManager().getResolutionAndFrameManager();
        // The model is looked up by mode and camera id, not taken from the current selection, so
        // it can be called for a camera that is about to open, as onPreviewSizeReset does.
        CameraRfModel rfModel = manager.findModel(mode, id).currentModel;
        if (rfModel == null) {
            return;
        }

        app.camera.settings.CameraSettings settings = otherHost.getEffectProvider();
        SettingsSnapshot snapshot = settings.createSnapshot();

        // A forced model in a video feature turns all effects off and also rewrites the saved
        // snapshot (disabled, no filter selected, mode 1), so the settings agree with the engine
        // afterward.
        if (rfModel.forced) {
            if (CameraModes.isVideoFeature(mode) && beautyFM.isAnyFilterEnabled()) {
                beautyFM.reset();
                snapshot.enabled = false;
                snapshot.extras.clearDirty();
                snapshot.selected = null;
                snapshot.mode = 1;
                settings.applySnapshot(snapshot, true);
            }
        } else {
            // Beauty levels are pushed only when turning beauty on. If beauty is already on, the
            // levels in the snapshot are not reapplied here.
            if (snapshot.enabled && !beautyFM.isBeautyEnabled()) {
                beautyFM.setSmoothLevel(snapshot.balanceX);
                beautyFM.setRuddyLevel(snapshot.balanceY);
                beautyFM.setWhitenLevel(snapshot.bias);
                beautyFM.enableBeauty();
            } else if (!snapshot.enabled && beautyFM.isBeautyEnabled()) {
                beautyFM.disableBeauty();
            }
            // The custom filter is changed only on a mismatch between the snapshot and the engine.
            // A different filter selected while one is already active is not swapped here.
            if (snapshot.selected != null && !beautyFM.isCustomFilterEnabled()) {
                beautyFM.applyCustomFilter(snapshot.selected);
            } else if (snapshot.selected == null && beautyFM.isCustomFilterEnabled()) {
                beautyFM.disableCustomFilter();
            }
        }
    }


    @Override
    public void onCameraDisconnected(CameraDevice camera, JXCameraSwitchInfo source) {

    }

    /**
     * Any camera error shows the styleG dialog; confirming it makes onSureClick call
     * handleCameraException.
     */
    @Override
    public void onCameraError(CameraDevice camera, int error) {
        showPromptDialog(cameraHost.getHost().getActivity().getString(R.string.exception_caption), MessageDialog.styleG, 1);
    }

    @Override
    public void onCameraIdSelected(String cameraId, JXCameraSwitchInfo source) {

    }

    @Override
    public void onPreviewStateChanged(boolean closed, SessionResolutionInfo params) {

    }

    /**
     * Acts only when the session reports an fps failure. It then notifies the module, shows a
     * message chosen by recording state and experiment flag, and either stops the recording or
     * falls back through enable60FpsExperiment.
     */
    @Override
    public void onSessionConfigured(@NonNull CameraCaptureSession session, SessionResolutionInfo params, boolean recording) {
        final boolean isOnly60Fps = params.isFpsFailed();
        final boolean isActionMode = params.isExperiment60Fps;
        if (!isOnly60Fps) {
            return;
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                Context context = getCameraHost(CameraEventHandler.this).cameraHelper;
                cameraHost.host.getCameraManager();

                BaseCameraModule module = cameraHost.getCurrentModule();
                if (module == null) {
                    return;
                }

                module.onFpsConfigureFailed();


                // The current module is treated as a VideoModuleBase here, and its recording state
                // chooses both the message and the follow-up action.
                VideoModuleBase mvbs = (VideoModuleBase) module;
                boolean status = mvbs.isRecording();

                String message = null;
                if (status) {
                    message = isActionMode ? context.getString(R.string.try_record_60fps_video_failed_caption) : context.getString(R.string.record_60fps_video_failed_caption2);
                } else {
                    message = isActionMode ? context.getString(R.string.try_open_60fps_failed_caption) : context.getString(R.string.open_60fps_failed_caption3);
                }


                // styleF gets no extra action in onSureClick, so the fallback below happens
                // whatever the user taps.
                showPromptDialog(message, MessageDialog.styleF, 1);

                if (status) {
                    mvbs.stopRecord();
                } else {
                    enable60FpsExperiment();
                }
            }
        });

    }

    /**
     * Finishes a camera switch. It marks activity for the idle timer, resets zoom, stops a pending
     * countdown, and refreshes flash visibility, the settings menu and the resolution view, then
     * passes the result to the current module.
     */
    @Override
    public void onSwitchCompleted(boolean success, SessionResolutionInfo params, JXCameraSwitchInfo source) {

        ComponentProvider otherHost = cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();
        cameraManager.getResolutionAndFrameManager();
        CameraLayoutController faceDetector = otherHost.getFaceDetector();

        IdleTimer dataCache = otherHost.getDataCache();
        // markActive here pairs with clearActive in onSwitchInfoChanged: the idle timer is cleared
        // when a switch starts and marked active when it ends.
        dataCache.markActive();


        // 镜头还原
        cameraManager.getZoomManager().resetCurrentZoom();

        // The countdown is stopped only when it both has a pending duration and is running.
        CountDownManager countDownManager = otherHost.getDeviceInfo();
        if (countDownManager.hasPendingDuration() && countDownManager.isRunning()) {
            countDownManager.stop();
        }



        // Without capabilities the method returns here, so the module's onSwitchCompleted is not
        // called either.
        CameraCapabilities specs = cameraManager.getCameraSession().getCameraParams();
        if (specs == null) {
            return;
        }

        CameraSettings settingsManager = otherHost.getEncoderProvider();
        CameraSnapshot snapshot = settingsManager.toSettings();
        // Flash visibility is set from the capabilities; onCameraOpened set it earlier from the
        // flash manager.
        snapshot.flashVisible = specs.flashSupported;
        settingsManager.applySettings(snapshot);

        //更新设置下面的设置项状态
        JXSettingMenuView settingMenuView = faceDetector.getSettingMenuView();
        if (settingMenuView != null) {
            settingMenuView.setSettingListener(snapshot);
        }


        // The resolution view gets a fresh preference snapshot whose editor is the current
        // resolution model.
        JXResolutionView resView = faceDetector.getResolutionView();
        if (resView != null) {
            ResolutionProfile ro = cameraManager.getResolutionAndFrameManager().getCurrentModel();
            PreferenceSnapshot st = otherHost.getFaceTracker().snapshot();
            st.editor = ro;
            resView.getResolutionMainView().setState(st);
        }

        BaseCameraModule moduleType = cameraHost.getCurrentModule();
        if (moduleType != null) {
            moduleType.onSwitchCompleted(success, params, source);
        }
    }

    /**
     * Runs when switch info changes: it clears the idle timer's active mark, stops any smooth zoom
     * and resets zoom. Outside the 60 fps experiment it calls calibrate(false), while
     * enable60FpsExperiment calls calibrate(true).
     */
    @Override
    public void onSwitchInfoChanged(JXCameraSwitchInfo source) {

        ComponentProvider otherHost = this.cameraHost.host;

        CameraFpsManager resMgr = otherHost.getCameraManager().getResolutionAndFrameManager();
        IdleTimer dataCache = otherHost.getDataCache();

        dataCache.clearActive();


        //镜头还原
        JXZoom zoomManager = otherHost.getCameraManager().getZoomManager();
        // Smooth zoom is stopped before the reset, so a running animation cannot move zoom off the
        // reset value.
        zoomManager.stopSmoothZoom();
        zoomManager.resetCurrentZoom();

        if (source.isExperiment60Fps == false) {
            resMgr.calibrate(false);

        }


    }

    /**
     * The blurred visual effect is faded in only when the switch asks for it; onSessionReady fades
     * it out.
     */
    @Override
    public void onSwitchFinished(JXCameraSwitchInfo source) {
        CameraLayoutController faceDetector = cameraHost.host.getFaceDetector();
        if (source.isShowVisualEffect) {
            faceDetector.fadeInVisualEffect(false);
        }
    }

    /**
     * Camera textures reach the MediaPipe analysis only while hand-gesture detection is opening or
     * open and the activity is not in the background.
     */
    @Override
    public void onTextureFrameAvailable(int textureId, int width, int height, long timestamp) {

        ComponentProvider otherHost = cameraHost.host;
        BaseActivity activity = otherHost.getActivity();
        if (activity.isInBackground()) {
            return;
        }


        //判断当前是否开启了手势业务，如果开启了手势业务用mediapipe工具进行分析
        JXCameraManager cameraManager = otherHost.getCameraManager();
        JXHandleTrackerManager handTrackManager = cameraManager.getHandleTrackerManager();
        JXMediaPipeManager mediaPipeManager = cameraManager.getMediaPipeManager();
        boolean isOpeningHandGesture = handTrackManager.getIsOpeningHandleGesture();
        if (isOpeningHandGesture && mediaPipeManager != null) {
            mediaPipeManager.onFrameTexture(textureId, width, height);
        }
    }

    /**
     * Each record frame is handed to the record presenter with its timestamp.
     */
    @Override
    public void onRecordFrameAvailable(int textureId, int width, int height, long timestamp) {
        cameraHost.host.getCameraManager().getRecordPresenter().feedFrame(textureId, timestamp);

    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel deviceInfo) {

        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        activity.isForeground();

    }

    /**
     * Entry point for parsed gimbal replies. In the background only the album-closing signal is
     * handled. In the foreground seven handlers run in a fixed order, each filtering on its own
     * codes, and then every module receives the same data.
     */
    @Override
    public void onDeviceData(final int subType, final JXDeviceModel deviceModel, final byte[] data, final FrameInfo frame) {
        ComponentProvider otherHost = cameraHost.host;
        if (otherHost == null) {
            return;
        }

        if (otherHost.getActivity() == null) {
            return;
        }

        //如果当前未处于AppActive状态，只处理关闭相册页
        if (!otherHost.getActivity().isForeground()) {

            // Class 1 devices can close AlbumActivity even from the background: a parsed byte map
            // whose keyOne value equals 1 finishes the top activity when it is the album page.
            if (deviceModel.isClass1()) {
                HashMap readValMap_1byteVal = FrameCodec.parseByteMap(data);
                if (readValMap_1byteVal == null) {
                    return;
                }
                if (((Integer) readValMap_1byteVal.get(FrameCodec.keyOne)).intValue() == 1
                        && ActivityHolder.getInstance().getActivity() instanceof AlbumActivity) {
                    ActivityHolder.instance.getActivity().finish();
                }
            }
            return;
        }


        // The handlers share no state, so their order decides only the order of side effects, such
        // as tracking stop running before status handling.
        handleTrackingStopEvent(subType, data, deviceModel);
        handleDeviceStatusEvent(subType, data, deviceModel, frame);
        handleTrackingFunctionSwitch(subType, deviceModel, data, frame);
        handleWheelEvent(subType, deviceModel, data, frame);
        handlePtzButtonEvent(subType, deviceModel, data);
        handleAutoPreviewPause(subType, deviceModel, data);
        handleProductionTestEvent(subType, deviceModel, data, frame);

        //交由各个模块自身处理
        for (BaseCameraModule module : cameraHost.getModules()) {
            // Modules run after the handlers, so they see the state those handlers already
            // changed.
            if (module == null) {
                continue;
            }
            module.onDeviceData(subType, deviceModel, data, frame);
        }
    }

    /**
     * Filters the scan results down to supported, non-default devices, orders them in alt mode,
     * then updates the search dialog and the modules. When no listed device is connected or
     * connecting, it may start a delayed auto-connect.
     */
    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> deviceList) {

        ModuleManager moduleManager = this.cameraHost;
        ComponentProvider otherHost = moduleManager.host;

        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground()) {
            return;
        }

        ArrayList<JXDeviceModel> customDeviceList = new ArrayList<JXDeviceModel>();

        //解析出设备列表
        for (JXDeviceModel deviceItem : deviceList) {
            //当前设备是否被APP所适配的
            int deviceValue = deviceItem.deviceKind;
            // A device passes only when every bit of its kind is in the supported mask. Example:
            // mask 0b0110 with kind 0b0100 gives 0b0100 and passes, while kind 0b1000 gives 0 and
            // is skipped.
            int deviceValue1 = DeviceConfig.getSupportedMask() & deviceValue;
            if (deviceValue1 != deviceValue) {
                continue;
            }

            // A device whose kind equals the default type is excluded even when the mask allows
            // it.
            int defaultValue = DeviceTypes.getDefaultType();
            if (deviceValue == defaultValue) {
                continue;
            }
            customDeviceList.add(deviceItem);
        }


        // Alt-mode ordering: connecting and connected devices come first in scan order. The rest
        // follow the order of the saved sort settings, and a device whose kind matches no saved
        // entry is left out of the list.
        if (DeviceType.isAltMode()) {
            //处于连接状态中的设备排在前面，其余按照存储的排序添加
            ArrayList<JXDeviceModel> connectDeviceList = new ArrayList<JXDeviceModel>();
            ArrayList<JXDeviceModel> normalDeviceList = new ArrayList<JXDeviceModel>();

            for (JXDeviceModel device : customDeviceList) {
                if (device.isConnectingOrConnected()) {
                    connectDeviceList.add(device);
                    continue;
                }
                normalDeviceList.add(device);
            }

            // The result list starts as a copy of the connected list, so the saved-order devices
            // are appended after them.
            customDeviceList = (ArrayList<JXDeviceModel>) connectDeviceList.clone();

            JXAppConfigureParam appConfigModel = AppConfigManager.getInstance().toParam();

            // The outer loop walks a copy of sortSettings, and every normal device whose kind
            // matches an entry is appended in that entry's position.
            for (JXSearchSortSettingModel keepDevice : new ArrayList<JXSearchSortSettingModel>(appConfigModel.sortSettings)) {
                for (JXDeviceModel deviceItem : normalDeviceList) {
                    if (keepDevice.id == deviceItem.deviceKind) {
                        customDeviceList.add(deviceItem);
                    }
                }
            }
        }

        // The search dialog and the modules receive the filtered list, even when it is empty.
        BluetoothSearchDialog searchDialog = cameraHost.getFaceHandler().getSearchDialog();
        if (searchDialog != null) {
            if (DeviceType.isTypeTen()) {
                searchDialog.setScanning(true);
            }
            searchDialog.getSearchView().updateDeviceList(customDeviceList);
        }

        for (BaseCameraModule module : moduleManager.getModules()) {
            if (module == null) {
                continue;
            }

            module.onDevicesChanged(customDeviceList);
        }

        // With an empty list there is nothing to auto-connect to, so the method stops before the
        // state scan.
        if (customDeviceList.isEmpty()) {
            return;
        }

        BleManager bleManager = BleManager.getInstance();
        boolean hadConnectedConntecting = false;
        boolean hadConnectedConnected = false;

        // The whole list is scanned, so a connected device anywhere in it suppresses auto-connect.
        for (JXDeviceModel deviceRes : customDeviceList) {
            JXDeviceModel.JXDeviceConnectType connectState = deviceRes.connectState;
            if (connectState == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                hadConnectedConnected = true;
            }

            if (connectState == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                hadConnectedConntecting = true;
            }
        }

        //没有已连接或连接中的设备时，按照配置自动连接
        if (!hadConnectedConnected && !hadConnectedConntecting && AppConfigManager.getInstance().toParam().isActive()) {
            // Auto-connect also requires the persisted active flag, the same flag onBeforeConnect
            // copies into BleManager.
            bleManager.connectAfterDelay(DeviceTypes.getBaseYear());
        }
    }

    /**
     * Finishes a connection. It remembers the address, sends the initial queries, closes the
     * loading and search dialogs, sets the tracking-command gate, enables production-test polling
     * for category 2 devices and notifies the modules.
     */
    @Override
    public void onDeviceConnected(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> devices) {

        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground()) {
            return;
        }

        BleManager bleManager = BleManager.getInstance();

        Logger.debug(TAG, LOG_PREFIX + "云台已经连接完成，开始处理连接成功后的处理");

        Logger.debug(TAG, LOG_PREFIX + "开始处理把连接成功的设备的设备id保存到本地");
        // The address is added to the BLE history store before any query, so it is saved even if a
        // later step returns early.
        bleManager.getHistoryStore().addDevice(deviceModel.address);


        //刷新当前设备的某些关键信息
        queryConnectedDeviceInfo();


        Logger.debug(TAG, LOG_PREFIX + "开始处理连接成功后的处理蓝牙搜索框的显示隐藏 和 loading框的显示隐藏");
        // A pending loading dialog, such as the one onDeviceConnecting shows, is closed
        // immediately.
        if (activity.isLoadingShowing()) {
            Logger.debug(TAG, LOG_PREFIX + "loading框正在显示中，进行隐藏");
            activity.dismissLoading();
        }


        // The search dialog is closed 500 ms later on the main handler. A missing helper or
        // handler returns early, which also skips the tracking and module steps below.
        if (cameraHost.getFaceHandler().isSearchShowing()) {
            Logger.debug(TAG, LOG_PREFIX + "蓝牙搜索框正在显示中，开始延时1秒后进行隐藏");


            MainThreadHelper previewConfig = otherHost.getPreviewConfig();
            if (previewConfig == null)
            {
                return;
            }

            Handler mainHandler = previewConfig.getMainHandler();
            if (mainHandler == null)
            {
                return;
            }

            // The delayed task checks again that the host and the face handler exist, because they
            // may have gone away during the delay.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ModuleManager moduleManager = getCameraHost(CameraEventHandler.this);
                    if (moduleManager == null)
                    {
                        return;
                    }

                    if (cameraHost.getFaceHandler() == null)
                    {
                        return;
                    }

                    Logger.debug(TAG, LOG_PREFIX + "蓝牙搜索框延迟隐藏任务触发，开始隐藏蓝牙搜索框");
                    cameraHost.getFaceHandler().dismissSearch();

                }
            }, 500L);

        }


        Logger.debug(TAG, LOG_PREFIX + "开始处理连接成功后，如果APP已经开启跟踪模式，需要发送指令给云台切换到L模式");

        final JXTrackGather trackGather = otherHost.getCameraManager().getTrackGather();

        // With tracking active, the gate reopens only from the MoveRequest callbacks, after the
        // send or the reply. Without tracking it reopens at once. onDeviceReady closed it.
        boolean isHadTracking = trackGather.track_isHadTracking();
        if (isHadTracking) {
            Logger.debug(TAG, LOG_PREFIX + "当前APP已经开启跟踪模式，需要发送指令给云台切换到L模式");
            MoveRequest moveRequest = new MoveRequest(150, new MoveRequest.MoveListener() {
                @Override
                public void onSend(String event, boolean isAutomatic, int length, byte[] val, int valRaw) {
                    Logger.debug(getTag(), "L模式指令发送成功");
                    trackGather.track_setCanSendTrackCmd(true);
                }

                @Override
                public void onReceive(String event, boolean isVideo, int length, byte[] val, int valRaw) {
                    Logger.debug(getTag(), "L模式指令发送失败");
                    trackGather.track_setCanSendTrackCmd(true);
                }
            });

            bleManager.sendCommandOn(deviceModel, moveRequest);
        } else {
            Logger.debug(TAG, LOG_PREFIX + "当前APP没有开启跟踪模式，不需要发送指令给云台切换到L模式");
            trackGather.track_setCanSendTrackCmd(true);
        }


        // Production-test polling in onPollTick requires this SwitchState to be enabled; only
        // category 2 devices enable it here.
        if (deviceModel.isCategory2()) {
            SwitchState trackerManager = otherHost.getTrackerManager();
            trackerManager.enable();
        }


        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null) {
                continue;
            }
            module.onDeviceConnected(deviceModel, devices);
        }
    }

    /**
     * Sends the initial queries to the connected device: a version query when no version model
     * exists yet, a battery query, an exit command for category 1 devices that are not class 2,
     * and a status query. Each frame is built for the device's protocol category. Does nothing
     * without a connected device.
     */
    public void queryConnectedDeviceInfo() {

        Logger.debug(TAG, LOG_PREFIX + "准备开始查询已连接设备的重要信息");

        //查询已经连接上的设备
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel deviceModel = bleManager.findConnectedModel();

        if (deviceModel == null) {
            Logger.debug(TAG, LOG_PREFIX + "当前无已连接设备，所以不查询已连接设备的重要信息");
            return;
        }

        // The integer sent with the battery query is 40 when a version model already exists and
        // 130 after version queries were sent.
        int verCacheTimeMs = 40;
        DeviceCodecInfo currentDeviceVersion = deviceModel.connectionListener;
        if (currentDeviceVersion != null) {
            Logger.debug(TAG, LOG_PREFIX + "已连接设备的版本信息对象不是空的，不需要查询设备的版本信息");
        } else {
            Logger.debug(TAG, LOG_PREFIX + "已连接设备的版本信息对象是空的，现在开始发送指令查询设备的版本信息");
            // Category 2 asks two version queries, both sent with value 60; category 1 sends one
            // FrameCodec frame through plain sendCommand.
            if (deviceModel.isCategory2()) {
                bleManager.sendCommandWithId(deviceModel, CommandBuilder.queryCloudVersion(), 60);
                bleManager.sendCommandWithId(deviceModel, CommandBuilder.queryKeyboardVersion(), 60);
            } else if (deviceModel.isCategory1()) {
                bleManager.sendCommand(deviceModel, FrameCodec.buildFrame80Two(), null);
            }
            verCacheTimeMs = 130;
        }

        // Frames are chosen only for categories 1 and 2.
        Frame powerFrame = null;
        if (deviceModel.isCategory2()) {
            powerFrame = CommandBuilder.queryBattery();
        } else if (deviceModel.isCategory1()) {
            powerFrame = FrameCodec.buildFrame127();
        }
        bleManager.sendCommandWithId(deviceModel, powerFrame, verCacheTimeMs);

        // Only category 1 devices that are not class 2 get the exit frame, sent with value 150.
        if (deviceModel.isCategory1()) {
            Logger.debug(TAG, LOG_PREFIX + "处理连接成功后的 非S2云台时发送退出轨迹模式指令");
            if (!deviceModel.isClass2()) {
                Logger.debug(TAG, LOG_PREFIX + "当前已连接设备非S2云台，所以现在发送退出轨迹模式指令");
                bleManager.sendCommandWithId(deviceModel, FrameCodec.buildFrame34Zero(), 150);
            }
        }

        Logger.debug(TAG, LOG_PREFIX + "现在发送查询云台系统状态信息的指令，用于查询当前云台的模式");
        // The status query is sent last, with value 200; its reply is handled as code 81 or 32783
        // in handleDeviceStatusEvent.
        Frame systemStatusFrame = null;
        if (deviceModel.isCategory2()) {
            systemStatusFrame = CommandBuilder.queryStatus();
        } else if (deviceModel.isCategory1()) {
            systemStatusFrame = FrameCodec.buildFrame81();
        }
        bleManager.sendCommandWithId(deviceModel, systemStatusFrame, 200);
    }

    /**
     * While a connection is in progress, a loading dialog is shown unless the search dialog is
     * already visible, then every module is notified.
     */
    @Override
    public void onDeviceConnecting(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> devices) {
        ModuleManager moduleManager = this.cameraHost;
        Context context = moduleManager.cameraHelper;

        ComponentProvider otherHost = moduleManager.host;
        if (otherHost == null) {
            return;
        }

        final BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground()) {
            return;
        }

        //判断当前蓝牙框列表是否显示中
        if (!cameraHost.getFaceHandler().isSearchShowing()) {

            // The dialog uses the activity's own loading timeout. When it expires, only the dialog
            // is dismissed; the connection attempt is not touched.
            int orientation = OrientationManager.getInstance().getState();
            activity.showDefaultLoading(context.getResources().getString(R.string.bluetooth_connecting), orientation, activity.getLoadingTimeout(), new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    activity.dismissLoading();
                }
            });
        }

        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null) {
                continue;
            }
            module.onDeviceConnecting(deviceModel, devices);
        }
    }

    /**
     * Handles a disconnect: starts the status animation when no device is left connected, toasts
     * the disconnect, hides the equipment battery icon, rescans for a non-special device, and
     * notifies the modules.
     */
    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel deviceModel, ArrayList<JXDeviceModel> arrayList) {

        ModuleManager moduleManager = this.cameraHost;
        ComponentProvider otherHost = moduleManager.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground()) {
            return;
        }

        //没有已连接的设备时，开启搜索动画
        if (BleManager.getInstance().findConnectedModel() == null) {
            // The animation is started only when it is not already running, so repeated
            // disconnects do not restart it.
            JXBleConnectStatusView renderView = otherHost.getFaceDetector().getBleStatusView();
            if (!renderView.getIsAnimating()) {
                renderView.startAnimating();
            }
        }


        //告知用户当前蓝牙已经断开连接
        int orientation = OrientationManager.getInstance().getState();
        // The toast uses cameraHelper as its context, not the constructor's context.
        Context mcontext = this.cameraHost.cameraHelper;

        String text = mcontext.getResources().getString(R.string.ble_disconnected);
        ToastUtils.showMessage(mcontext, text, orientation);

        //关闭充电框的动画
        otherHost.getFaceDetector().getElectricityView().hideEquipmentIcon();


        // A null device model or a special device does not trigger a new scan.
        if (deviceModel != null && !deviceModel.special) {
            BleManager.getInstance().startScan();
        }

        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null) {
                continue;
            }
            module.onDeviceDisconnected(deviceModel, arrayList);
        }
    }

    @Override
    public void onDeviceBonded(JXDeviceModel deviceModel) {

        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        activity.isForeground();

    }

    /**
     * A failed pairing restarts scanning and shows a styleB dialog; onSureClick has no extra
     * action for styleB.
     */
    @Override
    public void onDeviceBondFailed(JXDeviceModel deviceModel) {
        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground()) {
            return;
        }

        BleManager.getInstance().startScan();
        String text = activity.getResources().getString(R.string.pairing_failed_caption);
        showPromptDialog(text, MessageDialog.styleB, 1);

    }

    /**
     * A linked device stops the status animation that onDeviceDisconnected or onScreenOn started.
     */
    @Override
    public void onDeviceLinked(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> devices) {

        ComponentProvider otherHost = cameraHost.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        //当前未处于AppActive状态，不处理
        if (!activity.isForeground()) {
            return;
        }

        otherHost.getFaceDetector().getBleStatusView().stopAnimating();

        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null) {
                continue;
            }
            module.onDeviceLinked(deviceModel, devices);
        }

    }

    /**
     * Unlike the other device callbacks, this one checks neither the host nor the activity for
     * null. The bondFailed flag chooses between the bond-failed and connect-failed messages.
     */
    @Override
    public void onDeviceBondCancelled(JXDeviceModel model, boolean bondFailed) {
        ModuleManager moduleManager = this.cameraHost;
        ComponentProvider otherHost = moduleManager.host;
        Context context = moduleManager.cameraHelper;

        if (!otherHost.getActivity().isForeground()) {
            return;
        }

        showPromptDialog(context.getResources().getString(bondFailed ? R.string.bond_failed_caption : R.string.connect_failed_caption), MessageDialog.styleC, 1);
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel deviceModel) {

        ComponentProvider otherHost = this.cameraHost.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        activity.isForeground();
    }

    /**
     * Picture bytes, with their size, go only to the current module.
     */
    @Override
    public void onPictureBytesReceived(byte[] bytes, int width, int height) {
        BaseCameraModule currentModule = cameraHost.getCurrentModule();
        if (currentModule != null) {
            currentModule.onPictureBytesReceived(bytes, width, height);
        }
    }

    /**
     * The current module is warned before the render resets its preview size.
     */
    @Override
    public void onWillResetPreviewSize(final JXRenderWillResetParam params) {

        BaseCameraModule cameraModule = cameraHost.getCurrentModule();
        if (cameraModule != null) {
            cameraModule.onWillResetPreviewSize(params);
        }
    }

    /**
     * Acts only when the reset was triggered by a session about to start. On the main thread it
     * first syncs beauty effects for the incoming camera id, then dispatches session action 11.
     */
    @Override
    public void onPreviewSizeReset(final @NonNull JXRenderResetPreviewSizeParam recreateSessionParam) {

        Logger.error(TAG, LOG_PREFIX + "渲染数据调整分辨率完毕");
        if (recreateSessionParam.isTriggerBySessionWillStart) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(getTag(), LOG_PREFIX + "将要开启session核心逻辑");
                    JXCameraManager cameraManager = cameraHost.host.getCameraManager();

                    JXCameraSwitchInfo cameraSwitchModel = cameraManager.getCurrentCameraSwitchInfo();
                    if (cameraSwitchModel != null) {
                        // The sync uses newCameraId, so effects match the camera the session is
                        // opening, not the previous one.
                        syncBeautyWithResolution(cameraSwitchModel.newCameraId);
                    }
                    cameraManager.getCameraSession().dispatchAction(11);
                }
            });
        }

    }



    /**
     * Opens the preview-pause screen only when the top activity is CameraActivity.
     * overridePendingTransition(0, 0) turns off the transition animation.
     */
    @Override
    public void onIdle() {
        CameraActivityTracker context = cameraHost.cameraHelper;
        Activity activity = ActivityHolder.getInstance().getActivity();
        if (activity instanceof CameraActivity) {
            context.startActivity(new Intent(context, JXPreviewPauseActivity.class));
            activity.overridePendingTransition(0, 0);
        }
    }


    /**
     * Schedules disconnectDeviceIfConnected 1300 ms later on the preview helper's main handler.
     */
    @Override
    public void onUserPresent() {
        Handler mainHandler = cameraHost.host.getPreviewConfig().getMainHandler();

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnectDeviceIfConnected();
            }
        }, 1300L);
    }

    /**
     * Schedules disconnectDevice 1300 ms later, then immediately tells every module the screen is
     * unlocked.
     */
    @Override
    public void onSwitchReset() {
        cameraHost.host.getPreviewConfig().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnectDevice();
            }
        }, 1300L);

        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null) {
                continue;
            }
            module.onScreenUnlocked();
        }
    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public void onSwitchCleared() {

    }

    /**
     * When the screen comes on, the search dialog closes, the connection-status animation starts,
     * the equipment icon hides, and every module is told.
     */
    @Override
    public void onScreenOn() {

        cameraHost.getFaceHandler().dismissSearch();

        CameraLayoutController faceDetector = cameraHost.host.getFaceDetector();
        faceDetector.getBleStatusView().startAnimating();
        faceDetector.getElectricityView().hideEquipmentIcon();

        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null) {
                continue;
            }
            module.onScreenOn();
        }

    }

    /**
     * Every confirm click closes the dialog first. styleE, from onCameraSwitchStarted, runs the 60
     * fps fallback; styleG, from onCameraError, hands off to camera exception handling; other
     * styles only close the dialog.
     */
    @Override
    public void onSureClick(int style) {
        cameraHost.getHost().getActivity().dismissMessageDialog();

        if (style == MessageDialog.styleE) {
            enable60FpsExperiment();
        } else if (style != MessageDialog.styleF && style == MessageDialog.styleG) {
            cameraHost.getFaceHandler().handleCameraException();
        }
    }

    /**
     * Cancel only closes the dialog, whatever its style.
     */
    @Override
    public void onCancelClick(int style) {
        cameraHost.getHost().getActivity().dismissMessageDialog();
    }

    /**
     * Handles gimbal battery, version and status replies. Category 2 uses codes 32792 (battery),
     * 32796 and 32797 (ignored) and 32783 (status). Category 1 uses -127 (battery), 80 (version),
     * 2, 81 (status) and 21. Status replies either tear down tracking and gestures or restore the
     * gesture UI, depending on whether the device state is active.
     */
    public final void handleDeviceStatusEvent(
            final int applicationCode,
            final byte[] bytes,
            final JXDeviceModel deviceModel,
            final FrameInfo extraFrame)
    {
        ComponentProvider otherHost = this.cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();
        CameraLayoutController faceDetector = otherHost.getFaceDetector();
        JXCameraBottomView bottomMenuView = faceDetector.getCameraBottomView();
        BleManager bleManager = BleManager.getInstance();
        CameraSettings settingsManager = otherHost.getEncoderProvider();


        JXTrackGather trackGather = cameraManager.getTrackGather();
        JXHandleTrackerManager handTrackManager = cameraManager.getHandleTrackerManager();

        CameraFpsManager resAndFpsMgr = cameraManager.getResolutionAndFrameManager();


        if (deviceModel.isCategory2()) {
            if (applicationCode == 32792) {

                // The battery value is read from the frame extras; a missing value returns without
                // changing the view.
                Integer batteryLevel = (Integer) extraFrame.extras.get("battery_valueKey");
                if (batteryLevel == null) {
                    return;
                }

                // The raw value is scaled by 0.1 and truncated. Example: 857 becomes 85.7, which
                // shows as 85.
                faceDetector.getElectricityView().setEquipmentLevel((int) (batteryLevel.intValue() * 0.1));
            } else {
                if (applicationCode == 32796) {
                    return;
                }
                if (applicationCode == 32797) {
                    return;
                }
                if (applicationCode == 32783) {

                    // Status handling needs the device's state model; without it the reply is
                    // ignored.
                    DeviceState deviceInfo = deviceModel.stateListener;
                    if (deviceInfo == null) {
                        return;
                    }

                    // An active device state keeps the screen on, removes the overlay view, hides
                    // tracking choice, the hand-track button and gestures, and stops all three
                    // tracking kinds without the restore command.
                    if (deviceInfo.isActive()) {
                        IdleTimer timer = otherHost.getDataCache();
                        if (timer != null) {
                            timer.markActive();
                        }

                        if (faceDetector.getEvteMexView() != null) {
                            faceDetector.removeEvteMex();
                        }

                        //隐藏跟踪选择框
                        faceDetector.hideTrackChoice();

                        if (!bottomMenuView.isShown(16)) {
                            bottomMenuView.hideViews(16, 0);
                        }

                        faceDetector.getHandTrackBtn().hideImmediately();
                        if (handTrackManager.getIsOpeningHandleGesture()) {
                            handTrackManager.closeHandleGesture();
                        }

                        if (trackGather.track_isHadTracking()) {
                            faceDetector.getTrackChoiceView().getTrackingDlgView().setTrackType(32);

                            ArrayList<JXCloseTrackConfigure> closeTrackConfigList = new ArrayList<JXCloseTrackConfigure>();

                            JXCloseTrackConfigure closeTrackConfigure1 = JXCloseTrackConfigure.CreateWithTrackFace();
                            closeTrackConfigure1.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                            JXCloseTrackConfigure closeTrackConfigure2 = JXCloseTrackConfigure.CreateWithTrackPose();
                            closeTrackConfigure2.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                            JXCloseTrackConfigure closeTrackConfigure3 = JXCloseTrackConfigure.CreateWithTrackObject();
                            closeTrackConfigure3.isSendDeviceModeRestoreCmdWhenCloseTrack = false;

                            closeTrackConfigList.add(closeTrackConfigure1);
                            closeTrackConfigList.add(closeTrackConfigure2);
                            closeTrackConfigList.add(closeTrackConfigure3);

                            trackGather.track_stopTracking(closeTrackConfigList);
                        }
                    } else {

                        // An inactive state brings back the gesture entry: the bottom view with
                        // flag 16 when the module allows it, and the hand-track button for modes
                        // that qualify under the mask 6 check.
                        BaseCameraModule module = cameraHost.getCurrentModule();
                        if (module == null) {
                            return;
                        }

                        int mode = module.getMode();

                        if (module.getFlags() != 32 && !bottomMenuView.isFullyVisible(16) && module.canShowGesture()) {
                            bottomMenuView.showViews(16, 0);
                        }

                        if ((mode & 6) == mode) {
                            faceDetector.getHandTrackBtn().showImmediately();
                            if (!handTrackManager.isUserCloseHandGesture() && DeviceConfig.isSpecialModel()
                                    && !handTrackManager.getIsOpeningHandleGesture()) {
                                // Opening is skipped when the current resolution model is in
                                // special mode; this is the last step, so the return skips nothing
                                // else.
                                if (resAndFpsMgr.getCurrentModel().isSpecialMode()) {
                                    return;
                                }
                                handTrackManager.openHandleGesture(false);
                            }
                        }
                    }
                }
            }
        } else if (deviceModel.isCategory1()) {
            if (applicationCode == -127) {
                HashMap readValMap = FrameCodec.parseValueMap(bytes);
                if (readValMap == null) {
                    return;
                }

                // Category 1 battery uses the same 0.1 scaling and truncation as category 2.
                int value = (Integer) readValMap.get(FrameCodec.keyOne);
                faceDetector.getElectricityView().setEquipmentLevel((int) (value * 0.1));
            } else if (applicationCode == 80) {
                // Replies shorter than 77 bytes, or whose byte at index 2 is not 2, are logged and
                // dropped before anything is cached.
                if (bytes.length < 77) {
                    Logger.debug(TAG, LOG_PREFIX + "应用查询的是横滚版本号，但却得到手柄或网关的版本号回复...");
                    return;
                }
                if (bytes[2] != 2) {
                    Logger.debug(TAG, LOG_PREFIX + "应用查询的是横滚版本号，但却得到手柄或网关的版本号回复...");
                    return;
                }

                // The device type is cached only once a version model exists on the device.
                if (deviceModel.connectionListener == null) {
                    return;
                }

                DeviceTypeCache.cacheDevice(JXApplication.getAppContext(), deviceModel);
            } else if (applicationCode == 2) {
                // When a code 2 reply arrives and no state model exists yet, the status query is
                // sent again.
                if (deviceModel.stateListener == null) {
                    Logger.error(TAG, LOG_PREFIX + "\u26a0\ufe0f设备连接成功后发送系统状态查询指令，但返回调试数据(有可能没夹手机)，将重新发送系统状态查询指令");
                    bleManager.sendCommand(deviceModel, FrameCodec.buildFrame81(), null);
                }
            } else if (applicationCode == 81) {
                // Same active and inactive handling as the category 2 status branch above.
                DeviceState deviceInfo = deviceModel.stateListener;
                if (deviceInfo == null) {
                    return;
                }

                if (deviceInfo.isActive()) {
                    IdleTimer timer = otherHost.getDataCache();
                    if (timer != null) {
                        timer.markActive();
                    }

                    if (faceDetector.getEvteMexView() != null) {
                        faceDetector.removeEvteMex();
                    }

                    //隐藏跟踪选择框
                    faceDetector.hideTrackChoice();

                    if (!bottomMenuView.isShown(16)) {
                        bottomMenuView.hideViews(16, 0);
                    }

                    faceDetector.getHandTrackBtn().hideImmediately();
                    if (handTrackManager.getIsOpeningHandleGesture()) {
                        handTrackManager.closeHandleGesture();
                    }

                    if (trackGather.track_isHadTracking()) {
                        faceDetector.getTrackChoiceView().getTrackingDlgView().setTrackType(32);

                        ArrayList<JXCloseTrackConfigure> closeTrackConfigList = new ArrayList<JXCloseTrackConfigure>();

                        JXCloseTrackConfigure closeTrackConfigure1 = JXCloseTrackConfigure.CreateWithTrackFace();
                        closeTrackConfigure1.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                        JXCloseTrackConfigure closeTrackConfigure2 = JXCloseTrackConfigure.CreateWithTrackPose();
                        closeTrackConfigure2.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                        JXCloseTrackConfigure closeTrackConfigure3 = JXCloseTrackConfigure.CreateWithTrackObject();
                        closeTrackConfigure3.isSendDeviceModeRestoreCmdWhenCloseTrack = false;

                        closeTrackConfigList.add(closeTrackConfigure1);
                        closeTrackConfigList.add(closeTrackConfigure2);
                        closeTrackConfigList.add(closeTrackConfigure3);

                        trackGather.track_stopTracking(closeTrackConfigList);
                    }
                } else {

                    BaseCameraModule module = cameraHost.getCurrentModule();
                    if (module == null) {
                        return;
                    }

                    int mode = module.getMode();

                    if (module.getFlags() != 32 && !bottomMenuView.isFullyVisible(16) && module.canShowGesture()) {
                        bottomMenuView.showViews(16, 0);
                    }

                    if ((mode & 6) == mode) {
                        faceDetector.getHandTrackBtn().showImmediately();
                        if (!handTrackManager.isUserCloseHandGesture() && DeviceConfig.isSpecialModel()
                                && !handTrackManager.getIsOpeningHandleGesture()) {
                            if (resAndFpsMgr.getCurrentModel().isSpecialMode()) {
                                return;
                            }
                            handTrackManager.openHandleGesture(false);
                        }
                    }
                }


            } else if (applicationCode == 21) {
                // Code 21 is processed only for devices in status zero, one or two.
                if (!deviceModel.isStatusZero() && !deviceModel.isStatusOne() && !deviceModel.isStatusTwo()) {
                    return;
                }

                // The value from query_attitudeTune_roll is stored as the snapshot's exposure, and
                // the settings menu is refreshed from the same snapshot. A missing value is stored
                // as null.
                Integer exposure = (Integer) extraFrame.extras.get("query_attitudeTune_roll");
                CameraSnapshot snapshot = settingsManager.toSettings();
                snapshot.exposure = exposure;
                settingsManager.applySettings(snapshot);

                JXSettingMenuView settingMenuView = faceDetector.getSettingMenuView();
                if (settingMenuView != null) {
                    settingMenuView.setSettingListener(snapshot);
                }
            }

        }

    }

    /**
     * Handles the device's function-switch frame, code -120. Modules with flags 32 ignore it, and
     * only function 1 is acted on.
     */
    public final void handleTrackingFunctionSwitch(int applicationCode, JXDeviceModel deviceModel, byte[] bytes, FrameInfo extraFrame) {
        if (applicationCode != -120) {
            return;
        }

        BaseCameraModule currentModule = this.cameraHost.getCurrentModule();
        if (currentModule == null) {
            return;
        }

        // Flags value 32 blocks tracking changes here, in the same way it does in
        // handlePtzButtonEvent.
        if (currentModule.getFlags() == 32) {
            return;
        }

        ComponentProvider otherHost = cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();

        JXTrackGather theTrackGather = cameraManager.getTrackGather();
        JXTrackingDlgView trackChoice = otherHost.getFaceDetector().getTrackChoiceView().getTrackingDlgView();

        //判断当前是否开启了跟踪模式
        boolean isHadTracking = theTrackGather.track_isHadTracking();

        Integer function = (Integer) extraFrame.extras.get("appFunctionSwitch_function");
        if (function == null) {
            return;
        }

        Integer switchStatus = (Integer) extraFrame.extras.get("appFunctionSwitch_switchStatus");
        if (switchStatus == null) {
            return;
        }

        // switchStatus 0 does nothing; 1 starts tracking (selection 2) when idle; 2 stops tracking
        // (selection 32) when active; 3 toggles. Any other value, such as 4, leaves
        // faceOrHumanContinu false and so stops active tracking.
        if (function == 1) {
            boolean needContinu = switchStatus != 0;

            boolean faceOrHumanContinu = (switchStatus == 1);

            if (switchStatus == 2) {
                faceOrHumanContinu = false;
            }

            // Worked example for 3: while tracking, faceOrHumanContinu is false and tracking
            // stops; while idle it is true and tracking starts.
            if (switchStatus == 3) {
                faceOrHumanContinu = !isHadTracking;
            }

            if (needContinu) {
                if (faceOrHumanContinu) {
                    if (!isHadTracking) {
                        trackChoice.dispatchTrackSelection(2);
                    }
                } else {
                    if (isHadTracking) {
                        trackChoice.dispatchTrackSelection(32);
                    }
                }
            }
        }
    }

    /**
     * Stops tracking on a category 1 reply with code 97 or a category 2 reply with code 16395 or
     * 32779. A device of neither category passes the filter. Devices in status two keep tracking.
     */
    public final void handleTrackingStopEvent(int applicationCode, byte[] bytes, JXDeviceModel deviceModel) {
        if (deviceModel.isCategory1()) {
            if (applicationCode != 97) {
                return;
            }
        } else if (deviceModel.isCategory2() && applicationCode != 16395 && applicationCode != 32779) {
            return;
        }

        if (!deviceModel.isStatusTwo()) {
            cameraHost.host.getFaceDetector().getTrackChoiceView().getTrackingDlgView().dispatchTrackSelection(32);
        }
    }

    /**
     * Maps physical gimbal buttons to camera actions. Each action is checked against the current
     * module's can* permissions, and nothing happens while the activity is in the background.
     */
    public final void handlePtzButtonEvent(int applicationCode, JXDeviceModel deviceModel, byte[] bytes) {
        // Codes outside each category's list return early. The category 1 branch then reads the
        // button id and status from the parsed byte map.
        if (deviceModel.isCategory2() && applicationCode != 16410 && applicationCode != 16411
                && applicationCode != 16422 && applicationCode != 16389) {
            return;
        }
        if (deviceModel.isCategory1() && applicationCode != -124) {
            return;
        }

        ModuleManager moduleManager = this.cameraHost;
        Context helperContext = moduleManager.cameraHelper;
        ComponentProvider otherHost = moduleManager.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        // Button events are dropped in the background, while onDeviceData's foreground check has
        // already passed.
        if (activity.isInBackground()) {
            Logger.debug(TAG, "当前相机页在后台，不处理云台按钮事件");
            return;
        }

        BaseCameraModule currentModule = moduleManager.getCurrentModule();
        if (currentModule == null) {
            return;
        }

        ClickEventHandler faceAction = moduleManager.faceHandler;
        CameraLayoutController faceDetector = otherHost.getFaceDetector();
        JXTrackingDlgView trackingDlgView = faceDetector.getTrackChoiceView().getTrackingDlgView();
        CameraSettings settingsManager = otherHost.getEncoderProvider();
        JXCameraManager cameraManager = otherHost.getCameraManager();
        FocusManager focusManager = cameraManager.getFocusManager();
        JXTrackGather theTrackGather = cameraManager.getTrackGather();


        if (deviceModel.isCategory2()) {
            // Category 2 codes: 16410 takes a photo, 16411 cancels, and 16422 toggles tracking.
            // Code 16389 passes the filter but has no branch, so it does nothing.
            if (applicationCode == 16410) {
                if (!currentModule.canTakePhoto()) {
                    return;
                }

                faceAction.takePhoto();
            } else if (applicationCode == 16411) {
                if (!currentModule.canCancelAction()) {
                    return;
                }

                faceAction.cancelAction();
            } else if (applicationCode == 16422) {
                DeviceState infoModel = deviceModel.stateListener;
                if (infoModel == null) {
                    return;
                }

                if (infoModel.isActive()) {
                    return;
                }

                // The tracking toggle needs an inactive device state, flags other than 32, and bit
                // 2 set in flags. Example: flags 6 gives 6 & 2 = 2 and passes, while flags 4 gives
                // 0 and is ignored.
                int flag = currentModule.getFlags();
                if (flag == 32) {
                    return;
                }

                boolean hadTracking = theTrackGather.track_isHadTracking();
                if ((flag & 2) != 2) {
                    return;
                }

                if (!hadTracking) {
                    trackingDlgView.dispatchTrackSelection(2);
                } else {
                    trackingDlgView.dispatchTrackSelection(32);
                }
            }
        } else if (deviceModel.isCategory1()) {

            // A map that fails to parse drops the event; a missing key would fail at the Integer
            // unboxing.
            HashMap readValMap = FrameCodec.parseByteMap(bytes);
            if (readValMap == null) {
                return;
            }

            int pushButtonId = (Integer) readValMap.get(FrameCodec.keyOne);
            int pushStatus = (Integer) readValMap.get(FrameCodec.keyTwo);
            Logger.debug(TAG, "云台按钮点击 - 设备类型：" + deviceModel.getClassName()
                    + " - 按钮id: " + pushButtonId
                    + " 按钮状态:" + pushStatus);

            // Class 1 buttons: 1 and 2 step through modules, 3 cycles focus mode, 4 presses the
            // shutter, 5 cancels, 6 sets flash mode 0, 7 handles tracking, 8 toggles the grid, 9
            // takes a photo or switches mode, and 10 toggles focus type.
            if (deviceModel.isClass1()) {
                if (pushButtonId == 1) {
                    if (!currentModule.canSelectPrevious()) {
                        return;
                    }
                    // Module stepping is refused while recording, even when the module allows it.
                    if (!cameraManager.getRecordPresenter().isRecording()) {
                        faceAction.selectPreviousModule();
                    }
                } else if (pushButtonId == 2) {
                    if (!currentModule.canSelectNext()) {
                        return;
                    }
                    if (!cameraManager.getRecordPresenter().isRecording()) {
                        faceAction.selectNextModule();
                    }
                } else if (pushButtonId == 3) {
                    // On status 1, the focus mode cycles in video mode or photo mode according to
                    // the current mode. The change is saved, shown in the menu, announced with
                    // notifyChange(1) and applied through applyFocusMode.
                    if (pushStatus == 1) {
                        CameraSnapshot snapshot = settingsManager.toSettings();
                        if (CameraModes.isVideoFeature(currentModule.getMode())) {
                            snapshot.cycleFocusMode(true);
                        } else {
                            snapshot.cycleFocusMode(false);
                        }
                        settingsManager.applySettings(snapshot);
                        if (faceDetector.getSettingMenuView() != null) {
                            faceDetector.getSettingMenuView().setSettingListener(snapshot);
                        }
                        settingsManager.notifyChange(1);
                        faceAction.applyFocusMode(snapshot.focusMode);
                    }
                } else if (pushButtonId == 4) {
                    if (!currentModule.canTakePhoto()) {
                        return;
                    }
                    currentModule.pressShutter();
                } else if (pushButtonId == 5) {
                    faceAction.cancelAction();
                } else if (pushButtonId == 6) {
                    // Button 6 sets the snapshot's flash mode to 0 and announces the change with
                    // notifyChange(0).
                    CameraSnapshot snapshot = settingsManager.toSettings();
                    snapshot.flashMode = 0;
                    settingsManager.applySettings(snapshot);
                    if (faceDetector.getSettingMenuView() != null) {
                        faceDetector.getSettingMenuView().setSettingListener(snapshot);
                    }
                    settingsManager.notifyChange(0);
                } else if (pushButtonId == 7) {
                    // Tracking button: status 1 moves to the next track type and status 2 stops
                    // tracking, both unless the module's flags are 32.
                    if (!currentModule.canTrack()) {
                        return;
                    }
                    faceDetector.getTrackChoiceView();
                    if (currentModule.getFlags() != 32) {
                        if (pushStatus == 1) {
                            trackingDlgView.selectNextTrackType();
                        } else if (pushStatus == 2) {
                            trackingDlgView.dispatchTrackSelection(32);
                        }
                    }
                } else if (pushButtonId == 8) {
                    if (!currentModule.canToggleAssist()) {
                        return;
                    }
                    CameraSnapshot snapshot = settingsManager.toSettings();
                    // Toggles the grid flag with XOR and announces it through the CameraSettings
                    // singleton with notifyChange(6).
                    snapshot.gridEnabled ^= true;
                    settingsManager.applySettings(snapshot);
                    if (faceDetector.getSettingMenuView() != null) {
                        faceDetector.getSettingMenuView().setSettingListener(snapshot);
                    }
                    CameraSettings.getInstance().notifyChange(6);
                } else if (pushButtonId == 9) {
                    // Status 1 takes a photo and status 2 toggles the mode type, each behind its
                    // own permission check.
                    if (pushStatus == 1) {
                        if (!currentModule.canTakePhoto()) {
                            return;
                        }
                        faceAction.takePhoto();
                    } else if (pushStatus == 2) {
                        if (!currentModule.canSwitchMode()) {
                            return;
                        }
                        cameraHost.toggleModeType();
                    }
                } else if (pushButtonId == 10) {
                    // After toggling, focus type 0 starts continuous auto focus with a toast, and
                    // type 1 only shows the pulley-focus toast.
                    CameraSnapshot snapshot = settingsManager.toSettings();
                    snapshot.toggleFocusType();
                    settingsManager.applySettings(snapshot);
                    int focusType = snapshot.focusType;
                    if (focusType == 0) {
                        ToastUtils.showToast(helperContext, helperContext.getResources().getString(R.string.toast_focus_continue_auto_focus),
                                OrientationManager.getInstance().getState());
                        focusManager.startContinuousAutoFocus();
                    } else if (focusType == 1) {
                        ToastUtils.showToast(helperContext, helperContext.getResources().getString(R.string.toast_focus_pulley_focus),
                                OrientationManager.getInstance().getState());
                    }
                }
            } else if ((deviceModel.isClass4() || deviceModel.isClass8() || deviceModel.isClass16()
                    || deviceModel.isClass64() || deviceModel.isClass2()) && pushButtonId != 1) {
                // This branch serves class 4, 8, 16, 64 and 2 devices; button 1 is excluded from
                // it. Button 2 status 1 moves the manual ruler to the next parameter type, status
                // 2 cancels, and status 6 toggles the grid as button 8 does above.
                if (pushButtonId == 2) {
                    if (pushStatus == 1 && faceDetector.getManualParameterView() != null) {
                        // The ruler's current selection is stored in currentRulerType and then
                        // advanced. Example: selection 5 is stored as 5 and type 0 is selected
                        // next.
                        int nextType = nextRulerType(currentRulerType = faceDetector.getManualParameterView().getRulerView().getCurrentSelectingParameterType());
                        faceDetector.getManualParameterView().selectParameterType(nextType);
                    }
                    if (pushStatus == 2) {
                        faceAction.cancelAction();
                    } else if (pushStatus == 6) {
                        Logger.debug(TAG, "触发smart3 M键长按");
                        if (!currentModule.canToggleAssist()) {
                            return;
                        }
                        CameraSnapshot snapshot = settingsManager.toSettings();
                        snapshot.gridEnabled ^= true;
                        settingsManager.applySettings(snapshot);
                        if (faceDetector.getSettingMenuView() != null) {
                            faceDetector.getSettingMenuView().setSettingListener(snapshot);
                        }
                        CameraSettings.getInstance().notifyChange(6);
                    }
                } else if (pushButtonId == 3) {
                    // Button 3: status 1 hides popups and takes a photo; status 2 cancels, guarded
                    // by canSwitchMode.
                    if (pushStatus == 1) {
                        if (!currentModule.canTakePhoto()) {
                            return;
                        }
                        faceDetector.hideAllPopups();
                        faceAction.takePhoto();
                    } else if (pushStatus == 2) {
                        if (!currentModule.canSwitchMode()) {
                            return;
                        }
                        faceAction.cancelAction();
                    }
                } else if (pushButtonId == 4) {
                    // Button 4: status 1 takes a photo, status 2 toggles the mode type, and status
                    // 3 cancels, each behind its own permission check.
                    if (pushStatus == 1) {
                        if (!currentModule.canTakePhoto()) {
                            return;
                        }
                        faceDetector.hideAllPopups();
                        faceAction.takePhoto();
                    } else if (pushStatus == 2) {
                        if (!currentModule.canToggleMode()) {
                            return;
                        }
                        cameraHost.toggleModeType();
                    } else if (pushStatus == 3) {
                        if (!currentModule.canCancelAction()) {
                            return;
                        }
                        faceAction.cancelAction();
                    }
                }
            }
        }
    }

    /**
     * Spreads an orientation change to the camera manager, the layout, any visible search, loading
     * or message dialog, all four tracking managers and every module, in that order.
     */
    @Override
    public void onStateChanged(int angle, int state) {
        ComponentProvider otherHost = cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();

        final BaseActivity baseActivity = otherHost.getActivity();

        // The camera manager's orientation is refreshed first, so the views and trackers updated
        // after it read the new angle.
        cameraManager.orientation_refreshOrientation(angle);
        CameraLayoutController faceDetector = otherHost.getFaceDetector();
        faceDetector.onStateChanged(angle, state);

        if (cameraHost.getFaceHandler().isSearchShowing()) {
            ViewRotationUtils.setRotationInstant(cameraHost.getFaceHandler().getSearchDialog().getSearchView(), angle);
        }


        if (baseActivity.isLoadingShowing()) {
            baseActivity.setLoadingProgress(angle, false);
        }


        if (baseActivity.isMessageDialogShowing()) {
            baseActivity.updateMessageDialog(angle, false);
        }

        //角度发生变化，更新全部的追踪模块
        cameraManager.getHandleTrackerManager().updateDeviceOrientation(angle);
        cameraManager.getFaceTrackManager().updateDeviceOrientation(angle);
        cameraManager.getNcnnSamplePoseManager().updateDeviceOrientation(angle);
        cameraManager.getObjectTrackingManager().updateDeviceOrientation(angle);


        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null) {
                continue;
            }
            module.onStateChanged(angle, state);
        }

    }

    /**
     * Used by onDeviceData to keep the screen on. Category 1 codes -127 and 81 and category 2
     * codes 32792 and 32783 are the battery and status replies to onPollTick's queries, so those
     * replies alone never postpone idle.
     */
    public final void handleAutoPreviewPause(final int applicationCode, final JXDeviceModel deviceModel, final byte[] bytes) {
        IdleTimer dataCache = cameraHost.host.getDataCache();
        if (dataCache == null) {
            return;
        }

        //电量和状态通知之外的设备数据都重置息屏计时
        if (deviceModel.isCategory1()) {
            if (applicationCode != -127 && applicationCode != 81) {
                dataCache.markActive();
            }
        } else if (deviceModel.isCategory2() && applicationCode != 32792 && applicationCode != 32783) {
            dataCache.markActive();
        }
    }

    /**
     * Handles the gimbal wheel: category 2 code 16396 and category 1 code -122. When no manual
     * parameter panel exists the wheel drives focus and zoom directly; when it exists, focus goes
     * to the ruler and zoom does nothing.
     */
    public final void handleWheelEvent(final int applicationCode, final JXDeviceModel deviceModel, final byte[] bytes, final FrameInfo extraFrame) {

        if (deviceModel.isCategory2() && applicationCode != 16396) {
            return;
        }
        if (deviceModel.isCategory1() && applicationCode != -122) {
            return;
        }

        ModuleManager moduleManager = this.cameraHost;
        ComponentProvider otherHost = moduleManager.host;
        if (otherHost == null) {
            return;
        }

        BaseActivity activity = otherHost.getActivity();
        if (activity == null) {
            return;
        }

        if (activity.isInBackground()) {
            Logger.debug(TAG, "当前相机页在后台，不处理云台滚轮事件");
            return;
        }

        BaseCameraModule currentModule = moduleManager.getCurrentModule();
        if (currentModule == null) {
            return;
        }

        JXCameraManager cameraManager = otherHost.getCameraManager();
        CameraLayoutController faceDetector = otherHost.getFaceDetector();
        JXManualParameterView manualParameterView = faceDetector.getManualParameterView();
        FocusManager focusManager = cameraManager.getFocusManager();
        JXZoom zoomManager = cameraManager.getZoomManager();


        if (deviceModel.isCategory2()) {
            // A category 2 frame needs both btn_type and btn_value; either missing drops the
            // event.
            Integer swipeBtnID = (Integer) extraFrame.extras.get("btn_type");
            if (swipeBtnID == null) {
                return;
            }
            Integer swipeDirValue = (Integer) extraFrame.extras.get("btn_value");
            if (swipeDirValue == null) {
                return;
            }
            int swipeDir = swipeDirValue;


            //1. focus
            if (swipeBtnID.intValue() == 0) {
                // btn_type 0 is focus: a negative value steps near and zero or positive steps far.
                // With the manual panel, the same directions call setRulerActive or
                // setRulerEnabled instead.
                boolean focus_near = swipeDir < 0;

                if (!currentModule.canFocus()) {
                    return;
                }

                if (manualParameterView == null) {
                    if (focus_near) {
                        focusManager.stepFocusNear();
                    }
                    if (!focus_near) {
                        focusManager.stepFocusFar();
                    }
                } else {
                    if (focus_near) {
                        manualParameterView.setRulerActive(true);
                    }
                    if (!focus_near) {
                        manualParameterView.setRulerEnabled(true);
                    }
                }

            }
            //2. zoom
            else if (swipeBtnID.intValue() == 1) {
                // btn_type 1 is zoom: value 0 stops smooth zoom, a negative value calls zoomToMax,
                // and a positive value calls zoomToMin.
                boolean zoom_out = swipeDir == 0;
                boolean zoom_in = swipeDir < 0;

                if (!currentModule.canZoom()) {
                    return;
                }

                if (manualParameterView == null) {
                    if (zoom_out) {
                        zoomManager.stopSmoothZoom();
                    } else if (!deviceModel.isClass256() && !deviceModel.isClass512() && !deviceModel.isClass1024()) {
                        if (zoom_in) {
                            zoomManager.zoomToMax();
                        } else {
                            zoomManager.zoomToMin();
                        }
                    } else {
                        JXZoom.JXZoomLittleType zoomLittleTyp = zoom_in ? JXZoom.JXZoomLittleType.JXZoomLittleTypeOut : JXZoom.JXZoomLittleType.JXZoomLittleTypeIn;
                        zoomManager.littleZoomStep(zoomLittleTyp);
                    }
                }
            }
        }

        else if (deviceModel.isCategory1()) {

            // The category 1 wheel frame is parsed into a type (keyOne) and two direction flags
            // (keyThree and keyFour); a parse failure drops the event.
            HashMap readValMap = FrameCodec.parseStatusMap(bytes);
            if (readValMap == null) {
                return;
            }

            int focusOrZoomType = (Integer) readValMap.get(FrameCodec.keyOne);
            boolean zoom_in = (Boolean) readValMap.get(FrameCodec.keyThree);
            boolean zoom_out = (Boolean) readValMap.get(FrameCodec.keyFour);

            if (deviceModel.isClass1()) {

                // Class 1: type 1 zooms in small steps only without the manual panel. Type 2
                // adjusts focus only when focusType is 1 in settings, and shows the manual focus
                // view first.
                if (focusOrZoomType == 1) {
                    if (!currentModule.canZoom()) {
                        return;
                    }

                    if (manualParameterView == null) {
                        zoomManager.littleZoom(zoom_in ? JXZoom.JXZoomLittleType.JXZoomLittleTypeIn : JXZoom.JXZoomLittleType.JXZoomLittleTypeOut);
                    }
                } else if (focusOrZoomType == 2) {
                    JXFocusView focusView = faceDetector.getFocusView();
                    if (otherHost.getEncoderProvider().toSettings().focusType == 1) {
                        if (!currentModule.canFocus()) {
                            return;
                        }

                        focusView.showManual();
                        if (manualParameterView == null) {
                            if (zoom_in) {
                                focusManager.stepFocusNear();
                            }
                            if (!zoom_in) {
                                focusManager.stepFocusFar();
                            }
                        } else {
                            if (zoom_in) {
                                manualParameterView.setRulerActive(true);
                            }
                            if (!zoom_in) {
                                manualParameterView.setRulerEnabled(true);
                            }
                        }
                    }
                }
            }

            else if (deviceModel.isClass4() || deviceModel.isClass8() || deviceModel.isClass16() || deviceModel.isClass64() || deviceModel.isClass2()) {

                // For the other classes, type 0 is focus, stepping near when keyThree is set and
                // far otherwise. Type 1 is zoom: keyFour stops smooth zoom, keyThree zooms to
                // maximum, and neither zooms to minimum.
                if (focusOrZoomType == 0) {
                    if (!currentModule.canFocus()) {
                        return;
                    }

                    if (manualParameterView == null) {
                        if (zoom_in) {
                            focusManager.stepFocusNear();
                        }
                        if (!zoom_in) {
                            focusManager.stepFocusFar();
                        }
                    } else {
                        if (zoom_in) {
                            manualParameterView.setRulerActive(true);
                        }
                        if (!zoom_in) {
                            manualParameterView.setRulerEnabled(true);
                        }
                    }
                } else if (focusOrZoomType == 1) {
                    if (!currentModule.canZoom()) {
                        return;
                    }

                    if (manualParameterView == null) {
                        if (zoom_out) {
                            zoomManager.stopSmoothZoom();
                        } else if (zoom_in) {
                            zoomManager.zoomToMax();
                        } else {
                            zoomManager.zoomToMin();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to the category 2 production-test reply, code 16452. A value of 0 disables the
     * SwitchState, which stops onPollTick from sending further production-test notices.
     */
    public final void handleProductionTestEvent(final int applicationCode, final JXDeviceModel deviceModel, final byte[] bytes, final FrameInfo extraFrame) {

        SwitchState sw = this.cameraHost.host.getTrackerManager();
        if (sw == null) {
            return;
        }

        if (deviceModel.isCategory2() && applicationCode == 16452) {
            Integer value = (Integer) extraFrame.extras.get("workShop_valueKey");
            if (value == null) {
                return;
            }
            if (value.intValue() == 0) {
                Logger.debug(TAG, LOG_PREFIX + "---- 中止APP通知按键板进入产测轮询");
                sw.disable();
            }
        }

    }

    /**
     * Passes the raw angle to the layout controller, then to every module.
     */
    @Override
    public void onAngleChanged(int angle) {
        CameraLayoutController faceDetector = cameraHost.host.getFaceDetector();
        faceDetector.onAngleChanged(angle);

        for (BaseCameraModule module : cameraHost.getModules()) {
            if (module == null) {
                continue;
            }
            module.onAngleChanged(angle);
        }
    }

    /**
     * Shows a message dialog in the current orientation with this object as its listener, so the
     * style passed as prompt comes back through onSureClick and onCancelClick.
     */
    public final void showPromptDialog(String text, int prompt, int reason) {
        cameraHost.getHost().getActivity().showMessageDialogWithListener(text, OrientationManager.getInstance().getState(), prompt, reason, this);
    }

    /**
     * Switches away from a failed 60 fps setup. It calibrates the frame manager, looks up the
     * camera named by the current model's fpsName, and starts a camera switch whose type depends
     * on whether that camera is advanced level.
     */
    public void enable60FpsExperiment() {

        ModuleManager cameraHost = this.cameraHost;
        ComponentProvider otherHost = cameraHost.host;
        JXCameraManager cameraManager = otherHost.getCameraManager();

        CameraFilter cameraFilter = cameraManager.getValidCameraManager();
        CameraFpsManager resAndFpsMgr = cameraManager.getResolutionAndFrameManager();

        // calibrate(true) runs before the current model is read, so the switch uses the model as
        // it is after calibration.
        resAndFpsMgr.calibrate(true);
        ResolutionProfile rfMgr = resAndFpsMgr.getCurrentModel();
        CameraRfModel currService = rfMgr.currentModel;
        CameraInfo cameraInfo = cameraFilter.buildCameraCollection().findByName(currService.fpsName);
        Logger.debug(TAG, LOG_PREFIX + "将要切换60帧实验功能为默认帧率: " + currService.getDescription());


        boolean isAdvancedLevel = cameraInfo.isAdvancedLevel();
        // An advanced-level camera uses switch type 2; any other uses type 3.
        int transferType = isAdvancedLevel ? 2 : 3;
        JXCameraSwitchInfo cameraSwitchInfo = new JXCameraSwitchInfo(transferType, currService);
        cameraSwitchInfo.isNeedTakeNativePicture = rfMgr.selected;
        // This switch may be skipped while another switch is closing the camera, resetting the
        // session or closing the session. The switches in onModelChanged only yield to camera
        // closing.
        cameraSwitchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
            @Override
            public boolean isCanIgnore(@NonNull JXCameraSwitchInfo sourceModel) {
                if (sourceModel.isWantToCloseCameraProgress()) {
                    return true;
                }
                if (sourceModel.isWantToResetSessionProgress()) {
                    return true;
                }
                return sourceModel.isWantToCloseSessionProgress();
            }
        };
        cameraManager.switchCamera(cameraSwitchInfo);
    }

    /**
     * Applies a newly chosen resolution and fps model. With no running session it opens one, but
     * only when the camera is open. With a running session it starts a type 5 switch only when the
     * new model differs from what the session is using.
     */
    @Override
    public void onModelChanged(final ResolutionProfile profile, final CameraRfModel rfModel) {

        ModuleManager cameraHost = this.cameraHost;
        ComponentProvider otherHost = cameraHost.host;
        otherHost.getFaceDetector();
        JXCameraManager manager = otherHost.getCameraManager();
        manager.getResolutionAndFrameManager();
        CameraSessionManager cameraSession = manager.getCameraSession();
        camera3.CameraSessionManager singleCamera = manager.getSingleDeviceManager();


        //如果当前的session没有在运行
        if (!cameraSession.hasSession()) {

            // When neither a session nor an open camera exists, nothing is started; the new model
            // is picked up by a later camera open.
            boolean isOpened = singleCamera.isOpened();

            Logger.debug(TAG, LOG_PREFIX + "切换分辨率帧率，但session没有在运行中，摄像头是否运行中：" + isOpened);
            if (isOpened) {
                JXCameraSwitchInfo opensession = new JXCameraSwitchInfo(5, rfModel);
                opensession.isNeedTakeNativePicture = profile.selected;
                opensession.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                    @Override
                    public boolean isCanIgnore(@NonNull JXCameraSwitchInfo sourceModel) {
                        return sourceModel.isWantToCloseCameraProgress();
                    }
                };
                manager.switchCamera(opensession);
            }


            return;
        }


        SessionResolutionInfo sessionModel = cameraSession.getSessionResolution();
        if (sessionModel == null) {
            return;
        }

        //对比将要切换的配置和当前session的配置
        boolean is_modified = rfModel.isEnabled() != sessionModel.isHaveToNeedVideoNativePreview;
        // A change is detected when the enabled flag differs from isHaveToNeedVideoNativePreview,
        // when fpsMode differs from fpsType, or when sizeMode differs from resolutionType.
        // Example: same fps but a new size still restarts the session.
        if (!is_modified && rfModel.fpsMode != sessionModel.fpsType) {
            is_modified = true;
        }
        if (is_modified || rfModel.sizeMode != sessionModel.resolutionType) {

            JXCameraSwitchInfo opensession = new JXCameraSwitchInfo(5, rfModel);

            opensession.isNeedTakeNativePicture = profile.selected;

            opensession.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                @Override
                public boolean isCanIgnore(@NonNull JXCameraSwitchInfo sourceModel) {
                    return sourceModel.isWantToCloseCameraProgress();
                }
            };

            manager.switchCamera(opensession);

        }


    }

    /**
     * The session's preset width and height are logged, then passed to the music provider's
     * preview-size adjustment before the current module hears of the update.
     */
    @Override
    public void onStateUpdated(SessionResolutionInfo params) {
        int width = params.presetWidth;
        int height = params.presetHeight;
        LogHelper.log("other逻辑类 -  - session将使用新的分辨率进行预览 - 分辨率宽度: ",
                width + " 分辨率高度: " + height, TAG);
        cameraHost.getHost().getMusicProvider().adjustPreviewSize(width, height);

        BaseCameraModule module = cameraHost.getCurrentModule();
        if (module != null) {
            module.onStateUpdated(params);
        }
    }

    /**
     * Builds the stabilization config for a session state. Stabilized settings give mode 2,
     * otherwise mode 1, and flashOn is always true.
     */
    @Override
    @Nullable
    public CameraStateFlags createCaptureConfig(int state, SessionResolutionInfo params) {
        int mode;
        if (cameraHost.host.getEncoderProvider().toSettings().stabilized) {
            mode = 2;
        } else {
            mode = 1;
        }
        CameraStateFlags config = new CameraStateFlags();
        config.mode = mode;
        // enabled is true only when the state differs from the chosen mode. Example: stabilized
        // with state 2 gives mode 2 and enabled false; the same setting with state 1 gives enabled
        // true.
        config.enabled = state != mode;
        config.flashOn = true;
        return config;
    }

    /**
     * Advances a ruler type through the cycle 0, 1, 2, 3, 4, 5 and back to 0. Values outside 0 to
     * 5 are returned unchanged, so 7 stays 7.
     */
    public final int nextRulerType(int currRulerType) {
        int resultType = currRulerType;

        if (currRulerType == 0) {
            resultType = 1;
        } else if (currRulerType == 1) {
            resultType = 2;
        } else if (currRulerType == 2) {
            resultType = 3;
        } else if (currRulerType == 3) {
            resultType = 4;
        } else if (currRulerType == 4) {
            resultType = 5;
        } else if (currRulerType == 5) {
            resultType = 0;
        }

        return resultType;
    }

    /**
     * Marker annotation with no members; source retention means the compiler drops it from the
     * compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClickState {}
}
