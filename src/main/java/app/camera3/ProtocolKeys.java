/*
 * Supplies the fixed string constants shared by the camera protocol: map keys for device state,
 * tracking type and a tracked rectangle, an update-time key, and two error message texts. Each
 * getter returns a literal, so code that writes or reads these keys must match them exactly,
 * including case and the C_ prefix where present.
 */
package app.camera3;

public class ProtocolKeys {
    public static String getDeviceOrientationKey() {
        return "C_DeviceOrientation";
    }

    public static String getAICameraOnLineKey() {
        return "C_IsAICameraOnLine";
    }

    public static String getInCameraKey() {
        return "C_IsInCamera";
    }

    /**
     * 追踪类型
     */
    public static String getTrackingTypeKey() {
        return "C_TrackingType";
    }

    /**
     * 字典转Json的错误信息
     */
    public static String getJsonConvertErrorMessage() {
        return "VFT - 字典转JsonData失败";
    }

    /**
     * int转成无符号4字节的错误信息
     */
    public static String getIntToUnsignedErrorMessage() {
        return "VFT - Int转无符号4字节Data失败";
    }


    public static String getHeightKey() {
        return "H";
    }

    public static String getTrackKey() {
        return "Track";
    }

    /**
     * The four rectangle keys share the TrackRect_ prefix and together give position (X, Y) and
     * size (Width, Height).
     */
    public static String getTrackRectKey() {
        return "TrackRect";
    }

    public static String getTrackRectHeightKey() {
        return "TrackRect_Height";
    }

    public static String getTrackRectWidthKey() {
        return "TrackRect_Width";
    }

    public static String getTrackRectXKey() {
        return "TrackRect_X";
    }

    public static String getTrackRectYKey() {
        return "TrackRect_Y";
    }

    public static String getUpdateContextTimeKey() {
        return "UpdateContextTime";
    }


}
