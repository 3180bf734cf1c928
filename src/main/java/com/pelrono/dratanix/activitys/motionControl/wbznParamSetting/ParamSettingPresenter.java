/*
 * Keeps local copies of the device's tuning values (follow speeds, joystick response, dead zones,
 * attitude trims and reversal flags) and keeps them in step with the connected Bluetooth device. A
 * set, inc, dec or reset call changes a field, goes through a send method that builds a FrameCodec
 * frame for bluetoothManager's current device, and then posts the new value as a Message to the
 * Handler. Several values share one frame, so the send methods fill the other slots from the
 * current fields: frame 27 for joystick values and switches, frame 25 for dead zones and follow
 * speeds, and buildTimeFrame for three trims. queryAll sends four query frames, and onDeviceData
 * passes the replies' decoded extras to apply methods, which update fields and post to the Handler
 * without sending anything back. setHandler must be called before anything posts, and the listener
 * is held weakly and checked on each use.
 */
package com.pelrono.dratanix.activitys.motionControl.wbznParamSetting;

import app.gl.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.bluetooth.connect.BluetoothConnectPresenter;
import app.config4.AppConfigManager;
import app.protocol2.Frame;
import app.util.StringUtils;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.activitys.motionControl.enums.JXMCParamSettingEnum;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import protocol.FrameCodec;
import protocol.FrameInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Extends BluetoothConnectPresenter, which supplies the bluetoothManager, handler and connected
 * members that are used here but not declared here.
 */
public class ParamSettingPresenter extends BluetoothConnectPresenter {
    /**
     * Weak, so the presenter does not keep the listener alive; every use checks both the reference
     * and get() for null, because the listener can be collected at any time.
     */
    public WeakReference<ParamSettingListener> listenerRef;
    public AppConfigManager manager;
    /**
     * Log tag; used only by the eid 26 branch of onDeviceData.
     */
    public static final String TAG = "a";

    /**
     * 跟随速度_点头
     */
    public int fsPitch = 15;
    /**
     * 跟随速度_偏航
     */
    public int fsHeading = 15;

    public int getFsHeading() {
        return fsHeading;
    }

