/*
 * Static getters that each return one fixed key string: query_ keys for joystick and follow speed,
 * zero position, attitude tune, joystick reversion and dead-zone queries, two appFunctionSwitch_
 * keys, three command_ keys and root_func. String literals are interned, so every call returns the
 * same String object.
 */
package app.protocol;

/**
 * 子功能标识键类
 * 用于生成各种子功能标识
 */
public class FunctionKeys {

    /**
     * 获取摇杆俯仰速度查询键
     */
    public static String getJoyStickSpeedPitchKey() {
        // Keys are matched as exact, case-sensitive strings; joyStick here and joystick in the
        // reversion keys differ in case and must be kept as written.
        return "query_joyStick_speedPitch";
    }

    /**
     * 获取摇杆航向速度查询键
     */
    public static String getJoyStickSpeedHeadingKey() {
        return "query_joyStick_speedHeading";
    }

    /**
     * 获取摇杆横滚速度查询键
     */
    public static String getJoyStickSpeedRollKey() {
        return "query_joyStick_speedRoll";
    }

    /**
     * 获取跟随速度俯仰查询键
     */
    public static String getFollowSpeedPitchKey() {
        return "query_follow_speedPitch";
    }

    /**
     * 获取跟随速度航向查询键
     */
    public static String getFollowSpeedHeadingKey() {
        return "query_follow_speedHeading";
    }

    /**
     * 获取零点位置横滚查询键
     */
    public static String getZeroPositionRollKey() {
        return "query_zeroPosition_roll";
    }

    /**
     * 获取零点位置俯仰查询键
     */
    public static String getZeroPositionPitchKey() {
        return "query_zeroPosition_pitch";
    }

    /**
     * 获取零点位置航向查询键
     */
    public static String getZeroPositionHeadingKey() {
        return "query_zeroPosition_heading";
    }

    /**
     * 获取姿态调整横滚查询键
     */
    public static String getAttitudeTuneRollKey() {
        return "query_attitudeTune_roll";
    }

    /**
     * 获取遥杆水平换向查询键
     */
    public static String getJoystickHorizontalReversionKey() {
        return "query_joystick_horizontalReversion";
    }

    /**
     * 获取遥杆俯仰换向查询键
     */
    public static String getJoystickVerticalReversionKey() {
        return "query_joystick_verticalReversion";
    }

    /**
     * 获取遥杆横滚换向查询键
     */
    public static String getJoystickRollReversionKey() {
        return "query_joystick_rollReversion";
    }

    /**
     * 获取航向死区查询键
     */
    public static String getDeadHeadingKey() {
        return "query_deadHeading";
    }

    /**
     * 获取俯仰死区查询键
     */
    public static String getDeadPitchKey() {
        return "query_deadPitch";
    }

    /**
     * 获取子功能键
     */
    public static String getAppFunctionKey() {
        return "appFunctionSwitch_function";
    }

    /**
     * 获取开关状态键
     */
    public static String getAppSwitchStatusKey() {
        return "appFunctionSwitch_switchStatus";
    }

    /**
     * 获取数据键
     */
    public static String getDataKey() {
        // command_data, command_completeData and command_isIntegrity are also returned by
        // ValueKeys.getCommandDataKey, getCommandCompleteDataKey and getCommandIsIntegrityKey;
        // both classes must keep the same text for the keys to match.
        return "command_data";
    }

    /**
     * 获取完整数据键
     */
    public static String getCompleteDataKey() {
        return "command_completeData";
    }

    /**
     * 获取完整性状态键
     */
    public static String getIsIntegrityKey() {
        return "command_isIntegrity";
    }

    /**
     * 获取根功能键
     */
    public static String getRootFuncKey() {
        // Same string as ValueKeys.getRootFuncKey, so a change here must be made there too.
        return "root_func";
    }
}
