/*
 * Base tracking manager whose listener, start, stop and orientation hooks do nothing;
 * getIsTracking always returns false, so a plain instance never reports that it is tracking.
 */
package com.pelrono.dratanix.managers.tracking.base;

import com.pelrono.dratanix.managers.tracking.configure.JXCloseTrackConfigure;

public class JXBaseTrackManager {

    public void updateWeakListener(Object weakListener) {

    }

    // 开始追踪
    public void startTracking() {

    }

    // 结束追踪
    public void stopTracking(JXCloseTrackConfigure jxCloseTrackConfigure) {

    }

    // 是否正在实时追踪
    public boolean getIsTracking() {
        return false;
    }

    public void updateDeviceOrientation(int orientation) {

    }

    // 摄像头翻转
    public void updateCameraOrientation(boolean isFrontCamera) {

    }
}
