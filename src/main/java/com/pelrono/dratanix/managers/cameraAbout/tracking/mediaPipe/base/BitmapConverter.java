/*
 * Declares a class that has no fields or methods beyond the default constructor.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.base;

public class BitmapConverter {
}
