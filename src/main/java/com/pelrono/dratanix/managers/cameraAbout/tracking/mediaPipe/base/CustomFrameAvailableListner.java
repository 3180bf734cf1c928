package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.base;

import android.graphics.Bitmap;

/**
 * Listens for a particular frame from the camera feed to be processed and copied so that it can
 * be displayed to the screen.
 */
public interface CustomFrameAvailableListner {
    /**
     * Single-method interface, so it can be implemented with a lambda.
     */
    void onFrame(Bitmap frame);
}
