/*
 * Runs a Bluetooth-driven panorama shoot: it builds a capture configuration from the stored
 * panorama settings and the connected device, then hands it to the panorama helper. It reacts to
 * the helper's listener callbacks by sending positions over the BLE helper, taking pictures,
 * caching each frame as a file, adding it and moving to the next position. After the last picture
 * it composes, saves and shows the result. Incoming device messages, disconnects, back presses and
 * pause notifications can stop the run. initPanorama must run before onResume and the capture
 * paths, because it creates the settings and helper fields they use. panoramaHelper.isActive()
 * gates most UI toggles.
 */
package panorama;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import cg.LoadingDialog;

import bluetooth.BleConnectionManager;

import app.common.AsyncExecutor;
import app.common.BitmapFrameUtils;
import app.common.ByteConverter;
import app.common.CapabilityChecker;
import app.common.ImageSaver;
import app.common.ThumbnailLoader;

import app.buffer.BitmapUtils;
import app.buffer.LogUtils;
import app.camera5.CameraSettingsManager;
import app.color.RgbColor;
import app.log.LogHelper;
import app.panorama.PanoramaLayout;
import app.pause.OrientationManager;
import app.report.ReportHelper;

import camera.callback.CameraStateCallback;
import camera.callback.ComponentProvider;
import camera.protocol.DeviceMessage;
import camera.ui.CameraOverlayManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.countDownView.JXCountDownView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraTopView.JXCameraTopView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;
import com.pelrono.dratanix.functionModuleAbout.functionModules.panorama.model.JXPanoramaImageModel;
import com.pelrono.dratanix.functionModuleAbout.functionModules.panorama.other.JXPanoramaConfigure;
import com.pelrono.dratanix.functionModuleAbout.functionModules.panorama.other.JXPanoramaHelper;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXPanoramaImageCountView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXPanoramaNormalView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXShowPanoramaImageView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;

import config.AppConfigureManager;

import vft.VftSocketServer;

import device.protocol.CameraState;

import app.util.ThreadUtils;

import focus.FocusManager;

import bluetooth.BleHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.camera6.SingleCameraManager;

import toast.ToastUtils;

import ui.countdown.CountDownManager;

import shoot.ShootConfig;

/**
 * 全景拍摄集成的事件以及各种逻辑的处理类
 */

public class PanoramaController extends BaseCameraModule implements JXPanoramaHelper.PanoramaListener, JXPanoramaImageCountView.CloseListener, JXShowPanoramaImageView.CloseListener, CountDownManager.CountDownListener {

    /**
     * logPrefix is prepended to debug messages, and logTag is the tag for every log call in this
     * class, including the one returned by getLogTag.
     */
    public static final String logPrefix = "全景 - ";
    public static final String logTag = "a";
    /**
     * Passed to LoadingDialog as its timeout. When the dialog fires onTimeout,
     * showSynthesisTimeout shows a toast and stops the capture.
     */
    public static final int synthesisTimeoutMs = 60000;

    /** 全景图片展示之类的相关UI **/
    public PanoramaLayout previewPresenter;
    /** 全景图片操作类 **/
    public JXPanoramaHelper panoramaHelper;
    /** 蓝牙控制助手 **/
    public BleHelper bleHelper;
    /** 当前全景拍摄的配置 **/
    public RgbColor panoramaSettings;
    /** 合成中等待框 **/
    public LoadingDialog synthesisDialog;

    /** 定时拍照助手 **/
    public CountDownManager countDownHelper;

    /**
     * 已拍摄图片数量变化时更新计数视图
     */
    @Override
    public void onImageCountChanged(int count, int total) {
        // Both the presenter and its count view are null-checked, so an update arriving before
        // initPanorama or after the view is gone is dropped. Only count is shown; total is not
        // used, and the second argument passed is false.
        PanoramaLayout layout = this.previewPresenter;
        if (layout != null && layout.getCountView() != null) {
            this.previewPresenter.getCountView().updateCount(count, false);
        }
    }

