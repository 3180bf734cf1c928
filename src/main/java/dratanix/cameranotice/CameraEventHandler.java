/*
 * Receives camera-session, recording, Bluetooth gimbal, polling, zoom and frame-rate callbacks
 * through the interfaces it implements. It updates the shared camera views, settings and the
 * remote socket server's status, then forwards most events to the current function module or to
 * every module held by appHolder. All state is reached through appHolder and its host, so
 * appHolder.host must be set before the camera and recording callbacks run; most Bluetooth
 * callbacks first check for a host, its activity and that activity being on top. Device messages
 * enter through onDataReceived, which runs the handle* methods in a fixed order before module
 * dispatch. Besides references, the only value kept here is lastPercent, the last zoom percent
 * sent to the remote client.
 */
package dratanix.cameranotice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.BatteryManager;
import android.os.Handler;
import android.view.Surface;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import activitystack.ActivityStack;
import annotation.NonNullValue;
import annotation.NullableValue;
import config.AppConfigureManager;
import beauty.BeautyFilterManager;
import bluetooth.BleConnectionManager;
import broadcast.BroadcastHelper;
import camera.callback.CameraSwitchCallback;
import camera.callback.ComponentProvider;
import camera.callback.RecorderCallback;
import camerainfo.CameraInfo;
import cameralist.CameraList;
import camera2.CameraSession;
import cameraviews.CameraViews;
import capture.CaptureResultInfo;
import capture.FrameData;
import capture.SessionFeatures;
import capture.SessionState;
import command.Command;
import config.BuildFlags;
import config.FeatureConfig;
import device.protocol.CameraState;
import app.model.DeviceStatus;
import devicestatus.VersionInfo;
import device.bluetooth.DeviceTypes;
import dialog.DialogConfig;
import app.dialog3.DialogType;
import dispatcher.CameraDispatcher;
import effect.EffectConfig;
import effect.EffectSnapshot;
import exposure.ExposureManager;
import exposuretime.ExposureTimeManager;
import focus.FocusManager;
import framemodel.FrameModel;
import app.framerate.FrameRateManager;
import app.idle.IdleTimer;
import iso.IsoManager;
import activity.launch.LaunchNotifyingContext;
import cg.LoadingDialog;
import app.buffer.LogUtils;
import app.log.LogHelper;
import app.modules.FunctionModuleManager;
import moduletype.ModuleTypes;
import params.ParameterTypes;
import app.pause.CountDownManager;
import poll.GestureSettings;
import app.pause.OrientationManager;
import app.pause.PollScheduler;
import app.pause.ProcessListener;
import app.pause.ThreadHelperHolder;
import protocol.ClassicProtocol;
import camera.protocol.DeviceMessage;
import protocol.NewProtocol;
import recordinfo.RecordStopInfo;
import recorder2.RecordTimerManager;
import vft.VftSocketServer;
import request.SendRequest;
import app.resolution.ResolutionModel;
import resolutionpanel.ResolutionPanelState;
import retry.RetryPolicy;
import settings.CameraSettings;
import settings.SettingsManager;
import singledevice.SingleDeviceManager;
import camera.stabilization.StabilizationManager;
import app.util.ThreadUtils;
import toast.ToastUtils;
import util.FirmwareHelper;
import util.OrientationUtils;
import validcamera.ValidCameraManager;
import zoommark.ZoomMark;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.album.AlbumActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraAbout.previewPause.JXPreviewPauseActivity;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.autoParameterView.JXAutoParameterView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.bleConnectStatusView.JXBleConnectStatusView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.focusView.JXFocusView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.JXZoomView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.simplifySearch.JXBleSimplifySearchDialog;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.template.JXBleTemplateModalView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraBottomView.JXCameraBottomView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.manualParameter.JXManualParameterView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.resolutionView.JXResolutionView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.settingMenu.JXSettingMenuView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.VideoModuleBase;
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
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackResultModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.JXQrCodeDetectionManager;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.medialibrary.recorder.params.RecordParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

