/*
 * Holds the options for closing one kind of tracking. Three static factories each build a fresh
 * instance with its own single-bit trackType and all three boolean flags set to true, and callers
 * may adjust the flags afterwards.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.configure;

/**
 * 关闭追踪功能时的配置相关model，可以做关闭什么类型的追踪功能，并且配置信息
 */
public class JXCloseTrackConfigure {

    /**
     * 追踪类型
     */
    public int trackType;
    /**
     * 是否需要通知监听者更改状态
     */
    public boolean isTriggerDelegate;
    /**
     * 是否需要发送指令相机硬件关闭人脸追踪功能
     */
    public boolean isSendDeviceModeRestoreCmdWhenCloseTrack;
    /**
     * 是否需要发送恢复预览指令
     */
    public boolean isSendSessionRepeatingRequestWhenCloseTrack;

    /**
     * Returns a new object on each call, so changing its flags does not affect configurations
     * created elsewhere.
     */
    public static JXCloseTrackConfigure CreateWithTrackFace() {
        JXCloseTrackConfigure model = new JXCloseTrackConfigure();
        // 1 << 1 is 2, while the pose and object factories use 4 and 8, so each type occupies a
        // different bit and can be tested with a bitwise AND.
        model.trackType = 1 << 1;
        model.isTriggerDelegate = true;
        model.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
        model.isSendSessionRepeatingRequestWhenCloseTrack = true;
        return model;
    }

    public static JXCloseTrackConfigure CreateWithTrackPose() {
        JXCloseTrackConfigure model = new JXCloseTrackConfigure();
        model.trackType = 1 << 2;
        model.isTriggerDelegate = true;
        model.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
        model.isSendSessionRepeatingRequestWhenCloseTrack = true;
        return model;
    }

    public static JXCloseTrackConfigure CreateWithTrackObject() {
        JXCloseTrackConfigure model = new JXCloseTrackConfigure();
        model.trackType = 1 << 3;
        model.isTriggerDelegate = true;
        model.isSendDeviceModeRestoreCmdWhenCloseTrack = true;
        model.isSendSessionRepeatingRequestWhenCloseTrack = true;
        return model;
    }
}