    /**
     * 全景拍摄按钮点击：正在拍摄则停止，否则开始拍摄
     */
    @Override
    public void onCaptureClick() {
        // While a capture is active, a click during composition is ignored so the compose is not
        // interrupted. Any other click on an active capture stops it, and a click while idle
        // starts a new one.
        if (panoramaHelper.isActive()) {
            if (panoramaHelper.isComposing()) return;
            panoramaHelper.stopCapture();
        } else {
            startPanoramaCapture();
        }
    }
    /**
     * 开始全景拍摄流程
     */
    public final void startPanoramaCapture() {
        // A connected device is required. Without one, a toast is shown in the current orientation
        // and nothing is sent or started.
        JXDeviceModel device = BleConnectionManager.getInstance().getConnectedModel();
        if (device == null) {
            String tips = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
            int orientation = OrientationManager.getInstance().getOrientation();
            ToastUtils.showToastOriented(context, tips, orientation);
            return;
        }

        // This portrait flag is copied into configure.isDeviceOrientationPortrait further down.
        boolean recordingSeize = componentProvider.getStorageHelper().isPortrait();

        // 设置蓝牙拍摄类型
        int bleType = device.transportMode;
        // The device's transportMode is sent as the mode before capture starts and is also stored
        // as bleProgramType. onCaptureStopped sends mode 0 to reset it.
        bleHelper.sendMode(bleType);
        boolean isTransportModeTwo = device.isTransportModeTwo();

        JXPanoramaConfigure configure = new JXPanoramaConfigure();
        configure.bleProgramType = bleType;
        // panoramaSettings carries three types: red is the theme (initPanorama always sets 1),
        // green is the normal type and blue is the separated type. Green and blue come from the
        // persisted configuration.
        configure.themeType = panoramaSettings.red;
        configure.normalType = panoramaSettings.green;
        // Fixed offset angles for normal mode: 24 horizontal and 20 vertical, the same for
        // portrait and landscape.
        configure.normal_portrait_horizontal_positionOffsetAngle = 24;
        configure.normal_portrait_vertical_positionOffsetAngle = 20;
        configure.normal_landscape_horizontal_positionOffsetAngle = 24;
        configure.normal_landscape_vertical_positionOffsetAngle = 20;

        configure.separatedType = panoramaSettings.blue;
        // In separated mode the shots are spaced by a countdown. separated_fixedTimeType 2 is what
        // onTakePicture passes to countDownHelper.start.
        configure.separated_fixedTimeType = 2;
        configure.separated_portrait_positionOffsetAngle = 18;
        configure.separated_landscape_positionOffsetAngle = 22;

        // Timing values are handed to the helper as they are. delayToTakePicture is the only value
        // that depends on the device: 500 for a transport-mode-two device and 1000 otherwise.
        configure.timerPollingDelayTime = 800;
        configure.timerPollingTime = 800;
        configure.timerTimeOut = 7000;
        configure.delayToMoveTime = 1000;
        configure.delayToTakePicture = isTransportModeTwo ? 500 : 1000;

        // Default scale. Both theme branches below set it to 1f again, so in practice they differ
        // only in SIFT features and pose detection.
        configure.imageScaleRate = 1;
        configure.isDeviceOrientationPortrait = recordingSeize;

        configure.isSavePictureItemToAlbum = false;

        // A separated theme turns on pose detection and SIFT features, while a normal theme turns
        // SIFT off; both enable cropping. If neither judge matches, these fields keep the defaults
        // of a new JXPanoramaConfigure.
        if (configure.judge_isThemeTypeSeparated()) {
            configure.separated_isDetectPose = true;
            configure.isUsingSiftFeatures = true;
            configure.isCropper = true;
            configure.imageScaleRate = 1f;
        } else if (configure.judge_isThemeTypeNormal()) {
            configure.isUsingSiftFeatures = false;
            configure.isCropper = true;
            configure.imageScaleRate = 1f;
        }

        // The configure object built here is what the helper passes back into the listener
        // callbacks below. A change made later through onMode does not affect a run that is
        // already going.
        panoramaHelper.startCapture(configure);
    }
    /**
     * 全景拍摄是否正在进行
     */
    public boolean isPanoramaRunning() {
        return panoramaHelper.isActive();
    }
    /**
     * 相机拍摄请求信息
     */
    @Override
    public void onTakePictureRequest(int pictureType) {
        // Every request takes a panorama picture with pictureType 2, whatever value pictureType
        // holds.
        takePanoramaPicture();
    }
    /**
     * 曝光是否可被调整
     */
    @Override
    public boolean isExposureEnabled() {
        // This predicate and the two below all return false while a capture is active. That locks
        // exposure, focus lock and manual parameters for the whole run.
        return !panoramaHelper.isActive();
    }
    /**
     * 焦点是否可进行锁定
     */
    @Override
    public boolean isFocusLocked() {
        return !panoramaHelper.isActive();
    }

    /**
     * Same rule as the two above: manual parameters can be adjusted only while no capture is
     * running.
     */
    @Override
    public boolean isParameterAdjustable() {
        return !panoramaHelper.isActive();
    }

    /**
     * 拍照(视频)按钮点击
     */
    @Override
    public void onHoldStart() {
        // A device must be connected. Portrait orientation combined with a transport-mode-one
        // device is rejected with a toast. The camera action is requested only when both checks
        // pass.
        String logTitle = "触发 拍照(视频)按钮点击方法";
        LogUtils.debug(logTag, logPrefix + logTitle);
        JXDeviceModel connectedDevice = BleConnectionManager.getInstance().getConnectedModel();
        // 没有连接的了设备,提示连接设备
        if (connectedDevice == null) {
            String tips = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
            int orientation = OrientationManager.getInstance().getOrientation();
            ToastUtils.showToastOriented(context, tips, orientation);
            return;
        }
        boolean recordingSeize = componentProvider.getStorageHelper().isPortrait();
        // 竖屏并且是该类设备的话,提示只能横屏拍摄
        if (recordingSeize && connectedDevice.isTransportModeOne()) {
            String tips = context.getResources().getString(R.string.toast_setting_pleaseLandscapePhone);
            ToastUtils.showToast(context, tips);
            return;
        }

        // The callback reaches the presenter and helper through the static accessors. isEnabled
        // reports false for as long as a capture runs, and onStop hides the result image.
        requestCameraAction(
                new CameraStateCallback() {
                    @Override
                    public void onStop() {
                        getPreviewPresenter(PanoramaController.this).hideImageView();
                    }

                    @Override
                    public boolean isEnabled() {
                        return !getPanoramaHelper(PanoramaController.this).isActive();
                    }
                });
    }

