/*
 * Holds one yes-or-no flag per camera control feature; all start false and nothing in this class
 * sets them.
 */
package camera.capture;

public class CameraCapabilities {
    public boolean opticalStabilizationSupported;
    public boolean videoStabilizationSupported;
    public boolean flashSupported;
    public boolean exposureCompensationSupported;
    public boolean exposureTimeSupported;
    public boolean sensitivitySupported;
    public boolean awbLockSupported;
    public boolean focusDistanceSupported;
    public boolean digitalZoomSupported;
}
