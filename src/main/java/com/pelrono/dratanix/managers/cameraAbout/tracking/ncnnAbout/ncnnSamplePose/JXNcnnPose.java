/*
 * Holds one detected pose as an integer box, a score and its key points, and converts the box to
 * and from an Android Rect.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose;

import android.graphics.Rect;

public class JXNcnnPose
{
    private int x;
    private int y;
    private int width;
    private int height;
    private float score;
    private JXNcnnPoseKeyPoint[] keyPoints;

    public JXNcnnPose(int x, int y, int width, int height, float score, JXNcnnPoseKeyPoint[] keyPoints)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.score = score;

        // The array is stored as given, so later changes to its points show through this object.
        this.keyPoints = keyPoints;
    }

    public JXNcnnPoseKeyPoint[] getKeyPoints() {
        return this.keyPoints;
    }

    /**
     * Turns width and height into right and bottom edges: x=10, y=20, width=30, height=40 gives
     * Rect(10, 20, 40, 60).
     */
    public Rect getRect() {
        return new Rect(this.x, this.y, this.x + this.width, this.y + this.height);
    }

    public int getSize()
    {
        return this.width * this.height;
    }

    public void setRect(Rect rect)
    {
        this.x = rect.left;
        this.y = rect.top;
        this.width = (rect.right - rect.left);
        this.height = (rect.bottom - rect.top);
    }
}
