package download.model;

/**
 * One resolution and frame-rate choice of a camera, as CameraInfo.scanResolutionFrameRates builds it.
 */
public class CameraRfModel {
    public String cameraId;
    public int hardwareLevel;
    public int facing;

    public int width;
    public int height;
    public int sizeMode;
    public int aspectCategory;
    public String resolutionName;

    public int fps;
    public int fpsMode;
    public boolean highSpeed;
    public boolean highFps;
    public String fpsName;
    public boolean forced;
    public boolean sizeAndRateSupported;
    public boolean selected;
    public Boolean bfkp;

    public int trackingWidth;
    public int trackingHeight;
    public String trackingName;
    public int trackingMode;

    public int photoWidth;
    public int photoHeight;

    public boolean isEnabled() {
        return sizeAndRateSupported;
    }

    public String getDescription() {
        return resolutionName + " " + fpsName;
    }
}
