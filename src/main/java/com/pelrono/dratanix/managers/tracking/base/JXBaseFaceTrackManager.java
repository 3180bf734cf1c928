/*
 * Adds face-recognition settings and a detect entry point to the base tracking manager, all as
 * no-ops; setIsAllowRecognizerFace always returns false.
 */
package com.pelrono.dratanix.managers.tracking.base;

public class JXBaseFaceTrackManager extends JXBaseTrackManager {

    public boolean setIsAllowRecognizerFace(boolean isAllow) {
        return false;
    }

    public void setRecognizerFaceSimilarityValue(float value) {

    }

    public void setMinFaceSize(int value) {

    }

    public void detect(byte[] rgbBytes, int width, int height, boolean isMirror, int rotationDegress) {
    }
}
