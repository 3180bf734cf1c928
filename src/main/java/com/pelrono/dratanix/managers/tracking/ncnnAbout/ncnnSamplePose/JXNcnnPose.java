/*
 * Holds one detected pose: a box stored as origin plus width and height, a score and the array of
 * key points.
 */
package com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnSamplePose;

import android.graphics.Rect;

public class JXNcnnPose {
    private JXNcnnPoseKeyPoint[] keyPoints;
    private int x, y, width, height;
    private float score;

    public JXNcnnPoseKeyPoint[] getKeyPoints() {
        return keyPoints;
    }

    /**
     * Converts to edge form. For example, x=10 and width=30 give right=40. setRect does the
     * reverse.
     */
    public Rect getRect() {
        return new Rect(x, y, x + width, y + height);
    }

    public void setRect(Rect rect) {
        x = rect.left;
        y = rect.top;
        width = rect.right - x;
        height = rect.bottom - y;
    }

    public JXNcnnPose(int x, int y, int width, int height, float score, JXNcnnPoseKeyPoint[] keyPoints) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.score = score;
        this.keyPoints = keyPoints;
    }

    /**
     * Box area as the product of width and height.
     */
    public int getSize() {
        return this.width * this.height;
    }
}
