/*
 * Caches a capture's request, its total result and individual control values, where null means not
 * yet read. isAutoFocus and isReady derive checks from the cached AF and AE fields.
 */
package camera.capture;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public class CaptureResultState {

    public CaptureRequest request = null;
    public TotalCaptureResult result = null;

    public Float focusDistance = null;
    public Integer sensitivity = null;
    public Long exposureTime = null;
    public Integer aeMode = null;
    public Rect cropRegion = null;
    public Integer exposureCompensation = null;
    public Integer controlMode = null;
    public Integer afMode = null;
    public boolean afStateChanged = false;
    public boolean afModeChanged = false;
    public Boolean autoExposure = null;

    public Integer afState = null;
    public Integer awbState = null;
    public boolean aeLocked = false;
    public Integer aeState = null;
    public boolean awbLocked = false;
    public Boolean flashState = null;

    public boolean isAutoFocus() {
        // Compared after unboxing; a null afMode counts as not auto focus.
        return afMode != null && afMode != CaptureRequest.CONTROL_AF_MODE_OFF;
    }

    public boolean isReady() {
        Integer num = this.afState;
        // Both states are null-checked first, so a missing state gives false instead of an
        // unboxing error.
        if (num != null && this.aeState != null && num == 1 && this.aeState == 0) {
            return true;
        }
        return false;
    }
}
