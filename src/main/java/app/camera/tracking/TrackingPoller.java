/*
 * Sends move-to-start commands to a BLE device and then polls it until it reports the start
 * position or a time limit passes. sendMoveCommand sends the move frame and calls startPolling.
 * For devices that are neither class 2 nor class 128, a pan frame goes first and the move frame
 * follows 700 ms later. A Timer runs onPollTick 150 ms after start and then every 700 ms, sending
 * a query each time. A status of 1 on tag 81 while recording and moving sets armed, stops polling
 * and reports onEnterStartPosition. Once the computed elapsed time passes 5000 ms, polling stops
 * and onTrackingTimeout runs on the main thread.
 */
package app.camera.tracking;

import app.gl.Logger;

import app.ble.BleManager;
import app.camera.move.MoveRequest;
import app.util.ByteUtils;
import app.util.ThreadUtils;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import data.DeviceState;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import protocol.FrameCodec;
import protocol.FrameInfo;

import app.protocol2.Frame;

public class TrackingPoller {

    public static final String TAG = "a";

    public static final String logPrefix = "示例科技轨迹延时 - ";

    /**
     * 相机连接引用
     * 保持对相机连接的弱引用
     */
    public WeakReference<BleManager> cameraRef;

    /**
     * 回调接口弱引用
     * 保持对回调接口的弱引用
     */
    public WeakReference<PollCallback> callbackRef;

    /**
     * 是否已进入开始位置
     */
    public boolean armed;

    /**
     * Milliseconds before the first poll tick.
     */
    public final int initialDelay = 150;

    /**
     * Milliseconds between poll ticks, also used as the wait between the pan frame and the move
     * frame in sendMoveCommand.
     */
    public final int pollInterval = 700;

    /**
     * 最大轮询时间
     */
    public final int maxPollTime = 5000;

    /**
     * 轮询计数
     */
    public int pollCount;

    /**
     * 定时器
     */
    public Timer timer;

    /**
     * 定时任务
     */
    public TimerTask pollTask;

    public TrackingPoller(BleManager camera, PollCallback callback) {
        this.cameraRef = new WeakReference<>(camera);
        this.callbackRef = new WeakReference<>(callback);
        // Starts with armed false and no timer; reset only clears state here because no polling
        // exists yet.
        this.reset();
    }

    /**
     * 处理设备返回的命令结果
     */
    public void onCommandResult(int tag, JXDeviceModel device, byte[] data, FrameInfo command) {
        switch (tag) {
            case 16:
                // Unlike TrackingCommandSender, the location is taken from the raw data rather
                // than from command extras, and the closeness limits are wider (500 and 300).
                byte[] deviceLocation = FrameCodec.extractBytes(data);
                if (isWithinRange(deviceLocation, callbackRef.get().getPollSavedLocation())) {
                    Logger.debug(TAG, logPrefix + "位置太近");
                    callbackRef.get().onTooClose();
                } else {
                    // 保存目标位置以供后续检查是否重合使用
                    callbackRef.get().savePollTargetLocation(deviceLocation);
                }
                break;
            case 81:
                DeviceState deviceStatus = device.stateListener;
                // No listener state means no status to check, so the result is ignored.
                if (deviceStatus == null) return;

                int status = deviceStatus.statusValue;

                boolean isRecording = callbackRef.get().isRecordingAndMoving();

                Logger.debug(TAG, logPrefix + "云台进入开始位置状态：" + status + " isRecordVideoAndMoveDevice：" + isRecording);

                // 如果不是录制并移动中，或者已经触发过回调，或者状态不是1，直接返回
                if (!isRecording || armed || status != 1) return;

                Logger.debug(TAG, logPrefix + "云台进入开始位置了");
                armed = true; // 标记为已触发
                // Polling is stopped before the callback, so no further queries follow the
                // start-position report.
                stopPolling();
                // 触发回调
                callbackRef.get().onEnterStartPosition();
                break;
        }
    }

