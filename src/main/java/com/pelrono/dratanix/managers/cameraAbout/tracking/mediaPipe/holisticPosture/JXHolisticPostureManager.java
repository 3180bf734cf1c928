/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.holisticPosture;

public class JXHolisticPostureManager {
}
