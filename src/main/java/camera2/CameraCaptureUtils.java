/*
 * Static helpers around an Android camera2 session. They copy or convert the three planes of a YUV
 * Image into caller-supplied arrays or a YuvFrame, create capture request builders and read device
 * characteristics into a CameraCapabilities. They also turn each TotalCaptureResult into a
 * CaptureResultState. buildCaptureInfo depends on a CameraCapabilities like the one
 * readCameraCapabilities builds, because it reads several result keys only when the matching flag
 * is set. logCaptureResult keeps the last logged 3A modes and states in public static fields
 * shared by every caller, so it logs only changes, and the *Name helpers turn those integer
 * constants into readable labels.
 */
package camera2;

import app.buffer.BufferUtils;
import app.gl.Logger;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.util.Range;

import com.pelrono.medialibrary.ImageFormatConversionUtils;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Objects;

import camera.capture.CameraCapabilities;
import camera.capture.CaptureResultState;
import camera.capture.YuvFrame;

import androidx.annotation.Nullable;

public class CameraCaptureUtils {

    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "d";

    /**
     * Prepended to every message logCaptureResult writes.
     */
    public static final String resultLogPrefix = "请求结果信息 - ";

    // Last logged values, used to log only when a state changes
    public static Integer controlMode;
    /**
     * Each mode field is updated together with its paired state field, so a change in either one
     * re-logs both. All of them start as null, so a first call to logCaptureResult whose arguments
     * are all null logs nothing.
     */
    public static Integer afMode;
    public static Integer afState;
    public static Integer aeMode;
    public static Integer aeState;
    public static Integer awbMode;
    public static Integer awbState;

