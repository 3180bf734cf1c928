/*
 * Runs the device-side mode for the inception sequence through four stages. doWhenStart is allowed
 * only from STAGE_RUNNING. It sends a quit command, then an extra handshake on class64 devices,
 * then the preparing stage command. The device's cmd 0 reply moves PREPARING to PREPARED and
 * starts a timer that sends a status query every 700 ms. Each cmd 81 status reply is read from
 * model.stateListener and routed by stage, device class and reported mode, either to
 * onStageChanged or straight to callbacks. startDMMode moves the stage to STARTED, and endDMMode
 * returns it to STAGE_RUNNING, stops polling and sends the end and ack commands.
 */
package app.inception;

import app.ble.BleManager;

import app.gl.Logger;

import androidx.annotation.Nullable;

import app.camera.move.MoveRequest;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import data.DeviceState;

import protocol.FrameInfo;
import app.protocol2.Frame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 盗梦空间控制器
 */
public class InceptionController {
    public static final String TAG = "a";

    /**
     * STAGE_RUNNING is the resting value: the constructor and endDMMode set it, and isRunning() is
     * true for every other stage.
     */
    public static final int STAGE_PREPARING = 0;
    public static final int STAGE_PREPARED = 1;
    public static final int STAGE_STARTED = 2;
    public static final int STAGE_RUNNING = 3;

    /**
     * 盗梦空间阶段
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InceptionStage {}

    public WeakReference<BleManager> deviceRef;
    public WeakReference<InceptionCallback> callbackRef;

    /**
     * The poll timer and task exist only between startPolling and stopPolling; stopPolling cancels
     * and nulls both.
     */
    public Timer pollTimer;
    public TimerTask pollTask;

    @InceptionStage
    public int stage;

    /**
     * This delay is carried only by the start stage command (value 1); other stage values send 0.
     */
    public int prepareDelay = 15;

    public InceptionController(BleManager bleController, InceptionCallback callback) {
        deviceRef = new WeakReference<>(bleController);
        callbackRef = new WeakReference<>(callback);
        stage = STAGE_RUNNING;  // 初始化 盗梦空间 状态
    }

    public void onDeviceMessage(int cmd,
                         JXDeviceModel model,
                         byte[] value,
                         FrameInfo info) {

        InceptionCallback callback = callbackRef.get();

        // cmd 0 restarts polling in any stage, but only a reply received in PREPARING advances the
        // stage to PREPARED.
        if (cmd == 0) {
            if(stage == STAGE_PREPARING){
                stage = STAGE_PREPARED;
                startPolling();
            }
            else{
                startPolling();
            }
        }
        // 设备状态
        else if (cmd == 81) {
            // Status replies are dropped while the stage is RUNNING or still PREPARING, and also
            // when the device model has no stateListener.
            if(stage==STAGE_RUNNING||stage==STAGE_PREPARING){
                return ;
            }
            DeviceState stateListener = model.stateListener;
            if (stateListener == null) {
                return;
            }
            int inceptionStatus = stateListener.statusValue;    //盗梦空间状态
            int applicationMode = stateListener.mode;    //设备运行状态
            Logger.debug(TAG,
                    "applicationMode = " + applicationMode + " inceptionStatus = " + inceptionStatus + " mInceptionStage = " + stage);
            if(stage==STAGE_PREPARED){
                // Class2 devices must already report mode 4 to proceed; any other mode gives
                // onNotInceptionMode. Other devices in mode 0 are sent to a reset through
                // triggerInceptionStart, and any other mode is handled by onStageChanged.
                if (model.isClass2()) {
                    if (isDmActive(applicationMode)) {
                        Logger.debug(TAG, "云台已进入盗梦空间模式");
                        onStageChanged(inceptionStatus, applicationMode);
                    }
                    else{
                        callback.onNotInceptionMode();
                    }
                }
                else{
                    if(isPreparingCode(applicationMode)){
                        triggerInceptionStart();
                    }
                    else{
                        onStageChanged(inceptionStatus, applicationMode);
                    }
                }
            }
            else if(stage==STAGE_STARTED){
                onStageChanged(inceptionStatus, applicationMode);
            }
            else{
                Logger.error(TAG, "未知盗梦空间状态 - 异常！");
            }
        }
        else if(cmd==2){
            // For class2 devices still in PREPARED, a cmd 2 message triggers an immediate status
            // query outside the timer.
            if(stage==STAGE_PREPARED&&model.isClass2()){
                sendQueryCommand(null);
            }
        }
    }

    /**
     * 发送进入盗梦空间模式状态命令(准备模式)
     */
    public final void preDMMode(@Nullable MoveRequest request) {
        Logger.debug(TAG, "preDMMode**-->预备-盗梦空间");
        stage = STAGE_PREPARING;
        sendStageCommand(0,request);
    }

    /**
     * 启动盗梦空间
     */
    public final void startDMMode(@Nullable MoveRequest request) {
        Logger.debug(TAG, "startDMMode**-->启动-盗梦空间");
        stage = STAGE_STARTED;
        sendStageCommand(1,request);
    }

    /**
     * 结束盗梦空间
     */
    public void endDMMode(@Nullable MoveRequest request) {
        // The stage is set to RUNNING and polling is stopped before the end command (value 2) goes
        // out, so any status reply still in flight is dropped by onDeviceMessage.
        stage = STAGE_RUNNING;
        stopPolling();
        sendStageCommand(2, request);
        sendAckCommand(new MoveRequest(200));
    }

    public final void poll() {
        sendQueryCommand(null);
    }

    /**
     * True in PREPARING, PREPARED and STARTED and false only in STAGE_RUNNING, which is how
     * doWhenStart refuses a second start.
     */
    public boolean isRunning() {
        return stage != STAGE_RUNNING;
    }

