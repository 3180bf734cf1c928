/*
 * Presenter that drives a gimbal through the inherited deviceManager, building commands with
 * CommandBuilder and sending them to the current device. Between onStart and onPause a
 * PollScheduler ticks onPoll, which periodically sends a status query. Incoming device messages go
 * through onDeviceMessage to handlers chosen by message ID, which update the mode field and tell
 * the UI. The mode value is stored here and travels with each drive command, while the spin
 * methods only build byte sequences and hand them to the weakly held listener.
 */
package app.gimbal;

import android.content.Context;

import app.buffer.LogUtils;
import app.pause.OrientationManager;
import app.pause.PollScheduler;
import app.presenter.BasePresenter;
import toast.ToastUtils;

import androidx.annotation.Nullable;

import camera.command.Command;
import camera.protocol.CommandBuilder;
import camera.protocol.DeviceMessage;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import net.dortavo.StreamSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GimbalController extends BasePresenter implements PollScheduler.PollListener {

    public static final String TAG = "a";

    /**
     * 回调ui界面的监听器
     */
    public interface Listener {
        void onStatusUpdated();

        /**
         *
         * @param ctrlModel 当前控制模式序号（0 - 3）
         */
        void onModeChanged(int ctrlModel);

        void onDisconnected();

        void onPositionChanged(int position);

        void onLevelChanged(byte level);

        void onCommandQueued(ArrayList<Byte> queue, int maxSize);

        /**
         * Fired by sendSpinLeft and sendSpinLeftReverse with an 8-byte sequence and maxSize 30.
         */
        void onTurnQueued(ArrayList<Byte> queue, int maxSize);

        /**
         * Fired by sendSpinRight and sendSpinRightReverse, also with 8 bytes and 30.
         */
        void onSweepQueued(ArrayList<Byte> queue, int maxSize);
    }

    /**
     * Weak, so the controller does not keep the UI alive; every callback site checks get() for
     * null first.
     */
    public WeakReference<Listener> listener;
    /**
     * Non-null only from onStart until onPause, which stops it and clears the field.
     */
    public PollScheduler poller;

    public static final int MIN_SPEED = -64;
    /**
     * drive scales its inputs by this, so 1.0 gives 64 and -1.0 gives -64.
     */
    public static final int MAX_SPEED = 64;

    public void setListener(Listener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * 当前控制模式值，随移动指令一起发送
     */
    public short mode;

    /**
     * Filled only by handleLevelReport from message 145.
     */
    public byte level;

    public GimbalController() {

    }

    @Override
    public void onDetach()
    {
        active = false;
        if(listener != null && listener.get() != null) {
            listener.get().onDisconnected();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Dropping the reference lets the next onStart create and start a fresh poller.
        if(poller != null) {
            poller.stop();
            poller = null;
        }
    }


    /**
     * 轮询消息回调
     * @param scheduler
     * @param counters
     */
    @Override
    public void onPoll(PollScheduler scheduler, PollScheduler.PollCounters counters)
    {

        counters.incrementAll();

        if(counters.isCountIExpired()) {

            LogUtils.debug(TAG,"轮询 - 触发云台电量查询");
            counters.resetI();

            sendStatusQuery();
        }
    }

    /**
     * 发送查询状态的命令
     */
    public final void sendStatusQuery() {

        JXDeviceModel currentDeviceModel = deviceManager.getCurrentDevice();
        if (currentDeviceModel == null) {
            return;
        }
        Command command = CommandBuilder.buildStatusQuery();
        deviceManager.sendCommand(currentDeviceModel,command,null);
    }


    /**
     * Returns false after showing a connect-a-device toast, oriented by OrientationManager, when
     * there is no current device.
     */
    public boolean ensureConnected() {
        if(deviceManager.getCurrentDevice() == null) {
            int orientation = OrientationManager.getInstance().getOrientation();
            String message = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
            ToastUtils.show(context, message, orientation);
            return false;
        }

        return true;
    }

    /// <summary>
    /// Update the pan and tilt speed for manual control.
    /// </summary>
    /// <param name='x'>
    /// Speed x.
    /// </param>
    /// <param name='y'>
    /// Speed y.
    /// </param>
    public void drive(float x, float y) {

        // Example: x = 0.5 gives 32 and y = 0.5 gives -32, since y is negated; the cast truncates
        // toward zero, so 0.99 gives 63.
        int mappedX = (int)(x * MAX_SPEED);
        int mappedY = (int)(-y * MAX_SPEED);

        // The current mode goes with every move; the last argument is fixed at 0.
        Command command = CommandBuilder.buildMove(mode, (short)mappedX, (short)mappedY, (short)0);

        JXDeviceModel currentDeviceModel = deviceManager.getCurrentDevice();
        deviceManager.sendCommand(currentDeviceModel,command,StreamSession.createDefault());
    }


    public void setMode(int mode)
    {

        // Index 0 maps to 128, 1 to 0, 2 to 64 and 3 to 192, the same pairs handleModeReport uses;
        // any other index leaves mode unchanged.
        switch(mode) {
            case 0:
                this.mode = 128;
                break;
            case 1:
                this.mode = 0;
                break;
            case 2:
                this.mode = 64;
                break;
            case 3:
                this.mode = 192;
                break;
        }
    }

    public void resetPosition()
    {
        deviceManager.cancelPending();
        sendPositionReset(null);
    }

    public void stopSampling()
    {
        deviceManager.cancelPending();
        stopTracking();
    }

    public void setModeOne()
    {
        deviceManager.cancelPending();
        // 0x40 is 64, the value setMode(2) stores; mode changes even when no device is connected,
        // and only the send is skipped.
        mode = (byte)0x40;
        JXDeviceModel currentDeviceModel = deviceManager.getCurrentDevice();
        if(currentDeviceModel == null) {
            return;
        }
        deviceManager.sendModeOne(currentDeviceModel,null);
    }

    public void setModeTwo()
    {
        deviceManager.cancelPending();
        // 0x80 is 128, the value setMode(0) stores.
        mode = 0x80;
        JXDeviceModel currentDeviceModel = deviceManager.getCurrentDevice();
        if(currentDeviceModel == null) {
            return;
        }
        deviceManager.sendModeTwo(currentDeviceModel,null);
    }

    public void setModeThree()
    {
        deviceManager.cancelPending();
        // 0xc0 is 192, the value setMode(3) stores.
        mode = 0xc0;
        JXDeviceModel currentDeviceModel = deviceManager.getCurrentDevice();
        if(currentDeviceModel == null) {
            return;
        }
        deviceManager.sendModeThree(currentDeviceModel,null);
    }

    public void setModeZero()
    {
        deviceManager.cancelPending();
        // 0 is the value setMode(1) stores.
        mode = (byte)0x0;
        JXDeviceModel currentDeviceModel = deviceManager.getCurrentDevice();
        if(currentDeviceModel == null) {
            return;
        }
        deviceManager.sendModeZero(currentDeviceModel,null);
    }

    public void sendSpinLeft() {

        ArrayList<Byte> queue = new ArrayList<>();

        // maxSize is passed to the listener as is; the queue built here holds 8 bytes.
        int maxSize = 30;

        // Layout: -45 as two bytes, two zero bytes, 45 as two bytes, two zero bytes; -45 encodes
        // to 0x6C 0xEE and 45 to 0x94 0x11.
        byte[] yaw = encodeAngleBytes(-45);

        for(int i = 0; i < yaw.length; i++) {
            queue.add(yaw[i]);
        }

        queue.add((byte) 0);
        queue.add((byte) 0);

        byte[] target = encodeAngleBytes(45);

        for(int i = 0; i < target.length; i++) {
            queue.add(target[i]);
        }

        queue.add((byte) 0);
        queue.add((byte) 0);


        if(listener != null && listener.get() != null) {
            listener.get().onTurnQueued(queue, maxSize);
        }

     }

    public void sendSpinLeftReverse()
    {
        ArrayList<Byte> queue = new ArrayList<>();

        int maxSize = 30;

        // Same layout as sendSpinLeft with the two angles swapped.
        byte[] yaw = encodeAngleBytes(45);

        for(int i = 0; i < yaw.length; i++) {
            queue.add(yaw[i]);
        }

        queue.add((byte) 0);
        queue.add((byte) 0);

        byte[] target = encodeAngleBytes(-45);

        for(int i = 0; i < target.length; i++) {
            queue.add(target[i]);
        }

        queue.add((byte) 0);
        queue.add((byte) 0);

        if(listener != null && listener.get() != null) {
            listener.get().onTurnQueued(queue, maxSize);
        }
    }


    public void sendSpinRight()
    {
        ArrayList<Byte> queue = new ArrayList<>();

        int maxSize = 30;

        // This sequence starts with the two zero bytes, then -30 (0x48 0xF4), two zeros and 30
        // (0xB8 0x0B), still 8 bytes.
        queue.add((byte)0);
        queue.add((byte)0);


        byte[] yaw = encodeAngleBytes(-30);

        for(int i = 0; i < yaw.length; i++) {
            queue.add(yaw[i]);
        }

        queue.add((byte)0);
        queue.add((byte)0);

        byte[] target = encodeAngleBytes(30);

        for(int i = 0; i < target.length; i++) {
            queue.add(target[i]);
        }

        if(listener != null && listener.get() != null) {
            listener.get().onSweepQueued(queue, maxSize);
        }
    }

    public void sendSpinRightReverse() {

        ArrayList<Byte> queue = new ArrayList<>();

        int maxSize = 30;

        queue.add((byte)0);
        queue.add((byte)0);

        // Mirror of sendSpinRight: 30 first, then -30.
        byte[] yaw = encodeAngleBytes(30);

        for(int i = 0; i < yaw.length; i++) {
            queue.add(yaw[i]);
        }

        queue.add((byte)0);
        queue.add((byte)0);

        byte[] target = encodeAngleBytes(-30);

        for(int i = 0; i < target.length; i++) {
            queue.add(target[i]);
        }

        if(listener != null && listener.get() != null) {
            listener.get().onSweepQueued(queue, maxSize);
        }
    }


    /// <summary>
    /// Encodes the angle bytes.
    /// </summary>
    /// <param name='targetAngle'>
    /// Target angle.
    /// </param>
    public final byte[] encodeAngleBytes(int targetAngle) {

        // Scales by 100 and keeps the low 16 bits, low byte first; angles beyond ±327 exceed a
        // signed 16-bit value and wrap. Example: -45 becomes -4500, 0xEE6C in 16 bits, giving
        // bytes 0x6C then 0xEE.
        targetAngle *= 100;

        byte[] targetBytes = new byte[2];

        targetBytes[0] = (byte)(targetAngle & 0xff);
        // Masking and then shifting gives the second byte in 0..255, which the cast folds back
        // into a signed byte.
        targetBytes[1] = (byte)((targetAngle & 0xff00) >> 8);

        return targetBytes;
    }

    public final void queryPtzStatus() {

        JXDeviceModel currentDeviceModel = deviceManager.getCurrentDevice();

        if(currentDeviceModel == null) {
            return;
        }

        Command command = CommandBuilder.buildQueryStatus();
        // Goes through the delayed send with a delay of 100, unlike the immediate query in
        // sendStatusQuery.
        deviceManager.sendCommandWithDelay(currentDeviceModel,command, 100);
    }

    public void sendHalt()
    {
        // Pending commands are cleared before the halt, even when no device is connected and
        // nothing is sent.
        deviceManager.cancelPending();

        JXDeviceModel currentDeviceModel = deviceManager.getCurrentDevice();


        if(currentDeviceModel == null) {
            return;
        }

        Command command = CommandBuilder.buildHalt();
        deviceManager.sendCommand(currentDeviceModel,command,null);

    }

    public void flushQueue()
    {
        deviceManager.cancelPending();
    }

    @Override
    public void onStart(Context context) {

        super.onStart(context);

        // The status query is sent on every start. The poller is created and started only while it
        // is null; onPause stops it and clears the reference.
        sendStatusQuery();

        if(poller == null) {
            poller = new PollScheduler();
            poller.setListener(this);
            poller.start();

            LogUtils.debug(TAG,"开始轮询");
        }
    }

    @Override
    public void onDeviceConnected(JXDeviceModel deviceModel) {
        super.onDeviceConnected(deviceModel);
        // On connect, the status is queried first and the UI is then told to refresh.
        queryPtzStatus();

        if(listener != null && listener.get() != null) {
            listener.get().onStatusUpdated();
        }

    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel deviceModel) {
        super.onDeviceDisconnected(deviceModel);
        if(listener != null && listener.get() != null) {
            listener.get().onDisconnected();
        }
    }

    @Override
    public void onDeviceMessage(int msgID, JXDeviceModel deviceModel, byte[] data, DeviceMessage message) {

        // The three handlers match different message IDs (81, -127, 97) and return early
        // otherwise, so at most one acts per message.
        handleFlagReport(msgID,data,deviceModel);
        handlePositionReport(msgID, data);
        handleModeReport(msgID,data,deviceModel);
    }


    /**
     * 处理位置数据消息
     * @param msgID
     * @param data
     */
    public final void handlePositionReport(int msgID, byte[] data) {

        if(msgID != -127) {
            return;
        }

        HashMap<String, Integer> angles = CommandBuilder.parseMap(data);
        if(angles == null) {
            return;
        }

        int position = angles.get(CommandBuilder.POSITION_KEY);



        if(listener != null && listener.get() != null) {
            listener.get().onPositionChanged(position);
        }
    }

    public final void handleLevelReport(int msgID, byte[] data) {

        if(msgID != 145) {
            return;
        }

        this.level = CommandBuilder.parseLevel(data);
    }

    /**
     * 解析获取控制模式消息，更新界面状态显示
     * @param msgID
     * @param data
     */
    public final void handleModeReport(int msgID, byte[] data, JXDeviceModel currentDeviceModel) {

        boolean matchReport = msgID == 97;
        if(!matchReport) return;

        // Checks run in order and a later match overrides an earlier one: when only status three
        // matches, the index stays 0 with mode 128, and if none match the index is 0 while mode
        // keeps its old value.
        int modeIndex = 0;

        if(currentDeviceModel.isMatchedStatusThree()) {
            this.mode = 128;
        }
        if(currentDeviceModel.isMatchedStatusOne()) {
            modeIndex = 1;
            mode = 0;
        }
        if(currentDeviceModel.isMatchedStatusTwo()) {
            modeIndex = 2;
            this.mode = 64;
        }
        if(currentDeviceModel.isMatchedStatusFour()) {
            modeIndex = 3;
            this.mode = 192;
        }

        if(listener != null && listener.get() != null) {
            listener.get().onModeChanged(modeIndex);
        }
    }

    /**
     * 解析模式消息，更新界面状态显示
     * @param msgID
     * @param data
     * @param currentDeviceModel
     */
    public final void handleFlagReport(int msgID, byte[] data, JXDeviceModel currentDeviceModel) {

        // Same mode decoding as handleModeReport, applied to message 81.
        boolean matchReport = msgID == 81;
        if(!matchReport) return;


        int modeIndex = 0;

        // 读取设备的模式状态
        if(currentDeviceModel.isMatchedStatusThree()) {
            this.mode = 128;
        }
        if(currentDeviceModel.isMatchedStatusOne()) {
            modeIndex = 1;
            this.mode = 0;
        }
        if(currentDeviceModel.isMatchedStatusTwo()) {
            modeIndex = 2;
            this.mode = 64;
        }
        if(currentDeviceModel.isMatchedStatusFour()) {
            modeIndex = 3;
            this.mode = 192;
        }

        if(listener != null && listener.get() != null) {
            listener.get().onModeChanged(modeIndex);
        }
    }
}
