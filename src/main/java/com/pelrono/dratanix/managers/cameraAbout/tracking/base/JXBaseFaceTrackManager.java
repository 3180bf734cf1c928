/*
 * Adds face-specific hooks to the base tracking manager. Every body here is empty or returns
 * false, so calling this class directly does no detection and reports that face recognition was
 * not allowed.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.base;

/**
 * 追踪相关-基类管理者
 */
public class JXBaseFaceTrackManager extends JXBaseTrackManager{

    public void detect(byte[] data,  int width,  int height, boolean isFrontCamera, int cameraOrientation) {

    }

    public boolean setIsAllowRecognizerFace(boolean isAllow) {
        return false;
    }

    public void setRecognizerFaceSimilarityValue(float similarity) {

    }

    public void setMinFaceSize(int value) {

    }
}
