/*
 * Runs a timed shooting run over Bluetooth. init builds a TrackingCommandSender and a
 * TrackingPoller on the shared BleManager and calls startMovement, which sends the positions and
 * duration to the connected device through the sender for category-2 devices or the poller for
 * category-1 devices. Once onEnterStartPosition fires, a 100 ms timer reports percent progress
 * and, after duration seconds, calls finishShooting and onComplete through the weakly held
 * callback. Device replies are routed to the sender or poller by the same category test, and the
 * shooting flag guards startMovement and stopMovement.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.photoGraphy;

import app.ble.BleManager;

import app.gl.Logger;

import android.content.Context;

import app.bluetooth.connect.BluetoothConnectPresenter;
import app.camera.move.MoveRequest;
import app.camera.tracking.TrackingCommandSender;
import app.camera.tracking.TrackingPoller;
import app.util.ByteUtils;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import protocol.FrameInfo;

public class PhotographyPresenter extends BluetoothConnectPresenter implements
        TrackingPoller.PollCallback, TrackingCommandSender.TrackingCallback {

    public static final String TAG = "a";
    public static final int STATE_IDLE = 0;
    public static final int STATE_SHOOTING = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker{}

    public Timer timer;
    /**
     * Counts elapsed milliseconds, advanced by 100 per timer run.
     */
    public int elapsedTicks;
    /**
     * Each point takes this many bytes of positionData.
     */
    public static int bytesPerPoint = 4;
    /**
     * Set by startMovement; apart from init, only stopMovement clears it.
     */
    public boolean shooting = false;
    public TimerTask timerTask;
    public WeakReference<PhotographyCallback> listener;
    public TrackingCommandSender trackingCommandSender;
    public TrackingPoller trackingPoller;
    public int duration = 30;
    public ArrayList<Byte> positionData;
    /**
     * Both setters must run before init, which starts movement and reads these fields at once.
     */
    public void setPositionData(ArrayList<Byte> list) {
        this.positionData = list;
    }
    public void setDuration(int v) {
        this.duration = v;
    }
    public interface PhotographyCallback {
        void onMotionStarted();
        void onProgress(int n);
        void onElapsedTick();
        void onComplete();
    }

    @Override
    public void onTrackingTimeout() {
        stopMovement();
    }

    @Override
    public void saveTargetLocation(byte[] location) {

    }

    @Override
    public byte[] getSavedLocation() {
        return new byte[0];
    }

    @Override
    public void savePollTargetLocation(byte[] location) {

    }

    @Override
    public byte[] getPollSavedLocation() {
        return new byte[0];
    }

    @Override
    public boolean isTrackingActive() {
        return false;
    }

    @Override
    public void onTooClose() {
    }

    @Override
    public void onNearTarget() {
    }

    @Override
    public void onArrivedAtStart() {

    }

    @Override
    public void onEnterStartPosition() {
        sendHomeCommand();
        if (listener != null && listener.get() != null) {
            listener.get().onElapsedTick();
        }
        startTimer();
    }

    public void setListener(PhotographyCallback l) {
        listener =  new WeakReference<>(l);
    }

    @Override
    public boolean isRecordingAndMoving() {
        return shooting;
    }

    @Override
    public void onDeviceDisconnected(
            @Nullable JXDeviceModel deviceModel_,
            ArrayList<JXDeviceModel> devices_)
    {
        // The superclass handles the disconnect first; a run in progress is then stopped.
        super.onDeviceDisconnected(deviceModel_, devices_);
        if (shooting) {
            stopMovement();
        }
    }

    @Override
    public void onDeviceData(
            int command,
            JXDeviceModel deviceModel,
            byte[] dataArray,
            FrameInfo frameInfo
    ) {
        // Replies from devices of neither category are dropped, and deviceModel must not be null.
        if (deviceModel.isCategory2()) {
            trackingCommandSender.onCommandResult(command, deviceModel, dataArray, frameInfo);
        } else if (deviceModel.isCategory1()) {
            trackingPoller.onCommandResult(command, deviceModel, dataArray, frameInfo);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        BleManager bleManager =  BleManager.getInstance();
        // Both must exist before startMovement below, which sends through one of them.
        trackingCommandSender = new TrackingCommandSender(bleManager,this);
        trackingPoller = new TrackingPoller(bleManager, this);
        shooting = false;
        startMovement();
    }

    public final void startTimer() {
        elapsedTicks = 0;
        timer = new Timer();
        // cancelTimer clears timerTask, so after a cancel a new task is built; the task runs at
        // once and then every 100 ms on the Timer thread, and results reach the callback through
        // the inherited handler.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // duration is in seconds and elapsedTicks in milliseconds: with 30 s the run
                    // finishes on the check after elapsedTicks reaches 30000, and a duration of 0
                    // finishes on the first run before any division.
                    if (elapsedTicks >= duration * 1000) { // 毫秒
                        finishShooting();
                        if (listener != null && listener.get() != null) {
                            handler.post(() -> {

                                listener.get().onComplete();
                            });
                        }
                    } else {
                        elapsedTicks += 100;
                        if (listener != null && listener.get() != null) {
                            // With 30 s and elapsedTicks at 4500 this gives 4500*100/30000 = 15;
                            // multiplying first keeps integer precision, and the value stays
                            // within 0 to 100.
                            int progress = elapsedTicks * 100 / (duration * 1000); // 百分比
                            handler.post(() -> {
                                listener.get().onProgress(progress);
                            });
                        }
                    }
                }
            };
        }
        timer.schedule(timerTask, 0, 100);
    }

    public final int getPhotoCount() {
        // 12 bytes give 3 points, and integer division drops a trailing partial point, so 14 bytes
        // also give 3; positionData must have been set.
        return positionData.size() / bytesPerPoint;
    }

    public final void resetDevice() {
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel lastModel = bleManager.findConnectedModel();
        // With no connected device the sender and poller are just cancelled and reset.
        if (lastModel == null) {
            trackingCommandSender.onTrackingCancel();
            trackingPoller.reset();
            return;
        }
        if (lastModel.isCategory2()) {
            trackingCommandSender.startTracking();
        } else if (lastModel.isCategory1()) {
            trackingPoller.startMoveSequence();
        }
        // 取消当前追踪状态
        trackingCommandSender.onTrackingCancel();
        trackingPoller.reset();
    }

    public final void startMovement() {
        if (shooting) return;

        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel model = bleManager.findConnectedModel();
        // No device leaves shooting false, so a later call can try again.
        if (model == null) {
            return;
        }

        if (listener != null && listener.get() != null){
            listener.get().onMotionStarted();
        }

        if (model.isCategory2()) {
            MoveRequest moveRequest = new MoveRequest(100);
            trackingCommandSender.queryMoveStatus(moveRequest);
        } else if (model.isCategory1()) {
            trackingPoller.sendRefreshCommand();
        }
        // Set before the data is sent, so a repeat call returns at the guard above.
        shooting = true;

        //发送数据
        int photoCount = getPhotoCount();
        int inShootingTime = duration;
        byte[] photoData = ByteUtils.toByteArray(positionData);

        Logger.log(TAG, "移动延时 - 发送开始移动命令" + "   移动点数：" + photoCount + "  time:  " + inShootingTime +
                "   positionData： " + ByteUtils.bytesToHex(photoData));

        if (model.isCategory2()) {

            MoveRequest moveRequest = new MoveRequest(100);
            trackingCommandSender.sendCustomCommand(photoCount, inShootingTime, photoData, moveRequest);
        } else if (model.isCategory1()) {
            trackingPoller.sendMoveCommand(photoCount, inShootingTime, photoData);
        }
    }

    public void stopShooting() {
        finishShooting();
    }

    public final void finishShooting() {
        // Sends the home and timed commands, then a MoveRequest(50) both to the connected device
        // through sendByStatus and through sendCommand, and then stops the timer; shooting is left
        // unchanged.
        sendHomeCommand();
        sendTimedCommand();
        JXDeviceModel deviceModel = bluetoothManager.findConnectedModel();
        if (deviceModel != null){
            bluetoothManager.sendByStatus(deviceModel, new MoveRequest(50));
        }
        sendCommand( new MoveRequest(50));
        cancelTimer();
    }

    public void cancelShooting() {
        finishShooting();
    }

    public final void stopMovement() {
        // Only a running shoot is stopped, so repeated calls do nothing.
        if (!shooting) return;
        shooting = false;
        cancelTimer();
        sendHomeCommand();
        resetDevice();
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Nulled even when no timer existed, so the next startTimer builds a new task.
        timerTask = null;
    }

}
