/*
 * Bridges the on-device trackers (hand gestures, face, body pose, object) to the camera UI and to
 * a connected BLE device. Frame callbacks from the tracking thread feed the active detectors,
 * whose result callbacks come back into this handler. Each result is turned into a follow-view
 * drawing on the main thread and a throttled follow-offset command for the device. Start and close
 * callbacks switch the device into and out of follow mode and reissue the camera's repeating
 * request. The `lastSendTime` and `trackingXY` fields are shared by all detectors, so they
 * throttle and de-duplicate one another.
 */
package app.camera.events;

import app.ble.BleManager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import protocol.CommandBuilder;

import protocol.FrameCodec;

import app.protocol2.Frame;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.touch.JXTouchEventView;
import com.pelrono.dratanix.components.camera.tracking.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.components.handpostGesture.JXEvteMexView;
import com.pelrono.dratanix.components.handpostGesture.JXHandTrackBtn;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.mtcnnFace.JXMtcnnFaceManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.mtcnnKcfFace.JXMtcnnKcfFaceManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.ncnnKcfFace.JXNcnnKcfFaceManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPoseKeyPoint;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnSamplePose;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackHelper;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackingXY;
import com.pelrono.dratanix.managers.cameraAbout.tracking.textureFrameRender.JXIRCaptureData.JXIRCaptureData;
import com.pelrono.dratanix.managers.cameraAbout.tracking.trackThread.JXTrackingThread;
import com.pelrono.dratanix.model.screen.JXScreenInfo;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;

import app.camera.move.MoveRequest;

import app.modulemanager.ModuleManager;

import app.camera.callback.ComponentProvider;

import app.camera.ui.CameraLayoutController;

import camera.CameraModes;

import camera.capture.CaptureContext;

import camera.capture.YuvFrame;


import camera2.CameraSessionManager;

import app.config4.AppConfigManager;

import session.Session;

import toast.ToastUtils;

import app.util.ThreadUtils;

import app.gl.Logger;

/**
 * 相机追踪事件处理器
 * 实现各种 Track Manager 的监听接口，处理手势、人脸、人体、物体追踪事件
 */