    @Override
    public void onClose() {
        // Close callback from the result image view. It only hides the image and does not touch
        // capture state.
        previewPresenter.hideImageView();
    }
    @Override
    public boolean isUpsideDown() {
        // Returns true only while no panorama capture is running.
        return !isPanoramaRunning();
    }
    /**
     * 点击合成图片演示区域关闭按钮
     */
    @Override
    public void onImageCountClose() {
        // Unlike onCaptureClick, this stops the capture even while composition is in progress.
        panoramaHelper.stopCapture();
    }

    @Override
    public boolean isRecording() {
        // Returns true only while no capture is active.
        return !panoramaHelper.isActive();
    }

    /**
     * 切换普通全景的拍摄类型，并同步到UI、配置以及设备
     */
    @Override
    public void onMode(int param) {
        // The new normal type is written to five places in this order: the in-memory green
        // setting, the optional normal view, the top view, the persisted configuration, and the
        // socket server's client state. The next initPanorama reads the persisted value back, so
        // the choice survives a reinitialisation.
        JXCameraManager manager = componentProvider.getCameraManager();
        CameraOverlayManager recorderParams = componentProvider.getRecorderParams();
        JXCameraTopView cameraTopView = recorderParams.getCameraTopView();
        panoramaSettings.green = param;
        JXPanoramaNormalView normalView = recorderParams.getPanoramaNormalView();
        if (normalView != null) {
            normalView.applyNormalType(param);
        }
        cameraTopView.applyPanoramaMode(param);
        AppConfigureManager appConfigureManager = manager.getAppConfigureManager();
        JXAppConfigureParam configureParam = appConfigureManager.toParam();
        configureParam.panoramaNormalType = param;
        //保存
        appConfigureManager.applyParam(configureParam);
        // Same read-modify-apply pattern as setPanoramaEnabled: fetch the current client settings,
        // change one field, apply the whole object.
        VftSocketServer myWebSocketServer = componentProvider.getResourceLoader();
        CameraState newState = myWebSocketServer.getClientSettings();
        newState.panoramaNormalType = param;
        myWebSocketServer.applySettings(newState, true, false);
    }

    @Override
    public void onAngleChanged(int devicePixelRatio) {

    }

