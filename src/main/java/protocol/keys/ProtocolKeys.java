/*
 * Provides the key strings for protocol fields as static methods returning fixed literals. Most
 * are query keys, with the value area named after the "query_" prefix; one pair covers app
 * function switches.
 */
package protocol.keys;

/**
 * 协议和字段的key声明类
 */
public class ProtocolKeys {


    /**
     * Same literals as the first four ParamKeys methods.
     */
    public static String commandDataKey(){
        return "command_data";
    }

    public static String rootFuncKey() {
        return "root_func";
    }

    public static String commandCompleteDataKey() {
        return "command_completeData";
    }

    public static String commandIsIntegrityKey() {
        return "command_isIntegrity";
    }

    /**
     * An app function switch entry needs both the function key and the status key.
     */
    public static String appFunctionSwitchFunctionKey() {
        return "appFunctionSwitch_function";
    }

    public static String appFunctionSwitchStatusKey() {
        return "appFunctionSwitch_switchStatus";
    }

    public static String queryDeadHeadingKey() {
        return "query_deadHeading";
    }

    public static String queryDeadPitchKey() {
        return "query_deadPitch";
    }

    /**
     * Zero-position queries have one key per axis: heading, pitch and roll.
     */
    public static String queryZeroPositionHeadingKey() {
        return "query_zeroPosition_heading";
    }

    public static String queryZeroPositionPitchKey() {
        return "query_zeroPosition_pitch";
    }

    public static String queryZeroPositionRollKey() {
        return "query_zeroPosition_roll";
    }

    public static String queryAttitudeTuneRollKey() {
        return "query_attitudeTune_roll";
    }

    public static String queryFollowSpeedHeadingKey() {
        return "query_follow_speedHeading";
    }

    public static String queryFollowSpeedPitchKey() {
        return "query_follow_speedPitch";
    }

    /**
     * The literals mix "joyStick" and "joystick" casing, and lookups must match each string
     * exactly.
     */
    public static String queryJoyStickSpeedHeadingKey() {
        return "query_joyStick_speedHeading";
    }

    public static String queryJoyStickSpeedRollKey() {
        return "query_joyStick_speedRoll";
    }

    public static String queryJoystickHorizontalReversionKey() {
        return "query_joystick_horizontalReversion";
    }

    public static String queryJoystickRollReversionKey() {
        return "query_joystick_rollReversion";
    }

    public static String queryJoystickVerticalReversionKey() {
        return "query_joystick_verticalReversion";
    }

    public static String queryJoyStickSpeedPitchKey() {
        return "query_joyStick_speedPitch";
    }
}
