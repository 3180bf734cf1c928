/*
 * Wraps the system camera service so callers can list camera ids and read one camera's
 * characteristics or stream configuration map. It also logs the device's supported hardware level
 * and the size, bitrate and frame-rate ranges of every AVC encoder. The constructor fetches the
 * CameraManager from the Context, and every query goes through it. Query methods catch
 * CameraAccessException and return null instead of throwing, so callers must check for null. The
 * nested listener interface is the set of device lifecycle callbacks a subclass reports.
 */
package app.camera6;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import app.buffer.LogUtils;
import com.pelrono.medialibrary.recorder.params.RecordParams;

public class CameraInfoHelper {

    // 本类log前缀
    public final String tag;

    /**
     * Assigned once in the constructor; it is public and non-final, so reassigning it changes
     * which service every query below uses.
     */
    public CameraManager cameraManager;

    // front & back
    public static final String CAMERA_ID_BACK = "0";
    public static final String CAMERA_ID_FRONT = "1";

    /**
     * The two "will" callbacks receive only the camera id string and run before an open or close
     * is requested, while the other four receive the CameraDevice the framework reported.
     */
    public interface CameraStateListener {
        void cameraDevice_onClosed(CameraDevice cameraDevice);
        void cameraDevice_onDeviceOpened(CameraDevice cameraDevice);
        void cameraDevice_onDisconnected(CameraDevice cameraDevice);
        void cameraDevice_onError(CameraDevice cameraDevice, int error);
        void cameraDevice_willClosedDevice(String cameraId);
        void cameraDevice_willOpenDevice(String cameraId);
    }

    public CameraInfoHelper(Context context) {
        this.tag = CameraInfoHelper.class.getSimpleName();
        //初始化相机系统服务 CameraManager
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * @param characteristics 可查看 camera 支持的参数能力
     */
    public void logHardwareLevel(CameraCharacteristics characteristics) {
        // Null characteristics, such as after a failed lookup, are ignored silently, whereas a
        // missing level key is logged as an error.
        if (characteristics == null) {
            return;
        }
        Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (level == null) {
            LogUtils.error(tag, "摄像头支持的硬件等级 - 无法获取");
            return;
        }
        // A level not listed here, for example EXTERNAL, matches no case and nothing is logged.
        switch (level) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                LogUtils.debug(tag, "摄像头支持的硬件等级:LEVEL_LEGACY");
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                LogUtils.debug(tag, "摄像头支持的硬件等级:LEVEL_FULL");
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                LogUtils.debug(tag, "摄像头支持的硬件等级:LEVEL_LIMITED");
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                LogUtils.debug(tag, "摄像头支持的硬件等级:LEVEL_3");
                break;
        }
    }

    public void logEncoderCapabilities() {
        // ALL_CODECS enumerates decoders as well as encoders, which is why decoders are skipped
        // just below.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo codecInfo : mediaCodecList.getCodecInfos()) {
            if (!codecInfo.isEncoder()) {
                continue;
            }
            for (String type : codecInfo.getSupportedTypes()) {
                // The MIME type is matched case-insensitively, and each matching encoder prints
                // its own line, so a device with several AVC encoders logs several lines.
                if (type.equalsIgnoreCase(RecordParams.MIME_VIDEO_AVC) == false) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities types = codecInfo.getCapabilitiesForType(type);
                if (types == null) {
                    continue;
                }
                MediaCodecInfo.VideoCapabilities videoCapabilities = types.getVideoCapabilities();
                // Only video codecs return video capabilities; a null result skips the type
                // without logging.
                if (videoCapabilities != null) {

                    Range<Integer> rangeWidths = videoCapabilities.getSupportedWidths();
                    Range<Integer> rangeHeights = videoCapabilities.getSupportedHeights();
                    Range<Integer> rangeBitrate = videoCapabilities.getBitrateRange();
                    Range<Double> rangeFrameRates = videoCapabilities.getSupportedFrameRates();

                    LogUtils.debug(tag, "编码器 - 类型：" + type
                            + " rangeWidths: " + rangeWidths
                            + ", rangeHeights: " + rangeHeights
                            + ", rangeBitrate: " + rangeBitrate
                            + ", rangeFrameRates: " + rangeFrameRates
                    );
                }
            }
        }
    }

    public String[] getCameraIdList() {
        String[] cameraIdList = null;
        try {
            // On CameraAccessException the stack trace is printed and null is returned rather than
            // an empty array.
            cameraIdList = cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return cameraIdList;
    }

    public CameraCharacteristics getCameraCharacteristics(String cameraId) {
        CameraCharacteristics characteristics = null;
        try {
            // Returns null if access fails; logHardwareLevel already tolerates that null.
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return characteristics;
    }

    /**
     * 获取支持的分辨率
     */
    public StreamConfigurationMap getStreamConfigurationMap(String cameraId){
        StreamConfigurationMap map=null;
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            // The map is null when access fails, and the key can also be absent from the
            // characteristics.
            map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return map;
    }
}
