/*
 * Carries a capture session's size, frame rate and camera choice as public fields, with a few
 * derived checks.
 */
package camera.capture;

public class SessionResolutionInfo {
    public boolean isNeedTakeNativePicture;
    public String newCameraId;
    public int newCameraFacing;
    public int presetWidth;
    public int presetHeight;
    public int fps;
    public int resolutionType;
    public int fpsType;
    public int followPresetWidth;
    public int followPresetHeight;
    public int followResolutionType;
    public int nativePictureWidth;
    public int nativePictureHeight;
    public boolean isHighFps;
    public boolean isExperiment60Fps;
    public boolean isHaveToNeedVideoNativePreview;

    public boolean isRecording() {
        // Reports the video native preview flag; no other field affects it.
        return isHaveToNeedVideoNativePreview;
    }

    public boolean isFpsFailed() {
        return fpsType == 4;
    }

    public boolean isValid() {
        // Zero or negative sizes count as unset.
        return presetWidth > 0 && presetHeight > 0;
    }

    public String getDescription() {
        // For example 1920, 1080 and 30 give 1920x1080@30.
        return presetWidth + "x" + presetHeight + "@" + fps;
    }
}
