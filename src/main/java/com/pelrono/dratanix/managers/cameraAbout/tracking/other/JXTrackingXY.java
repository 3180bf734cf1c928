/*
 * Holds a mutable x/y pair, starting at (0, 0), that callers can set, reset to zero and compare
 * with another pair.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.other;

/**
 * 追踪xy
 */
public class JXTrackingXY {
    public int trackingX = 0;
    public int trackingY = 0;

    public JXTrackingXY() {
    }

    public boolean isEqual(int x, int y) {
        if (trackingX == x && trackingY == y) {
            return true;
        }

        return false;
    }

    /**
     * True only when the stored pair and the given pair are both (0, 0).
     */
    public boolean isEqualAndZero(int x, int y) {
        if (isEqual(x, y) && x == 0 && y == 0) {
            return true;
        }

        return false;
    }

    public void resetXY() {
        trackingX = 0;
        trackingY = 0;
    }

    public void setTrackingXY(int trackingX, int trackingY) {
        this.trackingX = trackingX;
        this.trackingY = trackingY;
    }
}
