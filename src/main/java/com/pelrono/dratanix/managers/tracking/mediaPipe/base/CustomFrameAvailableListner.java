/*
 * Callback interface with a single method that receives a frame as a Bitmap.
 */
package com.pelrono.dratanix.managers.tracking.mediaPipe.base;

import android.graphics.Bitmap;

public interface CustomFrameAvailableListner {
    void onFrame(Bitmap bitmap);
}
