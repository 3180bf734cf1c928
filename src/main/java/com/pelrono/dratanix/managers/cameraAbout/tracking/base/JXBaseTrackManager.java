/*
 * Base tracking manager in which every method does nothing: the setters, startTracking and
 * stopTracking are empty, and getIsTracking returns false, so an instance of this class itself
 * never reports tracking.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.base;

import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;

/**
 * 追踪相关-基类管理者
 */
public class JXBaseTrackManager {

    public void updateDeviceOrientation(int value) {

    }

    public void updateWeakListener(Object listener) {

    }

    public void updateCameraOrientation(boolean isFront) {

    }

    public boolean getIsTracking() {
        return false;
    }

    public void startTracking() {

    }

    public void stopTracking(JXCloseTrackConfigure configure) {

    }
}
