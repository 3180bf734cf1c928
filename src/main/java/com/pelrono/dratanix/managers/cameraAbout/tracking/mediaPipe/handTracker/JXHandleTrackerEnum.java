/*
 * Defines integer gesture-type constants and a source-retained IntDef annotation that limits
 * annotated ints to them. The six public types are single-bit flags, so they can be OR-ed into a
 * mask. The four Private-prefixed values, 0x65 to 0x68, are not single bits and are not part of
 * that mask.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JXHandleTrackerEnum {

    @IntDef({
            HandPostType_Private_LeftRightL_LeftL,HandPostType_Private_LeftRightL_RightL,
            HandPostType_Private_LeftRightGood_LeftGood,HandPostType_Private_LeftRightGood_RightGood,
            HandPostTypePalm,HandPostTypeFist,HandPostTypeUnKnow,HandPostTypeOK,HandPostTypeLeftRightL,
            HandPostTypeLeftRightGood})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HandPostType {
    }

    //手势类型
    public static final int HandPostType_Private_LeftRightL_LeftL = 0x65;
    public static final int HandPostType_Private_LeftRightL_RightL = 0x66;
    public static final int HandPostType_Private_LeftRightGood_LeftGood = 0x67;
    public static final int HandPostType_Private_LeftRightGood_RightGood = 0x68;

    public static  final int HandPostTypePalm = 1 << 1;
    public static  final int HandPostTypeUnKnow = 1 << 0;
    public static  final int HandPostTypeFist = 1 << 2;
    public static  final int HandPostTypeOK = 1 << 3;
    public static  final int HandPostTypeLeftRightL = 1 << 4;
    public static  final int HandPostTypeLeftRightGood = 1 << 5;
    /**
     * Returns 2|4|8|16|32 = 62. This leaves out HandPostTypeUnKnow (bit 0) and the four 0x65 to
     * 0x68 values.
     */
    public static int HandPostType_GetAllType(){
        return HandPostTypePalm|HandPostTypeFist|HandPostTypeOK|HandPostTypeLeftRightL|HandPostTypeLeftRightGood;
    }
}
