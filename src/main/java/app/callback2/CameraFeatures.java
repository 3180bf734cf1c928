/*
 * Declares fourteen boolean queries about camera capture state; it holds no state or logic, so
 * each implementation decides what every flag reports.
 */
package app.callback2;

public interface CameraFeatures {

    boolean isGranted();

    boolean isOverlayShown();

    boolean isLocked();

    boolean isFlashAvailable();

    boolean isWhiteBalanceAuto();

    boolean isExposureEnabled();

    boolean isGridVisible();

    boolean isMirrored();

    boolean isUpsideDown();

    boolean isMuted();

    boolean isTorchOn();

    boolean isFocusLocked();

    boolean isRecording();

    boolean isStabilized();
}
