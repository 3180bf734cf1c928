/*
 * Holds several groups of device motion settings (follow values, joystick speeds and switch flags,
 * zero-position angles and an attitude tune value) as fields, sends each change to the current
 * device as a command, and reports each value to a UI handler as a Message. Values change in three
 * ways: setters and one-step increase or decrease methods, device responses parsed in
 * onParamResponse, and reset methods that restore the constructor defaults. The follow, joystick
 * and zero-position commands each carry several values, so every change rebuilds the whole command
 * from the fields, and the fields are the source for the values that did not change. A weakly held
 * Callback receives onReady when a device is ready and onReset when the device or session changes.
 * The handler must be set before any method that posts an update runs.
 */
package app.control;

import static com.pelrono.dratanix.activitys.motionControl.enums.JXMCParamSettingEnum.JXParamSettingUpdateState.*;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import app.buffer.LogUtils;
import app.common.ByteUtil;

import base.BasePresenter;

import camera.protocol.CommandBuilder;
import camera.protocol.DeviceMessage;

import com.pelrono.dratanix.activitys.motionControl.enums.JXMCParamSettingEnum;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import command.Command;

import config.AppConfigureManager;

import java.lang.ref.WeakReference;

public class ParamController extends BasePresenter {

    public static final String TAG = "a";

    /**
     * Attitude tune value. It is sent on its own through buildAttitudeTune, stepped within
     * -MAX_LIMIT..MAX_LIMIT, and overwritten by responses under query_attitudeTune_roll.
     */
    public int ajRollStick;

    /**
     * Roll slot of the zero-position command, stepped within -10..10. A device-reported value is
     * divided by 100 and rounded before it is stored here.
     */
    public int ajRollStickPov;

    /**
     * Pitch slot of the zero-position command, stepped within -10..10 and filled from responses in
     * the same scaled way as the roll slot.
     */
    public int ajPitch;
    /**
     * -30 to 30
     */
    public int ajHeading;

    public AppConfigureManager paramStore;

    /**
     * Last two slots of the follow command, sent as heading then pitch. Steps keep them within
     * 0..60 and the default is 15.
     */
    public int fsPitch;
    public int fsHeading;

    /**
     * Pitch speed slot of the joystick command. Steps keep it within 1..30 and the default is 10.
     */
    public int jsPitch;
    /**
     * Heading speed slot of the joystick command. Steps keep it within 1..24 and the default is
     * 12.
     */
    public int jsHeading;
    /**
     * Roll speed slot of the joystick command. applyRotateStickSpeed, applyStickSettings and
     * resetRotateStickSpeed keep it equal to rotateStickSpeed, but it starts at 0 while
     * rotateStickSpeed starts at 15.
     */
    public int jsRoll;

    /**
     * Boxed first slot pair of the follow command, sent as heading then pitch. Each use unboxes it
     * into an int, so it must never become null; onParamResponse only assigns non-null values.
     * Steps keep it within 0..15.
     */
    public Integer fdPitch;
    public Integer fdHeading;

    /**
     * The three switch flags go into the first three joystick slots as 1 or 0, in the order roll,
     * pitch, heading. rollSwitch has no setter in this class.
     */
    public boolean pitchSwitch;
    public boolean headingSwitch;
    public boolean rollSwitch;

    /**
     * Weak, so this controller does not keep the callback alive. Once the callback is collected,
     * onReady and onReset are dropped without notice, which is why each call site checks both the
     * reference and its referent.
     */
    public WeakReference<Callback> callbackRef;
    /**
     * Bound for the attitude tune steps, so ajRollStick moves only within -100..100 by steps.
     */
    public static final int MAX_LIMIT = 100;

    /**
     * Steps keep this within 10..40 and the default is 15. Each change is sent through
     * applyRotateStickSpeed as the joystick roll slot.
     */
    public int rotateStickSpeed;


    /**
     * These defaults match the values the reset methods restore. Nothing is sent to the device
     * here because no context or device is available yet.
     */
    public ParamController() {
        //默认参数
        this.fsPitch = 15;
        this.fsHeading = 15;

        this.jsPitch = 10;
        this.jsHeading = 12;
        this.jsRoll = 0;

        this.fdPitch = 3;
        this.fdHeading = 1;

        this.rotateStickSpeed = 15;

        this.ajRollStick = 0;
        this.ajRollStickPov = 0;
        this.ajPitch = 0;
        this.ajHeading = 0;

        this.pitchSwitch = false;
        this.headingSwitch = false;
        this.rollSwitch = false;


    }

    @Override
    public void initWithContext(Context context) {
        super.initWithContext(context);
        paramStore = AppConfigureManager.getInstance();
    }

