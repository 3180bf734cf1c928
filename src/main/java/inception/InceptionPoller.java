/*
 * Drives a device through prepare, start and exit steps over BLE, and watches its reported status
 * by polling. startMode sends standby, plus an extra query command for isTypeFlag64 devices, then
 * the mode-0 prepare command, and sets currentStage to STAGE_PREPARING. A code 0 message moves the
 * stage to STAGE_READY and starts a Timer that sends status queries. Code 81 replies carry
 * applicationMode and inceptionStatus in sessionModel.connectTask. handleStage turns these into
 * callback events, and a ready status can trigger startDMMode to send mode 1. exitMode sets
 * STAGE_RUNNING, stops the timer and sends the mode-2 and stop commands.
 */
package inception;


import bluetooth.BleConnectionManager;

import androidx.annotation.Nullable;

import app.buffer.LogUtils;
import app.model.DeviceStatus;
import app.util.LogUtil;

import camera.protocol.CommandBuilder;
import camera.protocol.DeviceMessage;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.dortavo.StreamSession;

public class InceptionPoller {
    public static final String TAG = "a";

    public TimerTask pollTask;
    public Timer pollTimer;
    /**
     * Used as the second value of the mode-1 command only. Modes 0 and 2 send 0 in its place.
     */
    public int pollInterval = 15;
    /**
     * Set to STAGE_RUNNING in the constructor, which acts as the idle value here: isActive is
     * false only in that stage, and onDeviceMessage drops status replies while in it.
     */
    public int currentStage;

    public WeakReference<InceptionCallback> callbackRef;
    public WeakReference<BleConnectionManager> deviceRef;

    public static final int STAGE_PREPARING = 0;
    public static final int STAGE_READY = 1;
    public static final int STAGE_STARTED = 2;
    public static final int STAGE_RUNNING = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface InceptionStageDef {
    }

    public InceptionPoller(BleConnectionManager deviceManager, InceptionCallback callback) {
        deviceRef = new WeakReference<>(deviceManager);
        callbackRef = new WeakReference<>(callback);
        currentStage = STAGE_RUNNING;
    }

    public static void pollFromTimer(InceptionPoller poller) {
        poller.requestStatus();
    }

    /**
     * status is the device's inceptionStatus and mode its applicationMode. Only statuses 1 and 3
     * look at mode, and applicationMode 0 (isIdleMode) is reported as onStop. Statuses 0 and 2,
     * and values outside 0 to 4, only log or do nothing.
     */
    public final void handleStage(int status, int mode) {
        InceptionCallback callback = callbackRef.get();

        switch (status) {
            case 0:
                LogUtils.debug(TAG, "盗梦空间 - 准备中");
                break;
            case 1:
                LogUtils.debug(TAG, "盗梦空间 - 准备完成");
                if (isIdleMode(mode)) {
                    callback.onStop();
                } else {
                    callback.onReady();

                    // When the callback is not busy, the ready report starts the mode at once:
                    // onStarted, then startDMMode. That moves currentStage to STAGE_STARTED, so
                    // later replies go straight to handleStage.
                    if(!callback.isBusy()){
                        callback.onStarted();
                        startDMMode(null);
                    }
                }
                break;
            case 2:
                LogUtils.debug(TAG,"盗梦空间 - 开始");
                break;
            case 3:
                LogUtils.debug(TAG,"盗梦空间 - 执行中");
                if (isIdleMode(mode)) {
                    LogUtils.debug(TAG,"盗梦空间 - 中断 - 退出盗梦空间");
                    callback.onStop();
                }
                break;
            case 4:
                LogUtils.debug(TAG, "盗梦空间 - 退出盗梦空间");
                callback.onExit();
                break;
        }
    }

    /**
     * Code 0 starts or restarts polling, first promoting PREPARING to READY. Code 81 is a status
     * reply. Code 2 while READY asks isTypeFlag2 devices for their status immediately.
     */
    public void onDeviceMessage(int code, JXDeviceModel sessionModel, byte[] messageData, DeviceMessage deviceMessage) {
        InceptionCallback callback = callbackRef.get();
        if (code == 0) {
            if(currentStage == STAGE_PREPARING){
                currentStage = STAGE_READY;
                startPolling();
            }else{
                startPolling();
            }
        } else if (code == 81) {
            // Status replies are dropped in RUNNING and PREPARING, so only READY and STARTED reach
            // the branches below.
            if(currentStage==STAGE_RUNNING){
                return;
            }

            if(currentStage==STAGE_PREPARING){
                return;
            }

            DeviceStatus deviceStatus = sessionModel.connectTask;
            if(deviceStatus==null){
                return;
            }

            int appMode = deviceStatus.applicationMode;
            int inceptionState = deviceStatus.inceptionStatus;
            LogUtil.appendAndLog(new StringBuilder("applicationMode = ").append(appMode).append(" inceptionStatus = ").append(inceptionState).append(" mInceptionStage = "), currentStage, TAG);

            if(currentStage==STAGE_READY){
                // In READY, isTypeFlag2 devices have their status handled only once
                // applicationMode is 4; any other mode is reported as onModeChange. Other devices
                // stop on mode 0 and otherwise go to handleStage.
                if(sessionModel.isTypeFlag2()){
                    if(isCloudInceptionMode(appMode)){
                        LogUtils.debug(TAG,"云台已进入盗梦空间模式");
                        handleStage(inceptionState,appMode);
                    }else{
                        callback.onModeChange();
                    }
                }else{
                    if (isIdleMode(appMode)) {
                        notifyStop();
                    } else {
                        handleStage(inceptionState, appMode);
                    }
                }
            }else if(currentStage==STAGE_STARTED){
                handleStage(inceptionState, appMode);
            }else{
                LogUtils.error(TAG,"未知盗梦空间状态 - 异常！");
            }
        } else if (code == 2) {
            if(currentStage==STAGE_READY){
                if(sessionModel.isTypeFlag2()){
                    sendStatusQuery(null);
                }
            }
        }
    }

