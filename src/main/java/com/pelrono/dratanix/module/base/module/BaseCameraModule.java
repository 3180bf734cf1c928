/*
 * Runs one camera mode's setup and teardown against a shared camera manager and camera screen.
 * onEnterModule resets per-entry state and switches the resolution/fps profile to this mode on the
 * open device. It then runs the prepareModule hook and syncCameraState, which brings the bottom
 * bar, track selection and hand gesture state into line with the mode. It also either switches to
 * a camera of the type the mode needs, or restarts or resizes the current session when its format
 * differs. Recording goes through the CountDownManager that host.getDeviceInfo() returns, and
 * onExitModule stops it again. The fields set in initialize are read by nearly every method, so
 * initialize must run before anything else.
 */
package com.pelrono.dratanix.module.base.module;

import app.ble.BleManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.CountDownManager;
import app.device.MainThreadHelper;
import app.device.OrientationManager;
import app.device2.DeviceConfig;
import app.screen.Flag;
import app.modulemanager.ModuleManager;
import app.recordtimer.RecordTimer;
import app.camera.move.MoveRequest;
import app.camera.state.TrackingState;
import app.camera.fps.CameraFpsManager;
import video.config.VideoSizeUtils;
import app.camera.profile.ResolutionProfile;
import download.model.CameraRfModel;
import app.camera.callback.CameraEventListener;
import app.camera.callback.ComponentProvider;
import app.camera.callback.HandTrackCallback;
import app.camera.callback.OptionalCallback;
import app.camera.callback.CameraSessionState;
import app.camera.callback.RecorderListener;
import app.camera.ui.CameraLayoutController;
import app.camera.settings.SettingsSnapshot;
import app.camera.beauty.BeautyFilterController;
import app.camera3.CameraSettings;
import app.camera3.CameraSnapshot;
import app.catalog.ItemTable;
import app.model2.CameraInfo;
import app.state.ItemState;
import app.config4.AppConfigManager;
import app.notification.NotificationRegistrar;
import camera.capture.CaptureResultState;
import camera.capture.CameraStateFlags;
import camera.capture.SessionResolutionInfo;
import camera.filter.CameraFilter;
import camera2.CameraSessionManager;
import app.util.LogUtil;
import focus.FocusManager;
import protocol.FrameInfo;
import media.ringtone.RingtonePlayer;
import app.gl.Logger;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.JXCameraBottomView;
import com.pelrono.dratanix.components.camera.panorama.JXPanoramaModeView;
import com.pelrono.dratanix.components.camera.tracking.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.components.handpostGesture.JXEvteMexView;
import com.pelrono.dratanix.components.handpostGesture.JXHandTrackBtn;
import com.pelrono.dratanix.components.other.JXControlRecordingBtn;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackGather;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;
import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;
import com.pelrono.medialibrary.recorder.params.RecorderParams;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base class for camera feature modules. Most listener callbacks are empty or return fixed values,
 * so subclasses override only what they need. The lifecycle is initialize, then onEnterModule and
 * onExitModule, with onModuleStart run once through ensureStarted.
 */
