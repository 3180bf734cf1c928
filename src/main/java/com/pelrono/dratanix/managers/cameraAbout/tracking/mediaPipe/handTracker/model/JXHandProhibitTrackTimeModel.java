package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.model;

/**
 * Marks a hand pose whose tracking is blocked until timeDate.
 */
public class JXHandProhibitTrackTimeModel {
    /**
     * 手势
     */
    public int handPostType ;

    /**
     * 持续时长  单位:秒
     */
    public int duration;

    /**
     * handPostType 手势 禁止结束的时间戳
     */
    public long timeDate;
}
