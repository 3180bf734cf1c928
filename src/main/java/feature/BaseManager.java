package feature;

import camera2.CameraSession;
import camera2.CameraSessionManager;
import camera4.CameraInfoHolder;

/**
 * Base of a camera parameter manager built on a session: available once the session is ready
 * and the characteristics are known.
 */
public class BaseManager extends CameraInfoHolder {

    public BaseManager(CameraSession session) {
        super(session instanceof CameraSessionManager ? (CameraSessionManager) session : null);
    }

    public boolean isAvailable() {
        return isListenerReady();
    }
}
