/*
 * Holds one tracking X/Y pair that can be set, reset to (0,0) or compared with another pair.
 */
package com.pelrono.dratanix.managers.tracking.other;

public class JXTrackingXY {
    public int trackingX = 0;
    public int trackingY = 0;

    public void setTrackingXY(int x,int y){
        trackingX = x;
        trackingY = y;
    }

    public void resetXY(){
        trackingX = 0;
        trackingY = 0;
    }

    public boolean isEqual(int otherx,int othery){
        if(trackingX == otherx && trackingY == othery){
            return true;
        }
        return false;
    }

    /**
     * True only when the stored pair equals the given pair and both are (0,0).
     */
    public boolean isEqualAndZero(int otherx,int othery){
        if(isEqual(otherx,othery)){
            if(otherx == 0 && othery == 0){
                return true;
            }
            return false;
        }

        return false;
    }

}
