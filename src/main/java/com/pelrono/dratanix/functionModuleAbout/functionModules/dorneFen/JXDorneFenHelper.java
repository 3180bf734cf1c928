/*
 * Loads the native opencv-exposure library when the class initializes and declares one native call
 * that takes a base bitmap and a second bitmap.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.dorneFen;

import android.graphics.Bitmap;

public class JXDorneFenHelper {
  public static final String TAG =
      "JXDorneFenHelper";

  static {
    System
        .loadLibrary(
            "opencv-exposure");
  }

  public static native void mergerExposureBitmap(
      Bitmap baseBitmap,
      Bitmap bitmap);
}
