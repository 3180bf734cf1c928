/*
 * Defines integer status codes in three bands and maps each code to a localized message for
 * display over the camera preview. Codes 1 to 5 cover tracking modes and an object-too-small
 * warning, 100 to 102 cover gimbal connection, and 200 to 201 cover shutter and video-shake
 * notices. getTrackingStatusText resolves a code through a Context's string resources and returns
 * null for any other value.
 */
package app.camera3;

import android.content.Context;

import com.aochuan.dratanix.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TrackingModes {
    /**
     * 状态值, 已占用: 1-5, 100-102, 200-201
     */

    // <----------------------------------> APP_TO_APP 开始用int <----------------------------------

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackingModeDef {

    }

    /**
     * Tracking band: close, face, body and object tracking, then the object-too-small warning.
     */
    public static final int TRACKING_CLOSE = 1;
    public static final int TRACKING_FACE = 2;
    public static final int TRACKING_BODY = 3;
    public static final int TRACKING_OBJECT = 4;
    public static final int OBJECT_TOO_SMALL = 5;

    /**
     * Gimbal band: ask to connect, disconnected, connected.
     */
    public static final int GIMBAL_PLEASE_CONNECT = 100;
    public static final int GIMBAL_DISCONNECTED = 101;
    public static final int GIMBAL_CONNECTED = 102;

    /**
     * Camera action band: shutter finished and a prompt about video shake.
     */
    public static final int SHUTTER_COMPLETE = 200;
    public static final int CLOSE_VIDEO_SHAKE = 201;

    /**
     * 获取在摄像头画面上的状态提示字符串
     */
    public static String getTrackingStatusText(Context c, @TrackingModeDef int status) {
        // Matching is by exact value, so a new code needs both a constant and a branch here.
        if (status == TRACKING_CLOSE) {
            return c.getString(R.string.tracking_close);
        } else if (status == TRACKING_FACE) {
            return c.getString(R.string.tracking_face_open);
        } else if (status == TRACKING_BODY) {
            return c.getString(R.string.tracking_body_open);
        } else if (status == TRACKING_OBJECT) {
            return c.getString(R.string.tracking_object_open);
        } else if (status == OBJECT_TOO_SMALL) {
            return c.getString(R.string.app_to_app_socket_toast_object_too_small);
        } else if (status == GIMBAL_PLEASE_CONNECT) {
            return c.getString(R.string.app_to_app_socket_toast_gimbal_please_connect);
        } else if (status == GIMBAL_DISCONNECTED) {
            return c.getString(R.string.ble_deviceDidDisconnect);
        } else if (status == GIMBAL_CONNECTED) {
            return c.getString(R.string.app_to_app_socket_toast_gimbal_connected);
        } else if (status == SHUTTER_COMPLETE) {
            return c.getString(R.string.app_to_app_socket_toast_normal_shutter_complete);
        } else if (status == CLOSE_VIDEO_SHAKE) {
            return c.getString(R.string.app_to_app_socket_toast_normal_please_close_video_shake);
        } else {
            // Unknown codes yield null, so callers must check before showing the text.
            return null;
        }
    }

    // <----------------------------------> APP_TO_APP 结束用int <----------------------------------
}
