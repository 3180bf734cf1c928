/*
 * Runs a timed movement on a connected Bluetooth device and reports its progress to a weakly held
 * view. attach builds the two transport drivers and calls startMove, which sends the point bytes
 * and duration through whichever driver matches the connected device's transport mode. onStart
 * starts a 100 ms Timer that raises progress until durationSeconds have elapsed and then calls
 * finishMove, which sends the closing commands and cancels the timer. Device changes and
 * disconnects end a running move through stopMoveIfRunning, and onCommandResult passes device
 * replies to the driver for the current mode.
 */
package device.move;

import android.content.Context;

import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import app.common.ByteConverter;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.track.CenterTrackHandler;
import app.track.TrackDelayPoller;

import camera.protocol.DeviceMessage;

import net.dortavo.StreamSession;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.buffer.LogUtils;

import sd.BasePresenter;

public class MoveController extends BasePresenter implements TrackDelayPoller.TrackDelayCallback, CenterTrackHandler.CenterTrackCallback {
    public final static String TAG = "a";
    /**
     * Both drivers are created in attach. driverK serves devices in transport mode two and driverJ
     * serves mode one, and each method below picks one of them by checking the device model.
     */
    public CenterTrackHandler driverK;
    public TrackDelayPoller driverJ;

    public final static int MODE_NONE = 0;
    public final static int MODE_ACTIVE = 1;

    /**
     * Guards startMove against sending twice and lets stopMoveIfRunning do nothing when no move is
     * active.
     */
    public boolean isRunning = false;
    /**
     * Kept across startTimer calls and nulled only in cancelTimer, because a TimerTask that has
     * already been scheduled cannot be scheduled again.
     */
    public TimerTask timerTask;
    public Timer timer;

    public static int BYTES_PER_POINT = 4;           // 每个点 4 字节

    /**
     * Raw point bytes, four per point. This must be set before attach, because attach calls
     * startMove, which reads it.
     */
    public ArrayList<Byte> positionData;
    public int durationSeconds = 30;

    /**
     * Counts milliseconds, not runs: each timer run adds 100.
     */
    public int elapsedTicks = 0;

    /**
     * Held weakly so the presenter does not keep the view alive, which is why every use checks
     * get() for null first.
     */
    public WeakReference<MoveView> viewRef;

    /**
     * Callbacks in the order a move reaches them: onPrepare from startMove, onStart from onStart,
     * onProgress on each timer run, and onFinish at the end.
     */
    public interface MoveView {
        void onStart();

        void onPrepare();

        void onFinish();

        void onProgress(int progress);
    }

    /**
     * With SOURCE retention the annotation is dropped by the compiler and cannot be seen in class
     * files or through reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {
    }

    /**
     * Both resetMove and abortMove do the same full teardown as finishMove.
     */
    public void resetMove() {
        finishMove();
    }

    public void abortMove() {
        finishMove();
    }

    /**
     * Integer division drops any trailing partial point: 10 bytes give 2 points.
     */
    public final int getPointCount() {
        int count = positionData.size() / BYTES_PER_POINT;
        return count;
    }

    /**
     * Stops earlier tasks before notifying the view, then restarts progress from zero.
     */
    @Override
    public void onStart() {
        stopTasks();
        if (viewRef != null && viewRef.get() != null)
            viewRef.get().onStart();
        startTimer();
    }

    @Override
    public void onDeviceChanged(@Nullable JXDeviceModel device) {
        super.onDeviceChanged(device);
        // A move is not carried over to a newly selected device.
        if (isRunning) {
            stopMoveIfRunning();
        }
    }

    @Override
    public void onDisconnect() {
        stopMoveIfRunning();
    }

    /**
     * Drivers must exist before startMove runs, since it calls them. isRunning is cleared so that
     * attach always tries a fresh start.
     */
    @Override
    public void attach(Context context) {
        super.attach(context);
        BleConnectionManager bluetoothManager = BleConnectionManager.getInstance();
        this.driverK = new CenterTrackHandler(bluetoothManager, this);
        this.driverJ = new TrackDelayPoller(bluetoothManager, this);

        this.isRunning = false;
        this.startMove();
    }

