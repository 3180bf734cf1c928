/*
 * Runs a moving time-lapse: the user stores device positions as 4-byte samples in one flat byte
 * list, and each stored point gets a camera thumbnail. The points are sent to the connected
 * Bluetooth device, and video recording starts when the device reports back. Models in transport
 * mode two go through CenterTrackHandler and mode-one models through TrackDelayPoller, and
 * incoming messages are routed the same way. dataBuffer, the recording flag, speedMode and
 * maxRecordMillis are shared by all paths. startRecording stores the limits, sendStartCommand
 * marks the run and sends the points, onReached or onCloudArrived start the camera, and
 * onRecordProgress ends the run at maxRecordMillis.
 */
package app.timelapse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import bluetooth.BleConnectionManager;

import app.common.AsyncExecutor;
import app.common.BitmapFrameUtils;
import app.common.ByteConverter;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.VideoModuleBase;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.moveTimeLapse.about.JXMoveTimeLapseView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;
import com.pelrono.medialibrary.recorder.params.RecordParams;
import com.pelrono.medialibrary.recorder.params.SpeedMode;

import app.track.CenterTrackHandler;
import app.track.TrackDelayPoller;

import app.pause.OrientationManager;

import androidx.annotation.Nullable;

import camera.callback.CameraStateCallback;

import camera.protocol.DeviceMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.buffer.LogUtils;

import app.playback.PlaybackOptions;

import app.slider.LogHelper;
import app.slider.SliderItem;

import toast.ToastUtils;

import views.ViewHelper;

import app.util.ThreadUtils;

import net.dortavo.StreamSession;

import record.RecordStopInfo;

import location.DeviceLocationModel;

import trackui.MoveTimeLapsePresenter;

/**
 * 移动延时拍摄下的功能逻辑
 */

