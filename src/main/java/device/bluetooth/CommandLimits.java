/*
 * Mirrors CommandCodes with a different number set. It has byte command and mode constants, int
 * settings in the 16388 to 32797 range, fixed-value getters and the same three mode helpers. Here
 * the mode codes are the small bytes 0 to 3 with -2 as the unknown code. getModeValue, getModeCode
 * and getModeName work together as in CommandCodes: a device type or raw key becomes one of these
 * codes, and the code then becomes a label. Nothing holds state.
 */
package device.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommandLimits {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagA {
    }

    public static final byte PARAM_A = 3;
    public static final byte PARAM_B = 4;
    public static final byte PARAM_C = (byte) -1;
    public static final byte PARAM_D = (byte) -91;
    public static final byte PARAM_E = (byte) 90;

    // 模式码
    public static final byte PARAM_F = (byte) 0;
    public static final byte PARAM_G = (byte) 1;
    public static final byte PARAM_H = (byte) 2;
    public static final byte PARAM_I = (byte) 3;
    public static final byte PARAM_J = (byte) 4;
    /**
     * The value -2 is what getModeValue returns for device type 0, and what getModeCode returns
     * for any unmatched key.
     */
    public static final byte PARAM_K = (byte) -2;


    public static final int SETTING_A = 10;
    public static final int SETTING_B = -5;

    /**
     * These are int; several of them, such as 32770, exceed 32767, the maximum of a short.
     */
    public static final int SETTING_C = 32770;
    public static final int SETTING_D = 16388;
    public static final int SETTING_E = 16389;
    public static final int SETTING_F = 16390;
    public static final int SETTING_G = 16395;
    public static final int SETTING_H = 32779;
    public static final int SETTING_I = 16396;
    public static final int SETTING_J = 16397;
    public static final int SETTING_K = 32781;
    public static final int SETTING_L = 32783;
    public static final int SETTING_M = 16406;
    public static final int SETTING_N = 32790;
    public static final int SETTING_O = 32792;
    public static final int SETTING_P = 16410;
    public static final int SETTING_Q = 16411;
    public static final int SETTING_R = 32796;
    public static final int SETTING_S = 32797;
    public static final int SETTING_T = 16421;
    public static final int SETTING_U = 16422;
    public static final int SETTING_V = 16423;
    public static final int SETTING_W = 16452;


    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagC {
    }

    public static final byte SETTING_X = 0;
    public static final byte SETTING_Y = 1;
    public static final byte SETTING_Z = 2;


    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagB {
    }


    /**
     * Fixed values with no input. Compared with CommandCodes, getParamH, L, P, Q, R and S are
     * smaller here: 15, 15, 15, 5, 15 and 5 against 30, 24, 50, 10, 50 and 10.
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
        return 15;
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
        return 15;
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
        return 15;
    }

    public static int getParamQ() {
        return 5;
    }

    public static int getParamR() {
        return 15;
    }

    public static int getParamS() {
        return 5;
    }

    public static int getParamT() {
        return 50;
    }

    public static int getParamU() {
        return 10;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandFlagD {
    }

    // 按设备类型给出默认模式码
    public static int getModeValue(int mode) {
        // Type 0 gives -2; 64 and 256 give 1; anything else, for example 8, gives 0. Through
        // getModeName this matches CommandCodes: 0 maps to the unknown label, 64 to the F label
        // and others to PF. Here 256 also maps to F.
        int modeValue;
        if (mode == 0) {
            modeValue = PARAM_K;
        } else if (mode != 64 && mode != 256) {
            modeValue = PARAM_F;
        } else {
            modeValue = PARAM_G;
        }
        return modeValue;
    }

    public static String getModeName(int mode) {
        // Compares against the byte codes widened to int. PARAM_J (4) and any other unmatched
        // value, for example 7, get the last label.
        String modeValue;
        if (mode == PARAM_F) {
            modeValue = "PF模式";
        } else if (mode == PARAM_G) {
            modeValue = "F模式";
        } else if (mode == PARAM_H) {
            modeValue = "L模式";
        } else if (mode == PARAM_I) {
            modeValue = "POV模式";
        } else if (mode == PARAM_K) {
            modeValue = "未知模式";
        } else {
            modeValue = "没有定义的枚举模式";
        }
        return modeValue;
    }

    // 未定义的模式码归为未知模式
    public static int getModeCode(short key) {
        // The byte constants widen to short for each comparison, so key 3 returns 3. Keys 4, -1 or
        // 300 all return -2, which getModeName labels unknown, so its result never reaches
        // getModeName's last branch.
        if (key == PARAM_F) {
            return PARAM_F;
        } else if (key == PARAM_G) {
            return PARAM_G;
        } else if (key == PARAM_H) {
            return PARAM_H;
        } else if (key == PARAM_I) {
            return PARAM_I;
        } else  {
            return PARAM_K;
        }
    }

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

    /**
     * getSettingF, G, K and S differ from CommandCodes: 11, 8, 10 and 1 here against 30, 45, 12
     * and 64.
     */
    public static int getSettingF() {
        return 11;
    }

    public static int getSettingG() {
        return 8;
    }

    public static int getSettingH() {
        return 30;
    }

    public static boolean isSettingI(   ) {
        return false;
    }

    public static boolean isSettingJ(   ) {
        return false;
    }

    public static int getSettingK( ) {
        return 10;
    }

    public static int getSettingL( ) {
        return 10;
    }

    public static int getSettingM( ) {
        return 0;
    }

    public static boolean isSettingN( ) {
        return false;
    }


    public static int getSettingO( ) {
        return 15;
    }

    public static int getSettingP( ) {
        return 0;
    }

    public static int getSettingQ( ) {
        return 0;
    }

    public static int getSettingR() {
        return 0;
    }

    public static int getSettingS() {
        return 1;
    }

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