    /**
     * 开始执行
     */
    public void doWhenStart() {
        if (isRunning()) {
            return;
        }

        JXDeviceModel deviceInfo = deviceRef.get().findConnectedModel();
        callbackRef.get().onBeforePrepare();

        // Order: quit command, then the class64 handshake with MoveRequest(120), then the
        // preparing command, whose MoveRequest value is 500 on class64 devices and 200 otherwise.
        sendQuitCommand(new MoveRequest(200));

        if (deviceInfo.isClass64()) {
            int defaultPreset = 120;//默认是120
            sendPresetCommand(new MoveRequest(defaultPreset));
        }
        //预备指令延时
        int time = deviceInfo.isClass64() ? 500 : 200;
        preDMMode(new MoveRequest(time));
    }

    public final void stopPolling() {
        Logger.debug(TAG, "结束轮询");
        if(pollTimer!=null){
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public final void startPolling() {
        Logger.debug(TAG, "开始轮询");
        // Any earlier timer is cancelled first, so repeated cmd 0 replies never stack polls.
        // stopPolling also clears pollTask, so a fresh TimerTask is built each time; a
        // java.util.TimerTask cannot be scheduled again once it has been used.
        stopPolling();
        pollTimer = new Timer();
        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    poll();
                }
            };
        }
        // The first query goes out after 70 ms and then one every 700 ms, on the Timer's own
        // background thread rather than the caller's.
        pollTimer.schedule(pollTask, 70, 700);
    }

    public void triggerInceptionStart(){
        callbackRef.get().onInceptionReset();
    }

    /**
     * 根据盗梦状态及应用模式通知回调
     */
    public final void onStageChanged(int stage,
                                int applicationMode) {

        InceptionCallback callback = callbackRef.get();

        // Here stage is the parameter, the status read from the device, which shadows the
        // controller's stage field; statuses 0 and 2 are only logged.
        if (stage == 0) {
            Logger.debug(TAG, "盗梦空间 - 准备中");
        } else if (stage == 1) {
            Logger.debug(TAG, "盗梦空间 - 准备完成");
            // Status 1 with mode 0 asks for a reset. Otherwise onPrepared fires, and only when
            // isCameraReady() is false does onCameraNotReady follow, together with startDMMode,
            // which moves the stage to STARTED.
            if (isPreparingCode(applicationMode)) {
                callback.onInceptionReset();
            } else {
                callback.onPrepared();
                if (!(callback.isCameraReady())) {
                    callback.onCameraNotReady();
                    //发送启动盗梦
                    startDMMode(null);
                }
            }
        } else if (stage == 2) {
            Logger.debug(TAG, "盗梦空间 - 开始");
        } else if (stage == 3) {
            Logger.debug(TAG, "盗梦空间 - 执行中");
            // Mode 0 during status 3 is logged as an interruption and reported through
            // onInceptionReset.
            if (isPreparingCode(applicationMode)) {
                Logger.debug(TAG, "盗梦空间 - 中断 - 退出盗梦空间");
                callback.onInceptionReset();
            }
        } else if (stage == 4) {
            Logger.debug(TAG, "盗梦空间 - 退出盗梦空间");
            callback.onInceptionEnd();
        }
    }

    /**
     * Every branch that sees mode 0 ends in onInceptionReset; mode 4 (isDmActive) is the mode
     * class2 devices must report while PREPARED.
     */
    public boolean isPreparingCode(int applicationMode) {
        return applicationMode == 0;
    }

    public boolean isDmActive(int applicationMode) {
        return applicationMode == 4;
    }

    public final void sendStageCommand(int value,
                                  @Nullable MoveRequest request) {
        BleManager deviceController = deviceRef.get();
        JXDeviceModel deviceInfo = deviceController.findConnectedModel();
        // 启动阶段附带默认延时，其余为 0
        int delay = value == 1 ? prepareDelay: 0;
        Frame info = protocol.FrameCodec.buildPairFrame(value, delay);
        deviceController.sendCommand(deviceInfo, info, request);
    }

    /**
     * 查询设备状态
     */
    public final void sendQueryCommand(@Nullable MoveRequest request) {
        BleManager bleManager = deviceRef.get();
        JXDeviceModel deviceInfo = bleManager.findConnectedModel();
        Frame info = protocol.FrameCodec.buildFrame81();
        bleManager.sendCommand(deviceInfo, info, request );
    }

    /**
     * This wrapper and the two below each look up the connected model and hand it, with the
     * request, to a single BleManager send method.
     */
    public final void sendPresetCommand(@Nullable MoveRequest request) {
        BleManager bleManager = deviceRef.get();
        bleManager.sendHandshake(bleManager.findConnectedModel(), request);
    }

    public final void sendAckCommand(@Nullable MoveRequest request) {
        BleManager bleManager = deviceRef.get();
        bleManager.sendByStatus(bleManager.findConnectedModel(), request);
    }

    public final void sendQuitCommand(@Nullable MoveRequest request) {
        BleManager bleManager = deviceRef.get();
        bleManager.sendCommandMode0(bleManager.findConnectedModel(), request);
    }

    public interface InceptionCallback {
        /**
         * 准备前回调
         */
        void onBeforePrepare();

        /**
         * 准备完成
         */
        void onPrepared();

        /**
         * 未就绪时回调
         */
        void onCameraNotReady();

        /**
         * 是否就绪
         */
        boolean isCameraReady();

        /**
         * 未进入盗梦空间模式
         */
        void onNotInceptionMode();

        /**
         * 模式不一致时复位
         */
        void onInceptionReset();

        /**
         * 退出盗梦空间
         */
        void onInceptionEnd();
    }

}
