/*
 * Drives a motion time-lapse with a connected gimbal: the user saves at least two target
 * positions, each stored as 4 bytes in recordedBytes and shown as a photo thumbnail, then chooses
 * interval and duration, and the module sends the packed positions to the device and runs the base
 * video recording. onParamsChanged validates the device and the input, startRecording stores
 * duration and speed mode, and beginMoveRecording sends point count, duration in seconds and
 * position bytes through TrackingCommandSender (category 2) or TrackingPoller (category 1). The
 * recording flag is the shared state that gates most callbacks, and many listener queries simply
 * return it or its negation. Timeouts, the duration limit, device code 16389, disconnects,
 * gestures and onStop all end in stopRecordingInternal, which clears the flag, stops the base
 * recording and sends the reset command. resetState drops all positions and parameters, so each
 * new run must record its points again.
 */
package timelapse.move;

import app.ble.BleManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.timeLapse.JXMoveTimeLapseView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;
import com.pelrono.medialibrary.recorder.params.RecorderParams;
import com.pelrono.medialibrary.recorder.params.SpeedMode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.camera.callback.OptionalCallback;

import app.camera.move.MoveRequest;
import app.camera.pages.MoveTimeLapsePage;
import app.camera.state.TrackingState;
import app.camera.tracking.TrackingCommandSender;
import app.camera.tracking.TrackingPoller;

import app.device.OrientationManager;

import app.util.ByteUtils;
import app.util.DisplayUtils;
import app.util.TaskRunner;
import app.util.ThreadUtils;
import app.util.ViewRotationUtils;

import protocol.FrameInfo;

import location.DeviceLocationModel;
import toast.ToastUtils;
import slider.SliderItemData;
import app.camera.settings.CameraSettings;
import app.gl.Logger;

/**
 * 移动延时组件
 */
