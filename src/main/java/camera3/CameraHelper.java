/*
 * Wraps the platform CameraManager, taken once from a Context, with read-only queries for camera
 * ids, per-camera characteristics and stream configuration maps. It also logs a camera's hardware
 * support level and each AVC encoder's size, bitrate and frame-rate ranges. Every query catches
 * CameraAccessException, prints the stack trace and returns null, so callers must null-check
 * results. It also declares the lifecycle listener that CameraSessionManager drives while opening
 * and closing a device.
 */
package camera3;

import app.gl.Logger;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import com.pelrono.medialibrary.recorder.params.RecorderParams;

public class CameraHelper {
    /**
     * Instance field, not static, and always "CameraHelper" because it names this class directly;
     * CameraSessionManager hides it with its own static TAG.
     */
    public final String TAG = CameraHelper.class.getSimpleName();
    public static final String BACK_ID = "0", FRONT_ID = "1";

    //The entry point for accessing the camera devices
    public CameraManager cameraManager;


    /**
     * The manager is fetched once here and reused by every query, so the context must be non-null.
     */
    public CameraHelper(Context context) {

        // Get the CameraManager instance from the context, this is required to access
        // the camera system services.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * 打印摄像头支持的硬件级别信息
     *
     * @param cm 摄像头特性
     */
    public void logHardwareLevel(CameraCharacteristics cm) {
        if (cm == null) {
            return;
        }

        // The level comes back as a boxed Integer and may be null, so it is checked before the
        // switch, where unboxing null would throw NullPointerException.
        Integer level = cm.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

        if (level == null) {
            Logger.error(TAG, "摄像头支持的硬件等级 - 无法获取");
            return;
        }

        // Levels outside these four cases, such as EXTERNAL, match nothing and log nothing.
        switch (level) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                Logger.debug(TAG, "摄像头支持的硬件等级:LEVEL_FULL");
                return;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                Logger.debug(TAG, "摄像头支持的硬件等级:LEVEL_3");
                return;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                Logger.debug(TAG, "摄像头支持的硬件等级:LEVEL_LIMITED");
                return;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                Logger.debug(TAG, "摄像头支持的硬件等级:LEVEL_LEGACY");

        }
    }

    /**
     * 获得当前系统支持的编码器信息
     */
    public void logEncoderCapabilities() {
        // ALL_CODECS lists every codec the platform reports, not only the regular ones, so more
        // encoders may be scanned.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo codecInfo : mediaCodecList.getCodecInfos()) {
            if (!codecInfo.isEncoder()) {
                continue;
            }

            for (String supportedType : codecInfo.getSupportedTypes()) {
                // The MIME comparison ignores case. An encoder that lists the AVC type yields one
                // log line, and its other types are skipped.
                if (supportedType.equalsIgnoreCase(RecorderParams.MIME_VIDEO_AVC)) {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(supportedType);
                    // Capabilities and video capabilities are both null-checked, so an encoder
                    // missing either one is silently skipped.
                    if (null != capabilities) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                        if (null != videoCapabilities) {
                            Range<Integer> rangeWidths = videoCapabilities.getSupportedWidths();
                            Range<Integer> rangeHeights = videoCapabilities.getSupportedHeights();
                            Range<Integer> rangeBitrate = videoCapabilities.getBitrateRange();
                            Range<Integer> rangeFrameRates = videoCapabilities.getSupportedFrameRates();
                            Logger.debug(TAG, "编码器 - 类型：" + supportedType + " rangeWidths: " + rangeWidths + ", rangeHeights: " + rangeHeights
                                    + ", rangeBitrate: " + rangeBitrate + ", rangeFrameRates: " + rangeFrameRates);

                        }
                    }
                }
            }
        }
    }

    /**
     * 获得系统中所有的摄像头ID
     */
    public String[] getCameraIdList() {
        try {
            // On CameraAccessException this returns null rather than an empty array; the session
            // manager passes the result to Arrays.toString, which prints "null" in that case.
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    public CameraCharacteristics getCameraCharacteristics(String id) {
        try {
            return cameraManager.getCameraCharacteristics(id);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null comes back both when the characteristics lookup fails and when the characteristics
     * carry no stream configuration map.
     */
    public StreamConfigurationMap getStreamConfigurationMap(String id) {
        try {
            CameraCharacteristics cc = cameraManager.getCameraCharacteristics(id);
            return cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * CameraSessionManager calls the two "will" methods synchronously on the thread that opens or
     * closes, and posts the other four to the main thread from its background camera callbacks.
     */
    public interface CameraStateListener {
        //在打开设备前调用（摄像头将要被打开）
        void cameraDevice_willOpenDevice(String cameraDeviceId);

        //能正常打开摄像头，并且摄像头可以正常使用
        void cameraDevice_onDeviceOpened(CameraDevice cameraDevice);

        //摄像头断开连接
        void cameraDevice_onDisconnected(CameraDevice cameraDevice);

        //摄像头开启失败
        void cameraDevice_onError(CameraDevice cameraDevice, int error);

        //摄像头将要被关闭
        void cameraDevice_willClosedDevice(String cameraDeviceId);

        //摄像头已经关闭
        void cameraDevice_onClosed(CameraDevice cameraDevice);
    }
}