    public final void startDMMode(@Nullable StreamSession snippet) {
        LogUtils.debug(TAG, "startDMMode**-->启动-盗梦空间");
        currentStage = STAGE_STARTED;
        sendModeCommand(1, snippet);
    }

    public final void prepareDMMode(@Nullable StreamSession snippet) {
        LogUtils.debug(TAG, "preDMMode**-->预备-盗梦空间");
        currentStage = STAGE_PREPARING;
        sendModeCommand(0, snippet);
    }

    public final void sendModeCommand(int mode, @Nullable StreamSession snippet) {
        BleConnectionManager manager = deviceRef.get();
        // Mode 1 adds pollInterval (15 by default) as the second value. For example, mode 0 sends
        // modeCommand(0, 0) and mode 2 sends modeCommand(2, 0).
        manager.sendCommand(manager.getConnectedModel(), CommandBuilder.modeCommand(mode, mode == 1 ? pollInterval : 0), snippet);
    }

    public final void sendStatusQuery(@Nullable StreamSession snippet) {
        BleConnectionManager manager = deviceRef.get();
        manager.sendCommand(manager.getConnectedModel(), CommandBuilder.statusQuery(), snippet);
    }

    public final void sendStandby(@Nullable StreamSession snippet) {
        BleConnectionManager manager = deviceRef.get();
        manager.sendModeZero(manager.getConnectedModel(), snippet);
    }

    public final void sendStartMode(@Nullable StreamSession snippet) {
        BleConnectionManager manager = deviceRef.get();
        manager.sendQueryCommand(manager.getConnectedModel(), snippet);
    }

    public final void sendStopMode(@Nullable StreamSession snippet) {
        BleConnectionManager manager = deviceRef.get();
        manager.sendCommandByType(manager.getConnectedModel(), snippet);
    }

    public final void requestStatus() {
        sendStatusQuery(null);
    }

    public boolean isActive() {
        // True in PREPARING, READY and STARTED, so startMode refuses a second start while any of
        // them holds.
        return currentStage != STAGE_RUNNING;
    }

    public void startMode() {
        if (isActive()) {
            return;
        }

        JXDeviceModel sessionModel = deviceRef.get().getConnectedModel();
        callbackRef.get().onPrepare();

        // Up to three commands go out in order, each with a StreamSession. For a non-flag-64
        // device: standby(200), then prepare(200). For a flag-64 device: standby(200), query(120),
        // then prepare(500).
        int delay = 200;
        sendStandby(new StreamSession(200));
        if (sessionModel.isTypeFlag64()) {
            sendStartMode(new StreamSession(120));
        }

        if (sessionModel.isTypeFlag64()) delay = 500;
        prepareDMMode(new StreamSession(delay));
    }

    public void exitMode(@Nullable StreamSession snippet) {
        // The stage is set before the commands are sent, so any status reply arriving in the
        // meantime is dropped by onDeviceMessage.
        currentStage = STAGE_RUNNING;
        stopPolling();
        sendModeCommand(2, snippet);
        sendStopMode(new StreamSession(200));
    }


    public final void startPolling() {
        LogUtils.debug(TAG, "开始轮询");
        // Cancelling any previous timer first keeps repeated code 0 messages from stacking timers.
        // stopPolling also nulls pollTask, so the check below always creates a fresh task; a
        // cancelled TimerTask cannot be scheduled again.
        stopPolling();

        pollTimer = new Timer();
        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    InceptionPoller.pollFromTimer(InceptionPoller.this);
                }
            };
        }
        // The first query goes out after 70 ms, then one every 700 ms with fixed delay until
        // stopPolling. Queries run on the Timer's own thread.
        pollTimer.schedule(pollTask, 70, 700);
    }

    public final void stopPolling() {
        LogUtils.debug(TAG, "结束轮询");
        if (this.pollTimer != null) {
            // Timer.cancel ends the timer thread, and purge removes the cancelled tasks from its
            // queue.
            this.pollTimer.cancel();
            this.pollTimer.purge();
            this.pollTimer = null;
        }
        if (this.pollTask != null) {
            this.pollTask.cancel();
            this.pollTask = null;
        }
    }

    public void notifyStop() {
        callbackRef.get().onStop();
    }

    public boolean isCloudInceptionMode(int appMode) {
        return appMode == 4;
    }

    public boolean isIdleMode(int appMode) {
        return appMode == 0;
    }

    public interface InceptionCallback {
        boolean isBusy();
        void onStop(); // 停止
        void onExit(); // 退出
        void onReady();
        void onStarted();
        void onPrepare();
        void onModeChange(); // 模式改变
    }
}
