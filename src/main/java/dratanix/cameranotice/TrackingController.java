/*
 * Receives callbacks from the hand-gesture, QR-code, object, pose and face trackers and from the
 * tracking frame thread, and turns them into overlay updates, camera-session messages and
 * Bluetooth commands for the connected device. The frame callbacks pass each image only to the
 * trackers that report they are active, and those trackers call back here with results. Results
 * redraw the follow overlay on the UI thread and feed sendTrackOffset, which throttles, scales by
 * screen density, applies the dead zone, skips repeats using trackingXY and scales speed by zoom
 * before sending. The start and close callbacks send start or stop commands chosen by the device's
 * transport mode and copy the track gather's tracking type into the client settings. The latest
 * result is kept in trackResult and cleared by the lost, fail, too-small and close callbacks of
 * the pose, object and KCF face trackers.
 */
package dratanix.cameranotice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import app.common.ValidatorUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.JXATAActivity;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.EvteMexView.JXEvteMexView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.handTrackBtn.JXHandTrackBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.touchEventView.JXTouchEventView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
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
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.other.JXObjectTrackingConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackGather;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackHelper;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackResultModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackingXY;
import com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.JXQrCodeDetectionManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.other.JXQrCodeDetectionConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.textureFrameRender.JXIRCaptureData.JXIRCaptureData;
import com.pelrono.dratanix.managers.cameraAbout.tracking.trackThread.JXTrackingThread;
import com.pelrono.dratanix.model.screen.JXScreenInfo;
import com.pelrono.dratanix.network.model.JXNetworkIpModel;

import app.pause.CountDownManager;
import app.pause.OrientationManager;

import java.util.ArrayList;

import camera.callback.ComponentProvider;

import camera2.CameraSession;

import app.camera5.CameraParams;

import vft.VftSocketServer;

import app.modules.FunctionModuleManager;
import app.dialog3.TextStyle;
import app.log.LogHelper;
import app.buffer.LogUtils;
import app.camera5.CameraSettingsManager;
import app.resolution.ResolutionModel;
import app.frame.ImageFrame;
import app.camera6.SingleCameraManager;
import app.network.IpAddressHelper;
import camera.ui.CameraOverlayManager;
import config.AppConfigureManager;
import camera.protocol.CameraCommands;
import camera.protocol.CommandBuilder;
import net.dortavo.StreamSession;
import device.protocol.CameraState;
import activity.launch.LaunchNotifyingContext;
import framerate.CameraFrameParams;
import request.SessionMessage;
import request.FrameData;
import command.Command;
import app.util.ThreadUtils;
import toast.ToastUtils;
import moduletype.ResolutionUtils;
import cg.LoadingDialog;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.VideoModuleBase;

