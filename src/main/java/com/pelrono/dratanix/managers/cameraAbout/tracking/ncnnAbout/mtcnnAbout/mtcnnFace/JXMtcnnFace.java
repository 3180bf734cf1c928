/*
 * Stores one tracked face: its box as edges plus width and height, an ID, a landmark array and a
 * stability flag. Each constructor derives the missing edges or sizes from the ones it is given.
 * Only the four-edge constructor allocates its own 212-element landmarks array; the others leave
 * ID or landmarks at their defaults or take them from the caller.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.mtcnnFace;

public class JXMtcnnFace {
    //face ID
    public int ID;
    //region
    public int left, right, top, bottom, width, height;
    public int[] landmarks;
    /**
     * ID stays 0 here, and width and height come out negative if right or bottom is smaller than
     * left or top.
     */
    public JXMtcnnFace(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.height = this.bottom-this.top;
        this.width = this.right-this.left;
        landmarks = new int[212];
    }

    /**
     * landmarks stays null with this constructor.
     */
    public JXMtcnnFace(int left, int top, int width, int height, int ID){
        this.left = left;
        this.top = top;
        this.right = this.left+width;
        this.bottom = this.top+height;
        this.width = width;
        this.height = height;
        this.ID = ID;
    }

    public JXMtcnnFace(int left, int top, int width, int height, int[] landmark,int ID){
        this.left = left;
        this.top = top;
        this.right = this.left+width;
        this.bottom = this.top+height;
        this.width = width;
        this.height = height;
        // Keeps the caller's array reference, so later writes through either one are shared.
        this.landmarks = landmark;
        this.ID = ID;
    }

    /**
     * Defaults to false; JXMtcnnFaceManager.detect sets it on every face it builds.
     */
    public boolean isStable = false;
}
