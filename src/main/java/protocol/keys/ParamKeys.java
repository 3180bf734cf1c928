/*
 * Provides the bundle keys for business parameters as static methods that each return a fixed
 * string literal. Every call returns the same interned instance, so the methods act as constants.
 * The keys group into command payload, pan, joystick (rocker), button, and device status values.
 */
package protocol.keys;

/**
 * 业务下的参数和字段的key声明类
 */
public class ParamKeys {

    /**
     * These first four return the same literals as the like-named methods in ProtocolKeys, so a
     * value stored through one class can be read through the other.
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

    public static String panFileInquireValueKey() {
        return "panFile_inquireValueKey";
    }

    public static String panFineControlValueKey() {
        return "panFine_controlValueKey";
    }

    public static String inceptionValueKey() {
        return "inception_valueKey";
    }

    /**
     * The rocker keys split inquiry values into pitch and heading, each with direction and speed,
     * plus one key for control values.
     */
    public static String rockerDirectionAndSpeedPitchDirInquireValueKey() {
        return "rockerDirectionAndSpeed_pitchDir_inquireValueKey";
    }

    public static String rockerDirectionAndSpeedPitchSpeedInquireValueKey() {
        return "rockerDirectionAndSpeed_pitchSpeed_inquireValueKey";
    }

    public static String rockerDirectionAndSpeedHeadingDirInquireValueKey() {
        return "rockerDirectionAndSpeed_headingDir_inquireValueKey";
    }

    public static String rockerDirectionAndSpeedHeadingSpeedInquireValueKey() {
        return "rockerDirectionAndSpeed_headingSpeed_inquireValueKey";
    }

    public static String rockerDirectionAndSpeedControlValueKey() {
        return "rockerDirectionAndSpeed_controlValueKey";
    }

    /**
     * A button entry uses three keys: count, type and value.
     */
    public static String btnCountKey() {
        return "btn_count";
    }

    public static String btnTypeKey() {
        return "btn_type";
    }

    public static String btnValueKey() {
        return "btn_value";
    }

    public static String workShopValueKey() {
        return "workShop_valueKey";
    }

    public static String moveTimeValueKey() {
        return "moveTime_valueKey";
    }

    public static String panoramaValueKey() {
        return "panorama_valueKey";
    }

    public static String deviceRunModelValueKey() {
        return "deviceRunModel_valueKey";
    }

    public static String deviceLocationValueKey() {
        return "deviceLocation_valueKey";
    }

    public static String batteryValueKey() {
        return "battery_valueKey";
    }

}