public class TrackingEventHandler
    implements JXHandleTrackerManager.HandleTrackerManagerListener,
    JXObjectTrackingManager.JXObjectTrackingListener,
    JXMtcnnFaceManager.JXMtcnnFaceManagerListener,
    JXNcnnSamplePose.JXNcnnSamplePoseListener,
    JXTrackingThread.JXTrackingThreadCallBack,
    JXMtcnnKcfFaceManager.JXMtcnnKcfFaceManagerListener,
    JXNcnnKcfFaceManager.JXNcnnKcfFaceManagerListener {
    
    /**
     * Used both as the Logger tag and as the label argument passed to `createRequestBuilder` in
     * every start and close callback.
     */
    public static final String logTag = "e";

    /**
     * Source of the host components (camera manager, layout, screen info, capture provider) and of
     * the current camera module. Every callback reaches the rest of the app through it.
     */
    public ModuleManager presenter;
    /**
     * Last offset pair handed to the device, set in the constructor. It is reset to 0,0 by
     * `resetTrackingOffset`, so a repeated zero offset is not sent twice.
     */
    public JXTrackingXY trackingXY;

    // 上次发送时间，用于频率控制
    public long lastSendTime = 0;

    /**
     * Only stores the presenter and creates a fresh offset memory. No listener registration
     * happens here.
     */
    public TrackingEventHandler(ModuleManager presenter) {
        this.presenter = presenter;
        this.trackingXY = new JXTrackingXY();
    }

    /**
     * Static accessor used from inside the anonymous `Runnable` in the fist-gesture branch to
     * reach the presenter of the enclosing handler.
     */
    public static ModuleManager getPresenter(TrackingEventHandler handler) {
        return handler.presenter;
    }

    /**
     * 恢复设备模式 (Mode 100)
     * 在关闭追踪时调用
     */
    public final void restoreDeviceMode() {
        // With no connected device the call returns without sending anything. The tracking close
        // paths use this as the Category1 restore step when the close configuration asks for it.
        BleManager ble = BleManager.getInstance();
        JXDeviceModel device = ble.findConnectedModel();
        if (device == null) return;
        // The mode value is fixed at 100 and sent through `sendByStatus`, unlike the offset
        // commands, which go through `sendCommand` with a frame.
        MoveRequest request = new MoveRequest(100);
        ble.sendByStatus(device, request);
    }

    /**
     * 发送追踪偏移指令
     */
    public final void sendTrackingOffset(float offsetX, float offsetY) {
        // 检查是否可以发送追踪指令
        boolean isCanSend = presenter.host.getCameraManager().getTrackGather().track_isCanSendTrackCmd();
        // The gather object decides whether tracking commands may go out at all. When it refuses,
        // neither the offset memory nor the device is touched.
        if(!isCanSend) {
            return;
        }

        // Screen density is needed to turn the detector's pixel offset into density-independent
        // units before thresholding.
        JXScreenInfo  info = presenter.host.getScreenInfo();
        BleManager ble=BleManager.getInstance();
        JXDeviceModel device = ble.findConnectedModel();
        if (device == null) return;

        // 转换像素坐标到dp单位
        float Density = info.screen_Density;
        // The cast truncates toward zero. For example, an offset of 300 px at density 3.0 gives
        // 100, and -14 px at density 3.0 gives -4.666…, which becomes -4.
        int offsetXDt =  (int)(offsetX / Density);
        int offsetYDt =  (int)(offsetY / Density);

        // `listPadding` from the app configuration doubles as a dead zone here. Each axis is
        // zeroed on its own, so one axis can move while the other stays still.
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        int maxVVal = param.listPadding;

        // Strictly-less comparison: with a threshold of 5, an offset of 4 or -4 becomes 0 while 5
        // passes through. A threshold of 0 or less never zeroes anything.
        if ((Math.abs(offsetXDt)) < maxVVal) {
            offsetXDt = 0;
        }

        if ((Math.abs(offsetYDt)) < maxVVal) {
            offsetYDt = 0;
        }

        Logger.debug(logTag, "offsetXDt: " + offsetXDt + " offsetYDt: " + offsetYDt);

        // 与上一次追踪的坐标进行比较，如果相同则不再发送
        if (trackingXY != null) {
            // The check runs after dead-zone zeroing, so small jitter that collapses to a repeated
            // zero offset is dropped here. Otherwise the new pair is remembered before the command
            // is built.
            if (trackingXY.isEqualAndZero(offsetXDt, offsetYDt)) {
                return;
            }
            else {
                // The memory is updated before the command is actually sent, so it reflects the
                // last requested offset.
                trackingXY.setTrackingXY(offsetXDt, offsetYDt);
            }
        }

        // 计算跟拍速度
        int followSpeed = calculateFollowSpeed(device.isCategory1() ? param.pageSize:param.columnCount , device.deviceType);

        // 根据设备分类发送对应指令
        Frame frm = null;
        // Category2 devices get a center-follow frame with first argument 2 and the computed
        // speed. Category1 devices get a follow-offset frame. The base speed itself came from
        // `pageSize` for Category1 and from `columnCount` otherwise.
        if (device.isCategory2()) {
            frm = CommandBuilder.setCenterFollow(2, offsetXDt, offsetYDt, followSpeed);
        } else if (device.isCategory1()) {
            frm = FrameCodec.setFollowOffset(offsetXDt, offsetYDt, followSpeed);
        }
        
        // The request is built with zero delay, step 0 and the ready flag set, and it accompanies
        // the frame to `sendCommand`.
        MoveRequest request = MoveRequest.createWithZeroDelay();
        request.step = 0;
        request.ready = true;
        
        // Runs on whichever thread delivered the detection, since only UI work is posted to the
        // main thread by the callers.
        ble.sendCommand(device, frm, request);
    }

    /**
     * 重置追踪偏移
     */
    public final void resetTrackingOffset() {
        // 检查是否可以发送追踪指令
        boolean isCanSend = presenter.host.getCameraManager().getTrackGather().track_isCanSendTrackCmd();
        // Same gate as `sendTrackingOffset`: while sending is not allowed, the stored offset is
        // left untouched, so a later reset can still be sent.
        if(!isCanSend) {
            return;
        }

        BleManager ble=BleManager.getInstance();
        JXDeviceModel device = ble.findConnectedModel();
        if (device == null) return;


        // 与上一次追踪的坐标进行比较，如果相同则不再发送
        if (trackingXY != null) {
            // Skips the send when the remembered offset was already zeroed, so repeated
            // lost-target callbacks send at most one stop command in a row.
            if (trackingXY.isEqualAndZero(0, 0)) {
                return;
            }
            else {
                trackingXY.setTrackingXY(0, 0);
            }
        }

        // 根据设备分类发送对应指令
        Frame frm = null;
        // Both device classes receive zero offsets and speed 0, mirroring the argument shapes used
        // in `sendTrackingOffset`.
        if (device.isCategory2()) {
            frm = CommandBuilder.setCenterFollow(2, 0, 0, 0);
        } else if (device.isCategory1()) {
            frm = FrameCodec.setFollowOffset(0, 0, 0);
        }
        
        // Unlike `sendTrackingOffset`, the request's ready flag is left as created; only the step
        // is set to 0.
        MoveRequest request = MoveRequest.createWithZeroDelay();
        request.step = 0;
        
        ble.sendCommand(device, frm, request);
    }

    /**
     * 根据变焦倍数计算追踪速度
     */
    public final int calculateFollowSpeed(int defaultSpeed , int deviceType) {
        // Device type 0 skips the zoom lookup and keeps the configured base speed.
        if (deviceType == 0) {
            return defaultSpeed;
        }
        // The speed is derived from the live zoom state, so it can change between consecutive
        // offset commands while the user zooms.
        JXZoom zoomManager = presenter.host.getCameraManager().getZoomManager();
        float currentZoom = zoomManager.getCurrentZoom();
        // A negative current zoom is treated as unavailable and falls back to the base speed.
        if (currentZoom < 0) {
            return defaultSpeed;
        }

        float defaultZoom = zoomManager.getDefaultZoom();
        float maxZoom = zoomManager.getMaxZoom();
        // The speed ceiling is 5 for device type 2 and 10 for every other non-zero type.
        int maxSpeedVal = deviceType == 2 ? 5 : 10;
        // The helper receives current, default and maximum zoom together with the ceiling and the
        // base speed, and its result is used as-is as the follow speed.
        return JXTrackHelper.CalculationFollowSpeedByZoomFactor(
                currentZoom, defaultZoom, maxZoom,maxSpeedVal,defaultSpeed);
    }


    /**
     * 处理手势识别成功事件
     */
    @Override
    public void handleTracker_handTrackSuccess(int gestureType, boolean isToast) {
        // Shared setup for every gesture branch. The provider, camera manager and layout are
        // captured so the main-thread runnables below can use them.
        ComponentProvider provider = presenter.host;
        JXCameraManager cameraManager = provider.getCameraManager();
        CameraLayoutController layout = provider.getFaceDetector();

        // 获取当前模块
        BaseCameraModule module_Cur = presenter.getCurrentModule();
        // Without a current module, no gesture is acted on, and the manager's prohibit or pending
        // state is left untouched.
        if (module_Cur == null) return;

        final BaseCameraModule module = module_Cur;

        JXHandleTrackerManager handleTrackerManager = cameraManager.getHandleTrackerManager();

        Logger.info(logTag," 识别到手势");

        final JXHandleTrackerManager finalHandleTrackerManager = handleTrackerManager;

        // Branch logged as the left/right-hand L gesture. It suppresses tracking for type 2 and,
        // in gesture-capable modes, toggles whether only that gesture is tracked.
        if (gestureType == 16) {
            Logger.info(logTag, "识别到 左右手 L 手势");
            // Called before the mode check, so tracking is suppressed even in modes where the
            // gesture is otherwise ignored.
            finalHandleTrackerManager.status_setProhibitTrackInDurationWithTrackType(
                    gestureType, 2);
            if (CameraModes.isSupportHandGesture(module.getMode())) {
                // 检查当前是否是仅跟踪模式
                boolean isLeftRightL = finalHandleTrackerManager.isOnlyTrackHandPostTypeLeftRightL();
                final boolean finalIsLeftRightL = isLeftRightL;
                // 设置左右手 L 手势
                finalHandleTrackerManager.setOnlyTrackHandPostTypeLeftRightL(!finalIsLeftRightL);

                // Module notification, toast and button updates touch views, so they are posted to
                // the main thread together.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        module.handleTracker_handTrackSuccess(gestureType, isToast);
                        // Toast text and target screen state are resolved inside the runnable,
                        // using the state current when it executes.
                        String tip = finalIsLeftRightL ? provider.getActivity().getString(R.string.turn_on_gesture_recognition) : provider.getActivity().getString(R.string.close_gesture_recognition);
                        int targetModule = provider.getCaptureProvider().getState();
                        ToastUtils.show(provider.getActivity(),tip, 22, targetModule);
                        JXHandTrackBtn track_Gesture_Btn = layout.getHandTrackBtn();
                        // The button is driven by the pre-toggle flag captured in
                        // `finalIsLeftRightL`, not by re-reading the manager.
                        if (finalIsLeftRightL) {
                            track_Gesture_Btn.setOpenState();
                        } else {
                            track_Gesture_Btn.setOnlyDoubleLState();
                        }
                    }
                });
            }
        } else if(gestureType==32) {
            Logger.info(logTag, "识别到 左右手 Good 手势");

            // Branch logged as the Good gesture. Tracking is suppressed for type 2 before the
            // device lookup, so it applies even when no device is connected.
            finalHandleTrackerManager.status_setProhibitTrackInDurationWithTrackType(
                    gestureType, 2);

            BleManager ble=BleManager.getInstance();
            JXDeviceModel model = ble.findConnectedModel();
            // A connected device is required for this gesture, because its only effect beyond the
            // module call is a flip command.
            if (model == null) return;

            // Class128 and Class256 devices are excluded entirely: neither the module nor the
            // device is notified for them.
            if (CameraModes.isSupportHandGesture(module.getMode())) {
                // 这两类设备不做操作
                if (model.isClass128() || model.isClass256()) {

                } else {
                    // Unlike the other branches, the module is notified on the calling thread here
                    // rather than posted to the main thread.
                    module.handleTracker_handTrackSuccess(gestureType, isToast);

                    int target = provider.getCaptureProvider().getState();
                    // Screen states 2 and 3 switch horizontal flip on, and 0 and 1 switch it off. Any
                    // other state sends nothing.
                    if (target == 2 || target == 3) {
                        Frame frm= null;
                        if(model.isCategory2()) {
                            frm= CommandBuilder.setHorizontalFlip(1);
                        } else if(model.isCategory1()) {
                            frm= null;
                        }
                        // Only the Category2 path builds a flip frame (1 for states 2 and 3, 0 for
                        // states 0 and 1). The send call is reached for any device class, with
                        // whatever frame resulted and no request.
                        ble.sendCommand(model,frm,null);
                    } else if (target == 0 || target == 1) {
                        Frame frm= null;
                        if(model.isCategory2()) {
                            frm= CommandBuilder.setHorizontalFlip(0);
                        } else if(model.isCategory1()) {
                            frm= null;
                        }
                        ble.sendCommand(model,frm,null);
                    }
                }
            }
        }  else if (gestureType == 4) {
            // 拳头手势
            Logger.info(logTag, "识别到拳头手势");
            // The gesture is marked pending before any checks. The paths that end early in mode 1,
            // or whose mode lacks gesture support, leave it pending.
            finalHandleTrackerManager.pendingHandleGesture();
            // 相机模式
            int modeType = module.getMode();
            // Mode 1 ignores the fist gesture completely.
            if (modeType == 1) {
                return;
            }
            
            if (CameraModes.isSupportHandGesture(modeType)) {
                // In video modes the module is cast to `VideoModuleBase`, so every video-mode
                // module must extend that class, or this cast throws.
                if (CameraModes.isVideoMode(modeType)) {
                    // Video 模式下
                    VideoModuleBase video = (VideoModuleBase) module;
                    boolean isRecording = video.isVideoRecording();
                    if (isRecording) {

                        // While recording, the fist gesture does not toggle modes; it only clears
                        // the pending state when the gesture feature is open and pending.
                        if (finalHandleTrackerManager.getIsOpeningHandleGesture() && finalHandleTrackerManager.getIsPendingHandleGesture()) {
                            finalHandleTrackerManager.unPendingHandleGesture();
                        }
                        return;
                    }
                }

                final JXHandleTrackerManager trackerManager = finalHandleTrackerManager;
                // The mode toggle, the type-1 suppression and the pending clear all run together
                // on the main thread, in that order.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // `toggleModeType` runs on the presenter reached through the enclosing
                        // handler.
                        getPresenter(TrackingEventHandler.this).toggleModeType();

                        // Suppression with type 1 is applied only after the toggle, so it starts
                        // when the mode has already switched.
                        trackerManager.status_setProhibitTrackInDurationWithTrackType(
                                gestureType, 1);

                        if (trackerManager.getIsOpeningHandleGesture() && trackerManager.getIsPendingHandleGesture()) {
                            trackerManager.unPendingHandleGesture();
                        }
                    }
                });
            }
        } else if (gestureType == 2) {
            Logger.info(logTag," 识别到手掌手势");
            int cameraMode = module.getMode();
            // The palm gesture is marked pending but nothing in this handler clears it; the module
            // receives the gesture on the main thread.
            finalHandleTrackerManager.pendingHandleGesture();
            if (CameraModes.isSupportHandGesture(cameraMode)) {
                // Outside gesture-capable modes, the palm gesture only leaves the pending mark.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        module.handleTracker_handTrackSuccess(gestureType, isToast);
                    }
                });
            }
        } else if (gestureType == 8) {
            Logger.info(logTag,"识别到 OK 手势");

            // The OK gesture suppresses tracking with type 3 and is forwarded whatever the camera
            // mode is, unlike the other gestures.
            finalHandleTrackerManager.status_setProhibitTrackInDurationWithTrackType(
                    gestureType, 3);

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    module.handleTracker_handTrackSuccess(gestureType, isToast);

                    // Modules at position 32 receive the gesture but never trigger a tracking
                    // selection.
                    if (module.getPosition() != 32) {
                        
                        JXTrackingDlgView trackingDlgView = provider.getFaceDetector().getTrackChoiceView().getTrackingDlgView();
                        boolean isFaceTracking = cameraManager.getTrackGather().track_isFaceHadTracking();
                        if (isFaceTracking) {

                            // When face tracking is already running, selection 32 is dispatched;
                            // otherwise selection 2 is dispatched, so repeated OK gestures
                            // alternate between the two choices.
                            trackingDlgView.dispatchTrackSelection(32);

                        } else {
                            trackingDlgView.dispatchTrackSelection(2);
                        }
                    }

                }
            });
        }
    }

    /**
     * 开启手势识别后
     */
    @Override
    public void handleTracker_startHandTrackerWithIsNeedShowExplain(boolean isCheckEnableTrackState) {
        ComponentProvider provider = presenter.host;

        BaseCameraModule module = presenter.getCurrentModule();
        if (module == null) {
            return;
        }

        CameraLayoutController layout = provider.getFaceDetector();
        // The button is opened before the explanation check, so it shows as open even when no
        // explanation panel follows.
        layout.getHandTrackBtn().setOpenState();

        // The flag only decides whether the explanation panel is shown; it is placed according to
        // the current capture state.
        if (isCheckEnableTrackState) {
            layout.showEvteMex(provider.getCaptureProvider().getState());
            JXEvteMexView evteMexView = layout.getEvteMexView();

            // Modules reporting HDR support get the video gesture list; all others get the general
            // list.
            if (module.isSupportsHdr()) {
                evteMexView.showVideoGestureList();
            } else {
                evteMexView.showGestureList();
            }
        }
    }

    /**
     * 停止手势识别后
     */
    @Override
    public void handleTracker_stopHandTracker() {
        ComponentProvider provider = presenter.host;

        CameraLayoutController previewLayout = provider.getFaceDetector();

        JXHandTrackBtn btn = previewLayout.getHandTrackBtn();
        // The button is closed first, then the panel is removed if present, then the active data
        // is cleared; the stop path has no early return.
        btn.setClosedState();

        // Removal is skipped when no panel view exists, so stopping twice is harmless to the
        // layout.
        if (previewLayout.getEvteMexView() != null) {
            previewLayout.removeEvteMex();
        }

        // Active data is cleared in the provider's data cache on every stop.
        provider.getDataCache().clearActive();
    }

    /**
     * JXMtcnnFaceManagerListener实现
     */
    @Override
    public void jxMtcnnFace_detectionFace(int x, int y, int w, int h, float cx, float cy) {
    }

    /**
     * As with face detection above, a lost face from this manager produces no UI or device action
     * here.
     */
    @Override
    public void jxMtcnnFace_lostFace() {
    }

    /**
     * JXNcnnSamplePoseListener实现
     */
    @Override
    public void jxNcnnPose_detectionPose(int x, int y, int w, int h, float cx, float cy, @Nullable JXNcnnPoseKeyPoint[] keyPoint) {
        // Body detections follow the same pattern as face and object detections: draw on the main
        // thread, then throttle the device command using the shared `lastSendTime`.
        ComponentProvider module_Manager = presenter.host;
        
        // 发送UI更新到主线程
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 显示人体追踪框
                module_Manager.getFaceDetector().getTouchEventView().showFollowView(x, y, w, h, 3);

                // 显示骨骼关键点
                if (keyPoint != null) {
                    module_Manager.getFaceDetector().getTouchEventView().showNcnnBody(keyPoint);
                }
            }
        });
        
        // 频率控制
        long currentTime = System.currentTimeMillis();
        // The interval is read on every call, so changes to `Session.sendIntervalMs` take effect
        // immediately. With an interval of 100 ms, a detection at t=1000 after a send at t=950 is
        // drawn but not sent.
        float sendInterval = Session.sendIntervalMs;
        // Strictly greater: a detection exactly one interval after the last send is still skipped.
        // The timestamp is shared with face and object callbacks, so any of them can delay the
        // others.
        if (currentTime - lastSendTime > sendInterval) {
            lastSendTime = currentTime;
            
            // 发送追踪控制指令
            sendTrackingOffset(cx, cy);
        }
    }

    @Override
    public void jxNcnnPose_lostPose() {
        // Losing the body refreshes the follow view on the main thread and then sends a zero
        // offset through `resetTrackingOffset`, on the calling thread.
        ComponentProvider module_Manager = presenter.host;
        
        // 发送UI更新到主线程
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 刷新人体追踪框
                module_Manager.getFaceDetector().getTouchEventView().refreshFollowView();
            }
        });
        
        // 重置追踪偏移
        resetTrackingOffset();
    }

    @Override
    public void jxNcnnPose_start() {
        // Start sequence shared with the face and object start callbacks. Category1 devices get
        // move request 120 via `sendCommandOn`; Category2 devices get a center-follow frame with
        // all-zero arguments.
        BleManager ble=BleManager.getInstance();
        JXDeviceModel model = ble.findConnectedModel();
        if (model != null) {
            if (model.isCategory1()) {
                // 与Category1设备交互
                MoveRequest request = new MoveRequest(120);
                ble.sendCommandOn(model, request);
            } else if(model.isCategory2()) {
                // 与Category2设备交互 - Center Follow 模式
                Frame frm = CommandBuilder.setCenterFollow(0, 0, 0, 0);
                ble.sendCommand(model, frm,null);
            }
        }
        // Even without a connected device, the camera's repeating request is reissued when the
        // session is ready.
        CameraSessionManager sessionManager = presenter.host.getCameraManager().getCameraSession();
        if (sessionManager.isSessionReady()) {
            // A null builder silently skips the reissue. The label only tags this request as
            // coming from the body-tracking start path.
            CaptureContext captureContext = sessionManager.createRequestBuilder(logTag);
            if (captureContext != null) {
                captureContext.label = "人体跟踪开始代理接口";
                sessionManager.sendRepeatingRequest(captureContext);
            }
        }
    }

    @Override
    public void jxNcnnPose_close(JXCloseTrackConfigure configure) {
        // The follow box and the skeleton views are both removed on the main thread before the
        // device and session steps run.
        ComponentProvider module_Manager = presenter.host;
        
        // 发送UI更新到主线程
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 移除人体追踪框和骨架
                module_Manager.getFaceDetector().getTouchEventView().removeFollowView();
                module_Manager.getFaceDetector().getTouchEventView().removeBodyViews();
            }
        });
        
        BleManager ble=BleManager.getInstance();
        JXDeviceModel model = ble.findConnectedModel();
        // Category1 devices are restored only when the close configuration asks for it. Category2
        // devices always get the enable-center-follow frame.
        if (model != null)  {

            // 恢复设备模式
            if (model.isCategory1()) {
                if (configure.isSendDeviceModeRestoreCmdWhenCloseTrack) {
                    restoreDeviceMode();
                }
            }
            else if(model.isCategory2()) {

                Frame frm = CommandBuilder.enableCenterFollow();
                ble.sendCommand(model, frm,null);

            }
        }

        // The session reissue depends only on the close configuration, independently of the device
        // branch above.
        if (configure.isSendSessionRepeatingRequestWhenCloseTrack) {
            camera2.CameraSessionManager sessionManager=presenter.host.getCameraManager().getCameraSession();
            if (sessionManager.isSessionReady()) {
                CaptureContext captureContext = sessionManager.createRequestBuilder(logTag);
                if (captureContext != null) {
                    captureContext.label = "人体跟踪结束代理接口";
                    sessionManager.sendRepeatingRequest(captureContext);
                }
            }
        }
    }

    @Override
    public void jxMtcnnKcfFace_detectionFace(int x, int y, int w, int h, float cx, float cy) {
        // Mtcnn+KCF face results reuse the ncnn+KCF path with zero expand sizes, which that path
        // does not use.
        jxncnnKcfFace_detectionFace(x, y , w ,h, cx, cy,0,0);
    }

    @Override
    public void jxMtcnnKcfFace_lostFace() {
        // Lost-face and close events from this manager are also forwarded unchanged to the
        // ncnn+KCF handlers.
        jxncnnKcfFace_lostFace();
    }

    @Override
    public void jxMtcnnKcfFace_close(JXCloseTrackConfigure configure) {
        jxncnnKcfFace_close(configure);
    }
    
    @Override
    public void jxncnnKcfFace_detectionFace(int x, int y, int w, int h, float cx, float cy,float faceExpandWidth,float  faceExpandHeight) {
        // Face drawing is posted to the preview configuration's handler rather than through
        // `ThreadUtils`, using follow-view style 1.
        ComponentProvider module_Manager = presenter.host;
        
        module_Manager.getPreviewConfig().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // 显示人脸追踪框
                module_Manager.getFaceDetector().getTouchEventView().showFollowView(x, y, w, h,1);
            }
        });
        
        // 频率控制
        long currentTime = System.currentTimeMillis();
        // Same shared throttle as the body and object paths; the screen-state scaling below
        // applies only when a send actually happens.
        float sendInterval = Session.sendIntervalMs;
        if (currentTime - lastSendTime > sendInterval) {
            lastSendTime = currentTime;

            // The capture state is read at send time, so a screen-state change affects the very
            // next command.
            int mType = module_Manager.getCaptureProvider().getState();
            // For screen states 0 and 1 only the horizontal offset is scaled by 1.3, so cx 100
            // becomes 130. cy is always passed unchanged.
            float offset= mType ==  0|| mType==1? cx * 1.3f:cx;

            // 发送追踪控制指令
            sendTrackingOffset(offset, cy);
        }
    }
    
    @Override
    public void jxncnnKcfFace_lostFace() {
        // The lost-face refresh is posted to the preview handler, while the zero-offset reset runs
        // on the calling thread.
        ComponentProvider module_Manager = presenter.host;
        
        module_Manager.getPreviewConfig().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // 刷新人脸追踪框
                module_Manager.getFaceDetector().getTouchEventView().refreshFollowView();
            }
        });

        // This request is built and its step set, but it is not passed to `resetTrackingOffset`,
        // which creates its own.
        MoveRequest request = MoveRequest.createWithZeroDelay();
        request.step = 1;

        // 重置追踪偏移
        resetTrackingOffset();
    }
    
    @Override
    public void jxncnnKcfFace_start() {
        // Identical device and session start steps to the body and object start callbacks,
        // differing only in the request label.
        BleManager ble=BleManager.getInstance();
        JXDeviceModel model = ble.findConnectedModel();
        if (model != null) {
            if (model.isCategory1()) {
                // 与Category1设备交互
                MoveRequest request = new MoveRequest(120);
                ble.sendCommandOn(model, request);
            } else if(model.isCategory2()) {
                // 与Category2设备交互 - Center Follow 模式
                Frame frm = CommandBuilder.setCenterFollow(0, 0, 0, 0);
                ble.sendCommand(model, frm,null);
            }
        }
        CameraSessionManager sessionManager=presenter.host.getCameraManager().getCameraSession();
        if (sessionManager.isSessionReady()) {
            CaptureContext captureContext = sessionManager.createRequestBuilder(logTag);
            if (captureContext != null) {
                captureContext.label = "人脸跟踪开始代理接口";
                sessionManager.sendRepeatingRequest(captureContext);
            }
        }
    }
    
    @Override
    public void jxncnnKcfFace_close(JXCloseTrackConfigure configure) {
        // Only the follow box is removed for faces; there are no body views to clear here.
        ComponentProvider module_Manager = presenter.host;
        
        module_Manager.getPreviewConfig().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // 移除人脸追踪框
                module_Manager.getFaceDetector().getTouchEventView().removeFollowView();
            }
        });

        // Device handling matches the body close path: a conditional restore for Category1 and an
        // unconditional enable-center-follow frame for Category2.
        BleManager ble=BleManager.getInstance();
        JXDeviceModel model = ble.findConnectedModel();
        if (model != null) {

            // 恢复设备模式
            if (model.isCategory1()) {
                if (configure.isSendDeviceModeRestoreCmdWhenCloseTrack) {
                    restoreDeviceMode();
                }
            }
            else if(model.isCategory2()) {

                Frame frm = CommandBuilder.enableCenterFollow();
                ble.sendCommand(model, frm,null);

            }
        }

        // The repeating request is reissued only when the close configuration sets this flag and
        // the session reports ready.
        if (configure.isSendSessionRepeatingRequestWhenCloseTrack) {
            camera2.CameraSessionManager sessionManager=presenter.host.getCameraManager().getCameraSession();
            if (sessionManager.isSessionReady()) {
                CaptureContext captureContext = sessionManager.createRequestBuilder(logTag);
                if (captureContext != null) {
                    captureContext.label = "人脸跟踪结束代理接口";
                    sessionManager.sendRepeatingRequest(captureContext);
                }
            }
        }
    }

    /**
     * JXObjectTrackingListener实现
     */
    @Override
    public void jxObjectTracking_objectTrackingConfigure(JXObjectTrackingConfigure configure) {
        // Object-tracking configuration is passed through to the module untouched; without a
        // module it is dropped.
        BaseCameraModule module = presenter.getCurrentModule();
        if (module == null) {
            return;
        }
        // No device or UI work happens for configuration changes.
        module.jxObjectTracking_objectTrackingConfigure(configure);
    }

    @Override
    public void jxObjectTracking_startTracking() {
        // Device and session steps run before the module check, so they happen even when no module
        // is current.
        BleManager ble=BleManager.getInstance();
        JXDeviceModel model = ble.findConnectedModel();
        if (model != null) {
            if (model.isCategory1()) {
                // 与Category1设备交互
                MoveRequest request = new MoveRequest(120);
                ble.sendCommandOn(model, request);
            } else if(model.isCategory2()) {
                // 与Category2设备交互 - Center Follow 模式
                Frame frm = CommandBuilder.setCenterFollow(0, 0, 0, 0);
                ble.sendCommand(model, frm,null);
            }
        }
        CameraSessionManager sessionManager=presenter.host.getCameraManager().getCameraSession();
        if (sessionManager.isSessionReady()) {
            CaptureContext captureContext = sessionManager.createRequestBuilder(logTag);
            if (captureContext != null) {
                captureContext.label = "物体跟踪开始代理接口";
                sessionManager.sendRepeatingRequest(captureContext);
            }
        }

        // The module is told about the start last, after the device has been switched into follow
        // mode.
        BaseCameraModule module = presenter.getCurrentModule();
        if (module == null) {
            return;
        }

        // A null module only skips this notification; the earlier device and session steps still
        // took effect.
        module.jxObjectTracking_startTracking();
    }

    @Override
    public void jxObjectTracking_endTracking(JXCloseTrackConfigure configure) {
        // 获取现有的touchEventView
        JXTouchEventView touchEventView = presenter.host.getFaceDetector().getTouchEventView();
        
        // The follow view's presence is checked on the calling thread, and removal is posted only
        // when a view exists.
        if (touchEventView.hasFollowView()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    touchEventView.removeFollowView();
                }
            });
        }

        BleManager ble=BleManager.getInstance();
        JXDeviceModel model = ble.findConnectedModel();
        // Same restore rules as the face and body close paths, applied before the module hears
        // about the end.
        if (model != null)  {

            // 恢复设备模式
            if (model.isCategory1()) {
                if (configure.isSendDeviceModeRestoreCmdWhenCloseTrack) {
                    restoreDeviceMode();
                }
            }
            else if(model.isCategory2()) {
                Frame frm = CommandBuilder.enableCenterFollow();
                ble.sendCommand(model, frm,null);
            }

        }

        // Session reissue follows the same flag and readiness checks as the other close callbacks.
        if (configure.isSendSessionRepeatingRequestWhenCloseTrack) {
            camera2.CameraSessionManager sessionManager=presenter.host.getCameraManager().getCameraSession();
            if (sessionManager.isSessionReady()) {
                CaptureContext captureContext = sessionManager.createRequestBuilder(logTag);
                if (captureContext != null) {
                    captureContext.label = "物体跟踪结束代理接口";
                    sessionManager.sendRepeatingRequest(captureContext);
                }
            }
        }

        BaseCameraModule module_Cur = presenter.getCurrentModule();
        if (module_Cur == null) {
            return;
        }

        // The module is notified after the view, device and session steps, receiving the same
        // close configuration.
        module_Cur.jxObjectTracking_endTracking(configure);
    }

    @Override
    public void jxObjectTracking_trackingFail() {
        // A tracking failure first stops the device through a zero offset, then informs the
        // module.
        Logger.info(logTag, "捕捉失败");

        // 重置追踪偏移
        resetTrackingOffset();
        
        // The reset has already run by this point, so a missing module does not leave the device
        // following.
        BaseCameraModule module_Cur = presenter.getCurrentModule();
        if (module_Cur == null) {
            return;
        }

        module_Cur.jxObjectTracking_trackingFail();
    }

    @Override
    public void jxObjectTracking_trackingObj(Rect rta, Rect rtb, float cx, float cy) {
        // The object box is converted to x, y, width, height on the main thread, with style 2. For
        // example, left 100, top 50, right 300, bottom 200 gives 100, 50, 200, 150.
        ComponentProvider module_Manager = presenter.host;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 显示物体追踪框
                int x = rta.left;
                // The second rectangle is not drawn here; only the first one feeds the follow
                // view.
                int y = rta.top;
                int w = rta.right - rta.left;
                int h = rta.bottom - rta.top;
                module_Manager.getFaceDetector().getTouchEventView().showFollowView(x, y, w, h, 2);
            }
        });

        // 频率控制
        long currentTime = System.currentTimeMillis();
        // The object path shares the throttle timestamp with face and body detections, so only one
        // command per interval leaves across all detectors.
        float sendInterval = Session.sendIntervalMs;
        if (currentTime - lastSendTime > sendInterval) {
            lastSendTime = currentTime;

            // 发送追踪控制指令
            sendTrackingOffset(cx, cy);
        }

        // Every detection, throttled or not, is forwarded to the module with both rectangles and
        // the raw center values.
        BaseCameraModule module_Cur = presenter.getCurrentModule();
        if (module_Cur == null) {
            return;
        }

        // 转发 原始追踪信息到具体模块处理
        module_Cur.jxObjectTracking_trackingObj(rta, rtb, cx, cy);
    }

    @Override
    public void jxObjectTracking_trackingTooSmall() {
        // A box that is too small only removes the follow view; no zero offset is sent to the
        // device.
        Logger.info(logTag, "捕捉框太小了");

        // 获取现有的touchEventView
        JXTouchEventView touchEventView = presenter.host.getFaceDetector().getTouchEventView();
        
        // As in the end-tracking path, removal is posted only when a follow view exists at check
        // time.
        if (touchEventView.hasFollowView()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    touchEventView.removeFollowView();
                }
            });
        }
        
        BaseCameraModule module_Cur = presenter.getCurrentModule();
        if (module_Cur == null) {
            return;
        }

        module_Cur.jxObjectTracking_trackingTooSmall();
    }

    @Override
    public void jxObjectTracking_updateTrackingRectFinish(RectF rtf) {
        // The finished rectangle update goes straight to the module; this handler draws nothing
        // for it.
        BaseCameraModule module_Cur = presenter.getCurrentModule();
        if (module_Cur == null) {
            return;
        }

        module_Cur.jxObjectTracking_updateTrackingRectFinish(rtf);
    }

    @Override
    public void jxncnnKcfFace_testBitmap(Bitmap bp) {
        // A null bitmap is dropped before the current module is looked up.
        if (bp == null) {
            return;
        }
        // The current module is used without a null check here, unlike the other forwarding
        // callbacks.
        presenter.getCurrentModule().onBitmapCaptured(bp);
    }

    @Override
    public void trackThread_onFrame_imageReader_n21(YuvFrame yuvFrame) {
        // Entry point for frames in the YUV layout from the tracking thread. Frames are ignored
        // when there is no camera device or no tracker is active.
        if (yuvFrame == null) return;

        JXCameraManager cameraManager = presenter.host.getCameraManager();

        // The single-device manager answers both the device-present check and the front-camera
        // flag used for every detector call.
        camera3.CameraSessionManager cameraSession=cameraManager.getSingleDeviceManager();

        // Without an open camera device the frame is ignored before any tracker state is read.
        boolean hasDevice = cameraSession.hasCameraDevice();
        if (!hasDevice) {
            return;
        }

        JXObjectTrackingManager objectTrackingManager = cameraManager.getObjectTrackingManager();
        JXBaseFaceTrackManager faceTrackManager = cameraManager.getFaceTrackManager();
        JXNcnnSamplePose posseTrackManager = cameraManager.getNcnnSamplePoseManager();

        boolean isFaceTracking = faceTrackManager.getIsTracking();
        boolean isPostTracking = posseTrackManager.getIsTracking();
        boolean isObjectTracking = objectTrackingManager.getIsTracking();

        // When no tracker is active, the frame is dropped without touching its planes.
        boolean hasTracking = isFaceTracking||isObjectTracking||isPostTracking;
        if (!hasTracking) {
            return;
        }

        // The front-camera flag is passed to every detector, together with format flag 0 for this
        // frame layout.
        boolean isFrontNow = cameraSession.isFrontCamera();
        int width = yuvFrame.width;
        int height = yuvFrame.height;

        // Face and body detectors share the V plane buffer; a missing plane skips them both, and
        // also skips object tracking because of the early return.
        if (isFaceTracking || isPostTracking) {
            byte[] vuPlaneData = yuvFrame.vPlane;
            if (vuPlaneData == null) return;

            if (isFaceTracking) {
                // Width and height are passed in frame order here, unlike the RGBA path, which
                // passes height first.
                faceTrackManager.detect(vuPlaneData, width, height, isFrontNow, 0);
            }

            // Body tracking is queried again here rather than reusing `isPostTracking`, so it
            // reflects the state after face detection ran.
            if (posseTrackManager.getIsTracking()) {
                posseTrackManager.detect(vuPlaneData, width, height, isFrontNow, 0);
            }
        }

        if (isObjectTracking) {
            // Object tracking needs the joined Y and UV data plus the Y row stride, not the single
            // plane used above.
            byte[] joinedData = yuvFrame.joinYAndUv();
            // A non-null bitmap from object detection is the only output of this path that reaches
            // the module.
            Bitmap bitmap = objectTrackingManager.detectWithData(joinedData, width, height, yuvFrame.yRowStride, isFrontNow, 0);
            if (bitmap != null) {
                // A returned bitmap is handed to the current module, if there is one.
                BaseCameraModule module_Cur = presenter.getCurrentModule();
                if (module_Cur != null) {
                    module_Cur.onBitmapCaptured(bitmap);
                }
            }
        }
    }

    @Override
    public void trackThread_onFrame_imageReader_rgba(JXIRCaptureData irCaptureData) {
        // Same flow as the YUV path, but for RGBA frames, using format flag 1 and the RGBA row
        // stride.
        if (irCaptureData == null) return;

        JXCameraManager cameraManager = presenter.host.getCameraManager();
        camera3.CameraSessionManager cameraSession = cameraManager.getSingleDeviceManager();

        // The device and activity gates match the YUV path, so an idle tracker costs only these
        // checks.
        boolean hasDevice = cameraSession.hasCameraDevice();
        if (!hasDevice) {
            return;
        }

        JXObjectTrackingManager objectTrackingManager = cameraManager.getObjectTrackingManager();
        JXBaseFaceTrackManager faceTrackManager = cameraManager.getFaceTrackManager();
        JXNcnnSamplePose posseTrackManager = cameraManager.getNcnnSamplePoseManager();

        boolean isFaceTracking = faceTrackManager.getIsTracking();
        boolean isPostTracking = posseTrackManager.getIsTracking();
        boolean isObjectTracking = objectTrackingManager.getIsTracking();

        boolean hasTracking = isFaceTracking || isObjectTracking || isPostTracking;
        if (!hasTracking) {
            return;
        }

        boolean isFrontNow = cameraSession.isFrontCamera();
        // The dimensions come from the capture data and are passed to every detector below with
        // height first and width second.
        int width = irCaptureData.imageWidth;
        int height = irCaptureData.imageHeight;
        byte[] rgbaData = irCaptureData.rgbaBytes;
        // Missing RGBA bytes skip all three detectors, because every detector here reads the same
        // buffer.
        if (rgbaData == null) return;

        if (isFaceTracking) {
            // Face detection reads the RGBA buffer with format flag 1 and the front-camera flag.
            faceTrackManager.detect(rgbaData, height, width, isFrontNow, 1);
        }

        // As in the YUV path, body tracking state is read fresh instead of using the cached flag.
        if (posseTrackManager.getIsTracking()) {
            posseTrackManager.detect(rgbaData, height, width, isFrontNow, 1);
        }

        if (isObjectTracking) {
            // Object detection takes the same RGBA buffer with its row stride, and any returned
            // bitmap goes to the current module if one exists.
            Bitmap bitmap = objectTrackingManager.detectWithData(rgbaData, height, width, irCaptureData.rgbaRowStride, isFrontNow, 1);
            if (bitmap != null) {
                BaseCameraModule module_Cur = presenter.getCurrentModule();
                if (module_Cur != null) {
                    module_Cur.onBitmapCaptured(bitmap);
                }
            }
        }
    }
}
