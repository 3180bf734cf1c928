/*
 * Plain holder for one camera's ID, facing code and lens-type code. Each predicate compares a
 * single field with one fixed code: facing against 222 or 111, and lens type against 0 to 4, which
 * are the codes JXValidCameraInfo filters by.
 */
package com.pelrono.dratanix.model.validcamera;

public class JXValidCameraModel {

    public String cameraId;
    public int facing;
    public int lensType;

    public boolean lensFacing_isBack()
    {
        return facing == 222;
    }

    public boolean lensFacing_isFront()
    {
        return facing == 111;
    }

    public boolean lensType_isDepth() {
        return (lensType == 1);
    }

    public boolean lensType_isNormal() {
        return (lensType == 0);
    }

    public boolean lensType_isTelephone() {
        return (lensType == 3);
    }

    public boolean lensType_isUnKnow() {
        return (lensType == 4);
    }

    public boolean lensType_isWideAngle() {
        return (lensType == 2);
    }


}
