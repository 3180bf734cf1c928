/*
 * Holds one pose key point: integer coordinates, a probability fixed at construction, and a draw
 * flag that starts false because the constructor leaves it unset.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose;

public class JXNcnnPoseKeyPoint
{
    private boolean isDraw;
    private int x;
    private int y;
    private float prob;

    public JXNcnnPoseKeyPoint(int x, int y, float prob)
    {
        this.x = x;
        this.y = y;
        this.prob = prob;
    }

    public boolean getIsDraw() {
        return this.isDraw;
    }

    public float getProb() {
        return this.prob;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setDraw(boolean isDraw)
    {
        this.isDraw = isDraw;
    }

    public void setX(int x) {
        this.x = x;
    }

    /**
     * Sets both coordinates together; the probability and the draw flag are kept.
     */
    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
