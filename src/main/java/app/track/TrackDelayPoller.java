/*
 * Runs a track delay move over BLE. It sends setup and move commands, then polls the device's
 * status on a java.util.Timer until the device reports the start position or the time limit
 * passes. startTrackDelay prepares the device, sendDelayedCommand sends the move and starts
 * polling, and poll sends one status query per tick. onDeviceMessage closes the loop: position
 * state 1 while recording and moving stops polling and calls onCloudArrived once, and a location
 * reply is checked against the callback's location. poll runs on the timer's thread and shares
 * pollTimer, pollTask and pollCount with the other methods.
 */
package app.track;

import app.buffer.LogUtils;
import app.common.ByteConverter;
import app.model.DeviceStatus;

import bluetooth.BleConnectionManager;

import camera.protocol.CommandBuilder;
import camera.protocol.DeviceMessage;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.util.ThreadUtils;

import packet.Command;

import net.dortavo.StreamSession;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TrackDelayPoller {

    public static final String TAG = "a";
    public static final String LOG_PREFIX = "蓝川轨迹延时 - ";
    public WeakReference<BleConnectionManager> controllerRef;
    public WeakReference<TrackDelayCallback> callbackRef;
    /**
     * Non-null only while polling is running. stopPolling cancels it and clears it.
     */
    public Timer pollTimer;
    /**
     * A TimerTask can be scheduled only once. stopPolling therefore clears this field, so
     * startPolling builds a new task for each run.
     */
    public TimerTask pollTask;
    /**
     * Set by the first arrival report and cleared only by reset, so onCloudArrived fires at most
     * once between resets.
     */
    public boolean arrivedAtStart;
    /**
     * Counts timer ticks in the current run. stopPolling sets it back to 0, so each run measures
     * time from its own start.
     */
    public int pollCount;

    public final int initialDelay = 150;
    public final int pollPeriod = 700;
    /**
     * The first tick fires at 150 ms and then one every 700 ms, so tick n fires at (n - 1) * 700 +
     * 150 ms. poll compares that figure with this limit.
     */
    public final int maxPollTime = 5000;

    public TrackDelayPoller(BleConnectionManager controller, TrackDelayCallback callback) {
        controllerRef = new WeakReference<>(controller);
        callbackRef = new WeakReference<>(callback);
        // Starts the poller with no timer and with arrivedAtStart false.
        reset();
    }

    public void reset() {
        arrivedAtStart = false;
        stopPolling();
    }

    public void sendPrimaryCommand() {
        BleConnectionManager controller = controllerRef.get();
        controller.sendCommand(controller.getConnectedModel(), CommandBuilder.primaryCommand(), null);
    }

    public void sendSecondaryCommand() {
        BleConnectionManager controller = controllerRef.get();
        controller.sendCommand(controller.getConnectedModel(), CommandBuilder.secondaryCommand(), null);
    }

    public void sendTertiaryCommand() {
        BleConnectionManager controller = controllerRef.get();
        controller.sendCommand(controller.getConnectedModel(), CommandBuilder.tertiaryCommand(), null);
    }

    public void requestState() {
        BleConnectionManager controller = controllerRef.get();
        controller.sendModeTwo(controller.getConnectedModel(), null);
    }

    public final void startPolling() {
        LogUtils.debug(TAG, LOG_PREFIX + "开始轮询");
        if (pollTimer != null) {
            // Stopping first cancels the running timer and clears the old task, so a fresh
            // TimerTask is created below.
            stopPolling();
        }
        pollTimer = new Timer();
        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    poll();
                }
            };
        }
        pollTimer.schedule(pollTask, (long) initialDelay, (long) pollPeriod);
    }

    public final void stopPolling() {
        LogUtils.debug(TAG, LOG_PREFIX + "结束轮询");
        pollCount = 0;
        if (pollTimer != null) {
            // poll cancels from inside the timer's own task on timeout. That is allowed and stops
            // any later ticks.
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public final void poll() {
        pollCount++;
        if (pollCount > 0) {
            // Give up once the elapsed polling time exceeds the maximum
            float totalTimeMs = (pollCount - 1) * pollPeriod + initialDelay;
            // Tick 7 gives 6 * 700 + 150 = 4350 ms, so a query is still sent. Tick 8 gives 5050
            // ms, which exceeds 5000. Polling stops after seven queries, and onPollTimeout goes
            // through ThreadUtils.runOnMainThread.
            if (totalTimeMs > (float) maxPollTime) {
                LogUtils.debug(TAG, LOG_PREFIX + "轮询时间超过最大时间");
                stopPolling();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackRef.get().onPollTimeout();
                    }
                });
                return;
            }
        }
        BleConnectionManager controller = controllerRef.get();
        controller.sendCommand(controller.getConnectedModel(), CommandBuilder.statusQueryCommand(), null);
    }

    public void onDeviceMessage(int code, JXDeviceModel deviceModel, byte[] rawData, DeviceMessage messageObj) {
        if (code == 16) {
            // Location replies are parsed from the raw bytes, not from the message map.
            byte[] deviceLocation = CommandBuilder.parseLocation(rawData);
            if (isNearby(deviceLocation, callbackRef.get().getLocation())) {
                LogUtils.debug(TAG, LOG_PREFIX + "位置太近");
                callbackRef.get().onTooClose();
                return;
            }
            callbackRef.get().updateLocation(deviceLocation);
        } else if (code == 81) {
            // The arrival check reads positionState from the model's connectTask. When connectTask
            // is null, the reply is ignored.
            DeviceStatus deviceState = deviceModel.connectTask;
            if (deviceState == null) {
                return;
            }
            int cloudPositionState = deviceState.positionState;
            boolean isRecordVideoAndMoveDevice = callbackRef.get().isRecordingAndMoving();
            LogUtils.debug(TAG, LOG_PREFIX + "云台进入开始位置状态：" + cloudPositionState + " isRecordVideoAndMoveDevice：" + isRecordVideoAndMoveDevice);
            // All three conditions must hold: the callback reports recording and moving, no
            // arrival has been handled since reset, and the position state is 1.
            if (isRecordVideoAndMoveDevice && !arrivedAtStart && cloudPositionState == 1) {
                LogUtils.debug(TAG, LOG_PREFIX + "云台进入开始位置了");
                arrivedAtStart = true;
                stopPolling();
                callbackRef.get().onCloudArrived();
            }
        }
    }

    /**
     * Compares the two-byte values from bytes 0–1 and 2–3 of each location, allowing a difference
     * of 500 on the first and 300 on the second. Example: first values 1000 and 1300 differ by
     * 300, which passes, but second values 200 and 550 differ by 350, so the result is false. A
     * null or differently sized array gives false.
     */
    public final boolean isNearby(byte[] newLocation, byte[] oldLocation) {
        if (newLocation == null || oldLocation == null || newLocation.length != oldLocation.length) {
            return false;
        }
        byte[] firstSection = new byte[]{oldLocation[0], oldLocation[1]};
        byte[] secondSection = new byte[]{oldLocation[2], oldLocation[3]};
        byte[] firstSection1 = new byte[]{newLocation[0], newLocation[1]};
        byte[] secondSection1 = new byte[]{newLocation[2], newLocation[3]};
        int firstSectionValue = ByteConverter.toInt(firstSection);
        int secondSectionValue = ByteConverter.toInt(secondSection);
        int firstSectionValue1 = ByteConverter.toInt(firstSection1);
        int secondSectionValue1 = ByteConverter.toInt(secondSection1);
        return Math.abs(firstSectionValue - firstSectionValue1) <= 500 && Math.abs(secondSectionValue - secondSectionValue1) <= 300;
    }

    public void sendDelayedCommand(final int data1, final int data2, final byte[] extraData) {
        final BleConnectionManager controller = this.controllerRef.get();
        final JXDeviceModel deviceModel = controller.getConnectedModel();
        // Models with neither type flag 2 nor 128 get the primary command first, then wait one
        // poll period (700 ms). The delayed step drops the move if isRecordingAndMoving has turned
        // false in the meantime. Flagged models get the move and polling at once.
        if (!deviceModel.isTypeFlag2() && !deviceModel.isTypeFlag128()) {
            sendPrimaryCommand();
            LogUtils.debug(TAG, (LOG_PREFIX + "发送命令移动延时进入开始阶段"));
            ThreadUtils.postDelayed((long) this.pollPeriod, new Runnable() {
                @Override
                public void run() {
                    if (!callbackRef.get().isRecordingAndMoving()) {
                        return;
                    }
                    Command packet = CommandBuilder.moveDelayCommand(data1, data2, extraData);
                    controller.sendCommand(deviceModel, packet, null);
                    TrackDelayPoller.this.startPolling();
                }
            });
        } else {
            Command packet = CommandBuilder.moveDelayCommand(data1, data2, extraData);
            controller.sendCommand(deviceModel, packet, null);
            this.startPolling();
        }
    }

    public void startTrackDelay() {
        // Any earlier polling run is stopped first. A null model skips only the secondary command
        // and is still passed to the two commands below.
        this.stopPolling();
        BleConnectionManager controller = controllerRef.get();
        JXDeviceModel currentDevice = controller.getConnectedModel();
        if (currentDevice != null && !currentDevice.isTypeFlag2() && !currentDevice.isTypeFlag128()) {
            sendSecondaryCommand();
        }
        controller.sendCommandByType(currentDevice, new StreamSession(150));
        controller.sendQueryCommand(currentDevice, new StreamSession(200));
    }

    public interface TrackDelayCallback {
        byte[] getLocation();

        boolean isRecordingAndMoving();

        void onCloudArrived();

        void onPollTimeout();

        void onTooClose();

        void updateLocation(byte[] loc);
    }
}