    /**
     * Writes the image into outBytes as planar data starting at index 0: all Y bytes, then every U
     * sample, then every V sample, and returns true. Returns false without writing when the image,
     * its planes or any plane buffer is null. Needs at least three planes and an outBytes large
     * enough for the luma bytes plus the sampled chroma bytes, or the reads and array stores
     * throw. Pixel and row strides come from the planes, so chroma with pixel stride 1 or 2 is
     * handled the same way.
     */
    public static boolean copyImageToBytes(Image image, byte[] outBytes) {

        if (image == null) {
            Logger.verbose(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        if (image.getPlanes() == null) {
            Logger.verbose(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        int width = image.getWidth();
        int height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();
        Image.Plane yPlane = planes[0];
        Image.Plane uPlane = planes[1];
        Image.Plane vPlane = planes[2];

        Logger.verbose(TAG, "JXSession1");

        ByteBuffer yBuffer = yPlane.getBuffer();
        if (yBuffer == null) return false;

        ByteBuffer uBuffer = uPlane.getBuffer();
        if (uBuffer == null) return false;
        int uStride = uPlane.getPixelStride();

        ByteBuffer vBuffer = vPlane.getBuffer();
        if (vBuffer == null) return false;
        int vStride = vPlane.getPixelStride();

        Logger.verbose(TAG, "JXSession2  uBuffer " + uBuffer + " vBuffer " + vBuffer);
        int pos = 0;

        int yuvSize = width * height * 3 / 2;

        int rowStride = yPlane.getRowStride();
        int U_VRowStride = uPlane.getRowStride();

        // Bytes each Y row carries beyond the visible width; for example, row stride 704 with
        // width 640 gives 64.
        int padding = rowStride - width;

        Logger.verbose(TAG, "JXSession3");

        int dstPos = 0;
        // With no padding the Y bytes are contiguous, so they are copied in one bulk get from the
        // buffer's current position.
        if (padding == 0) {
            pos = yBuffer.remaining();
            yBuffer.get(outBytes, dstPos, pos);
            dstPos += pos;
        } else {
            // Copy the Y plane row by row, dropping the row padding
            int src_pos = 0;
            for (int row = 0; row < height; row++) {
                // Absolute positioning per row keeps each read aligned to a row start; the
                // buffer's position is left moved after the loop.
                yBuffer.position(src_pos);
                yBuffer.get(outBytes, dstPos, width);
                src_pos += rowStride;
                dstPos += width;
            }
        }

        Logger.verbose(TAG, "JXSession4");

        // These Date values only feed the elapsed-millisecond log lines and have no effect on the
        // output.
        Date oldDate = new Date();

        // The loop bound is the count remaining() reports, while reads use absolute get(index)
        // from index 0, which leaves the U buffer's position unchanged.
        int tipCount = uBuffer.remaining();

        Date testDate = new Date();

        Logger.verbose(TAG, "JXSession4.5 " + (testDate.getTime() - oldDate.getTime()) + " uRemaining " + tipCount + " uStride " + uStride + " vStride " + vStride);

        int readIndex = 0;
        // Bytes in one chroma row that hold samples: half the width rounded up times the pixel
        // stride. For example, width 640 with pixel stride 2 gives 320 * 2 = 640, and row stride
        // 704 then leaves 64 padding bytes.
        int uRowBytes = (width + 1) / 2 * uStride;
        int uPadding = U_VRowStride - uRowBytes;

        // Take every pixelStride-th byte and skip the padding at the end of each row
        while (readIndex < tipCount) {
            outBytes[dstPos++] = uBuffer.get(readIndex);
            readIndex += uStride;
            if (uPadding != 0) {
                // Trace with pixel stride 2, row bytes 640 and row stride 704: after reading index
                // 638, readIndex becomes 640, and 640 % 704 = 640 is at least 640, so it jumps by
                // 64 to 704, the first byte of the next row.
                int newIndex = (readIndex) % U_VRowStride;

                if (newIndex >= uRowBytes) {
                    readIndex += uPadding;
                }
            }
        }
        Date newDate = new Date();

        Logger.verbose(TAG, "JXSession5 " + (newDate.getTime() - oldDate.getTime()));

        // The V plane is walked the same way with its own pixel and row strides, and its samples
        // are appended right after the U samples.
        tipCount = vBuffer.remaining();

        readIndex = 0;
        int vRowStride = vPlane.getRowStride();
        int vRowBytes = (width + 1) / 2 * vStride;
        int vPadding = vRowStride - vRowBytes;

        while (readIndex < tipCount) {
            outBytes[dstPos++] = vBuffer.get(readIndex);
            readIndex += vStride;
            if (vPadding != 0) {
                int newIndex = (readIndex) % vRowStride;
                if (newIndex >= vRowBytes) {
                    readIndex += vPadding;
                }
            }
        }

        Date lastDate = new Date();

        Logger.verbose(TAG, "JXSession6 " + (lastDate.getTime() - newDate.getTime()));

        return true;
    }

    /**
     * Hands the Y buffer and the U plane's buffer, the latter used as the interleaved chroma
     * plane, to ImageFormatConversionUtils.NV12ToI420 along with each plane's row stride, so row
     * padding is left for the converter to handle. Returns false when the image, its planes or any
     * of the three buffers is null, and true once the converter returns. Planes 0 to 2 must exist.
     */
    public static boolean convertNv12ToI420(Image image, byte[] outBytes) {

        if (image == null) {
            Logger.verbose(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        if (image.getPlanes() == null) {
            Logger.verbose(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        int width = image.getWidth();
        int height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();
        Image.Plane yPlane = planes[0];
        Image.Plane uPlane = planes[1];
        Image.Plane vPlane = planes[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        if (yBuffer == null) return false;
        int y_value = yPlane.getPixelStride();

        ByteBuffer uBuffer = uPlane.getBuffer();
        if (uBuffer == null) return false;
        int u_Value = uPlane.getPixelStride();

        ByteBuffer vBuffer = vPlane.getBuffer();
        if (vBuffer == null) return false;
        int v_value = vPlane.getPixelStride();

        int y_rowStride = yPlane.getRowStride();
        // The chroma row stride is taken from the U plane only.
        int vu_rowStride = uPlane.getRowStride();

        // The converter takes byte arrays, so both buffers go through BufferUtils.toByteArray
        // first.
        byte[] yData = BufferUtils.toByteArray(yBuffer);
        byte[] vuData = BufferUtils.toByteArray(uBuffer);

        ImageFormatConversionUtils.NV12ToI420(yData, y_rowStride, vuData, vu_rowStride, outBytes, width, height);

        return true;
    }


    /**
     * Same plane handling as convertNv12ToI420, but NV12ToARGB writes ARGB pixels into outBytes,
     * so the array must be sized for that output rather than for YUV.
     */
    public static boolean convertNv12ToArgb(Image image, byte[] outBytes) {
        if (image == null) {
            Logger.verbose(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        if (image.getPlanes() == null) {
            Logger.verbose(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        int width = image.getWidth();
        int height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();
        Image.Plane yPlane = planes[0];
        Image.Plane uPlane = planes[1];
        Image.Plane vPlane = planes[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        if (yBuffer == null) return false;
        int y_value = yPlane.getPixelStride();

        ByteBuffer uBuffer = uPlane.getBuffer();
        if (uBuffer == null) return false;
        int u_Value = uPlane.getPixelStride();

        ByteBuffer vBuffer = vPlane.getBuffer();
        if (vBuffer == null) return false;
        int v_value = vPlane.getPixelStride();

        int y_rowStride = yPlane.getRowStride();
        int vu_rowStride = uPlane.getRowStride();

        byte[] yData = BufferUtils.toByteArray(yBuffer);
        byte[] vuData = BufferUtils.toByteArray(uBuffer);

        ImageFormatConversionUtils.NV12ToARGB(yData, y_rowStride, vuData, vu_rowStride, outBytes, width, height);

        return true;
    }

    /**
     * Stores the Y bytes, the U plane's bytes as the chroma plane, both row strides, the Y row
     * padding and the frame size on yuv, without converting anything. yuv must be non-null, and it
     * is written only after every null check has passed, so a false return leaves it untouched.
     */
    public static boolean fillYuvFrame(Image image, YuvFrame yuv) {
        if (image == null) {
            Logger.verbose(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        if (image.getPlanes() == null) {
            Logger.verbose(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        int width = image.getWidth();
        int height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();
        Image.Plane yPlane = planes[0];
        Image.Plane uPlane = planes[1];
        Image.Plane vPlane = planes[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        if (yBuffer == null) return false;
        int y_value = yPlane.getPixelStride();

        ByteBuffer uBuffer = uPlane.getBuffer();
        if (uBuffer == null) return false;
        int u_Value = uPlane.getPixelStride();

        ByteBuffer vBuffer = vPlane.getBuffer();
        if (vBuffer == null) return false;
        int v_value = vPlane.getPixelStride();

        int y_rowStride = yPlane.getRowStride();
        int vu_rowStride = uPlane.getRowStride();

        byte[] yData = BufferUtils.toByteArray(yBuffer);
        byte[] vuData = BufferUtils.toByteArray(uBuffer);

        yuv.yPlane = yData;
        yuv.yRowStride = y_rowStride;
        yuv.uvPlane = vuData;
        yuv.uvRowStride = vu_rowStride;
        // Extra bytes per Y row: row stride 704 with width 640 gives 64, and 0 when rows are
        // packed.
        yuv.rowPadding = y_rowStride - width;
        yuv.width = width;
        yuv.height = height;

        return true;
    }

    /**
     * Returns a builder for the given template, or null when the device is null or
     * createCaptureRequest throws CameraAccessException, IllegalArgumentException or
     * IllegalStateException. The exception is only printed, so callers must check the result for
     * null.
     */
    @Nullable
    public static CaptureRequest.Builder createCaptureRequest(CameraDevice cameraDevice, int templateType) {
        if (cameraDevice == null) {
            Logger.debug(TAG, "创建捕捉请求失败 - CameraDevice是空的！");
            return null;
        }

        CaptureRequest.Builder builder = null;
        try {
            builder = cameraDevice.createCaptureRequest(templateType);
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }

        if (builder == null) {
            return null;
        }

        return builder;
    }


    /**
     * Builds a snapshot of one result. Focus distance, exposure compensation, exposure time,
     * sensitivity and crop region are read only when the matching flag in cc is set, and are null
     * otherwise. The 3A modes and states and the AE lock are read regardless of cc and may be null
     * when the result omits them. cc must be non-null; previous may be null.
     */
    public static CaptureResultState buildCaptureInfo(CaptureRequest request, TotalCaptureResult result, CaptureResultState previous, CameraCapabilities cc) {
        Float focusDistance = cc.focusDistanceSupported ? result.get(CaptureResult.LENS_FOCUS_DISTANCE) : null;
        Integer exposureCompensationIndex = cc.exposureCompensationSupported ? result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION) : null;
        Long shutterSpeed = cc.exposureTimeSupported ? result.get(CaptureResult.SENSOR_EXPOSURE_TIME) : null;
        Integer iso = cc.sensitivitySupported ? result.get(CaptureResult.SENSOR_SENSITIVITY) : null;
        Rect crop = cc.digitalZoomSupported ? result.get(CaptureResult.SCALER_CROP_REGION) : null;

        Integer controlMode = result.get(CaptureResult.CONTROL_MODE);
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        Integer afMode = result.get(CaptureResult.CONTROL_AF_MODE);
        Integer aeMode = result.get(CaptureResult.CONTROL_AE_MODE);
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        Integer awbMode = result.get(CaptureResult.CONTROL_AWB_MODE);
        Integer awbState = result.get(CaptureResult.CONTROL_AWB_STATE);
        Boolean aeLock = result.get(CaptureResult.CONTROL_AE_LOCK);

        CaptureResultState info = new CaptureResultState();
        info.request = request;
        info.result = result;
        info.focusDistance = focusDistance;
        info.exposureCompensation = exposureCompensationIndex;
        info.exposureTime = shutterSpeed;
        info.sensitivity = iso;
        info.cropRegion = crop;
        info.controlMode = controlMode;
        info.afState = afState;
        // Objects.equals makes null-to-null count as unchanged, and with no previous snapshot both
        // change flags are false.
        info.afStateChanged = previous != null && !Objects.equals(afState, previous.afState);
        info.afMode = afMode;
        info.afModeChanged = previous != null && !Objects.equals(afMode, previous.afMode);
        info.aeMode = aeMode;
        // Null when the AE mode is absent, false only for AE_MODE_OFF, and true for every other
        // mode, including the flash modes.
        info.autoExposure = aeMode != null ? aeMode != CaptureResult.CONTROL_AE_MODE_OFF : null;
        info.aeLocked = aeLock;
        return info;
    }

    /**
     * Logs four groups only when the != test against the stored static fields is true: the overall
     * control mode, AF mode with state, AE mode with state, and AWB mode with state. It then
     * stores the new values. The groups go to different levels: debug, verbose, info and error
     * respectively. Because the stored fields are shared, calls from different cameras or threads
     * see each other's last values.
     */
    public static void logCaptureResult(Integer controlMode, Integer afMode, Integer afState, Integer aeMode, Integer aeState, Integer awbMode, Integer awbState) {

        if (controlMode != CameraCaptureUtils.controlMode) {
            CameraCaptureUtils.controlMode = controlMode;
            Logger.debug(TAG, resultLogPrefix + " - 总控制模式: " + controlMode);
        }
        // Mode and state are stored together, so a change in either one re-logs both with their
        // readable names.
        if (afMode != CameraCaptureUtils.afMode || afState != CameraCaptureUtils.afState) {
            CameraCaptureUtils.afMode = afMode;
            CameraCaptureUtils.afState = afState;
            Logger.verbose(TAG, resultLogPrefix + " - 聚焦 - 模式: " + afModeName(afMode) + ", 状态: " + afStateName(afState));
        }
        if (aeMode != CameraCaptureUtils.aeMode || aeState != CameraCaptureUtils.aeState) {
            CameraCaptureUtils.aeMode = aeMode;
            CameraCaptureUtils.aeState = aeState;
            Logger.info(TAG, resultLogPrefix + " - 曝光 - 模式: " + aeModeName(aeMode) + ", 状态: " + aeStateName(aeState));
        }
        if (awbMode != CameraCaptureUtils.awbMode || awbState != CameraCaptureUtils.awbState) {
            CameraCaptureUtils.awbMode = awbMode;
            CameraCaptureUtils.awbState = awbState;
            Logger.error(TAG, resultLogPrefix + " - 白平衡 - 模式: " + awbModeName(awbMode) + ", 状态 " + awbStateName(awbState));
        }

    }


    /**
     * Maps an AE state constant to its constant name for logs. Null gets a message of its own, and
     * any value not listed gets an empty string.
     */
    public static String aeStateName(Integer aeState) {

        if (aeState == null) {
            return "aeState 是 null";
        }
        switch (aeState) {
            case CaptureRequest.CONTROL_AE_STATE_INACTIVE:
                return "AE_STATE_INACTIVE";
            case CaptureRequest.CONTROL_AE_STATE_SEARCHING:
                return "AE_STATE_SEARCHING";
            case CaptureRequest.CONTROL_AE_STATE_CONVERGED:
                return "AE_STATE_CONVERGED";
            case CaptureRequest.CONTROL_AE_STATE_LOCKED:
                return "AE_STATE_LOCKED";
            case CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED:
                return "AE_STATE_FLASH_REQUIRED";
            case CaptureRequest.CONTROL_AE_STATE_PRECAPTURE:
                return "AE_STATE_PRECAPTURE";
        }
        return "";
    }

    /**
     * Same pattern as aeStateName for AE modes: null gets its own message, and an unlisted value
     * gets an empty string.
     */
    public static String aeModeName(Integer aeMode) {
        if (aeMode == null) {
            return "aeMode 是 null";
        }

        switch (aeMode) {
            case CaptureRequest.CONTROL_AE_MODE_OFF:
                return "AE_MODE_OFF";
            case CaptureRequest.CONTROL_AE_MODE_ON:
                return "AE_MODE_ON";
            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH:
                return "AE_MODE_ON_AUTO_FLASH";
            case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                return "AE_MODE_ON_ALWAYS_FLASH";
            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                return "AE_MODE_ON_AUTO_FLASH_REDEYE";
            case CaptureRequest.CONTROL_AE_MODE_ON_EXTERNAL_FLASH:
                return "AE_MODE_ON_EXTERNAL_FLASH";
        }
        return "";
    }

    /**
     * Same pattern for AF modes; values outside the six listed give an empty string.
     */
    public static String afModeName(Integer afMode) {
        if (afMode == null) {
            return "afMode 是 null";
        }

        switch (afMode) {
            case CaptureRequest.CONTROL_AF_MODE_OFF:
                return "AF_MODE_OFF";
            case CaptureRequest.CONTROL_AF_MODE_AUTO:
                return "AF_MODE_AUTO";
            case CaptureRequest.CONTROL_AF_MODE_MACRO:
                return "AF_MODE_MACRO";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return "AF_MODE_CONTINUOUS_VIDEO";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                return "AF_MODE_CONTINUOUS_PICTURE";
            case CaptureRequest.CONTROL_AF_MODE_EDOF:
                return "AF_MODE_EDOF";
        }
        return "";
    }

    /**
     * Same pattern for AF states, checked against the CaptureResult constants; values outside the
     * seven listed give an empty string.
     */
    public static String afStateName(Integer afState) {
        if (afState == null) {
            return "afState 是 null";
        }

        switch (afState) {
            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                return "AF_STATE_INACTIVE";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                return "AF_STATE_PASSIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                return "AF_STATE_PASSIVE_FOCUSED";
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                return "AF_STATE_ACTIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return "AF_STATE_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return "AF_STATE_NOT_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return "AF_STATE_PASSIVE_UNFOCUSED";
        }
        return "";
    }

    /**
     * Same pattern for AWB modes; values outside the nine listed give an empty string.
     */
    public static String awbModeName(Integer awbMode) {
        if (awbMode == null) {
            return "awbMode 是 null";
        }

        switch (awbMode) {
            case CaptureRequest.CONTROL_AWB_MODE_OFF:
                return "AWB_MODE_OFF";
            case CaptureRequest.CONTROL_AWB_MODE_AUTO:
                return "AWB_MODE_AUTO";
            case CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT:
                return "AWB_MODE_INCANDESCENT";
            case CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT:
                return "AWB_MODE_FLUORESCENT";
            case CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                return "AWB_MODE_WARM_FLUORESCENT";
            case CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT:
                return "AWB_MODE_DAYLIGHT";
            case CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                return "AWB_MODE_CLOUDY_DAYLIGHT";
            case CaptureRequest.CONTROL_AWB_MODE_TWILIGHT:
                return "AWB_MODE_TWILIGHT";
            case CaptureRequest.CONTROL_AWB_MODE_SHADE:
                return "AWB_MODE_SHADE";
        }
        return "";
    }

    /**
     * Same pattern for AWB states; values outside the four listed give an empty string.
     */
    public static String awbStateName(Integer awbState) {
        if (awbState == null) {
            return "awbState 是 null";
        }

        switch (awbState) {
            case CaptureResult.CONTROL_AWB_STATE_INACTIVE:
                return "AWB_STATE_INACTIVE";
            case CaptureResult.CONTROL_AWB_STATE_SEARCHING:
                return "AWB_STATE_SEARCHING";
            case CaptureResult.CONTROL_AWB_STATE_CONVERGED:
                return "AWB_STATE_CONVERGED";
            case CaptureResult.CONTROL_AWB_STATE_LOCKED:
                return "AWB_STATE_LOCKED";
        }
        return "";
    }


    /**
     * Derives support flags from static characteristics. Optical and video stabilization count as
     * supported only when their ON mode is listed. Flash and AWB lock take the reported Boolean,
     * with null treated as false. Exposure compensation, exposure time, sensitivity and focus
     * distance count as supported whenever their key is present, whatever the value.
     */
    public static CameraCapabilities readCameraCapabilities(CameraCharacteristics cc) {
        CameraCapabilities capabilities = new CameraCapabilities();

        boolean oisAvailable = false;
        int[] oisModes = cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        // A missing mode list leaves the flag false, the same as a list without the ON mode.
        if (oisModes != null) {
            for (int mode : oisModes) {
                if (mode == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    oisAvailable = true;
                    break;
                }
            }
        }
        capabilities.opticalStabilizationSupported = oisAvailable;

        boolean evsAvailable = false;
        int[] evsModes = cc.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        if (evsModes != null) {
            for (int mode : evsModes) {
                if (mode == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                    evsAvailable = true;
                    break;
                }
            }
        }
        capabilities.videoStabilizationSupported = evsAvailable;

        Boolean flashAvailable = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        capabilities.flashSupported = flashAvailable != null ? flashAvailable : false;

        Range<Integer> aeCompensationRange = cc.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        capabilities.exposureCompensationSupported = aeCompensationRange != null;

        Range<Long> exposureTimeRange = cc.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        capabilities.exposureTimeSupported = exposureTimeRange != null;

        Range<Integer> sensitivityRange = cc.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        capabilities.sensitivitySupported = sensitivityRange != null;

        Boolean awbLockAvailable = cc.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE);
        capabilities.awbLockSupported = awbLockAvailable != null ? awbLockAvailable : false;

        Float minimumFocusDistance = cc.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        capabilities.focusDistanceSupported = minimumFocusDistance != null;

        Float scalerAvailableMaxDigitalZoom = cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // Digital zoom needs a present and positive maximum zoom, so a null or 0 value yields
        // false.
        capabilities.digitalZoomSupported = scalerAvailableMaxDigitalZoom != null && scalerAvailableMaxDigitalZoom > 0;

        return capabilities;
    }
}