    /**
     * A null argument is ignored, so passing null does not clear a callback that is already set. A
     * non-null argument replaces the previous callback.
     */
    public void setCallback(Callback cb) {
        if (cb == null) { return; }
        this.callbackRef = new WeakReference<>(cb);
    }
    /**
     * Every Message built by sendUpdateMessage goes to this handler, so it must be non-null before
     * any setter, step, reset or response path that reports a value.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void release() {

    }
    /**
     * After the base class has handled the switch, the callback gets onReset.
     */
    @Override
    public void onDeviceChanged(@Nullable JXDeviceModel newDevice) {
        super.onDeviceChanged(newDevice);
        if (this.callbackRef != null && this.callbackRef.get() != null) { this.callbackRef.get().onReset(); }
    }
    @Override
    public void onSessionEnd() {
        // Clears the active flag and then notifies onReset, as on a device change.
        this.active = false;
        if (this.callbackRef != null && this.callbackRef.get() != null) { this.callbackRef.get().onReset(); }
    }
    /**
     * With no current device this does nothing. With a device but no connectionHandle, it only
     * sends a device query. In this class, onReady is otherwise reported only from
     * onParamResponse.
     */
    public void ensureConnected() {
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        if (device.connectionHandle == null) {
            Command cmd = CommandBuilder.buildDeviceQuery();
            deviceManager.sendCommand(device, cmd, 50);
        } else {
            if (this.callbackRef != null && this.callbackRef.get() != null) { this.callbackRef.get().onReady(); }
        }
    }
    /**
     * Dispatches on cmdId. Each branch needs a minimum payload length and non-null decoded values
     * from message.values, and it returns without any notice when either is missing. A map value
     * of another type throws ClassCastException at the cast. Any other cmdId is ignored.
     */
    @Override
    public void onParamResponse(int cmdId, JXDeviceModel device, byte[] payload, DeviceMessage message) {
        if (cmdId == 80) {
            // The payload must be longer than 10 bytes, so at least 11, before readiness is
            // reported.
            if (payload.length > 10) {
                if (this.callbackRef != null && this.callbackRef.get() != null) { this.callbackRef.get().onReady(); }
            }
        } else if (cmdId == 21) {
            if (payload.length < 11) { return; }
            Integer attitudeRoll = (Integer) message.values.get("query_attitudeTune_roll");
            if (attitudeRoll == null) { return; }
            // The reported value is stored and posted without clamping, and it is not sent back to
            // the device.
            applyAjRollStick(attitudeRoll);
        } else if (cmdId == 39) {
            if (payload.length < 13) { return; }
            Integer roll = (Integer) message.values.get("query_zeroPosition_roll");
            Integer pitch = (Integer) message.values.get("query_zeroPosition_pitch");
            Integer heading = (Integer) message.values.get("query_zeroPosition_heading");
            if (roll == null || pitch == null || heading == null) { return; }
            // Arguments go in the order roll, heading, pitch, which matches the parameter order of
            // applyAjRawValues.
            applyAjRawValues(roll, heading, pitch);
        } else if (cmdId == 26) {
            if (payload.length < 13) { return; }
            // Logs the raw payload before decoding, only for this response type.
            LogUtils.debug(TAG, "data = " + ByteUtil.bytesToString(payload));
            Integer joyStickSpeedRoll = (Integer) message.values.get("query_joyStick_speedRoll");
            Integer joyStickSpeedPitch = (Integer) message.values.get("query_joyStick_speedPitch");
            Integer joyStickSpeedHeading = (Integer) message.values.get("query_joyStick_speedHeading");
            Boolean rollReversion = (Boolean) message.values.get("query_joystick_rollReversion");
            Boolean verticalReversion = (Boolean) message.values.get("query_joystick_verticalReversion");
            Boolean horizontalReversion = (Boolean) message.values.get("query_joystick_horizontalReversion");
            // All six values must be present. If any one is missing, none of the joystick settings
            // are applied.
            if (joyStickSpeedRoll == null
                    || joyStickSpeedPitch == null
                    || joyStickSpeedHeading == null
                    || rollReversion == null
                    || verticalReversion == null
                    || horizontalReversion == null) { return; }
            applyStickSettings(
                    joyStickSpeedRoll,
                    joyStickSpeedPitch,
                    joyStickSpeedHeading,
                    rollReversion,
                    verticalReversion,
                    horizontalReversion
            );
        } else if (cmdId == 23) {
            if (payload.length < 15) { return; }
            Integer deadHeading = (Integer) message.values.get("query_deadHeading");
            Integer deadPitch = (Integer) message.values.get("query_deadPitch");
            // Each of these two values is applied on its own, even when the follow speeds below
            // are missing. In that case they change without any update message being posted.
            if (deadHeading != null) { this.fdHeading = deadHeading; }
            if (deadPitch != null) { this.fdPitch = deadPitch; }
            Integer heading = (Integer) message.values.get("query_follow_speedHeading");
            Integer pitch = (Integer) message.values.get("query_follow_speedPitch");
            if (heading == null || pitch == null) { return; }
            // applyFsAngles also posts the two values stored just above, so their seekbars refresh
            // along with the follow speeds.
            applyFsAngles(heading, pitch);
        }
    }
    /**
     * Sends four commands in a fixed order. Each helper looks up the current device itself, so if
     * the device disappears partway, the remaining commands are skipped without notice.
     */
    public void sendInitCommands() {
        sendClearFlags();
        sendSettingsF();
        sendSettingsE();
        sendResetFlags();
    }
    /**
     * A new Message is built on each call. arg1 carries a seekbar value, and switch updates
     * instead pass 0 in arg1 and the 0 or 1 state in arg2. A null handler throws
     * NullPointerException here.
     */
    public final void sendUpdateMessage(JXMCParamSettingEnum.JXParamSettingUpdateState state, int arg1, int arg2) {
        Message message = new Message();
        message.obj = state;
        message.arg1 = arg1;
        message.arg2 = arg2;
        handler.sendMessage(message);
    }
    public int getRotateStickSpeed() {
        return rotateStickSpeed;
    }
    /**
     * There is no clamping, so a value outside 10..40 is stored and sent. After that, steps only
     * move it back toward the range: from 45, increase does nothing and decrease gives 44.
     */
    public void setRotateStickSpeed(int rotateStickSpeed) {
        this.rotateStickSpeed = rotateStickSpeed;
        applyRotateStickSpeed(rotateStickSpeed);
        sendUpdateMessage(UPDATE_SEEKBAR_ROTATESTICK_SPEED, rotateStickSpeed, 0);
    }
    /**
     * The guard checks the current value, so the highest result is 40.
     */
    public void increaseRotateStickSpeed() {
        int current = this.rotateStickSpeed;
        if (current < 40) {
            this.rotateStickSpeed = current + 1;
            applyRotateStickSpeed(this.rotateStickSpeed);
            sendUpdateMessage(UPDATE_SEEKBAR_ROTATESTICK_SPEED, this.rotateStickSpeed, 0);
        }
    }
    public void decreaseRotateStickSpeed() {
        int current = this.rotateStickSpeed;
        if (current > 10) {
            this.rotateStickSpeed = current - 1;
            applyRotateStickSpeed(this.rotateStickSpeed);
            sendUpdateMessage(UPDATE_SEEKBAR_ROTATESTICK_SPEED, this.rotateStickSpeed, 0);
        }
    }
    public int getAjRollStickPov() {
        return ajRollStickPov;
    }
    /**
     * The zero-position command always carries all three angles, so heading and pitch are resent
     * from their fields.
     */
    public void setAjRollStickPov(int ajRollStickPov) {
        this.ajRollStickPov = ajRollStickPov;
        applyAjAngles(ajRollStickPov, ajHeading, ajPitch);
        sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK_POV, ajRollStickPov, 0);
    }
    /**
     * Stops at 10. From 9 the value becomes 10, and from 10 nothing is sent or posted.
     */
    public void increaseAjRollStickPov() {
        int current = this.ajRollStickPov;
        if (current < 10) {
            int next = current + 1;
            this.ajRollStickPov = next;
            applyAjAngles(next, ajHeading, ajPitch);
            sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK_POV, this.ajRollStickPov, 0);
        }
    }
    /**
     * Stops at -10. The new value is applied together with the stored heading and pitch.
     */
    public void decreaseAjRollStickPov() {
        int current = this.ajRollStickPov;
        if (current > -10) {
            int next = current - 1;
            this.ajRollStickPov = next;
            applyAjAngles(next, ajHeading, ajPitch);
            sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK_POV, this.ajRollStickPov, 0);
        }
    }
    public int getAjPitch() {
        return ajPitch;
    }
    /**
     * Like the other zero-position setters, this does no range check before sending.
     */
    public void setAjPitch(int ajPitch) {
        this.ajPitch = ajPitch;
        applyAjAngles(this.ajRollStickPov, this.ajHeading, ajPitch);
        sendUpdateMessage(UPDATE_SEEKBAR_AJPITCH, ajPitch, 0);
    }
    public void increaseAjPitch() {
        int current = this.ajPitch;
        if (current < 10) {
            int next = current + 1;
            this.ajPitch = next;
            applyAjAngles(this.ajRollStickPov, this.ajHeading, next);
            sendUpdateMessage(UPDATE_SEEKBAR_AJPITCH, this.ajPitch, 0);
        }
    }
    public void decreaseAjPitch() {
        int current = this.ajPitch;
        if (current > -10) {
            int next = current - 1;
            this.ajPitch = next;
            applyAjAngles(this.ajRollStickPov, this.ajHeading, next);
            sendUpdateMessage(UPDATE_SEEKBAR_AJPITCH, this.ajPitch, 0);
        }
    }
    public int getAjHeading() {
        return ajHeading;
    }
    public void setAjHeading(int ajHeading) {
        this.ajHeading = ajHeading;
        applyAjAngles(this.ajRollStickPov, ajHeading, this.ajPitch);
        sendUpdateMessage(UPDATE_SEEKBAR_AJHEADING, ajHeading, 0);
    }
    /**
     * Steps cover -30..30 for heading, a wider range than the ±10 used for the other two
     * zero-position angles.
     */
    public void increaseAjHeading() {
        int current = this.ajHeading;
        if (current < 30) {
            int next = current + 1;
            this.ajHeading = next;
            applyAjAngles(this.ajRollStickPov, next, this.ajPitch);
            sendUpdateMessage(UPDATE_SEEKBAR_AJHEADING, this.ajHeading, 0);
        }
    }
    public void decreaseAjHeading() {
        int current = this.ajHeading;
        if (current > -30) {
            int next = current - 1;
            this.ajHeading = next;
            applyAjAngles(this.ajRollStickPov, next, this.ajPitch);
            sendUpdateMessage(UPDATE_SEEKBAR_AJHEADING, this.ajHeading, 0);
        }
    }
    public int getAjRollStick() {
        return ajRollStick;
    }
    /**
     * Goes through the attitude tune command only, separate from the zero-position command.
     */
    public void setAjRollStick(int ajRollStick) {
        this.ajRollStick = ajRollStick;
        sendAjRollStickCommand(ajRollStick);
        sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK, ajRollStick, 0);
    }
    /**
     * With MAX_LIMIT at 100, a value of 99 becomes 100, and from 100 the call does nothing.
     */
    public void increaseAjRollStick() {
        int current = this.ajRollStick;
        if (current < MAX_LIMIT) {
            int next = current + 1;
            this.ajRollStick = next;
            sendAjRollStickCommand(next);
            sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK, this.ajRollStick, 0);
        }
    }
    public void decreaseAjRollStick() {
        int current = this.ajRollStick;
        if (current > -MAX_LIMIT) {
            int next = current - 1;
            this.ajRollStick = next;
            sendAjRollStickCommand(next);
            sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK, this.ajRollStick, 0);
        }
    }
    /**
     * applyPitchSwitch stores the flag again and sends the full joystick command, but no switch
     * update message is posted here.
     */
    public void setPitchSwitch(boolean pitchSwitch) {
        this.pitchSwitch = pitchSwitch;
        applyPitchSwitch(pitchSwitch);
    }
    public void setHeadingSwitch(boolean headingSwitch) {
        this.headingSwitch = headingSwitch;
        applyHeadingSwitch(headingSwitch);
    }
    public boolean isHeadingSwitch() {
        return headingSwitch;
    }
    public boolean isPitchSwitch() {
        return pitchSwitch;
    }
    /**
     * Reads fsPitch before storing the new heading. The field is updated even when no device is
     * present, so a later command carries it. Worked example with defaults: heading 20 gives
     * buildFollowParams(1, 3, 20, 15).
     */
    public final void applyFsHeading(int heading) {
        int pitch = this.fsPitch;
        this.fsHeading = heading;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildFollowParams(this.fdHeading, this.fdPitch, heading, pitch);
        deviceManager.sendCommand(device, cmd, 100);
    }

    /**
     * The field is written here and again in applyFsHeading. The update is posted even when no
     * device is present.
     */
    public void setFsHeading(int heading) {
        this.fsHeading = heading;
        applyFsHeading(heading);
        sendUpdateMessage(UPDATE_SEEKBAR_FSHEADING, heading, 0);
    }
    public void increaseFsHeading() {
        int current = this.fsHeading;
        if (current < 60) {
            int next = current + 1;
            this.fsHeading = next;
            applyFsHeading(next);
            sendUpdateMessage(UPDATE_SEEKBAR_FSHEADING, this.fsHeading, 0);
        }
    }
    public void decreaseFsHeading() {
        int current = this.fsHeading;
        if (current > 0) {
            int next = current - 1;
            this.fsHeading = next;
            applyFsHeading(next);
            sendUpdateMessage(UPDATE_SEEKBAR_FSHEADING, this.fsHeading, 0);
        }
    }
    /**
     * The local named fd holds fsHeading. Worked example with defaults: pitch 20 gives
     * buildFollowParams(1, 3, 15, 20).
     */
    public final void applyFsPitch(int pitch) {
        int fd = this.fsHeading;
        this.fsPitch = pitch;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildFollowParams(this.fdHeading, this.fdPitch, fd, pitch);
        deviceManager.sendCommand(device, cmd, 100);
    }

    public void setFsPitch(int pitch) {
        this.fsPitch = pitch;
        applyFsPitch(pitch);
        sendUpdateMessage(UPDATE_SEEKBAR_FSPITCH, pitch, 0);
    }
    public void increaseFsPitch() {
        int current = this.fsPitch;
        if (current < 60) {
            int next = current + 1;
            this.fsPitch = next;
            applyFsPitch(next);
            sendUpdateMessage(UPDATE_SEEKBAR_FSPITCH, this.fsPitch, 0);
        }
    }
    public void decreaseFsPitch() {
        int current = this.fsPitch;
        if (current > 0) {
            int next = current - 1;
            this.fsPitch = next;
            applyFsPitch(next);
            sendUpdateMessage(UPDATE_SEEKBAR_FSPITCH, this.fsPitch, 0);
        }
    }
    public int getFdPitch() {
        return fdPitch;
    }
    /**
     * Unboxes fdHeading into an int, which requires it to be non-null. Worked example with
     * defaults: pitch 5 gives buildFollowParams(1, 5, 15, 15).
     */
    public final void applyFdPitch(int pitch) {
        int fs = this.fsPitch;
        int fsHeading = this.fsHeading;
        int fdHeading = this.fdHeading;
        this.fdPitch = pitch;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildFollowParams(fdHeading, pitch, fsHeading, fs);
        deviceManager.sendCommand(device, cmd, 100);
    }

    public void setFdPitch(int pitch) {
        this.fdPitch = pitch;
        applyFdPitch(pitch);
        sendUpdateMessage(UPDATE_SEEKBAR_FDPITCH, pitch, 0);
    }
    /**
     * Stops at 15. increaseFdHeading uses the same bound, and both decrease methods stop at 0.
     */
    public void increaseFdPitch() {
        int curPitch = this.fdPitch;
        if (curPitch < 15) {
            this.fdPitch = curPitch + 1;
            applyFdPitch(this.fdPitch);
            sendUpdateMessage(UPDATE_SEEKBAR_FDPITCH, this.fdPitch, 0);
        }
    }
    public void decreaseFdPitch() {
        int current = this.fdPitch;
        if (current > 0) {
            this.fdPitch = current - 1;
            applyFdPitch(this.fdPitch);
            sendUpdateMessage(UPDATE_SEEKBAR_FDPITCH, this.fdPitch, 0);
        }
    }
    public int getFdHeading() {
        return fdHeading;
    }
    /**
     * Keeps the same slot order as the other follow senders. Worked example: heading 4 with
     * defaults gives buildFollowParams(4, 3, 15, 15).
     */
    public final void applyFdHeading(int heading) {
        int fs = this.fsPitch;
        int fsHeading = this.fsHeading;
        int pitch = this.fdPitch;
        this.fdHeading = heading;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildFollowParams(heading, pitch, fsHeading, fs);
        deviceManager.sendCommand(device, cmd, 100);
    }

    public void setFdHeading(int heading) {
        this.fdHeading = heading;
        applyFdHeading(heading);
        sendUpdateMessage(UPDATE_SEEKBAR_FDHEADING, heading, 0);
    }
    public void increaseFdHeading() {
        int curHeading = this.fdHeading;
        if (curHeading < 15) {
            this.fdHeading = curHeading + 1;
            applyFdHeading(this.fdHeading);
            sendUpdateMessage(UPDATE_SEEKBAR_FDHEADING, this.fdHeading, 0);
        }
    }
    public void decreaseFdHeading() {
        int current = this.fdHeading;
        if (current > 0) {
            this.fdHeading = current - 1;
            applyFdHeading(this.fdHeading);
            sendUpdateMessage(UPDATE_SEEKBAR_FDHEADING, this.fdHeading, 0);
        }
    }
    public int getFsPitch() {
        return fsPitch;
    }
    public int getFsHeading() {
        return fsHeading;
    }
    public int getJsPitch() {
        return jsPitch;
    }
    public void setJsPitch(int pitch) {
        this.jsPitch = pitch;
        applyJsPitch(pitch);
        sendUpdateMessage(UPDATE_SEEKBAR_JSPITCH, pitch, 0);
    }
    /**
     * Stops at 30. The matching decrease stops at 1, so steps never produce 0.
     */
    public void increaseJsPitch() {
        int current = this.jsPitch;
        if (current < 30) {
            int next = current + 1;
            this.jsPitch = next;
            applyJsPitch(next);
            sendUpdateMessage(UPDATE_SEEKBAR_JSPITCH, this.jsPitch, 0);
        }
    }
    public void decreaseJsPitch() {
        int current = this.jsPitch;
        if (current > 1) {
            int next = current - 1;
            this.jsPitch = next;
            applyJsPitch(next);
            sendUpdateMessage(UPDATE_SEEKBAR_JSPITCH, this.jsPitch, 0);
        }
    }
    public int getJsHeading() {
        return jsHeading;
    }
    public void setJsHeading(int heading) {
        this.jsHeading = heading;
        applyJsHeading(heading);
        sendUpdateMessage(UPDATE_SEEKBAR_JSHEADING, heading, 0);
    }
    /**
     * Stops at 24. The matching decrease also stops at 1.
     */
    public void increaseJsHeading() {
        int current = this.jsHeading;
        if (current < 24) {
            int next = current + 1;
            this.jsHeading = next;
            applyJsHeading(next);
            sendUpdateMessage(UPDATE_SEEKBAR_JSHEADING, this.jsHeading, 0);
        }
    }
    public void decreaseJsHeading() {
        int current = this.jsHeading;
        if (current > 1) {
            int next = current - 1;
            this.jsHeading = next;
            applyJsHeading(next);
            sendUpdateMessage(UPDATE_SEEKBAR_JSHEADING, this.jsHeading, 0);
        }
    }
    /**
     * Packs the three switch flags, then the roll, pitch and heading speeds. Worked example from a
     * new controller with all switches off: pitch 11 gives buildJoystickParams(0, 0, 0, 0, 11,
     * 12), where roll is still 0.
     */
    public final void applyJsPitch(int pitch) {
        int p = this.pitchSwitch ? 1 : 0;
        int h = this.headingSwitch ? 1 : 0;
        int r = this.rollSwitch ? 1 : 0;
        int jsHeading = this.jsHeading;
        int jsRoll = this.jsRoll;
        this.jsPitch = pitch;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildJoystickParams(r, p, h, jsRoll, pitch, jsHeading);
        deviceManager.sendCommand(device, cmd, 100);
    }

    /**
     * Same packing as applyJsPitch, with the new heading in the last slot.
     */
    public final void applyJsHeading(int heading) {
        int p = this.pitchSwitch ? 1 : 0;
        int h = this.headingSwitch ? 1 : 0;
        int r = this.rollSwitch ? 1 : 0;
        int jsPitch = this.jsPitch;
        int jsRoll = this.jsRoll;
        this.jsHeading = heading;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildJoystickParams(r, p, h, jsRoll, jsPitch, heading);
        deviceManager.sendCommand(device, cmd, 100);
    }

    // The speed goes into the roll slot of the joystick parameters
    public final void applyRotateStickSpeed(int speed) {
        // The locals have different names here, but the flags are still passed in the order roll,
        // pitch, heading, like the other joystick senders.
        int p = this.rollSwitch ? 1 : 0;
        int h = this.pitchSwitch ? 1 : 0;
        int r = this.headingSwitch ? 1 : 0;
        int jsPitch = this.jsPitch;
        int jsHeading = this.jsHeading;
        // Only jsRoll is stored here. The callers that change the speed set rotateStickSpeed
        // themselves before calling this method.
        this.jsRoll = speed;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildJoystickParams(p, h, r, speed, jsPitch, jsHeading);
        deviceManager.sendCommand(device, cmd, 100);
    }

    /**
     * The new flag goes into the third slot, and the other two flags and all speeds come from the
     * fields.
     */
    public final void applyHeadingSwitch(boolean enable) {
        int pitch = this.pitchSwitch ? 1 : 0;
        int roll = this.rollSwitch ? 1 : 0;
        int jsPitch = this.jsPitch;
        int jsHeading = this.jsHeading;
        int jsRoll = this.jsRoll;
        this.headingSwitch = enable;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildJoystickParams(roll, pitch, enable ? 1 : 0, jsRoll, jsPitch, jsHeading);
        deviceManager.sendCommand(device, cmd, 100);
    }

    /**
     * The new flag goes into the second slot, between the roll and heading flags.
     */
    public final void applyPitchSwitch(boolean enable) {
        int heading = this.headingSwitch ? 1 : 0;
        int roll = this.rollSwitch ? 1 : 0;
        int jsPitch = this.jsPitch;
        int jsHeading = this.jsHeading;
        int jsRoll = this.jsRoll;
        this.pitchSwitch = enable;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildJoystickParams(roll, enable ? 1 : 0, heading, jsRoll, jsPitch, jsHeading);
        deviceManager.sendCommand(device, cmd, 100);
    }

    /**
     * Stores device-reported values and posts them. Nothing is sent back to the device. The speed
     * for roll updates both rotateStickSpeed and jsRoll, and the reversions set the pitch and
     * heading switches.
     */
    public final void applyStickSettings(
            int rollSpeed,
            int pitchSpeed,
            int headingSpeed,
            boolean rollReversion,
            boolean verticalReversion,
            boolean horizontalReversion
    ) {
        this.jsPitch = pitchSpeed;
        sendUpdateMessage(UPDATE_SEEKBAR_JSPITCH, pitchSpeed, 0);
        this.jsHeading = headingSpeed;
        sendUpdateMessage(UPDATE_SEEKBAR_JSHEADING, headingSpeed, 0);
        this.rotateStickSpeed = rollSpeed;
        this.jsRoll = rollSpeed;
        sendUpdateMessage(UPDATE_SEEKBAR_ROTATESTICK_SPEED, rollSpeed, 0);
        this.pitchSwitch = verticalReversion;
        sendUpdateMessage(UPDATE_SWITCH_PITCH, 0, verticalReversion ? 1 : 0);
        this.headingSwitch = horizontalReversion;
        sendUpdateMessage(UPDATE_SWITCH_HEADING, 0, horizontalReversion ? 1 : 0);
    }
    /**
     * Stores and posts the reported attitude tune value without sending it back.
     */
    public final void applyAjRollStick(int value) {
        this.ajRollStick = value;
        sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK, value, 0);
    }
    // The reported zero position values are scaled down by 100 for the seekbars
    public final void applyAjRawValues(int roll, int heading, int pitch) {
        // Worked examples: 250 → 2.5 → 3, and -250 → -2.5 → -2, because Math.round rounds halves
        // upward. 1049 → 10.49 → 10.
        this.ajRollStickPov = Math.round(roll / 100f);
        sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK_POV, this.ajRollStickPov, 0);
        this.ajHeading = Math.round(heading / 100f);
        sendUpdateMessage(UPDATE_SEEKBAR_AJHEADING, this.ajHeading, 0);
        this.ajPitch = Math.round(pitch / 100f);
        sendUpdateMessage(UPDATE_SEEKBAR_AJPITCH, this.ajPitch, 0);
    }
    /**
     * Posts the two dead values alongside the follow speeds, so a response updates all four follow
     * seekbars together.
     */
    public final void applyFsAngles(int heading, int pitch) {
        this.fsPitch = pitch;
        sendUpdateMessage(UPDATE_SEEKBAR_FSPITCH, pitch, 0);
        this.fsHeading = heading;
        sendUpdateMessage(UPDATE_SEEKBAR_FSHEADING, heading, 0);
        sendUpdateMessage(UPDATE_SEEKBAR_FDPITCH, fdPitch, 0);
        sendUpdateMessage(UPDATE_SEEKBAR_FDHEADING, fdHeading, 0);
    }
    /**
     * Like the other single-command senders below, this skips without notice when there is no
     * current device.
     */
    public final void sendClearFlags() {
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildClearFlags();
        deviceManager.sendCommand(device, cmd, 100);
    }
    /**
     * All three fields are stored before the device check, so the stored state changes even when
     * nothing is sent.
     */
    public final void applyAjAngles(int roll, int heading, int pitch) {
        this.ajRollStickPov = roll;
        this.ajHeading = heading;
        this.ajPitch = pitch;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildZeroPosition(roll, heading, pitch);
        deviceManager.sendCommand(device, cmd, 100);
    }
    public final void sendSettingsF() {
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildSettingsRequest();
        deviceManager.sendCommand(device, cmd, 100);
    }
    public final void sendSettingsE() {
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildSettingsQuery();
        deviceManager.sendCommand(device, cmd, 100);
    }
    public final void sendResetFlags() {
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildResetFlags();
        deviceManager.sendCommand(device, cmd, 100);
    }
    /**
     * Sends only the attitude tune value and leaves the stored field unchanged.
     */
    public final void sendAjRollStickCommand(int value) {
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildAttitudeTune(value);
        deviceManager.sendCommand(device, cmd, 100);
    }
    /**
     * The fields are reset before the device check. With no device the method returns before
     * posting, so the stored state changes but the UI is not told.
     */
    public void resetFsParams() {
        this.fsPitch = 15;
        this.fsHeading = 15;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildFollowParams(this.fdHeading, this.fdPitch, 15, 15);
        deviceManager.sendCommand(device, cmd, 100);
        sendUpdateMessage(UPDATE_SEEKBAR_FSPITCH, this.fsPitch, 0);
        sendUpdateMessage(UPDATE_SEEKBAR_FSHEADING, this.fsHeading, 0);
    }
    /**
     * As in resetFsParams, a missing device skips both the command and the update messages.
     */
    public void resetJsParams() {
        this.jsPitch = 10;
        this.jsHeading = 12;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        // The joystick reset sends the current switches and keeps the current rotate stick
        // speed.
        Command cmd = CommandBuilder.buildJoystickParams(rollSwitch ? 1 : 0, pitchSwitch ? 1 : 0, headingSwitch ? 1 : 0, rotateStickSpeed, 10, 12);
        deviceManager.sendCommand(device, cmd, 100);
        sendUpdateMessage(UPDATE_SEEKBAR_JSPITCH, this.jsPitch, 0);
        sendUpdateMessage(UPDATE_SEEKBAR_JSHEADING, this.jsHeading, 0);
    }
    /**
     * Restores the same fd defaults as the constructor, 3 for pitch and 1 for heading.
     */
    public void resetFdParams() {
        this.fdPitch = 3;
        this.fdHeading = 1;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildFollowParams(this.fdHeading, this.fdPitch, this.fsPitch, fsHeading);
        deviceManager.sendCommand(device, cmd, 100);
        sendUpdateMessage(UPDATE_SEEKBAR_FDPITCH, this.fdPitch, 0);
        sendUpdateMessage(UPDATE_SEEKBAR_FDHEADING, this.fdHeading, 0);
    }
    /**
     * Sets both rotateStickSpeed and jsRoll, so they agree again even when no device is present.
     */
    public void resetRotateStickSpeed() {
        this.rotateStickSpeed = 15;
        this.jsRoll = this.rotateStickSpeed;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildJoystickParams(rollSwitch ? 1 : 0, pitchSwitch ? 1 : 0, headingSwitch ? 1 : 0, rotateStickSpeed, this.jsPitch, this.jsHeading);
        deviceManager.sendCommand(device, cmd, 100);
        sendUpdateMessage(UPDATE_SEEKBAR_ROTATESTICK_SPEED, this.rotateStickSpeed, 0);
    }
    /**
     * Sends the zero-position command first and then the attitude tune command, and posts four
     * seekbar updates.
     */
    public void resetAjParams() {
        this.ajRollStick = 0;
        this.ajRollStickPov = 0;
        this.ajPitch = 0;
        this.ajHeading = 0;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmdA = CommandBuilder.buildZeroPosition(this.ajRollStickPov, this.ajHeading, this.ajPitch);
        deviceManager.sendCommand(device, cmdA, 100);
        Command cmdB = CommandBuilder.buildAttitudeTune(this.ajRollStick);
        deviceManager.sendCommand(device, cmdB, 100);
        sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK, this.ajRollStick, 0);
        sendUpdateMessage(UPDATE_SEEKBAR_AJROLLSTICK_POV, this.ajRollStickPov, 0);
        sendUpdateMessage(UPDATE_SEEKBAR_AJPITCH, this.ajPitch, 0);
        sendUpdateMessage(UPDATE_SEEKBAR_AJHEADING, this.ajHeading, 0);
    }
    /**
     * Sends 0 in all three flag slots, including roll, and then posts both switch states, which
     * are now 0.
     */
    public void resetSwitches() {
        this.pitchSwitch = false;
        this.headingSwitch = false;
        JXDeviceModel device = deviceManager.getCurrentDevice();
        if (device == null) { return; }
        Command cmd = CommandBuilder.buildJoystickParams(0, 0, 0, this.rotateStickSpeed, this.jsPitch, this.jsHeading);
        deviceManager.sendCommand(device, cmd, 100);
        sendUpdateMessage(UPDATE_SWITCH_PITCH, 0, pitchSwitch ? 1 : 0);
        sendUpdateMessage(UPDATE_SWITCH_HEADING, 0, headingSwitch ? 1 : 0);
    }
    /**
     * Each reset looks up the device independently. Because of the order, the joystick command is
     * sent three times and the last one, from resetSwitches, carries buildJoystickParams(0, 0, 0,
     * 15, 10, 12). The follow command is sent twice.
     */
    public void resetAllParams() {
        resetFsParams();
        resetJsParams();
        resetFdParams();
        resetRotateStickSpeed();
        resetAjParams();
        resetSwitches();
    }


    /**
     * onReady comes from ensureConnected and from a cmdId 80 response. onReset comes from
     * onDeviceChanged and onSessionEnd.
     */
    public interface Callback {
        void onReady();
        void onReset();
    }
}
