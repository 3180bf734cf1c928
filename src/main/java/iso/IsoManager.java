package iso;

import camera.IsoSettings;
import camera2.CameraSessionManager;

public class IsoManager extends IsoSettings {

    public IsoManager(CameraSessionManager session) {
        super(session);
    }
}
