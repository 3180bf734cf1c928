/*
 * Defines device-related constants: a log tag, a selector option set, single-bit model values and
 * flag bits. It also has lookups that turn one model value into a name or a numeric code.
 * getModelName and getModelCode each match a model by exact equality, and getDefaultModel supplies
 * MODEL_G1. The annotation types are source-only markers with no members.
 */
package device.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceTypes {

    public static final String LOG_TAG = "蓝牙日志";
    /**
     * Public and not final, so any code may reassign it; readers see whatever was last stored.
     */
    public static int UNKNOWN_CODE = -30001;


    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceSource {
    }

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;


    @Retention(RetentionPolicy.SOURCE)
    public @interface ModelSource {
    }

    // 设备型号按位定义
    public static final int MODEL_NONE = 0;
    /**
     * Single-bit values. No constant uses 1 << 5 (32), and MODEL_S3 takes bit 11 after MODEL_S14.
     */
    public static final int MODEL_S1 = 1 << 0;
    public static final int MODEL_S2 = 1 << 1;
    public static final int MODEL_XR = 1 << 2;
    public static final int MODEL_S7X = 1 << 3;
    public static final int MODEL_S7X_PRO = 1 << 4;
    public static final int MODEL_S9 = 1 << 6;
    public static final int MODEL_G1 = 1 << 7;
    public static final int MODEL_S12 = 1 << 8;
    public static final int MODEL_S13 = 1 << 9;
    public static final int MODEL_S14 = 1 << 10;
    public static final int MODEL_S3 = 1 << 11;
    public static final int MODEL_S16 = 1 << 12;


    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1 << 0;

    public static int getCodeA() {
        return 8159;
    }

    public static int getCodeB() {
        return 8031;
    }


    public static String getModelName(@ModelSource int model) {
        // Exact equality per constant, so a combined mask such as MODEL_S1 | MODEL_S2 (3) matches
        // none and gets the out-of-enum label. MODEL_NONE keeps the same unknown label as the
        // initial value.
        String typeValue = "未知";
        if (model == MODEL_S1) {
            typeValue = "S1";
        } else if (model == MODEL_S2) {
            typeValue = "S2";
        } else if (model == MODEL_XR) {
            typeValue = "XR";
        } else if (model == MODEL_S7X) {
            typeValue = "S7 X";
        } else if (model == MODEL_S7X_PRO) {
            typeValue = "S7 X Pro";
        } else if (model == MODEL_S9) {
            typeValue = "S9";
        } else if (model == MODEL_G1) {
            typeValue = "G1";
        } else if (model == MODEL_S12) {
            typeValue = "S12";
        } else if (model == MODEL_S13) {
            typeValue = "S13";
        } else if (model == MODEL_S14) {
            typeValue = "S14";
        } else if (model == MODEL_S3) {
            typeValue = "S3";
        } else if (model == MODEL_S16) {
            typeValue = "S16";
        } else {
            if (model == MODEL_NONE) {
                typeValue = "未知";
            } else {
                typeValue = "不在枚举类型中的设备类型";
            }
        }
        return typeValue;
    }

    public static @ModelSource
    int getDefaultModel() {
        return DeviceTypes.MODEL_G1;
    }

    public static int getModelCode(@ModelSource int model) {
        // Uses the same exact matching, in a different order from getModelName. MODEL_NONE and any
        // unmatched value both give 0, so a 0 result can't tell them apart. For example,
        // getModelCode(getDefaultModel()) is getModelCode(128), which returns 0x6B.
        int keyValue = 0;
        if (model == MODEL_S1) {
            keyValue = 0x65;
        } else if (model == MODEL_XR) {
            keyValue = 0x66;
        } else if (model == MODEL_S9) {
            keyValue = 0x67;
        } else if (model == MODEL_S7X) {
            keyValue = 0x68;
        } else if (model == MODEL_S7X_PRO) {
            keyValue = 0x69;
        } else if (model == MODEL_S2) {
            keyValue = 0x6A;
        } else if (model == MODEL_G1) {
            keyValue = 0x6B;
        } else if (model == MODEL_S12) {
            keyValue = 0x6E;
        } else if (model == MODEL_S13) {
            keyValue = 0x70;
        } else if (model == MODEL_S14) {
            keyValue = 0x6f;
        } else if (model == MODEL_S16) {
            keyValue = 0x73;
        } else if (model == MODEL_S3) {
            keyValue = 0x74;
        } else {
            if (model == DeviceTypes.MODEL_NONE) {
                keyValue = 0;
            } else {
                keyValue = 0;
                //枚举类型中的数据没有
            }
        }
        return keyValue;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelSource {
    }


}