    /**
     * Returns without changes when a move is running or no device is connected; otherwise it first
     * asks the device for its state, then sends the point count, duration and point bytes.
     */
    public final void startMove() {
        if (!isRunning) {
            BleConnectionManager bluetoothManager = BleConnectionManager.getInstance();
            JXDeviceModel connectedDeviceModel = bluetoothManager.getConnectedModel();
            if (connectedDeviceModel == null) return;

            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onPrepare();
            }

            // Query the device state before sending the movement points
            if (connectedDeviceModel.isTransportModeTwo()) {
                StreamSession session = new StreamSession(100);
                driverK.queryDeviceState(session);
            } else if (connectedDeviceModel.isTransportModeOne()) {
                driverJ.requestState();
            }

            // Set before the command is sent, so a repeat call during sending is ignored.
            isRunning = true;

            int pointCount = getPointCount();
            int seconds = durationSeconds;
            byte[] positionBytes = ByteConverter.toByteArray(positionData);
            String positionHexString = ByteConverter.toHexString(positionBytes);

            LogUtils.debug(TAG, "移动延时 - 发送开始移动命令   移动点数：" + pointCount + "  time:  " + seconds + "   positionData： " + positionHexString);

            if (connectedDeviceModel.isTransportModeTwo()) {
                StreamSession session = new StreamSession(100);
                driverK.sendCommandWithData(pointCount, seconds, positionBytes, session);
            } else if (connectedDeviceModel.isTransportModeOne()) {
                driverJ.sendDelayedCommand(pointCount, seconds, positionBytes);
            }
        }
    }

    @Override
    public boolean isMoving() {
        return this.isRunning;
    }

    public final void stopMoveIfRunning() {
        if (!isRunning) return;
        // Cleared first, so nested or repeated stop calls return at once.
        isRunning = false;
        stopTasks();
        // onRefresh puts the device back into its tracking state and then resets both drivers.
        onRefresh();
    }

    @Override
    public void onCommandResult(int result, JXDeviceModel connection, byte[] payload, DeviceMessage message) {
        // Replies are routed by the transport mode of the connection they came from, not of the
        // current device.
        if (connection.isTransportModeTwo()) {
            driverK.onDeviceMessage(result, connection, payload, message);
        } else if (connection.isTransportModeOne()) {
            driverJ.onDeviceMessage(result, connection, payload, message);
        }
    }

    /**
     * With no device connected it only resets both drivers. Otherwise it sends mode-two init
     * commands or restarts mode-one track delay, then resets both drivers either way.
     */
    public final void onRefresh() {

        BleConnectionManager bluetoothManager = BleConnectionManager.getInstance();
        JXDeviceModel connectedDeviceModel = bluetoothManager.getConnectedModel();
        if (connectedDeviceModel == null) {
            driverK.release();
            driverJ.reset();
            return;
        }

        if (connectedDeviceModel.isTransportModeTwo()) {
            driverK.sendInitCommands();
        } else if (connectedDeviceModel.isTransportModeOne()) {
            driverJ.startTrackDelay();
        }
        driverK.release();
        driverJ.reset();
    }

    /**
     * These callbacks need no work here; isBusy always reports false and the data getters return
     * empty arrays.
     */
    @Override
    public void onReady() {

    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void onError() {

    }

    @Override
    public byte[] getPendingData() {
        return new byte[0];
    }

    @Override
    public void onDataSent(byte[] data) {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onDataReceived(byte[] data) {

    }

    @Override
    public byte[] getResponseBytes() {
        return new byte[0];
    }

    /**
     * Replaces any earlier view.
     */
    public void setView(MoveView view) {
        this.viewRef = new WeakReference<>(view);
    }


    public void setPositionData(ArrayList<Byte> positionData) {
        this.positionData = positionData;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }


    // Ticks every 100 ms and reports progress in percent of durationSeconds
    public final void startTimer() {
        // Restarts progress from zero on every call.
        this.elapsedTicks = 0;

        timer = new Timer();
        if (this.timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // With durationSeconds 30 the limit is 30000 ms, reached after 300 runs. A
                    // duration of 0 finishes on the first run, before any division.
                    if (elapsedTicks >= durationSeconds * 1000) {
                        finishMove();
                        // Posted through the handler so the view is updated off the Timer's
                        // background thread.
                        if (viewRef != null && viewRef.get() != null) handler.post(new Runnable() {
                            @Override
                            public void run() {
                                viewRef.get().onFinish();
                            }
                        });
                    } else {
                        elapsedTicks += 100;

                        if (viewRef != null && viewRef.get() != null) {
                            // Integer percent: at 100 ms of 30 s this is 100*100/30000 = 0, at
                            // 15000 ms it is 50.
                            int progress = (elapsedTicks * 100 / (durationSeconds * 1000));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    viewRef.get().onProgress(progress);
                                }
                            });
                        }
                    }
                }
            };
        }
        // First run is immediate, then every 100 ms.
        timer.schedule(timerTask, 0, 100);
    }

    /**
     * Runs on the Timer thread when time is up, as well as from resetMove and abortMove.
     */
    public final void finishMove() {
        stopTasks();
        resetState();

        // A type-specific command is sent only when a device is connected; the sendCommand after
        // it runs in either case.
        JXDeviceModel connectedDeviceModel = connectionManager.getConnectedModel();
        if (connectedDeviceModel != null) {
            StreamSession session = new StreamSession(50);
            connectionManager.sendCommandByType(connectedDeviceModel, session);
        }
        StreamSession session = new StreamSession(50);
        sendCommand(session);
        // Cancelled last; this also clears timerTask so the next startTimer builds a new task.
        cancelTimer();
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

}
