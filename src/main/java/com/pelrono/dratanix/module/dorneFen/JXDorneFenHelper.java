/*
 * Loads the native exposure library once, when the class initializes, and exposes one native call
 * that takes two bitmaps.
 */
package com.pelrono.dratanix.module.dorneFen;

import android.graphics.Bitmap;

public class JXDorneFenHelper {

    public final static String TAG = "JXDorneFenHelper";

    static {
        System.loadLibrary("opencv-exposure");
    }

    public static native void mergerExposureBitmap(Bitmap bitmap1, Bitmap bitmap2);
}