public class TrackingController implements
        JXHandleTrackerManager.HandleTrackerManagerListener,
        JXQrCodeDetectionManager.JXQrCodeDetectionManagerListener,
        JXObjectTrackingManager.JXObjectTrackingListener,
        JXMtcnnFaceManager.JXMtcnnFaceManagerListener,
        JXNcnnSamplePose.JXNcnnSamplePoseListener,
        JXTrackingThread.JXTrackingThreadCallBack,
        JXMtcnnKcfFaceManager.JXMtcnnKcfFaceManagerListener,
        JXNcnnKcfFaceManager.JXNcnnKcfFaceManagerListener {

    /**
     * Used as the log tag and as the key passed to obtainMessage for every camera-session message
     * sent from this class; all of those messages go out with what 19.
     */
    public static final String TAG = "o";
    /**
     * Gives access to the host component provider, the context held in configStore and the current
     * camera module. Every callback reaches the camera manager, overlay views and module through
     * this field, so it must be set before any tracker delivers a callback.
     */
    public FunctionModuleManager holder;
    /**
     * Holds the last offset pair sent to the device. sendTrackOffset and resetTrackOffset ask it
     * through isEqualAndZero whether the new pair can be skipped, and store the new pair before
     * sending, so a run of identical results does not keep sending the same command.
     */
    public JXTrackingXY trackingXY;
    /**
     * Throttle for offset commands in milliseconds. A result is sent only when more than 50 ms
     * have passed since the last send: with sends at 1000 ms, a result at 1030 ms is skipped, one
     * at exactly 1050 ms is also skipped because the test is strict, and one at 1051 ms is sent.
     */
    public final int minIntervalMs = 50;
    /**
     * Time of the last offset send, shared by the pose, object and KCF face result callbacks, so
     * results from all of them draw on one throttle budget. It starts at 0, so the first result
     * always passes the interval test.
     */
    public long lastUpdateTime = 0;

    /**
     * Latest result from the pose, object or KCF face tracker, returned by getTrackResult. It is
     * replaced on every detection callback and set to null when a track is lost, fails, becomes
     * too small or is closed.
     */
    public JXTrackResultModel trackResult;

    /**
     * Needs a non-null holder; the trackingXY instance created here is the one every offset dedupe
     * check compares against for the life of this controller.
     */
    public TrackingController(FunctionModuleManager holder) {
        super();
        this.holder = holder;
        this.trackingXY = new JXTrackingXY();
    }

    /**
     * Undoes the scan set-up: hides the QR scan overlay, shows the extend views that both scan
     * set-up paths hid, and then tells the camera session with message 19. It is run on the UI
     * thread from qrCodeDetectionManagerListener_end because it touches views.
     */
    private void closeQrCodeScan() {
        FunctionModuleManager holder = this.holder;
        LaunchNotifyingContext configStore = holder.configStore;
        ComponentProvider host = holder.host;

        JXCameraManager cameraManager = host.getCameraManager();
        CameraOverlayManager recorderParams = host.getRecorderParams();
        recorderParams.hideQrCodeScan();
        recorderParams.getExtendContainView().showExtendViews();

        CameraSession cameraSession = cameraManager.getCameraSession();
        // The message is sent only when the session is ready and obtainMessage hands back a
        // message; otherwise the session is not told, while the overlay changes above still
        // happen.
        if (cameraSession.isSessionReady()) {
            SessionMessage msg = cameraSession.obtainMessage(TAG);
            if (msg != null) {
                msg.description = "\u5173\u95ed\u4e8c\u7ef4\u7801\u626b\u63cf";
                cameraSession.sendMessage(19, msg);
            }
        }
    }

    /** 显示 连接同一网络 弹框 */
    public static void showSameNetworkDialog(BaseActivity baseActivity, ConstraintLayout rootLayout) {

        // The current orientation goes into the text style's themeId so the dialog is drawn for
        // the way the device is held. Shown when the scanned server address shares its network
        // prefix with none of this device's local addresses.
        OrientationManager orientationManager = OrientationManager.getInstance();
        int currentOrientation = orientationManager.getOrientation();

        String message = baseActivity.getString(R.string.app_to_app_ensure_same_network);
        TextStyle textStyle = TextStyle.createDefault();
        textStyle.themeId = currentOrientation;
        JXCustomMessageDialog dialog = new JXCustomMessageDialog(baseActivity, rootLayout, textStyle, message);
        dialog.show();
    }

    /** 显示 扫描正确 弹框 */
    public static void showScanCorrectTipsDialog(BaseActivity baseActivity, ConstraintLayout rootLayout) {

        // Shown when the scanned server address is exactly one of this device's own local
        // addresses. The same string resource is also shown as a toast when the scanned text
        // yields no server address at all.
        OrientationManager orientationManager = OrientationManager.getInstance();
        int currentOrientation = orientationManager.getOrientation();

        String message = baseActivity.getString(R.string.app_to_app_scan_correct_tips);
        TextStyle textStyle = TextStyle.createDefault();
        textStyle.themeId = currentOrientation;

        JXCustomMessageDialog dialog = new JXCustomMessageDialog(baseActivity, rootLayout, textStyle, message);
        dialog.show();
    }

    /**
     * Dismisses the loading dialog opened by showConnectConfirmDialog and then starts
     * JXATAActivity, passing the server address under the extra key "ServiceIp"; the receiving
     * screen has to read that same key.
     */
    public static void startAppToAppActivity(BaseActivity activity, String serverIp) {
        activity.dismissLoadingDialog();
        Intent intent = new Intent(activity, JXATAActivity.class);
        intent.putExtra("ServiceIp", serverIp);
        activity.startActivity(intent);
    }

    /**
     * Shows a loading dialog and, one second later on the UI thread, starts the transfer screen
     * with the address. The dialog's timeout only dismisses the dialog; it does not cancel the
     * delayed launch, so the launch still happens once the second has passed.
     */
    private void showConnectConfirmDialog(BaseActivity baseActivity, String serverIp) {
        baseActivity.showLoadingDialogDefault("", OrientationManager.getInstance().getOrientation(), baseActivity.getDefaultRequestCode(), new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                baseActivity.dismissLoadingDialog();
            }
        });
        ThreadUtils.runOnUiThreadDelayed(1000L, () -> startAppToAppActivity(baseActivity, serverIp));
    }


    /**
     * Runs on the UI thread when the current camera facing is 111. It asks the user first;
     * cancelling ends detection, while confirming prepares the camera UI and shows the scan view.
     * Unlike the other set-up path, this one sends no camera-session message.
     */
    private void setupBackCameraQrDetection(final OrientationManager storageManager, final CameraOverlayManager recorderParams, final JXCameraManager cameraManager,
                                            final CameraSettingsManager configParams, final AppConfigureManager appConfigureManager,
                                            final ComponentProvider recordController, final JXQrCodeDetectionConfigure qrCodeDetectionConfigure) {

        // The holder's configStore serves as the Context for string lookups and for the dialog.
        Context context = this.holder.configStore;

        int currentOrientation = storageManager.getOrientation();
        ConstraintLayout rootLayout = recorderParams.getRootLayout();
        String message = context.getString(R.string.app_to_app_scan_qrcode_use_back_camera_tips);
        TextStyle textStyle = new TextStyle();
        textStyle.fontPath = context.getString(R.string.app_to_app_scan_qrcode_use_back_camera_title);
        textStyle.themeId = currentOrientation;
        JXBaseDialogView dialog = new JXCustomMessageDialog(context, rootLayout, textStyle, message);
        dialog.dialogListener = new JXCustomMessageDialog.CustomDialogListener() {
            @Override
            public void onDialogCancel(JXCustomMessageDialog dialog) {
                // Cancelling ends QR detection through the camera manager's QR manager, so no scan
                // view is shown.
                cameraManager.getQrCodeDetectionManager().endQrCodeDetection();
            }

            @Override
            public void onDialogSure(JXCustomMessageDialog dialog) {

                FunctionModuleManager holder = TrackingController.this.holder;
                BaseCameraModule currentModule = holder.getCurrentModule();
                // With no current module the confirmation returns here and changes nothing,
                // leaving detection state as it was.
                if (currentModule == null) {
                    return;
                }

                // When the module does not allow switching cameras, detection is ended and the
                // user gets a toast explaining that the camera cannot be switched, before any UI
                // state is changed.
                boolean bl = currentModule.canSwitchCamera();
                if (!bl) {
                    cameraManager.getQrCodeDetectionManager().endQrCodeDetection();
                    ToastUtils.show(TrackingController.this.holder.configStore, context.getString(R.string.app_to_app_scan_qrcode_use_back_camera_cannot_switch_tips));
                    return;
                }

                // The bottom view has to accept switchToMode(32); when it refuses, detection is
                // ended silently and the rest of the set-up is skipped.
                boolean canChangeOverlay = recorderParams.getCameraBottomView().switchToMode(32);
                if (!canChangeOverlay) {
                    cameraManager.getQrCodeDetectionManager().endQrCodeDetection();
                    return;
                }

                // An open manual-parameter panel is hidden, and manual mode is turned off in the
                // camera params. The params are applied again only when manual mode was actually
                // on, so no needless apply is made.
                if (recorderParams.getManualParameterView() != null) {
                    recorderParams.hideManualParameter();
                    CameraParams currentParams = configParams.toCameraParams();
                    if (currentParams.manualModeOn) {
                        currentParams.manualModeOn = false;
                        configParams.applyParams(currentParams);
                    }
                }

                {
                    // A non-zero grid mode is reset in three places that have to agree: the app
                    // configuration's gridMode, the camera params' gridType and the grid view
                    // itself. Changing only one would leave the stored settings and the shown grid
                    // out of step.
                    JXAppConfigureParam configureParam = appConfigureManager.toParam();
                    if (configureParam.gridMode != 0) {
                        configureParam.gridMode = 0;
                        appConfigureManager.applyParam(configureParam);
                        CameraParams currentParams = configParams.toCameraParams();
                        currentParams.gridType = 0;

                        configParams.applyParams(currentParams);
                        recorderParams.getGridView().setGridType(0);
                    }
                }

                // A countdown is stopped only when a timer exists, has a valid time and is
                // running; an idle or unset timer is left alone.
                CountDownManager timer = recordController.getEventBus();
                if (timer != null && timer.hasValidTime() && timer.isRunning()) {
                    timer.stop();
                }
                // The extend views stay hidden for as long as the scan runs; closeQrCodeScan shows
                // them again.
                recorderParams.getExtendContainView().hideExtendViews();
                // The scan view is created and bound to the record controller only when none
                // exists, so confirming twice does not stack a second scan view.
                if (recorderParams.getQrCodeScanView() == null) {
                    recorderParams.showQrCodeScan(qrCodeDetectionConfigure);
                    recorderParams.getQrCodeScanView().bindRecordController(TrackingController.this.holder.getRecordController());
                }

                TrackingController.this.holder.getRecordController().refreshViews();
            }
        };
        dialog.show();
    }

    /**
     * Used for any facing other than 111. It makes the same preparation as the back-camera
     * confirmation (manual mode off, grid cleared, countdown stopped, extend views hidden, scan
     * view shown once) without asking, and then sends camera-session message 19.
     */
    private void setupFrontCameraQrDetection(final CameraOverlayManager recorderParams, final CameraSettingsManager configParams,
                                             final AppConfigureManager appConfigureManager, final ComponentProvider recordController,
                                             final JXQrCodeDetectionConfigure qrCodeDetectionConfigure, final JXCameraManager cameraManager) {

        if (recorderParams.getManualParameterView() != null) {
            recorderParams.hideManualParameter();
            CameraParams currentParams = configParams.toCameraParams();
            if (currentParams.manualModeOn) {
                currentParams.manualModeOn = false;
                configParams.applyParams(currentParams);
            }
        }

        {
            JXAppConfigureParam configureParam = appConfigureManager.toParam();
            if (configureParam.gridMode != 0) {
                configureParam.gridMode = 0;
                appConfigureManager.applyParam(configureParam);
                CameraParams currentParams = configParams.toCameraParams();
                currentParams.gridType = 0;
                configParams.applyParams(currentParams);
                recorderParams.getGridView().setGridType(0);
            }
        }

        CountDownManager timer = recordController.getEventBus();
        if (timer != null && timer.hasValidTime() && timer.isRunning()) {
            timer.stop();
        }

        recorderParams.getExtendContainView().hideExtendViews();

        if (recorderParams.getQrCodeScanView() == null) {
            recorderParams.showQrCodeScan(qrCodeDetectionConfigure);
            recorderParams.getQrCodeScanView().bindRecordController(this.holder.getRecordController());
        }
        // The session is told only after the scan view is in place, and only when it is ready and
        // a message can be obtained.
        CameraSession cameraSession = cameraManager.getCameraSession();
        if (cameraSession.isSessionReady()) {
            SessionMessage msg = cameraSession.obtainMessage(TAG);
            if (msg != null) {
                msg.description = "\u5f00\u542f\u4e8c\u7ef4\u7801\u626b\u63cf";
                cameraSession.sendMessage(19, msg);
            }
        }
    }

    // MARK: - 手势跟踪

    @Override
    public void handleTracker_handTrackSuccess(final int handType, final boolean isLeftHand) {

        // Dispatches a recognised gesture by handType. Nothing happens while a video-frame choice
        // or video-frame QR view is on screen, or when there is no current module. Every branch
        // calls status_setProhibitTrackInDurationWithTrackType or pendingHandleGesture on the hand
        // tracker first, and every branch that reaches the module does so only for gesture-enabled
        // module types.
        ComponentProvider recordController = this.holder.host;
        final JXCameraManager cameraManager = recordController.getCameraManager();
        final CameraOverlayManager recorderParams = recordController.getRecorderParams();
        if (recorderParams.getVideoFrameChoiceView() != null) {
            return;
        }

        if (recorderParams.getVideoFrameQrCodeView() != null) {
            return;
        }

        FunctionModuleManager holder = this.holder;
        BaseCameraModule currentModule = holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }

        JXHandleTrackerManager handTrackManager = cameraManager.getHandleTrackerManager();
        LogUtils.debug(TAG, "\u8bc6\u522b\u5230\u624b\u52bf");

        if (handType == 16) {
            // L 手势 - 左右手
            LogUtils.debug(TAG, "\u8bc6\u522b\u5230 \u5de6\u53f3\u624b L \u624b\u52bf");
            // Passes 2 here; the Good branch also passes 2, the fist branch passes 1 after the
            // mode toggle, and handType 8 passes 3. handType 2 calls pendingHandleGesture instead.
            handTrackManager.status_setProhibitTrackInDurationWithTrackType(handType, 2);

            int currentTrackType = currentModule.getModuleType();
            if (ResolutionUtils.isGestureEnabledModule(currentTrackType)) {
                // The flag is read before it is toggled, and the toast and button use the value
                // from before the toggle. For example, when it was true it becomes false, and the
                // toast reads turn_on_gesture_recognition and the button shows opened.
                boolean isOnlyLeftRight = handTrackManager.isOnlyTrackHandPostTypeLeftRightL();
                handTrackManager.setOnlyTrackHandPostTypeLeftRightL(!isOnlyLeftRight);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentModule.handleTracker_handTrackSuccess(handType, isLeftHand);

                        String toastText = isOnlyLeftRight ? recordController.getActivity().getString(R.string.turn_on_gesture_recognition) : recordController.getActivity().getString(R.string.close_gesture_recognition);
                        OrientationManager storageHelper = recordController.getStorageHelper();
                        int currentOrientation = storageHelper.getOrientation();
                        ToastUtils.showWithOrientation(recordController.getActivity(), toastText, 22, currentOrientation);
                        JXHandTrackBtn handTrackBtn = recorderParams.getHandTrackBtn();

                        if (isOnlyLeftRight) {
                            handTrackBtn.showOpened();
                        } else {
                            handTrackBtn.showClosed();
                        }
                    }
                });
            }

        } else if (handType == 32) {
            // Good 手势 - 左右手
            LogUtils.debug(TAG, "\u8bc6\u522b\u5230 \u5de6\u53f3\u624b Good \u624b\u52bf");
            handTrackManager.status_setProhibitTrackInDurationWithTrackType(handType, 2);
            // Needs a connected device. Devices for which isTypeFlag1 or isTypeFlag2 is true are
            // left alone. Otherwise the module is told on the calling thread, not posted to the UI
            // thread, and an on/off command carrying the storage helper's switch value is sent.
            BleConnectionManager bleConnManager = BleConnectionManager.getInstance();
            JXDeviceModel deviceModel = bleConnManager.getConnectedModel();
            if (deviceModel == null) {
                return;
            }

            int currentTrackType = currentModule.getModuleType();
            if (ResolutionUtils.isGestureEnabledModule(currentTrackType)) {
                if (deviceModel.isTypeFlag1()) {
                    return;
                }
                if (deviceModel.isTypeFlag2()) {
                    return;
                }
                currentModule.handleTracker_handTrackSuccess(handType, isLeftHand);

                bleConnManager.sendOnOffCommand(deviceModel, recordController.getStorageHelper().getSwitchValue());
            }

        } else if (handType == 4) {
            // 拳头手势
            LogUtils.debug(TAG, "\u8bc6\u522b\u5230\u62f3\u5934\u624b\u52bf");
            // The gesture is marked pending before any check. Module type 1 returns at once with
            // the pending mark left in place.
            handTrackManager.pendingHandleGesture();
            int currentTrackType = currentModule.getModuleType();
            if (currentTrackType == 1) {
                return;
            }
            if (ResolutionUtils.isGestureEnabledModule(currentTrackType)) {

                boolean isVideoModule = ResolutionUtils.isVideoModule(currentTrackType);
                if (isVideoModule) {
                    // The cast relies on isVideoModule having matched the module type. While
                    // recording or processing, the mode is not toggled; the pending mark is
                    // cleared only when the tracker reports both opening and pending.
                    VideoModuleBase videoModule = (VideoModuleBase) currentModule;
                    if (videoModule.isVideoRecording() || videoModule.isProcessing()) {
                        if (handTrackManager.getIsOpeningHandleGesture() && handTrackManager.getIsPendingHandleGesture()) {
                            handTrackManager.unPendingHandleGesture();
                        }
                        return;
                    }
                }

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toggling the module mode and then the prohibit and unpend steps run
                        // together on the UI thread, so the prohibit window starts after the mode
                        // has changed.
                        TrackingController.this.holder.toggleModuleMode();
                        handTrackManager.status_setProhibitTrackInDurationWithTrackType(handType, 1);

                        if (handTrackManager.getIsOpeningHandleGesture() && handTrackManager.getIsPendingHandleGesture()) {
                            handTrackManager.unPendingHandleGesture();
                        }
                    }
                });
            }

        } else if (handType == 2) {
            LogUtils.debug(TAG, " \u8bc6\u522b\u5230\u624b\u638c\u624b\u52bf");
            int trackType = currentModule.getModuleType();
            // Pending is set before the gesture-enabled check, so it is set even when the module
            // type rejects the gesture and nothing is forwarded.
            handTrackManager.pendingHandleGesture();
            if (!ResolutionUtils.isGestureEnabledModule(trackType)) {
                return;
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentModule.handleTracker_handTrackSuccess(handType, isLeftHand);
                }
            });

        } else if (handType == 8) {
            LogUtils.debug(TAG, "\u8bc6\u522b\u5230 OK \u624b\u52bf");
            // After the module is told on the UI thread, and when the selected track type is not
            // 32, the tracking dialog selects 32 if the track gather reports a face being tracked
            // and 2 otherwise.
            handTrackManager.status_setProhibitTrackInDurationWithTrackType(handType, 3);

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentModule.handleTracker_handTrackSuccess(handType, isLeftHand);

                    int trackType = currentModule.getSelectedTrackType();
                    if (trackType != 32) {
                        JXTrackingDlgView trackingDlgView = recordController.getRecorderParams().getTrackChoiceView().getTrackingDlgView();
                        JXTrackGather trackGather = cameraManager.getTrackGather();
                        if (trackGather.track_isFaceHadTracking()) {
                            trackingDlgView.dispatchSelection(32);
                        } else {
                            trackingDlgView.dispatchSelection(2);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void handleTracker_startHandTrackerWithIsNeedShowExplain(boolean isNeed) {
        // Marks the hand-track button as opened. When isNeed is true, it also shows the caption
        // view for the current orientation, full or short as the module asks; with no current
        // module nothing changes.
        FunctionModuleManager holder = this.holder;
        ComponentProvider recordController = holder.host;
        BaseCameraModule currentModule = holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }

        CameraOverlayManager recorderParams = recordController.getRecorderParams();

        JXHandTrackBtn handTrackBtn = recorderParams.getHandTrackBtn();
        handTrackBtn.showOpened();

        if (isNeed) {
            OrientationManager storageHelper = recordController.getStorageHelper();
            int currentOrientation = storageHelper.getOrientation();

            recorderParams.showEvteMex(currentOrientation);
            JXEvteMexView evteMexView = recorderParams.getEvteMexView();
            boolean flag = currentModule.isShowFullEvteMex();
            if (flag) {
                evteMexView.showFullCaption();
            } else {
                evteMexView.showShortCaption();
            }
        }
    }

    @Override
    public void handleTracker_stopHandTracker() {
        // Shows the button as stopped, hides the caption view only when one exists, and resets the
        // host's gesture detector, so a half-finished gesture does not carry over to the next
        // start.
        ComponentProvider recordController = this.holder.host;
        CameraOverlayManager recorderParams = recordController.getRecorderParams();

        JXHandTrackBtn handTrackBtn = recorderParams.getHandTrackBtn();
        handTrackBtn.showStopped();

        // 取消手掌手势 显示解释操作
        JXEvteMexView evteMexView = recorderParams.getEvteMexView();
        if (evteMexView != null) {
            recorderParams.hideEvteMex();
        }
        recordController.getGestureDetector().reset();
    }

    // MARK: - 二维码扫描

    @Override
    public void qrCodeDetectionManagerListener_start(final JXQrCodeDetectionConfigure qrCodeDetectionConfigure) {
        // Any zoom in progress is stopped before the zoom is reset, and focus is reset too, so
        // scanning begins from the default zoom and focus. The set-up path is then chosen by
        // camera facing.
        ComponentProvider recordController = this.holder.host;
        final CameraOverlayManager recorderParams = recordController.getRecorderParams();

        final JXCameraManager cameraManager = recordController.getCameraManager();

        cameraManager.getResolutionAndFrameManager();
        cameraManager.getCameraSession();

        final OrientationManager storageManager = recordController.getStorageHelper();
        final AppConfigureManager appConfigureManager = cameraManager.getAppConfigureManager();
        final CameraSettingsManager configParams = recordController.getMediaSource();

        final JXZoom zoomManager = cameraManager.getZoomManager();
        if (zoomManager.isZooming()) {
            zoomManager.stopZooming();
        }
        zoomManager.resetZoom();
        cameraManager.getFocusManager().resetFocus();

        // 摄像头朝向为 111 时先弹框提示，否则直接开启扫描
        int currentFacing = cameraManager.cameraFacing_getCurrentCameraFacing();
        // Both set-up paths touch views, so they are posted to the UI thread; facing 111 goes
        // through the confirmation dialog, and any other facing is set up at once.
        if (currentFacing == 111) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupBackCameraQrDetection(storageManager, recorderParams, cameraManager, configParams, appConfigureManager,
                            recordController, qrCodeDetectionConfigure);
                }
            });
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupFrontCameraQrDetection(recorderParams, configParams, appConfigureManager,
                            recordController, qrCodeDetectionConfigure, cameraManager);
                }
            });
        }
    }

    @Override
    public void qrCodeDetectionManagerListener_findQRCodeString(JXQrCodeDetectionConfigure qrCodeDetectionConfigure, ArrayList<String> resultArray) {
        // Only the first scanned string is used; an empty result list is ignored. After an
        // optional prefix is stripped, an empty remainder is ignored too, and the text is then
        // parsed for a server address.
        ComponentProvider recordController = this.holder.host;
        final BaseActivity baseActivity = recordController.getActivity();

        if (resultArray.isEmpty()) {
            return;
        }
        // 扫描到二维码
        String codeString = resultArray.get(0);
        // 二维码字符串前缀处理
        String prefix = qrCodeDetectionConfigure.prefix;
        if (prefix != null && codeString.startsWith(prefix)) {
            codeString = codeString.substring(prefix.length());
        }

        if (TextUtils.isEmpty(codeString)) {
            return;
        }

        // A null result from parseServerIp means the text holds no usable address, and the else
        // branch shows the scan-correct tips as a toast.
        String serverIp = ValidatorUtils.parseServerIp(codeString);
        if (serverIp != null) {
            LogHelper.log("\u626b\u63cf\u7684\u670d\u52a1\u5668\u5730\u5740\u7ed3\u679c\uff1a", serverIp, TAG);

            // 在线程中切换 UI 操作
            final ConstraintLayout rootLayout = recordController.getRecorderParams().getRootLayout();

            final String _serverIp = serverIp;

            String subString = _serverIp.substring(0, _serverIp.lastIndexOf("."));

            boolean isSameNetwork = false;
            boolean isYourSelf = false;

            // The loop stops at the first local address that starts with the prefix, and
            // isYourSelf reflects only that address being equal to the scanned one.
            for (JXNetworkIpModel ipModel : IpAddressHelper.getLocalIpModels()) {
                if (ipModel.ipAddress.startsWith(subString)) {
                    isSameNetwork = true;

                    boolean isIpEqual = ipModel.ipAddress.equals(_serverIp);
                    isYourSelf = isIpEqual ? true : false;
                    break;
                }
            }

            // The checks run in order: a different network shows the same-network dialog, this
            // device's own address shows the tips dialog, and anything else shows the loading
            // dialog and then opens the transfer screen. Each is posted to the UI thread.
            if (!isSameNetwork) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSameNetworkDialog(baseActivity, rootLayout);
                    }
                });
                return;
            }

            if (isYourSelf) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showScanCorrectTipsDialog(baseActivity, rootLayout);
                    }
                });
                return;
            }

            // 显示加载框后进入互传页面
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConnectConfirmDialog(baseActivity, _serverIp);
                }
            });
        } else {
            String content = baseActivity.getString(R.string.app_to_app_scan_correct_tips);
            ToastUtils.show(baseActivity, content);
        }
    }

    @Override
    public void qrCodeDetectionManagerListener_end(JXQrCodeDetectionConfigure qrCodeDetectionConfigure) {
        // Scan teardown touches views, so it is posted to the UI thread.
        ThreadUtils.runOnUiThread(() -> closeQrCodeScan());
    }

    // 跟踪 实现
    @Override
    public void trackThread_onFrame_imageReader_n21(FrameData frameData) {
        // Handles NV21 frames. A frame is dropped when it is null, when the camera is not open, or
        // when no tracker or QR detection wants frames. QR detection takes priority: while it
        // runs, face, pose and object trackers get no frames, and front-camera frames are dropped
        // entirely.
        if (frameData == null) {
            return;
        }

        ComponentProvider recordController = this.holder.host;
        JXCameraManager cameraManager = recordController.getCameraManager();

        // 如果相机未打开成功，就不需要进行人脸跟踪了
        SingleCameraManager singleDeviceManager = cameraManager.getSingleDeviceManager();
        boolean isOpen = singleDeviceManager.isCameraOpen();
        if (!isOpen) {
            return;
        }

        JXObjectTrackingManager objectTrackingManager = cameraManager.getObjectTrackingManager();
        JXBaseFaceTrackManager faceTrackingManager = cameraManager.getFaceTrackManager();
        JXNcnnSamplePose poseManager = cameraManager.getNcnnSamplePoseManager();
        JXQrCodeDetectionManager qrCodeDetectionManager = cameraManager.getQrCodeDetectionManager();
        boolean isFaceTracking = faceTrackingManager.getIsTracking();
        boolean isPoseTracking = poseManager.getIsTracking();
        boolean isObjectTracking = objectTrackingManager.getIsTracking();
        boolean isDetectingQrCode = qrCodeDetectionManager.getIsQrCodeDetectingPresent();
        // 跟踪/二维码扫描 需要图像帧处理
        boolean isEnabled = isFaceTracking || isDetectingQrCode || isObjectTracking || isPoseTracking;
        if (!isEnabled) {
            return;
        }

        boolean isFrontCamera = singleDeviceManager.isFrontCamera();
        int width = frameData.width;
        int height = frameData.height;

        if (isDetectingQrCode) {
            if (isFrontCamera) {
                return;
            }
            ImageFrame imageFrame = frameData.getImageFrame();
            // QR detection reads the frame's ImageFrame data with that frame's own width and
            // height, not the frameData width and height used by the trackers below.
            qrCodeDetectionManager.handleDetectionObjects(imageFrame.data, imageFrame.width, imageFrame.height);
        } else {
            if (isFaceTracking || isPoseTracking) {
                // Face and pose detection read nv21Data and are skipped when it is null; object
                // tracking reads the plane bytes and rowStride instead, so it still runs. The last
                // argument here is 0, where the RGBA path passes 1.
                byte[] data = frameData.nv21Data;
                if (data == null) {
                    return;
                }

                if (isFaceTracking) {
                    faceTrackingManager.detect(data, width, height, isFrontCamera, 0);
                }
                // Pose tracking is queried again here instead of reusing isPoseTracking, so a stop
                // since the check above is seen.
                boolean isPose = poseManager.getIsTracking();
                if (isPose) {
                    poseManager.detect(data, width, height, isFrontCamera, 0);
                }
            }

            if (isObjectTracking) {
                // A non-null bitmap from the object tracker is handed to the current module to
                // show; null or a missing module skips the display.
                Bitmap needBitmap = objectTrackingManager.detectWithData(frameData.getPlane().bytes, width, height, frameData.rowStride, isFrontCamera, 0);
                if (needBitmap != null) {
                    BaseCameraModule currentModule = this.holder.getCurrentModule();
                    if (currentModule != null) {
                        currentModule.showTestBitmap(needBitmap);
                    }
                }
            }
        }
    }

    @Override
    public void trackThread_onFrame_imageReader_rgba(JXIRCaptureData frameData) {
        // Handles RGBA frames. It has the same camera-open and active-tracker checks as the NV21
        // path but no QR detection. Face, pose and object trackers get the RGBA bytes with height
        // before width, the reverse of the NV21 path, and with 1 as the last argument.
        if (frameData == null) {
            return;
        }

        ComponentProvider host = this.holder.host;
        JXCameraManager cameraManager = host.getCameraManager();

        // 如果相机未打开成功，就不需要进行人脸跟踪了
        SingleCameraManager singleDeviceManager = cameraManager.getSingleDeviceManager();
        boolean isOpen = singleDeviceManager.isCameraOpen();
        if (!isOpen) {
            return;
        }

        JXObjectTrackingManager objectManager = cameraManager.getObjectTrackingManager();
        JXBaseFaceTrackManager faceManager = cameraManager.getFaceTrackManager();
        JXNcnnSamplePose poseManager = cameraManager.getNcnnSamplePoseManager();
        boolean isFaceTracking = faceManager.getIsTracking();
        boolean isPoseTracking = poseManager.getIsTracking();
        boolean isObjectTracking = objectManager.getIsTracking();

        boolean isEnabled = isFaceTracking || isObjectTracking || isPoseTracking;
        if (!isEnabled) {
            return;
        }

        boolean isFront = singleDeviceManager.isFrontCamera();
        int width = frameData.imageWidth;
        int height = frameData.imageHeight;

        byte[] rgba = frameData.rgbaBytes;
        if (rgba == null) {
            return;
        }

        if (isFaceTracking) {
            faceManager.detect(rgba, height, width, isFront, 1);
        }

        if (poseManager.getIsTracking()) {
            poseManager.detect(rgba, height, width, isFront, 1);
        }

        if (isObjectTracking) {
            Bitmap needBitmap = objectManager.detectWithData(rgba, height, width, frameData.rgbaRowStride, isFront, 1);
            if (needBitmap != null) {
                BaseCameraModule currentModule = this.holder.getCurrentModule();
                if (currentModule != null) {
                    currentModule.showTestBitmap(needBitmap);
                }
            }
        }
    }

    // 人体跟踪
    @Override
    public void jxNcnnPose_start() {
        // Starts pose tracking on the device. Transport mode one gets a StreamSession(120) status
        // command, mode two gets setCenterFollow with all zeros, and no device means no command.
        // Then session message 19 is sent and the track gather's tracking type is copied into the
        // client settings and applied.
        ComponentProvider recordController = this.holder.getHost();
        JXCameraManager cameraManager = recordController.getCameraManager();
        JXTrackGather trackGather = cameraManager.getTrackGather();

        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();

        // 蓝牙发送 跟踪指令
        if (connectedModel != null) {
            if (connectedModel.isTransportModeOne()) {
                bleManager.sendStatusCommand(connectedModel, new StreamSession(120));
            } else if (connectedModel.isTransportModeTwo()) {
                Command command = CameraCommands.setCenterFollow(0, 0, 0, 0);
                bleManager.sendCommand(connectedModel, command, null);
            }
        }

        CameraSession session = cameraManager.getCameraSession();
        if (session.isSessionReady()) {
            SessionMessage msg = session.obtainMessage(TAG);
            if (msg != null) {
                msg.description = "\u4eba\u4f53\u8ddf\u8e2a\u5f00\u59cb\u4ee3\u7406\u63a5\u53e3";
                session.sendMessage(19, msg);
            }
        }

        int trackingType = trackGather.tracker_getTrackingType();
        VftSocketServer resourceLoader = recordController.getResourceLoader();
        CameraState clientSettings = resourceLoader.getClientSettings();
        clientSettings.trackingType = trackingType;
        resourceLoader.applySettings(clientSettings, true, false);
    }

    @Override
    public void jxNcnnPose_detectionPose(JXTrackResultModel trackResultModel, float offsetX, float offsetY, @Nullable JXNcnnPoseKeyPoint[] arrayList) {
        // Stores the result and copies the rectangle's values before posting, so the UI runnable
        // draws this callback's box even if the model's Rect changes later. The follow view is
        // drawn with style 4, and body key points are drawn only when the array is non-null.
        ComponentProvider recorderController = this.holder.host;
        this.trackResult = trackResultModel;
        Rect rect = trackResultModel.screenTrackRect;
        int x = rect.left;
        int y = rect.top;
        int w = rect.width();
        int h = rect.height();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recorderController.getRecorderParams().getTouchEventView().showFollowView(x, y, w, h, 4);

                if (arrayList != null) {
                    recorderController.getRecorderParams().getTouchEventView().showNcnnBodyView(arrayList);
                }
            }
        });

        // 向硬件发送跟踪的偏移
        long currentTime = System.currentTimeMillis();
        // The difference is computed as a float and compared strictly. For example, with
        // lastUpdateTime 2000, a callback at 2040 sends nothing and one at 2060 sends and moves
        // lastUpdateTime to 2060.
        float timeInterval = currentTime - this.lastUpdateTime;
        if (timeInterval > this.minIntervalMs) {
            this.lastUpdateTime = currentTime;
            this.sendTrackOffset(offsetX, offsetY);
        }
    }

    @Override
    public void jxNcnnPose_lostPose() {
        // Clears the stored result, resets the follow view on the UI thread and sends a zero
        // offset once, so the device stops moving toward the lost target.
        ComponentProvider recordController = this.holder.host;
        this.trackResult = null;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordController.getRecorderParams().getTouchEventView().resetFollowView();
            }
        });
        this.resetTrackOffset();
    }

    @Override
    public void jxNcnnPose_close(JXCloseTrackConfigure configure) {
        // Closes pose tracking: clears the result and removes the follow and body views on the UI
        // thread. Mode one sends the stop command only when the configuration asks for it, and
        // mode two re-enables centre follow. The session refresh is sent only when the track
        // gather reports no tracking left and the configuration asks for it. The tracking type is
        // then pushed to the client settings.
        ComponentProvider recordController = this.holder.getHost();
        JXCameraManager cameraManager = recordController.getCameraManager();
        JXTrackGather trackGather = cameraManager.getTrackGather();
        this.trackResult = null;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordController.getRecorderParams().getTouchEventView().removeFollowView();
                recordController.getRecorderParams().getTouchEventView().removeMediaPipeBodyViews();
            }
        });
        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();

        // 蓝牙发送 停止跟踪指令
        if (connectedModel != null) {
            if (connectedModel.isTransportModeOne()) {
                if (configure.isSendDeviceModeRestoreCmdWhenCloseTrack) {
                    this.sendStopTrackCmd();
                }
            } else if (connectedModel.isTransportModeTwo()) {
                Command command = CameraCommands.enableCenterFollow();
                bleManager.sendCommand(connectedModel, command, null);
            }
        }

        // 向硬件 发送 单帧刷新
        boolean isHadTracking = trackGather.track_isHadTracking();
        if (!isHadTracking) {
            if (configure.isSendSessionRepeatingRequestWhenCloseTrack) {
                CameraSession cameraSession = cameraManager.getCameraSession();
                if (cameraSession.isSessionReady()) {
                    SessionMessage msg = cameraSession.obtainMessage(TAG);
                    if (msg != null) {
                        msg.description = "\u4eba\u4f53\u8ddf\u8e2a\u7ed3\u675f\u4ee3\u7406\u63a5\u53e3";
                        cameraSession.sendMessage(19, msg);
                    }
                }
            }
        }

        int trackingType = trackGather.tracker_getTrackingType();
        VftSocketServer resourceLoader = recordController.getResourceLoader();
        CameraState clientSettings = resourceLoader.getClientSettings();
        clientSettings.trackingType = trackingType;
        resourceLoader.applySettings(clientSettings, true, false);
    }

    // MARK: 物体跟踪

    @Override
    public void jxObjectTracking_objectTrackingConfigure(JXObjectTrackingConfigure configure) {
        // Fills screenTrackRangeRect with the screen crop range for the current resolution's frame
        // ratio type. When no resolution is available, the field is left as the caller set it. The
        // configuration is forwarded to the module only when one exists.
        ComponentProvider recordController = this.holder.host;
        JXCameraManager cameraManager = recordController.getCameraManager();
        // 获取分辨率模型
        ResolutionModel captureMode = cameraManager.getResolutionAndFrameManager().getCurrentResolution();
        if (captureMode != null) {
            CameraFrameParams customFrameRate = captureMode.frameParams;
            int frameRateRatioType = customFrameRate.ratioType;
            // 把屏幕截取范围传入跟踪里
            JXScreenInfo screenInfo = recordController.getScreenInfo();
            Rect rangeByResolutionRatioType = screenInfo.cropImageRange_getRangeByResolutionRatioType(frameRateRatioType);
            configure.screenTrackRangeRect = rangeByResolutionRatioType;
        }
        FunctionModuleManager holder = this.holder;
        BaseCameraModule currentModule = holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }
        currentModule.jxObjectTracking_objectTrackingConfigure(configure);
    }

    @Override
    public void jxObjectTracking_startTracking(JXObjectTrackingConfigure configure) {
        // Clips the touch view to configure.screenTrackRangeRect, which has to be non-null here,
        // as the configure callback makes it when a resolution exists. It then sends the same
        // start commands as the pose path and forwards the start to the module.
        ComponentProvider recordController = this.holder.getHost();
        JXCameraManager cameraManager = recordController.getCameraManager();
        JXTrackGather trackGather = cameraManager.getTrackGather();
        CameraOverlayManager recorderParams = recordController.getRecorderParams();
        JXTouchEventView touchEventView = recorderParams.getTouchEventView();
        Rect screenTrackRangeRect = configure.screenTrackRangeRect;
        RectF rectF = new RectF(screenTrackRangeRect.left, screenTrackRangeRect.top, screenTrackRangeRect.right, screenTrackRangeRect.bottom);
        touchEventView.setClipRect(rectF);

        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();

        // 蓝牙发送 跟踪指令
        if (connectedModel != null) {
            if (connectedModel.isTransportModeOne()) {
                bleManager.sendStatusCommand(connectedModel, new StreamSession(120));
            } else if (connectedModel.isTransportModeTwo()) {
                Command command = CameraCommands.setCenterFollow(0, 0, 0, 0);
                bleManager.sendCommand(connectedModel, command, null);
            }
        }

        CameraSession cameraSession = cameraManager.getCameraSession();
        if (cameraSession.isSessionReady()) {
            SessionMessage msg = cameraSession.obtainMessage(TAG);
            if (msg != null) {
                msg.description = "\u7269\u4f53\u8ddf\u8e2a\u5f00\u59cb\u4ee3\u7406\u63a5\u53e3";
                cameraSession.sendMessage(19, msg);
            }
        }

        // With no current module the method returns before the tracking type reaches the client
        // settings.
        BaseCameraModule currentModule = this.holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }
        currentModule.jxObjectTracking_startTracking(configure);

        int trackingType = trackGather.tracker_getTrackingType();
        VftSocketServer resourceLoader = recordController.getResourceLoader();
        CameraState clientSettings = resourceLoader.getClientSettings();
        clientSettings.trackingType = trackingType;
        resourceLoader.applySettings(clientSettings, true, false);
    }

    @Override
    public void jxObjectTracking_trackingFail() {
        LogUtils.debug(TAG, "\u6355\u6349\u5931\u8d25");
        this.trackResult = null;
        this.resetTrackOffset();

        FunctionModuleManager holder = this.holder;
        BaseCameraModule currentModule = holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }
        currentModule.jxObjectTracking_trackingFail();
    }

    @Override
    public void jxObjectTracking_trackingObj(JXTrackResultModel jxTrackResultModel, Rect trackRect, float offsetX, float offsetY) {
        // Unlike the pose path, the rectangle is read inside the UI runnable, so it reflects the
        // model at the time the runnable runs. The follow view uses style 8. The module is told
        // about every result, whether or not the throttle let an offset through.
        ComponentProvider recordController = this.holder.host;
        this.trackResult = jxTrackResultModel;

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Rect rect = jxTrackResultModel.screenTrackRect;
                int x = rect.left;
                int y = rect.top;
                int w = rect.width();
                int h = rect.height();

                CameraOverlayManager params = recordController.getRecorderParams();
                JXTouchEventView touchEventView = params.getTouchEventView();
                touchEventView.showFollowView(x, y, w, h, 8);
            }
        });

        // 向硬件发送跟踪的偏移
        long currentTime = System.currentTimeMillis();
        float timeInterval = currentTime - this.lastUpdateTime;
        if (timeInterval > this.minIntervalMs) {
            this.lastUpdateTime = currentTime;
            this.sendTrackOffset(offsetX, offsetY);
        }

        BaseCameraModule currentModule = this.holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }
        currentModule.jxObjectTracking_trackingObj(jxTrackResultModel, trackRect, offsetX, offsetY);
    }

    @Override
    public void jxObjectTracking_updateTrackingRectFinish(RectF trackingRectF) {
        // Forwards the finished rectangle update to the current module only; nothing else is
        // changed here.
        BaseCameraModule currentModule = this.holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }
        currentModule.jxObjectTracking_updateTrackingRectFinish(trackingRectF);
    }

    @Override
    public void jxObjectTracking_endTracking(JXCloseTrackConfigure configure) {
        // Clears the touch view clip on the calling thread and removes the follow view on the UI
        // thread only when one exists. It sends the same stop and refresh steps as the pose close.
        // The module end call and the tracking-type update are skipped when there is no current
        // module.
        ComponentProvider recordController = this.holder.getHost();
        final JXCameraManager cameraManager = recordController.getCameraManager();
        JXTrackGather trackGather = cameraManager.getTrackGather();
        CameraOverlayManager recorderParams = recordController.getRecorderParams();
        final JXTouchEventView touchEventView = recorderParams.getTouchEventView();
        touchEventView.setClipRect(null);

        this.trackResult = null;

        boolean hasFollowView = touchEventView.hasFollowView();
        if (hasFollowView) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    touchEventView.removeFollowView();
                }
            });
        }

        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();
        // 蓝牙发送 停止跟踪指令
        if (connectedModel != null) {
            if (connectedModel.isTransportModeOne()) {
                if (configure.isSendDeviceModeRestoreCmdWhenCloseTrack) {
                    this.sendStopTrackCmd();
                }
            } else if (connectedModel.isTransportModeTwo()) {
                Command command = CameraCommands.enableCenterFollow();
                bleManager.sendCommand(connectedModel, command, null);
            }
        }

        // 向硬件 发送 单帧刷新
        boolean isHadTracking = trackGather.track_isHadTracking();
        if (!isHadTracking) {
            if (configure.isSendSessionRepeatingRequestWhenCloseTrack) {
                CameraSession cameraSession = cameraManager.getCameraSession();
                if (cameraSession.isSessionReady()) {
                    SessionMessage msg = cameraSession.obtainMessage(TAG);
                    if (msg != null) {
                        msg.description = "\u7269\u4f53\u8ddf\u8e2a\u7ed3\u675f\u4ee3\u7406\u63a5\u53e3";
                        cameraSession.sendMessage(19, msg);
                    }
                }
            }
        }

        FunctionModuleManager holder = this.holder;
        BaseCameraModule currentModule = holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }
        currentModule.jxObjectTracking_endTracking(configure);

        int trackingType = trackGather.tracker_getTrackingType();
        VftSocketServer resourceLoader = recordController.getResourceLoader();
        CameraState clientSettings = resourceLoader.getClientSettings();
        clientSettings.trackingType = trackingType;
        resourceLoader.applySettings(clientSettings, true, false);
    }

    @Override
    public void jxObjectTracking_trackingTooSmall() {
        LogUtils.debug(TAG, "\u6355\u6349\u6846\u592a\u5c0f\u4e86");
        this.trackResult = null;
        ComponentProvider recordController = this.holder.host;
        CameraOverlayManager recorderParams = recordController.getRecorderParams();
        final JXTouchEventView touchEventView = recorderParams.getTouchEventView();
        boolean hasFollowView = touchEventView.hasFollowView();
        if (hasFollowView) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    touchEventView.removeFollowView();
                }
            });
        }
        BaseCameraModule currentModule = this.holder.getCurrentModule();
        if (currentModule == null) {
            return;
        }
        currentModule.jxObjectTracking_trackingTooSmall();
    }

    // 人脸
    @Override
    public void jxncnnKcfFace_start() {
        // Same start sequence as pose and object tracking: a start command chosen by transport
        // mode, camera-session message 19, then the tracking type copied into the client settings
        // and applied.
        ComponentProvider recordController = this.holder.getHost();
        JXCameraManager cameraManager = recordController.getCameraManager();
        JXTrackGather trackGather = cameraManager.getTrackGather();

        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();

        // 蓝牙发送 跟踪指令
        if (connectedModel != null) {
            if (connectedModel.isTransportModeOne()) {

                bleManager.sendStatusCommand(connectedModel, new StreamSession(120));

            } else if (connectedModel.isTransportModeTwo()) {
                Command command = CameraCommands.setCenterFollow(0, 0, 0, 0);
                bleManager.sendCommand(connectedModel, command, null);
            }
        }

        CameraSession cameraSession = cameraManager.getCameraSession();
        if (cameraSession.isSessionReady()) {
            SessionMessage msg = cameraSession.obtainMessage(TAG);
            if (msg != null) {
                msg.description = "\u4eba\u8138\u8ddf\u8e2a\u5f00\u59cb\u4ee3\u7406\u63a5\u53e3";
                cameraSession.sendMessage(19, msg);
            }
        }

        {
            int trackingType = trackGather.tracker_getTrackingType();
            VftSocketServer resourceLoader = recordController.getResourceLoader();
            CameraState clientSettings = resourceLoader.getClientSettings();
            clientSettings.trackingType = trackingType;
            resourceLoader.applySettings(clientSettings, true, false);
        }
    }

    @Override
    public void jxncnnKcfFace_testBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            FunctionModuleManager holder = this.holder;
            BaseCameraModule currentModule = holder.getCurrentModule();
            if (currentModule != null) {
                currentModule.showTestBitmap(bitmap);
            }
        }
    }

    @Override
    public void jxncnnKcfFace_detectionFace(JXTrackResultModel trackResultModel, float offsetX, float offsetY, float faceWidth, float faceHeight) {

        // Draws the face box with style 2 through the device-info handler instead of
        // runOnUiThread. Offsets share the throttle with the other trackers.
        this.trackResult = trackResultModel;
        ComponentProvider recordController = this.holder.host;

        Rect rect = trackResultModel.screenTrackRect;
        int x = rect.left;
        int y = rect.top;
        int w = rect.width();
        int h = rect.height();

        recordController.getDeviceInfo().getHandler().post(new Runnable() {
            @Override
            public void run() {

                recordController.getRecorderParams().getTouchEventView().showFollowView(x, y, w, h, 2);
            }
        });

        // 向硬件发送跟踪的偏移
        long currentTime = System.currentTimeMillis();
        float timeInterval = currentTime - this.lastUpdateTime;
        if (timeInterval > this.minIntervalMs) {
            this.lastUpdateTime = currentTime;

            OrientationManager storageHelper = recordController.getStorageHelper();
            int orientation = storageHelper.getOrientation();
            float _offsetX;
            // In orientations 0 and 1 the horizontal offset is multiplied by 1.3 before sending;
            // for example, 40 becomes 52, while other orientations send 40 unchanged. The vertical
            // offset is never scaled here.
            if (orientation == 0 || orientation == 1) {
                _offsetX = offsetX * 1.3f;
            } else {
                _offsetX = offsetX;
            }

            this.sendTrackOffset(_offsetX, offsetY);
        }
    }

    @Override
    public void jxncnnKcfFace_lostFace() {
        // Clears the result, resets the follow view through the device-info handler and sends a
        // zero offset once.
        ComponentProvider recordController = this.holder.host;
        this.trackResult = null;

        recordController.getDeviceInfo().getHandler().post(new Runnable() {
            @Override
            public void run() {
                recordController.getRecorderParams().getTouchEventView().resetFollowView();
            }
        });
        StreamSession trackSession = StreamSession.createDefault();
        trackSession.sentCount = 1;

        this.resetTrackOffset();
    }

    @Override
    public void jxncnnKcfFace_close(JXCloseTrackConfigure configure) {
        // Same close sequence as the pose close, but only the follow view is removed and the UI
        // work is posted through the device-info handler.
        ComponentProvider recordController = this.holder.getHost();
        final JXCameraManager cameraManager = recordController.getCameraManager();
        JXTrackGather trackGather = cameraManager.getTrackGather();

        this.trackResult = null;
        recordController.getDeviceInfo().getHandler().post(new Runnable() {
            @Override
            public void run() {
                recordController.getRecorderParams().getTouchEventView().removeFollowView();
            }
        });

        // 蓝牙发送 停止跟踪指令
        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();
        if (connectedModel != null) {
            if (connectedModel.isTransportModeOne()) {
                if (configure.isSendDeviceModeRestoreCmdWhenCloseTrack) {
                    this.sendStopTrackCmd();
                }
            } else if (connectedModel.isTransportModeTwo()) {
                Command command = CameraCommands.enableCenterFollow();
                bleManager.sendCommand(connectedModel, command, null);
            }
        }

        // 向硬件 发送 单帧刷新
        boolean isHadTracking = trackGather.track_isHadTracking();
        if (!isHadTracking) {
            if (configure.isSendSessionRepeatingRequestWhenCloseTrack) {
                CameraSession cameraSession = cameraManager.getCameraSession();
                if (cameraSession.isSessionReady()) {
                    SessionMessage msg = cameraSession.obtainMessage(TAG);
                    if (msg != null) {
                        msg.description = "\u4eba\u8138\u8ddf\u8e2a\u7ed3\u675f\u4ee3\u7406\u63a5\u53e3";
                        cameraSession.sendMessage(19, msg);
                    }
                }
            }
        }

        int trackingType = trackGather.tracker_getTrackingType();
        VftSocketServer resourceLoader = recordController.getResourceLoader();
        CameraState clientSettings = resourceLoader.getClientSettings();
        clientSettings.trackingType = trackingType;
        resourceLoader.applySettings(clientSettings, true, false);
    }

    @Override
    public void jxMtcnnFace_lostFace() {
    }

    @Override
    public void jxMtcnnFace_detectionFace(int faceAreaWidth, int faceYawAngle,
                                          int personType, int alignFace, float faceWidth, float faceHeight) {
    }

    @Override
    public void jxMtcnnKcfFace_detectionFace(int faceAreaWidth, int faceYawAngle,
                                             int personType, int alignFace, float faceWidth, float faceHeight) {
    }

    /**
     * MTCNN-KCF lost and close reuse the NCNN-KCF handlers, so both face pipelines share the same
     * overlay, offset reset and stop behaviour.
     */
    @Override
    public void jxMtcnnKcfFace_lostFace() {
        this.jxncnnKcfFace_lostFace();
    }

    @Override
    public void jxMtcnnKcfFace_close(JXCloseTrackConfigure configure) {
        this.jxncnnKcfFace_close(configure);
    }

    /**
     * Sends StreamSession(100) through sendCommandByType. The close callbacks call it only for
     * transport mode one and only when their configuration asks for the device mode to be
     * restored; with no device it returns.
     */
    public final void sendStopTrackCmd() {

        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();
        if (connectedModel == null) {
            return;
        }

        StreamSession trackSession = new StreamSession(100);
        bleManager.sendCommandByType(connectedModel, trackSession);
    }

    /**
     * Needs the track gather to allow commands and a connected device. Offsets are divided by the
     * screen density and cut to int, which truncates toward zero. For example, with density 2.75,
     * offsets 110 and -20 become 40 and -7; with a dead zone of 10, the pair sent is 40 and 0.
     */
    public final void sendTrackOffset(float offsetX, float offsetY) {

        ComponentProvider recordController = this.holder.host;
        JXCameraManager cameraManager = recordController.getCameraManager();

        boolean isCanSendTrackCmd = cameraManager.getTrackGather().track_isCanSendTrackCmd();
        if (!isCanSendTrackCmd) {
            return;
        }

        // 向硬件发送跟踪的偏移
        JXScreenInfo screenInfo = recordController.getScreenInfo();

        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();
        if (connectedModel == null) {
            return;
        }

        float density = screenInfo.screen_Density;
        int _offsetX = (int) ((offsetX) / density);
        int _offsetY = (int) ((offsetY) / density);

        AppConfigureManager manager = AppConfigureManager.getInstance();
        JXAppConfigureParam param = manager.toParam();

        int trackValue = param.trackDeadZone;

        // Values strictly below the dead zone become zero, and a value equal to it passes. With a
        // dead zone of 0, every value passes unchanged.
        int offsetXDt = Math.abs(_offsetX) < trackValue ? 0 : _offsetX;
        int offsetYDt = Math.abs(_offsetY) < trackValue ? 0 : _offsetY;

        LogUtils.error(TAG, "offsetXDt: " + offsetXDt + " offsetYDt: " + offsetYDt);

        {
            // When the tracking XY store reports the new pair as equal and zero, nothing is sent;
            // otherwise the pair is stored before the command is built.
            JXTrackingXY currentXY = this.trackingXY;
            if (currentXY != null) {

                boolean isEqual = currentXY.isEqualAndZero(offsetXDt, offsetYDt);
                if (isEqual) {
                    return;
                }
                this.trackingXY.setTrackingXY(offsetXDt, offsetYDt);
            }
        }

        Command command = null;
        // Transport mode one uses followSpeedModeOne and any other mode uses followSpeed;
        // calcFollowSpeed then adjusts the speed for zoom.
        int speed = connectedModel.isTransportModeOne() ? param.followSpeedModeOne : param.followSpeed;

        int transportMode = connectedModel.transportMode;
        int trackSpeed = calcFollowSpeed(speed, transportMode);

        // Mode two sends setCenterFollow with first argument 2, and mode one sends
        // buildTrackOffset; for any other transport mode, command stays null when passed on.
        if (connectedModel.isTransportModeTwo()) {
            command = CameraCommands.setCenterFollow(2, offsetXDt, offsetYDt, trackSpeed);
        } else if (connectedModel.isTransportModeOne()) {
            command = CommandBuilder.buildTrackOffset(offsetXDt, offsetYDt, trackSpeed);
        }

        // The session is marked paused with sentCount 0; the zero-offset path in resetTrackOffset
        // sets sentCount 0 but does not set paused.
        StreamSession trackSession = StreamSession.createDefault();
        trackSession.sentCount = 0;
        trackSession.paused = true;
        bleManager.sendCommand(connectedModel, command, trackSession);
    }

    /**
     * Sends a zero offset under the same gates as sendTrackOffset. Once trackingXY holds zero and
     * the store reports it equal, repeated calls send nothing, so a run of lost callbacks costs
     * one command.
     */
    public final void resetTrackOffset() {

        ComponentProvider recordController = this.holder.host;
        JXCameraManager cameraManager = recordController.getCameraManager();

        boolean isCanSendTrackCmd = cameraManager.getTrackGather().track_isCanSendTrackCmd();
        if (!isCanSendTrackCmd) {
            return;
        }

        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedModel = bleManager.getConnectedModel();
        if (connectedModel == null) {
            return;
        }

        JXTrackingXY currentXY = this.trackingXY;
        if (currentXY != null) {

            boolean isEqual = currentXY.isEqualAndZero(0, 0);
            if (isEqual) {
                return;
            }
            this.trackingXY.setTrackingXY(0, 0);
        }

        // Mode two sends setCenterFollow(2, 0, 0, 0) and mode one sends buildTrackOffset with all
        // zeros, so speed is zero too.
        Command command = null;
        if (connectedModel.isTransportModeTwo()) {
            command = CameraCommands.setCenterFollow(2, 0, 0, 0);
        } else if (connectedModel.isTransportModeOne()) {
            command = CommandBuilder.buildTrackOffset(0, 0, 0);
        }
        StreamSession trackSession = StreamSession.createDefault();
        trackSession.sentCount = 0;
        bleManager.sendCommand(connectedModel, command, trackSession);
    }

    /**
     * Transport mode 0 and a negative zoom factor both return the set speed unchanged. Otherwise
     * the zoom factor, the zoom range, a factor of 5 for mode 2 or 10 for other modes, and the set
     * speed are passed to JXTrackHelper, whose result is returned.
     */
    public final int calcFollowSpeed(int speedSet, int transportMode) {
        if (transportMode == 0) {
            return speedSet;
        }

        ComponentProvider recordController = this.holder.host;
        final JXCameraManager cameraManager = recordController.getCameraManager();
        JXZoom zoomManager = cameraManager.getZoomManager();
        float focus_zoom_factor = zoomManager.getZoomFactor();
        if (focus_zoom_factor < 0) {
            return speedSet;
        }

        float factor = transportMode == 2 ? 5 : 10;
        return JXTrackHelper.CalculationFollowSpeedByZoomFactor(focus_zoom_factor, zoomManager.getMinZoomFactor(), zoomManager.getMaxZoomFactor(), factor, speedSet);
    }

    /**
     * Returns the latest pose, object or KCF face result, or null once a track has been lost,
     * failed or closed.
     */
    public JXTrackResultModel getTrackResult() {
        return this.trackResult;
    }

}
