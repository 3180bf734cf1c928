/*
 * Drives a two-leg gimbal move over BLE as a small state machine. doWhenStart moves the state from
 * IDLE to START and sends a step command. Each device message with cmd 16390 and valueKey 1
 * reports an arrival: the first arrival (in START) switches to END and sends the start command,
 * and the second (in END) returns to IDLE and fires onMoveEnd. stopInception forces IDLE and sends
 * the stop command, and cmd 16389 asks the callback to reset while a move is underway. Every send
 * looks up the connected device through the weakly held BleManager.
 */
package app.inception;

import app.ble.BleManager;

import app.gl.Logger;

import app.camera.move.MoveRequest;

import app.util.ThreadUtils;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import protocol.CommandBuilder;
import protocol.FrameInfo;
import app.protocol2.Frame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * 盗梦空间移动指令控制
 */
public class InceptionCommander {
    public static final String TAG = "b";

    public static final int STATE_START = 0;
    public static final int STATE_END = 1;
    public static final int STATE_IDLE = 2;

    /**
     * 盗梦空间移动状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InceptionFlag {}

    /**
     * Both are weak references, so the commander does not by itself keep the manager or the
     * callback reachable.
     */
    public WeakReference<BleManager> deviceRef;
    public WeakReference<CommanderCallback> callbackRef;

    @InceptionFlag
    public int state = STATE_IDLE;

    public InceptionCommander(BleManager bleController, CommanderCallback callback) {
        deviceRef = new WeakReference<>(bleController);
        callbackRef = new WeakReference<>(callback);
    }

    public void onDeviceMessage(int cmd,
                         JXDeviceModel model,
                         byte[] value,
                         FrameInfo info) {

        CommanderCallback callback = callbackRef.get();

        // cmd 16389 only matters mid-sequence; in IDLE it is ignored, so no reset fires between
        // moves.
        if (cmd == 16389) {
            /*
             * 若当前不是无效状态 通知复位
             */
            if (state != STATE_IDLE) {
                callback.onReset();
            }
        }
        else if (cmd == 16390) {
            // valueKey comes from the frame's extras map: 0 is logged as a confirmation, 1 as an
            // arrival and 2 as the end report, and any other value changes nothing.
            Integer valueKey = (Integer) info.extras.get("inception_valueKey");
            if (valueKey == 0) {
                Logger.debug(TAG, "盗梦空间 - 收到确认回复");
            } else if (valueKey == 1) {
                Logger.debug(TAG, "盗梦空间 - 云台已到达 起点 或者 终点");
                if (state == STATE_START) {
                    // 起点
                    state = STATE_END;
                    callback.onBeforeMove();
                    // The start command is sent from here whatever isMoveReady() answers; the
                    // state is already END, so the next arrival ends the sequence.
                    if (!callback.isMoveReady()) {
                        callback.onNotReady();
                    }
                    sendStartCommand(null);
                } else if (state == STATE_END) {
                    // 终点
                    state = STATE_IDLE;
                    callback.onMoveEnd();
                }
            } else if (valueKey == 2) {
                Logger.debug(TAG, "盗梦空间 - 云台已结束盗梦空间");
            }
        }
    }

    /**
     * 结束盗梦
     */
    public void stopInception(@Nullable MoveRequest request) {
        this.state = STATE_IDLE;
        // Stop passes 3 as the first argument and zeros for the rest; the state is cleared before
        // sending, so a later arrival message no longer advances the sequence.
        sendMoveCommand(3,0, 0, 0,request);

    }

    public final void sendStartCommand(@Nullable MoveRequest request) {
        sendMoveCommand(2,0, 0,0,request);
    }

    /**
     * The leading 1 fills the models slot of sendMoveCommand, so this method's models, vectorAngle
     * and pitchAngle land in its vectorAngle, pitchAngle and rotateTime slots, in that order.
     */
    public final void sendStepCommand(int models,int vectorAngle,int pitchAngle,@Nullable MoveRequest request) {
        sendMoveCommand(1,models, vectorAngle, pitchAngle,request);
    }

    /**
     * 发送移动指令
     */
    public final void sendMoveCommand(
            int models,
            int vectorAngle,
            int pitchAngle,
            int rotateTime,
            @Nullable MoveRequest request) {
        BleManager bleController = deviceRef.get();
        JXDeviceModel connectedModel = bleController.findConnectedModel();
        // The four integers reach CommandBuilder.setDreamSpace unchanged: start sends (2,0,0,0),
        // stop (3,0,0,0) and a step (1,a,b,c).
        Frame frameInfo = CommandBuilder.setDreamSpace(models, vectorAngle, pitchAngle, rotateTime);
        bleController.sendCommand(connectedModel, frameInfo, request);
    }

    public boolean isActive() {
        return state != STATE_IDLE;
    }

    /**
     * 准备执行
     */
    public void doWhenStart() {
        // A second call while START or END is pending returns at once, so the opening step is sent
        // only once per sequence.
        if (isActive()) {
            return;
        }
        // onCancelMove runs before the state changes and before the step is sent.
        callbackRef.get().onCancelMove();
        state = STATE_START;

        // Through sendStepCommand this becomes setDreamSpace(1, 20, -700, 1400).
        sendStepCommand(20,-700,1400,null);
    }

    public void notifyStateAsync() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callbackRef.get().onReset();
            }
        });
    }

    public interface CommanderCallback {

        /**
         * 复位
         */
        void onReset();

        /**
         * 到达起点后回调
         */
        void onBeforeMove();

        /**
         * 执行前回调
         */
        void onCancelMove();

        /**
         * 是否就绪
         */
        boolean isMoveReady();

        /**
         * 到达终点后回调
         */
        void onMoveEnd();

        /**
         * 未就绪时回调
         */
        void onNotReady();
    }
}
