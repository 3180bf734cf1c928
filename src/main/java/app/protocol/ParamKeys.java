/*
 * Provides the string keys for protocol parameters, each as a static method returning a fixed
 * string, alongside the keys inherited from ProtocolKeys. The keys cover the focus point
 * coordinates, VR distance, angle, reverse and status settings, the gimbal middle position, camera
 * state flags prefixed C_, countdown, flash and recording state, and command names such as
 * Shutter, RecordPause and the Switch keys.
 */
package app.protocol;

import app.camera3.ProtocolKeys;

public class ParamKeys extends ProtocolKeys {

    /**
     * This returns the bare base name; the X and Y coordinates have their own keys with _X and _Y
     * suffixes.
     */
    public static String pointFocusKey() {
        return "PointFocus";
    }

    public static String pointFocusYKey() {
        return "PointFocus_Y";
    }

    /**
     * The three VR distance keys are separate strings: an overall ratio and one each for the X and
     * Y ratios.
     */
    public static String vrDistanceRatioKey() {
        return "VR_DistanceRatio";
    }

    public static String vrDistanceXRatioKey() {
        return "VR_DistanceXRatio";
    }

    public static String vrDistanceYRatioKey() {
        return "VR_DistanceYRatio";
    }

    public static String gimbalMiddleKey() {
        return "GimbalMiddle";
    }

    /**
     * Every key whose method name starts with a lowercase c returns a string starting with "C_".
     */
    public static String cIsFrontCameraKey() {
        return "C_IsFrontCamera";
    }

    public static String cIsCanTrackKey() {
        return "C_IsCanTrack";
    }

    public static String cIsConnectedDeviceKey() {
        return "C_IsConnectedDevice";
    }

    public static String cFuncTypeKey() {
        return "C_FuncType";
    }

    public static String cFixedTimeTypeKey() {
        return "C_FixedTimeType";
    }

    public static String cPanoramaNormalTypeKey() {
        return "C_PanoramaNormalType";
    }

    public static String vrAngleKey() {
        return "VR_Angle";
    }

    public static String vrIsReverseKey() {
        return "VR_IsReverse";
    }

    public static String vrStatusKey() {
        return "VR_Status";
    }

    /**
     * Callers receive the returned string itself, so its spelling, such as CountDowndingTime, is
     * the key; renaming the method leaves the key unchanged, but editing the string changes it.
     */
    public static String countDowndingTimeKey() {
        return "CountDowndingTime";
    }

    public static String photoFlashingKey() {
        return "PhotoFlashing";
    }

    public static String recordTimeKey() {
        return "RecordTime";
    }

    public static String cRecordingKey() {
        return "C_Recording";
    }

    public static String cIsRecordPauseingKey() {
        return "C_IsRecordPauseing";
    }

    public static String cIsPanoramaingKey() {
        return "C_IsPanoramaing";
    }

    public static String shutterKey() {
        return "Shutter";
    }

    public static String recordPauseKey() {
        return "RecordPause";
    }

    public static String synchroContextKey() {
        return "SynchroContext";
    }

    /**
     * Each switch method returns its own name with the Key suffix dropped and the first letter
     * capitalized.
     */
    public static String switchFuncTypeKey() {
        return "SwitchFuncType";
    }

    public static String switchFixedTimeTypeKey() {
        return "SwitchFixedTimeType";
    }

    public static String switchPanoramaNormalTypeKey() {
        return "SwitchPanoramaNormalType";
    }

    public static String switchCameraBackFrontKey() {
        return "SwitchCameraBackFront";
    }

    public static String switchPortraitLandscapeKey() {
        return "SwitchPortraitLandscape";
    }

    public static String zmKey() {
        return "ZM";
    }

    /**
     * A separate key from zmKey and returns "C_ZoomViewPoints".
     */
    public static String cZoomViewPointsKey() {
        return "C_ZoomViewPoints";
    }

    public static String pointFocusXKey() {
        return "PointFocus_X";
    }

    public static String toastKey() {
        return "Toast";
    }
}
