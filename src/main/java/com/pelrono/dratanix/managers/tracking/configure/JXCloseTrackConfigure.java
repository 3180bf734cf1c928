/*
 * Describes how a tracking session is closed: which kind of tracking, plus two flags named for
 * sending a device-mode restore command and triggering the delegate. Each factory builds a new
 * instance with one of the three private type codes and sets both flags to true. The fields are
 * public, so callers can change a flag before handing the object to stopTracking.
 */
package com.pelrono.dratanix.managers.tracking.configure;

public class JXCloseTrackConfigure {
    public int trackType;
    public boolean isSendDeviceModeRestoreCmd; // is send device mode restore cmd
    public boolean isTriggerDelegate;          // is trigger delegate cmd

    public static JXCloseTrackConfigure CreateWithTrackFace() {
        JXCloseTrackConfigure trackFaceConfigure = new JXCloseTrackConfigure();
        trackFaceConfigure.trackType = JX_CLOSE_TRACK_TYPE_FACE;
        trackFaceConfigure.isTriggerDelegate = true;
        trackFaceConfigure.isSendDeviceModeRestoreCmd = true;
        return trackFaceConfigure;
    }

    public static JXCloseTrackConfigure CreateWithTrackPose() {
        JXCloseTrackConfigure trackPoseConfigure = new JXCloseTrackConfigure();
        trackPoseConfigure.trackType = JX_CLOSE_TRACK_TYPE_POSE;
        trackPoseConfigure.isTriggerDelegate = true;
        trackPoseConfigure.isSendDeviceModeRestoreCmd = true;
        return trackPoseConfigure;
    }

    public static JXCloseTrackConfigure CreateWithTrackObject() {
        JXCloseTrackConfigure trackObjectConfigure = new JXCloseTrackConfigure();
        trackObjectConfigure.trackType = JX_CLOSE_TRACK_TYPE_OBJECT;
        trackObjectConfigure.isTriggerDelegate = true;
        trackObjectConfigure.isSendDeviceModeRestoreCmd = true;
        return trackObjectConfigure;
    }

    /**
     * Distinct codes for face, pose and object; an instance built with the plain constructor keeps
     * trackType 0, which matches none of them.
     */
    private static final int JX_CLOSE_TRACK_TYPE_FACE = 2;
    private static final int JX_CLOSE_TRACK_TYPE_POSE = 4;
    private static final int JX_CLOSE_TRACK_TYPE_OBJECT = 8;
}
