/*
 * Carries one int, startCaptureBeforeHandleType, meant to hold one of the constants 0, 1 or 2. The
 * annotation is kept only in source, so nothing checks the value at runtime.
 */
package com.pelrono.dratanix.model.cameraAbout.cameraDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JXCameraOpenInfo {

    @Retention(RetentionPolicy.SOURCE)
    public @interface StartCaptureBeforeHandleType {}

    public static final int StartCaptureBeforeHandleTypeRotate = 0;
    public static final int StartCaptureBeforeHandleTypeLens = 1;
    public static final int StartCaptureBeforeHandleTypeNormal = 2;

    @StartCaptureBeforeHandleType
    public int startCaptureBeforeHandleType;

}
