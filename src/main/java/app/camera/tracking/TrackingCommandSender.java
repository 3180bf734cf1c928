/*
 * Sends track-delay commands over BLE through BleManager and interprets two kinds of command
 * results for a TrackingCallback. The manager and the callback are held weakly, so each method
 * reads them at call time. A move-state result reports reaching the start point through
 * onArrivedAtStart. A location result is either flagged as too close to the saved location or
 * saved for the next comparison. startTracking sends mode 2, then a status request unless the
 * device is class 1024, then a handshake.
 */
package app.camera.tracking;

import app.gl.Logger;

import app.ble.BleManager;
import app.camera.move.MoveRequest;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.WeakReference;

import protocol.CommandBuilder;
import protocol.FrameInfo;

import app.util.ByteUtils;

/**
 * 轨迹追踪延时执行器
 * 负责执行轨迹追踪延时的BLE指令发送
 */
public class TrackingCommandSender {

    public static final String TAG = "b";

    public static final String logPrefix = "演示轨迹延时 - ";

    /**
     * Weak references keep this sender from holding the manager or callback alive; get() returns
     * null once they are collected.
     */
    public WeakReference<BleManager> cameraRef;
    public WeakReference<TrackingCallback> callbackRef;

    /**
     * 构造函数
     */
    public TrackingCommandSender(BleManager camera, TrackingCallback trackingCallback) {
        this.cameraRef = new WeakReference<>(camera);
        this.callbackRef = new WeakReference<>(trackingCallback);
    }

    /**
     * 处理设备返回的命令结果。
     *
     * @param tag     指令标记。
     * @param device  设备。
     * @param data    返回的数据。
     * @param command 命令信息。
     */
    public void onCommandResult(int tag, JXDeviceModel device, byte[] data, FrameInfo command) {
        // Only these two tags are acted on; any other tag falls through with no effect.
        switch (tag) {
            case 16423:
                // 提取移动状态
                Integer mode = (Integer) command.extras.get("moveTime_valueKey");
                // A missing value returns silently; values other than 1, 2 or 3 do nothing.
                if (mode == null) {
                    return;
                }
                if (mode == 1) {
                    Logger.debug(TAG, logPrefix + "ys - 设置成功");
                } else if (mode == 2) {
                    Logger.debug(TAG, logPrefix + "ys - 到达起点");
                    callbackRef.get().onArrivedAtStart();
                } else if (mode == 3) {
                    Logger.debug(TAG, logPrefix + "ys - 到达终点");
                }
                break;

            case 32770:
                byte[] deviceLocation = (byte[]) command.extras.get("deviceLocation_valueKey");
                // A null location makes isNearTarget return false, so the null value is passed on
                // to saveTargetLocation.
                if (isNearTarget(deviceLocation, callbackRef.get().getSavedLocation())) {
                    Logger.debug(TAG, logPrefix + "位置太近");
                    callbackRef.get().onNearTarget();
                } else {
                    // 保存目标位置以供后续检查是否重合使用
                    callbackRef.get().saveTargetLocation(deviceLocation);
                }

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
    public final boolean isNearTarget(byte[] deviceLocation, byte[] savedLocation) {
        // 如果当前位置为空或保存的位置为空，或者两个位置对象的长度不同，直接返回false
        if (deviceLocation == null || savedLocation == null || deviceLocation.length != savedLocation.length) {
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

        // 前两字节差值不超过40且后两字节差值不超过60
        if (Math.abs(savedLow - deviceLow) <= 40 && Math.abs(savedHigh - deviceHigh) <= 60) {
            return true;
        }

        return false;
    }


    /**
     * 发送轨迹延时设置命令给相机。
     *
     * @param request 包含命令发送所需信息的请求对象。
     */
    public void sendCustomCommand(int nextX, int nextY, byte[] nextZ, MoveRequest request) {
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();
        // The builder receives nextY before nextX, with mode 0; the caller's request is passed
        // along with the command.
        manager.sendCommand(device, CommandBuilder.setTrackDelay(0, nextY, nextX, nextZ), request);
    }

    /**
     * 发送轨迹延时模式1的指令给相机。
     */
    public void sendHoldCommand() {
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();
        // Mode 1 is sent with zero coordinates, no payload and no request.
        manager.sendCommand(device, CommandBuilder.setTrackDelay(1, 0, 0, null), null);
    }

    /**
     * 启动轨迹追踪延时的移动指令序列。
     */
    public void startTracking() {
        // The command order is fixed: mode 2 first, then a status request with delay 150 unless
        // the device is class 1024, then a handshake with delay 200.
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();
        manager.sendCommand(device, CommandBuilder.setTrackDelay(2, 0, 0, null), null);

        if (!device.isClass1024()) {
            manager.sendByStatus(device, new MoveRequest(150));
        }

        manager.sendHandshake(device, new MoveRequest(200));
    }

    public void sendTrackingStart(MoveRequest request) {
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();
        manager.sendCommand(device, CommandBuilder.queryDisplayStatus(), request);
    }

    public void onTrackingCancel() {

    }

    public void queryMoveStatus(MoveRequest request) {
        BleManager manager = this.cameraRef.get();
        JXDeviceModel device = manager.findConnectedModel();
        manager.sendCommandMode1(device, request);
    }

    /**
     * 轨迹追踪延时回调接口
     */
    public interface TrackingCallback {
        /**
         * 是否正在运行轨迹追踪延时
         */
        boolean isTrackingActive();

        /**
         * 到达起点
         */
        void onArrivedAtStart();

        /**
         * 位置与保存的位置太近
         */
        void onNearTarget();


        /**
         * 保存目标位置
         *
         * @param deviceLocation 位置
         */
        void saveTargetLocation(byte[] deviceLocation);

        /**
         * The value compared against in the location branch; returning null makes every location
         * count as not near.
         */
        byte[] getSavedLocation();
    }
}