public class MoveTimeLapseModule extends VideoModuleBase implements JXMoveTimeLapseView.MoveTimeLapseListener, CenterTrackHandler.CenterTrackCallback, TrackDelayPoller
        .TrackDelayCallback {
    public static final String TAG = "a";

    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_TRACK = 1;

    public MoveTimeLapsePresenter timeLapsePresenter;

    public JXMoveTimeLapseView moveTimeLapseView;

    // 每个位置点所占字节数
    public final int SAMPLE_SIZE = 4;

    /**
     * Set by sendStartCommand and cleared by stopRecording. It covers the whole run from sending
     * the points until the stop, while isRecordStarted is checked separately for the camera
     * recording itself.
     */
    public boolean recording = false;

    /**
     * Null here, or maxRecordMillis at zero, means no start parameters are set; resetState
     * restores both, and onRecordParamsReady copies this into the recorder parameters.
     */
    public SpeedMode speedMode;

    // 每个数据块占4个字节
    public ArrayList<Byte> dataBuffer;
    /**
     * Handles models in transport mode two; a new instance is made on each initView.
     */
    public CenterTrackHandler deviceController;
    /**
     * Handles transport-mode-one models, and also type-flag-2 models in onResume, resetRecordState
     * and onDeviceRemoved.
     */
    public TrackDelayPoller deviceControllerLegacy;

    public static final String MOVE_TIME_LAPSE_LOG_PREFIX = "轨迹延时 - ";

    @Override
    public void onOrientationStateChanged(int orientation, int duration) {
        if (moveTimeLapseView != null && moveTimeLapseView.isShown()) {
            LogHelper.logWithIndex("MoveTimeLapseModule orientation = ",orientation,"JXOrientation");
            ViewHelper.applyOrientation(moveTimeLapseView, orientation);
        }
    }

    /**
     * Each call replaces both controllers and the byte list and clears the run state, so points
     * from an earlier session are dropped. The presenter and view are built only once.
     */
    @Override
    public void initView() {
        super.initView();
        BleConnectionManager manager = BleConnectionManager.getInstance();
        deviceController = new CenterTrackHandler(manager, this);
        deviceControllerLegacy = new TrackDelayPoller(manager, this);
        recording = false;
        speedMode = null;
        maxRecordMillis = 0;
        dataBuffer = new ArrayList<>();
        if (timeLapsePresenter == null) {
            timeLapsePresenter = new MoveTimeLapsePresenter(context, this);
            moveTimeLapseView = timeLapsePresenter.getTimeLapseView();
            moveTimeLapseView.setListener(this);
        }
    }

    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    /**
     * The queries that return !recording report true only while no run is active; the others give
     * fixed answers.
     */
    @Override
    public boolean isFocusLocked() {
        return !recording;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return false;
    }

    @Override
    public boolean isGridVisible() {
        return !recording;
    }

    @Override
    public boolean isUpsideDown() {
        return !recording;
    }

    @Override
    public boolean isMirrored() {
        return !recording;
    }

    @Override
    public boolean isFlashAvailable() {
        return true;
    }

    @Override
    public boolean isStabilized() {
        return !recording;
    }

    @Override
    public boolean isOverlayShown() {
        return true;
    }

    @Override
    public boolean isIdle() {
        return !recording;
    }

    @Override
    public void onDeviceRemoved(JXDeviceModel deviceModel) {
        if (!active) return;
        if (deviceModel != null) {
            // Only a type-flag-2 model in transport mode one gets the primary command, and only
            // while this module is active.
            if (deviceModel.isTypeFlag2() && deviceModel.isTransportModeOne()) {
                deviceControllerLegacy.sendPrimaryCommand();
            }
        }
    }

    @Override
    public void onDeviceDeleted(@Nullable JXDeviceModel deviceModel) {
        if (!active) return;
        // 录制中时结束录制
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void onDeviceMessage(int command, JXDeviceModel model, byte[] data, DeviceMessage message) {
        if (!active) return;
        // Command 16389 is still passed to the controller after the local stop, so the handler
        // sees it either way.
        if (model.isTransportModeTwo()) {
            // 录制中收到该命令时结束录制并恢复视图
            if (command == 16389 && recording) {
                stopRecording();
                resetState();
                showTimeLapseView();
                // showTimeLapseView has just made the view visible, so the points in the view are
                // cleared whenever it exists.
                if (moveTimeLapseView.getVisibility() == View.VISIBLE) {
                    moveTimeLapseView.clearLocations();
                }
            }
            deviceController.handleMessage(command, model, data, message);
        } else if (model.isTransportModeOne()) {
            deviceControllerLegacy.handleMessage(command, model, data, message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires initView to have created the presenter and view.
        attachViewGroup(timeLapsePresenter.getViewGroup());
        // 设置视图的帧率
        int defaultFrameRate = camera.getResolutionAndFrameManager().getCurrent().frameParams.frameRate;
        moveTimeLapseView.setFrameRate(defaultFrameRate);
        showTimeLapseView();
        JXDeviceModel model = BleConnectionManager.getInstance().getConnectedModel();
        if (model != null && model.isTypeFlag2()) {
            deviceControllerLegacy.sendPrimaryCommand();
        }
    }

    @Override
    public void onViewRestored() {
        // Nothing is restored while a popup is open. Unlike showTimeLapseView, this path applies
        // no rotation.
        if (componentProvider.getPopupManager().getShowingPopup() != null) {
            return;
        }
        if (moveTimeLapseView != null && moveTimeLapseView.getVisibility() != View.VISIBLE) {
            moveTimeLapseView.setVisibility(View.VISIBLE);
            moveTimeLapseView.showDeviceLocation();
        }
    }

    @Override
    public void resetRecordState() {
        // stopRecording only hides loading when no run is active, so this is also safe to call
        // when idle; type-flag-2 models then get the secondary command.
        releaseModule();
        stopRecording();
        JXDeviceModel model = BleConnectionManager.getInstance().getConnectedModel();
        if (model != null && model.isTypeFlag2()) {
            deviceControllerLegacy.sendSecondaryCommand();
        }
    }

    @Override
    public void onTooClose() {
        showCloudWarning();
    }

    /**
     * Leaves the recording flag and the view alone. Afterwards canStartRecording fails until new
     * points and parameters arrive.
     */
    public final void resetState() {
        speedMode = null;
        maxRecordMillis = 0;
        // 清空数据
        dataBuffer.clear();
    }

    public final void hideLoading() {
        LogUtils.debug(TAG,MOVE_TIME_LAPSE_LOG_PREFIX + "隐藏loading框");
        componentProvider.getActivity().dismissLoadingDialog();
    }

    public final void showLoading() {
        LogUtils.debug(TAG,MOVE_TIME_LAPSE_LOG_PREFIX + "显示loading框");
        // The dialog is rotated by the stored orientation.
        int angle = componentProvider.getStorageHelper().getOrientation();
        String text = context.getResources().getString(R.string.preparing);
        componentProvider.getActivity().showLoadingDialogDefault(text, angle, 0, null);
    }

    public final void hideTimeLapseView() {
        if (moveTimeLapseView != null && moveTimeLapseView.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the view's layout space, and the visibility checks elsewhere use it
            // to tell whether the view is showing.
            moveTimeLapseView.setVisibility(View.INVISIBLE);
        }
    }

    public final void showTimeLapseView() {
        if (moveTimeLapseView != null) {
            // showDeviceLocation runs only on a hidden-to-visible change, while the rotation below
            // runs on every call.
            if (moveTimeLapseView.getVisibility() != View.VISIBLE) {
                moveTimeLapseView.setVisibility(View.VISIBLE);
                moveTimeLapseView.showDeviceLocation();
            }
            // 对View进行旋转
            OrientationManager sharedPreferencesHelper = OrientationManager.getInstance();
            ViewHelper.applyAngle(moveTimeLapseView, sharedPreferencesHelper.getOrientation());
        }
    }

    @Override
    public void onRecordProgress(long millis) {
        super.onRecordProgress(millis);
        // For example, with maxRecordMillis 20000 a progress value of 20000 triggers the stop.
        // After resetState sets the limit to 0, any later progress also matches while recording is
        // still true. Each such call posts another stop, and the extra ones only hide loading.
        if (millis >= maxRecordMillis && recording) {
            LogUtils.debug(TAG, MOVE_TIME_LAPSE_LOG_PREFIX + "达到最大录制时间，开始结束录制");
            // 复位相关标志
            resetState();
            // The stop is deferred through ThreadUtils.post instead of running inside the progress
            // callback.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // 结束录制
                    stopRecording();
                }
            });
        }
    }

    @Override
    public void onCompleted() {
        // Reached from onFrameParamsChanged when a slider item is missing; it only logs.
        LogUtils.error(TAG, "移动延时摄影参数异常 ！");
    }

    public final void sendResetCommand() {
        JXDeviceModel model = BleConnectionManager.getInstance().getConnectedModel();
        // With no device, only the local controller state is released. Otherwise the mode-specific
        // command is sent first, and both controllers are then released.
        if (model == null) {
            deviceController.release();
            deviceControllerLegacy.reset();
        } else {
            if (model.isTransportModeTwo()) {
                deviceController.sendInitCommands();
            } else if (model.isTransportModeOne()) {
                deviceControllerLegacy.startTrackDelay();
            }
            deviceController.release();
            deviceControllerLegacy.reset();
            LogUtils.debug(TAG, MOVE_TIME_LAPSE_LOG_PREFIX + "发送命令 - 复位");
        }
    }

    // 已记录的位置点数量
    public final int getFrameCount() {
        // Integer division counts whole samples only: 12 bytes give 3 points, and a partial 4-byte
        // group is not counted.
        return dataBuffer.size() / SAMPLE_SIZE;
    }

    // 满足开始录制的条件
    public final boolean canStartRecording() {
        if (speedMode == null) {
            return false;
        }
        if (maxRecordMillis == 0) {
            return false;
        }
        // Two points are the minimum: 8 bytes pass, 7 bytes give 1 point and fail.
        return getFrameCount() >= 2;
    }

    public final void startRecording(int maxRecordMillis, SpeedMode speedMode) {
        // Ignored while a run is active. Otherwise the values are stored even when the check below
        // fails, so they stay set for later checks.
        if (recording) {
            return;
        }
        this.maxRecordMillis = maxRecordMillis; // 最大录制时间=盘面时间*1000
        this.speedMode = speedMode;
        if (canStartRecording()) { // 只有满足开始条件时才能采取录制
            // Only the view's list is cleared; dataBuffer keeps the points that sendStartCommand
            // sends later.
            moveTimeLapseView.clearLocations();
            hideTimeLapseView();

            waitForCameraState(new CameraStateCallback() {
                @Override
                public void onStart() {
                    showTimeLapseView();// 手动显示
                }

                @Override
                public boolean isEnabled() {
                    // The callback is enabled only while no run is active, so the view reappears
                    // only if the run never started.
                    return !recording;
                }
            });
        }
    }

    @Override
    public void onReached() {
        // Tracking stops and loading hides before any check, even when recording does not start.
        deviceController.stopTracking();
        this.hideLoading();
        if (this.isRecordStarted()) { // 防止已经开始录制
            return;
        }
        if (!recording) return;
        // 开始录制
        long currentTime = System.currentTimeMillis();
        // lastActionTime is shared with onRecordButtonClicked, so a button tap less than a second
        // earlier also blocks this start.
        if ((currentTime - lastActionTime) < 1000) { // 防止快速点击
            return;
        }
        lastActionTime = currentTime;

        this.startRecordWithRetry();

    }

    @Override
    public void updateLocation(byte[] data) {
        // Each call is expected to add exactly SAMPLE_SIZE bytes, so that point n stays at bytes
        // n*4 to n*4+3.
        ByteConverter.appendBytes(data, dataBuffer);
        // 正常拍照获取缩略图
        JXCameraPictureConfigure pictureConfig = new JXCameraPictureConfigure();
        // A picture is taken so that the new point can get a thumbnail; onByteFrame turns camera
        // frames into view entries.
        pictureConfig.pictureType = 2;
        pictureConfig.isOpenPhotoFlash = false;
        camera.picture_takePicture(pictureConfig);
    }

    @Override
    public void onByteFrame(ByteBuffer byteBuffer, int width, int height) {
        LogUtils.debug(TAG,"轨迹延时 - 收到拍照数据");
        AsyncExecutor executor = componentProvider.getDeviceInfo().getAsyncExecutor();
        executor.execute(new AsyncExecutor.Task<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                // The orientation is read at conversion time, on the executor's thread.
                int degree = componentProvider.getStorageHelper().getOrientation();
                Bitmap bitmap = null;
                try {
                    // Any failure returns null and no thumbnail is added, while the bytes already
                    // appended to dataBuffer stay.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(byteBuffer);
                } catch (IllegalArgumentException ex) {
                    LogUtils.error(TAG, "opengl拍照生成Bitmap数据崩溃");
                    ex.printStackTrace();
                }
                if (bitmap == null) {
                    LogUtils.error(TAG, "opengl拍照生成Bitmap数据失败");
                    return null;
                }
                Bitmap bitmap1 =
                        BitmapFrameUtils.toBitmap(width, height, degree, bitmap);
                if (bitmap1 == null) {
                    LogUtils.error(TAG, "opengl拍摄的图片转Bitmap失败！");
                    return null;
                }
                return bitmap1;
            }

            @Override
            public void onPostResult(Bitmap bitmap) {
                // Only successful conversions reach the view, as type-1 location entries.
                if (bitmap != null) {
                    DeviceLocationModel deviceLocationModel = new DeviceLocationModel();
                    deviceLocationModel.type = 1;
                    deviceLocationModel.bitmap = bitmap;
                    moveTimeLapseView.addLocation(deviceLocationModel);
                }
            }
        });
    }

    @Override
    public void onRecordSaved(String file, RecordParams recordParams, RecordStopInfo info) {
        super.onRecordSaved(file, recordParams, info);
    }

    @Override
    public void onRecordParamsReady(RecordParams params) {
        params.useFastStart = false;
        // Uses the speedMode stored by startRecording, which is null if resetState ran in between.
        params.speedMode = speedMode;
        params.audioSource = 0;
    }

    @Override
    public void onCloudArrived() {
        // Unlike onReached, this path does not stop tracking, check the recording flag or apply
        // the one-second limit.
        this.hideLoading();
        if (this.isRecordStarted()) {
            return;
        }
        this.startRecordWithRetry();
    }



    @Override
    public void onStartRequested() {
        hideAndStart();
    }

    @Override
    public void onFrameParamsChanged(int width, int height, SliderItem durationItem, int resolution, SliderItem speedItem) {
        // 当未连接设备时，不能触发录制
        JXDeviceModel model = BleConnectionManager.getInstance().getConnectedModel();
        if (model == null) {
            int angle = OrientationManager.getInstance().getOrientation();
            String text = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
            ToastUtils.showToastWithAngle(context, text, angle);
            return;
        }
        // Mode-one models need the phone reversed before recording can start.
        if (model.isTransportModeOne() && !componentProvider.getStorageHelper().isReversed()) {
            String text = context.getResources().getString(R.string.toast_setting_pleaseLandscapePhone);
            ToastUtils.showToast(context, text);
            return;
        }
        if (durationItem == null || speedItem == null) {
            onCompleted();
        } else {
            // The speedItem tag in seconds becomes maxRecordMillis (20 gives 20000), and the
            // durationItem tag with the view's frame rate builds the speed mode.
            this.startRecording(((int) speedItem.getTag()) * 1000, PlaybackOptions.createSpeedMode((int) durationItem.getTag(), moveTimeLapseView.getFrameRate()));
        }
    }

    @Override
    public void onRecordFinishedHook() {
        showTimeLapseView();
    }

    /**
     * 移除指定位置点对应的数据
     */
    @Override
    public void onLocationChanged(int startIndex, DeviceLocationModel model) {
        // Removing at the same index four times deletes the whole sample, because later bytes
        // shift left. For example, index 1 removes bytes 4 to 7. startIndex must be below
        // getFrameCount, and the model argument is not read.
        int start = startIndex * SAMPLE_SIZE;
        for (int i = 0; i < SAMPLE_SIZE; i++) {
            dataBuffer.remove(start);
        }
    }

    @Override
    public void onPollTimeout() {
        // Stops the run in the same way as a user stop, including the reset command.
        stopRecording();
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public boolean isReady() {
        // Both queries mirror the run flag, not the camera's own recording state.
        return recording;
    }

    @Override
    public boolean isRecordingAndMoving() {
        return recording;
    }

    public final void showCloudWarning() {
        String text = context.getResources().getString(R.string.turn_cloud_before_operation);
        int angle = OrientationManager.getInstance().getOrientation();
        ToastUtils.showToast(context, text, angle);
    }

    @Override
    public byte[] getLocation() {
        // Returns a copy of the last sample, or null when no points exist. For example, 12 bytes
        // give bytes 8 to 11. A non-empty list shorter than 4 bytes would give subList a negative
        // start.
        if (dataBuffer.isEmpty()) {
            return null;
        }
        List<Byte> locations =
                dataBuffer.subList(dataBuffer.size() - SAMPLE_SIZE, dataBuffer.size());
        return ByteConverter.toByteArray(new ArrayList<Byte>(locations));
    }

    @Override
    public byte[] getCurrentLocation() {
        if (dataBuffer.isEmpty()) {
            return null;
        }
        // Same as getLocation: a copy of the last 4 bytes.
        List<Byte> locations =
                dataBuffer.subList(dataBuffer.size() - SAMPLE_SIZE, dataBuffer.size());
        return ByteConverter.toByteArray(new ArrayList<Byte>(locations));
    }

    @Override
    public void updateCenterTrackLocation(byte[] data) {
        ByteConverter.appendBytes(data, dataBuffer);
        // The hex dump covers every stored byte, not just the new sample.
        String tag = ByteConverter.toHexString(dataBuffer);
        LogUtils.debug(TAG, MOVE_TIME_LAPSE_LOG_PREFIX + "获取位置数据成功,所有位置数据：" + tag);
        // 正常拍照获取缩略图
        JXCameraPictureConfigure pictureConfig = new JXCameraPictureConfigure();
        pictureConfig.pictureType = 2;
        pictureConfig.isOpenPhotoFlash = false;
        camera.picture_takePicture(pictureConfig);
    }

    @Override
    public void onCenterTrackTooClose() {
        showCloudWarning();
    }

    @Override
    public void onLocationDeleted(int position) {
        // 当未连接设备时，不能触发录制
        JXDeviceModel model = BleConnectionManager.getInstance().getConnectedModel();
        if (model == null) {
            int angle = OrientationManager.getInstance().getOrientation();
            String text = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
            ToastUtils.showToastWithAngle(context, text, angle);
            return;
        }
        // position is not read. Mode two queries the state and sends stop; mode one first needs
        // the phone reversed.
        if (model.isTransportModeTwo()) {
            deviceController.queryDeviceState(null);
            deviceController.sendStopCommand(null);
        } else if (model.isTransportModeOne()) {
            if (!componentProvider.getStorageHelper().isReversed()) {
                String text = context.getResources().getString(R.string.toast_setting_pleaseLandscapePhone);
                ToastUtils.showToast(context, text);
                return;
            }
            deviceControllerLegacy.requestState();
            deviceControllerLegacy.sendTertiaryCommand();
        }
    }

    @Override
    public void onNextStepRequested(int nextLocation) {
        // The two-point minimum matches canStartRecording.
        if (nextLocation >= 2) {
            moveTimeLapseView.showTimeLapse();
        } else {
            int angle = OrientationManager.getInstance().getOrientation();
            String prompt = context.getResources().getString(R.string.move_dedlay_prompt);
            ToastUtils.showToastWithAngle(context, prompt, angle);
        }
    }

    public final void hideAndStart() {
        this.hideTimeLapseView();
        this.sendStartCommand();
    }

    public final void sendStartCommand() {

        // A second call during a run does nothing, and a missing device leaves the flag and
        // loading untouched.
        if (recording) return;

        JXDeviceModel model = BleConnectionManager.getInstance().getConnectedModel();
        if (model == null) return;

        this.showLoading();

        // 发送开始命令
        if (model.isTransportModeTwo()) {
            StreamSession mStream = new StreamSession(100);
            // 请求状态
            deviceController.queryDeviceState(mStream);
        } else if (model.isTransportModeOne()) {
            deviceControllerLegacy.requestState();
        }
        // 记录开始录制的标志
        recording = true;

        int frameCount = getFrameCount();
        // This holds maxRecordMillis in whole seconds: 20000 gives 20, and 20500 also gives 20.
        int fps = maxRecordMillis / 1000;
        byte[] data = ByteConverter.toByteArray(dataBuffer);

        if (model.isTransportModeTwo()) {
            // A new session is made for this send, separate from the state query's session.
            StreamSession mStream = new StreamSession(100);
            deviceController.sendCommandWithData(frameCount, fps, data, mStream);
        } else if (model.isTransportModeOne()) {
            deviceControllerLegacy.sendDelayedCommand(frameCount, fps, data);
        }
    }

    public final void stopRecording() {
        hideLoading();
        // The dialog hides even when idle. The flag is cleared before the camera stop and reset,
        // so callbacks that check it see the run as over; the points stay until resetState.
        if (!recording) return;
        recording = false; // 结束录制标志
        stopRecordIfRunning();// 结束当前录制
        sendResetCommand();
    }

    @Override
    public void cancelRecord() {
        // Unlike stopRecording, leaves the recording flag and the loading dialog as they are.
        stopRecordIfRunning();
        sendResetCommand();
    }

    @Override
    public void onRecordButtonClicked() {
        long currentTime = System.currentTimeMillis();
        // Taps less than one second apart are ignored; onReached shares the same timestamp.
        if ((currentTime - lastActionTime) < 1000) { // 防止快速点击
            return;
        }
        lastActionTime = currentTime;
        // During a run, the tap stops it and discards all points. When idle, a visible view resets
        // its selection, and a hidden view restores the camera state and shows the view.
        if (recording) {
            stopRecording();
            resetState();
            if (moveTimeLapseView.getVisibility() == View.VISIBLE) {
                moveTimeLapseView.clearLocations();
            } else {
                showTimeLapseView();
            }
        } else if (moveTimeLapseView.getVisibility() == View.VISIBLE) {
            moveTimeLapseView.resetSelection();
        } else {
            restoreCameraState();
            showTimeLapseView();
        }
    }

    @Override
    public void onAction(String key, Intent bundle) {
        if (key.equals("Key_CameraActivity_OnStop")) {
            stopRecording();
        } else if (key.equals("Key_CameraActivity_FpsWillReset")) {
            if (active) {
                // Applied only while active; a missing extra sets the rate to 0.
                int fps = bundle.getIntExtra("ValueKey_Fps", 0);
                // 获取设置的帧率
                moveTimeLapseView.setFrameRate(fps);
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LapseType {}
}
