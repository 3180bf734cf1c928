/*
 * Holds mode-code constants, getters that return constants, and lookups that turn an int or a
 * short into a small mode code and turn a code into a display label. mapModeToCode and
 * mapShortCode both produce codes that getModeName labels: -2, 0 or 1 from the first and -2 to 3
 * from the second. Their outputs therefore never reach its undefined-mode fallback. No state is
 * kept, so calls need no order, and the annotation types are empty and exist only in source.
 */
package device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ModeParams {
    /**
     * The byte codes zeroF to threeI (0 to 3) and minusTwoK (-2) are the values getModeName names;
     * fourJ (4) is not among them and gets the undefined-mode label.
     */
    public static final byte zeroF = 0;
    public static final byte oneG = 1;
    public static final byte twoH = 2;
    public static final byte threeI = 3;
    public static final byte fourJ = 4;
    /**
     * -2 is the fallback code that mapModeToCode, getModeName and mapShortCode share.
     */
    public static final byte minusTwoK = -2;
    public static final int tenA = 10;
    public static final int minusFiveB = -5;
    /**
     * No method in this class reads these int constants. As compile-time constants they are copied
     * into the classes that use them, which must be rebuilt if a value changes.
     */
    public static final int codeC = 32770;
    public static final int codeD = 16388;
    public static final int codeE = 16389;
    public static final int codeF = 16390;
    public static final int codeG = 16395;
    public static final int codeH = 32779;
    public static final int codeI = 16396;
    public static final int codeJ = 16397;
    public static final int codeK = 32781;
    public static final int codeL = 32783;
    public static final int codeM = 16406;
    public static final int codeN = 32790;
    public static final int codeO = 32792;
    public static final int codeP = 16410;
    public static final int codeQ = 16411;
    public static final int codeR = 32796;
    public static final int codeS = 32797;
    public static final int codeT = 16421;
    public static final int codeU = 16422;
    public static final int codeV = 16423;
    public static final int codeW = 16452;
    public static final byte byteX = 0;
    public static final byte byteY = 1;
    public static final byte byteZ = 2;
    public static final byte byteA = 3;
    public static final byte byteB2 = 4;
    public static final byte byteC = -1;
    public static final byte byteD = -91;
    public static final byte byteE = 90;

    /**
     * These are fixed-value getters with no state. Several return the same 15, such as
     * getMaxLevel2, getMaxLevel3 and getLevelH.
     */
    public static int getMinOffset() {
        return -30;
    }

    public static int getMaxLevel2() {
        return 15;
    }

    public static int getZeroLevel2() {
        return 0;
    }

    public static int getMaxLevel3() {
        return 15;
    }

    public static int getZeroLevel3() {
        return 0;
    }

    public static int getTimeout() {
        return 60;
    }

    public static int getZeroOffset() {
        return 0;
    }

    public static int getLevelH() {
        return 15;
    }

    public static int getStepOne2() {
        return 1;
    }

    public static int getRangeForty2() {
        return 40;
    }

    public static int getStepTen2() {
        return 10;
    }

    public static int getLevelL() {
        return 15;
    }

    public static int getStepOne3() {
        return 1;
    }

    public static int getRangeForty3() {
        return 40;
    }

    public static int getStepTen3() {
        return 10;
    }

    public static int getLevelP() {
        return 15;
    }

    public static int getStepFive() {
        return 5;
    }

    public static int getLevelR() {
        return 15;
    }

    public static int getStepFive2() {
        return 5;
    }

    public static int getRangeFifty2() {
        return 50;
    }

    public static int getStepTen4() {
        return 10;
    }

    // maps a device type flag to its mode code
    public static int mapModeToCode(int mode) {
        // Only 0, 64 and 256 are singled out: 0 gives -2, 64 or 256 gives 1, and anything else
        // gives 0. In value these inputs match DeviceTypes.flagNone, flagS9 and flagS12, so the G1
        // flag 128 maps to 0 and getModeName labels it PF.
        return (mode == 0) ? -2 : ((mode == 64 || mode == 256) ? 1 : 0);
    }

    public static String getModeName(int mode) {
        // Labels the codes 0 to 3 and -2; any other int, such as fourJ's 4, gets the
        // undefined-mode label. Unlike ControlParams.getModeName, which uses 128, 0, 64, 192 and
        // 254 for the same labels, this method is keyed by small codes.
        return (mode == 0) ? "PF模式" : ((mode == 1) ? "F模式" : ((mode == 2) ? "L模式" : ((mode == 3) ? "POV模式" : ((mode == -2) ? "未知模式" : "没有定义的枚举模式"))));
    }

    public static int mapShortCode(short modeShort) {
        // Passes 0 to 3 through unchanged and collapses every other short, e.g. 4 or -1, to -2, so
        // the result is always a code that getModeName can label.
        return (modeShort == 0) ? 0 : ((modeShort == 1) ? 1 : ((modeShort == 2) ? 2 : ((modeShort == 3) ? 3 : -2)));
    }

    /**
     * These getters return fixed literals that mostly match ControlParams' getZeroA to getThirtyZ.
     * The exceptions are getElevenF (11 vs 30), getEightG (8 vs 45), getTenK (10 vs 12) and
     * getOneS (1 vs 64).
     */
    public static int getZeroA2() {
        return 0;
    }

    public static int getOneB2() {
        return 1;
    }

    public static int getThreeC2() {
        return 3;
    }

    public static int getFifteenD2() {
        return 15;
    }

    public static int getFifteenE2() {
        return 15;
    }

    public static int getElevenF() {
        return 11;
    }

    public static int getEightG() {
        return 8;
    }

    public static int getThirtyH2() {
        return 30;
    }

    public static boolean isFlagI2() {
        return false;
    }

    public static boolean isFlagJ2() {
        return false;
    }

    public static int getTenK() {
        return 10;
    }

    public static int getTenL2() {
        return 10;
    }

    public static int getZeroM2() {
        return 0;
    }

    public static boolean isFlagN2() {
        return false;
    }

    public static int getFifteenO2() {
        return 15;
    }

    public static int getZeroP2() {
        return 0;
    }

    public static int getZeroQ2() {
        return 0;
    }

    public static int getZeroR2() {
        return 0;
    }

    public static int getOneS() {
        return 1;
    }

    public static int getHundredT2() {
        return 100;
    }

    public static int getMinusHundredU2() {
        return -100;
    }

    public static int getTenV2() {
        return 10;
    }

    public static int getMinusTenW2() {
        return -10;
    }

    public static int getTenX2() {
        return 10;
    }

    public static int getMinusTenY2() {
        return -10;
    }

    public static int getThirtyZ2() {
        return 30;
    }

    /**
     * These annotations are empty and exist only in source, and no shown code applies them or
     * checks values against them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeFlagDefB {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeFlagDefA {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeFlagDefC {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeFlagDefD {
    }
}
