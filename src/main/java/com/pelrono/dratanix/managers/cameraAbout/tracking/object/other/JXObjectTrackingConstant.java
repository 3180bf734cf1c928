/*
 * Gives a fixed minimum width, height and width-to-height ratio for a locked target, each returned
 * by a static method.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.object.other;

public class JXObjectTrackingConstant {

    /// 锁定目标点的，最小高度
    public static int Track_Min_Height()
    {
        return 80;
    }

    /// 锁定目标点的，最小宽高比
    public static float Track_Min_WHRatio()
    {
        return 0.12f;
    }

    /// 锁定目标点的，最小宽度
    public static int Track_Min_Width()
    {
        return 80;
    }
}