    /**
     * Unlike incFsPitch, no 0..60 bound is applied, so the value goes to the device and UI as
     * given. sendFsPitch writes the field again, and the frame 25 it sends carries the current
     * dead zones and fsHeading.
     */
    public void setFsPitch(int fsPitch) {
        this.fsPitch = fsPitch;
        sendFsPitch(fsPitch);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSPITCH,fsPitch,0);

    }

    /**
     * sendJsHeading places the value in the last slot of frame 27 and fills the other five from
     * the current fields, then the seekbar message is posted.
     */
    public void setJsHeading(int jsHeading) {
        this.jsHeading = jsHeading;
        sendJsHeading(jsHeading);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSHEADING,jsHeading,0);
    }

    /**
     * sendJsPitch places the value in the fifth slot of frame 27, between rotateStickSpeed and
     * jsHeading; no range check here, unlike incJsPitch.
     */
    public void setJsPitch(int jsPitch) {
        this.jsPitch = jsPitch;
        sendJsPitch(jsPitch);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSPITCH,jsPitch,0);
    }

    /**
     * The field is written here because sendRotateStick itself only copies the value into
     * rotateStickValue, not into rotateStickSpeed.
     */
    public void setRotateStickSpeed(int rotateStickSpeed) {
        this.rotateStickSpeed = rotateStickSpeed;
        sendRotateStick(rotateStickSpeed);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_ROTATESTICK_SPEED,rotateStickSpeed,0);
    }

    public int getFsPitch() {
        return fsPitch;
    }

    /**
     * 设置摇杆响应参数_点头
     */
    public int jsPitch = 10;
    /**
     * 设置摇杆响应参数_偏航
     */
    public int jsHeading = 12;

    /**
     * 动感值(旋转舵量)
     */
    public int rotateStickSpeed = 15;

    /**
     * 姿态调试_横滚
     */
    public int ajRoll = 0;
    /**
     * 姿态调试_横滚舵舵效
     */
    public int ajRollPov = 0;
    /**
     * 姿态调试_点头
     */
    public int ajPitch = 0;
    /**
     * 姿态调试_偏航
     */
    public int ajHeading = 0;
    /**
     * 点头反向
     */
    public boolean pitchSwitch = false;
    /**
     * 偏航反向
     */
    public boolean headingSwitch = false;
    /**
     * 横滚反向
     */
    public boolean rollReversion = false;
    /**
     * 短摇杆值(旋转值)
     */
    public int rotateStickValue = 0;
    /**
     * Used only as the divisor in applyZeroPosition, which turns the device's zero-position values
     * into trim steps.
     */
    public static final int MAX_SEEKBAR = 100;

    /**
     * Boxed Integer, unlike the other values; the getters and the frame builders unbox it, and the
     * eid 23 branch of onDeviceData assigns it straight from frameInfo.extras.
     */
    public Integer fdPitch = 3;
    public Integer fdHeading = 1;

    /**
     * The base init runs first, then the config singleton is cached in manager.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        manager = AppConfigManager.getInstance();
    }

    /**
     * Every sendUpdate posts to this Handler without a null check, so it must be set before any
     * setter, inc, dec or reset call, or any device reply that reaches an apply method.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A null argument is ignored, so the previously registered listener stays in place.
     */
    public void setListener(ParamSettingListener listener) {
        if (listener == null) return;
        listenerRef = new WeakReference<ParamSettingListener>(listener);
    }

    /**
     * Sends frame 27 with the new heading flag and the current values in its other slots; unlike
     * the seekbar setters, no UI message is posted.
     */
    public void setHeadingSwitch(boolean headingSwitch) {
        this.headingSwitch = headingSwitch;
        sendHeadingSwitch(headingSwitch);
    }

    /**
     * Same as setHeadingSwitch but for the pitch flag; the field is written both here and inside
     * sendPitchSwitch.
     */
    public void setPitchSwitch(boolean pitchSwitch) {
        this.pitchSwitch = pitchSwitch;
        sendPitchSwitch(pitchSwitch);
    }

    /**
     * 跟随速度_点头增+
     */
    public void incFsPitch() {
        // Allowed range is 0..60 (see decFsPitch). At the bound nothing changes, nothing is sent
        // and nothing is posted. Example: at 60 a tap does nothing; at 59 it becomes 60 and one
        // frame 25 goes out.
        if (fsPitch < 60) {
            fsPitch++;
            sendFsPitch(this.fsPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSPITCH,this.fsPitch,0);
        }

    }

    /**
     * 跟随速度_偏航增+
     */
    public void incFsHeading() {
        // Same 0..60 range as the pitch follow speed; the new value goes in the third slot of
        // frame 25.
        if (fsHeading < 60) {
            fsHeading++;
            sendFsHeading(this.fsHeading);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSHEADING,this.fsHeading,0);
        }
    }

    /**
     * 摇杆响应参数_点头增+
     */
    public void incJsPitch() {
        // Allowed range is 1..30; decJsPitch stops at 1, so stepping never reaches 0.
        if (jsPitch< 30) {
            jsPitch++;
            sendJsPitch(this.jsPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSPITCH,this.jsPitch,0);
        }
    }

    /**
     * 摇杆响应参数_偏航增+
     */
    public void incJsHeading() {
        // Allowed range is 1..24, narrower than the 1..30 used for jsPitch.
        if (jsHeading< 24) {
            jsHeading++;
            sendJsHeading(this.jsHeading);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSHEADING,this.jsHeading,0);
        }
    }

    /**
     * 短摇杆速度+
     */
    public void incRotateStickSpeed() {
        // Allowed range is 10..40; resetRotateStick puts it back to 15.
        if (rotateStickSpeed < 40) {
            rotateStickSpeed++;
            sendRotateStick(this.rotateStickSpeed);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_ROTATESTICK_SPEED,this.rotateStickSpeed,0);
        }
    }

    /**
     * 跟随速度_点头减-
     */
    public void decFsPitch() {
        // Lower bound 0; from 0 the call sends and posts nothing.
        if (fsPitch > 0) {
            fsPitch--;
            sendFsPitch(this.fsPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSPITCH,this.fsPitch,0);
        }

    }

    /**
     * 跟随速度_偏航减-
     */
    public void decFsHeading() {
        if (fsHeading > 0) {
            fsHeading--;
            sendFsHeading(this.fsHeading);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSHEADING,this.fsHeading,0);
        }
    }

    /**
     * 摇杆响应参数_点头减-
     */
    public void decJsPitch() {
        // Stops at 1, matching the lower end of the range used by incJsPitch.
        if (jsPitch > 1) {
            jsPitch--;
            sendJsPitch(this.jsPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSPITCH,this.jsPitch,0);
        }
    }

    /**
     * 摇杆响应参数_偏航减-
     */
    public void decJsHeading() {
        // Stops at 1, matching incJsHeading's range of 1..24.
        if (jsHeading > 1) {
            jsHeading--;
            sendJsHeading(this.jsHeading);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSHEADING,this.jsHeading,0);
        }
    }

    /**
     * 短摇杆速度-
     */
    public void decRotateStickSpeed() {
        // Stops at 10, so stepping down from the default 15 gives at most five steps.
        if (rotateStickSpeed > 10) {
            rotateStickSpeed--;
            sendRotateStick(this.rotateStickSpeed);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_ROTATESTICK_SPEED,this.rotateStickSpeed,0);
        }
    }

    public int getAjHeading() {
        return ajHeading;
    }


    /**
     * The three trims travel together in one frame, so the current ajRollPov and ajPitch are sent
     * with the new heading; sendAjParams rewrites all three fields.
     */
    public void setAjHeading(int ajHeading) {
        this.ajHeading = ajHeading;
        sendAjParams(ajRollPov,this.ajHeading,ajPitch);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJHEADING,this.ajHeading,0);

    }

    /**
     * Same path as setAjHeading, with the pitch trim in the third argument of sendAjParams.
     */
    public void setAjPitch(int ajPitch) {
        this.ajPitch = ajPitch;
        sendAjParams(ajRollPov,ajHeading,this.ajPitch);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJPITCH,this.ajPitch,0);
    }

    public int getAjPitch() {
        return ajPitch;
    }

    /**
     * ajRoll travels alone in frame 22, separate from the three trims that share buildTimeFrame.
     */
    public void setAjRoll(int ajRoll) {
        this.ajRoll = ajRoll;
        sendAjRoll(ajRoll);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK,this.ajRoll,0);
    }

    public int getAjRoll() {
        return ajRoll;
    }

    /**
     * The roll trim goes in the first argument of sendAjParams, with the current heading and pitch
     * trims filling the rest.
     */
    public void setAjRollPov(int ajRollPov) {
        this.ajRollPov = ajRollPov;
        sendAjParams(this.ajRollPov,ajHeading,ajPitch);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK_POV,this.ajRollPov,0);
    }

    public int getAjRollPov() {
        return ajRollPov;
    }

    public int getFdHeading() {
        return fdHeading;
    }

    /**
     * sendFdHeading builds frame 25 from the new heading dead zone plus the current fdPitch and
     * both follow speeds.
     */
    public void setFdHeading(int fdHeading) {
        this.fdHeading = fdHeading;
        sendFdHeading(this.fdHeading);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDHEADING,this.fdHeading,0);
    }

    public int getFdPitch() {
        return fdPitch;
    }

    /**
     * sendFdPitch builds frame 25 with this value in its second slot; no 0..15 bound is applied
     * here.
     */
    public void setFdPitch(int fdPitch) {
        this.fdPitch = fdPitch;
        sendFdPitch(this.fdPitch);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDPITCH,this.fdPitch,0);
    }

    public void setFsHeading(int fsHeading) {
        this.fsHeading = fsHeading;
        sendFsHeading(this.fsHeading);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSHEADING,fsHeading,0);
    }

    @Override
    public void onSwitchCleared() {
        connected = false;
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onParamsUpdated();
        }

    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel deviceModel, ArrayList<JXDeviceModel> connectedDevices) {
        // The base handling runs first, so its disconnect work is done before the listener is told
        // to refresh.
        super.onDeviceDisconnected(deviceModel, connectedDevices);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onParamsUpdated();
        }
    }

    @Override
    public void onDeviceData(int eid, JXDeviceModel deviceModel, byte[] data, FrameInfo frameInfo) {
        // Reply to the frame sent by refreshState; more than 10 bytes of data triggers
        // onStateRequested on the listener.
        if (eid == 80) {
            if (data.length > 10
                    && listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onStateRequested();
            }
        } else if (eid == 21) {
            // Attitude-tune reply: needs at least 11 bytes and the roll key, then goes to
            // applyAjRoll.
            if (data.length >= 11) {
                Integer queryRoll = (Integer) frameInfo.extras.get("query_attitudeTune_roll");
                if (queryRoll == null) {
                    return;
                }
                applyAjRoll(queryRoll);
            }

        } else if (eid == 26) {
            if (data.length >= 13) {
                // Logs the payload as spaced hex under TAG before the extras are read.
                Logger.log(TAG, "data = " + StringUtils.bytesToSpacedHex(data));
                Integer queryRollSpeed = (Integer) frameInfo.extras.get("query_joyStick_speedRoll");
                Integer queryPitchSpeed = (Integer) frameInfo.extras.get("query_joyStick_speedPitch");
                Integer queryHeadingSpeed = (Integer) frameInfo.extras.get("query_joyStick_speedHeading");
                Boolean rollSwitch = (Boolean) frameInfo.extras.get("query_joystick_rollReversion");
                Boolean pitchSwitch = (Boolean) frameInfo.extras.get("query_joystick_verticalReversion");
                Boolean headingSwitch = (Boolean) frameInfo.extras.get("query_joystick_horizontalReversion");
                // All six values must be present; if any is missing, nothing is applied, so a
                // partial reply never mixes with the old values.
                if (queryRollSpeed == null || queryPitchSpeed == null || queryHeadingSpeed == null || rollSwitch == null || pitchSwitch == null || headingSwitch == null) {
                    return;
                }
                // The roll speed comes first and becomes rotateStickSpeed inside applyJoystick.
                applyJoystick(queryRollSpeed, queryPitchSpeed, queryHeadingSpeed, rollSwitch, pitchSwitch, headingSwitch);
            }
        } else if (eid == 23) {
            if (data.length >= 15) {
                // Both dead zones are assigned before the follow speeds are checked, so they keep
                // the reply's values even if the branch then returns; they reach the UI only
                // through applyFollowSpeed.
                fdHeading = (Integer) frameInfo.extras.get("query_deadHeading");
                fdPitch = (Integer) frameInfo.extras.get("query_deadPitch");
                Integer headingSpeed = (Integer) frameInfo.extras.get("query_follow_speedHeading");
                Integer zeroDrillSpeedPitch = (Integer) frameInfo.extras.get("query_follow_speedPitch");
                if (headingSpeed == null || zeroDrillSpeedPitch == null) {
                    return;
                }
                applyFollowSpeed(headingSpeed, zeroDrillSpeedPitch);
            }

        } else if (eid == 39) {
            if (data.length >= 13) {
                // Zero-position reply: needs at least 13 bytes and all three keys.
                Integer queryZeroPositionRoll = (Integer) frameInfo.extras.get("query_zeroPosition_roll");
                Integer queryZeroPositionPitch = (Integer) frameInfo.extras.get("query_zeroPosition_pitch");
                Integer queryZeroPositionHeading = (Integer) frameInfo.extras.get("query_zeroPosition_heading");
                if (queryZeroPositionRoll == null || queryZeroPositionPitch == null || queryZeroPositionHeading == null) {
                    return;
                }
                // Heading is passed before pitch, matching the parameter order of
                // applyZeroPosition.
                applyZeroPosition(queryZeroPositionRoll, queryZeroPositionHeading, queryZeroPositionPitch);
            }
        }
    }

    public final void applyZeroPosition(int queryZeroPositionRoll, int queryZeroPositionHeading, int queryZeroPositionPitch) {
        // Each device value is divided by 100 and rounded with Math.round(float), which rounds
        // halves up. Example: 1250 gives 12.5, which rounds to 13; -1250 gives -12.5, which rounds
        // to -12; 149 gives 1.49, which rounds to 1.
        ajRollPov = Math.round((float) queryZeroPositionRoll / MAX_SEEKBAR);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK_POV, ajRollPov, 0);
        ajHeading = Math.round((float) queryZeroPositionHeading / MAX_SEEKBAR);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJHEADING, ajHeading, 0);
        ajPitch = Math.round((float) queryZeroPositionPitch / MAX_SEEKBAR);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJPITCH, ajPitch, 0);
    }

    public final void applyFollowSpeed(int queryFollowSpeedHeading, int queryFollowSpeedPitch) {
        // Fields are updated and posted only; no frame goes to the device, so applying a reply
        // does not start another write.
        fsPitch = queryFollowSpeedPitch;
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSPITCH,fsPitch,0);
        fsHeading = queryFollowSpeedHeading;
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSHEADING,fsHeading,0);
        // follow相关
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDPITCH, fdPitch, 0);
        // fdPitch and fdHeading are not parameters here. The eid 23 branch has already written
        // them, so their messages go out together with the follow speeds.
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDHEADING, fdHeading, 0);
    }

    public final void applyJoystick(int queryJoyStickSpeedRoll, int queryJoyStickSpeedPitch, int queryJoyStickSpeedHeading, boolean rollSwitch, boolean pitchSwitch, boolean headingSwitch) {
        // The speeds are stored and posted without the range checks that the inc and dec methods
        // use.
        jsPitch = queryJoyStickSpeedPitch;
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSPITCH, jsPitch, 0);
        jsHeading = queryJoyStickSpeedHeading;
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSHEADING, jsHeading, 0);
        rotateStickSpeed = queryJoyStickSpeedRoll;
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_ROTATESTICK_SPEED, rotateStickSpeed, 0);
        // The roll flag is stored for later frame 27 sends, but no UI message is posted for it.
        this.rollReversion = rollSwitch;
        this.pitchSwitch = pitchSwitch;
        // Switch messages carry the flag as 1 or 0 in arg2, with arg1 set to 0, the reverse of the
        // seekbar messages.
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SWITCH_PITCH, 0, this.pitchSwitch?1:0);
        this.headingSwitch = headingSwitch;
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SWITCH_HEADING, 0, this.headingSwitch?1:0);
    }

    public final void applyAjRoll(int roll) {
        // Stores the queried roll and posts it; nothing is sent to the device.
        ajRoll = roll;
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK,ajRoll,0);
    }

    /**
     * A buildFrame27 frame carries all six joystick values at once, so each sender fills the five
     * it is not changing from the current fields. Here the new speed is also kept in
     * rotateStickValue.
     */
    public final void sendRotateStick(int rotateStickSpeed) {
        // Does not write rotateStickSpeed; setRotateStickSpeed and the inc and dec methods update
        // that field before calling.
        int rollSwitch = rollReversion ? 1 : 0;
        int pitchSwitch = this.pitchSwitch ? 1 : 0;
        int headingSwitch = this.headingSwitch ? 1 : 0;
        int dynamicsSpeedDegree = jsPitch;
        int autoAdjust = jsHeading;
        // rotateStickValue is written only here and starts at 0.
        this.rotateStickValue = rotateStickSpeed;
        // Local state changes before the device check, so with no current device the field changes
        // but no frame is sent.
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        // Slot order is roll, pitch and heading flags, then rotate speed, jsPitch and jsHeading.
        Frame frame80 = FrameCodec.buildFrame27(rollSwitch, pitchSwitch, headingSwitch, rotateStickSpeed, dynamicsSpeedDegree, autoAdjust);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    public final void sendHeadingSwitch(boolean headingSwitch) {
        int pitchSwitch = this.pitchSwitch ? 1 : 0;
        int rollSwitch = rollReversion ? 1 : 0;
        int dynamicsSpeedDegree = jsPitch;
        int autoAdjust = jsHeading;
        int rotateStickSpeed = this.rotateStickSpeed;
        // The other five slots were copied from the fields first, then the heading flag is
        // written, so the frame carries the new flag with the current values.
        this.headingSwitch = headingSwitch;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        // The new flag goes in the third slot as 1 or 0.
        Frame frame80 = FrameCodec.buildFrame27(rollSwitch, pitchSwitch, headingSwitch ? 1 : 0, rotateStickSpeed, dynamicsSpeedDegree, autoAdjust);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    public final void sendPitchSwitch(boolean pitchSwitch) {
        int headingSwitch = this.headingSwitch ? 1 : 0;
        int rollSwitch = rollReversion ? 1 : 0;
        int dynamicsSpeedDegree = jsPitch;
        int autoAdjust = jsHeading;
        int rotateStickSpeed = this.rotateStickSpeed;
        // Written before the device check, so the flag is kept even when nothing is sent.
        this.pitchSwitch = pitchSwitch;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        Frame frame80 = FrameCodec.buildFrame27(rollSwitch, pitchSwitch ? 1 : 0, headingSwitch, rotateStickSpeed, dynamicsSpeedDegree, autoAdjust);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    public final void sendJsHeading(int jsHeading) {
        int rollSwitch = rollReversion ? 1 : 0;
        int pitchSwitch = this.pitchSwitch ? 1 : 0;
        int headingSwitch = this.headingSwitch ? 1 : 0;
        int rotateStickSpeed = this.rotateStickSpeed;
        int dynamicsSpeedDegree = jsPitch;
        // The new value is stored even when there is no device; it goes in the last slot of frame
        // 27.
        this.jsHeading = jsHeading;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        Frame frame80 = FrameCodec.buildFrame27(rollSwitch, pitchSwitch, headingSwitch, rotateStickSpeed, dynamicsSpeedDegree, jsHeading);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    public final void sendJsPitch(int jsPitch) {
        int pitchSwitch = this.pitchSwitch ? 1 : 0;
        int headingSwitch = this.headingSwitch ? 1 : 0;
        int rollSwitch = rollReversion ? 1 : 0;
        int autoAdjust = jsHeading;
        int rotateStickSpeed = this.rotateStickSpeed;
        // Written before the device check; the new value goes in the fifth slot.
        this.jsPitch = jsPitch;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        Frame frame80 = FrameCodec.buildFrame27(rollSwitch, pitchSwitch, headingSwitch, rotateStickSpeed, jsPitch, autoAdjust);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    public final void sendFsPitch(int fsPitch) {
        // Frame 25 slot order is fdHeading, fdPitch, fsHeading, fsPitch, so the current fsHeading
        // fills the third slot.
        int autoSpeedAdjust = fsHeading;
        this.fsPitch = fsPitch;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }

        // The new pitch speed goes in the fourth slot.
        Frame frame80 = FrameCodec.buildFrame25(fdHeading, fdPitch, autoSpeedAdjust, this.fsPitch);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    public final void sendFsHeading(int fsHeading) {
        // The current fsPitch is kept for the fourth slot, and the new heading speed goes in the
        // third.
        int autoSpeedAdjust = fsPitch;
        this.fsHeading = fsHeading;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        Frame frame80 = FrameCodec.buildFrame25(fdHeading, fdPitch, this.fsHeading,  autoSpeedAdjust);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    public final void sendAjRoll(int ajRoll) {
        // No field is written here; the callers update ajRoll first.
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        Frame frame80 = FrameCodec.buildFrame22(ajRoll);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    public final void sendAjParams(int ajRollPov, int ajHeading, int ajPitch) {
        // All three trims are stored before the device check, so they stay updated even when no
        // frame is sent.
        this.ajRollPov = ajRollPov;
        this.ajHeading = ajHeading;
        this.ajPitch = ajPitch;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        Frame frame80 = FrameCodec.buildTimeFrame(ajRollPov, ajHeading, ajPitch);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);

    }

    public final void sendFdPitch(int fdPitch) {
        // The follow speeds fill slots three and four, and the current fdHeading fills the first.
        int autoSpeedAdjust = fsHeading;
        int followSpeedDegree = fsPitch;
        this.fdPitch = fdPitch;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        // The parameter, not the field, fills the second slot, though both hold the same value
        // once the assignment above has run.
        Frame frame80 = FrameCodec.buildFrame25(fdHeading, fdPitch, autoSpeedAdjust, followSpeedDegree);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    /**
     * value goes in arg1 and valueInt in arg2, and the enum constant in obj tells the Handler
     * which control to update.
     */
    public final void sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState param, int value, int valueInt) {
        Message message = new Message();
        message.obj = param;
        message.arg1 = value;
        message.arg2 = valueInt;
        // Throws NullPointerException if setHandler has not been called.
        handler.sendMessage(message);
    }


    /**
     * Either asks the device for its state or, when the device model already has a
     * connectionListener, tells the listener directly. Both paths end in onStateRequested, the
     * first one through the eid 80 reply.
     */
    public void refreshState() {

        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        if (deviceModel.connectionListener == null) {
            Frame frame80 = FrameCodec.buildFrame80Two();
            // Sent with 50 as the third argument, where the other sends use 100.
            bluetoothManager.sendFrame(deviceModel, frame80, 50);
        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onStateRequested();
            }
        }
    }

    public int getRotateStickSpeed() {
        return rotateStickSpeed;
    }

    public int getJsHeading() {
        return jsHeading;
    }

    public boolean getPitchSwitch() {
        return pitchSwitch;
    }

    public int getJsPitch() {
        return jsPitch;
    }

    public boolean getHeadingSwitch() {
        return headingSwitch;
    }


    /**
     * 重置所有参数
     */
    public void resetAll() {
        // Each reset writes its fields before building its frame, and frames built later read
        // fields that earlier steps have reset. Frame 27 is sent three times, and the last one,
        // from resetSwitches, carries every reset joystick value. With no device each step returns
        // after writing its fields, so nothing is sent or posted.
        resetFsParams();
        resetJsParams();
        resetFdParams();
        resetRotateStick();
        resetAjParams();
        resetSwitches();
    }

    public void resetFsParams() {
        // Defaults match the field initialisers; they are written even if the method then returns
        // for lack of a device.
        fsPitch = 15;
        fsHeading = 15;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }

        // Both speeds are 15 at this point, so each of the two follow-speed slots holds 15.
        Frame frame80 = FrameCodec.buildFrame25(fdHeading, fdPitch, fsPitch,fsHeading);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSPITCH, fsPitch, 0);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FSHEADING, fsHeading, 0);
    }

    public void resetJsParams() {
        jsPitch = 10;
        jsHeading = 12;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        // Carries the current rotateStickSpeed; within resetAll that value is reset only later, by
        // resetRotateStick.
        Frame frame80 = FrameCodec.buildFrame27(rollReversion ? 1 : 0, pitchSwitch ? 1 : 0, headingSwitch ? 1 : 0, rotateStickSpeed, jsPitch, jsHeading);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSPITCH, jsPitch, 0);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_JSHEADING, jsHeading, 0);
    }

    public void resetFdParams() {
        // Defaults match the initial values of 3 and 1.
        fdPitch = 3;
        fdHeading = 1;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }

        Frame frame80 = FrameCodec.buildFrame25(fdHeading, fdPitch, fsPitch,fsHeading);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDPITCH, fdPitch, 0);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDHEADING, fdHeading, 0);
    }

    public void resetRotateStick() {
        rotateStickSpeed = 15;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        // 短摇杆速度
        Frame frame80 = FrameCodec.buildFrame27(rollReversion ? 1 : 0, pitchSwitch ? 1 : 0, headingSwitch ? 1 : 0, rotateStickSpeed, jsPitch, jsHeading);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_ROTATESTICK_SPEED, rotateStickSpeed, 0);
    }

    public void resetAjParams() {
        // All four trims go back to 0, and two frames follow: buildTimeFrame for the three shared
        // trims and frame 22 for ajRoll.
        ajRollPov = 0;
        ajHeading = 0;
        ajPitch = 0;
        ajRoll=0;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        Frame frame80 = FrameCodec.buildTimeFrame(ajRollPov, ajHeading, ajPitch);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
        Frame frame22 = FrameCodec.buildFrame22(ajRoll);
        bluetoothManager.sendFrame(deviceModel, frame22, 100);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK, ajRoll, 0);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK_POV, ajRollPov, 0);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJPITCH, ajPitch, 0);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJHEADING, ajHeading, 0);
    }

    public void resetSwitches() {
        // Only the pitch and heading fields are cleared here; rollReversion keeps its value.
        pitchSwitch = false;
        headingSwitch = false;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }
        // All three flag slots are sent as 0, with the current rotate speed and joystick values in
        // the other slots.
        Frame frame80 = FrameCodec.buildFrame27(0, 0, 0, rotateStickSpeed, jsPitch, jsHeading);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SWITCH_PITCH, 0, pitchSwitch ? 1 : 0);
        sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SWITCH_HEADING, 0, headingSwitch ? 1 : 0);
    }



    /**
     * 查询全部参数
     */
    public void queryAll() {
        // Four queries are sent one after another without waiting; each reply arrives later
        // through onDeviceData and its matching apply method.
        queryFollowSpeed();// follow速度相关
        queryZeroPosition();// zero角度查询
        queryAttitudeTune();// 姿态调试
        queryJoystick();//短摇杆等多个参数
    }

    /**
     * 查询zero角度
     */
    public final void queryZeroPosition() {
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) { return; }
        // Sends frame 26 as the zero-position query.
        Frame frame26 = FrameCodec.buildFrame26();
        bluetoothManager.sendFrame(deviceModel, frame26, 100);
    }

    /**
     * 死区_偏航设置
     */
    public final void sendFdHeading(int num) {
        // The follow speeds and fdPitch are copied before fdHeading is overwritten, then all four
        // fill frame 25.
        int pitch = fsPitch;
        int heading = fsHeading;
        int dpitch = fdPitch;
        fdHeading = num;
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) {
            return;
        }

        // Slot order matches the other frame 25 senders: dead zones first, then heading speed,
        // then pitch speed.
        Frame frame80 = FrameCodec.buildFrame25(fdHeading, dpitch, heading, pitch);
        bluetoothManager.sendFrame(deviceModel, frame80, 100);
    }

    /**
     * 查询follow速度
     */
    public final void queryFollowSpeed() {
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) { return; }
        // Sends frame 23 as the follow-speed query.
        Frame frame23 = FrameCodec.buildFrame23();
        bluetoothManager.sendFrame(deviceModel, frame23, 100);
    }

    /**
     * 查询摇杆，短摇杆旋转速度，开关
     */
    public final void queryJoystick() {
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) { return; }
        // Sends frame 39 as the joystick query.
        Frame frame39 = FrameCodec.buildFrame39();
        bluetoothManager.sendFrame(deviceModel, frame39, 100);
    }

    /**
     * 查询姿态调试
     */
    public final void queryAttitudeTune() {
        JXDeviceModel deviceModel = bluetoothManager.getCurrentDevice();
        if (deviceModel == null) { return; }
        // Sends frame 21 as the attitude-tune query.
        Frame frame21 = FrameCodec.buildFrame21();
        bluetoothManager.sendFrame(deviceModel, frame21, 100);
    }

    public void decFdPitch() {
        // Allowed range is 0..15. The pre-decrement changes the field first, so sendFdPitch
        // receives the new value; example: 3 becomes 2 and 2 is sent.
        if (fdPitch > 0) {
            sendFdPitch(--fdPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDPITCH,fdPitch,0);
        }
    }

    public void incFdPitch() {
        // Upper bound 15; the pre-increment means the sent and posted values are both the new one.
        if (fdPitch < 15) {
            sendFdPitch(++fdPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDPITCH,fdPitch,0);
        }
    }


    public void decFdHeading() {
        // Same 0..15 range as fdPitch, sent through sendFdHeading.
        if (fdHeading > 0) {
            sendFdHeading(--fdHeading);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDHEADING,fdHeading,0);
        }
    }

    public void incFdHeading() {
        if (fdHeading < 15) {
            sendFdHeading(++fdHeading);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_FDHEADING,fdHeading,0);
        }
    }


    public void incAjHeading() {
        // Heading trim range is -30..30, three times the pitch and roll trim range.
        if (ajHeading < 30) {
            ajHeading++;
            sendAjParams(ajRollPov, ajHeading, ajPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJHEADING,ajHeading,0);
        }
    }

    public void decAjHeading() {
        if (ajHeading > -30) {
            ajHeading--;
            sendAjParams(ajRollPov, ajHeading, ajPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJHEADING,ajHeading,0);
        }
    }

    public void incAjPitch() {
        // Pitch trim range is -10..10.
        if (ajPitch < 10) {
            ajPitch++;
            sendAjParams(ajRollPov, ajHeading, ajPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJPITCH,ajPitch,0);
        }
    }

    public void decAjPitch() {
        if (ajPitch > -10) {
            ajPitch--;
            sendAjParams(ajRollPov, ajHeading, ajPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJPITCH,ajPitch,0);
        }
    }

    public void incAjRollPov() {
        // Roll trim range is -10..10; it shares buildTimeFrame with the heading and pitch trims.
        if (ajRollPov < 10) {
            ajRollPov++;
            sendAjParams(ajRollPov, ajHeading, ajPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK_POV,ajRollPov,0);

        }
    }

    public void decAjRollPov() {
        if (ajRollPov > -10) {
            ajRollPov--;
            sendAjParams(ajRollPov, ajHeading, ajPitch);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK_POV,ajRollPov,0);
        }
    }

    public void incAjRoll() {
        // ajRoll range is -100..100, sent alone in frame 22.
        if (ajRoll < 100) {
            ajRoll++;
            sendAjRoll(ajRoll);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK,ajRoll,0);
        }
    }

    public void decAjRoll() {
        if (ajRoll > -100) {
            ajRoll--;
            sendAjRoll(ajRoll);
            sendUpdate(JXMCParamSettingEnum.JXParamSettingUpdateState.UPDATE_SEEKBAR_AJROLLSTICK,ajRoll,0);
        }
    }
    public void noop() {
    }

    /**
     * Callbacks to the screen: onParamsUpdated fires when the switch is cleared or a device
     * disconnects, and onStateRequested fires from refreshState or from an eid 80 reply.
     */
    public interface ParamSettingListener {
        void onParamsUpdated();

        void onStateRequested();
    }
}
