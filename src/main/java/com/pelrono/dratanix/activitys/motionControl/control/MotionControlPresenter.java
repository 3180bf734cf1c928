/*
 * Drives a pan-tilt device over Bluetooth. The movement methods build frames through FrameCodec
 * and send them to the current device. Incoming frames are routed by command code in onDeviceData
 * to handlers that update the shared direction field and notify a weakly held
 * MotionControlCallback. direction is set by the presets, the turn methods and device status, and
 * moveTo sends it with each move. The sweep methods send no frames themselves; they assemble byte
 * lists and hand them to the callback. A QueryPoller created in init sends the query frame
 * whenever its counters report that a status query is due.
 */
package com.pelrono.dratanix.activitys.motionControl.control;

import app.gl.Logger;

import android.content.Context;

import androidx.annotation.Nullable;

import app.device.QueryPoller;
import app.device.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.bluetooth.connect.BluetoothConnectPresenter;

import app.protocol2.Frame;

import protocol.FrameCodec;
import protocol.FrameInfo;

import app.camera.move.MoveRequest;

import toast.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MotionControlPresenter extends BluetoothConnectPresenter implements QueryPoller.PollCallback {
    public static final String TAG = "a";
    /**
     * Held weakly so the presenter does not keep the callback alive; every notification checks
     * get() and drops the event once the callback is gone.
     */
    public WeakReference<MotionControlCallback> listener;
    public static final int SPEED = 64;
    public static final int REVERSE_SPEED = -64;
    /**
     * Facing code passed as the first argument of every moveTo frame; the presets, the turn
     * methods and both status handlers all use the values 128, 0, 64 and 192.
     */
    public short direction;
    public byte battery;
    public QueryPoller poller;

    public interface MotionControlCallback {
        void onStateChanged();

        void onCommandSent();

        void onTrackStateChanged(byte state);

        void onDirectionChanged(int direction);

        void sendPathCommand(ArrayList<Byte> pathData, int speed);

        void sendVerticalSweep(ArrayList<Byte> sweepData, int speed);

        void sendHorizontalSweep(ArrayList<Byte> sweepData, int speed);

        void onValueReceived(int value);
    }

    /**
     * Maps modes 0 to 3 to direction 128, 0, 64 and 192, the same numbering the status handlers
     * report through onDirectionChanged; any other mode leaves direction unchanged.
     */
    public void setDirectionPreset(int mode) {
        switch (mode) {
            case 0:
                direction = 128;
                break;
            case 1:
                direction = 0;
                break;
            case 2:
                direction = 64;
                break;
            case 3:
                direction = 192;
                break;
        }
    }

    public void setListener(MotionControlCallback callback) {
        this.listener = new WeakReference<>(callback);
    }

    /**
     * Sends the frame from FrameCodec.buildFrame127 with no callback; it goes out once from init
     * and again from onPollTick, and nothing is sent while no device is current.
     */
    public final void sendQueryCommand() {
        // 获取当前设备
        JXDeviceModel device = bluetoothManager.getCurrentDevice();
        if (device == null) {
            return;
        }
        Frame batteryQueryCommand = FrameCodec.buildFrame127();
        bluetoothManager.sendFrame(device, batteryQueryCommand, null);
    }

    // 复位
    public void resetPosition() {
        bluetoothManager.clearCache();
        // Clears the send cache, then calls the parent's home command directly, bypassing this
        // class's sendHomeCommand override.
        super.sendHomeCommand();
    }

    public void sendHomeCommand() {
        bluetoothManager.clearCache();
        // Unlike resetPosition, this override sends through sendCommand with a null argument
        // instead of the parent's home command.
        sendCommand(null);
    }

    // 停止
    public void sendStopCommand() {
        bluetoothManager.clearCache();
        JXDeviceModel device = bluetoothManager.getCurrentDevice();
        if (device == null) {
            return;
        }
        // The frame sent is the one FrameCodec.buildStatusQuery builds; the cache is cleared
        // before the device check, so the clear runs even when nothing is connected.
        Frame positionQueryCommand = FrameCodec.buildStatusQuery();
        bluetoothManager.sendFrame(device, positionQueryCommand, null);
    }

    /**
     * 水平自动扫描正
     */
    public void startHorizontalSweep() {
        // Builds eight bytes as two four-byte groups: encoded +45 and two zero bytes, then encoded
        // -45 and two zero bytes, which gives hex 94 11 00 00 6C EE 00 00; nothing is handed over
        // once the callback has been collected.
        ArrayList<Byte> sweepData = new ArrayList<>();

        byte[] leftData = encodeSpeed(45);
        for (int i = 0; i < leftData.length; i++) {
            sweepData.add(leftData[i]);
        }
        // Zero filler that pads each two-byte encoded value out to a four-byte group.
        Byte seconds = 0;
        sweepData.add(seconds);
        sweepData.add(seconds);

        byte[] rightData = encodeSpeed(-45);
        for (int i1 = 0; i1 < rightData.length; i1++) {
            sweepData.add(rightData[i1]);
        }
        sweepData.add(seconds);
        sweepData.add(seconds);

        if (listener != null && listener.get() != null) {
            listener.get().sendHorizontalSweep(sweepData, 30);
        }


    }

    /**
     * 转左,开始转，不用转到位之后再转
     */
    public void turnLeft() {
        // 清缓存
        bluetoothManager.clearCache();
        // 朝向
        direction = 64;
        // direction is updated before the device check, so it changes even when no device is
        // current and no turn is sent; the other turn methods follow the same order.
        JXDeviceModel device = bluetoothManager.getCurrentDevice();
        if (device == null) {
            return;
        }
        bluetoothManager.turnLeft(device, null);
    }

    /**
     * 转右,开始转，不用转到位之后再转
     */
    public void turnRight() {
        // 清缓存
        bluetoothManager.clearCache();
        // 朝向
        direction = 0;
        JXDeviceModel device = bluetoothManager.getCurrentDevice();
        if (device == null) {
            return;
        }
        bluetoothManager.turnRight(device, null);
    }

    /**
     * 转上,开始转，不用转到位之后再转
     */
    public void turnUp() {
        // 清缓存
        bluetoothManager.clearCache();
        // 朝向
        direction = (short) 192;
        JXDeviceModel device = bluetoothManager.getCurrentDevice();
        if (device == null) {
            return;
        }
        bluetoothManager.turnUp(device, null);
    }

    // 转下,开始转，不用转到位之后再转
    public void turnDown() {
        // 清缓存
        bluetoothManager.clearCache();
        // 朝向
        direction = (short) 128;

        JXDeviceModel device = bluetoothManager.getCurrentDevice();
        if (device == null) {
            return;
        }
        bluetoothManager.turnDown(device, null);
    }

    public void stopCamera() {
        // Only clears the send cache; no frame is sent.
        bluetoothManager.clearCache();
    }

    /**
     * 反水平自动扫描正
     */
    public void startReverseHorizontalSweep() {
        // Same layout as startHorizontalSweep with the two groups swapped, so the -45 group comes
        // first.
        ArrayList<Byte> sweepData = new ArrayList<>();

        byte[] rightData = encodeSpeed(-45);
        for (int i = 0; i < rightData.length; i++) {
            sweepData.add(rightData[i]);
        }

        Byte seconds = 0;
        sweepData.add(seconds);
        sweepData.add(seconds);

        byte[] leftData = encodeSpeed(45);
        for (int i = 0; i < leftData.length; i++) {
            sweepData.add(leftData[i]);
        }
        sweepData.add(seconds);
        sweepData.add(seconds);

        if (listener != null && listener.get() != null) {
            listener.get().sendHorizontalSweep(sweepData, 30);
        }
    }

    /**
     * 垂直自动扫描正
     */
    public void startVerticalSweep() {
        // Vertical groups put the two zero bytes first and the encoded value second, the reverse
        // of the horizontal layout: +30 then -30 gives hex 00 00 B8 0B 00 00 48 F4.
        ArrayList<Byte> sweepData = new ArrayList<>();

        Byte seconds = 0;
        sweepData.add(seconds);
        sweepData.add(seconds);

        byte[] upData = encodeSpeed(30);
        for (int i = 0; i < upData.length; i++) {
            sweepData.add(upData[i]);
        }
        sweepData.add(seconds);
        sweepData.add(seconds);

        byte[] downData = encodeSpeed(-30);
        for (int i = 0; i < downData.length; i++) {
            sweepData.add(downData[i]);
        }

        if (listener != null && listener.get() != null) {
            listener.get().sendVerticalSweep(sweepData, 30);
        }
    }

    /**
     * 反垂直自动扫描正
     */
    public void startReverseVerticalSweep() {
        // Mirror of startVerticalSweep, with the -30 group first and the +30 group second.
        ArrayList<Byte> sweepData = new ArrayList<>();

        Byte seconds = 0;
        sweepData.add(seconds);
        sweepData.add(seconds);

        byte[] downData = encodeSpeed(-30);
        for (int i = 0; i < downData.length; i++) {
            sweepData.add(downData[i]);
        }
        sweepData.add(seconds);
        sweepData.add(seconds);

        byte[] upData = encodeSpeed(30);
        for (int i = 0; i < upData.length; i++) {
            sweepData.add(upData[i]);
        }

        if (listener != null && listener.get() != null) {
            listener.get().sendVerticalSweep(sweepData, 30);
        }
    }

    // 速度乘以100后按小端序编码为两个字节
    public final byte[] encodeSpeed(int speed) {
        // Scales by 100 and keeps the low 16 bits in little-endian order, so negative values come
        // out as 16-bit two's complement: 45 gives 4500 = 0x1194, bytes 94 11; -45 gives -4500,
        // whose low 16 bits are 0xEE6C, bytes 6C EE. Speeds above 327 or below -327 no longer fit
        // a signed 16-bit value and lose their upper bits.
        int y = speed * 100;
        byte[] yData = new byte[2];
        yData[0] = (byte) (y & 0xFF);
        yData[1] = (byte) ((y & 0xFF00) >> 8);
        return yData;
    }

    public void moveTo(int degreeX, int degreeY) {
        // Multiplies by 64 and then divides by 100, with integer division truncating toward zero,
        // before narrowing to short: 100 becomes 64, 50 becomes 32 and -75 becomes -48.
        degreeX = (short) (degreeX * 64 / 100);
        degreeY = (short) (degreeY * 64 / 100);
        short mode1 = 0;
        Frame movementCommand = FrameCodec.buildFrame97Short(direction, (short) degreeX, (short) degreeY, mode1);
        JXDeviceModel device = bluetoothManager.getCurrentDevice();
        bluetoothManager.sendFrame(device, movementCommand, MoveRequest.createWithZeroDelay());
    }

    public final void resetZoom() {
        JXDeviceModel device = bluetoothManager.getCurrentDevice();
        if (device == null) {
            return;
        }
        Frame zoomCommand = FrameCodec.buildFrame81();
        // Sent through the timed variant with 100 as its timing argument; onDeviceLinked calls
        // this, so every new link starts with this frame.
        bluetoothManager.sendFrameTimed(device, zoomCommand, 100);
    }

    @Override
    public void onDeviceLinked(JXDeviceModel device, ArrayList<JXDeviceModel> activeDevices) {
        super.onDeviceLinked(device, activeDevices);
        // The frame is handed to sendFrameTimed before onCommandSent is called, so the callback
        // runs after that send call returns.
        resetZoom();

        if (listener != null && listener.get() != null) {
            listener.get().onCommandSent();
        }
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel jxDeviceModel, ArrayList<JXDeviceModel> activeDevices) {
        super.onDeviceDisconnected(jxDeviceModel, activeDevices);
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged();
        }
    }

    @Override
    public void onSwitchCleared() {
        // connected is the inherited flag, cleared here without calling the parent; the callback
        // is told through onStateChanged, as it is on disconnect.
        connected = false;
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged();
        }
    }

    @Override
    public void onDeviceData(int cmd, JXDeviceModel deviceModel, byte[] receivedData, FrameInfo frameInfo) {
        // Each handler checks the command code itself and ignores other frames, so all three run
        // on every frame: 81 goes to handleDirectionStatus, -127 to handleValueResponse and 97 to
        // handlePanTiltStatus.
        handleDirectionStatus(cmd, receivedData, deviceModel);
        handleValueResponse(cmd, receivedData);
        handlePanTiltStatus(cmd, receivedData, deviceModel);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The query goes out at once, before the first poll tick; the poller is created, wired to
        // this callback and started only while poller is null, so repeated init calls do not start
        // a second one.
        sendQueryCommand();
        if (poller == null) {
            poller = new QueryPoller();
            poller.setCallback(this);
            poller.start();
            Logger.debug(TAG, "开始轮询");
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        if (poller != null) {
            // Stops polling, so onPollTick sends no more query frames.
            poller.stop();
        }
    }

    @Override
    public void onPollTick(QueryPoller poller, QueryPoller.PollCounters counters) {
        // Advances the counters on every tick; when isStatusDue reports true, the status counter
        // is reset before the query is sent, so counting starts again.
        counters.tick();
        if (counters.isStatusDue()) {
            Logger.debug(TAG, "轮询 - 触发云台电量查询");
            counters.resetStatus();
            sendQueryCommand();
        }
    }


    /**
     * 获取单个值
     */
    public final void handleValueResponse(int cmd, byte[] data) {
        // For command -127, a null map from parseValueMap drops the frame; otherwise the Integer
        // under FrameCodec.keyOne is unboxed and passed to onValueReceived.
        if (cmd == -127) {
            HashMap valueMap = FrameCodec.parseValueMap(data);
            if (valueMap == null) {
                return;
            }
            int value = (Integer) valueMap.get(FrameCodec.keyOne);
            if (listener != null && listener.get() != null) {
                listener.get().onValueReceived(value);
            }
        }
    }

    public final void handleBatteryResponse(int cmd, byte[] data) {
        if (cmd == 145) {
            // Stores the byte that FrameCodec.byteAt6 extracts from a command-145 frame.
            battery = FrameCodec.byteAt6(data);
        }
    }

    public final void handlePanTiltStatus(int cmd, byte[] data, JXDeviceModel deviceModel) {
        // The flags are checked in a fixed order and later ones overwrite earlier ones, so with
        // isStatusOne and isStatusThree both true the result is direction 192 and state 3. Status
        // zero sets direction 128 but leaves state 0. With no flag set, direction keeps its old
        // value and state 0 is still reported.
        if (cmd == 97) {
            int currentState = 0;
            boolean down = deviceModel.isStatusZero();
            if (down) {
                direction = 128;
            }
            boolean right = deviceModel.isStatusOne();
            if (right) {
                direction = 0;
                currentState = 1;
            }
            boolean left = deviceModel.isStatusTwo();
            if (left) {
                direction = 64;
                currentState = 2;
            }
            boolean up = deviceModel.isStatusThree();
            if (up) {
                direction = 192;
                currentState = 3;
            }
            if (listener != null && listener.get() != null) {
                listener.get().onDirectionChanged(currentState);
            }
        }
    }

    public final void handleDirectionStatus(int cmd, byte[] data, JXDeviceModel deviceModel) {
        // Same flag-to-direction logic as handlePanTiltStatus, applied to command-81 frames.
        if (cmd == 81) {
            int currentState = 0;
            boolean down = deviceModel.isStatusZero();
            if (down) {
                direction = 128;
            }
            boolean right = deviceModel.isStatusOne();
            if (right) {
                direction = 0;
                currentState = 1;
            }
            boolean left = deviceModel.isStatusTwo();
            if (left) {
                direction = 64;
                currentState = 2;
            }
            boolean up = deviceModel.isStatusThree();
            if (up) {
                direction = 192;
                currentState = 3;
            }
            if (listener != null && listener.get() != null) {
                listener.get().onDirectionChanged(currentState);
            }
        }
    }

    public boolean isDeviceConnected() {
        // When no device is current, shows the connect prompt toast using the orientation
        // manager's state and returns false.
        if (bluetoothManager.getCurrentDevice() == null) {
            int state = OrientationManager.getInstance().getState();
            String connectMessage = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
            ToastUtils.showToast(context,connectMessage,state);
            return false;
        } else {
            return true;

        }
    }
}
