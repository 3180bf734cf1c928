/*
 * Holds one pose key point: an integer position that can be changed, a probability fixed at
 * construction and a draw flag.
 */
package com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnSamplePose;

public class JXNcnnPoseKeyPoint {
    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Sets both coordinates in one call.
     */
    public void setXY(int _x, int _y) {
        this.x = _x;
        this.y = _y;
    }

    public boolean getIsDraw() {
        return isDraw;
    }

    public void setDraw(boolean draw) {
        isDraw = draw;
    }

    public float getProb() {
        return prob;
    }

    private int x;
    private int y;
    private float prob;
    /**
     * Stays false until setDraw is called, because the constructor does not set it.
     */
    private boolean isDraw;

    public JXNcnnPoseKeyPoint(int _x, int _y, float _prob) {
        x = _x;
        y = _y;
        prob = _prob;
    }
}
