/*
 * Defines device type, flag and status constants and turns a single flag into a display name. The
 * flags are distinct powers of two, but getDeviceName compares for equality, so it names only one
 * flag at a time. A combined value such as flagS1 | flagS2 (3) gets the not-in-enum label, and 0
 * gets the unknown label. getDefaultType returns flagG1 (128), which getDeviceName names G1.
 */
package device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceTypes {
    public static final int typeNone = 0;
    public static final int typeS1 = 1;
    public static final int typeS2 = 2;
    public static final int flagNone = 0;
    public static final int flagS1 = 1;
    public static final int flagS2 = 2;
    public static final int flagXr = 4;
    public static final int flagS7 = 8;
    public static final int flagS7Pro = 16;
    public static final int flagS9 = 64;
    public static final int flagG1 = 128;
    public static final int flagS12 = 256;
    public static final int flagS13 = 512;
    public static final int flagS14 = 1024;
    public static final int statusZero = 0;
    public static final int statusOne = 1;

    public static final String tag = "蓝牙日志";
    /**
     * unknownCode is not final, so any code can reassign it and every later reader sees the new
     * value.
     */
    public static int unknownCode = -30001;

    public static int getStartYear() {
        return 2015;
    }

    public static int getBaseYear() {
        return 1887;
    }

    public static int getDefaultType() {
        return flagG1;
    }

    public static String getDeviceName(int flag) {
        if (flag == flagS1) {
            return "S1";
        } else if (flag == flagS2) {
            return "S2";
        } else if (flag == flagXr) {
            return "XR";
        } else if (flag == flagS7) {
            return "S7 X";
        } else if (flag == flagS7Pro) {
            return "S7 X Pro";
        } else if (flag == flagS9) {
            return "S9";
        } else if (flag == flagG1) {
            return "G1";
        } else if (flag == flagS12) {
            return "S12";
        } else if (flag == flagS13) {
            return "S13";
        } else if (flag == flagS14) {
            return "S14";
        } else {
            return flag == flagNone ? "未知" : "不在枚举类型中的设备类型";
        }
    }

    /**
     * These are source-only marker annotations with no elements, so they do not check values at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceFlagDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceTypeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDef {
    }
}
