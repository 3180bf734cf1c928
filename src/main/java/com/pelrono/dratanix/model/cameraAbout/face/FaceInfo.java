/*
 * Holds one detection result, two corner points and a score, filled either through the setters or
 * through the public fields directly.
 */
package com.pelrono.dratanix.model.cameraAbout.face;

/**
 * 一张人脸的检测框（左上 x1,y1，右下 x2,y2）与置信度
 */
public class FaceInfo {
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float score;

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
