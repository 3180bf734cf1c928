/*
 * Runs a multi-shot panorama capture with a connected Bluetooth device that turns the camera
 * between positions. prepareModule must run first, because it creates the page, helper, device
 * controller and countdown that every other method uses. startPanoramaCapture fills a
 * JXPanoramaConfigure and hands it to panoramaHelper, which then calls back into this class.
 * onMoveCommand sends position bytes, onPollingTick queries the device, and onDeviceData passes
 * replies to panoramaCommander so a handled reply triggers a delayed shot. Each shot goes through
 * onTakePicture, takePanoramaPicture and onImageBuffer, and the frames are then composed, saved
 * and shown in onComposeSuccess. panoramaHelper.isCapturing is the shared state that gates
 * gestures, device data and most capability queries.
 */
package panorama;

import app.util.LogUtil;

import app.ble.BleManager;

import common.ImageRotator;

import app.gl.Logger;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import app.device.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.panorama.JXPanoramaImageCountView;
import com.pelrono.dratanix.components.camera.panorama.JXShowPanoramaImageView;
import com.pelrono.dratanix.components.other.JXCountDownView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;
import com.pelrono.dratanix.module.panorama.model.JXPanoramaImageModel;
import com.pelrono.dratanix.module.panorama.other.JXPanoramaConfigure;
import com.pelrono.dratanix.module.panorama.other.JXPanoramaHelper;

import app.camera.pages.PanoramaPage;
import app.camera.ui.CameraLayoutController;
import app.camera3.CameraSettings;
import camera3.CameraSessionManager;
import app.config4.AppConfigManager;
import app.debug.LogUtils;
import app.dialog.LoadingDialog;
import app.panorama.PanoramaController;
import app.util.ByteUtils;
import app.util.DisplayUtils;
import app.util.FileSaver;
import app.util.StoragePaths;
import app.util.TaskRunner;
import app.util.ThreadUtils;
import app.util.ThumbnailLoader;

import focus.FocusManager;


import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import protocol.FrameInfo;

import app.camera.callback.OptionalCallback;

import toast.ToastUtils;

import ui.countdown.CountDownManager;