public class MoveTimeLapseModule extends VideoModuleBase implements
        JXMoveTimeLapseView.TimeLapseViewListener,
        TrackingCommandSender.TrackingCallback, TrackingPoller.PollCallback {

    public static final String TAG = MoveTimeLapseModule.class.getSimpleName();
    public static final String LOG_PREFIX = "轨迹延时 - ";
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public MoveTimeLapsePage controller;     // 视图控制器
    public SpeedMode speedMode;             // 临时保存：速度模式（startRecording 填充）
    public JXMoveTimeLapseView timeLapseView;    // 延时摄影视图
    public TrackingCommandSender deviceCommands;   // 设备命令发送器
    /**
     * Poller used for category-1 devices while deviceCommands serves category-2 devices; both are
     * rebuilt in every onModuleStart and both are reset by sendResetCommand whatever the device
     * category.
     */
    public TrackingPoller pictureCommands;

    /**
     * Flat list of position bytes in recorded order, bytesPerPoint per point: point i occupies
     * indices i*4 to i*4+3, so three points make 12 bytes. It is null until onModuleStart creates
     * it.
     */
    public ArrayList<Byte> recordedBytes;   // 已记录的位置字节数据
    /**
     * Used for counting and deleting points; getSavedLocation and getPollSavedLocation take the
     * last 4 bytes with the literal 4 rather than this field.
     */
    public final int bytesPerPoint = 4;      // 每个位置点占用的字节数
    /**
     * True from beginMoveRecording until stopRecordingInternal; it guards against starting a move
     * twice and against stopping twice.
     */
    public boolean recording = false;       // 是否正在录制

    public MoveTimeLapseModule() {
        super();
    }

    /**
     * 开始轨迹延时录制
     *
     * @param interval 录制时长（毫秒）
     * @param mode     速度模式
     */
    public final void startRecording(int interval, SpeedMode mode) {
        // A request during a running move is ignored so the duration and speed mode of the active
        // run are not overwritten.
        if (recording) {
            return;
        }
        // recordState is an inherited field holding the duration in milliseconds;
        // beginMoveRecording sends it divided by 1000 and onTick compares elapsed time against it.
        this.recordState = interval;
        this.speedMode = mode;

        // 检查是否可以开始录制
        if (canStartRecording()) {
            timeLapseView.refreshLocation();
            // 隐藏延时摄影视图
            hideView();

            // 开始录制
            startOrStopRecording(new OptionalCallback() {
                @Override
                public boolean isEnabled() {
                    return !recording;
                }

                @Override
                public void onAttach() {
                    // 显示延时摄影视图
                    showTimeLapseView();
                }
            });

        }
    }

    @Override
    public void onGestureStart() {
        // Taps within 1000 ms of lastTime are dropped; lastTime is inherited and also written by
        // onArrivedAtStart, so taps at 0 ms and 600 ms run only the first.
        long curTime = System.currentTimeMillis();
        if (curTime - lastTime < 1000) {
            return;
        }
        lastTime = curTime;
        // 正在录制中
        if (recording) {
            stopRecordingInternal();
            resetState();
            if (timeLapseView.getVisibility() == View.VISIBLE) {
                timeLapseView.refreshLocation();
            } else {
                showTimeLapseView();
            }
        } else {
            // When idle, a visible view starts its own time-lapse flow; a hidden view means the
            // base recording is stopped if active and the view is shown again.
            if (timeLapseView.getVisibility() == View.VISIBLE) {
                timeLapseView.startTimeLapse();
            } else {
                stopRecordingIfActive();
                showTimeLapseView();
            }
        }
    }

    /**
     * 开始移动摄影 根据设备类型发送对应命令
     */
    public final void beginMoveRecording() {
        // recording is set further down right after the first command, so a second call while the
        // move runs returns here.
        if (recording) {
            return;
        }
        // 通过设备类型，发送对应的命令
        JXDeviceModel deviceModel = BleManager.getInstance().findConnectedModel();
        // With no connected device no command is sent and recording stays false.
        if (deviceModel == null) {
            return;
        }
        // The dialog stays up until onEnterStartPosition, onArrivedAtStart or
        // stopRecordingInternal calls hideLoading.
        showLoading();
        // Category-2 devices first get a move-status query, category-1 devices a refresh; a device
        // in neither category gets no command, yet recording is still set to true below.
        if (deviceModel.isCategory2()) {
            MoveRequest result = new MoveRequest(100);
            deviceCommands.queryMoveStatus(result);
        } else if (deviceModel.isCategory1()) {
            pictureCommands.sendRefreshCommand();
        }

        recording = true;

        // 录制参数
        int row = getPointCount();
        int recordStartState = recordState / 1000;
        byte[] recordLocation = ByteUtils.toByteArray(recordedBytes);

        // 发送开始录制命令
        if (deviceModel.isCategory2()) {
            MoveRequest result = new MoveRequest(100);
            deviceCommands.sendCustomCommand(row, recordStartState, recordLocation, result);
        } else if (deviceModel.isCategory1()) {
            pictureCommands.sendMoveCommand(row, recordStartState, recordLocation);
        }
    }

    /**
     * 停止录制
     */
    public final void stopRecordingInternal() {
        // 隐藏loading框
        hideLoading();
        // 如果没该状态，避免多次调用此次方法
        if (!recording) {
            // hideLoading runs before this guard, so the dialog is dismissed even when called
            // while idle; repeated calls from the many stop paths return here.
            return;
        }
        // Cleared before stopping so any later stop request returns at the guard above.
        recording = false;
        stopRecording();

        // 发送复位命令
        sendResetCommand();
    }

    /**
     * 隐藏延时视图并开始移动
     */
    public final void hideViewAndBeginMove() {
        // Called from onCameraError: the view is hidden first, then the device move is started
        // with the stored points.
        hideView();
        beginMoveRecording();
    }

    /**
     * 显示转向云台的提示
     */
    public final void showTurnCloudToast() {
        // Shown from onTooClose and onNearTarget; the toast is rotated to the current gimbal
        // orientation state.
        String msg = context.getResources().getString(R.string.turn_cloud_before_operation);
        int cloudState = OrientationManager.getInstance().getState();
        ToastUtils.showRotatedToast(context, msg, cloudState);
    }

    // ==================== 录制回调 ====================

    @Override
    public void onTick(long elapsedTimeMs) {
        // With recordState 60000 the first tick at or past 60000 ms stops the run. resetState runs
        // at once, setting recordState to 0, and the stop is posted to the main thread; ticks
        // arriving before it runs reach stopRecordingInternal's guard.
        super.onTick(elapsedTimeMs);
        // 如果达到最大录制时间，自动停止录制
        if (elapsedTimeMs >= recordState && recording) {
            Logger.info(TAG, "轨迹延时 - 达到最大录制时间，开始结束录制");
            resetState();

            // 在主线程UI线程执行
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    stopRecordingInternal();
                }
            });
        }
    }

    @Override
    public void onCameraError() {
        hideViewAndBeginMove();
    }

    /**
     * Appends the reported position, logs every stored position as hex and takes a photo with
     * pictureType 2 and flash off; onImageBuffer turns a delivered frame into the thumbnail of a
     * location.
     */
    @Override
    public void saveTargetLocation(byte[] data) {
        // 将新数据添加到已记录的位置中
        ByteUtils.appendBytes(data, recordedBytes);

        String result = ByteUtils.byteListToHex(recordedBytes);

        Logger.info(TAG, LOG_PREFIX + "获取位置数据成功,所有位置数据：" + result);

        // 开始拍摄
        JXCameraPictureConfigure config = new JXCameraPictureConfigure();
        config.pictureType = (2);
        config.isOpenPhotoFlash = (false);
        cameraManager.picture_takePicture(config);
    }

    /**
     * Same as saveTargetLocation for the poller path, without the hex log.
     */
    @Override
    public void savePollTargetLocation(byte[] angle) {
        // 将新数据添加到已记录的位置中
        ByteUtils.appendBytes(angle, recordedBytes);
        // 开始拍摄
        JXCameraPictureConfigure config = new JXCameraPictureConfigure();
        config.pictureType = (2);
        config.isOpenPhotoFlash = (false);
        cameraManager.picture_takePicture(config);
    }

    @Override
    public byte[] getPollSavedLocation() {
        // Returns the most recently saved point, the last 4 bytes, or null when none exists; with
        // 8 bytes stored it returns indices 4 to 7.
        int actualVisiblePos = recordedBytes.size();

        if (actualVisiblePos == 0) {
            return null;
        }
        List<Byte> subList = recordedBytes.subList(actualVisiblePos - 4, recordedBytes.size());
        // subList is a view of recordedBytes, so it is copied into a new list before conversion.
        return ByteUtils.toByteArray(new ArrayList<>(subList));
    }

    @Override
    public void stopRecord() {
        // Unlike stopRecordingInternal, this leaves the recording flag and the loading dialog
        // untouched and only stops the base recording and sends the reset.
        stopRecording();

        // 发送复位命令
        sendResetCommand();
    }

    @Override
    public boolean isFlashOn() {
        return !recording;
    }

    /**
     * isVideoRecording returns !recording here, so the early return fires whenever no move is
     * running and startRecord is reached only during a move.
     */
    @Override
    public void onEnterStartPosition() {
        // 隐藏loading框
        hideLoading();

        if (isVideoRecording()) {
            return;
        }
        startRecord();
    }

    @Override
    public void onRecordSaved() {
        // 启动延时摄影视图
        showTimeLapseView();
    }

    @Override
    public void onStateChanged(int state, int value) {
        // Animates only while the view is on screen; a hidden view gets its rotation set without
        // animation when showTimeLapseView runs.
        if (timeLapseView != null && timeLapseView.isShown()) {
            Logger.info("JXOrientation", "MoveTimeLapseModule orientation = " + state);
            ViewRotationUtils.animateRotation(timeLapseView, state);
        }
    }

    @Override
    public void onArrivedAtStart() {
        // The hold command is sent before any check, so it goes out even when the recording is not
        // started.
        deviceCommands.sendHoldCommand();
        // 隐藏loading框
        hideLoading();

        // Same guard as onEnterStartPosition: recording starts only during a move, and only if
        // 1000 ms have passed since the lastTime shared with onGestureStart.
        if (isVideoRecording()) {
            return;
        }
        if (!recording) {
            return;
        }

        // 防止连点
        long curTime = System.currentTimeMillis();
        if (curTime - lastTime < 1000) {
            return;
        }
        lastTime = curTime;

        // 开始拍摄
        startRecord();
    }

    /**
     * Reached from onParamsChanged when interval or duration is missing.
     */
    @Override
    public void onRefresh() {
        // 延时参数非法时记录日志
        Logger.error(TAG, "移动延时摄影参数异常 ！");
    }

    public void onStart(int i) {
    }

    @Override
    public void onLocationChanged(int position) {
        // Two or more locations switch the view to the time-lapse settings; fewer show an error
        // toast.
        if (position >= 2) {
            timeLapseView.switchToTimeLapse();
        } else {
            // 不足两个时提示
            String msg = context.getResources().getString(R.string.move_dedlay_prompt);
            int cloudState = OrientationManager.getInstance().getState();
            ToastUtils.showErrorToast(context, msg, cloudState);
        }
    }

    @Override
    public void onFrameSelected(int index, DeviceLocationModel deviceLocationModel) {
        // 删除该位置的数据
        int startIndex = index * bytesPerPoint;
        for (int i = 0; i < bytesPerPoint; i++) {
            recordedBytes.remove(startIndex);
        }
    }

    @Override
    public void onModuleStart() {
        // Command helpers and run state are recreated on every start; the page and its view are
        // built only once, with this module as view listener, and reused afterwards.
        super.onModuleStart();
        BleManager bleManager = BleManager.getInstance();

        deviceCommands = new TrackingCommandSender(bleManager, this);
        pictureCommands = new TrackingPoller(bleManager, this);

        recording = false;
        speedMode = null;
        recordState = 0;
        recordedBytes = new ArrayList<>();

        if (controller == null) {
            controller = new MoveTimeLapsePage(context, this);
            timeLapseView = controller.getMoveTimeLapseView();
            timeLapseView.setListener(this);
        }
    }

    @Override
    public boolean isRecordingAndMoving() {
        return recording;
    }

    @Override
    public void onFrameRateChanged(int selectState) {
        // Without a device an error toast is shown; category-2 devices get a status query and
        // tracking start with null callbacks, category-1 devices must be in landscape before a
        // refresh and stop command are sent.
        JXDeviceModel deviceModel = BleManager.getInstance().findConnectedModel();

        if (deviceModel == null) {
            int cloudState = OrientationManager.getInstance().getState();
            String text = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
            ToastUtils.showErrorToast(context, text, cloudState);
            return;
        }
        if (deviceModel.isCategory2()) {
            deviceCommands.queryMoveStatus(null);
            deviceCommands.sendTrackingStart(null);
        } else if (deviceModel.isCategory1()) {
            // 使用宿主提供的方向管理器检查横屏
            if (!host.getOrientationManager().isLandscape()) {
                String text = context.getResources().getString(R.string.toast_setting_pleaseLandscapePhone);
                ToastUtils.showToast(context, text);
                return;
            }
            pictureCommands.sendRefreshCommand();
            pictureCommands.sendStopCommand();
        }
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel newDevice, ArrayList<JXDeviceModel> list) {
        // Reacts only while the inherited switching flag is set; a connection change during a move
        // then stops it.
        if (!switching) {
            return;
        }
        // 如果在录制期间设备连接变化，则停止录制
        if (recording) {
            stopRecordingInternal();
        }
    }

    @Override
    public void syncCameraState() {
        super.syncCameraState();
        // 设置预览控制层
        setPreviewView(controller.createView());
        // 获取当前相机帧率
        int currentFps = cameraManager.getResolutionAndFrameManager().getCurrentModel().currentModel.fps;

        timeLapseView.setFrameIndex(currentFps);

        // 展示详细参数设置视图
        showTimeLapseView();

        // 根据设备连接情况发送命令
        JXDeviceModel deviceModel = BleManager.getInstance().findConnectedModel();
        if (deviceModel != null) {
            if (deviceModel.isClass2()) {
                pictureCommands.sendPanCommand();
            }
        }
    }

    @Override
    public void onDeviceConnected(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> list) {
        // Same switching gate; unlike syncCameraState the pan command goes only to devices that
        // are both class 2 and category 1.
        if (!switching) {
            return;
        }
        if (deviceModel != null) {
            if (deviceModel.isClass2()) {
                if (deviceModel.isCategory1()) {
                    pictureCommands.sendPanCommand();
                }
            }
        }
    }

    @Override
    public boolean isExposureLocked() {
        return !recording;
    }

    // ==================== UI 显示/隐藏 ====================

    /**
     * 隐藏 Loading 提示框
     */
    public final void hideLoading() {
        Logger.info(TAG, LOG_PREFIX + "隐藏loading框");
        // Dismisses the dialog opened by showLoading through the host activity.
        host.getActivity().dismissLoading();
    }

    /**
     * 显示 Loading 提示框
     */
    public final void showLoading() {
        Logger.info(TAG, LOG_PREFIX + "显示loading框");
        // The dialog is rotated to the orientation state reported by the host's orientation
        // manager.
        int deviceState = host.getOrientationManager().getState();
        String text = context.getResources().getString(R.string.preparing);
        host.getActivity().showDefaultLoading(text, deviceState, 0, null);
    }

    @Override
    public void onTooClose() {
        showTurnCloudToast();
    }

    /**
     * 隐藏延时摄影视图
     */
    public final void hideView() {
        // INVISIBLE rather than GONE keeps the view's layout space.
        if (timeLapseView == null) {
            return;
        }
        if (timeLapseView.getVisibility() == View.VISIBLE) {
            timeLapseView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReset() {
        // Matches the first half of showTimeLapseView but applies no instant rotation.
        if (timeLapseView == null) {
            return;
        }
        if (timeLapseView.getVisibility() != View.VISIBLE) {
            timeLapseView.setVisibility(View.VISIBLE);
            timeLapseView.switchToLocation();
        }
    }

    @Override
    public void startRecord() {
        super.startRecord();
    }

    /**
     * 显示延时摄影视图
     */
    public final void showTimeLapseView() {
        if (timeLapseView == null) {
            return;
        }
        // switchToLocation runs only when the view becomes visible, so an already visible view
        // keeps its current mode; the rotation is applied either way.
        if (timeLapseView.getVisibility() != View.VISIBLE) {
            timeLapseView.setVisibility(View.VISIBLE);
            timeLapseView.switchToLocation();
        }
        // 立即设置延时摄影视图的方向（无动画）
        ViewRotationUtils.setRotationInstant(timeLapseView, OrientationManager.getInstance().getState());
    }

    @Override
    public void onBroadcastReceived(String type, Intent intent) {
        // 强制停止检查（以防接收到包含 "OnStop" 的通知）
        if (type.equals("Key_CameraActivity_OnStop")) {
            stopRecordingInternal();
        }
        // 处理帧率重置请求
        else if (type.equals("Key_CameraActivity_FpsWillReset")) {
            if (!switching) {
                return;
            }
            int fps = intent.getIntExtra("ValueKey_Fps", 0);
            timeLapseView.setFrameIndex(fps);
        }
    }

    /**
     * 发送重置命令 根据设备类型
     */
    public final void sendResetCommand() {
        // Without a device only the two local helpers are reset; otherwise category-2 devices get
        // startTracking and category-1 devices startMoveSequence before both helpers are reset.
        JXDeviceModel deviceModel = BleManager.getInstance().findConnectedModel();
        if (deviceModel == null) {
            deviceCommands.onTrackingCancel();
            pictureCommands.reset();
            return;
        }
        // 发送重置命令
        if (deviceModel.isCategory2()) {
            deviceCommands.startTracking();
        } else if (deviceModel.isCategory1()) {
            pictureCommands.startMoveSequence();
        }
        deviceCommands.onTrackingCancel();
        pictureCommands.reset();
        Logger.info(TAG, LOG_PREFIX + "发送命令 - 复位");
    }

    /**
     * 获取已记录的点数
     */
    public final int getPointCount() {
        // Integer division, so 10 bytes count as 2 points.
        return recordedBytes.size() / bytesPerPoint;
    }

    /**
     * 检查是否可以开始录制
     */
    public final boolean canStartRecording() {
        if (speedMode == null) {
            return false;
        }
        if (recordState == 0) {
            return false;
        }
        // Uses the same two-point minimum that onLocationChanged applies before switching to the
        // settings.
        return getPointCount() >= 2;
    }

    @Override
    public boolean isSessionActive() {
        return !recording;
    }

    @Override
    public boolean isTrackingActive() {
        return recording;
    }

    @Override
    public void onTrackingTimeout() {
        // A tracking timeout ends the run through the same path as a manual stop.
        stopRecordingInternal();
    }

    @Override
    public void onNearTarget() {
        showTurnCloudToast();
    }

    @Override
    public void onRecordFileCreated(String filePath, RecorderParams params, TrackingState trackingState) {
        super.onRecordFileCreated(filePath, params, trackingState);
    }

    @Override
    public void onRecordParamsReady(RecorderParams params) {
        // The speed mode comes from startRecording and becomes null after resetState, so the
        // params reflect whatever is stored when this runs.
        params.paused = false;
        params.speedMode = this.speedMode;
        params.videoSource = 0;
    }

    @Override
    public boolean isVideoRecording() {
        return !recording;
    }

    @Override
    public boolean isCaptureEnabled() {
        return !recording;
    }

    @Override
    public void onDeviceData(int requestCode, JXDeviceModel deviceModel, byte[] response, FrameInfo frameInfo) {
        // Ignored unless switching; deviceModel is used without a null check here.
        if (!switching) {
            return;
        }
        if (deviceModel.isCategory2()) {
            // 录制中收到 16389 指令时结束录制并复位
            if (requestCode == 16389 && recording) {
                stopRecordingInternal();
                resetState();
                showTimeLapseView();
                if (timeLapseView.getVisibility() == View.VISIBLE) {
                    timeLapseView.refreshLocation();
                }
            }
            deviceCommands.onCommandResult(requestCode, deviceModel, response, frameInfo);
        } else if (deviceModel.isCategory1()) {
            // Category-1 responses go only to the poller, with no stop check.
            pictureCommands.onCommandResult(requestCode, deviceModel, response, frameInfo);
        }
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
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return !recording;
    }

    @Override
    public void onParamsChanged(int locationCount, int intervalIndex, SliderItemData interval, int durationIndex, SliderItemData duration) {
        // Validation runs in order: connected device, landscape for category-1 devices, then both
        // slider values present.
        JXDeviceModel deviceModel = BleManager.getInstance().findConnectedModel();
        if (deviceModel == null) {
            int cloudState = OrientationManager.getInstance().getState();
            String text = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
            ToastUtils.showErrorToast(context, text, cloudState);
            return;
        }

        if (deviceModel.isCategory1()) {
            // 使用宿主提供的方向管理器检查横屏
            if (!host.getOrientationManager().isLandscape()) {
                String text = context.getResources().getString(R.string.toast_setting_pleaseLandscapePhone);
                ToastUtils.showToast(context, text);
                return;
            }
        }

        if (interval == null || duration == null) {
            onRefresh();
            return;
        }
        // 开始录制
        startRecording((Integer) duration.getTag() * 1000, CameraSettings.getSpeedMode((Integer) interval.getTag(), timeLapseView.getFrameRate()));
    }

    // ==================== 生命周期管理 ====================

    @Override
    public void onStop() {
        // 清除状态
        clearAllState();

        // 停止录制
        stopRecordingInternal();

        // 获取主相机设备，然后根据设备类型进行相应操作
        JXDeviceModel deviceModel = BleManager.getInstance().findConnectedModel();
        // After state is cleared and any run stopped, class-2 devices get a tilt command.
        if (deviceModel != null) {
            if (deviceModel.isClass2()) {
                pictureCommands.sendTiltCommand();
            }
        }
    }

    /**
     * 重置状态
     */
    public final void resetState() {
        // Leaves the recording flag untouched; callers that abort a move call
        // stopRecordingInternal as well.
        speedMode = null;
        recordState = 0;
        recordedBytes.clear(); // 清空已记录的位置数据
    }

    @Override
    public void onImageBuffer(ByteBuffer frameBuffer, int width, int height) {
        Logger.info(TAG, LOG_PREFIX + "收到拍照数据");
        // The bitmap is built on the host's task runner and the orientation state read there
        // decides the rotation; onSuccess adds a type-1 location model only when a bitmap came
        // back.
        host.getTaskContext().getRunner().execute(new TaskRunner.TaskCallback<Bitmap>() {
            @Override
            public Bitmap doInBackground() {

                int cloudState = host.getOrientationManager().getState();

                Bitmap bitmap = null;
                try {
                    // createBitmap rejects non-positive sizes with IllegalArgumentException, which
                    // is caught so the task returns null instead of failing.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(frameBuffer);
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "opengl拍照生成Bitmap数据崩溃");
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    Logger.error(TAG, "opengl拍照生成Bitmap数据失败");
                    return null;
                }

                // 调用通用旋转工具类（传入云台状态和 Bitmap）
                Bitmap rotatedBitmap = DisplayUtils.rotateBitmap(width, height, cloudState, bitmap);
                if (rotatedBitmap == null) {
                    Logger.error(TAG, "opengl拍摄的图片转Bitmap失败！");
                    return null;
                }

                return rotatedBitmap; // 返回旋转结果
            }

            @Override
            public void onSuccess(Bitmap result) {
                if (result != null) {
                    DeviceLocationModel model = new DeviceLocationModel();
                    model.type = 1;
                    model.bitmap = result;
                    timeLapseView.setLocationParam(model);
                }
            }
        });
    }

    @Override
    public byte[] getSavedLocation() {
        int totalSize = recordedBytes.size();
        // Same lookup as getPollSavedLocation: the last 4 bytes, or null when nothing is stored.
        if (totalSize == 0) return null;

        // 取最后 4 个字节
        List<Byte> sub = recordedBytes.subList(totalSize - 4, totalSize);
        return ByteUtils.toByteArray(new ArrayList<>(sub));
    }

    @Override
    public boolean isSwitching() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkerAnnotation {
    }

}