    /**
     * 检查给定的位置数据是否与保存的位置接近。
     *
     * @param deviceLocation 当前设备的位置数据。
     * @param savedLocation  保存的位置数据。
     * @return 如果位置接近，则返回 true；否则返回 false。
     */
    public final boolean isWithinRange(byte[] deviceLocation, byte[] savedLocation) {
        // 如果当前位置为空或保存的位置为空，或者两个位置对象的长度不同，直接返回false
        if (deviceLocation == null || savedLocation == null || deviceLocation.length != savedLocation.length) {
            // Both arrays need at least four bytes; only equal length is checked here.
            return false;
        }

        // 分别取前两个字节和后两个字节
        byte[] lowByteU = new byte[]{savedLocation[0], savedLocation[1]};
        byte[] highByteU = new byte[]{savedLocation[2], savedLocation[3]};

        byte[] lowByteV = new byte[]{deviceLocation[0], deviceLocation[1]};
        byte[] highByteV = new byte[]{deviceLocation[2], deviceLocation[3]};

        int savedHigh = ByteUtils.littleEndianToShort(highByteU);
        int savedLow = ByteUtils.littleEndianToShort(lowByteU);

        int deviceHigh = ByteUtils.littleEndianToShort(highByteV);
        int deviceLow = ByteUtils.littleEndianToShort(lowByteV);

        // 前两字节差值不超过500且后两字节差值不超过300
        if (Math.abs(savedLow - deviceLow) <= 500 && Math.abs(savedHigh - deviceHigh) <= 300) {
            return true;
        }

        return false;
    }


    /**
     * 重置方法，用于清除核对状态并停止轮询任务。
     */
    public void reset() {
        this.armed = false;
        stopPolling();
    }

    /**
     * 停止轮询。
     */
    public final void stopPolling() {
        // 记录结束轮询的日志信息
        Logger.debug(TAG, logPrefix + "结束轮询");

        // 重置轮询计数器
        this.pollCount = 0;

        // 取消并清除定时器相关资源
        if (this.timer != null) {
            // A cancelled java.util.Timer cannot schedule again, so it is dropped and startPolling
            // creates a new one; purge removes cancelled tasks from its queue.
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }

        // 取消并清除定时任务
        if (this.pollTask != null) {
            // A cancelled TimerTask cannot be rescheduled, so it is nulled and a fresh task gets
            // created on the next start.
            this.pollTask.cancel();
            this.pollTask = null;
        }
    }

