/*
 * Carries one public int whose values are the three constants 0, 1 and 2 declared beside it. The
 * marker annotation has SOURCE retention, so it is absent at run time.
 */
package com.pelrono.dratanix.model.cameraDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JXCameraOpenInfo {


    @Retention(RetentionPolicy.SOURCE)
    public @interface StartCaptureBeforeHandleType {}

    public static final int StartCaptureBeforeHandleTypeRotate = 0;
    public static final int StartCaptureBeforeHandleTypeLens = 1;
    public static final int StartCaptureBeforeHandleTypeNormal = 2;

    public int startCaptureBeforeHandleType;
}
