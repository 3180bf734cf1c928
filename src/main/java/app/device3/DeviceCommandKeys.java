/*
 * Fixed string keys, one per device setting that can be queried plus two for the application
 * function switch, returned by static methods so every caller uses the same spelling. Most query
 * keys follow the form "query_<setting>_<axis>", while the two switch keys share the
 * "appFunctionSwitch_" prefix.
 */
package app.device3;

/**
 * 功能key常量
 */
public class DeviceCommandKeys {
    /** 查询死杆Pitch */
    public static String queryDeadPitch() {
        // Unlike most of the other query keys, this one and queryDeadHeading have no underscore
        // between the setting and the axis.
        return "query_deadPitch";
    }

    /** 查询死杆Heading */
    public static String queryDeadHeading() {
        return "query_deadHeading";
    }

    /** 查询摇杆Pitch */
    public static String queryJoyStickSpeedPitch() {
        return "query_joyStick_speedPitch";
    }

    /** 查询摇杆Heading */
    public static String queryJoyStickSpeedHeading() {
        return "query_joyStick_speedHeading";
    }

    /** 查询摇杆Roll */
    public static String queryJoyStickSpeedRoll() {
        return "query_joyStick_speedRoll";
    }

    /** 查询云台跟随速度Pitch */
    public static String queryFollowSpeedPitch() {
        return "query_follow_speedPitch";
    }

    /** 查询云台跟随速度Heading */
    public static String queryFollowSpeedHeading() {
        return "query_follow_speedHeading";
    }

    /** 查询姿态微调Roll */
    public static String queryAttitudeTuneRoll() {
        // Attitude tuning has a key for Roll only, with no Pitch or Heading counterpart here.
        return "query_attitudeTune_roll";
    }

    /** 查询摇杆左右反转 */
    public static String queryJoystickHorizontalReversion() {
        return "query_joystick_horizontalReversion";
    }

    /** 查询摇杆上下反转 */
    public static String queryJoystickVerticalReversion() {
        return "query_joystick_verticalReversion";
    }

    /** 查询摇杆Roll反转 */
    public static String queryJoystickRollReversion() {
        return "query_joystick_rollReversion";
    }

    /** 查询零点配置Pitch */
    public static String queryZeroPositionPitch() {
        return "query_zeroPosition_pitch";
    }

    /** 查询零点配置Heading */
    public static String queryZeroPositionHeading() {
        return "query_zeroPosition_heading";
    }

    /** 查询零点配置Roll */
    public static String queryZeroPositionRoll() {
        return "query_zeroPosition_roll";
    }

    /** 应用功能切换 */
    public static String appFunctionSwitchStatus() {
        return "appFunctionSwitch_switchStatus";
    }

    /**
     * Companion of appFunctionSwitchStatus, sharing its prefix and differing only in the suffix.
     */
    public static String appFunctionSwitchFunction() {
        return "appFunctionSwitch_function";
    }
}