public class PanoramaModule extends BaseCameraModule implements JXPanoramaHelper.PanoramaListener ,
        JXPanoramaImageCountView.CloseListener,
        JXShowPanoramaImageView.PanoramaCloseListener,
        CountDownManager.CountDownListener {
    public static final String TAG = PanoramaModule.class.getSimpleName();
    public static final String LOG_PREFIX = "全景 - ";
    /**
     * Timeout handed to the synthesis LoadingDialog; when it fires, reportSynthesisTimeout shows a
     * toast and stops the capture.
     */
    public static final int SYNTHESIS_TIMEOUT_MS = 60_000;


    /**
     * Created once in prepareModule and reused afterwards; later calls only hide its result view.
     */
    public PanoramaPage panoramaView;
    public CountDownManager countdownTimer;
    /**
     * Sends position, query, start, stop and mode commands to the device; its mode is also what
     * isClosed reports on.
     */
    public PanoramaController panoramaCommander;
    /**
     * Theme and sub-types picked by the user, rebuilt from the stored configuration on every
     * prepareModule and copied into each new capture configuration by startPanoramaCapture;
     * onModeSelected updates normalType.
     */
    public JXPanoramaConfigure themeSettings;
    /**
     * Created lazily by showSynthesisProgress and set back to null by cancelProgressDialog, so
     * each synthesis gets a new dialog with a fresh timeout.
     */
    public LoadingDialog progressDialog;
    /**
     * Drives the capture steps; its isCapturing flag gates the shutter, device data and several
     * capability checks in this class.
     */
    public JXPanoramaHelper panoramaHelper;

    /**
     * The page, helper, controller and countdown are each created only when null, so repeated
     * calls keep the existing instances. themeSettings, by contrast, is replaced on every call:
     * themeType is fixed at 1, and the normal and separated sub-types are read from the stored
     * startPage and maxPages values.
     */
    @Override
    public void prepareModule() {
        BleManager bleManager = BleManager.getInstance();

        AppConfigManager configureManager = cameraManager.getAppConfigureManager();
        themeSettings = new JXPanoramaConfigure();
        themeSettings.themeType = 1;

        JXAppConfigureParam param = configureManager.toParam();
        themeSettings.normalType = param.startPage;
        themeSettings.separatedType = param.maxPages;

        if (panoramaView == null) {
            panoramaView = new PanoramaPage(context, this);
        }else {
            panoramaView.hideShowPanoramaView();
        }

        // Listeners are attached on every call, so close clicks on the count view and on the
        // result view reach this module.
        panoramaView.getImageCountView().setListener(this);
        panoramaView.getShowPanoramaView().setCloseListener(this);

        JXNcnnFramework ncnnFramework = cameraManager.getNcnnFramework();


        if (panoramaHelper == null) {
            panoramaHelper = new JXPanoramaHelper(context, ncnnFramework, this);
        }


        if (panoramaCommander == null) {
            panoramaCommander = new PanoramaController(bleManager);
        }

        // This view is used only the first time, when countdownTimer is still null.
        JXCountDownView countDownBottomView = host.getFaceDetector().getCountDownView();


        if (countdownTimer == null) {
            countdownTimer = new CountDownManager(countDownBottomView, this);
        }
    }

    /**
     * A missing device ends the gesture with a rotated toast. A portrait phone with a category 1
     * device ends it with a plain toast. Otherwise startOrStopRecording gets a callback that is
     * enabled only while no capture runs and that hides the result view on detach.
     */
    @Override
    public void onGestureStart() {
        Logger.info(TAG, LOG_PREFIX + "触发 拍照(视频)按钮点击方法");
        JXDeviceModel model = BleManager.getInstance().findConnectedModel();
        if ( model == null ) {
            String message = context.getResources().getString(
                    R.string.toast_connect_pleaseConnectDevice);
            int state = OrientationManager.getInstance().getState();
            ToastUtils.showRotated(context, message, state);
            return;
        }

        if ( host.getCaptureProvider().isPortrait() && model.isCategory1() ) {
            String message = context.getResources().getString(
                    R.string.toast_setting_pleaseLandscapePhone);
            ToastUtils.show(context, message);
            return;
        }

        startOrStopRecording(new OptionalCallback() {
            @Override
            public boolean isEnabled() {
                return !panoramaHelper.isCapturing();
            }

            @Override
            public void onDetach() {
                panoramaView.hideShowPanoramaView();
            }
        });
    }

    @Override
    public void onStop() {
        panoramaView.hideShowPanoramaView();
    }

    @Override
    public boolean isSessionActive() {
        return true;
    }

    /**
     * Only the activity-pause action matters here; a running capture is stopped. The null check
     * covers a pause that comes before prepareModule has created the helper.
     */
    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        if (action.equals("Key_CameraActivity_OnPause")) {
            if (panoramaHelper != null ) {
                if (panoramaHelper.isCapturing()) {
                    panoramaHelper.stopCapture();
                }
            }
        }
    }

    @Override
    public int getDefaultPhotoType() {
        return 103;
    }

    @Override
    public int getDefaultRecordType() {
        return 103;
    }

    /**
     * After the base sync, beauty and filter are reset and the panorama page becomes the preview;
     * the top bar mode is set later by refreshPreviewAfterDelay.
     */
    @Override
    public void syncCameraState() {
        super.syncCameraState();

        resetBeautyAndFilter();
        setPreviewView(panoramaView.createView());

        refreshPreviewAfterDelay();
    }

    /**
     * Posts a 100 ms delayed update that shows themeSettings.normalType in the top view. The host,
     * the layout controller and the top view are each null-checked because they are read only when
     * the runnable fires.
     */
    public final void refreshPreviewAfterDelay() {
        ThreadUtils.runOnMainThreadDelayed(100L, new Runnable() {
            @Override
            public void run() {
                if (host != null && host.getFaceDetector() != null) {
                    if (host.getFaceDetector().getCameraTopView() != null) {
                        host.getFaceDetector().getCameraTopView().setPanoramaMode(themeSettings.normalType);
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the inherited switching flag is set; otherwise a running capture is
     * stopped.
     */
    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel current, ArrayList<JXDeviceModel> models) {
        if ( !switching ) {
            return;
        }

        if (panoramaHelper.isCapturing()) {
            panoramaHelper.stopCapture();
        }
    }

    /**
     * Runs at the end of every flow, successful or failed. It dismisses the synthesis dialog,
     * hides the count view and refreshes the bottom bar. Only while a device is still connected
     * does it also stop the device and set the controller mode to 0.
     */
    @Override
    public void onFlowReset(JXPanoramaConfigure configure) {
        Logger.info(TAG, LOG_PREFIX + "全景拍照流程结束 - 可能正常结束，也可能出错结束");
        cancelProgressDialog();
        panoramaView.hideImageCountView();
        refreshBottomBar();

        if (BleManager.getInstance().findConnectedModel() == null) {
            return;
        }

        panoramaCommander.stop();
        panoramaCommander.setMode(0);
    }

    /**
     * Puts the camera into a known state for a new sweep: popups closed, zoom reset, continuous
     * autofocus started, layout updated and the device controller reset. The zoom and focus
     * managers are null-checked before use.
     */
    @Override
    public void onCaptureStart(JXPanoramaConfigure configure) {
        panoramaView.hideShowPanoramaView();

        CameraLayoutController layoutController = host.getFaceDetector();
        if ( layoutController != null ) {
            layoutController.hideAllPopups();
        }

        JXZoom zoomManager = cameraManager.getZoomManager();
        if ( zoomManager != null ) {
            zoomManager.resetCurrentZoom();
        }

        FocusManager focusManager = cameraManager.getFocusManager();
        if ( focusManager != null ) {
            focusManager.startContinuousAutoFocus();
        }

        updateLayoutForMode();
        panoramaCommander.reset();
    }

    /**
     * Works as a toggle. A running capture is stopped unless composition is under way, in which
     * case nothing happens. With no capture running, a new one is started.
     */
    @Override
    public void onCameraError() {
        if ( panoramaHelper.isCapturing() ) {
            if ( panoramaHelper.isComposing() ) {
                return;
            }

            panoramaHelper.stopCapture();
        }else {
            startPanoramaCapture();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onModuleStart() {
    }

    @Override
    public boolean isFlashOn() {
        // Inverse of the running state: true only while no panorama capture is running.
        return !isPanoramaRunning();
    }

    /**
     * isConfigured, isTracking and isCaptureEnabled all return the inverse of
     * panoramaHelper.isCapturing, so they change together when a capture starts or stops.
     */
    @Override
    public boolean isConfigured() {
        return !panoramaHelper.isCapturing();
    }

    @Override
    public boolean isTracking() {
        return !panoramaHelper.isCapturing();
    }

    @Override
    public boolean isExposureLocked() {
        return true;
    }

    @Override
    public boolean isFullScreenMode() {
        return true;
    }

    @Override
    public void onCloseClick() {
        panoramaView.hideShowPanoramaView();
    }

    @Override
    public boolean isCaptureEnabled() {
        return !panoramaHelper.isCapturing();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    public boolean isZoomSupported() {
        return true;
    }

    public boolean isFocusSupported() {
        return true;
    }

    /**
     * Returns false before prepareModule has created the controller; after that, true for any
     * controller mode other than 1.
     */
    @Override
    public boolean isClosed() {
        if ( panoramaCommander == null ) {
            return false;
        }

        return panoramaCommander.getMode() != 1;
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public void onCaptureFailed(JXPanoramaConfigure configure) {

    }

    /**
     * Frames are ignored unless switching is set. While a capture runs, certain frames end it,
     * depending on the device category. Every frame is then offered to the controller, whether
     * capturing or not.
     */
    @Override
    public void onDeviceData(int index, JXDeviceModel model, byte[] bytes, FrameInfo frame) {
        if ( !switching ) {
            return;
        }

        if ( panoramaHelper.isCapturing() ) {
            if ( model.isCategory2() ) {
                // Category 2: index 16389 stops the capture at once, except while composing.
                if ( index == 16389 && !panoramaHelper.isComposing() ) {
                    panoramaHelper.stopCapture();
                } else if ( index == 16421 ) {
                    // The state comes from the frame's extras map; values 2 and 3 stop the capture
                    // 200 ms later on the main thread.
                    Integer panoramaState = (Integer) frame.extras.get("panorama_valueKey");
                    if (panoramaState == 2 || panoramaState == 3) {
                        ThreadUtils.runOnMainThreadDelayed(200L, new Runnable() {
                            @Override
                            public void run() {
                                panoramaHelper.stopCapture();
                            }
                        });
                    }
                }
            }else if ( model.isCategory1() ) {
                // Category 1: index 48 stops the capture, except while composing.
                boolean shouldStop = index == 48 && !panoramaHelper.isComposing();
                if ( shouldStop ) {
                    panoramaHelper.stopCapture();
                }
            }
        }

        // When the controller accepts the frame, the helper schedules the next shot after its
        // configured delay.
        boolean handled = panoramaCommander.handleCommand(index, model, bytes, frame);
        if ( handled ) {
            panoramaHelper.triggerDelayedCapture();
        }
    }

    /**
     * Called by the helper for each position. The normal theme shoots at once; the separated theme
     * first runs the countdown with separated_fixedTimeType, and this module, as the countdown's
     * listener, shoots in onFinished.
     */
    @Override
    public void onTakePicture(int index, int pictureType, JXPanoramaConfigure panoramaConfigure) {
        // The separated theme counts down before each shot
        if ( panoramaConfigure.judge_isThemeTypeSeparated() ) {
            countdownTimer.start(context, panoramaConfigure.separated_fixedTimeType);
        } else {
            takePanoramaPicture();
        }
    }

    /**
     * Orientation and message are read on the calling thread; the toast and the stop are posted to
     * the handler.
     */
    @Override
    public void onPollingTimeout(int pictureType, int count, JXPanoramaConfigure panoramaConfigure) {
        int state = OrientationManager.getInstance().getState();
        String noticeStr = context.getResources().getString(R.string.panorama_abnormal);

        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showRotated(context, noticeStr, state);
                panoramaHelper.stopCapture();
            }
        });
    }

    /**
     * Each tick checks the connection first. With no device, the capture is stopped and a
     * disconnection toast is shown on the main thread, and no query is sent. Otherwise the
     * controller queries the device.
     */
    @Override
    public void onPollingTick(int pictureType, int count, JXPanoramaConfigure panoramaConfigure) {
        BleManager bleManager = BleManager.getInstance();
        if (bleManager.findConnectedModel() == null) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, LOG_PREFIX + "当前没有连接蓝牙设备，所以现在关闭全景拍照流程");
                    panoramaHelper.stopCapture();

                    int postureBase = host.getCaptureProvider().getState();
                    String stringX = context.getResources().getString(R.string.panorama_disconnection);
                    ToastUtils.showRotated(context, stringX, postureBase);
                }
            });
            return;
        }

        panoramaCommander.query();
    }
    @Override
    public void onFinished(int imageCount) {
        takePanoramaPicture();
    }
    @Override
    public void onImageAdded(JXPanoramaImageModel image, JXPanoramaConfigure panoramaConfigure) {
        File imageFile = image.imageFile;

        boolean isSavePictureItemToAlbum = panoramaConfigure.isSavePictureItemToAlbum;
        if ( isSavePictureItemToAlbum ) {
            TaskRunner taskRunner = host.getPreviewConfig().getTaskRunner();
            taskRunner.execute(new TaskRunner.TaskCallback<Bitmap>() {
                public AppConfigManager configureManager = cameraManager.getAppConfigureManager();
                public JXAppConfigureParam param = configureManager.toParam();
            });
        }
    }

    /**
     * The connection is checked again before moving: with no device, a toast is shown and the
     * capture stops. Otherwise the count view moves to index, its progress is oriented to the
     * current state, and the position bytes are logged as hex and sent.
     */
    @Override
    public void onMoveCommand(int index, int pictureType, byte[] bytes, JXPanoramaConfigure panoramaConfigure) {
        int postureBase = OrientationManager.getInstance().getState();

        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel model = bleManager.findConnectedModel();
        if (model == null) {
            String stringX = context.getResources().getString(R.string.panorama_disconnection);
            ToastUtils.showRotated(context, stringX, postureBase);
            panoramaHelper.stopCapture();
            return;
        }

        panoramaView.updateImageCount(index, pictureType);
        panoramaView.setImageCountProgress(postureBase, false);

        LogUtil.logMessage(
                "全景助手 - 发送姿态设置指令 - 位置数据：",
                ByteUtils.bytesToHex(bytes),
                TAG);

        panoramaCommander.sendData(bytes);
    }

    /**
     * Moves the count view's button to index; both the page and the count view are null-checked.
     */
    public void onImageCountChanged(int index, int count) {
        if ( panoramaView != null && panoramaView.getImageCountView() != null ) {
            panoramaView.getImageCountView().setButtonPosition(index, false);
        }
    }

    /**
     * From here until the flow resets, the count view is hidden and the synthesis dialog is shown
     * while the device controller is started.
     */
    @Override
    public void onComposeStart(JXPanoramaConfigure panoramaConfigure) {
        panoramaView.hideImageCountView();
        showSynthesisProgress();
        panoramaCommander.start();
    }

    /**
     * Builds the dialog only when none exists, with a 60 s timeout that calls
     * reportSynthesisTimeout. Only orientation states 3 and 2 get applyViewFlag; any other state
     * keeps the dialog's default layout.
     */
    public final void showSynthesisProgress() {
        if ( progressDialog == null ) {
            progressDialog = new LoadingDialog(context, SYNTHESIS_TIMEOUT_MS, new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    reportSynthesisTimeout();
                }
            });
        }
        progressDialog.show();

        String stringX = context.getResources().getString(R.string.panorama_synthesizing);
        progressDialog.setMessage(stringX);

        int posture = OrientationManager.getInstance().getState();
        if ( posture == 3 || posture == 2 ) {
            progressDialog.applyViewFlag(posture, false);
        }
    }

    /**
     * Stops the capture and shows the synthesis failure toast, rotated to the current orientation.
     */
    @Override
    public void onComposeFailed(JXPanoramaConfigure panoramaConfigure) {
        Logger.info(TAG, LOG_PREFIX + "全景图片合成失败");
        panoramaHelper.stopCapture();

        int postureBase = OrientationManager.getInstance().getState();
        String stringX = context.getResources().getString(R.string.panorama_synthesizing_fail);
        ToastUtils.showRotated(context, stringX, postureBase);
    }

    /**
     * The heavy work runs on the task runner. The composed bitmap is mirrored for the front
     * camera, then a thumbnail, a rotated display copy and a saved file are made, and all three
     * are returned in a map. onSuccess then runs with that map.
     */
    @Override
    public void onComposeSuccess(final Bitmap image, JXPanoramaConfigure panoramaConfigure) {
        Logger.info(TAG, LOG_PREFIX + "全景图片合成完毕 - 开始准备异步翻转图片以及生成缩略图、展示图等");

        TaskRunner taskRunner = host.getPreviewConfig().getTaskRunner();
        taskRunner.execute(new TaskRunner.TaskCallback<HashMap>() {

            @Override
            public HashMap doInBackground() {
                CameraSessionManager singleDeviceManager = cameraManager.getSingleDeviceManager();

                int postureBase = host.getCaptureProvider().getState();

                Logger.info(TAG, LOG_PREFIX + "开始处理翻转合成的图片");

                Bitmap flipped = null;
                // Front camera: the image is mirrored horizontally. Back camera: it is used as is.
                if ( singleDeviceManager.isFrontCamera()) {
                    Logger.info(TAG, LOG_PREFIX + "当前是前置摄像头，将把全景图片进行水平翻转");
                    flipped = ImageRotator.flipHorizontal(image, false);
                } else {
                    Logger.info(TAG, LOG_PREFIX + "当前是后置摄像头，不需要将全景图片进行翻转");
                    flipped = image;
                }

                Logger.info(TAG, LOG_PREFIX + "开始处理翻转后的图片进行缩略图生成 以及 屏幕展示的合成图片旋转");

                Bitmap thumbnail = null;
                Bitmap showBitmap = null;
                File saveFile = null;

                // Everything after this needs the flipped image, so a null leaves all three
                // results null.
                if (flipped != null) {
                    thumbnail = ThumbnailLoader.createThumbnail(flipped);

                    // The display copy is turned 270 degrees when the orientation state is 3 and
                    // the camera reports front or back, and 90 degrees in every other case,
                    // including state 3 with a camera that reports neither.
                    if (singleDeviceManager.isFrontCamera()
                            && (postureBase == 3)) {
                        Logger.info(TAG, LOG_PREFIX + "当前是前置摄像头并且状态栏往左，将把图片旋转270度生成展示图");
                        showBitmap = ImageRotator.rotate(flipped, 270, false);
                    } else if (singleDeviceManager.isBackCamera() && (postureBase == 3)) {
                        Logger.info(TAG, LOG_PREFIX + "当前是后置摄像头并且状态栏往右边，将把图片旋转270度生成展示图");
                        showBitmap = ImageRotator.rotate(flipped, 270, false);
                    } else {
                        Logger.info(TAG, LOG_PREFIX + "将把图片旋转90度生成展示图");
                        showBitmap = ImageRotator.rotate(flipped, 90, false);
                    }


                    AppConfigManager appConfigManager = cameraManager.getAppConfigureManager();
                    JXAppConfigureParam param = appConfigManager.toParam();
                    // The public volume is used only when both the flagI setting is on and an SD
                    // card is present; otherwise publicVolume stays false.
                    boolean usePublicDir = param.flagI && StoragePaths.hasSdCard(context);


                    FileSaver.SaveOptions saveOptions = new FileSaver.SaveOptions();
                    saveOptions.publicVolume = usePublicDir;

                    // The unrotated, possibly mirrored image is saved, not the display copy.
                    saveFile = FileSaver.saveBitmap(context, flipped, saveOptions);

                    if (saveFile != null) {
                        Logger.info(TAG, LOG_PREFIX + "异步处理翻转图片以及生成缩略图、展示图等 完成");
                    }
                }

                // Any entry may be null; onSuccess checks the thumbnail and the display image
                // before using them.
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("thumbnail", thumbnail);
                result.put("saveFile", saveFile);
                result.put("showBitmap", showBitmap);
                return result;
            }

            @Override
            public void onSuccess(HashMap result) {
                Logger.info(TAG, "onMainThread: 展示图片以及更新缩略图");
                Bitmap thumbnail = (Bitmap) result.get("thumbnail");
                File saveFile = (File) result.get("saveFile");
                Bitmap showBitmap = (Bitmap) result.get("showBitmap");

                // The capture is stopped first, even when no display image was produced.
                panoramaHelper.stopCapture();

                if ( showBitmap != null ) {
                    Logger.info(TAG, LOG_PREFIX + "显示合成结果展示图");

                    // Orientation is read again on the main thread, so it can differ from the
                    // state used for the rotation in the background.
                    int postureBase = OrientationManager.getInstance().getState();
                    panoramaView.showPanoramaImage(showBitmap, postureBase);
                }

                if ( thumbnail != null ) {
                    Logger.info(TAG, LOG_PREFIX + "更新左下角缩略图");
                    host.getFaceDetector().setBottomPreview(thumbnail);
                }
            }
        });
    }

    /**
     * All positions are shot, so the collected image list is composed asynchronously on the shared
     * task runner.
     */
    @Override
    public void onAllPositionsDone(JXPanoramaConfigure panoramaConfigure) {
        ArrayList<JXPanoramaImageModel> imageList = panoramaHelper.getImageList();
        TaskRunner taskRunner = host.getPreviewConfig().getTaskRunner();
        panoramaHelper.composePanoramaAsync(taskRunner, imageList);
    }

    /**
     * A connected device is required; otherwise a toast is shown and nothing starts. The
     * controller mode is set to the device type, then a new configuration is filled from
     * themeSettings plus fixed angles and timings and handed to the helper.
     */
    public final void startPanoramaCapture() {
        JXDeviceModel model = BleManager.getInstance().findConnectedModel();
        if ( model == null ) {
            String message = context.getResources().getString(
                    R.string.toast_connect_pleaseConnectDevice);
            int state = OrientationManager.getInstance().getState();
            ToastUtils.showRotated(context, message, state);
            return;
        }

        boolean isPortrait = host.getCaptureProvider().isPortrait();

        int deviceType = model.deviceType;
        panoramaCommander.setMode(deviceType);
        boolean isCategory2Device = model.isCategory2();

        JXPanoramaConfigure configure = new JXPanoramaConfigure();

        configure.bleProgramType = deviceType;
        configure.themeType = themeSettings.themeType;
        configure.normalType = themeSettings.normalType;
        // Fixed position offset angles: the normal theme uses 24 horizontal and 20 vertical in
        // both orientations; the separated theme uses 18 in portrait and 22 in landscape.
        configure.normal_portrait_horizontal_positionOffsetAngle = 24;
        configure.normal_portrait_vertical_positionOffsetAngle = 20;
        configure.normal_landscape_horizontal_positionOffsetAngle = 24;
        configure.normal_landscape_vertical_positionOffsetAngle = 20;
        configure.separatedType = themeSettings.separatedType;
        configure.separated_fixedTimeType = 2;
        configure.separated_portrait_positionOffsetAngle = 18;
        configure.separated_landscape_positionOffsetAngle = 22;

        // Polling waits 800 before starting and repeats every 800, with a timeout of 7000 and a
        // wait of 1000 before each move.
        configure.timerPollingDelayTime = 800L;
        configure.timerPollingTime = 800L;

        configure.timerTimeOut = 7000L;
        configure.delayToMoveTime = 1000L;
        // Category 2 devices wait 500 before each shot, all others 1000.
        configure.delayToTakePicture = (isCategory2Device) ? 500L : 1000L;
        configure.imageScaleRate = 1.0F;
        configure.isDeviceOrientationPortrait = isPortrait;
        configure.isSavePictureItemToAlbum = false;

        // The separated theme turns on pose detection, SIFT features and cropping. The normal
        // theme crops without SIFT. Any other theme keeps the defaults of a new configuration.
        boolean isSeparatedType = configure.judge_isThemeTypeSeparated();
        if ( isSeparatedType ) {
            configure.separated_isDetectPose = true;
            configure.isUsingSiftFeatures = true;
            configure.isCropper = true;
            configure.imageScaleRate = 1.0F;
        } else {
            if ( configure.judge_isThemeTypeNormal() ) {
                configure.isUsingSiftFeatures = false;
                configure.isCropper = true;
                configure.imageScaleRate = 1.0F;
            }
        }

        panoramaHelper.startCapture(configure);
    }

    /**
     * Requests a photo of picture type 2; the photo flash is on only when the encoder provider's
     * flash mode equals 2.
     */
    public final void takePanoramaPicture() {
        Logger.info(TAG, LOG_PREFIX + "拍照");

        {
            boolean openPhotoFlash = (host.getEncoderProvider().flashMode == 2);

            JXCameraPictureConfigure pictureConfigure = new JXCameraPictureConfigure();
            pictureConfigure.pictureType = 2;
            pictureConfigure.isOpenPhotoFlash = openPhotoFlash;

            cameraManager.picture_takePicture(pictureConfigure);
        }
    }

    // Turns the flash off shortly after a shot taken with the flash on
    public void scheduleFlashOff() {
        // Reads the flash mode from CameraSettings, not from the encoder provider that
        // takePanoramaPicture reads; a Timer calls turnOff 100 ms later on its own thread.
        if ( CameraSettings.getInstance().toSettings().flashMode == 2 ) {
            TimerTask flashOffTask = new TimerTask() {
                @Override
                public void run() {
                    cameraManager.getFlashManager().turnOff();
                }
            };

            Timer timer = new Timer();
            timer.schedule(flashOffTask, 100L);
        }
    }



    public boolean isPanoramaRunning() {
        return panoramaHelper.isCapturing();
    }

    /**
     * Does nothing when no dialog exists. Setting the field to null makes the next synthesis build
     * a new dialog.
     */
    public final void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Called from the dialog's timeout; shows the timeout toast and stops the capture if the
     * helper exists.
     */
    public final void reportSynthesisTimeout() {
        String message = context.getResources().getString(
                R.string.panorama_synthesis_timeout);
        int state = OrientationManager.getInstance().getState();
        ToastUtils.showRotated(context, message, state);
        if ( panoramaHelper != null ) {
            panoramaHelper.stopCapture();
        }
    }

    /**
     * Closing the count view aborts the whole capture.
     */
    @Override
    public void onImageCountCloseClick() {
        panoramaHelper.stopCapture();
    }
    /**
     * Shows the chosen sub-type in the top bar and stores it in themeSettings.normalType. It hides
     * the picker if one is shown and saves the value as startPage, which the next prepareModule
     * reads back.
     */
    @Override
    public void onModeSelected(int mode) {
        CameraLayoutController faceDetector = host.getFaceDetector();
        faceDetector.getCameraTopView().setPanoramaMode(mode);

        themeSettings.normalType = mode;

        if ( faceDetector.getPanoramaModeView() != null ) {
            faceDetector.hidePanoramaMode();
        }

        AppConfigManager configureManager = host.getCameraManager().getAppConfigureManager();
        JXAppConfigureParam param = configureManager.toParam();

        param.startPage = mode;
        configureManager.applyParam(param);
    }

    public void onPanoramaCleared() {

    }


    /**
     * Turns the raw frame into a cached file in the background, then hands it to the helper on
     * completion. A null file still reaches the helper, so a failed frame does not halt the
     * sequence.
     */
    @Override
    public void onImageBuffer(final ByteBuffer pixels, final int width, final int height) {
        LogUtils.log("全景拍照 - 图片拍摄完毕  宽度：", width, " 高度：", height, TAG);

        TaskRunner taskRunner = host.getPreviewConfig().getTaskRunner();

        taskRunner.execute(new TaskRunner.TaskCallback<File>() {

            @Override
            public File doInBackground() {

                // Orientation is read at processing time and decides how rotateBitmap turns the
                // frame.
                int base = host.getCaptureProvider().getState();

                Bitmap bitmap = null;

                // createBitmap throws IllegalArgumentException when the width or height is 0 or
                // less; that leaves bitmap null and the task returns null. An ARGB_8888 frame of
                // 1920 by 1080 needs 1920 × 1080 × 4 = 8,294,400 bytes in pixels.
                try {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(pixels);
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "opengl拍照生成Bitmap数据崩溃");
                    e.printStackTrace();
                }

                if ( bitmap != null ) {
                    bitmap = DisplayUtils.rotateBitmap(width, height, base, bitmap);
                }

                if ( bitmap == null ) {
                    Logger.error(TAG, "opengl拍摄的图片转Bitmap失败！");
                    return null;
                }

                File file = panoramaHelper.saveBitmapToCache(bitmap);
                // The flash is switched off only after a frame has been cached; a failed frame
                // returns before this line.
                scheduleFlashOff();

                return file;
            }

            @Override
            public void onSuccess(File result) {
                // A null file still produces a call to addCapturedImage, with a null image, and
                // the helper then moves to the next position in either case.
                JXPanoramaImageModel image = null;
                if ( result != null ) {
                    image = new JXPanoramaImageModel();
                    image.imageFile = result;
                }

                panoramaHelper.addCapturedImage(image);
                panoramaHelper.moveToNextPosition();
            }

            @Override
            public void onComplete(File result) {

            }
        });
    }

}