public abstract class BaseCameraModule 
implements OrientationManager.OrientationListener, 
CameraEventListener,
HandTrackCallback,
TextureView.SurfaceTextureListener,
BleManager.DeviceListener,
BleManager.DeviceStateListener,
RecordTimer.TimerListener,
RecorderListener,
CountDownManager.CountDownListener,
JXHandleTrackerManager.HandleTrackerManagerListener,
JXObjectTrackingManager.JXObjectTrackingListener,
NotificationRegistrar.ActionListener,
JXPanoramaModeView.ModeListener,
CameraSessionState,
ItemState,
FocusManager.AfModeProvider,
JXZoom.ZoomCallback {

    /**
     * Built from the class literal rather than getClass(), so it is always "BaseCameraModule",
     * even when a subclass logs through it; onEnterModule uses getClass() to log the subclass
     * name.
     */
    public static final String TAG = BaseCameraModule.class.getSimpleName();
    /**
     * Prepended to every log message this class writes, so its lines can be told apart from
     * subclass output.
     */
    public static final String LOG_PREFIX = "Module基类 - ";

    /**
     * Overlay container taken from the host's layout controller in initialize; setPreviewView
     * keeps the preview view at child index 0 of it.
     */
    public ConstraintLayout container;
    /**
     * Main-thread handler taken from the host's preview config in initialize.
     */
    public Handler handler;
    //JXCameraManager 摄像头操作中心
    public JXCameraManager cameraManager;
    //弱引用
    public WeakReference<ModuleManager> listenerRef;
    /**
     * Supplies the camera manager, layout controller, settings and countdown manager; set in
     * initialize and dereferenced without null checks by most methods here.
     */
    public ComponentProvider host;

    //是否已经启动过
    public boolean started = false;
    //切换到此 module 时为 true，退出此 module 时为 false
    public boolean switching = false;
    /**
     * Replaced with a new Flag on every onEnterModule, so state from an earlier visit to this
     * module is not carried over.
     */
    public Flag sessionState;
    /**
     * Reset to 0 on every onEnterModule.
     */
    public long lastTime = 0L;
    /**
     * Used to start the countdown in startOrStopRecording and to play the ringtone in
     * handleImageUri.
     */
    public Context context;
    /**
     * Mode descriptor passed to initialize; getMode, isNeedTakeNativePicture and isSupportsHdr
     * read straight from it, so it must be set before they run.
     */
    public VideoModeInfo state;
    //module 要求的摄像头类型，4 表示未指定（按类型 0 处理）
    public int requestedCameraType = 4;

    /**
     * The mode value is the key for every resolution profile lookup, and syncCameraState tests its
     * bits against 6 and compares it with 2.
     */
    public int getMode() {
        return state.mode;
    }

    /**
     * Reports state.supportsZoom; syncCameraState copies this value into the switch info it builds
     * for a camera switch.
     */
    public boolean isNeedTakeNativePicture(){
        return state.supportsZoom;
    }

    /**
     * Chooses between the video and plain gesture lists in syncCameraState and between AF mode 3
     * and 4 in getAfMode.
     */
    public boolean isSupportsHdr(){
        return state.supportsHdr;
    }

    /**
     * Returns the host's preview config, the same object initialize takes the main handler from.
     */
    public MainThreadHelper getCameraSettings() {
        return host.getPreviewConfig();
    }

    /**
     * Toggles the countdown that drives recording. listener may be null, and a null listener
     * counts as enabled.
     */
    public void startOrStopRecording(@Nullable OptionalCallback listener) {
        CountDownManager recordTimer = host.getDeviceInfo();
        // With no pending duration nothing is started or stopped; only onCameraError() is called,
        // and it is empty here.
        if (!recordTimer.hasPendingDuration()) {
            onCameraError();
            return;
        }
        // Running: stop it and tell the listener through onAttach. Not running: start it unless
        // the listener is disabled.
        if (recordTimer.isRunning()) {
            recordTimer.stop();
            if (listener != null) {
                listener.onAttach();
            }
        } else {
            // A listener reporting isEnabled() false blocks the start and routes to
            // onCameraError(), so neither onDetach nor start is called.
            if (listener != null && !listener.isEnabled()) {
                onCameraError();
            } else {
                if (listener != null) {
                    listener.onDetach();
                }
                // onDetach runs before start, so the listener is told before the countdown begins.
                recordTimer.start(context);
            }
        }
    }

    /**
     * Stops the countdown only when it both has a pending duration and is running; otherwise it
     * does nothing. onExitModule calls it last.
     */
    public void stopRecordingIfActive() {
        CountDownManager timer = host.getDeviceInfo();
        if (timer.hasPendingDuration() && timer.isRunning()) {
            timer.stop();
        }
    }

    /**
     * onModuleStart runs on the first call only. Nothing in this class clears started.
     */
    public void ensureStarted() {
        if (!started) {
            // The flag is set before the hook runs, so a nested ensureStarted call from inside
            // onModuleStart does not run the hook a second time.
            this.started = true;
            onModuleStart();
        }
    }

    /**
     * Fills a pending front/back switch with the camera and format this module needs when it asks
     * for a non-default camera type. With requestedCameraType 4 or a null switchInfo, switchInfo
     * is left as the caller built it.
     */
    public void fillSwitchInfo(JXCameraSwitchInfo switchInfo) {
        if (switchInfo == null) {
            return;
        }
        int mode = getMode();
        //摄像头管理对象
        JXCameraManager cameraManager = host.getCameraManager();
        // Fetched before the type check but only read inside it.
        CameraFpsManager resolutionAndFrameManager = cameraManager.getResolutionAndFrameManager();
        if (requestedCameraType != 4) {
            CameraFilter validCameraManager = cameraManager.getValidCameraManager();
            ItemTable cameraCollection = validCameraManager.buildCameraCollection();
            // Any missing collection, camera or profile returns before the assignments below, so
            // switchInfo is either fully updated or left unchanged.
            if (cameraCollection == null) {
                return;
            }
            // Filters by the facing being switched to, not the current one; the first match wins.
            List<CameraInfo> filtered = cameraCollection.filterByGroupAndType(switchInfo.newCameraFacing, requestedCameraType);
            if (filtered.size() == 0) {
                return;
            }
            String newCameraId = filtered.get(0).cameraId;
            // Profile lookup is keyed by this module's mode and the chosen camera id.
            ResolutionProfile entry = resolutionAndFrameManager.findModel(mode, newCameraId);
            if (entry == null) {
                return;
            }
            final CameraRfModel current = entry.currentModel;
            // Example: a matching camera whose current model is 1920x1080 at 60 fps writes its id,
            // width 1920, height 1080, fps 60 and its highFps flag into switchInfo.
            switchInfo.newCameraId = newCameraId;
            switchInfo.presetWidth = current.width;
            switchInfo.presetHeight = current.height;
            switchInfo.fps = current.fps;
            switchInfo.isHighFps = current.highFps;
            LogUtil.logMessage(LOG_PREFIX + "切换前后摄像头时当前module要求的摄像头类型非普通摄像头类型，新摄像头id: ", newCameraId, TAG);
        }
    }

    /**
     * Returns true after playing imageUri as a ringtone when the app config flagG is set;
     * otherwise returns false and does nothing with the uri.
     */
    public boolean handleImageUri(Uri imageUri) {
        if (AppConfigManager.getInstance().toParam().flagG) {
            RingtonePlayer.playRingtone(context, imageUri);
            return true;
        }
        return false;
    }

    /**
     * Pushes the current profile's sizes into the render pipeline. Filter and output size come
     * from VideoSizeUtils.getRequestedSize, the preview size is the model size, the follow size is
     * the model's tracking size, and the native-preview flag is model.highSpeed.
     */
    public void resetPreviewSize() {
        // getCurrentModel and its currentModel are dereferenced without checks, so a current
        // profile must exist before this runs.
        ResolutionProfile entry = cameraManager.getResolutionAndFrameManager().getCurrentModel();
        CameraRfModel model = entry.currentModel;
        JXPreviewSurfaceObj previewSurfaceObj = cameraManager.getPreviewSurfaceObj();
        // With no preview surface object nothing is sent.
        if (previewSurfaceObj == null) {
            return;
        }
        int previewWidth = model.width;
        int previewHeight = model.height;
        boolean isNeedTakeNativePicture = model.highSpeed;
        Size requestedSize = VideoSizeUtils.getRequestedSize(previewWidth, previewHeight);
        JXRenderResetPreviewSizeParam params = new JXRenderResetPreviewSizeParam();
        params.previewSurfaceObj = previewSurfaceObj;
        params.filterAndOutputFilterWidth = requestedSize.getWidth();
        params.filterAndOutputFilterHeight = requestedSize.getHeight();
        //预览尺寸
        params.previewWidth = previewWidth;
        params.previewHeight = previewHeight;
        //跟随 预览尺寸
        params.followPreviewWidth = model.trackingWidth;
        params.followPreviewHeight = model.trackingHeight;
        //是否要求渲染模块 进行 native 渲染
        params.isHaveToNeedVideoNativePreview = isNeedTakeNativePicture;
        // Marks this resize as not coming from a session start.
        params.isTriggerBySessionWillStart = false;
        Logger.debug(TAG, LOG_PREFIX + "触发resetPreviewSize函数，现在将调整渲染流程使用的尺寸，如滤镜尺寸，视频录制尺寸，相机采集数据输出到的PreviewOutputTexture的尺寸等");
        // Handled by the camera manager; syncCameraState calls this only when the session format
        // already matches and the session does not need native preview.
        cameraManager.previewSurfaceTexture_previewSizeChange(params);
    }

    /**
     * Sends a handshake carrying motionData, which may be null, to the connected device; with none
     * connected the call returns without sending.
     */
    public void selectDeviceModel(@Nullable MoveRequest motionData) {
        BleManager networkManager = BleManager.getInstance();
        JXDeviceModel device = networkManager.findConnectedModel();
        if (device == null) {
            return;
        }
        networkManager.sendHandshake(device, motionData);
    }

    public void takePicture() {
        host.getEncoderProvider();
        // Flash is used only when the camera3 settings snapshot has focusMode 2.
        boolean useFlash = CameraSettings.getInstance().toSettings().focusMode == 2;
        final JXCameraPictureConfigure configure = new JXCameraPictureConfigure();
        configure.isOpenPhotoFlash = useFlash;
        cameraManager.picture_takePicture(configure);
        // Without flash, restartPreview runs right after the capture call; with flash it is not
        // called here.
        if (!useFlash) {
            restartPreview();
        }
    }

    /**
     * Delegates to flashCameraLightning on the host's layout controller.
     */
    public void restartPreview() {
        host.getFaceDetector().flashCameraLightning();
    }

    /**
     * Steps run in a fixed order: bottom bar, capture settings, track selection, hand gesture
     * state, then either a camera switch or a session format check. The early return when a switch
     * target has no profile skips the final branch.
     */
    public void syncCameraState() {
        JXCameraManager cameraManager = host.getCameraManager();
        CameraSessionManager cameraSessionManager = cameraManager.getCameraSession();
        BleManager deviceManager = BleManager.getInstance();
        CameraFilter cameraFilterManager = cameraManager.getValidCameraManager();
        camera3.CameraSessionManager singleDeviceManager = cameraManager.getSingleDeviceManager();
        CameraFpsManager resolutionAndFrameManager = cameraManager.getResolutionAndFrameManager();
        CameraLayoutController faceDetector = host.getFaceDetector();
        JXTrackingDlgView trackConfigureView = faceDetector.getTrackChoiceView().getTrackingDlgView();
        JXCameraBottomView cameraBottomView = faceDetector.getCameraBottomView();
        int mode = getMode();
        boolean supportsHdr = isSupportsHdr();
        deviceManager.findConnectedModel();
        // Shows bottom-bar views 32 before any per-mode hiding below.
        cameraBottomView.showViews(32, 0);
        final CameraSettings cameraSettings = host.getEncoderProvider();
        // Example: mode 2 with a stored focusMode of 2 applies continuousShot true and focusMode
        // 0, then calls notifyChange(1); a stored focusMode of 0 applies without that
        // notification.
        final CameraSnapshot settings = cameraSettings.toSettings();
        int cachedFocusMode = settings.focusMode;
        settings.continuousShot = mode == 2;
        settings.focusMode = 0;
        cameraSettings.applySettings(settings);
        if (cachedFocusMode != 0) {
            cameraSettings.notifyChange(1);
        }
        // getPosition defaults to 32, which takes the first branch below.
        int position = getPosition();
        JXTrackGather trackGather = this.cameraManager.getTrackGather();
        faceDetector.hideTrackChoice();
        // Position 32 hides bottom-bar views 16 and selects track 32. Any other position reloads
        // the track models when the shown type differs, and shows or hides views 16 by isVisible.
        if (position == 32) {
            cameraBottomView.hideViews(16, 0);
            trackConfigureView.dispatchTrackSelection(32);
        } else {
            if (trackConfigureView.getShowingContentTrackTypes() != position) {
                trackConfigureView.loadTrackModels(position, true);
            }
            if (isVisible()) {
                cameraBottomView.showViews(16, 0);
            } else {
                cameraBottomView.hideViews(16, 0);
            }
            // isSelected defaults to false, so by default the current tracking type is checked
            // against position.
            if (isSelected()) {
                trackConfigureView.dispatchTrackSelection(32);
            } else {
                int iType = trackGather.tracker_getTrackingType();
                // The current type is kept when it is 32 or all its bits are in position. Example:
                // position 3 keeps type 1 (3 & 1 == 1) but replaces type 4 (3 & 4 == 0) with 32.
                if (!(iType == 32 || (position & iType) == iType)) {
                    trackConfigureView.dispatchTrackSelection(32);
                }
            }
        }
        JXEvteMexView evteMexView = faceDetector.getEvteMexView();
        //手势按钮
        JXHandTrackBtn handTrackBtn = faceDetector.getHandTrackBtn();
        //手势跟随 管理类
        JXHandleTrackerManager handleTrackerManager = cameraManager.getHandleTrackerManager();
        // True when mode has no bits outside 6. Example: modes 0, 2, 4 and 6 pass; modes 1 and 8
        // take the else branch.
        if ((mode & 6) == mode) {
            handTrackBtn.fadeInDefault();
            if (evteMexView != null) {
                if (supportsHdr) {
                    evteMexView.showVideoGestureList();
                } else {
                    evteMexView.showGestureList();
                }
            }
            // Only on a DeviceConfig.isSpecialModel() device, and only when gesture tracking is
            // not already open and the user has not closed it, so a user's close choice is not
            // overridden here.
            if (DeviceConfig.isSpecialModel() && !handleTrackerManager.getIsOpeningHandleGesture() && !handleTrackerManager.isUserCloseHandGesture()) {
                // Defaults to open. A missing camera id, profile entry or model leaves it open,
                // and only a high-fps model closes it.
                boolean openGesture = true;
                // Uses the camera that is open now, not a camera the switch below may move to.
                String currentCameraId = singleDeviceManager.getCameraId();
                if (currentCameraId != null) {
                    ResolutionProfile entry = resolutionAndFrameManager.findModel(mode, currentCameraId);
                    if (entry != null) {
                        CameraRfModel model = entry.currentModel;
                        if (model != null && model.highFps) {
                            openGesture = false;
                        }
                    }
                }
                if (openGesture) {
                    handleTrackerManager.openHandleGesture(false);
                } else {
                    handleTrackerManager.closeHandleGesture();
                }
            }
        } else {
            // For modes outside 6, hides the hand button, sets it to its closed state and removes
            // the gesture list view.
            handTrackBtn.fadeOutDefault();
            handTrackBtn.setClosedState();
            if (evteMexView != null) {
                faceDetector.removeEvteMex();
            }
            // If gesture tracking was open it is closed, and a running countdown with a pending
            // duration is stopped; recordTimer is null-checked here.
            if (handleTrackerManager.getIsOpeningHandleGesture()) {
                handleTrackerManager.closeHandleGesture();
                CountDownManager recordTimer = host.getDeviceInfo();
                if (recordTimer != null && recordTimer.hasPendingDuration() && recordTimer.isRunning()) {
                    recordTimer.stop();
                }
            }
        }
        // Read from the snapshot taken above; decides later between notifyChange(5) and the
        // visual-effect and resize path.
        boolean enableSound = settings.soundEnabled;
        ItemTable cameraCollection = cameraFilterManager.buildCameraCollection();
        int cameraFacing = singleDeviceManager.getFacingState();
        String cameraId = singleDeviceManager.getCameraId();
        CameraInfo validCameraInfo = null;
        // Looks for the first camera on the current facing with the type this module needs. Type 4
        // means no preference and is searched as type 0.
        if (cameraCollection != null && cameraId != null) {
            int fetchType = requestedCameraType;
            if (fetchType == 4) {
                fetchType = 0;
            }
            Logger.debug(TAG, LOG_PREFIX + "当前Module要求的摄像头类型： " + fetchType);
            //从当前的摄像头库中找到当前指定facing的且指定CameraInfo.CameraType的第一个摄像头对象
            List<CameraInfo> filtered = cameraCollection.filterByGroupAndType(cameraFacing, fetchType);
            if (filtered.size() > 0) {
                validCameraInfo = filtered.get(0);
            }
            // If that camera is already the open one, no switch is needed, so the result is
            // dropped and the no-switch branch runs.
            if (validCameraInfo != null && validCameraInfo.cameraId.equals(cameraId)) {
                validCameraInfo = null;
            }
        }
        // A different camera is needed: build a switch from its profile for this mode. A missing
        // profile returns from the whole method without switching.
        if (validCameraInfo != null) {
            //获取当前module 和 摄像头 支持的分辨率fps 管理对象
            ResolutionProfile entry = resolutionAndFrameManager.findModel(mode, validCameraInfo.cameraId);
            if (entry == null) {
                return;
            }
            CameraRfModel model = entry.currentModel;
            // Carries the target model; the switch may be skipped when the info reports it wants
            // to close the camera progress, as the ignore listener returns.
            JXCameraSwitchInfo info = new JXCameraSwitchInfo(2, model);
            info.isNeedTakeNativePicture = isNeedTakeNativePicture();
            info.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                @Override
                public boolean isCanIgnore(@NonNull JXCameraSwitchInfo switchInfo) {
                    return switchInfo.isWantToCloseCameraProgress();
                }
            };
            Logger.debug(TAG, LOG_PREFIX + "当前module要求使用的摄像头类型 和 当前正在使用的摄像头类型不一致，需要切换摄像头，新摄像头id：" + info.newCameraId + "分辨率信息：" + model.getDescription());
            cameraManager.switchCamera(info);
        } else {
            Logger.debug(TAG, LOG_PREFIX + "当前module要求使用的摄像头类型 和 当前正在使用的摄像头类型一致，不需要切换摄像头");
            // Same camera: restore the unzoomed region, restart continuous autofocus and show the
            // lens switch button if it exists.
            this.cameraManager.getZoomManager().restoreUnzoomedRegion();
            this.cameraManager.getFocusManager().startContinuousAutoFocus();
            if (cameraBottomView.getSwitchLenImageBtn() != null) {
                cameraBottomView.getSwitchLenImageBtn().setVisibility(View.VISIBLE);
            }
            // A live session is compared on size mode first and fps mode only if sizes match.
            // Example: same resolutionType but a different fpsType still counts as a mismatch and
            // calls applyFps.
            if (cameraSessionManager.hasSession()) {
                SessionResolutionInfo sessionResolution = cameraSessionManager.getSessionResolution();
                ResolutionProfile entry = resolutionAndFrameManager.getCurrentModel();
                CameraRfModel model = entry.currentModel;
                boolean sessionFormatMismatch = sessionResolution.resolutionType != model.sizeMode;
                if (!sessionFormatMismatch) {
                    sessionFormatMismatch = sessionResolution.fpsType != model.fpsMode;
                }
                if (sessionFormatMismatch) {
                    Logger.debug(TAG, LOG_PREFIX + "当前功能模式需要显示的分辨率和正在显示的分辨率不一致，准备切换分辨率. 目标分辨率：" + model.getDescription() + "  当前分辨率： " + sessionResolution.getDescription());
                    resolutionAndFrameManager.applyFps(mode, model);
                } else {
                    Logger.debug(TAG, LOG_PREFIX + "当前功能模式需要显示的分辨率和正在显示的分辨率一致，不需要切换分辨率， 目标分辨率：" + model.getDescription() + "  当前分辨率： " + sessionResolution.getDescription());
                    // When the format already matches, sound enabled only calls notifyChange(5).
                    // Otherwise the visual effect fades in and the preview size is reset unless
                    // the session needs native preview.
                    if (enableSound) {
                        cameraSettings.notifyChange(5);
                    } else {
                        faceDetector.fadeInVisualEffect(true);
                        if (!sessionResolution.isHaveToNeedVideoNativePreview) {
                            resetPreviewSize();
                        }
                    }
                }
            } else {
                // No session but an open device: applyFps restarts it with the current model. With
                // the device closed nothing is started.
                if (singleDeviceManager.isOpened()) {
                    ResolutionProfile entry = resolutionAndFrameManager.getCurrentModel();
                    CameraRfModel model = entry.currentModel;
                    Logger.debug(TAG, LOG_PREFIX + "当前session已关闭，但摄像头已打开，准备重启session, 目标分辨率：" + model.getDescription());
                    resolutionAndFrameManager.applyFps(mode, model);
                }
            }
        }
    }

    public void onEnterModule() {
        Logger.info(TAG, "功能模式切换到 - " + getClass().getSimpleName());
        // switching, lastTime and sessionState are reset before any camera work, so hooks called
        // below see the fresh values.
        this.switching = true;
        this.lastTime = 0L;
        this.sessionState = new Flag();
        int mode = getMode();
        CameraFpsManager resolutionAndFrameManager = this.cameraManager.getResolutionAndFrameManager();
        CameraDevice cameraDevice = this.cameraManager.getSingleDeviceManager().getCameraDevice();
        // switchModel runs only when a device is open and comes before syncCameraState, which
        // reads getCurrentModel.
        if (cameraDevice != null) {
            resolutionAndFrameManager.switchModel(mode, cameraDevice);
        }
        if (this.cameraManager != null && this.cameraManager.getRecordTimerManager() != null) {
            // The record timer listener is cleared before prepareModule, so a listener set in that
            // hook is kept.
            this.cameraManager.getRecordTimerManager().setListener(null);
        }
        this.prepareModule();
        // prepareModule runs first so a subclass can adjust fields such as requestedCameraType
        // before the camera state is synced.
        this.syncCameraState();
    }

    /**
     * Hook for subclasses; empty here. It runs after the timer listener is cleared and before
     * syncCameraState.
     */
    public void prepareModule() {
    }

    @Override
    public void onCountDownFinished(int type) {
        onCameraError();
    }

    public void onExitModule() {
        // Order: clear switching, run the subclass onStop, reset the record timer manager, then
        // stop a countdown that is still running.
        this.switching = false;
        onStop();
        if (this.cameraManager != null && this.cameraManager.getRecordTimerManager() != null) {
            this.cameraManager.getRecordTimerManager().reset();
        }
        stopRecordingIfActive();
    }

    public abstract void onStop();

    @Override
    public int getAfMode() {
        // The value FocusManager reads through AfModeProvider: 3 when state.supportsHdr is set, 4
        // otherwise.
        return this.isSupportsHdr() ? 3 : 4;
    }

    /**
     * A null view is ignored. If previewView is already child 0 nothing changes; otherwise child 0
     * is removed, whatever it is, and previewView takes index 0.
     */
    public void setPreviewView(View previewView) {
        if (previewView == null) {
            return;
        }
        // previewView must have no parent, since ViewGroup.addView throws IllegalStateException
        // for a view that is already attached.
        if (this.container.getChildCount() > 0) {
            if (this.container.getChildAt(0) != previewView) {
                this.container.removeViewAt(0);
                this.container.addView(previewView, 0);
            }
        } else {
            this.container.addView(previewView, 0);
        }
    }

    public abstract void onModuleStart();

    public void initialize(Context context, ComponentProvider provider, VideoModeInfo info, ModuleManager manager) {
        // Must run before any other method; host, state and cameraManager are read unguarded
        // elsewhere.
        this.context = context;
        this.host = provider;
        this.state = info;
        // Held weakly, so this module does not keep the ModuleManager reachable; get() can return
        // null once it is collected.
        this.listenerRef = new WeakReference<ModuleManager>(manager);
        this.cameraManager = this.host.getCameraManager();
        this.handler = provider.getPreviewConfig().getMainHandler();
        this.container = provider.getFaceDetector().getOverlayContainer();
    }

    /**
     * Runs disableBeauty and then enableBeauty, in that order.
     */
    public void resetBeautyAndFilter() {
        this.disableBeauty();
        this.enableBeauty();
    }

    public final void disableBeauty() {
        // With cameraManager still null, before initialize, nothing is written.
        if (cameraManager == null) return;
        app.camera.settings.CameraSettings settings = app.camera.settings.CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        // The settings snapshot is applied with enabled false even when the controller is missing
        // or beauty is already off.
        snapshot.enabled = false;
        settings.applySnapshot(snapshot, true);
        final BeautyFilterController beautyAndFilterManager = cameraManager.getBeautyAndFilterManager();
        // The controller call is made only when beauty is currently enabled.
        if (beautyAndFilterManager == null || !beautyAndFilterManager.isBeautyEnabled()) return;
        beautyAndFilterManager.disableBeauty();
    }

    public final void enableBeauty() {
        if (cameraManager == null) return;
        app.camera.settings.CameraSettings settings = app.camera.settings.CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        // Clears the selected entry and all extras, sets snapshot mode 1 and applies it, then
        // turns off the custom filter if a controller exists.
        snapshot.selected = null;
        snapshot.extras.deselectAll();
        snapshot.mode = 1;
        settings.applySnapshot(snapshot, true);
        final BeautyFilterController beautyAndFilterManager = cameraManager.getBeautyAndFilterManager();
        if (beautyAndFilterManager == null) return;
        beautyAndFilterManager.disableCustomFilter();
    }

    public void refreshBottomBar() {
        CameraLayoutController faceDetector = host.getFaceDetector();
        JXCameraBottomView cameraBottomView = faceDetector.getCameraBottomView();
        JXBaseConstraintLayout cameraTopView = faceDetector.getCameraTopView();
        // Shows the status, bottom and top bars; the bottom bar fades in with
        // getDefaultRecordType, 99 by default.
        faceDetector.getBleStatusView().fadeInDefault();
        cameraBottomView.fadeIn(this.getDefaultRecordType());
        // isBottomBarVisible false shows the pause icon and true shows the shutter icon; the
        // default true gives the shutter.
        if (!isBottomBarVisible()) {
            cameraBottomView.showPauseIcon();
        } else {
            cameraBottomView.showShutterIcon();
        }
        cameraTopView.fadeInDefault();
    }

    public void onBottomBarRefreshed() {
        // Hides every popup; updateLayoutForMode calls this last.
        host.getFaceDetector().hideAllPopups();
    }

    public void updateLayoutForMode() {
        CameraLayoutController faceDetector = host.getFaceDetector();
        JXCameraBottomView cameraBottomView = faceDetector.getCameraBottomView();
        JXBaseConstraintLayout cameraTopView = faceDetector.getCameraTopView();
        // Does the reverse of refreshBottomBar: hides status, track choice, gesture list, bottom
        // and top bars; the bottom bar fades out with getDefaultPhotoType.
        faceDetector.getBleStatusView().fadeOutDefault();
        faceDetector.hideTrackChoice();
        faceDetector.removeEvteMex();
        cameraBottomView.fadeOut(this.getDefaultPhotoType());
        // Here true shows the shutter icon and false the pause icon; the default false gives
        // pause.
        if (isFullScreenMode()) {
            cameraBottomView.showShutterIcon();
        } else {
            cameraBottomView.showPauseIcon();
        }
        cameraTopView.fadeOutDefault();
        onBottomBarRefreshed();
    }

    public boolean isFullScreenMode() {
        return false;
    }

    @Override
    public int getPosition() {
        // 32 makes syncCameraState take its first branch; getFlags returns the same value.
        return 32;
    }

    @Override
    public void onZoom(float magnificationFactor, float center) {
    }

    public int getDefaultPhotoType() {
        // Passed to cameraBottomView.fadeOut in updateLayoutForMode.
        return 99;
    }

    public int getDefaultRecordType() {
        // Passed to cameraBottomView.fadeIn in refreshBottomBar.
        return 99;
    }

    public boolean isBottomBarVisible() {
        return true;
    }

    @Override
    public void onSessionReady(SessionResolutionInfo info, boolean isNeedRestartGL) {
    }

    @Override
    public void onStateUpdated(SessionResolutionInfo sessionResolutionInfo) {
    }

    @Override
    public void onPictureBytesReceived(byte[] picBufferBytes, int picWidth, int picHeight) {
    }

    @Override
    public void onBitmapCaptured(Bitmap bmp) {
    }

    @Override
    public void onTextureFrameAvailable(int textureId, int width, int height, long timestampNs) {
    }

    @Override
    public void handleTracker_handTrackSuccess(int gestureType, boolean inverse) {
    }

    @Override
    public void handleTracker_startHandTrackerWithIsNeedShowExplain(boolean needExplain) {
    }

    @Override
    public void handleTracker_stopHandTracker() {
    }

    @Override
    public void onStop(Date time, long timestamp) {
    }

    @Override
    public void onStart(Date time) {
    }

    @Override
    public void onTick(long timestamp) {
    }

    @Override
    public void onPause(long timestamp) {
    }

    @Override
    public void onResume(long timestamp) {
    }

    @Override
    public void drawOverlay(float trackingX, float trackingY, float offsetX, float offsetY, RectF previewRect, int previewWidth, int previewHeight) {
    }

    @Override
    public void jxObjectTracking_trackingObj(Rect osdRect, Rect osdDrawRect, float xScale, float yScale) {
    }

    @Override
    public void jxObjectTracking_trackingTooSmall() {
    }

    @Override
    public void jxObjectTracking_trackingFail() {
    }

    @Override
    public void jxObjectTracking_objectTrackingConfigure(JXObjectTrackingConfigure eConfigure) {
    }

    @Override
    public void jxObjectTracking_startTracking() {
    }

    @Override
    public void jxObjectTracking_endTracking(JXCloseTrackConfigure reason) {
    }

    @Override
    public void jxObjectTracking_updateTrackingRectFinish(RectF rectF) {
    }

    @Override
    public void onTouchDown(float x, float y) {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onHandFound() {
    }

    @Override
    public void onHandLost() {
    }

    @Override
    public void onTrackButtonPressed(JXHandTrackBtn btn) {
    }

    @Override
    public boolean shouldHandleTrackButton(JXHandTrackBtn btn) {
        return true;
    }

    @Override
    public void onTrackButtonReleased() {
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onGestureStart() {
    }

    @Override
    public void onLongPress() {
    }

    @Override
    public void onGestureEnd() {
    }

    @Override
    public void onCancelGesture() {
    }

    @Override
    public void onTouchMove(float x, float y) {
    }

    @Override
    public void onDragStart(float x, float y) {
    }

    @Override
    public void onPinchMove(float scaleFactor, float amount) {
    }

    @Override
    public void onDragMove(float x, float y) {
    }

    @Override
    public void onScrollMove(float distanceX, float distanceY) {
    }

    @Override
    public void onFlingStart(float velocityX, float velocityY) {
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public void onPointerMove(float x, float y) {
    }

    @Override
    public void onPinchEnd() {
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    @Override
    public void onImageBuffer(ByteBuffer imageBuffer, int dataSize, int width) {
    }

    @Override
    public void onRecordFileSaved(String filePath, RecorderParams recorderParams) {
    }

    @Override
    public void onRecordFileCreated(String filePath, RecorderParams recorderParams, TrackingState trackingState) {
    }

    @Override
    public void onRecordFileFinished(String filePath, RecorderParams recorderParams) {
    }

    @Override
    public void onRecordProgress(String filePath, double totalDurationUs, RecorderParams recorderParams, TrackingState trackingState) {
    }

    @Override
    public void onRecordStopped(String filePath, RecorderParams recorderParams) {
    }

    @Override
    public void onRecordPaused(String filePath, RecorderParams recorderParams) {
    }

    @Override
    public void onRecordResumed(String filePath, RecorderParams recorderParams) {
    }

    @Override
    public void onRecordStarted(String filePath, RecorderParams recorderParams) {
    }

    @Override
    public void onRecordError(int errorCode) {
    }

    @Override
    public void onRecordFinish() {
    }

    @Override
    public void onSwitchReset() {
    }

    @Override
    public void onSwitchCleared() {
    }

    @Override
    public void onRecordFrameAvailable(int width, int height, int dataSize, long gestureType) {
    }

    @Override
    public void onSurfaceReady(@NonNull Surface surface, RecorderParams recorderParams) {
    }

    @Override
    public void onSurfaceChanged(@NonNull Surface surface, RecorderParams recorderParams) {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onCameraDisconnected(CameraDevice cameraDevice, JXCameraSwitchInfo switchInfo) {
    }

    @Override
    public void onCameraOpened(CameraDevice cameraDevice, CameraCharacteristics characteristics, boolean isFromSwitching, JXCameraSwitchInfo switchInfo) {
    }

    @Override
    public void onCameraError(CameraDevice cameraDevice, int errorCode) {
    }

    /**
     * The no-argument form is where startOrStopRecording refusals and onCountDownFinished go;
     * empty here.
     */
    public void onCameraError() {
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onModeSelected(int index) {
    }

    /**
     * The state queries from here to isExposureLocked all return true by default except
     * isSelected, so every can* check below passes unless a subclass overrides the matching query.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isSessionActive() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean isFrontCamera() {
        return true;
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public boolean isCaptureEnabled() {
        return true;
    }

    @Override
    public boolean isFlashOn() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isPreviewing() {
        return true;
    }

    @Override
    public boolean isSelected() {
        // false makes syncCameraState keep a compatible current tracking type instead of forcing
        // track 32.
        return false;
    }

    @Override
    public boolean isSwitching() {
        return true;
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isExposureLocked() {
        return true;
    }

    /**
     * The camera screen asks a module what the gimbal buttons and gestures may do under these
     * names; each answers with the CameraSessionState or ItemState query a module overrides.
     */
    public boolean canTakePhoto() {
        // Each can* method returns the state query named in its body, so overriding that query
        // changes the answer.
        return isCaptureEnabled();
    }

    public boolean canCancelAction() {
        return isReady();
    }

    public boolean canSelectPrevious() {
        return isPreviewing();
    }

    public boolean canSelectNext() {
        return isRecording();
    }

    public boolean canSwitchMode() {
        return isSwitching();
    }

    public boolean canToggleMode() {
        return isConfigured();
    }

    public boolean canTrack() {
        return isTracking();
    }

    public boolean canToggleAssist() {
        return isFlashOn();
    }

    public boolean canZoom() {
        return isFrontCamera();
    }

    public boolean canFocus() {
        return isExposureLocked();
    }

    public boolean canPreviewPause() {
        return isSessionActive();
    }

    public boolean isTrackingAllowed() {
        return isClosed();
    }

    public boolean canShowGesture() {
        return isVisible();
    }

    public int getFlags() {
        // Same value as getPosition, 32 by default.
        return getPosition();
    }

    public void pressShutter() {
        // Forwards to onGestureStart, which is empty here.
        onGestureStart();
    }

    /**
     * Empty hook with no caller in this class.
     */
    public void onFpsConfigureFailed() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public void onScreenOn() {
    }

    public void onScreenUnlocked() {
    }

    @Override
    public void setRecordButtonState(JXControlRecordingBtn button, boolean enabled) {
    }

    @Override
    public void onCountDownStarted() {
    }

    /**
     * The device link callbacks below do nothing by default; a module that reacts to devices
     * overrides them.
     */
    @Override
    public void onDeviceReady(JXDeviceModel deviceModel) {
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel deviceModel, ArrayList<JXDeviceModel> deviceModels) {
    }

    @Override
    public void onDeviceBonded(JXDeviceModel deviceModel) {
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel deviceModel) {
    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel deviceModel, boolean connected) {
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel deviceModel) {
    }

    @Override
    public void onDeviceConnected(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> deviceModels) {
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> deviceModels) {
    }

    @Override
    public void onDeviceLinked(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> deviceModels) {
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel deviceModel) {
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> deviceModels) {
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel deviceModel) {
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel deviceModel) {
    }

    @Override
    public void onBeforeConnect() {
    }

    @Override
    public void onDeviceData(int deviceId, JXDeviceModel deviceModel, byte[] data, FrameInfo frameInfo) {
    }

    @Override
    public void onCameraIdSelected(String cameraId, JXCameraSwitchInfo switchInfo) {
    }

    /**
     * Session and capture hooks: empty by default, and createCaptureConfig returns null.
     */
    @Override
    public void onSessionConfigured(@NonNull CameraCaptureSession captureSession, SessionResolutionInfo resolutionInfo, boolean state) {
    }

    @Override
    @Nullable
    public CameraStateFlags createCaptureConfig(int state, SessionResolutionInfo resolutionInfo) {
        // @Nullable: callers must handle the null returned here.
        return null;
    }

    /**
     * Gets the preview request builder; the default adds nothing to it.
     */
    @Override
    public void onConfigurePreviewRequest(CaptureRequest.Builder requestBuilder, int state, SessionResolutionInfo resolutionInfo) {
    }

    @Override
    public void onCaptureResult(CaptureResultState captureResultState) {
    }

    @Override
    public void onSwitchCompleted(boolean isSwitchSuccess, SessionResolutionInfo resolutionInfo, JXCameraSwitchInfo switchInfo) {
    }

    @Override
    public void onSwitchInfoChanged(JXCameraSwitchInfo switchInfo) {
    }

    @Override
    public void onSwitchFinished(JXCameraSwitchInfo switchInfo) {
    }

    @Override
    public void onCameraSwitchStarted(JXCameraSwitchInfo switchInfo, boolean keepFlashing) {
    }

    @Override
    public void onPreviewStateChanged(boolean isPreviewing, SessionResolutionInfo resolutionInfo) {
    }

    /**
     * Render resize callbacks, empty here.
     */
    @Override
    public void onWillResetPreviewSize(JXRenderWillResetParam paramModel) {
    }

    @Override
    public void onSmoothZoomStart(float duration, float readTimeout, boolean isIn) {
    }

    @Override
    public void onZoomStep(float readTimeout, float scale, boolean isIn) {
    }

    @Override
    public void onSmoothZoomStop(float readTimeout, float scale, boolean isIn) {
    }

    @Override
    public void onPreviewSizeReset(@NonNull JXRenderResetPreviewSizeParam model) {
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
    }

    /**
     * Not an override, and empty here.
     */
    public void onZoomRatioChanged(float zoomRatio, float currentRatio, float minRatio, float maxRatio) {
    }

    /**
     * Broadcasts are ignored by default.
     */
    @Override
    public void onBroadcastReceived(String action, Intent intent) {
    }

    @Override
    public boolean handleKey(int keyCode, boolean isLongPress) {
        // Reports true for every keyCode and isLongPress without acting on the key.
        return true;
    }

}