    @Override
    public void restorePanoramaStateOnResume() {
    }
    @Override
    public boolean supportsPanoramaMode() {
        // Both this and supportsRecording report false unconditionally for this module.
        return false;
    }
    @Override
    public boolean supportsRecording() {
        return false;
    }
    @Override
    public boolean isGranted(){
        // Before initPanorama creates bleHelper, this reports false. Afterwards it is true
        // whenever the helper's send state is anything other than 1.
        boolean granted = bleHelper == null ? false : bleHelper.getSendState() != 1;
        return granted;
    }
    /**
     * 全景拍摄功能初始化
     */
    @Override
    public void initPanorama() {
        // 获取必需的实例引用，包括全景拍摄部分所需的引用
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        // cameraManager and context come from the base module and must already be set.
        // panoramaSettings is rebuilt on every call, so green and blue always reflect the saved
        // configuration at that moment.
        AppConfigureManager appConfigureManager = cameraManager.getAppConfigureManager();

        panoramaSettings = new RgbColor();
        panoramaSettings.red = 1;
        JXAppConfigureParam panoramaParam = appConfigureManager.toParam();
        panoramaSettings.green = panoramaParam.panoramaNormalType;
        panoramaSettings.blue = panoramaParam.panoramaSeparatedType;

        // 全景动画展示UI的初始化
        if (previewPresenter == null) {
            // The presenter is created once and then reused; a later call only hides its image
            // view. Listeners are registered again on every call, so the count and image views
            // always point at this instance.
            previewPresenter = new PanoramaLayout(
                    context,
                    PanoramaController.this
                    );
        } else {
            previewPresenter.hideImageView();
        }
        previewPresenter.getCountView().setListener(this);
        previewPresenter.getImageView().setListener(this);

        JXNcnnFramework ncnnFramework = cameraManager.getNcnnFramework();
        // 全景拍摄助手的初始化
        if (panoramaHelper == null) {
            // The panorama helper, BLE helper and countdown helper are each created only on the
            // first call and kept for later calls. The countdown view is looked up every time but
            // used only when the manager is first built.
            panoramaHelper = new JXPanoramaHelper(context, ncnnFramework, PanoramaController.this);
        }

        // 蓝牙控制助手的初始化
        if (bleHelper == null) {
            bleHelper = new BleHelper(bleConnectionManager);
        }

        // 倒计时拍照
        JXCountDownView countDownView = componentProvider.getRecorderParams().getCountDownView();
        if (countDownHelper == null) {
            countDownHelper = new CountDownManager(countDownView, this);
        }
    }
    /**
     * 进行全景部分的UI初始化
     */
    @Override
    public void onResume() {
        // attachRootLayout dereferences previewPresenter, so initPanorama must have run before the
        // first resume. refreshThemeView posts its work 100 ms later on the main thread.
        super.onResume();
        restorePanoramaState();

        // 设置UI根视图
        attachRootLayout(previewPresenter.getRootLayout());
        // mode部分的全景模式UI初始化
        refreshThemeView();
    }
    /**
     * 全景动画展示相关的UI隐藏
     */
    @Override
    public void onPause() {
        // Pausing only hides the result image. Stopping a running capture on pause happens in
        // onNotification.
        previewPresenter.hideImageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDataReceived(int cmd, JXDeviceModel connectedDevice, byte[] payload, DeviceMessage message) {
        // When the module is inactive, the message is dropped entirely, including the BLE helper
        // analysis further down.
        if (!active) {
            return;
        }

        // 当全景拍摄没有停止时
        if (panoramaHelper.isActive()) {

            // Stop commands are accepted only while a capture runs, and they depend on the
            // transport mode. In mode two, 16389 stops the capture unless it is composing. In mode
            // one, 48 does the same.
            if (connectedDevice.isTransportModeTwo()) {
                // 做取消处理
                if (cmd == 16389 && !panoramaHelper.isComposing()) {
                    panoramaHelper.stopCapture();
                } else if (cmd == 16421) {
                    // 当过来的值为2或3，则表示全景拍摄中出问题，直接停止全景拍摄流程
                    int venType = (Integer) message.rawExtra.get("panorama_valueKey");
                    if (venType == 2 || venType == 3) {
                        ThreadUtils.runOnMainThreadDelayed(200L, new Runnable() {
                            @Override
                            public void run() {
                                getPanoramaHelper(PanoramaController.this).stopCapture();
                            }
                        });
                    }
                }
            } else if (connectedDevice.isTransportModeOne()) {
                // 收到停止指令，并且未在合成时，直接停止全景拍摄流程
                if (cmd == 48 && !panoramaHelper.isComposing()) {
                    panoramaHelper.stopCapture();
                }
            }
        }

        // 对蓝牙返回的数据进行分析，需要拍照时触发全景图片的拍摄
        if (bleHelper.handleReceived(cmd, connectedDevice, payload, message)) {
            panoramaHelper.triggerDelayedCapture();
        }
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel model) {
        // A disconnect is ignored while the module is inactive. Otherwise a running capture is
        // stopped, with no check for composition.
        if (!active) {
            return;
        }
        if (panoramaHelper.isActive()) {
            panoramaHelper.stopCapture();
        }
    }

    @Override
    public void onComposeNotReady(JXPanoramaConfigure configure) {

    }

    @Override
    public void onPollingTrigger(int pollingTimeout, int maxDuration, JXPanoramaConfigure configure) {
        // The polling arguments are not read. The only check is whether a device is still
        // connected. With none, the capture is stopped and a toast shown on the main thread,
        // oriented by the storage helper's rotation. With a device connected, the BLE helper stops
        // sending.
        JXDeviceModel connDevice = BleConnectionManager.getInstance().getConnectedModel();
        if (connDevice == null) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(getLogTag(), logPrefix + "当前没有连接蓝牙设备，所以现在关闭全景拍照流程");
                    panoramaHelper.stopCapture();
                    int orientation = componentProvider.getStorageHelper().getRotation();
                    String tips = context.getResources().getString(R.string.panorama_disconnection);
                    ToastUtils.showToastOriented(context, tips, orientation);
                }
            });
        } else {
            bleHelper.stopSending();
        }
    }

    /**
     * 全景拍摄异常时提示并停止拍摄流程
     */
    @Override
    public void onCaptureError(int type, int count, JXPanoramaConfigure configure) {
        // Orientation and message text are resolved on the calling thread. The toast and the stop
        // are posted to mainHandler together, so they run in that order on the main thread.
        final int orientation = OrientationManager.getInstance().getOrientation();
        final String tips = context.getResources().getString(R.string.panorama_abnormal);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastOriented(getActivityContext(PanoramaController.this), tips, orientation);
                panoramaHelper.stopCapture();
            }
        });
    }

    /**
     * 所有图片拍摄完毕，开始合成全景图片
     */
    @Override
    public void onAllImagesTaken(JXPanoramaConfigure configure) {
        // Composition runs on the device info's async executor over the helper's own image list.
        // Its outcome comes back through onComposeStart, onComposeSuccess or onComposeFailed.
        ArrayList<JXPanoramaImageModel> imageList = panoramaHelper.getImageList();
        AsyncExecutor executor = componentProvider.getDeviceInfo().getAsyncExecutor();
        panoramaHelper.composeImages(executor, imageList);
    }

    /**
     * 向设备发送下一个拍摄位置的姿态设置指令
     */
    @Override
    public void onSendPosition(int position, int total, byte[] positionData, JXPanoramaConfigure configure) {
        // The device is checked again before every position. A disconnect stops the capture here,
        // so no position is sent. Otherwise the progress is shown as position of total, the
        // orientation updated, and the payload logged in hex before it is sent.
        int orientation = OrientationManager.getInstance().getOrientation();
        if (BleConnectionManager.getInstance().getConnectedModel() == null) {
            String tips = context.getResources().getString(R.string.panorama_disconnection);
            ToastUtils.showToastOriented(context, tips, orientation);
            panoramaHelper.stopCapture();
            return;
        }
        previewPresenter.showPositionProgress(position, total);
        previewPresenter.updateOrientation(orientation, false);
        LogHelper.log("全景助手 - 发送姿态设置指令 - 位置数据：", ByteConverter.toHexString(positionData), logTag);
        bleHelper.sendPosition(positionData);
    }

    // 单张全景图片添加后的处理
    @Override
    public void onImageAdded(JXPanoramaImageModel imageModel, JXPanoramaConfigure configure) {
        final File imageFile = imageModel.imageFile;
        // 需要时直接保存至手机图册
        boolean isSavePictureItemToAlbum = configure.isSavePictureItemToAlbum;
        // startPanoramaCapture always sets isSavePictureItemToAlbum to false, so runs started
        // there skip this branch.
        if (isSavePictureItemToAlbum) {
            AsyncExecutor executor = componentProvider.getDeviceInfo().getAsyncExecutor();

            executor.execute(new AsyncExecutor.Task<Bitmap>() {
                public AppConfigureManager appConfigureManager;
                public JXAppConfigureParam configureParam = (appConfigureManager = getCameraService(PanoramaController.this).getAppConfigureManager()).toParam();
            });
        }
    }

    @Override
    public void onComposeFailed(JXPanoramaConfigure configure) {
        // The capture is stopped before the failure toast is shown.
        LogUtils.debug(logTag, "全景 - 全景图片合成失败");
        panoramaHelper.stopCapture();
        int orientation = OrientationManager.getInstance().getOrientation();
        ToastUtils.showToastOriented(context, context.getResources().getString(R.string.panorama_synthesizing_fail), orientation);
    }

    @Override
    public void onCaptureStarted(JXPanoramaConfigure configure) {
        // Prepares the camera for the run: the manual parameter and frame choice panels are
        // hidden, the shutter is enabled, zoom is reset and continuous focus is started where
        // those managers exist. The send state is then reset and the device told that panorama
        // mode is on. onCaptureStopped reverses the shutter, send and flag steps.
        previewPresenter.hideImageView();

        CameraOverlayManager recorderParams = componentProvider.getRecorderParams();
        if (recorderParams != null) {
            recorderParams.hideManualParameter();
            recorderParams.hideVideoFrameChoice();
            recorderParams.getCameraBottomView().getTakeImageBtn().enableShutter();
        }
        JXZoom jxZoom = cameraManager.getZoomManager();
        if (jxZoom != null) {
            jxZoom.resetZoom();
        }
        FocusManager jxFocus = cameraManager.getFocusManager();
        if(jxFocus != null) {
            jxFocus.startContinuousFocus();
        }
        resumeCameraState();
        bleHelper.resetSend();

        setPanoramaEnabled(true);
    }

    @Override
    public void onComposeStart(JXPanoramaConfigure configure) {
        // The count view is hidden and replaced by the synthesis dialog, whose 60 000 ms timeout
        // runs from this point. The BLE helper is then told to start sending.
        previewPresenter.hideCountView();
        showSynthesisDialog();
        bleHelper.startSend();
    }
    /**
     * 根据图片字节帧生成bitmap并保存到缓存，用于全景合成
     */
    @Override
    public void onByteFrame(final ByteBuffer bytes, final int dataWidth, final int dataHeight) {
        // self is captured so onPostResult can reach the helper through the static accessor. The
        // rotation is read inside the background task, when the frame is converted.
        final PanoramaController self = this;
        ReportHelper.report("全景拍照 - 图片拍摄完毕  宽度：", dataWidth, " 高度：", dataHeight, logTag);

        AsyncExecutor executor = componentProvider.getDeviceInfo().getAsyncExecutor();
        executor.execute(new AsyncExecutor.Task<File>() {
            @Override
            public File doInBackground() {
                Bitmap originalBitmap = null;

                int screenOrientation = getUiManager(PanoramaController.this).getStorageHelper().getRotation();
                try {
                    // 根据预览界面参数的宽高尺寸生成的bitmap
                    originalBitmap = Bitmap.createBitmap(dataWidth, dataHeight, Bitmap.Config.ARGB_8888);
                    // 把图片数据写入bitmap
                    originalBitmap.copyPixelsFromBuffer(bytes);
                }catch (IllegalArgumentException e) {
                    LogUtils.error(logTag, "opengl拍照生成Bitmap数据崩溃");
                    e.printStackTrace();
                }

                if(originalBitmap != null) {
                    // The frame is converted using the width, height and screen rotation. A null
                    // result from this step is caught by the check below, the same way a failed
                    // creation is.
                    originalBitmap = BitmapFrameUtils.convertFrame(dataWidth, dataHeight, screenOrientation, originalBitmap);
                }
                if(originalBitmap == null) {
                    LogUtils.error(logTag, "opengl拍摄的图片转Bitmap失败！");
                    return null;
                }

                // The bitmap is cached as a file, and the flash turn-off is scheduled before the
                // file is returned. onPostResult then receives this file on its side.
                File bitmapToCacheImageFile = panoramaHelper.saveBitmapToCache(originalBitmap);
                scheduleFlashOff();
                return bitmapToCacheImageFile;
            }

            @Override
            public void onSuccess(File bitmapToCacheImageFile) {
            }

            @Override
            public void onPostResult(File bitmapToCacheImageFile) {
                // A null file still produces a call to addImage, with a null model.
                // moveToNextPosition is called in every case, so the sequence advances even when a
                // frame fails.
                JXPanoramaImageModel panoramaImageModel = null;
                if (bitmapToCacheImageFile != null) {
                    panoramaImageModel = new JXPanoramaImageModel();
                    panoramaImageModel.imageFile = bitmapToCacheImageFile;
                }
                // 全景添加图片的前期处理
                getPanoramaHelper(self).addImage(panoramaImageModel);
                // 告诉全景拍摄对象要转向下一个动作
                getPanoramaHelper(self).moveToNextPosition();
            }
        });
    }

    /**
     * 全景图片合成完毕：异步翻转图片、生成缩略图和展示图并保存，完成后在主线程展示
     */
    @Override
    public void onComposeSuccess(final Bitmap composedBitmap, JXPanoramaConfigure configure) {
        // The result map carries three keys: "thumbnail", "saveFile" and "showBitmap".
        // onPostResult stops the capture first, then shows whichever bitmaps are non-null. The
        // saved file is read from the map but not used there.
        LogUtils.debug(logTag, "全景 - 全景图片合成完毕 - 开始准备异步翻转图片以及生成缩略图、展示图等");
        AsyncExecutor executor = componentProvider.getDeviceInfo().getAsyncExecutor();
        executor.execute(new AsyncExecutor.Task<HashMap>() {
            @Override
            public void onPostResult(HashMap resultMap) {
                LogUtils.debug(getLogTag(), "onMainThread: 展示图片以及更新缩略图");
                Bitmap thumbnail = (Bitmap) resultMap.get("thumbnail");
                File saveFile = (File) resultMap.get("saveFile");
                Bitmap showBitmap = (Bitmap) resultMap.get("showBitmap");
                panoramaHelper.stopCapture();
                if (showBitmap != null) {
                    LogUtils.debug(logTag, "全景 - 显示合成结果展示图");
                    int orientation = OrientationManager.getInstance().getOrientation();
                    previewPresenter.showComposedImage(showBitmap, orientation);
                }
                if (thumbnail != null) {
                    LogUtils.debug(logTag, "全景 - 更新左下角缩略图");
                    componentProvider.getRecorderParams().updateThumbnail(thumbnail);
                }
            }

            @Override
            public HashMap doInBackground() {
                SingleCameraManager singleDeviceManager = getDeviceCamera(PanoramaController.this).getSingleDeviceManager();
                int rotation = componentProvider.getStorageHelper().getRotation();
                LogUtils.debug(logTag, "全景 - 开始处理翻转合成的图片");
                boolean isFront = singleDeviceManager.isFrontCamera();
                Bitmap flippedBitmap;
                // The front camera flips the composite horizontally. The back camera uses it
                // unchanged. The flipped image is the one that is saved and thumbnailed; only the
                // display copy is rotated below.
                if (isFront) {
                    LogUtils.debug(logTag, "全景 - 当前是前置摄像头，将把全景图片进行水平翻转");
                    flippedBitmap = BitmapUtils.flipHorizontal(composedBitmap, false);
                } else {
                    LogUtils.debug(logTag, "全景 - 当前是后置摄像头，不需要将全景图片进行翻转");
                    flippedBitmap = composedBitmap;
                }
                LogUtils.debug(logTag, "全景 - 开始处理翻转后的图片进行缩略图生成 以及 屏幕展示的合成图片旋转");
                Bitmap thumbnail = null;
                Bitmap showBitmap;
                File saveFile;
                if (flippedBitmap != null) {
                    thumbnail = ThumbnailLoader.createThumbnail(flippedBitmap);
                    // With rotation 3, either camera yields a 270-degree display image. Any other
                    // rotation yields 90 degrees. For example, a back camera at rotation 1 falls
                    // through to the 90-degree branch.
                    if (singleDeviceManager.isFrontCamera() && rotation == 3) {
                        LogUtils.debug(logTag, "全景 - 当前是前置摄像头并且状态栏往左，将把图片旋转270度生成展示图");
                        showBitmap = BitmapUtils.rotate(flippedBitmap, 270, false);
                    } else if (singleDeviceManager.isBackCamera() && rotation == 3) {
                        LogUtils.debug(logTag, "全景 - 当前是后置摄像头并且状态栏往右边，将把图片旋转270度生成展示图");
                        showBitmap = BitmapUtils.rotate(flippedBitmap, 270, false);
                    } else {
                        LogUtils.debug(logTag, "全景 - 将把图片旋转90度生成展示图");
                        showBitmap = BitmapUtils.rotate(flippedBitmap, 90, false);
                    }
                    ShootConfig shootConfig = componentProvider.getSettingsHelper().getShootConfig();
                    // Metadata is saved only when the stored configuration enables it and
                    // CapabilityChecker reports it available.
                    boolean saveMetadata = cameraManager.getAppConfigureManager().toParam().saveMetadata && CapabilityChecker.isAvailable(context);
                    ImageSaver.Options saveOptions = new ImageSaver.Options();
                    saveOptions.saveMetadata = saveMetadata;
                    saveOptions.shootConfig = shootConfig;
                    saveFile = ImageSaver.save(context, flippedBitmap, saveOptions);
                    if (saveFile != null) {
                        LogUtils.debug(logTag, "全景 - 异步处理翻转图片以及生成缩略图、展示图等 完成");
                    }
                } else {
                    // A null flipped bitmap leaves every value in the map null except the
                    // thumbnail, which was already null. onPostResult then shows nothing.
                    showBitmap = null;
                    saveFile = null;
                }
                HashMap resultMap = new HashMap<>();
                resultMap.put("thumbnail", thumbnail);
                resultMap.put("saveFile", saveFile);
                resultMap.put("showBitmap", showBitmap);
                return resultMap;
            }
        });
    }

    /**
     * Only acts when the camera parameter mode is 2. Each call creates a new Timer that turns the
     * flash off 100 ms later on the Timer's own thread, not the main thread.
     */
    public void scheduleFlashOff(){
        if(CameraSettingsManager.getInstance().toCameraParams().mode == 2) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    getCameraManager(PanoramaController.this).getFlashManager().turnOffFlash();
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 100L);
        }
    }

    @Override
    public void onCaptureStopped(JXPanoramaConfigure configure) {
        LogUtils.debug(logTag, "全景 - 全景拍照流程结束 - 可能正常结束，也可能出错结束");

        CameraOverlayManager recorderParams = componentProvider.getRecorderParams();
        // This mirrors onCaptureStarted: the shutter is disabled, the synthesis dialog dismissed
        // and the count view hidden. The camera state is reset before the BLE and device flags are
        // cleared.
        recorderParams.getCameraBottomView().getTakeImageBtn().disableShutter();
        dismissSynthesisDialog();
        previewPresenter.hideCountView();

        resetCameraState();
        JXDeviceModel device = BleConnectionManager.getInstance().getConnectedModel();
        // With no connected device only sendMode(0) is skipped; sending is finished, the frame
        // choice hidden and the panoramaing flag cleared on every path.
        bleHelper.finishSend();
        if (device != null) {
            bleHelper.sendMode(0);
        }

        recorderParams.hideVideoFrameChoice();
        setPanoramaEnabled(false);
    }

    /**
     * 刷新全景模式按钮
     */
    public final void refreshThemeView() {
        // Runs 100 ms later on the main thread. It returns early when the component provider,
        // recorder params or top view are missing. Otherwise it applies the stored normal type,
        // then calls onPanoramaClick.
        ThreadUtils.runOnMainThreadDelayed(100L, new Runnable() {
            @Override
            public void run() {
                if (getUiHelper(PanoramaController.this)== null) {
                    return;
                }
                if (getUiManager(PanoramaController.this).getRecorderParams() != null && getUiFacade(PanoramaController.this).getRecorderParams().getCameraTopView() != null) {
                    JXCameraTopView cameraTopView = getUiNavigator(PanoramaController.this).getRecorderParams().getCameraTopView();
                    cameraTopView.applyPanoramaMode(getPanoramaSettings(PanoramaController.this).green);
                    cameraTopView.onPanoramaClick();
                }
            }
        });
    }
    /**
     * 显示合成中的LoadingDialog
     */
    public final void showSynthesisDialog() {
        // The dialog is created once and reused until dismissSynthesisDialog clears it. A new
        // instance therefore gets a new timeout listener that calls notifySynthesisTimeout.
        if (synthesisDialog == null) {
            synthesisDialog = new LoadingDialog(
                    getBaseContext(PanoramaController.this),
                    synthesisTimeoutMs,
                    new LoadingDialog.TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            notifySynthesisTimeout(PanoramaController.this);
                        }
                    }
            );
        }
        synthesisDialog.show();
        Resources resources = getHostContext(PanoramaController.this).getResources();
        // The message is set after show. Only orientations 3 and 2 get a setLayoutAlpha call, with
        // that orientation.
        synthesisDialog.setMessage(resources.getString(R.string.panorama_synthesizing));

        int orientation = OrientationManager.getInstance().getOrientation();
        if (orientation == 3 || orientation == 2) {
            synthesisDialog.setLayoutAlpha(orientation, false);
        }
    }
    /**
     * 关闭合成中的LoadingDialog
     */
    public final void dismissSynthesisDialog() {
        // Cancelling and clearing the field means the next composition builds a new dialog. A
        // second call does nothing.
        if (synthesisDialog != null) {
            synthesisDialog.cancel();
            synthesisDialog = null;
        }
    }
    /**
     * 告知全景流程 - 合成图片事件超时
     */
    public static void notifySynthesisTimeout(PanoramaController self) {
        // Static bridge used by the dialog's timeout listener to reach this instance.
        self.showSynthesisTimeout();
    }
    /**
     * 全景流程 - 合成图片事件超时提示，以及强制全景停止拍摄流程
     */
    public final void showSynthesisTimeout() {
        // The toast is always shown. The stop is skipped when the helper has not been created yet.
        Resources resources = context.getResources();
        String tips = resources.getString(R.string.panorama_synthesis_timeout);
        int orientation = OrientationManager.getInstance().getOrientation();
        ToastUtils.showToastOriented(context, tips, orientation);
        if(panoramaHelper != null) {
            panoramaHelper.stopCapture();
        }
    }
    /**
     * 告知设备 - 开始 / 停止 全景拍摄
     */
    public final void setPanoramaEnabled(boolean enabled) {
        // Reads the current client settings, sets panoramaing and applies them with the same flags
        // onMode uses. Other fields are left as they were.
        VftSocketServer myWebSocketServer = componentProvider.getResourceLoader();
        CameraState newState = myWebSocketServer.getClientSettings();
        newState.panoramaing = enabled;
        myWebSocketServer.applySettings(newState, true, false);
    }
    /**
     * 通过相机进行全景单张拍照
     */
    public final void takePanoramaPicture() {
        LogUtils.debug(logTag, logPrefix + "拍照");

        // Flash is requested only when the media source's mode is 2. Every picture taken here uses
        // pictureType 2.
        boolean isChecked = componentProvider.getMediaSource().getParams().mode == 2;
        // 初始化相机请求参数配置
        JXCameraPictureConfigure config = new JXCameraPictureConfigure();
        config.pictureType = 2;
        config.isOpenPhotoFlash = isChecked;

        cameraManager.picture_takePicture(config);
    }
    /**
     * 分隔拍摄时启动定时拍照，否则直接拍照
     */
    @Override
    public void onTakePicture(int type, int count, JXPanoramaConfigure configure) {
        // Separated themes wait for the countdown, using the configure's separated_fixedTimeType.
        // Normal themes shoot at once through takePanoramaPicture.
        if (configure.judge_isThemeTypeSeparated()) {
            countDownHelper.start(context, configure.separated_fixedTimeType);
        } else {
            takePanoramaPicture();
        }

    }

    /**
     * 返回操作：全景拍摄进行中时先停止拍摄
     */
    @Override
    public boolean onBackPressed() {
        // Returns false after stopping a running capture, and true when nothing was running. It
        // stops even during composition.
        if (panoramaHelper.isActive()) {
            panoramaHelper.stopCapture();
            return false;
        }
        return true;
    }

    /**
     * 相机界面暂停时停止正在进行的全景拍摄
     */
    @Override
    public void onNotification(String action, Intent intent) {
        // Only this action string is handled. It stops a running capture, and a null helper is
        // skipped.
        if (action.equals("Key_CameraActivity_OnPause")) {
            JXPanoramaHelper helper = this.panoramaHelper;
            if (helper != null && helper.isActive()) {
                this.panoramaHelper.stopCapture();
            }
        }
    }

    @Override
    public boolean isFlashAvailable(){
        // This and the six predicates below return true unconditionally.
        return true;
    }
    @Override
    public boolean isGridVisible(){
        return true;
    }
    @Override
    public boolean isWhiteBalanceAuto() {
        return true;
    }
    @Override
    public boolean isShutterEnabled() {
        return true;
    }
    @Override
    public boolean isPreviewVisible() {
        return true;
    }
    @Override
    public boolean isModeSwitchVisible() {
        return true;
    }
    @Override
    public boolean isTopViewVisible() {
        return true;
    }

    /**
     * These accessors all return the same componentProvider field, so switching between them does
     * not change behavior.
     */
    public static ComponentProvider getUiView(PanoramaController activity) {
        return activity.componentProvider;
    }

    public static ComponentProvider getUiManager(PanoramaController activity) {
        return activity.componentProvider;
    }

    public static ComponentProvider getUiFacade(PanoramaController activity) {
        return activity.componentProvider;
    }

    /**
     * 获取context引用
     */
    public static Context getModuleContext(PanoramaController activity) {
        // Every context accessor in this class returns the same context field.
        return activity.context;
    }
    /**
     * 获取全景控制器与蓝牙底层交互的帮助类实例引用
     */
    public static JXPanoramaHelper getPanoramaHelper(PanoramaController activity) {
        return activity.panoramaHelper;
    }

    /**
     * 获取全景拍摄 - UI相关的表现映射类
     */
    public static PanoramaLayout getPreviewPresenter(PanoramaController activity) {
        return activity.previewPresenter;
    }

    /**
     * 获取全景拍摄选择的设定
     */
    public static RgbColor getPanoramaSettings(PanoramaController activity) {
        return activity.panoramaSettings;
    }

    public static ComponentProvider getUiState(PanoramaController activity) {
        return activity.componentProvider;
    }

    public static ComponentProvider getUiHelper(PanoramaController activity) {
        return activity.componentProvider;
    }

    public static ComponentProvider getUiBinder(PanoramaController activity) {
        return activity.componentProvider;
    }
    public static ComponentProvider getUiNavigator(PanoramaController activity) {
        return activity.componentProvider;
    }

    /**
     * Every camera-manager accessor returns the same cameraManager field.
     */
    public static JXCameraManager getCameraController(PanoramaController activity) {
        return activity.cameraManager;
    }

    public static ComponentProvider getUiPanel(PanoramaController activity) {
        return activity.componentProvider;
    }
    public static Context getActivityContext(PanoramaController activity) {
        return activity.context;
    }

    public static ComponentProvider getUiPresenter(PanoramaController activity){return activity.componentProvider;}

    /**
     * 获取cameraManager的引用实例
     */
    public static JXCameraManager getCameraService(PanoramaController activity) {
        return activity.cameraManager;
    }

    public static JXCameraManager getCameraManager(PanoramaController activity) {
        return activity.cameraManager;
    }

    /**
     * 获取context引用
     */
    public static Context getAppContext(PanoramaController activity) {
        return activity.context;
    }
    /**
     * Returns the logTag constant; the anonymous runnables use it for their log calls.
     */
    public static String getLogTag() {
        return logTag;
    }

    /**
     * 获取context引用
     */
    public static Context getBaseContext(PanoramaController activity) {
        return activity.context;
    }

    public static JXCameraManager getDeviceCamera(PanoramaController activity) {
        return activity.cameraManager;
    }

    /**
     * 获取context引用
     */
    public static Context getHostContext(PanoramaController activity) {
        return activity.context;
    }
}
