/*
 * Gathers fixed numeric constants, getters that return constants, and three small lookups that
 * turn mode values into other mode values or display labels. mapShortMode narrows any short to one
 * of 128, 0, 64, 192 or 254, with 254 as its fallback. mapModeToByte turns an int into 254, 0 or
 * 128. getModeName then labels those values, so every output of the two mappers gets a named label
 * rather than the undefined-mode fallback. Nothing holds state, so calls can come in any order,
 * and the nested annotation types have no members and exist only in source.
 */
package device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ControlParams {
    /**
     * Each static final primitive set from a literal is a compile-time constant that javac copies
     * into every class that uses it, so changing a value here means rebuilding those classes too.
     */
    public static final int offsetA = 113;
    public static final int offsetB = 114;
    public static final int offsetC = 115;
    public static final int offsetD = 116;
    public static final int offsetE = 117;
    public static final int offsetF = 118;
    public static final int offsetG = -127;
    public static final int offsetH = -124;
    public static final int offsetI = -122;
    public static final int offsetJ = -120;
    public static final int offsetK = 145;
    public static final byte byteL = 0;
    public static final byte byteM = 11;
    public static final byte byteN = 12;
    public static final int levelU = 1;
    public static final int levelV = 2;
    public static final int levelW = 3;
    public static final int levelX = 4;
    public static final int levelY = 5;
    public static final int levelZ = 6;
    public static final int levelA = 7;
    /**
     * levelA0 repeats levelA's value 7, so one switch cannot use both as case labels.
     */
    public static final int levelA0 = 7;
    public static final byte byteO = 1;
    public static final byte byteP = 2;
    public static final byte byteQ = 3;
    public static final byte byteR = 4;
    public static final byte byteS = -1;
    public static final byte byteT = 85;
    public static final int offsetSmallB = -5;
    /**
     * shortB0, shortC0, shortD0, shortE0 and shortF0 hold 254, 128, 0, 64 and 192, which are
     * exactly the five values mapShortMode can return and getModeName labels.
     */
    public static final short shortB0 = 254;
    public static final int zeroC = 0;
    public static final short shortC0 = 128;
    public static final int levelD = 1;
    public static final short shortD0 = 0;
    public static final int levelE = 2;
    public static final short shortE0 = 64;
    public static final int levelF = 16;
    public static final short shortF0 = 192;
    public static final int levelG = 17;
    public static final int levelH = 18;
    public static final int levelI = 21;
    public static final int levelJ = 22;
    public static final int levelK = 23;
    public static final int levelL = 25;
    public static final int levelM = 26;
    public static final int levelN = 27;
    public static final int levelO = 34;
    public static final int levelP = 35;
    public static final int levelQ = 37;
    public static final int levelR = 39;
    public static final int levelS = 40;
    public static final int levelT = 48;
    public static final int levelU2 = 49;
    public static final int levelV2 = 69;
    public static final int levelW2 = 80;
    public static final int levelX2 = 81;
    public static final int levelY2 = 82;
    public static final int levelZ2 = 97;

    /**
     * These getters return fixed literals and read no state. Twin pairs such as getStepOne and
     * getStepOneAlt, or getRangeFifty and getRangeFiftyB, return equal values, so switching
     * between them changes no result.
     */
    public static int getMinOffset() {
        return -30;
    }

    public static int getMaxLevel() {
        return 15;
    }

    public static int getZeroLevel() {
        return 0;
    }

    public static int getMaxOffset() {
        return 15;
    }

    public static int getMinLevel() {
        return 0;
    }

    public static int getTimeout() {
        return 60;
    }

    public static int getZeroOffset() {
        return 0;
    }

    public static int getHalfTimeout() {
        return 30;
    }

    public static int getStepOne() {
        return 1;
    }

    public static int getRangeForty() {
        return 40;
    }

    public static int getStepTen() {
        return 10;
    }

    public static int getHours() {
        return 24;
    }

    public static int getStepOneAlt() {
        return 1;
    }

    public static int getRangeFortyAlt() {
        return 40;
    }

    public static int getStepTenAlt() {
        return 10;
    }

    public static int getRangeFifty() {
        return 50;
    }

    public static int getStepTenB() {
        return 10;
    }

    public static int getRangeFiftyB() {
        return 50;
    }

    public static int getStepTenC() {
        return 10;
    }

    public static int getRangeFiftyC() {
        return 50;
    }

    public static int getStepTenD() {
        return 10;
    }

    // maps a device type flag to its mode value
    public static int mapModeToByte(int mode) {
        // Only 0 and 64 are singled out: 0 gives 0xFE (254), 64 gives 0, and every other int,
        // negatives included, gives 0x80 (128). For example mapModeToByte(16) returns 128, which
        // getModeName labels as the PF mode.
        return (mode == 0) ? 0xFE : ((mode == 64) ? 0 : 0x80);
    }

    public static String getModeName(int mode) {
        // Checks 128, 0, 64, 192 and 254 in turn; 254 gets the unknown-mode label and anything
        // else, e.g. 1, gets the undefined-mode label. ModeParams.getModeName keys the same labels
        // differently, with 0 meaning PF rather than F, so a value from one class must not be
        // labelled by the other.
        return (mode == 128) ? "PF模式" : ((mode == 0) ? "F模式" : ((mode == 64) ? "L模式" : ((mode == 192) ? "POV模式" : ((mode == 254) ? "未知模式" : "没有定义的枚举模式"))));
    }

    public static int mapShortMode(short modeShort) {
        // The short is widened to int for each comparison, so 0x80 matches 128. Any value other
        // than 128, 0, 64 or 192, such as -1 or 255, collapses to 254, which getModeName labels as
        // the unknown mode.
        return (modeShort == 0x80) ? 128 : ((modeShort == 0) ? 0 : ((modeShort == 64) ? 64 : ((modeShort == 192) ? 192 : 254)));
    }

    public static int getZeroA() {
        return 0;
    }

    public static int getOneB() {
        return 1;
    }

    public static int getThreeC() {
        return 3;
    }

    public static int getFifteenD() {
        return 15;
    }

    public static int getFifteenE() {
        return 15;
    }

    public static int getThirtyF() {
        return 30;
    }

    public static int getFortyFiveG() {
        return 45;
    }

    public static int getThirtyH() {
        return 30;
    }

    public static boolean isFlagI() {
        return false;
    }

    public static boolean isFlagJ() {
        return false;
    }

    public static int getTwelveK() {
        return 12;
    }

    public static int getTenL() {
        return 10;
    }

    public static int getZeroM() {
        return 0;
    }

    public static boolean isFlagN() {
        return false;
    }

    public static int getFifteenO() {
        return 15;
    }

    public static int getZeroP() {
        return 0;
    }

    public static int getZeroQ() {
        return 0;
    }

    public static int getZeroR() {
        return 0;
    }

    public static int getSixtyFourS() {
        return 64;
    }

    public static int getHundredT() {
        return 100;
    }

    public static int getMinusHundredU() {
        return -100;
    }

    public static int getTenV() {
        return 10;
    }

    public static int getMinusTenW() {
        return -10;
    }

    public static int getTenX() {
        return 10;
    }

    public static int getMinusTenY() {
        return -10;
    }

    public static int getThirtyZ() {
        return 30;
    }

    /**
     * With SOURCE retention these marker annotations are not kept at run time, so reflection
     * cannot read them; they have no elements and enforce no range by themselves.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamFlagDefF {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamFlagDefE {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamFlagDefA {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamFlagDefB {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamFlagDefD {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamFlagDefC {
    }
}