// 相机、蓝牙、录制等回调的统一处理类，处理后再分发给功能模块
public class CameraEventHandler implements CameraSwitchCallback, BleConnectionManager.BluetoothConnectionProxy,
        BleConnectionManager.BluetoothSwitchListener, CameraDispatcher.DispatcherListener, IdleTimer.TimeoutListener,
        FocusManager.AfModeProvider, JXZoom.ZoomListener, FrameRateManager.FrameRateCallback,
        PollScheduler.PollListener, RecordTimerManager.InterfaceListener, RecorderCallback,
        ProcessListener.ProcessCallback {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    public static final String LOG_TAG;
    public static final String LOG_PREFIX = "other\u903b\u8f91\u7c7b - ";
    public boolean isProcessing = false;
    public Context context;
    public FunctionModuleManager appHolder;
    /**
     * Zoom, as a whole percent, that applyCaptureView last pushed to the remote server. It starts
     * at 0, and resetZoomPercent sets it back to 0 so the next capture result sends its zoom again
     * even if it has not changed.
     */
    public int lastPercent;
    /**
     * Built in the constructor on the given context, with this handler registered as its listener.
     */
    public CameraDispatcher dispatcher;

    static {
        LOG_TAG = "e";
    }

    /**
     * Stores the context and module manager, starts lastPercent at 0 and registers this instance
     * as the dispatcher listener. appHolder must not be null, because nearly every callback
     * dereferences it without a check.
     */
    public CameraEventHandler(Context context, FunctionModuleManager appHolder) {
        this.context = context;
        this.appHolder = appHolder;
        this.lastPercent = 0;
        this.dispatcher = new CameraDispatcher(context);
        this.dispatcher.setListener(this);
    }

    /**
     * Restarts the Bluetooth scan through the singleton without checking it for null.
     * onBluetoothOn schedules this 1300 ms after the event, while onBluetoothReady uses
     * restartScanSafely instead.
     */
    public static void restartScan() {
        BleConnectionManager.getInstance().startScan();
    }

    /**
     * Main-thread half of onCaptureResult. It copies the capture values into the manual and auto
     * parameter panels when they exist, moves the focus view's exposure slider and the zoom view
     * only while the user is not touching them, and then pushes the zoom to the remote server.
     * focusView and both panels may be null; zoomView and host are dereferenced without a check.
     */
    private void applyCaptureView(JXManualParameterView manualParameterView, CaptureResultInfo info, float currentZoom,
            JXAutoParameterView autoParameterView, boolean isAutoFocus, JXFocusView focusView,
            float exposureProgress, JXZoomView zoomView, ComponentProvider host) {
        if (manualParameterView != null) {
            manualParameterView.setFocusValue(info.focusDistance);
            manualParameterView.setShutterValue(info.exposureTime);
            manualParameterView.setIsoValue(info.iso);
            manualParameterView.setExposureValue(info.exposureCompensation);
            manualParameterView.setZoomValue(currentZoom);
        }
        if (autoParameterView != null) {
            autoParameterView.showFocusValue(info.focusDistance);
            autoParameterView.showExposureValue(info.exposureCompensation);
            autoParameterView.showShutterValue(info.exposureTime);
            autoParameterView.showIsoValue(info.iso);
            autoParameterView.setAutoFocus(isAutoFocus);
        }
        if (focusView != null && !focusView.isUserInteracting()) {
            focusView.setSeekBarProgress(exposureProgress);
        }
        if (!zoomView.isUserSliding()) {
            zoomView.setCurrentZoom(currentZoom);
        }
        // 缩放倍率有变化时才同步给远端
        final int zoomPercent = (int) (currentZoom * 100.0F);
        // The cast truncates, so a ratio of 1.999 becomes 199. A move from 1.50 to 1.504 gives 150
        // both times and sends nothing, while a move from 1.50 to 1.51 sends 151 and stores it in
        // lastPercent.
        if (lastPercent != zoomPercent) {
            lastPercent = zoomPercent;
            host.getRemoteServer().sendZoom(zoomPercent);
        }
    }

    /**
     * Same as restartScan, but it skips the scan when the singleton is null; onBluetoothReady's
     * delayed task calls this variant.
     */
    public static void restartScanSafely() {
        final BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        if (bleConnectionManager != null) {
            bleConnectionManager.startScan();
        }
    }

    /**
     * Static accessors that the anonymous Runnables and listeners below use to reach this
     * instance's fields.
     */
    public static FunctionModuleManager getAppHolder(CameraEventHandler instance) {
        return instance.appHolder;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Static forwarders that call the instance method on the given handler.
     */
    public static void applyBeautyFilterStatic(CameraEventHandler instance, String cameraId) {
        instance.applyBeautyFilter(cameraId);
    }

    public static void showMessageDialogStatic(CameraEventHandler instance, String message, int dialogType, int style) {
        instance.showMessageDialog(message, dialogType, style);
    }

    /**
     * Date and recorder-prepared events go only to the current module and are dropped when no
     * module is active.
     */
    @Override
    public void onDateUpdate(Date date) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onDateUpdate(date);
    }

    @Override
    public void onRecorderPrepared(String savePath, RecordParams recordParams) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecorderPrepared(savePath, recordParams);
    }

    // 云台滚轮、智能手柄滚轮
    public final void handleWheelEvent(int messageType, JXDeviceModel targetDevice, byte[] payload, DeviceMessage message) {
        // Accepts only type 16396 from new-protocol devices and type -122 from classic ones. It
        // ignores the event while the camera page is in the background, when there is no current
        // module, or while QR detection is running. New-protocol values come from the parsed
        // message map, and classic values from parsing the raw payload. Focus steps go through the
        // manual parameter view when it exists and straight to FocusManager otherwise. Zoom is
        // handled only when no manual parameter view is shown.
        if (targetDevice.isNewProtocol() && messageType != 16396) return;
        if (targetDevice.isClassicProtocol() && messageType != -122) return;

        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (activity.isInBackgroundState()) {
            LogUtils.debug(LOG_TAG,
                    "\u5f53\u524d\u76f8\u673a\u9875\u5728\u540e\u53f0\uff0c\u4e0d\u5904\u7406\u4e91\u53f0\u6eda\u8f6e\u4e8b\u4ef6");
            return;
        }

        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;

        final JXCameraManager cameraManager = host.getCameraManager();
        // While a QR scan is present, the wheel changes neither zoom nor focus.
        if (cameraManager.getQrCodeDetectionManager().getIsQrCodeDetectingPresent()) return;

        final CameraViews cameraViews = host.getCameraViews();
        final JXManualParameterView manualParameterView = cameraViews.getManualParameterView();
        final FocusManager focusManager = cameraManager.getFocusManager();
        final JXZoom zoomManager = cameraManager.getZoomManager();

        if (targetDevice.isNewProtocol()) {
            final Integer wheelType = (Integer) message.values.get("btn_type");
            if (wheelType == null) return;
            final Integer wheelValue = (Integer) message.values.get("btn_value");
            if (wheelValue == null) return;

            // btn_type 0 steps focus, if the module allows it: a negative btn_value steps down,
            // and zero or a positive value steps up.
            if (wheelType == 0) {
                final boolean isNegative = wheelValue < 0;
                if (!currentModule.canAdjustFocus()) return;

                if (manualParameterView == null) {
                    if (isNegative) focusManager.focusStepDown();
                    if (!isNegative) focusManager.focusStepUp();
                } else {
                    if (isNegative) manualParameterView.stepFocusDown(true);
                    if (!isNegative) manualParameterView.stepFocusUp(true);
                }
            } else if (wheelType == 1) {
                // btn_type 1 drives zoom. A value of 0 stops a running zoom. A device of none of
                // the four fine-zoom types starts a continuous zoom, out for negative values and
                // in for positive ones. A fine-zoom device takes one small step instead; for
                // example, -1 gives a single JXZoomLittleTypeOut step.
                final boolean isStop = wheelValue == 0;
                final boolean isNegative = wheelValue < 0;
                if (!currentModule.canAdjustZoom()) return;

                if (manualParameterView == null) {
                    if (isStop) {
                        zoomManager.stopZoom();
                    } else if (!targetDevice.isFineZoomTypeOne() && !targetDevice.isFineZoomTypeTwo()
                            && !targetDevice.isFineZoomTypeThree() && !targetDevice.isFineZoomTypeFour()) {
                        if (isNegative) {
                            zoomManager.startZoomOut();
                        } else {
                            zoomManager.startZoomIn();
                        }
                    } else {
                        zoomManager.zoomLittle(isNegative ? JXZoom.JXZoomLittleType.JXZoomLittleTypeOut
                                : JXZoom.JXZoomLittleType.JXZoomLittleTypeIn);
                    }
                }
            }
        } else if (targetDevice.isClassicProtocol()) {
            // A null map means the payload did not parse, and the event is dropped. The unboxing
            // casts require the primary, forward and reset keys to be present in the map.
            final HashMap wheelData = ClassicProtocol.parseWheelData(payload);
            if (wheelData == null) return;
            final int wheelType = (Integer) wheelData.get(ClassicProtocol.KEY_PRIMARY);
            final boolean isForward = (Boolean) wheelData.get(ClassicProtocol.KEY_FORWARD);
            final boolean isReset = (Boolean) wheelData.get(ClassicProtocol.KEY_RESET);

            // Panel gimbals: type 1 takes one zoom step per event (forward in, backward out). Type
            // 2 steps focus only when the focus mode setting is 1, and it first makes the focus
            // slider visible.
            if (targetDevice.isGimbalWithPanel()) {
                if (wheelType == 1) {
                    if (!currentModule.canAdjustZoom()) return;
                    if (manualParameterView == null) {
                        zoomManager.zoomStep(isForward ? JXZoom.JXZoomLittleType.JXZoomLittleTypeIn
                                : JXZoom.JXZoomLittleType.JXZoomLittleTypeOut);
                    }
                } else if (wheelType == 2) {
                    final JXFocusView focusView = cameraViews.getFocusView();
                    // 仅在滑轮对焦模式下处理
                    if (host.getSettingsManager().getSettings().focusMode == 1) {
                        if (!currentModule.canAdjustFocus()) return;
                        if (focusView != null) {
                            focusView.setSeekBarVisible(true);
                        }
                        if (manualParameterView == null) {
                            // Forward steps focus down and backward steps it up, which is the
                            // reverse of the zoom mapping just above, where forward zooms in.
                            if (isForward) focusManager.focusStepDown();
                            if (!isForward) focusManager.focusStepUp();
                        } else {
                            if (isForward) manualParameterView.stepFocusDown(true);
                            if (!isForward) manualParameterView.stepFocusUp(true);
                        }
                    }
                }
            } else if (targetDevice.isSmartSeriesOne() || targetDevice.isSmartSeriesTwo()
                    || targetDevice.isSmartSeriesThree() || targetDevice.isSmartSeriesFour() || targetDevice.isS2()) {
                // Smart series and S2 handles: type 0 steps focus as on the panel gimbal. Type 1
                // uses continuous zoom, where reset stops it, forward zooms out and backward zooms
                // in; this is the opposite of the panel gimbal's direction.
                if (wheelType == 0) {
                    if (!currentModule.canAdjustFocus()) return;
                    if (manualParameterView == null) {
                        if (isForward) focusManager.focusStepDown();
                        if (!isForward) focusManager.focusStepUp();
                    } else {
                        if (isForward) manualParameterView.stepFocusDown(true);
                        if (!isForward) manualParameterView.stepFocusUp(true);
                    }
                } else if (wheelType == 1) {
                    if (!currentModule.canAdjustZoom()) return;
                    if (manualParameterView == null) {
                        if (isReset) {
                            zoomManager.stopZoom();
                        } else if (isForward) {
                            zoomManager.startZoomOut();
                        } else {
                            zoomManager.startZoomIn();
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the frame when the lens type is 333, and otherwise runs processFrame. The frame is
     * streamed to the remote client only when a client is connected and the last capture result
     * carries a capture type. It is sent with the latest tracking rectangle, or with null when
     * there is no tracking result. isFrontCamera is true when the lens type is 111.
     */
    @Override
    public void onFrameDataReady(FrameData frameData) {
        final ComponentProvider host = appHolder.getHost();
        final JXCameraManager cameraManager = host.getCameraManager();
        final CameraSession cameraSession = cameraManager.getCameraSession();
        final SingleDeviceManager singleDeviceManager = cameraManager.getSingleDeviceManager();
        final VftSocketServer remoteServer = host.getRemoteServer();

        final int lensType = singleDeviceManager.getLensType();
        if (lensType == 333) return;

        final boolean isFrontCamera = lensType == 111;
        processFrame(frameData);

        final JXTrackResultModel trackResult = appHolder.getTrackController().getLatestResult();
        RectF trackRect = null;
        if (trackResult != null) {
            trackRect = trackResult.imageTrackRatioRect;
        }

        final CaptureResultInfo lastCaptureResult = cameraSession.getLastCaptureResult();
        if (remoteServer.isClientConnected() && lastCaptureResult != null) {
            final Integer captureType = lastCaptureResult.captureType;
            if (captureType != null) {
                remoteServer.sendFrame(frameData, captureType, isFrontCamera, trackRect);
            }
        }
    }

    /**
     * Like most Bluetooth callbacks here, it returns early unless there is a host, its activity,
     * and that activity on top of the stack. It then restarts the scan before showing the
     * PAIRING_FAILED dialog with style 1.
     */
    @Override
    public void onPairingFailed(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        BleConnectionManager.getInstance().startScan();
        showMessageDialog(activity.getResources().getString(R.string.pairing_failed_caption),
                DialogType.PAIRING_FAILED, 1);
    }

    /**
     * Derives restricted mode from the device status, treating a null model or a null status as
     * not restricted. It mirrors the value to the remote server only when it changed, then either
     * tears down the gesture and tracking UI (restricted) or restores it (not restricted). It is
     * called from onDeviceDisconnected and from the device-mode replies in handleStatusReply.
     * After a disconnect, the unrestricted branch runs unless the passed model's status still
     * reports restricted mode.
     */
    public final void applyDeviceMode(@NullableValue JXDeviceModel deviceModel) {
        DeviceStatus deviceStatus;
        boolean isRestrictedMode;
        if (deviceModel != null && (deviceStatus = deviceModel.status) != null) {
            isRestrictedMode = deviceStatus.isRestrictedMode();
        } else {
            isRestrictedMode = false;
        }

        // host is dereferenced here without the null check the Bluetooth callbacks use, so callers
        // must run this only while the camera page's host is set.
        final ComponentProvider host = appHolder.host;
        final JXCameraManager cameraManager = host.getCameraManager();
        final CameraViews cameraViews = host.getCameraViews();
        final JXCameraBottomView bottomView = cameraViews.getBottomView();
        final JXHandleTrackerManager handleTrackerManager = cameraManager.getHandleTrackerManager();
        final FrameRateManager resolutionAndFrameManager = cameraManager.getResolutionAndFrameManager();
        final JXTrackGather trackGather = cameraManager.getTrackGather();

        final VftSocketServer remoteServer = host.getRemoteServer();
        final CameraState cameraState = remoteServer.getStatus();
        // Comparing first means a repeated device-mode reply with the same value sends no status
        // update to the remote client.
        if (cameraState.restrictedMode != isRestrictedMode) {
            cameraState.restrictedMode = isRestrictedMode;
            remoteServer.updateStatus(cameraState, true, false);
        }

        // Restricted mode restarts the idle timer, closes the gesture panel and tips, hides bottom
        // item 16 and the gesture layout, and closes the hand-gesture tracker. If tracking is
        // running, it also closes tracking area 32 and stops face, pose and object tracking.
        if (isRestrictedMode) {
            final IdleTimer idleTimer = host.getIdleTimer();
            if (idleTimer != null) {
                idleTimer.restart();
            }
            if (cameraViews.getGesturePanel() != null) {
                cameraViews.dismissGesturePanel();
            }
            cameraViews.hideGestureTips();
            if (!bottomView.isItemHidden(16)) {
                bottomView.hideItem(16, 0);
            }
            cameraViews.getGestureLayout().hideLayout();
            if (handleTrackerManager.getIsOpeningHandleGesture()) {
                handleTrackerManager.closeHandleGesture();
            }
            if (trackGather.track_isHadTracking()) {
                cameraViews.getTrackingHolder().getTrackingDialog().closeArea(32);
                final ArrayList<JXCloseTrackConfigure> configures = new ArrayList<>();
                final JXCloseTrackConfigure faceConfigure = JXCloseTrackConfigure.CreateWithTrackFace();
                // The device-mode restore command is turned off for all three close configurations
                // here. On the experimental 60 fps path in onPreviewStateChanged it is turned on.
                faceConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                final JXCloseTrackConfigure poseConfigure = JXCloseTrackConfigure.CreateWithTrackPose();
                poseConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                final JXCloseTrackConfigure objectConfigure = JXCloseTrackConfigure.CreateWithTrackObject();
                objectConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                configures.add(faceConfigure);
                configures.add(poseConfigure);
                configures.add(objectConfigure);
                trackGather.track_stopTracking(configures);
            }
        } else {
            // Unrestricted mode returns early when there is no current module. Item 16 is shown
            // only when the module's tracking mode is not 32, the item is not already shown, and
            // the module allows the gesture button.
            final BaseCameraModule currentModule = appHolder.getCurrentModule();
            if (currentModule == null) return;

            final int moduleType = currentModule.getModuleType();
            if (currentModule.getTrackingMode() != 32 && !bottomView.isItemShown(16)
                    && currentModule.canShowGestureButton()) {
                bottomView.showItem(16, 0);
            }
            // (moduleType & 6) == moduleType holds when the type has no bits outside 2 and 4.
            // Types 2, 4 and 6 pass, and so does 0. Types 1 (1 & 6 = 0) and 8 (8 & 6 = 0) fail.
            if ((moduleType & 6) == moduleType) {
                cameraViews.getGestureLayout().showLayout();
                if (!handleTrackerManager.isUserCloseHandGesture() && FeatureConfig.isHandGestureEnabled()
                        && !handleTrackerManager.getIsOpeningHandleGesture()) {
                    // Hand gesture opens only when the user has not closed it, the feature flag is
                    // on, it is not already open, and the current resolution is not high-speed.
                    // The high-speed check comes last and only skips the open.
                    if (resolutionAndFrameManager.getCurrentResolution().isHighSpeedMode()) return;
                    handleTrackerManager.openHandleGesture(false);
                }
            }
        }
    }

    /**
     * Forwards to the current module, refreshes the record views, and clears both isRecording and
     * isPaused in the remote status. With no current module, nothing is refreshed or sent.
     */
    @Override
    public void onRecordCompleted(String savePath, double duration, RecordParams recordParams, RecordStopInfo stopInfo) {
        final ComponentProvider host = appHolder.getHost();
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordCompleted(savePath, duration, recordParams, stopInfo);

        host.getCameraViews().refreshRecordViews();

        final VftSocketServer remoteServer = host.getRemoteServer();
        final CameraState cameraState = remoteServer.getStatus();
        cameraState.isRecording = false;
        cameraState.isPaused = false;
        remoteServer.updateStatus(cameraState, true, false);
    }

    /**
     * After the guards, this queries device info and hides a showing search dialog 500 ms later.
     * It then re-enables track commands and notifies every module. onServicesReady turns track
     * commands off. Here they are turned back on right away when the app is not tracking. When it
     * is tracking, they are turned back on from the lock-mode request's success or failure
     * callback, so they stay off until that command settles.
     */
    @Override
    public void onDeviceConnected(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        final BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        LogUtils.debug(LOG_TAG,
                "other\u903b\u8f91\u7c7b - \u4e91\u53f0\u5df2\u7ecf\u8fde\u63a5\u5b8c\u6210\uff0c\u5f00\u59cb\u5904\u7406\u8fde\u63a5\u6210\u529f\u540e\u7684\u5904\u7406");
        queryConnectedDeviceInfo();

        LogUtils.debug(LOG_TAG,
                "other\u903b\u8f91\u7c7b - \u5f00\u59cb\u5904\u7406\u8fde\u63a5\u6210\u529f\u540e\u7684\u5904\u7406\u84dd\u7259\u641c\u7d22\u6846\u7684\u663e\u793a\u9690\u85cf");
        if (appHolder.getDialogController().isSearchDialogShowing()) {
            LogUtils.debug(LOG_TAG,
                    "other\u903b\u8f91\u7c7b - \u84dd\u7259\u641c\u7d22\u6846\u6b63\u5728\u663e\u793a\u4e2d\uff0c\u5f00\u59cb\u5ef6\u65f61\u79d2\u540e\u8fdb\u884c\u9690\u85cf");
            final ThreadHelperHolder threadHelper = host.getThreadHelper();
            if (threadHelper == null) return;
            final Handler mainHandler = threadHelper.getMainHandler();
            if (mainHandler == null) return;

            // The delayed task checks appHolder and its dialog controller again because it runs
            // 500 ms later. It also reads the search dialog from host at that moment, rather than
            // using the one seen now.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getAppHolder(CameraEventHandler.this) == null) return;
                    if (CameraEventHandler.this.appHolder.getDialogController() == null) return;

                    LogUtils.debug(LOG_TAG,
                            "other\u903b\u8f91\u7c7b - \u84dd\u7259\u641c\u7d22\u6846\u5ef6\u8fdf\u9690\u85cf\u4efb\u52a1\u89e6\u53d1\uff0c\u5f00\u59cb\u9690\u85cf\u84dd\u7259\u641c\u7d22\u6846");
                    final JXBaseDialogView searchDialog = host.getCameraViews().getBleSearchDialog();
                    if (searchDialog != null) {
                        searchDialog.dismiss();
                    }
                }
            }, 500L);
        }

        LogUtils.debug(LOG_TAG,
                "other\u903b\u8f91\u7c7b - \u5f00\u59cb\u5904\u7406\u8fde\u63a5\u6210\u529f\u540e\uff0c\u5982\u679cAPP\u5df2\u7ecf\u5f00\u542f\u8ddf\u8e2a\u6a21\u5f0f\uff0c\u9700\u8981\u53d1\u9001\u6307\u4ee4\u7ed9\u4e91\u53f0\u5207\u6362\u5230L\u6a21\u5f0f");
        final JXTrackGather trackGather = host.getCameraManager().getTrackGather();
        if (trackGather.track_isHadTracking()) {
            LogUtils.debug(LOG_TAG,
                    "other\u903b\u8f91\u7c7b - \u5f53\u524dAPP\u5df2\u7ecf\u5f00\u542f\u8ddf\u8e2a\u6a21\u5f0f\uff0c\u9700\u8981\u53d1\u9001\u6307\u4ee4\u7ed9\u4e91\u53f0\u5207\u6362\u5230L\u6a21\u5f0f");
            // Both the success and the failure callback set the flag to true, so a failed
            // lock-mode send still lets tracking commands go out.
            bleConnectionManager.sendLockMode(deviceModel, new SendRequest(150, new SendRequest.Callback() {
                @Override
                public void onSuccess(String id, boolean isValid, int code, byte[] bytes, int index) {
                    LogUtils.debug(getLogTag(), "L\u6a21\u5f0f\u6307\u4ee4\u53d1\u9001\u6210\u529f");
                    trackGather.track_setCanSendTrackCmd(true);
                }

                @Override
                public void onFailure(String id, boolean isValid, int code, byte[] bytes, int index) {
                    LogUtils.debug(getLogTag(), "L\u6a21\u5f0f\u6307\u4ee4\u53d1\u9001\u5931\u8d25");
                    trackGather.track_setCanSendTrackCmd(true);
                }
            }));
        } else {
            LogUtils.debug(LOG_TAG,
                    "other\u903b\u8f91\u7c7b - \u5f53\u524dAPP\u6ca1\u6709\u5f00\u542f\u8ddf\u8e2a\u6a21\u5f0f\uff0c\u4e0d\u9700\u8981\u53d1\u9001\u6307\u4ee4\u7ed9\u4e91\u53f0\u5207\u6362\u5230L\u6a21\u5f0f");
            trackGather.track_setCanSendTrackCmd(true);
        }

        // Every non-null module receives the connection event after the handler's own work is
        // done.
        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onDeviceConnected(deviceModel);
            }
        }
    }

    /**
     * Builds a JXCustomMessageDialog in the camera views' dialog container, uses the current
     * OrientationManager orientation, and shows it only while the activity is neither finishing
     * nor destroyed. The confirm listener runs follow-up work by type: FPS_FALLBACK calls
     * switchToDefaultFps, and CAMERA_ERROR calls the dialog controller's onCameraErrorConfirmed;
     * other types run nothing extra here. host and its activity must be non-null.
     */
    public final void showMessageDialog(String message, int dialogType, int style) {
        final ComponentProvider host = appHolder.getHost();
        final Activity activity = host.getActivity();
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            final int orientation = OrientationManager.getInstance().getOrientation();
            final DialogConfig dialogConfig = new DialogConfig();
            dialogConfig.style = style;
            dialogConfig.orientation = orientation;
            final ConstraintLayout dialogContainer = host.getCameraViews().getDialogContainer();
            final JXBaseDialogView dialogView = new JXCustomMessageDialog(activity, dialogContainer, dialogConfig, message);
            dialogView.listener = new JXCustomMessageDialog.CustomDialogListener() {
                @Override
                public void onDialogSure(JXCustomMessageDialog dialog) {
                    if (dialogType == DialogType.FPS_FALLBACK) {
                        CameraEventHandler.this.switchToDefaultFps();
                    } else if (dialogType != DialogType.NOTICE && dialogType == DialogType.CAMERA_ERROR) {
                        getAppHolder(CameraEventHandler.this).getDialogController().onCameraErrorConfirmed();
                    }
                }
            };
            dialogView.show();
        }
    }

    /**
     * Turns on the default-fps fallback in the frame-rate manager, then reads the current
     * resolution and frame model and asks the camera manager to switch to that frame model. Switch
     * type 2 is used when the target camera supports session reuse, and type 3 otherwise. The
     * ignore listener reports the switch as ignorable while a close-camera, reset-session or
     * close-session step is in progress. A CameraInfo must exist for frameModel.cameraId, because
     * it is dereferenced without a check.
     */
    public void switchToDefaultFps() {
        final JXCameraManager cameraManager = appHolder.host.getCameraManager();
        final ValidCameraManager validCameraManager = cameraManager.getValidCameraManager();
        final FrameRateManager resolutionAndFrameManager = cameraManager.getResolutionAndFrameManager();

        resolutionAndFrameManager.setDefaultFpsFallback(true);
        final ResolutionModel resolutionModel = resolutionAndFrameManager.getCurrentResolution();
        final FrameModel frameModel = resolutionModel.frameModel;
        final CameraInfo cameraInfo = validCameraManager.getCameraList().findById(frameModel.cameraId);
        LogUtils.debug(LOG_TAG,
                new StringBuilder("other\u903b\u8f91\u7c7b - \u5c06\u8981\u5207\u636260\u5e27\u5b9e\u9a8c\u529f\u80fd\u4e3a\u9ed8\u8ba4\u5e27\u7387: ")
                .append(frameModel.describe()).toString());

        final int switchType = cameraInfo.supportsSessionReuse() ? 2 : 3;
        final JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(switchType, frameModel);
        switchInfo.isNeedTakeNativePicture = resolutionModel.needNativePicture;
        switchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
            @Override
            public boolean isCanIgnore(@NonNullValue JXCameraSwitchInfo info) {
                if (info.isWantToCloseCameraProgress()) return true;
                if (info.isWantToResetSessionProgress()) return true;
                if (info.isWantToCloseSessionProgress()) return true;
                return false;
            }
        };
        cameraManager.switchCamera(switchInfo);
    }

    /**
     * Clears only isPaused in the remote status after telling the module; isRecording keeps the
     * value that onRecordStarted set.
     */
    @Override
    public void onRecordResumed(String savePath, RecordParams recordParams) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordResumed(savePath, recordParams);

        final VftSocketServer remoteServer = appHolder.getHost().getRemoteServer();
        final CameraState cameraState = remoteServer.getStatus();
        cameraState.isPaused = false;
        remoteServer.updateStatus(cameraState, true, false);
    }

    /**
     * Runs when a camera device opens for a switch. It records the lens type in the app
     * configuration, informs the frame-rate manager, refreshes flash and stabilization
     * availability, resets ratioMode to 0, and rebuilds the auto parameter mask. For switch types
     * 0 and 1 it may also replace the current module. It then sets the countdown length and writes
     * orientation debug text. An early return for a missing camera list, camera info or module
     * also skips the countdown and debug steps.
     */
    @Override
    public void onCameraSwitchOpened(CameraDevice openedDevice, CameraCharacteristics characteristics, boolean isInAppMode,
            JXCameraSwitchInfo switchInfo) {
        final String openedDeviceId = openedDevice.getId();
        final ComponentProvider host = appHolder.host;
        final JXCameraManager cameraManager = host.getCameraManager();
        final CameraSession cameraSession = cameraManager.getCameraSession();
        final FrameRateManager resolutionAndFrameManager = cameraManager.getResolutionAndFrameManager();
        final ValidCameraManager validCameraManager = cameraManager.getValidCameraManager();
        // frameRateManager and resolutionAndFrameManager come from the same getter.
        final FrameRateManager frameRateManager = cameraManager.getResolutionAndFrameManager();
        final SingleDeviceManager singleDeviceManager = cameraManager.getSingleDeviceManager();
        final CameraViews cameraViews = host.getCameraViews();
        final SessionFeatures sessionFeatures = cameraSession.getFeatures();
        final int lensType = singleDeviceManager.getLensType();

        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        int moduleType = currentModule.getModuleType();

        final AppConfigureManager appConfigureManager = cameraManager.getAppConfigureManager();
        final JXAppConfigureParam configureParam = appConfigureManager.getParam();
        configureParam.lensType = lensType;
        appConfigureManager.setParam(configureParam);

        frameRateManager.onCameraOpened(moduleType, openedDevice);

        final SettingsManager settingsManager = host.getSettingsManager();
        final CameraSettings cameraSettings = settingsManager.getSettings();
        cameraSettings.flashAvailable = cameraManager.getFlashManager().isFlashSupported();
        cameraSettings.ratioMode = 0;
        cameraSettings.stabilizationAvailable = cameraManager.getStabilizationManager().isSupported();
        settingsManager.setSettings(cameraSettings);

        // 按当前摄像头支持的参数类型刷新参数面板
        final JXAutoParameterView autoParameterView = cameraViews.getAutoParameterView();
        if (autoParameterView != null) {
            if (sessionFeatures == null) {
                autoParameterView.hideParameters();
            } else {
                // Collects the parameter types the session supports (exposure 1, shutter 2, focus
                // 0, white balance 4), then keeps them in the order given by
                // ParameterTypes.getDisplayOrder. For example, if the display order were [0, 1, 2,
                // 4] and only exposure and focus were supported, supportedTypes would be [1, 0]
                // and shownTypes [0, 1]. An empty result hides the panel instead of setting an
                // empty mask.
                final ArrayList<Integer> supportedTypes = new ArrayList<>();
                if (sessionFeatures.exposureSupported) {
                    supportedTypes.add(Integer.valueOf(1));
                }
                if (sessionFeatures.shutterSupported) {
                    supportedTypes.add(Integer.valueOf(2));
                }
                if (sessionFeatures.focusSupported) {
                    supportedTypes.add(Integer.valueOf(0));
                }
                if (sessionFeatures.whiteBalanceSupported) {
                    supportedTypes.add(Integer.valueOf(4));
                }
                final ArrayList<Integer> displayOrder = ParameterTypes.getDisplayOrder();
                final ArrayList<Integer> shownTypes = new ArrayList<>();
                if (!supportedTypes.isEmpty()) {
                    for (int index = 0; index < displayOrder.size(); index++) {
                        final Integer parameterType = displayOrder.get(index);
                        if (supportedTypes.contains(parameterType)) {
                            shownTypes.add(parameterType);
                        }
                    }
                }
                if (shownTypes.isEmpty()) {
                    autoParameterView.hideParameters();
                } else {
                    autoParameterView.setParameterMask(ParameterTypes.toMask(shownTypes));
                }
            }
        }

        final int cameraSwitchType = switchInfo.cameraSwitchType;
        // Switch types 0 and 1 re-check whether the module's frame rate is supported on the opened
        // camera. An unsupported combination falls back to module type 4. The frame-rate model is
        // then applied, and the module registered for that type replaces the current one. If no
        // module exists for the type, an error is logged and the method ends.
        if (cameraSwitchType == 0 || cameraSwitchType == 1) {
            final CameraList cameraList = validCameraManager.getCameraList();
            if (cameraList == null) return;
            final CameraInfo cameraInfo = cameraList.findById(openedDeviceId);
            if (cameraInfo == null) return;

            if (!appHolder.getFrameRateChecker().isSupported(resolutionAndFrameManager, cameraInfo, cameraList, moduleType)) {
                moduleType = 4;
            }
            appHolder.applyFrameRateModel(resolutionAndFrameManager, cameraInfo, cameraList, moduleType);
            final BaseCameraModule newModule = appHolder.getModule(moduleType);
            if (newModule == null) {
                LogUtils.error(LOG_TAG,
                        "\u91cd\u7f6e\u529f\u80fd\u7248\u672c\u540e\uff0c\u83b7\u53d6\u6307\u5b9a\u529f\u80fd\u6a21\u578b\u5931\u8d25 - \u4e25\u91cd\u5f02\u5e38\uff01");
                return;
            }
            appHolder.replaceModule(currentModule, newModule);
        }

        final CountDownManager countDownManager = host.getCountDownManager();
        final int countdownType = cameraSettings.countdownType;
        // countdownType 0 leaves the countdown manager unchanged. Type 1 sets 3 seconds, and any
        // other non-zero value sets 10.
        if (countdownType != 0) {
            countDownManager.setSeconds(countdownType == 1 ? 3 : 10);
        }

        // Debug text is written only when the debug info view exists. It shows the sensor
        // orientation from the characteristics and the EXIF orientation computed from the
        // orientation sensor's degrees and the lens facing.
        final TextView debugInfoView = cameraViews.getDebugInfoView();
        if (debugInfoView == null) return;

        final Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        final int exifOrientation = OrientationUtils.computeExifOrientation(host.getOrientationSensor().getDegrees(),
                cameraManager.getSingleDeviceManager().getFacing());
        debugInfoView.setText("\u4f20\u611f\u5668\u65b9\u5411\uff1a" + sensorOrientation
                + ", \u56fe\u7247\u9644\u52a0\u4fe1\u606f\u65b9\u5411: " + exifOrientation);
    }

    /**
     * Reconciles beauty and filter effects with the saved EffectSnapshot for the resolution that
     * the function type uses on cameraId. Function type 1, or a null frame model, skips
     * everything. At high frame rate, effects can only be turned off. Otherwise each effect is
     * opened or closed only when the manager's state differs from the snapshot, so repeated calls
     * change nothing.
     */
    public final void applyBeautyFilter(String cameraId) {
        final FunctionModuleManager holder = appHolder;
        final ComponentProvider host = holder.host;
        final int functionType = holder.getFunctionType();
        if (functionType == 1) return;

        final BeautyFilterManager beautyFilterManager = host.getCameraManager().getBeautyAndFilterManager();
        final FrameModel frameModel = host.getCameraManager().getResolutionAndFrameManager()
                .getResolutionFor(functionType, cameraId).frameModel;
        if (frameModel == null) return;

        final EffectConfig effectConfig = host.getEffectConfig();
        final EffectSnapshot effectSnapshot = effectConfig.getSnapshot();
        // At high frame rate in a video module with active effects, all effects are closed and the
        // snapshot is cleared (beauty off, levels reset, filter null, mode 1) and saved. A later
        // normal-rate call then finds nothing to reopen. A non-video module at high frame rate
        // leaves its effects as they are.
        if (frameModel.isHighFrameRate()) {
            // 高帧率下关闭美颜和滤镜
            if (ModuleTypes.isVideoModule(functionType) && beautyFilterManager.hasActiveEffects()) {
                beautyFilterManager.closeAll();
                effectSnapshot.beautyEnabled = false;
                effectSnapshot.levels.reset();
                effectSnapshot.filter = null;
                effectSnapshot.mode = 1;
                effectConfig.save(effectSnapshot, true);
            }
        } else {
            // Smoothing, whitening and slimming are set from the snapshot before openBeauty is
            // called.
            if (effectSnapshot.beautyEnabled && !beautyFilterManager.isBeautyOn()) {
                beautyFilterManager.setSmoothing(effectSnapshot.smoothing);
                beautyFilterManager.setWhitening(effectSnapshot.whitening);
                beautyFilterManager.setSlimming(effectSnapshot.slimming);
                beautyFilterManager.openBeauty();
            } else if (!effectSnapshot.beautyEnabled && beautyFilterManager.isBeautyOn()) {
                beautyFilterManager.closeBeauty();
            }
            if (effectSnapshot.filter != null && !beautyFilterManager.isFilterOn()) {
                beautyFilterManager.openFilter(effectSnapshot.filter);
            } else if (effectSnapshot.filter == null && beautyFilterManager.isFilterOn()) {
                beautyFilterManager.closeFilter();
            }
        }
    }

    /**
     * Sends whole seconds to the remote server using integer division, so 65432 becomes 65.
     * Nothing is sent when there is no current module.
     */
    @Override
    public void onRecordTime(long recordTime) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordTime(recordTime);
        appHolder.host.getRemoteServer().sendRecordTime((int) (recordTime / 1000L));
    }

    @Override
    public void onDeviceReset(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        activity.isTopActivity();
    }

    /**
     * Only a reset raised because a session is about to start continues. On the main thread, it
     * applies beauty and filter for the switch's new camera id and then starts the camera session
     * with argument 11. A null current switch info skips the effects but still starts the session.
     */
    @Override
    public void onRenderPreviewSizeReset(@NonNullValue JXRenderResetPreviewSizeParam param) {
        LogUtils.error(LOG_TAG, "other\u903b\u8f91\u7c7b - \u6e32\u67d3\u6570\u636e\u8c03\u6574\u5206\u8fa8\u7387\u5b8c\u6bd5");
        if (param.isTriggerBySessionWillStart) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(getLogTag(),
                            "other\u903b\u8f91\u7c7b - \u5c06\u8981\u5f00\u542fsession\u6838\u5fc3\u903b\u8f91");
                    final JXCameraManager cameraManager = CameraEventHandler.this.appHolder.host.getCameraManager();
                    final JXCameraSwitchInfo currentCameraSwitchInfo = cameraManager.getCurrentCameraSwitchInfo();
                    if (currentCameraSwitchInfo != null) {
                        CameraEventHandler.this.applyBeautyFilter(currentCameraSwitchInfo.newCameraId);
                    }
                    cameraManager.getCameraSession().start(11);
                }
            });
        }
    }

    /**
     * Restarts the idle timer, resets zoom state and cancels a running countdown. If the session
     * has features, it then refreshes flash and stabilization availability, the settings menu and
     * the resolution panel, rebuilds the zoom marks, and updates the remote status before
     * notifying the current module. Null features return early, so the module is not notified in
     * that case.
     */
    @Override
    public void onSwitchStateChanged(boolean isSwitching, SessionState sessionState, JXCameraSwitchInfo switchInfo) {
        final ComponentProvider host = appHolder.host;
        final JXCameraManager cameraManager = host.getCameraManager();
        cameraManager.getResolutionAndFrameManager();
        final CameraViews cameraViews = host.getCameraViews();
        final boolean isFrontCamera = sessionState.lensType == 111;
        host.getIdleTimer().restart();

        final JXZoom zoomManager = cameraManager.getZoomManager();
        zoomManager.resetZoomState();

        final CountDownManager countDownManager = host.getCountDownManager();
        if (countDownManager.isEnabled() && countDownManager.isCounting()) {
            countDownManager.cancel();
        }

        final SessionFeatures sessionFeatures = cameraManager.getCameraSession().getFeatures();
        if (sessionFeatures == null) return;

        final SettingsManager settingsManager = host.getSettingsManager();
        final CameraSettings cameraSettings = settingsManager.getSettings();
        cameraSettings.flashAvailable = sessionFeatures.flashSupported;
        final boolean videoStabilization = sessionFeatures.videoStabilization;
        // Stabilization counts as available if either optical or video stabilization is supported;
        // for booleans, the non-short-circuit | gives the same result as ||.
        cameraSettings.stabilizationAvailable = sessionFeatures.opticalStabilization | videoStabilization;
        settingsManager.setSettings(cameraSettings);

        final JXSettingMenuView settingMenuView = cameraViews.getSettingMenuView();
        if (settingMenuView != null) {
            settingMenuView.refreshSettings(cameraSettings);
        }

        final JXResolutionView resolutionView = cameraViews.getResolutionView();
        if (resolutionView != null) {
            final ResolutionModel resolutionModel = cameraManager.getResolutionAndFrameManager().getCurrentResolution();
            final ResolutionPanelState panelState = host.getResolutionStore().getState();
            panelState.resolution = resolutionModel;
            resolutionView.getResolutionMainView().refreshState(panelState);
        }

        // 缩放刻度：最小值、2 倍（在范围内时）、最大值
        final float currentZoom = zoomManager.getCurrentZoom();
        final float minZoom = zoomManager.getMinZoom();
        final float maxZoom = zoomManager.getMaxZoom();
        // Marks sit at slider positions 0, 0.5 and 1. With minZoom 0.6 and maxZoom 10 there are
        // three marks (0.6, 2, 10). With minZoom 1 and maxZoom 2, the strict comparison drops the
        // 2x mark and only two remain. The middle and last marks are non-snappable, while the
        // first keeps ZoomMark's default.
        final ZoomMark firstMark = new ZoomMark(minZoom, 0.0F);
        final ZoomMark lastMark = new ZoomMark(maxZoom, 1.0F);
        lastMark.snappable = false;
        ZoomMark middleMark = null;
        if (minZoom < 2.0F && 2.0F < maxZoom) {
            middleMark = new ZoomMark(2.0F, 0.5F);
            middleMark.snappable = false;
        }

        final ArrayList<ZoomMark> zoomMarks = new ArrayList<>();
        zoomMarks.add(firstMark);
        if (middleMark != null) {
            zoomMarks.add(middleMark);
        }
        zoomMarks.add(lastMark);

        final JXZoomView zoomView = cameraViews.getZoomView();
        zoomView.setZoomMarks(zoomMarks);
        zoomView.setCurrentZoom(currentZoom);

        final VftSocketServer remoteServer = host.getRemoteServer();
        // The remote status gets a flat list of triples in mark order: ratio times 100, position
        // times 100, and snappable as 1 or 0. For marks 0.6, 2 and 10 that is 60, 0, f, 200, 50,
        // 0, 1000, 100, 0, where f is the first mark's flag. The casts truncate, so 0.555 becomes
        // 55.
        final ArrayList<Integer> zoomMarkValues = new ArrayList<>();
        zoomMarkValues.add(Integer.valueOf((int) (firstMark.ratio * 100.0F)));
        zoomMarkValues.add(Integer.valueOf((int) (firstMark.position * 100.0F)));
        zoomMarkValues.add(Integer.valueOf(firstMark.snappable ? 1 : 0));
        if (middleMark != null) {
            zoomMarkValues.add(Integer.valueOf((int) (middleMark.ratio * 100.0F)));
            zoomMarkValues.add(Integer.valueOf((int) (middleMark.position * 100.0F)));
            zoomMarkValues.add(Integer.valueOf(middleMark.snappable ? 1 : 0));
        }
        zoomMarkValues.add(Integer.valueOf((int) (lastMark.ratio * 100.0F)));
        zoomMarkValues.add(Integer.valueOf((int) (lastMark.position * 100.0F)));
        zoomMarkValues.add(Integer.valueOf(lastMark.snappable ? 1 : 0));

        final CameraState cameraState = remoteServer.getStatus();
        cameraState.zoomMarks = zoomMarkValues;
        cameraState.isFrontCamera = isFrontCamera;
        remoteServer.updateStatus(cameraState, true, false);

        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule != null) {
            currentModule.onSwitchStateChanged(isSwitching, sessionState, switchInfo);
        }
    }

    /**
     * Sets isRecording and clears isPaused in the remote status after the module and the record
     * views have been updated.
     */
    @Override
    public void onRecordStarted(String savePath, RecordParams recordParams) {
        final ComponentProvider host = appHolder.getHost();
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordStarted(savePath, recordParams);

        host.getCameraViews().refreshRecordViews();

        final VftSocketServer remoteServer = host.getRemoteServer();
        final CameraState cameraState = remoteServer.getStatus();
        cameraState.isRecording = true;
        cameraState.isPaused = false;
        remoteServer.updateStatus(cameraState, true, false);
    }

    /**
     * Shows the CAMERA_ERROR dialog before forwarding, so the dialog appears even when no module
     * is active. Confirming it reaches the dialog controller's onCameraErrorConfirmed through
     * showMessageDialog.
     */
    @Override
    public void onCameraError(CameraDevice cameraDevice, int errorCode) {
        showMessageDialog(appHolder.getHost().getActivity().getString(R.string.exception_caption)
                .replace("ACMECAM", "ACMECAM"), DialogType.CAMERA_ERROR, 1);

        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onCameraError(cameraDevice, errorCode);
    }

    /**
     * Feeds the frame texture to mediaPipeManager only when all of these hold: the activity is in
     * the foreground, no QR scan is present, hand gesture is open, and the manager exists. Width
     * and height are passed through; the timestamp is not used.
     */
    @Override
    public void onRecordFrame(int textureId, int width, int height, long timestamp) {
        final ComponentProvider host = appHolder.host;
        if (host.getActivity().isInBackgroundState()) return;

        final JXCameraManager cameraManager = host.getCameraManager();
        final JXQrCodeDetectionManager qrCodeDetectionManager = cameraManager.getQrCodeDetectionManager();
        final JXHandleTrackerManager handleTrackerManager = cameraManager.getHandleTrackerManager();
        final JXMediaPipeManager mediaPipeManager = cameraManager.getMediaPipeManager();
        if (!qrCodeDetectionManager.getIsQrCodeDetectingPresent() && handleTrackerManager.getIsOpeningHandleGesture()
                && mediaPipeManager != null) {
            mediaPipeManager.onFrameTexture(textureId, width, height);
        }
    }

    /**
     * Entry point for every device message. When the camera page is not on top, the only action is
     * for panel gimbals: button 1 finishes the top activity if it is an AlbumActivity. Otherwise
     * the message runs through tracking replies, status replies, function switch, wheel, buttons
     * and idle-timer reset, in that order, and then goes to every module. Each handler checks the
     * type itself, so every message reaches all of them.
     */
    @Override
    public void onDataReceived(int messageType, JXDeviceModel targetDevice, byte[] payload, DeviceMessage message) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        if (host.getActivity() == null) return;

        if (!host.getActivity().isTopActivity()) {
            // 相机页不在前台时，相册页收到按钮 1 则关闭相册
            if (targetDevice.isGimbalWithPanel()) {
                final HashMap buttonData = ClassicProtocol.parseButtonData(payload);
                if (buttonData == null) return;
                if (((Integer) buttonData.get(ClassicProtocol.KEY_PRIMARY)).intValue() == 1
                        && ActivityStack.getInstance().getTopActivity() instanceof AlbumActivity) {
                    ActivityStack.instance.getTopActivity().finish();
                }
            }
            return;
        }

        handleTrackingReply(messageType, payload, targetDevice);
        handleStatusReply(messageType, payload, targetDevice, message);
        handleFunctionSwitch(messageType, targetDevice, payload, message);
        handleWheelEvent(messageType, targetDevice, payload, message);
        handleButtonEvent(messageType, targetDevice, payload);
        resetIdleTimerForCommand(messageType, targetDevice, payload);

        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onDataReceived(messageType, targetDevice, payload, message);
            }
        }
    }

    /**
     * Stop, reset, error, saved, date-tick, duration and remaining-time events reach only the
     * current module. Unlike start, pause, resume and completion, they do not touch the remote
     * status.
     */
    @Override
    public void onRecordStop(String savePath, RecordParams recordParams) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordStop(savePath, recordParams);
    }

    /**
     * Sends the startup queries to the connected device with staggered delays. Version queries go
     * out only while versionInfo is still null: the new protocol sends them with delay 60, and the
     * classic protocol sends one at once. Then come a battery query at 40 (or 130 when versions
     * were requested), an exit-track-mode command at 150 for classic devices other than S2, and a
     * status query at 200. Factory-test builds on the new protocol also send a notice with a retry
     * policy. Nothing is sent when no device is connected.
     */
    public void queryConnectedDeviceInfo() {
        LogUtils.debug(LOG_TAG,
                "other\u903b\u8f91\u7c7b - \u51c6\u5907\u5f00\u59cb\u67e5\u8be2\u5df2\u8fde\u63a5\u8bbe\u5907\u7684\u91cd\u8981\u4fe1\u606f");
        final BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        final JXDeviceModel deviceModel = bleConnectionManager.getConnectedDevice();
        if (deviceModel == null) {
            LogUtils.debug(LOG_TAG,
                    "other\u903b\u8f91\u7c7b - \u5f53\u524d\u65e0\u5df2\u8fde\u63a5\u8bbe\u5907\uff0c\u6240\u4ee5\u4e0d\u67e5\u8be2\u5df2\u8fde\u63a5\u8bbe\u5907\u7684\u91cd\u8981\u4fe1\u606f");
            return;
        }

        int batteryQueryDelay = 40;
        final VersionInfo versionInfo = deviceModel.versionInfo;
        Command statusQuery = null;
        if (versionInfo != null) {
            LogUtils.debug(LOG_TAG,
                    "other\u903b\u8f91\u7c7b - \u5df2\u8fde\u63a5\u8bbe\u5907\u7684\u7248\u672c\u4fe1\u606f\u5bf9\u8c61\u4e0d\u662f\u7a7a\u7684\uff0c\u4e0d\u9700\u8981\u67e5\u8be2\u8bbe\u5907\u7684\u7248\u672c\u4fe1\u606f");
        } else {
            LogUtils.debug(LOG_TAG,
                    "other\u903b\u8f91\u7c7b - \u5df2\u8fde\u63a5\u8bbe\u5907\u7684\u7248\u672c\u4fe1\u606f\u5bf9\u8c61\u662f\u7a7a\u7684\uff0c\u73b0\u5728\u5f00\u59cb\u53d1\u9001\u6307\u4ee4\u67e5\u8be2\u8bbe\u5907\u7684\u7248\u672c\u4fe1\u606f");
            if (deviceModel.isNewProtocol()) {
                bleConnectionManager.sendDelayed(deviceModel, NewProtocol.firmwareVersionQuery(), 60);
                bleConnectionManager.sendDelayed(deviceModel, NewProtocol.hardwareVersionQuery(), 60);
            } else if (deviceModel.isClassicProtocol()) {
                bleConnectionManager.send(deviceModel, ClassicProtocol.versionQuery(), null);
            }
            // Moving the battery query from delay 40 to 130 places it after the version queries
            // sent at 60.
            batteryQueryDelay = 130;
        }

        bleConnectionManager.sendDelayed(deviceModel, deviceModel.isNewProtocol() ? NewProtocol.batteryQuery()
                : deviceModel.isClassicProtocol() ? ClassicProtocol.batteryQuery() : null, batteryQueryDelay);

        if (deviceModel.isClassicProtocol()) {
            LogUtils.debug(LOG_TAG,
                    "other\u903b\u8f91\u7c7b - \u5904\u7406\u8fde\u63a5\u6210\u529f\u540e\u7684 \u975eS2\u4e91\u53f0\u65f6\u53d1\u9001\u9000\u51fa\u8f68\u8ff9\u6a21\u5f0f\u6307\u4ee4");
            if (!deviceModel.isS2()) {
                LogUtils.debug(LOG_TAG,
                        "other\u903b\u8f91\u7c7b - \u5f53\u524d\u5df2\u8fde\u63a5\u8bbe\u5907\u975eS2\u4e91\u53f0\uff0c\u6240\u4ee5\u73b0\u5728\u53d1\u9001\u9000\u51fa\u8f68\u8ff9\u6a21\u5f0f\u6307\u4ee4");
                bleConnectionManager.sendDelayed(deviceModel, ClassicProtocol.exitTrackMode(), 150);
            }
        }

        LogUtils.debug(LOG_TAG,
                "other\u903b\u8f91\u7c7b - \u73b0\u5728\u53d1\u9001\u67e5\u8be2\u4e91\u53f0\u7cfb\u7edf\u72b6\u6001\u4fe1\u606f\u7684\u6307\u4ee4\uff0c\u7528\u4e8e\u67e5\u8be2\u5f53\u524d\u4e91\u53f0\u7684\u6a21\u5f0f");
        if (deviceModel.isNewProtocol()) {
            statusQuery = NewProtocol.statusQuery();
        } else if (deviceModel.isClassicProtocol()) {
            statusQuery = ClassicProtocol.statusQuery();
        }
        bleConnectionManager.sendDelayed(deviceModel, statusQuery, 200);

        if (BuildFlags.isFactoryTestEnabled() && deviceModel.isNewProtocol()) {
            final Command factoryTestNotice = NewProtocol.factoryTestNotice();
            // The factory-test notice uses SendRequest 150 with RetryPolicy 16452, and its
            // listener only logs whether the retry limit was exceeded.
            final SendRequest sendRequest = new SendRequest(150);
            sendRequest.retryPolicy = new RetryPolicy(16452);
            sendRequest.retryPolicy.listener = new RetryPolicy.Listener() {
                @Override
                public void onFinished(String id, boolean isExceeded) {
                    LogUtils.debug(getLogTag(),
                            "APP\u901a\u77e5\u6309\u952e\u677f\u8fdb\u5165\u4ea7\u6d4b  - \u6307\u4ee4\u91cd\u53d1\u673a\u5236\u7ed3\u675f - \u662f\u5426\u8d85\u8fc7\u6700\u5927\u53d1\u9001\u9650\u5236\u6b21\u6570:"
                            + isExceeded);
                }
            };
            bleConnectionManager.send(deviceModel, factoryTestNotice, sendRequest);
        }
    }

    @Override
    public void onRecordReset() {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordReset();
    }

    /**
     * Setting lastPercent to 0 makes the next capture result resend its zoom, unless that zoom
     * also truncates to 0 percent.
     */
    public void resetZoomPercent() {
        lastPercent = 0;
    }

    /**
     * After the guards, stops the Bluetooth status blink and resets the Bluetooth views before
     * notifying the modules.
     */
    @Override
    public void onDeviceRemoved(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        host.getCameraViews().getBleStatusView().stopBlink();
        host.getCameraViews().resetBleViews();

        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onDeviceRemoved(deviceModel);
            }
        }
    }

    @Override
    public void onRecordDateTick(Date date, long duration) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordDateTick(date, duration);
    }

    /**
     * Copies the module's focus configuration into the session state before the session is
     * configured. With no module, the state keeps its previous focusConfig.
     */
    @Override
    public void onSessionWillConfigure(JXCameraSwitchInfo switchInfo, SessionState sessionState) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        sessionState.focusConfig = currentModule.getFocusConfig();
    }

    /**
     * Once the guards pass, this only dismisses the activity's loading dialog, which
     * onBluetoothPairing may have shown.
     */
    @Override
    public void onBondSuccess(@NullableValue JXDeviceModel deviceModel) {
        final FunctionModuleManager holder = appHolder;
        final LaunchNotifyingContext appContext = holder.context;

        // 公共防护
        final ComponentProvider host = holder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        activity.dismissLoadingDialog();
    }

    /**
     * Reports busy when tracking, scanning for QR codes, or serving a connected remote client; any
     * one of these is enough.
     */
    @Override
    public boolean isBusy() {
        final ComponentProvider host = appHolder.host;
        final JXCameraManager cameraManager = host.getCameraManager();
        final boolean isTracking = cameraManager.getTrackGather().track_isHadTracking();
        final boolean isDetectingQrCode = cameraManager.getQrCodeDetectionManager().getIsQrCodeDetectingPresent();
        final boolean isRemoteConnected = host.getRemoteServer().isClientConnected();
        return isTracking || isDetectingQrCode || isRemoteConnected;
    }

    /**
     * Prepares for a new switch by stopping the idle timer and any running zoom and resetting zoom
     * state. The default-fps fallback that switchToDefaultFps turned on is turned off again,
     * unless this switch is an experimental 60 fps one.
     */
    @Override
    public void onSwitchInfoUpdated(JXCameraSwitchInfo switchInfo) {
        final ComponentProvider host = appHolder.host;
        final FrameRateManager resolutionAndFrameManager = host.getCameraManager().getResolutionAndFrameManager();
        host.getIdleTimer().stop();
        final JXZoom zoomManager = host.getCameraManager().getZoomManager();
        zoomManager.stopZoom();
        zoomManager.resetZoomState();
        if (!switchInfo.isExperiment60Fps) {
            resolutionAndFrameManager.setDefaultFpsFallback(false);
        }
    }

    /**
     * After the guards, this starts the Bluetooth icon blinking only if no device remains
     * connected and it is not already animating. It also dismisses a loading dialog, shows a
     * disconnect toast, hides the gimbal battery, and re-applies device mode for the lost model. A
     * scan restarts unless the model is null or marked skipAutoReconnect. Modules are notified
     * last.
     */
    @Override
    public void onDeviceDisconnected(@NullableValue JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        if (BleConnectionManager.getInstance().getConnectedDevice() == null) {
            final JXBleConnectStatusView bleStatusView = host.getCameraViews().getBleStatusView();
            if (!bleStatusView.getIsAnimating()) {
                bleStatusView.startBlink();
            }
        }

        if (activity.isLoadingShowing()) {
            activity.dismissLoadingDialog();
        }

        final int orientation = OrientationManager.getInstance().getOrientation();
        final Context appContext = appHolder.context;
        ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.ble_disconnected), orientation);

        host.getCameraViews().getStatusBar().hideGimbalBattery();
        applyDeviceMode(deviceModel);

        if (deviceModel != null && !deviceModel.skipAutoReconnect) {
            BleConnectionManager.getInstance().startScan();
        }

        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onDeviceDisconnected(deviceModel);
            }
        }
    }

    @Override
    public void onRenderWillReset(JXRenderWillResetParam param) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule != null) {
            currentModule.onRenderWillReset(param);
        }
    }

    /**
     * Turns track commands off as soon as the device's services are ready; onDeviceConnected turns
     * them back on. Modules are notified afterwards.
     */
    @Override
    public void onServicesReady(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        host.getCameraManager().getTrackGather().track_setCanSendTrackCmd(false);

        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onServicesReady(deviceModel);
            }
        }
    }

    @Override
    public int getCurrentFunctionType() {
        return appHolder.getFunctionType();
    }

    /**
     * Closes the search dialog if one exists and shows the timeout toast using this handler's own
     * context field, not appHolder.context, before notifying modules.
     */
    @Override
    public void onConnectTimeout(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        final JXBaseDialogView searchDialog = host.getCameraViews().getBleSearchDialog();
        if (searchDialog != null) {
            searchDialog.dismiss();
        }

        final String timeoutText = context.getResources().getString(R.string.connect_time_out);
        final int orientation = OrientationManager.getInstance().getOrientation();
        ToastUtils.showToast(context, timeoutText, orientation);

        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onConnectTimeout(deviceModel);
            }
        }
    }

    /**
     * Restarts the scan 1300 ms later on the main handler, while the modules are notified at once.
     */
    @Override
    public void onBluetoothOn() {
        appHolder.host.getThreadHelper().getMainHandler().postDelayed(() -> restartScan(), 1300L);

        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onBluetoothOn();
            }
        }
    }

    @Override
    public void onRecordError(String savePath, RecordParams recordParams) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordError(savePath, recordParams);
    }

    @Override
    public void onNativeImageBytes(byte[] pictureBytes, int width, int height) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule != null) {
            currentModule.onNativeImageBytes(pictureBytes, width, height);
        }
    }

    /**
     * Decides whether a new resolution or frame model needs a camera switch of type 5. Both paths
     * copy needNativePicture from the resolution. Both also let the switch be reported as
     * ignorable only while the camera is closing.
     */
    @Override
    public void onFrameRateChanged(ResolutionModel resolutionModel, FrameModel frameModel) {
        final JXCameraManager cameraManager = appHolder.host.getCameraManager();
        final CameraSession cameraSession = cameraManager.getCameraSession();
        final SingleDeviceManager singleDeviceManager = cameraManager.getSingleDeviceManager();

        // session 未运行时，只有摄像头已打开才切换
        if (!cameraSession.isRunning()) {
            final boolean isCameraOpened = singleDeviceManager.isCameraOpened();
            LogUtils.debug(LOG_TAG,
                    "other\u903b\u8f91\u7c7b - \u5207\u6362\u5206\u8fa8\u7387\u5e27\u7387\uff0c\u4f46session\u6ca1\u6709\u5728\u8fd0\u884c\u4e2d\uff0c\u6444\u50cf\u5934\u662f\u5426\u8fd0\u884c\u4e2d\uff1a"
                    + isCameraOpened);
            if (isCameraOpened) {
                final JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(5, frameModel);
                switchInfo.isNeedTakeNativePicture = resolutionModel.needNativePicture;
                switchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                    @Override
                    public boolean isCanIgnore(@NonNullValue JXCameraSwitchInfo info) {
                        return info.isWantToCloseCameraProgress();
                    }
                };
                cameraManager.switchCamera(switchInfo);
            }
            return;
        }

        // A running session with a null state ends the method without switching.
        final SessionState sessionState = cameraSession.getState();
        if (sessionState == null) return;

        // 高分辨率、帧率或镜头任一变化都需要切换
        boolean needSwitch = frameModel.isHighResolution() != sessionState.highResolution;
        // For example, a running 30 fps session given a 60 fps model with the same lens and
        // high-resolution flag sets needSwitch and switches. A model that only changes lensId also
        // switches, through the second condition.
        if (!needSwitch && frameModel.frameRate != sessionState.frameRate) {
            needSwitch = true;
        }
        if (needSwitch || frameModel.lensId != sessionState.lensId) {
            final JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(5, frameModel);
            switchInfo.isNeedTakeNativePicture = resolutionModel.needNativePicture;
            switchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                @Override
                public boolean isCanIgnore(@NonNullValue JXCameraSwitchInfo info) {
                    return info.isWantToCloseCameraProgress();
                }
            };
            cameraManager.switchCamera(switchInfo);
        }
    }

    /**
     * Sets only isPaused; isRecording keeps the value that onRecordStarted set.
     */
    @Override
    public void onRecordPaused(String savePath, RecordParams recordParams) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordPaused(savePath, recordParams);

        final VftSocketServer remoteServer = appHolder.getHost().getRemoteServer();
        final CameraState cameraState = remoteServer.getStatus();
        cameraState.isPaused = true;
        remoteServer.updateStatus(cameraState, true, false);
    }

    /**
     * Shows the BOND_FAILED dialog with style 1, but only when the camera activity is on top.
     */
    @Override
    public void onBondFailed(JXDeviceModel deviceModel) {
        final FunctionModuleManager holder = appHolder;
        final ComponentProvider host = holder.host;
        final Context appContext = holder.context;
        if (!host.getActivity().isTopActivity()) return;
        showMessageDialog(appContext.getResources().getString(R.string.bond_failed_caption), DialogType.BOND_FAILED, 1);
    }

    /**
     * Takes a photo only when the delayedShutter setting is on; isTriggered is not read.
     * handleButtonEvent skips its own photo for skipAutoReconnect devices in that setting, so for
     * those devices the shot comes from here.
     */
    @Override
    public void onShutterEvent(boolean isTriggered) {
        if (appHolder.host.getCameraManager().getAppConfigureManager().getParam().delayedShutter) {
            appHolder.actions.takePhoto();
        }
    }

    /**
     * Syncs the managers with the latest capture values on the calling thread, then posts the view
     * update to the main handler. ISO and exposure time are synced whenever present. Exposure
     * compensation is synced only when auto exposure is explicitly off, and focus distance only
     * when not autofocusing. That way, automatic readings of compensation and focus do not enter
     * the managers.
     */
    @Override
    public void onCaptureResult(CaptureResultInfo captureResult) {
        final ComponentProvider host = appHolder.host;
        final JXCameraManager cameraManager = host.getCameraManager();
        final CameraViews cameraViews = host.getCameraViews();
        final Handler mainHandler = host.getThreadHelper().getMainHandler();

        final JXAutoParameterView autoParameterView = cameraViews.getAutoParameterView();
        final JXManualParameterView manualParameterView = cameraViews.getManualParameterView();
        final JXFocusView focusView = cameraViews.getFocusView();
        final JXZoomView zoomView = cameraViews.getZoomView();

        final FocusManager focusManager = cameraManager.getFocusManager();
        final ExposureManager exposureManager = cameraManager.getExposureManager();
        final ExposureTimeManager exposureTimeManager = cameraManager.getExposureTimeManager();
        final IsoManager isoManager = cameraManager.getIsoManager();

        // Zoom ratio, exposure progress and the autofocus flag are computed here and captured by
        // the lambda, so the posted task shows the values of this result even if another result
        // arrives first.
        final float currentZoom = cameraManager.getZoomManager().toZoomRatio(captureResult.zoom);
        final float exposureProgress = exposureManager.toProgress(captureResult.exposureCompensation);
        final boolean isAutoFocus = captureResult.isAutoFocus();

        final Integer iso = captureResult.iso;
        if (iso != null) {
            isoManager.syncIso(iso);
        }
        final Long exposureTime = captureResult.exposureTime;
        if (exposureTime != null) {
            exposureTimeManager.syncExposureTime(exposureTime);
        }
        final Boolean autoExposure = captureResult.autoExposure;
        if (autoExposure != null && !autoExposure) {
            final Integer exposureCompensation = captureResult.exposureCompensation;
            if (exposureCompensation != null) {
                exposureManager.syncCompensation(exposureCompensation);
            }
        }
        if (!isAutoFocus) {
            final Float focusDistance = captureResult.focusDistance;
            if (focusDistance != null) {
                focusManager.syncFocusDistance(focusDistance);
            }
        }

        mainHandler.post(() -> applyCaptureView(manualParameterView, captureResult, currentZoom, autoParameterView,
                isAutoFocus, focusView, exposureProgress, zoomView, host));
    }

    @Override
    public void onSurfaceReady(@NonNullValue Surface surface, RecordParams recordParams) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onSurfaceReady(surface, recordParams);
    }

    /**
     * Requires a current module, because it is dereferenced without a check.
     */
    @Override
    public int getAfMode() {
        return appHolder.getCurrentModule().getAfMode();
    }

    /**
     * Gives the encoder the new preview width and height before the module hears of the change.
     */
    @Override
    public void onPreviewSizeChanged(SessionState sessionState) {
        final int previewWidth = sessionState.previewWidth;
        final int previewHeight = sessionState.previewHeight;
        LogHelper.logSize("other\u903b\u8f91\u7c7b -  - session\u5c06\u4f7f\u7528\u65b0\u7684\u5206\u8fa8\u7387\u8fdb\u884c\u9884\u89c8 - \u5206\u8fa8\u7387\u5bbd\u5ea6: ",
                previewWidth, " \u5206\u8fa8\u7387\u9ad8\u5ea6: ", previewHeight, LOG_TAG);
        appHolder.getHost().getEncoder().setPreviewSize(previewWidth, previewHeight);

        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule != null) {
            currentModule.onPreviewSizeChanged(sessionState);
        }
    }

    @Override
    public void onSurfaceChanged(@NonNullValue Surface surface, RecordParams recordParams) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onSurfaceChanged(surface, recordParams);
    }

    /**
     * Broadcasts the coming fps reset from the main thread, with action
     * Key_CameraActivity_FpsWillReset and the fps under ValueKey_Fps, through BroadcastHelper on
     * appHolder.context.
     */
    @Override
    public void onFpsWillReset(int fps) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(getLogTag(),
                        "other\u903b\u8f91\u7c7b - \u5c06\u8981\u53d1\u9001\u5e27\u7387\u91cd\u7f6e\u901a\u77e5");
                final LaunchNotifyingContext appContext = CameraEventHandler.this.appHolder.context;
                final Intent intent = new Intent("Key_CameraActivity_FpsWillReset");
                intent.putExtra("ValueKey_Fps", fps);
                BroadcastHelper.send(appContext, intent);
            }
        });
    }

    /**
     * One polling tick, run after pollState.tick(). The idle check comes first. When the idle
     * point is reached, it pauses polling, marks idle as handled, triggers idle and returns,
     * skipping that tick's battery and status work. Otherwise the phone battery, gimbal battery
     * and device status are each handled when due.
     */
    @Override
    public void onPoll(PollScheduler pollScheduler, PollScheduler.PollState pollState) {
        if (pollState == null) return;

        final ComponentProvider host = this.appHolder.host;
        final JXCameraManager cameraManager = host.getCameraManager();
        final Activity activity = host.getActivity();
        final BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        final JXTrackGather trackGather = cameraManager.getTrackGather();
        pollState.tick();

        // 息屏判断
        if (pollState.isIdleCheckDue()) {
            LogUtils.debug(LOG_TAG, "other\u903b\u8f91\u7c7b - \u8f6e\u8be2 - \u89e6\u53d1\u606f\u5c4f\u903b\u8f91\u5224\u65ad");
            final IdleTimer idleTimer = host.getIdleTimer();
            if (idleTimer == null) return;

            final boolean isTracking;
            if (trackGather != null) {
                isTracking = trackGather.track_isHadTracking();
            } else {
                isTracking = false;
            }
            final boolean isRemoteConnected = host.getRemoteServer().isClientConnected();
            final BaseCameraModule currentModule = this.appHolder.getCurrentModule();
            final boolean canPreviewPause;
            if (currentModule != null) {
                canPreviewPause = currentModule.canPreviewPause();
            } else {
                canPreviewPause = true;
            }

            // Tracking, a connected remote client, or a module that forbids preview pause restarts
            // the idle timer on each due check, so the idle countdown starts again from this tick.
            // A missing module counts as allowing pause.
            if (isTracking || isRemoteConnected || !canPreviewPause) {
                LogUtils.debug(LOG_TAG,
                        "other\u903b\u8f91\u7c7b - \u5f53\u524d\u4e0d\u5141\u8bb8\u606f\u5c4f - \u91cd\u7f6e\u606f\u5c4f\u8d77\u59cb\u8ba1\u7b97\u65f6\u95f4\u4e3a\u5f53\u524d - isHadFollowTracking\uff1a"
                        + isTracking + " isFuncModuleCanPreviewPause\uff1a" + canPreviewPause);
                idleTimer.restart();
            }
            if (idleTimer.isIdleReached()) {
                LogUtils.debug(LOG_TAG,
                        "other\u903b\u8f91\u7c7b - \u8fbe\u5230\u606f\u5c4f\u6761\u4ef6\uff0c\u89e6\u53d1\u606f\u5c4f");
                if (pollScheduler != null) {
                    pollScheduler.pausePolling();
                }
                pollState.markIdleHandled();
                idleTimer.triggerIdle();
                return;
            }
            pollState.scheduleNextIdleCheck();
        }

        // 手机电量
        if (pollState.isPhoneBatteryDue()) {
            LogUtils.debug(LOG_TAG, "other\u903b\u8f91\u7c7b - \u8f6e\u8be2 - \u89e6\u53d1\u624b\u673a\u7535\u91cf\u67e5\u8be2");
            pollState.resetPhoneBatteryTimer();
            // Reads the battery capacity (BatteryManager property 4) and shows it on the status
            // bar from the main thread. A null manager shows 0.
            final BatteryManager batteryManager = (BatteryManager) activity.getSystemService("batterymanager");
            final int batteryLevel = batteryManager == null ? 0 : batteryManager.getIntProperty(4);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    host.getCameraViews().getStatusBar().setPhoneBattery(batteryLevel);
                }
            });
        }

        // 云台电量
        if (pollState.isGimbalBatteryDue()) {
            LogUtils.debug(LOG_TAG, "other\u903b\u8f91\u7c7b - \u8f6e\u8be2 - \u89e6\u53d1\u4e91\u53f0\u7535\u91cf\u67e5\u8be2");
            pollState.resetGimbalBatteryTimer();
            final JXDeviceModel deviceModel = bleConnectionManager.getConnectedDevice();
            // The gimbal battery is queried only for a connected device whose status has arrived;
            // the timer resets either way.
            if (deviceModel != null && deviceModel.status != null) {
                bleConnectionManager.send(deviceModel, deviceModel.isNewProtocol() ? NewProtocol.batteryQuery()
                        : deviceModel.isClassicProtocol() ? ClassicProtocol.batteryQuery() : null, null);
            }
        }

        // 云台系统状态
        final boolean isStatusQueryDue = pollState.isStatusQueryDue();
        final boolean isTrackStatusQueryDue = pollState.isTrackStatusQueryDue();
        // With no device, or no status, both due timers simply reset. Without tracking, the
        // regular timer sends the status query if the module allows it (a missing module allows
        // it), and the tracking timer only resets. While tracking, the tracking timer sends the
        // query and the regular timer only resets. So status queries follow the tracking timer's
        // schedule during tracking.
        if (isStatusQueryDue || isTrackStatusQueryDue) {
            final JXDeviceModel deviceModel = bleConnectionManager.getConnectedDevice();
            if (deviceModel == null) {
                if (isStatusQueryDue) {
                    pollState.resetStatusQueryTimer();
                }
                if (isTrackStatusQueryDue) {
                    pollState.resetTrackStatusQueryTimer();
                }
            } else if (deviceModel.status == null) {
                LogUtils.debug(LOG_TAG,
                        "other\u903b\u8f91\u7c7b - \u8bbe\u5907\u8fde\u63a5\u6210\u529f\u540e\u7684\u7cfb\u7edf\u72b6\u6001\u4fe1\u606f\u6a21\u578b\u662f\u7a7a\u7684");
                if (isStatusQueryDue) {
                    pollState.resetStatusQueryTimer();
                }
                if (isTrackStatusQueryDue) {
                    pollState.resetTrackStatusQueryTimer();
                }
            } else if (trackGather != null ? !trackGather.track_isHadTracking() : true) {
                if (isTrackStatusQueryDue) {
                    pollState.resetTrackStatusQueryTimer();
                }
                if (isStatusQueryDue) {
                    pollState.resetStatusQueryTimer();
                    final BaseCameraModule currentModule = this.appHolder.getCurrentModule();
                    if (currentModule != null ? currentModule.canQueryDeviceStatus() : true) {
                        bleConnectionManager.send(deviceModel, deviceModel.isNewProtocol() ? NewProtocol.statusQuery()
                                : deviceModel.isClassicProtocol() ? ClassicProtocol.statusQuery() : null, null);
                    }
                }
            } else {
                if (isStatusQueryDue) {
                    pollState.resetStatusQueryTimer();
                }
                if (isTrackStatusQueryDue) {
                    pollState.resetTrackStatusQueryTimer();
                    bleConnectionManager.send(deviceModel, deviceModel.isNewProtocol() ? NewProtocol.statusQuery()
                            : deviceModel.isClassicProtocol() ? ClassicProtocol.statusQuery() : null, null);
                }
            }
        }
    }

    /**
     * Schedules restartScanSafely 1300 ms later and does not notify modules.
     */
    @Override
    public void onBluetoothReady() {
        appHolder.host.getThreadHelper().getMainHandler().postDelayed(() -> restartScanSafely(), 1300L);
    }

    /**
     * Closes the search dialog if one exists, starts the Bluetooth icon blinking and hides the
     * gimbal battery, then notifies the modules.
     */
    @Override
    public void onBluetoothOff() {
        final CameraViews cameraViews = appHolder.host.getCameraViews();
        final JXBaseDialogView searchDialog = cameraViews.getBleSearchDialog();
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
        cameraViews.getBleStatusView().startBlink();
        cameraViews.getStatusBar().hideGimbalBattery();

        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onBluetoothOff();
            }
        }
    }

    /**
     * Hands each texture and its timestamp to the record presenter; width and height are not used.
     */
    @Override
    public void onTextureFrame(int textureId, int width, int height, long timestamp) {
        appHolder.host.getCameraManager().getRecordPresenter().drawTexture(textureId, timestamp);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule != null) {
            currentModule.onBitmapReady(bitmap);
        }
    }

    /**
     * Calls showBlurEffect(false) only for switches that asked for a visual effect.
     * onPreviewStateChanged also hides the blur in its main-thread pass.
     */
    @Override
    public void onSwitchFinished(JXCameraSwitchInfo switchInfo) {
        final CameraViews cameraViews = appHolder.host.getCameraViews();
        if (switchInfo.isShowVisualEffect) {
            cameraViews.showBlurEffect(false);
        }
    }

    @Override
    public void onRecordDuration(long recordDuration) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordDuration(recordDuration);
    }

    /**
     * Starts JXPreviewPauseActivity from appHolder.context only when CameraActivity is on top.
     * overridePendingTransition(0, 0) on that activity turns off the transition animation.
     */
    @Override
    public void openPreviewPause() {
        final LaunchNotifyingContext appContext = appHolder.context;
        final Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof CameraActivity) {
            appContext.startActivity(new Intent(appContext, JXPreviewPauseActivity.class));
            topActivity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDeviceUpdated(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        activity.isTopActivity();
    }

    @Override
    public void onRecordRemainingTime(long remainingTime) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordRemainingTime(remainingTime);
    }

    @Override
    public void onByteFrame(ByteBuffer buffer, int width, int height) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule != null) {
            currentModule.onByteFrame(buffer, width, height);
        }
    }

    /**
     * Acts only for 60 fps session states and does not read isSuccess. On the main thread it calls
     * the module's onHighFpsFailed and shows a NOTICE dialog. It then stops recording if recording
     * is running, or falls back to the default frame rate otherwise. The cast requires the current
     * module to be a VideoModuleBase.
     */
    @Override
    public void onSessionConfigured(@NonNullValue CameraCaptureSession session, SessionState sessionState, boolean isSuccess) {
        final boolean is60Fps = sessionState.is60Fps();
        final boolean isExperiment = sessionState.isExperiment;
        if (is60Fps) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final Context appContext = getAppHolder(CameraEventHandler.this).context;
                    CameraEventHandler.this.appHolder.host.getCameraManager();
                    final BaseCameraModule currentModule = CameraEventHandler.this.appHolder.getCurrentModule();
                    if (currentModule == null) return;

                    currentModule.onHighFpsFailed();

                    // 60 帧失败：录制中停止录制，否则切回默认帧率
                    final VideoModuleBase videoModule = (VideoModuleBase) currentModule;
                    final boolean isRecording = videoModule.isRecording();
                    // Text choice: recording with the experiment flag uses
                    // try_record_60fps_video_failed_caption, and recording without it uses
                    // record_60fps_video_failed_caption2. Not recording with the experiment flag
                    // uses try_open_60fps_failed_caption, and with neither it uses
                    // open_60fps_failed_caption3.
                    final String message = isRecording
                            ? isExperiment ? appContext.getString(R.string.try_record_60fps_video_failed_caption)
                            : appContext.getString(R.string.record_60fps_video_failed_caption2)
                            : isExperiment ? appContext.getString(R.string.try_open_60fps_failed_caption)
                            : appContext.getString(R.string.open_60fps_failed_caption3);
                    CameraEventHandler.this.showMessageDialog(message, DialogType.NOTICE, 1);
                    if (isRecording) {
                        videoModule.stopRecording();
                    } else {
                        CameraEventHandler.this.switchToDefaultFps();
                    }
                }
            });
        }
    }

    @Override
    public void onRecordSaved(String savePath, RecordParams recordParams, RecordStopInfo stopInfo) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onRecordSaved(savePath, recordParams, stopInfo);
    }

    /**
     * After the guards, keeps only devices whose type mask fits inside the search mask and is not
     * the excluded type. It shows them in the template view or the simplified search dialog,
     * depending on the build flag, and passes the filtered list to the modules. It may then start
     * an auto-connect.
     */
    @Override
    public void onDevicesFound(ArrayList<JXDeviceModel> deviceModels) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        // 按搜索类型掩码过滤设备
        final int searchTypeMask = FeatureConfig.getSearchTypeMask();
        final ArrayList<JXDeviceModel> filteredDevices = new ArrayList<>();
        for (JXDeviceModel deviceModel : deviceModels) {
            final int typeMask = deviceModel.typeMask;
            // The subset test keeps a device when all of its type bits are in the search mask.
            // With search mask 0b0110, type 0b0010 passes, and type 0b1010 fails because 0b1010 &
            // 0b0110 = 0b0010. A type mask of 0 always passes this test and is dropped only if it
            // equals the excluded type.
            if ((searchTypeMask & typeMask) == typeMask && typeMask != DeviceTypes.getExcludedType()) {
                filteredDevices.add(deviceModel);
            }
        }

        appHolder.getDialogController();
        if (BuildFlags.useTemplateSearch()) {
            final JXBleTemplateModalView templateView = host.getCameraViews().getBleTemplateView();
            if (templateView != null) {
                if (BuildFlags.autoExpandSearch()) {
                    templateView.setAutoScroll(true);
                }
                templateView.updateDevices(filteredDevices);
            }
        } else {
            final JXBleSimplifySearchDialog searchDialog = host.getCameraViews().getBleSearchDialog();
            if (searchDialog != null) {
                if (BuildFlags.autoExpandSearch()) {
                    searchDialog.setAutoScrollEnabled(true);
                }
                searchDialog.getBleSimplifySearchView().showDevices(filteredDevices);
            }
        }

        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onDevicesFound(filteredDevices);
            }
        }

        // Auto-connect to the default type runs only when the filtered list is non-empty, none of
        // its devices is connected, none has bond history, and the configuration enables it. Bond
        // history is not checked for connected devices, but a single connected device already
        // rules out auto-connect.
        if (filteredDevices.isEmpty()) return;

        final BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        boolean hasConnectedDevice = false;
        boolean hasBondHistory = false;
        for (JXDeviceModel deviceModel : filteredDevices) {
            if (deviceModel.connectType == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                hasConnectedDevice = true;
                continue;
            }
            if (deviceModel.hasBondHistory) {
                hasBondHistory = true;
            }
        }
        if (!hasConnectedDevice && !hasBondHistory && AppConfigureManager.getInstance().getParam().isAutoConnectEnabled()) {
            bleConnectionManager.autoConnect(DeviceTypes.getDefaultType());
        }
    }

    @Override
    public void onStateChanged(int state) {
        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onStateChanged(state);
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        activity.isTopActivity();
    }

    /**
     * Unlike most Bluetooth callbacks here, this has no host or top-activity guard; it only
     * notifies the modules.
     */
    @Override
    public void onConnectingStart(JXDeviceModel deviceModel) {
        for (BaseCameraModule module : appHolder.getModules()) {
            if (module != null) {
                module.onConnectingStart(deviceModel);
            }
        }
    }

    /**
     * Fills the first preview request after the session opens. It sets the module's AF mode,
     * applies stabilization, lets the module adjust the builder, then applies the session's fps
     * range. The module's step runs after the stabilization keys are written, so any key it sets
     * replaces the values written here. With no module, the builder is left untouched.
     */
    @Override
    public void onConfigurePreviewBuilder(CaptureRequest.Builder builder, int stabilizationType, SessionState sessionState) {
        final JXCameraManager cameraManager = appHolder.host.getCameraManager();
        cameraManager.getCameraSession();
        final StabilizationManager stabilizationManager = cameraManager.getStabilizationManager();
        final FrameRateManager resolutionAndFrameManager = cameraManager.getResolutionAndFrameManager();
        LogUtils.debug(LOG_TAG,
                "other\u903b\u8f91\u7c7b - \u5f00\u59cb\u914d\u7f6esession\u5f00\u542f\u6210\u529f\u540e\u7684\u7b2c\u4e00\u6b21\u9884\u89c8Builder");

        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;

        final int afMode = currentModule.getAfMode();
        builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        LogUtils.debug(LOG_TAG,
                "other\u903b\u8f91\u7c7b - \u914d\u7f6eBuilder - \u805a\u7126\u7684AF Mode \u7c7b\u578b\uff1a" + afMode);

        final int stabilizationMode = currentModule.isStabilizationEnabled() ? 1 : 0;
        final boolean supportsOptical = stabilizationManager.supportsOptical();
        final boolean supportsVideo = stabilizationManager.supportsVideo();
        // stabilizationType 1 writes 0, the camera2 off value, to each supported key. Type 2
        // writes 1 (on) or 0 according to the module's isStabilizationEnabled. Other types leave
        // both keys untouched, and a key the device does not support is never set.
        if (stabilizationType == 1) {
            if (supportsOptical) {
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
            }
            if (supportsVideo) {
                builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 0);
            }
            LogUtils.debug(LOG_TAG, "other\u903b\u8f91\u7c7b - \u914d\u7f6eBuilder - \u5173\u95ed\u9632\u6296");
        } else if (stabilizationType == 2) {
            if (supportsOptical) {
                LogUtils.debug(LOG_TAG,
                        "other\u903b\u8f91\u7c7b - \u914d\u7f6eBuilder - \u662f\u5426\u5f00\u542f\u5149\u5b66\u9632\u6296\uff1a "
                        + (stabilizationMode != 0));
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, stabilizationMode);
            }
            if (supportsVideo) {
                LogUtils.debug(LOG_TAG,
                        "other\u903b\u8f91\u7c7b - \u914d\u7f6eBuilder - \u662f\u5426\u5f00\u542f\u89c6\u9891\u9632\u6296\uff1a "
                        + (stabilizationMode != 0));
                builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, stabilizationMode);
            }
        }

        currentModule.onConfigurePreviewBuilder(builder, stabilizationType, sessionState);
        resolutionAndFrameManager.applyFrameRate(sessionState.fpsRange);
        LogUtils.debug(LOG_TAG,
                "other\u903b\u8f91\u7c7b - \u914d\u7f6esession\u5f00\u542f\u6210\u529f\u540e\u7684\u7b2c\u4e00\u6b21\u9884\u89c8Builder\u5b8c\u6bd5");
    }

    // 云台发来的 APP 功能开关（跟踪）
    public final void handleFunctionSwitch(int messageType, JXDeviceModel targetDevice, byte[] payload, DeviceMessage message) {
        // Handles message type -120 only. Nothing happens when there is no module, when the
        // module's tracking mode is 32, or when either map value is missing.
        if (messageType != -120) return;

        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;
        if (currentModule.getTrackingMode() == 32) return;

        final ComponentProvider host = appHolder.host;
        final JXTrackGather trackGather = host.getCameraManager().getTrackGather();
        final JXTrackingDlgView trackingDialog = host.getCameraViews().getTrackingHolder().getTrackingDialog();
        final boolean isTracking = trackGather.track_isHadTracking();

        final Integer function = (Integer) message.values.get("appFunctionSwitch_function");
        if (function == null) return;
        final Integer switchStatus = (Integer) message.values.get("appFunctionSwitch_switchStatus");
        if (switchStatus == null) return;

        // Function 1 maps switchStatus to a wanted tracking state: 1 means on, 3 means the
        // opposite of now, 0 is ignored, and any other value means off. The dialog selects mode 2
        // or mode 32 only when the wanted state differs from the current one. For example, status
        // 3 while tracking selects 32, and status 1 while tracking does nothing.
        if (function == 1) {
            // 1 开启，2 关闭，3 切换
            boolean shouldTrack = switchStatus == 1;
            if (switchStatus == 3) {
                shouldTrack = !isTracking;
            }
            if (switchStatus != 0) {
                if (shouldTrack) {
                    if (!isTracking) {
                        trackingDialog.selectTrackingMode(2);
                    }
                } else if (isTracking) {
                    trackingDialog.selectTrackingMode(32);
                }
            }
        }
    }

    @Override
    public void onDeviceStateChanged(JXDeviceModel deviceModel) {
        // 公共防护
        final ComponentProvider host = appHolder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        activity.isTopActivity();
    }

    /**
     * Forwards to the module first, then works on the main thread. It hides the blur effect and
     * marks the frame model's fps as verified after an error-free preview. At 60 fps it closes
     * hand gesture and, for experiments, closes tracking area 32 and stops running tracking with
     * the device-mode restore command. Otherwise, modules of type 2, 4 or 6 show the gesture
     * layout and may open hand gesture.
     */
    @Override
    public void onPreviewStateChanged(SessionState sessionState, boolean isError) {
        final boolean isExperiment = sessionState.isExperiment;
        final boolean is60Fps = sessionState.is60Fps();

        final BaseCameraModule currentModule = this.appHolder.getCurrentModule();
        if (currentModule == null) return;
        currentModule.onPreviewStateChanged(sessionState, isError);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final ComponentProvider host = getAppHolder(CameraEventHandler.this).host;
                final JXCameraManager cameraManager = CameraEventHandler.this.appHolder.host.getCameraManager();
                final JXHandleTrackerManager handleTrackerManager = cameraManager.getHandleTrackerManager();
                final GestureSettings gestureSettings = CameraEventHandler.this.appHolder.getGestureSettings();
                final JXTrackGather trackGather = cameraManager.getTrackGather();
                final CameraViews cameraViews = host.getCameraViews();
                final JXBaseConstraintLayout gestureLayout = cameraViews.getGestureLayout();

                final BaseCameraModule module = CameraEventHandler.this.appHolder.getCurrentModule();
                if (module == null) return;
                final int moduleType = module.getModuleType();

                LogUtils.debug(LOG_TAG, "other\u903b\u8f91\u7c7b - \u9690\u85cf\u6bdb\u73bb\u7483\u6548\u679c");
                cameraViews.hideBlurEffect();

                final ResolutionModel resolutionModel = cameraManager.getResolutionAndFrameManager().getCurrentResolution();
                if (resolutionModel != null) {
                    final FrameModel frameModel = resolutionModel.frameModel;
                    // fpsVerified has three states: null until known, TRUE set here on the first
                    // error-free preview, and FALSE set by onSwitchResult when a 60 fps switch
                    // fails outside recording. An existing value is never overwritten here.
                    if (!isError && frameModel.fpsVerified == null) {
                        frameModel.fpsVerified = Boolean.TRUE;
                    }
                }

                if (is60Fps) {
                    handleTrackerManager.closeHandleGesture();
                    if (isExperiment) {
                        cameraViews.getTrackingHolder().getTrackingDialog().closeArea(32);
                        if (trackGather.track_isHadTracking()) {
                            final ArrayList<JXCloseTrackConfigure> configures = new ArrayList<>();
                            final JXCloseTrackConfigure faceConfigure = JXCloseTrackConfigure.CreateWithTrackFace();
                            faceConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
                            faceConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                            final JXCloseTrackConfigure poseConfigure = JXCloseTrackConfigure.CreateWithTrackPose();
                            poseConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
                            poseConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                            final JXCloseTrackConfigure objectConfigure = JXCloseTrackConfigure.CreateWithTrackObject();
                            objectConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
                            objectConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                            configures.add(faceConfigure);
                            configures.add(poseConfigure);
                            configures.add(objectConfigure);
                            trackGather.track_stopTracking(configures);
                        }
                    }
                } else if ((moduleType & 6) == moduleType) {
                    final boolean handGestureEnabled = FeatureConfig.isHandGestureEnabled();
                    final Boolean userClosed = gestureSettings.userClosed;
                    gestureLayout.showLayout();
                    // The ternary binds more loosely than &&. With the feature on and userClosed
                    // set, hand gesture opens only if userClosed is false; otherwise the result is
                    // the feature flag itself. So the feature on with userClosed null opens it,
                    // the feature on with userClosed true does not, and the feature off never
                    // does.
                    if ((handGestureEnabled && userClosed != null ? !userClosed.booleanValue() : handGestureEnabled)
                            && !handleTrackerManager.getIsOpeningHandleGesture()) {
                        handleTrackerManager.openHandleGesture(false);
                    }
                }
            }
        });
    }

    // 电量、版本、系统状态等查询回复
    public final void handleStatusReply(int messageType, byte[] payload, JXDeviceModel targetDevice, DeviceMessage message) {
        // Branches first on protocol and then on messageType; types that are not listed pass
        // through without action.
        final ComponentProvider host = appHolder.host;
        final JXCameraManager cameraManager = host.getCameraManager();
        final CameraViews cameraViews = host.getCameraViews();
        cameraViews.getBottomView();
        final BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        final SettingsManager settingsManager = host.getSettingsManager();
        cameraManager.getTrackGather();
        cameraManager.getHandleTrackerManager();
        cameraManager.getResolutionAndFrameManager();

        if (targetDevice.isNewProtocol()) {
            if (messageType == 32792) {
                final Integer batteryValue = (Integer) message.values.get("battery_valueKey");
                if (batteryValue == null) return;
                // The battery value is multiplied by 0.1 and truncated, so 856 shows as 85 on the
                // status bar.
                cameraViews.getStatusBar().setGimbalBattery((int) (batteryValue.intValue() * 0.1));
            } else {
                // New-protocol types 32796 and 32797 end here. Type 32783 re-applies device mode.
                // Type 32790 stores the roll angle from panFile_inquireValueKey into the settings
                // and refreshes the menu, but only for devices with roll, attitude or pan-tracking
                // support, and only when the value is present.
                if (messageType == 32796) return;
                if (messageType == 32797) return;
                if (messageType == 32783) {
                    applyDeviceMode(targetDevice);
                } else if (messageType == 32790) {
                    if (!targetDevice.supportsRollTuning() && !targetDevice.supportsAttitudeTuning()
                            && !targetDevice.supportsPanTracking()) {
                        return;
                    }
                    final Integer rollAngle = (Integer) message.values.get("panFile_inquireValueKey");
                    if (rollAngle == null) return;
                    final CameraSettings cameraSettings = settingsManager.getSettings();
                    cameraSettings.rollAngle = rollAngle;
                    settingsManager.setSettings(cameraSettings);
                    final JXSettingMenuView settingMenuView = cameraViews.getSettingMenuView();
                    if (settingMenuView != null) {
                        settingMenuView.refreshSettings(cameraSettings);
                    }
                }
            }
        } else if (targetDevice.isClassicProtocol()) {
            if (messageType == -127) {
                final HashMap batteryData = ClassicProtocol.parseBatteryData(payload);
                if (batteryData == null) return;
                final int batteryValue = (Integer) batteryData.get(ClassicProtocol.KEY_PRIMARY);
                cameraViews.getStatusBar().setGimbalBattery((int) (batteryValue * 0.1));
            } else if (messageType == 80) {
                // A classic type-80 reply is used only when it has at least 77 bytes and byte 2
                // equals 2; otherwise it is logged and dropped. The firmware check then runs only
                // once versionInfo is set on the device.
                if (payload.length < 77) {
                    LogUtils.debug(LOG_TAG,
                            "other\u903b\u8f91\u7c7b - \u5e94\u7528\u67e5\u8be2\u7684\u662f\u6a2a\u6eda\u7248\u672c\u53f7\uff0c\u4f46\u5374\u5f97\u5230\u624b\u67c4\u6216\u7f51\u5173\u7684\u7248\u672c\u53f7\u56de\u590d...");
                    return;
                }
                if (payload[2] != 2) {
                    LogUtils.debug(LOG_TAG,
                            "other\u903b\u8f91\u7c7b - \u5e94\u7528\u67e5\u8be2\u7684\u662f\u6a2a\u6eda\u7248\u672c\u53f7\uff0c\u4f46\u5374\u5f97\u5230\u624b\u67c4\u6216\u7f51\u5173\u7684\u7248\u672c\u53f7\u56de\u590d...");
                    return;
                }
                if (targetDevice.versionInfo == null) return;
                FirmwareHelper.checkVersion(JXApplication.getInstance(), targetDevice);
            } else if (messageType == 2) {
                // A classic type-2 reply that arrives while the device has no status sends another
                // status query right away.
                if (targetDevice.status == null) {
                    LogUtils.error(LOG_TAG,
                            "other\u903b\u8f91\u7c7b - \u26a0\ufe0f\u8bbe\u5907\u8fde\u63a5\u6210\u529f\u540e\u53d1\u9001\u7cfb\u7edf\u72b6\u6001\u67e5\u8be2\u6307\u4ee4\uff0c\u4f46\u8fd4\u56de\u8c03\u8bd5\u6570\u636e(\u6709\u53ef\u80fd\u6ca1\u6709\u5939\u624b\u673a)\uff0c\u5c06\u91cd\u65b0\u53d1\u9001\u7cfb\u7edf\u72b6\u6001\u67e5\u8be2\u6307\u4ee4");
                    bleConnectionManager.send(targetDevice, ClassicProtocol.statusQuery(), null);
                }
            } else if (messageType == 81) {
                // Type 81 re-applies device mode. Type 21 stores query_attitudeTune_roll, which
                // may be null, into the settings, for devices with roll, attitude or pan-tracking
                // support.
                applyDeviceMode(targetDevice);
            } else if (messageType == 21) {
                if (!targetDevice.supportsRollTuning() && !targetDevice.supportsAttitudeTuning()
                        && !targetDevice.supportsPanTracking()) {
                    return;
                }
                final Integer rollAngle = (Integer) message.values.get("query_attitudeTune_roll");
                final CameraSettings cameraSettings = settingsManager.getSettings();
                cameraSettings.rollAngle = rollAngle;
                settingsManager.setSettings(cameraSettings);
                final JXSettingMenuView settingMenuView = cameraViews.getSettingMenuView();
                if (settingMenuView != null) {
                    settingMenuView.refreshSettings(cameraSettings);
                }
            }
        }
    }

    /**
     * Acts only for 60 fps switches. When not recording, it marks the frame model's fps as not
     * verified. It then shows an FPS_FALLBACK dialog whose confirm runs switchToDefaultFps. The
     * text is record_60fps_video_failed_caption while recording, open_60fps_failed_caption1 for
     * experiments, and open_60fps_failed_caption2 otherwise.
     */
    @Override
    public void onSwitchResult(JXCameraSwitchInfo switchInfo, boolean isRecording) {
        final FrameRateManager resolutionAndFrameManager = appHolder.host.getCameraManager().getResolutionAndFrameManager();
        if (switchInfo.judge_is60Fps()) {
            final Context appContext = appHolder.context;
            final boolean isExperiment60Fps = switchInfo.isExperiment60Fps;
            final FrameModel frameModel = resolutionAndFrameManager.getCurrentResolution().frameModel;
            if (!isRecording) {
                frameModel.fpsVerified = Boolean.FALSE;
            }
            showMessageDialog(isRecording ? appContext.getString(R.string.record_60fps_video_failed_caption)
                    : isExperiment60Fps ? appContext.getString(R.string.open_60fps_failed_caption1)
                    : appContext.getString(R.string.open_60fps_failed_caption2), DialogType.FPS_FALLBACK, 1);
        }
    }

    /**
     * After the guards, shows a connecting loading dialog only when no search UI is visible. With
     * template search, that means the template dialog is hidden; otherwise it means the simplified
     * search dialog is hidden. The dialog dismisses itself on its timeout, and onBondSuccess and
     * onDeviceDisconnected also dismiss it.
     */
    @Override
    public void onBluetoothPairing(JXDeviceModel deviceModel) {
        final FunctionModuleManager holder = appHolder;
        final Context appContext = holder.context;

        // 公共防护
        final ComponentProvider host = holder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (!activity.isTopActivity()) return;

        // 搜索框没有显示时才显示连接中的加载框
        boolean needShowLoading = false;
        if (BuildFlags.useTemplateSearch()) {
            needShowLoading = !appHolder.getDialogController().isTemplateDialogShowing();
        } else if (!appHolder.getDialogController().isSearchDialogShowing()) {
            needShowLoading = true;
        }

        if (needShowLoading) {
            final int orientation = OrientationManager.getInstance().getOrientation();
            activity.showLoadingDialogDefault(appContext.getResources().getString(R.string.bluetooth_connecting),
                    orientation, activity.getDefaultRequestCode(), new LoadingDialog.TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            activity.dismissLoadingDialog();
                        }
                    });
        }
    }

    public final void handleTrackingReply(int messageType, byte[] payload, JXDeviceModel targetDevice) {
        // Reacts to classic type 97 and new-protocol types 16395 and 32779; a device on neither
        // protocol is not filtered. When the device lacks pan tracking, the tracking dialog
        // selects mode 32.
        if (targetDevice.isClassicProtocol()) {
            if (messageType != 97) return;
        } else if (targetDevice.isNewProtocol() && messageType != 16395 && messageType != 32779) {
            return;
        }
        if (!targetDevice.supportsPanTracking()) {
            appHolder.host.getCameraViews().getTrackingHolder().getTrackingDialog().selectTrackingMode(32);
        }
    }

    // 除电量和系统状态外的指令都会重置息屏计时
    public final void resetIdleTimerForCommand(int messageType, JXDeviceModel targetDevice, byte[] payload) {
        // Restarts the idle timer for every message except classic -127 and 81 and new-protocol
        // 32792 and 32783. These are the battery and device-mode replies in handleStatusReply, so
        // the poll's own replies do not restart the timer. A device on neither protocol never
        // restarts it.
        final IdleTimer idleTimer = appHolder.host.getIdleTimer();
        if (idleTimer == null) return;

        if (targetDevice.isClassicProtocol()) {
            if (messageType != -127 && messageType != 81) {
                idleTimer.restart();
            }
        } else if (targetDevice.isNewProtocol() && messageType != 32792 && messageType != 32783) {
            idleTimer.restart();
        }
    }

    // 云台按钮事件
    public final void handleButtonEvent(int messageType, JXDeviceModel targetDevice, byte[] payload) {
        // Accepts new-protocol types 16410, 16411, 16422 and 16389 and classic type -124. Events
        // are dropped while the camera page is in the background or there is no current module.
        if (targetDevice.isNewProtocol() && messageType != 16410 && messageType != 16411 && messageType != 16422
                && messageType != 16389) {
            return;
        }
        if (targetDevice.isClassicProtocol() && messageType != -124) return;

        final FunctionModuleManager holder = appHolder;
        final Context appContext = holder.context;

        // 公共防护
        final ComponentProvider host = holder.host;
        if (host == null) return;

        final BaseActivity activity = host.getActivity();
        if (activity == null) return;

        if (activity.isInBackgroundState()) {
            LogUtils.debug(LOG_TAG,
                    "\u5f53\u524d\u76f8\u673a\u9875\u5728\u540e\u53f0\uff0c\u4e0d\u5904\u7406\u4e91\u53f0\u6309\u94ae\u4e8b\u4ef6");
            return;
        }

        final BaseCameraModule currentModule = appHolder.getCurrentModule();
        if (currentModule == null) return;

        final boolean skipAutoReconnect = targetDevice.skipAutoReconnect;
        final JXCameraManager cameraManager = host.getCameraManager();
        final CameraActions cameraActions = appHolder.actions;
        final CameraViews cameraViews = host.getCameraViews();
        final JXTrackingDlgView trackingDialog = cameraViews.getTrackingHolder().getTrackingDialog();
        final SettingsManager settingsManager = host.getSettingsManager();
        final AppConfigureManager appConfigureManager = cameraManager.getAppConfigureManager();
        final FocusManager focusManager = cameraManager.getFocusManager();
        final JXTrackGather trackGather = cameraManager.getTrackGather();
        final JXQrCodeDetectionManager qrCodeDetectionManager = cameraManager.getQrCodeDetectionManager();

        if (targetDevice.isNewProtocol()) {
            if (messageType == 16410) {
                if (!currentModule.canTakePhoto()) return;
                if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                // Photo rule shared by the shutter paths here: a device without skipAutoReconnect
                // always takes the photo. A skipAutoReconnect device takes it only when
                // delayedShutter is off; when it is on, onShutterEvent takes the photo.
                if (!skipAutoReconnect) {
                    cameraActions.takePhoto();
                } else if (!appConfigureManager.getParam().delayedShutter) {
                    cameraActions.takePhoto();
                }
            } else if (messageType == 16411) {
                if (!currentModule.canRecord()) return;
                if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                cameraActions.toggleRecord();
            } else if (messageType == 16422) {
                final DeviceStatus deviceStatus = targetDevice.status;
                if (deviceStatus == null) return;
                if (deviceStatus.isRestrictedMode()) return;

                // Type 16422 toggles tracking only when all of these hold: the device has a
                // status, it is not in restricted mode, and the module's tracking mode is not 32
                // and includes bit 2. Mode 6 passes (6 & 2 = 2), and mode 4 does not (4 & 2 = 0).
                final int trackingMode = currentModule.getTrackingMode();
                if (trackingMode == 32) return;

                final boolean isTracking = trackGather.track_isHadTracking();
                if ((trackingMode & 2) != 2) return;

                if (!isTracking) {
                    trackingDialog.selectTrackingMode(2);
                } else {
                    trackingDialog.selectTrackingMode(32);
                }
            }
        } else if (targetDevice.isClassicProtocol()) {
            final HashMap buttonData = ClassicProtocol.parseButtonData(payload);
            if (buttonData == null) return;

            final int buttonId = (Integer) buttonData.get(ClassicProtocol.KEY_PRIMARY);
            final int buttonState = (Integer) buttonData.get(ClassicProtocol.KEY_SECONDARY);
            LogUtils.debug(LOG_TAG,
                    new StringBuilder("\u4e91\u53f0\u6309\u94ae\u70b9\u51fb - \u8bbe\u5907\u7c7b\u578b\uff1a")
                    .append(targetDevice.getDeviceType()).append(" - \u6309\u94aeid: ").append(buttonId)
                    .append(" \u6309\u94ae\u72b6\u6001:").append(buttonState).toString());

            // parameterIndex starts at 3, the value kept when the ruler's selecting type is 2.
            int parameterIndex = 3;
            if (targetDevice.isGimbalWithPanel()) {
                // Panel gimbal buttons 1 and 2 open the photo or parameter window only while
                // nothing is being captured. Button 3 with state 1 cycles the ratio mode, passing
                // whether the module is a video module. It then saves the settings, refreshes the
                // menu, notifies change 1 and applies the new ratio.
                if (buttonId == 1) {
                    if (!currentModule.canOpenPhotoWindow()) return;
                    if (!cameraManager.getRecordPresenter().isCapturing()) {
                        cameraActions.showPhotoWindow();
                    }
                } else if (buttonId == 2) {
                    if (!currentModule.canOpenParameterWindow()) return;
                    if (!cameraManager.getRecordPresenter().isCapturing()) {
                        cameraActions.showParameterWindow();
                    }
                } else if (buttonId == 3) {
                    if (buttonState == 1) {
                        final CameraSettings cameraSettings = settingsManager.getSettings();
                        if (ModuleTypes.isVideoModule(currentModule.getModuleType())) {
                            cameraSettings.cycleRatioMode(true);
                        } else {
                            cameraSettings.cycleRatioMode(false);
                        }
                        settingsManager.setSettings(cameraSettings);
                        if (cameraViews.getSettingMenuView() != null) {
                            cameraViews.getSettingMenuView().refreshSettings(cameraSettings);
                        }
                        settingsManager.notifyChanged(1, false);
                        cameraActions.applyRatioMode(cameraSettings.ratioMode);
                    }
                } else if (buttonId == 4) {
                    // Button 4 calls the module's onShutterPressed and button 5 toggles recording;
                    // both are ignored during a QR scan. Button 6 cycles the countdown and
                    // notifies change 0.
                    if (!currentModule.canTakePhoto()) return;
                    if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                    currentModule.onShutterPressed();
                } else if (buttonId == 5) {
                    if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                    cameraActions.toggleRecord();
                } else if (buttonId == 6) {
                    final CameraSettings cameraSettings = settingsManager.getSettings();
                    cameraSettings.cycleCountdown();
                    settingsManager.setSettings(cameraSettings);
                    if (cameraViews.getSettingMenuView() != null) {
                        cameraViews.getSettingMenuView().refreshSettings(cameraSettings);
                    }
                    settingsManager.notifyChanged(0, false);
                } else if (buttonId == 7) {
                    // Button 7 needs canTrack and a tracking mode other than 32. State 1 opens
                    // tracking, and state 2 selects mode 32.
                    if (!currentModule.canTrack()) return;
                    cameraViews.getTrackingHolder();
                    if (currentModule.getTrackingMode() != 32) {
                        if (buttonState == 1) {
                            trackingDialog.openTracking();
                        } else if (buttonState == 2) {
                            trackingDialog.selectTrackingMode(32);
                        }
                    }
                } else if (buttonId == 8) {
                    if (!currentModule.canToggleAuxLine()) return;
                    final CameraSettings cameraSettings = settingsManager.getSettings();
                    // XOR with true flips the aux line flag. The change is announced with type 6
                    // through SettingsManager.getInstance(), not the host's settingsManager.
                    cameraSettings.auxLineEnabled ^= true;
                    settingsManager.setSettings(cameraSettings);
                    if (cameraViews.getSettingMenuView() != null) {
                        cameraViews.getSettingMenuView().refreshSettings(cameraSettings);
                    }
                    SettingsManager.getInstance().notifyChanged(6, false);
                } else if (buttonId == 9) {
                    // Button 9: state 1 takes a photo under the shared rule, and state 2 triggers
                    // the shortcut when long-press record is allowed.
                    if (buttonState == 1) {
                        if (!currentModule.canTakePhoto()) return;
                        if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                        if (!skipAutoReconnect) {
                            cameraActions.takePhoto();
                        } else if (!appConfigureManager.getParam().delayedShutter) {
                            cameraActions.takePhoto();
                        }
                    } else if (buttonState == 2) {
                        if (!currentModule.canLongPressRecord()) return;
                        appHolder.triggerShortcut();
                    }
                } else if (buttonId == 10) {
                    final CameraSettings cameraSettings = settingsManager.getSettings();
                    // Button 10 cycles the focus mode. Mode 0 shows the continuous-focus hint and
                    // enables continuous focus; mode 1 shows the pulley-focus hint.
                    // handleWheelEvent checks for mode 1 before stepping focus on panel gimbals.
                    cameraSettings.cycleFocusMode();
                    settingsManager.setSettings(cameraSettings);
                    final int focusMode = cameraSettings.focusMode;
                    if (focusMode == 0) {
                        ToastUtils.showHint(appContext,
                                appContext.getResources().getString(R.string.toast_focus_continue_auto_focus),
                                OrientationManager.getInstance().getOrientation());
                        focusManager.enableContinuousFocus();
                    } else if (focusMode == 1) {
                        ToastUtils.showHint(appContext,
                                appContext.getResources().getString(R.string.toast_focus_pulley_focus),
                                OrientationManager.getInstance().getOrientation());
                    }
                }
            } else if ((targetDevice.isSmartSeriesOne() || targetDevice.isSmartSeriesTwo()
                    || targetDevice.isSmartSeriesThree() || targetDevice.isSmartSeriesFour() || targetDevice.isS2())
                    && buttonId != 1) {
                // Smart series and S2 handles, excluding button 1. Button 2: state 1 moves the
                // manual ruler's selection, state 2 toggles recording, and state 6 flips the aux
                // line. Buttons 3 and 4 close popups and take a photo on state 1. On other states,
                // button 3 runs long-press record and button 4 runs the shortcut (state 2) or
                // record (state 3).
                if (buttonId == 2) {
                    if (buttonState == 1 && cameraViews.getManualParameterView() != null) {
                        final int selectingType = cameraViews.getManualParameterView().getRulerView()
                                .getCurrentSelectingParameterType();
                        // Selecting type maps to an index: 0 to 1, 1 to 2, 2 keeps 3, 3 to 4, 4 to
                        // 5, and anything else to 0. For example, type 3 selects parameter 4. This
                        // runs only when the manual parameter view exists.
                        if (selectingType == 0) {
                            parameterIndex = 1;
                        } else if (selectingType == 1) {
                            parameterIndex = 2;
                        } else if (selectingType != 2) {
                            parameterIndex = selectingType == 3 ? 4 : selectingType == 4 ? 5 : 0;
                        }
                        cameraViews.getManualParameterView().selectParameter(parameterIndex);
                    }
                    if (buttonState == 2) {
                        if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                        cameraActions.toggleRecord();
                    } else if (buttonState == 6) {
                        LogUtils.debug(LOG_TAG, "\u89e6\u53d1smart3 M\u952e\u957f\u6309");
                        if (!currentModule.canToggleAuxLine()) return;
                        final CameraSettings cameraSettings = settingsManager.getSettings();
                        cameraSettings.auxLineEnabled ^= true;
                        settingsManager.setSettings(cameraSettings);
                        if (cameraViews.getSettingMenuView() != null) {
                            cameraViews.getSettingMenuView().refreshSettings(cameraSettings);
                        }
                        SettingsManager.getInstance().notifyChanged(6, false);
                    }
                } else if (buttonId == 3) {
                    if (buttonState == 1) {
                        if (!currentModule.canTakePhoto()) return;
                        if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                        cameraViews.hidePopups();
                        if (!skipAutoReconnect) {
                            cameraActions.takePhoto();
                        } else if (!appConfigureManager.getParam().delayedShutter) {
                            cameraActions.takePhoto();
                        }
                    } else if (buttonState == 2) {
                        if (!currentModule.canLongPressRecord()) return;
                        if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                        cameraActions.toggleRecord();
                    }
                } else if (buttonId == 4) {
                    if (buttonState == 1) {
                        if (!currentModule.canTakePhoto()) return;
                        if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                        cameraViews.hidePopups();
                        if (!skipAutoReconnect) {
                            cameraActions.takePhoto();
                        } else if (!appConfigureManager.getParam().delayedShutter) {
                            cameraActions.takePhoto();
                        }
                    } else if (buttonState == 2) {
                        if (!currentModule.canTriggerShortcut()) return;
                        appHolder.triggerShortcut();
                    } else if (buttonState == 3) {
                        if (!currentModule.canRecord()) return;
                        if (qrCodeDetectionManager.getIsQrCodeDetectingPresent()) return;
                        cameraActions.toggleRecord();
                    }
                }
            }
        }
    }

    @Override
    public void onCameraSwitchStarted(CameraDevice cameraDevice, JXCameraSwitchInfo switchInfo) {}

    public final void processFrame(FrameData frameData) {}

    @Override
    public void onSwitchInProgressIdIgnored(String cameraId, JXCameraSwitchInfo switchInfo) {}

    @Override
    public void onTrackingIdle() {}

    @Override
    public void onZoomBegin(float zoom, float progress, boolean isUser) {}

    @Override
    public void onPollStopped() {}

    @Override
    public void onZoomUpdate(float zoom, float progress, boolean isUser) {}

    @Override
    public void onSwitchStateUpdated(boolean isSwitching, SessionState sessionState) {}

    @Override
    public void onZoomEnd(float zoom, float progress, boolean isUser) {}

    /**
     * Retained only in source, so it cannot be seen at runtime through reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetention {}
}