    /**
     * 处理定时任务的逻辑，超时则通知回调，否则发送查询命令。
     */
    public final void onPollTick() {
        // 累加计数器，记录循环次数
        pollCount += 1;

        // 计算当前循环已执行的时间
        int delta = initialDelay + (pollCount - 1) * pollInterval;

        // 检查是否超出总时长限制
        if (delta > maxPollTime) {

            Logger.debug(TAG, logPrefix + "轮询时间超过最大时间");
            stopPolling();

            // 在主线程中执行操作，通知超出最大时间限制事件
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callbackRef.get().onTrackingTimeout();
                }
            });

            return;
        }

        // 获取相机对象，用于发送数据
        BleManager manager = this.cameraRef.get();

        // 发送查询命令
        JXDeviceModel device = manager.findConnectedModel();
        // A query is sent on every tick without a request object; replies arrive through
        // onCommandResult.
        manager.sendCommand(device, FrameCodec.buildFrame81(), null);
    }

    /**
     * 创建一个新的定时任务。
     *
     * @return 执行 onPollTick 的 TimerTask
     */
    private TimerTask createPollTask() {
        return new TimerTask() {
            @Override
            public void run() {
                onPollTick();
            }
        };
    }

    /**
     * 开始轮询，间歇性地查询设备状态。
     */
    public final void startPolling() {
        // 记录开始轮询的日志信息
        Logger.debug(TAG, logPrefix + "开始轮询");
        if (this.timer != null) {
            // stopPolling also resets pollCount and nulls pollTask, so each start counts from zero
            // with a new task.
            stopPolling();
        }
        this.timer = new Timer();
        if (this.pollTask == null) {
            this.pollTask = createPollTask();
        }
        // Timer.schedule with a period is fixed-delay, so a late tick delays the following ones;
        // elapsed time in onPollTick is still computed from the count.
        this.timer.schedule(this.pollTask, initialDelay, pollInterval);
    }

    /**
     * 发送云台控制命令。
     */
    public void sendTiltCommand() {
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();
        manager.sendCommand(device, FrameCodec.buildFrame34Zero(), null);
    }

    /**
     * 发送云台控制命令。
     */
    public void sendPanCommand() {
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();
        manager.sendCommand(device, FrameCodec.buildFrame34Empty(), null);
    }

    /**
     * 发送停止时延命令。
     */
    public void sendStopCommand() {
        // 获取当前设备对象
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();

        // 发送停止时延命令帧到设备
        manager.sendCommand(device, FrameCodec.buildFrame16(), null);
    }

    /**
     * 发送刷新命令。
     */
    public void sendRefreshCommand() {
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();
        manager.sendCommandMode2(device, null);
    }

    /**
     * 构建并发送一个时延移动命令帧，然后开始轮询。
     *
     * @param xPosition  X 坐标。
     * @param scale      比例值。
     * @param targetTilt 帧负载数据。
     */
    public void sendMoveCommand(int xPosition, int scale, byte[] targetTilt) {
        // 获取相机管理器和当前设备
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();

        // Devices that are neither class 2 nor class 128 get the pan frame first; the manager and
        // device captured here are reused in the delayed step.
        if (!device.isClass2() && !device.isClass128()) {
            // 先发送云台控制，延迟后再启动时延
            sendPanCommand();

            Logger.debug(TAG, logPrefix + "发送命令移动延时进入开始阶段");

            // 延迟 pollInterval 后构建并发送帧
            ThreadUtils.runOnMainThreadDelayed(pollInterval, new Runnable() {
                @Override
                public void run() {
                    // 到时间后，再次确认是否正在录制并移动
                    if (!callbackRef.get().isRecordingAndMoving()) {
                        return; // 如果状态已变，则不再发送
                    }
                    // 构建帧数据
                    Frame frame = FrameCodec.buildDataFrameTwo(xPosition, scale, targetTilt);
                    manager.sendCommand(device, frame, null);

                    // 启动时延轮询
                    startPolling();
                }
            });
        } else {
            // 直接发送时延命令
            manager.sendCommand(device, FrameCodec.buildDataFrameTwo(xPosition, scale, targetTilt), null);

            // 启动时延轮询
            startPolling();
        }
    }

    /**
     * 启动时延移动序列，发送必要的命令给设备以初始化移动。
     */
    public void startMoveSequence() {
        // 在开始移动前停止可能存在的轮询任务
        stopPolling();

        // 获取相机管理器和当前连接的设备
        BleManager manager = this.cameraRef.get();

        JXDeviceModel device = manager.findConnectedModel();
        // Only the tilt frame depends on the device check; the status request (delay 150) and
        // handshake (delay 200) are sent in every case, in that order.
        if (device != null && (!device.isClass2() && !device.isClass128())) {
            // 发送云台控制命令
            sendTiltCommand();
        }

        manager.sendByStatus(device, new MoveRequest(150));

        manager.sendHandshake(device, new MoveRequest(200));
    }

    /**
     * onTrackingTimeout is called on the main thread; the other notifications run on whichever
     * thread delivers onCommandResult, and isRecordingAndMoving is also queried from the main
     * thread in sendMoveCommand's delayed step.
     */
    public interface PollCallback {

        /**
         * 获取保存的定位信息
         *
         * @return 定位信息
         */
        byte[] getPollSavedLocation();

        /**
         * 保存目标位置
         *
         * @param bytes 位置数据
         */
        void savePollTargetLocation(byte[] bytes);

        /**
         * 位置太近
         */
        void onTooClose();

        /**
         * 轮询超时时调用此方法
         */
        void onTrackingTimeout();

        /**
         * 云台进入开始位置
         */
        void onEnterStartPosition();

        /**
         * 检查是否正在录制并移动
         *
         * @return true表示正在录制并移动
         */
        boolean isRecordingAndMoving();
    }
}
