/*
 * Collects numeric constants in int, byte and short groups, several of them preceded by an empty
 * annotation type, plus static getters that return fixed numbers and three mode helpers. Nothing
 * here holds state. getModeValue turns a device type value into a default mode code. getModeCode
 * folds any short key onto the known mode codes, using 254 as the fallback. getModeName turns a
 * mode code into a text label, so its output can be fed from getModeCode's result.
 */
package device.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommandCodes {

    /**
     * Source-retention annotations with no members are dropped at compile time, so they check no
     * values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagA {
    }

    public static final int PARAM_U = 1;
    public static final int PARAM_V = 2;
    public static final int PARAM_W = 3;
    public static final int PARAM_X = 4;
    public static final int PARAM_Y = 5;
    public static final int PARAM_Z = 6;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagE {
    }

    public static final byte PARAM_L = 0;
    public static final byte PARAM_M = 11;
    public static final byte PARAM_N = 12;
    public static final byte PARAM_O = 1;
    public static final byte PARAM_P = 2;
    public static final byte PARAM_Q = 3;
    public static final byte PARAM_R = 4;
    public static final byte PARAM_S = -1;
    public static final byte PARAM_T = 85;
    /**
     * Declared int unlike its byte neighbours; 145 lies outside a byte's -128..127 range.
     */
    public static final int PARAM_K = 145;


    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagF {
    }

    public static final int PARAM_A = 113;
    public static final int PARAM_B = 114;
    public static final int PARAM_C = 115;
    public static final int PARAM_D = 116;
    public static final int PARAM_E = 117;
    public static final int PARAM_F = 118;
    public static final int PARAM_G = -127;
    public static final int PARAM_H = -124;
    public static final int PARAM_I = -122;
    public static final int PARAM_J = -120;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagD {
    }

    public static final int SETTING_A = 7;
    public static final int SETTING_B = -5;

    public static final int SETTING_C = 0;
    public static final int SETTING_D = 1;
    public static final int SETTING_E = 2;
    public static final int SETTING_F = 16;
    public static final int SETTING_G = 17;
    public static final int SETTING_H = 18;
    public static final int SETTING_I = 21;
    public static final int SETTING_J = 22;
    public static final int SETTING_K = 23;
    public static final int SETTING_L = 25;
    public static final int SETTING_M = 26;
    public static final int SETTING_N = 27;
    public static final int SETTING_O = 34;
    public static final int SETTING_P = 35;
    public static final int SETTING_Q = 37;
    public static final int SETTING_R = 39;
    public static final int SETTING_S = 40;
    public static final int SETTING_T = 48;
    public static final int SETTING_U = 49;
    public static final int SETTING_V = 69;
    public static final int SETTING_W = 80;
    public static final int SETTING_X = 81;
    public static final int SETTING_Y = 82;
    public static final int SETTING_Z = 97;
    /**
     * Holds the same value as SETTING_A, so a comparison against 7 cannot tell the two apart.
     */
    public static final int SETTING_A0 = 7;

    // 模式码
    public static final short SETTING_B0 = 254;
    /**
     * The short type lets 254, 128 and 192 be stored without casts, since each exceeds a byte's
     * 127 limit.
     */
    public static final short SETTING_C0 = 128;
    public static final short SETTING_D0 = 0;
    public static final short SETTING_E0 = 64;
    public static final short SETTING_F0 = 192;


    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagC {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagB {
    }

    /**
     * Each getParam method returns a fixed number with no input or state, and -30 here is the only
     * negative one. Compared with CommandLimits, getParamH, L, P, Q, R and S return larger values
     * here: 30, 24, 50, 10, 50 and 10 against 15, 15, 15, 5, 15 and 5.
     */
    public static int getParamA() {
        return -30;
    }

    public static int getParamB() {
        return 15;
    }

    public static int getParamC() {
        return 0;
    }

    public static int getParamD() {
        return 15;
    }

    public static int getParamE() {
        return 0;
    }

    public static int getParamF() {
        return 60;
    }

    public static int getParamG() {
        return 0;
    }

    public static int getParamH() {
        return 30;
    }

    public static int getParamI() {
        return 1;
    }

    public static int getParamJ() {
        return 40;
    }

    public static int getParamK() {
        return 10;
    }

    public static int getParamL() {
        return 24;
    }

    public static int getParamM() {
        return 1;
    }

    public static int getParamN() {
        return 40;
    }

    public static int getParamO() {
        return 10;
    }

    public static int getParamP() {
        return 50;
    }

    public static int getParamQ() {
        return 10;
    }

    public static int getParamR() {
        return 50;
    }

    public static int getParamS() {
        return 10;
    }

    public static int getParamT() {
        return 50;
    }

    public static int getParamU() {
        return 10;
    }

    // 按设备类型给出默认模式码
    public static int getModeValue(int mode) {
        // Mode 0 gives 254, 64 gives 0, and every other value, for example 8, gives 128. The 0 and
        // 64 tested here equal DeviceTypes.MODEL_NONE and MODEL_S9.
        int modeValue;
        if (mode == 0) {
            modeValue = SETTING_B0;
        } else if (mode == 64) {
            modeValue = SETTING_D0;
        } else {
            modeValue = SETTING_C0;
        }
        return modeValue;
    }

    public static String getModeName(int mode) {
        // Checks the five mode codes in order. Because SETTING_D0 is 0, getModeName(0) returns the
        // F label. Only 254 gives the unknown-mode label, while any other unmatched value, for
        // example 5, gives the last label.
        String modeValue;
        if (mode == SETTING_C0) {
            modeValue = "PF模式";
        } else if (mode == SETTING_D0) {
            modeValue = "F模式";
        } else if (mode == SETTING_E0) {
            modeValue = "L模式";
        } else if (mode == SETTING_F0) {
            modeValue = "POV模式";
        } else if (mode == SETTING_B0) {
            modeValue = "未知模式";
        } else {
            modeValue = "没有定义的枚举模式";
        }
        return modeValue;
    }

    // 未定义的模式码归为未知模式
    public static int getModeCode(short key) {
        // Keys 128, 0, 64 and 192 come back unchanged, and any other key, for example 5 or -1,
        // becomes 254. So getModeName applied to this result always lands on one of its five named
        // labels, never the last one.
        int modeCode;
        if (key == SETTING_C0) {
            modeCode = SETTING_C0;
        } else if (key == SETTING_D0) {
            modeCode = SETTING_D0;
        } else if (key == SETTING_E0) {
            modeCode = SETTING_E0;
        } else if (key == SETTING_F0) {
            modeCode = SETTING_F0;
        } else {
            modeCode = SETTING_B0;
        }
        return modeCode;

    }

    /**
     * Fixed return values like the getParam group. Compared with CommandLimits, getSettingF, G, K
     * and S differ: 30, 45, 12 and 64 here against 11, 8, 10 and 1 there.
     */
    public static int getSettingA() {
        return 0;
    }

    public static int getSettingB() {
        return 1;
    }

    public static int getSettingC() {
        return 3;
    }

    public static int getSettingD() {
        return 15;
    }

    public static int getSettingE() {
        return 15;
    }

    public static int getSettingF() {
        return 30;
    }

    public static int getSettingG() {
        return 45;
    }

    public static int getSettingH() {
        return 30;
    }

    public static boolean isSettingI() {
        return false;
    }

    public static boolean isSettingJ() {
        return false;
    }

    public static int getSettingK() {
        return 12;
    }

    public static int getSettingL() {
        return 10;
    }

    public static int getSettingM() {
        return 0;
    }

    public static boolean isSettingN() {
        return false;
    }

    public static int getSettingO() {
        return 15;
    }

    public static int getSettingP() {
        return 0;
    }

    public static int getSettingQ() {
        return 0;
    }

    public static int getSettingR() {
        return 0;
    }

    public static int getSettingS() {
        return 64;
    }

    /**
     * getSettingT/U, V/W and X/Y return positive and negative pairs of equal size: 100/-100,
     * 10/-10 and 10/-10.
     */
    public static int getSettingT() {
        return 100;
    }

    public static int getSettingU() {
        return -100;
    }

    public static int getSettingV() {
        return 10;
    }

    public static int getSettingW() {
        return -10;
    }

    public static int getSettingX() {
        return 10;
    }

    public static int getSettingY() {
        return -10;
    }

    public static int getSettingZ() {
        return 30;
    }


}
