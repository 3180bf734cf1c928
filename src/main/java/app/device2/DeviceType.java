/*
 * Holds the current device type as a mutable static int, with named constants 0 to 10 for its
 * values. getCurrentType is the read path for every isType predicate, so whichever call first
 * reads an unset type fixes it at 1. The three mode checks always return false.
 */
package app.device2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceType {
    public static final int typeTen = 10;
    public static final int typeEight = 8;
    public static final int typeNine = 9;
    public static final int typeSeven = 7;
    public static final int typeSix = 6;
    public static final int typeFive = 5;
    public static final int typeFour = 4;
    public static final int typeThree = 3;
    public static final int typeTwo = 2;
    public static final int typeOne = 1;
    public static final int typeZero = 0;
    /**
     * Public and writable by any code, with 0 meaning unset. Values outside 0 to 10 pass through
     * getCurrentType unchanged.
     */
    public static int currentType = 0;

    // Falls back to type 1 when no type has been set yet.
    public static int getCurrentType() {
        int type = currentType;
        if (type == 0) {
            type = 1;
            // Writing the default back means later direct reads of the field also see 1, so
            // getCurrentType never returns 0.
            currentType = 1;
        }
        return type;
    }

    public static boolean isTypeTwo() {
        return getCurrentType() == 2;
    }

    public static boolean isTypeOne() {
        return getCurrentType() == 1;
    }

    public static boolean isTypeFour() {
        return getCurrentType() == 4;
    }

    public static boolean isTypeSeven() {
        return getCurrentType() == 7;
    }

    public static boolean isTypeSix() {
        return getCurrentType() == 6;
    }

    public static boolean isTypeEight() {
        return getCurrentType() == 8;
    }

    public static boolean isTypeThree() {
        return getCurrentType() == 3;
    }

    public static boolean isTypeNine() {
        return getCurrentType() == 9;
    }

    public static boolean isTypeFive() {
        return getCurrentType() == 5;
    }

    public static boolean isTypeTen() {
        return getCurrentType() == 10;
    }

    public static boolean isTrialMode() {
        return false;
    }

    public static boolean isAltMode() {
        return false;
    }

    public static boolean isDebug() {
        return false;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {}

}
