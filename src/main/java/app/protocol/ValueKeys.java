/*
 * Static getters that each return one fixed key string: feature keys ending in _valueKey, pan and
 * rocker keys ending in _inquireValueKey or _controlValueKey, the root and command keys, and three
 * btn_ keys. Each call returns the same interned literal.
 */
package app.protocol;

/**
 * 值键类
 * 提供各功能值的键字符串
 */
public class ValueKeys {

    /**
     * 获取全景值键
     */
    public static String getPanoramaValueKey() {
        return "panorama_valueKey";
    }

    /**
     * 获取inception值键
     */
    public static String getInceptionValueKey() {
        return "inception_valueKey";
    }

    /**
     * 获取工作坊值键
     */
    public static String getWorkShopValueKey() {
        return "workShop_valueKey";
    }

    /**
     * 获取移动时间值键
     */
    public static String getMoveTimeValueKey() {
        return "moveTime_valueKey";
    }

    /**
     * 获取设备运行模式值键
     */
    public static String getDeviceRunModelValueKey() {
        return "deviceRunModel_valueKey";
    }

    /**
     * 获取设备位置值键
     */
    public static String getDeviceLocationValueKey() {
        return "deviceLocation_valueKey";
    }

    /**
     * 获取电池值键
     */
    public static String getBatteryValueKey() {
        return "battery_valueKey";
    }

    /**
     * 获取云台文件查询值键
     */
    public static String getPanFileInquireValueKey() {
        return "panFile_inquireValueKey";
    }

    /**
     * 获取云台微调控制值键
     */
    public static String getPanFineControlValueKey() {
        return "panFine_controlValueKey";
    }

    /**
     * 获取航向方向查询值键
     */
    public static String getRockerHeadingDirInquireValueKey() {
        // The four rocker inquire keys pair heading or pitch with Dir or Speed after the
        // rockerDirectionAndSpeed_ prefix, and getRockerControlValueKey shares that prefix; the
        // whole string is the key, so prefix and suffix must stay exact.
        return "rockerDirectionAndSpeed_headingDir_inquireValueKey";
    }

    /**
     * 获取航向速度查询值键
     */
    public static String getRockerHeadingSpeedInquireValueKey() {
        return "rockerDirectionAndSpeed_headingSpeed_inquireValueKey";
    }

    /**
     * 获取俯仰方向查询值键
     */
    public static String getRockerPitchDirInquireValueKey() {
        return "rockerDirectionAndSpeed_pitchDir_inquireValueKey";
    }

    /**
     * 获取俯仰速度查询值键
     */
    public static String getRockerPitchSpeedInquireValueKey() {
        return "rockerDirectionAndSpeed_pitchSpeed_inquireValueKey";
    }

    /**
     * 获取摇杆控制值键
     */
    public static String getRockerControlValueKey() {
        return "rockerDirectionAndSpeed_controlValueKey";
    }

    /**
     * 获取根功能键
     */
    public static String getRootFuncKey() {
        // root_func and the three command_ keys below match FunctionKeys.getRootFuncKey,
        // getDataKey, getCompleteDataKey and getIsIntegrityKey; both classes must keep identical
        // text.
        return "root_func";
    }

    /**
     * 获取命令数据键
     */
    public static String getCommandDataKey() {
        return "command_data";
    }

    /**
     * 获取命令完整数据键
     */
    public static String getCommandCompleteDataKey() {
        return "command_completeData";
    }

    /**
     * 获取命令完整性状态键
     */
    public static String getCommandIsIntegrityKey() {
        return "command_isIntegrity";
    }

    /**
     * 获取按钮类型键
     */
    public static String getBtnTypeKey() {
        // The btn_ keys for type, value and count share one prefix and, like the rest, are plain
        // literals compared as whole, case-sensitive strings.
        return "btn_type";
    }

    /**
     * 获取按钮值键
     */
    public static String getBtnValueKey() {
        return "btn_value";
    }

    /**
     * 获取按钮计数键
     */
    public static String getBtnCountKey() {
        return "btn_count";
    }
}
