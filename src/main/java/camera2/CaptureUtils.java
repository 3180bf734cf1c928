/*
 * Turns Camera2 objects into forms the app uses: readable names for 3A mode and state integers, a
 * capture request builder, a CaptureInfo snapshot of one request and result pair, byte copies of
 * three-plane YUV images (NV21, library NV12 conversions, or a FrameData), and a
 * CameraCapabilities parsed from CameraCharacteristics. The flags set by parseCapabilities are
 * what buildCaptureInfo checks before reading several result keys, so capabilities should be
 * parsed before results are converted. logStateChanges keeps the last logged 3A values in static
 * fields shared by every caller, and builds its log text with the name helpers. All methods are
 * static and take no locks.
 */
package camera2;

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

import cr.h_2;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Objects;

import app.buffer.BufferUtils;
import app.buffer.LogUtils;

import capture.CameraCapabilities;
import capture.CaptureInfo;
import capture.FrameData;

public class CaptureUtils {
    public static final String TAG = "d";
    public static final String RESULT_LOG_PREFIX = "请求结果信息 - ";
    /**
     * Values from the previous logStateChanges call. They start as null and are static, so every
     * camera and thread calling logStateChanges shares and overwrites one set.
     */
    public static Integer lastControlMode;
    public static Integer lastAfMode;
    public static Integer lastAfState;
    public static Integer lastAeMode;
    public static Integer lastAeState;
    public static Integer lastAwbMode;
    public static Integer lastAwbState;



    /**
     * The name helpers share one pattern: a null input returns a message naming the null field, a
     * known constant returns its name, and any other value returns an empty string, so an empty
     * result in a log means an unlisted value.
     */
    public static String getAeModeName(Integer mode) {
        if (mode == null) return "aeMode 是 null";
        switch (mode) {
            case CaptureRequest.CONTROL_AE_MODE_OFF: return "AE_MODE_OFF";
            case CaptureRequest.CONTROL_AE_MODE_ON: return "AE_MODE_ON";
            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH: return "AE_MODE_ON_AUTO_FLASH";
            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE: return "AE_MODE_ON_AUTO_FLASH_REDEYE";
            case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH: return "AE_MODE_ON_ALWAYS_FLASH";
            case CaptureRequest.CONTROL_AE_MODE_ON_EXTERNAL_FLASH: return "AE_MODE_ON_EXTERNAL_FLASH";
            default: return "";
        }
    }

    /**
     * Covers the six AE states this helper knows, including flash-required and precapture; any
     * other value logs as an empty string.
     */
    public static String getAeStateName(Integer state) {
        if (state == null) return "aeState 是 null";
        switch (state) {
            case CaptureResult.CONTROL_AE_STATE_INACTIVE: return "AE_STATE_INACTIVE";
            case CaptureResult.CONTROL_AE_STATE_SEARCHING: return "AE_STATE_SEARCHING";
            case CaptureResult.CONTROL_AE_STATE_CONVERGED: return "AE_STATE_CONVERGED";
            case CaptureResult.CONTROL_AE_STATE_LOCKED: return "AE_STATE_LOCKED";
            case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED: return "AE_STATE_FLASH_REQUIRED";
            case CaptureResult.CONTROL_AE_STATE_PRECAPTURE: return "AE_STATE_PRECAPTURE";
            default: return "";
        }
    }

    /**
     * The AF mode list includes EDOF and macro; any mode not listed returns an empty string.
     */
    public static String getAfModeName(Integer mode) {
        if (mode == null) return "afMode 是 null";
        switch (mode) {
            case CaptureRequest.CONTROL_AF_MODE_OFF: return "AF_MODE_OFF";
            case CaptureRequest.CONTROL_AF_MODE_AUTO: return "AF_MODE_AUTO";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE: return "AF_MODE_CONTINUOUS_PICTURE";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO: return "AF_MODE_CONTINUOUS_VIDEO";
            case CaptureRequest.CONTROL_AF_MODE_MACRO: return "AF_MODE_MACRO";
            case CaptureRequest.CONTROL_AF_MODE_EDOF: return "AF_MODE_EDOF";
            default: return "";
        }
    }

    /**
     * Passive states come from continuous AF modes and the locked states from an AF trigger; all
     * seven are named here.
     */
    public static String getAfStateName(Integer state) {
        if (state == null) return "afState 是 null";
        switch (state) {
            case CaptureResult.CONTROL_AF_STATE_INACTIVE: return "AF_STATE_INACTIVE";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN: return "AF_STATE_PASSIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED: return "AF_STATE_PASSIVE_FOCUSED";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED: return "AF_STATE_PASSIVE_UNFOCUSED";
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN: return "AF_STATE_ACTIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED: return "AF_STATE_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED: return "AF_STATE_NOT_FOCUSED_LOCKED";
            default: return "";
        }
    }

    /**
     * Only the nine AWB modes listed are named.
     */
    public static String getAwbModeName(Integer mode) {
        if (mode == null) return "awbMode 是 null";
        switch (mode) {
            case CaptureRequest.CONTROL_AWB_MODE_OFF: return "AWB_MODE_OFF";
            case CaptureRequest.CONTROL_AWB_MODE_AUTO: return "AWB_MODE_AUTO";
            case CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT: return "AWB_MODE_INCANDESCENT";
            case CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT: return "AWB_MODE_FLUORESCENT";
            case CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT: return "AWB_MODE_WARM_FLUORESCENT";
            case CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT: return "AWB_MODE_DAYLIGHT";
            case CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT: return "AWB_MODE_CLOUDY_DAYLIGHT";
            case CaptureRequest.CONTROL_AWB_MODE_TWILIGHT: return "AWB_MODE_TWILIGHT";
            case CaptureRequest.CONTROL_AWB_MODE_SHADE: return "AWB_MODE_SHADE";
            default: return "";
        }
    }

    /**
     * AWB has only these four states here, so the switch is shorter than the AE and AF ones.
     */
    public static String getAwbStateName(Integer state) {
        if (state == null) return "awbState 是 null";
        switch (state) {
            case CaptureResult.CONTROL_AWB_STATE_INACTIVE: return "AWB_STATE_INACTIVE";
            case CaptureResult.CONTROL_AWB_STATE_SEARCHING: return "AWB_STATE_SEARCHING";
            case CaptureResult.CONTROL_AWB_STATE_CONVERGED: return "AWB_STATE_CONVERGED";
            case CaptureResult.CONTROL_AWB_STATE_LOCKED: return "AWB_STATE_LOCKED";
            default: return "";
        }
    }


    @h_2
    public static CaptureRequest.Builder createCaptureRequestBuilder(CameraDevice cameraDevice, int template) {
        // A missing device is logged and turned into a null return instead of an exception, so
        // callers must check the result for null.
        if (cameraDevice == null) {
            LogUtils.error(TAG, "创建捕捉请求失败 - CameraDevice是空的！");
            return null;
        }
        CaptureRequest.Builder builder = null;
        // createCaptureRequest can throw for a closed device, a bad template or an illegal state;
        // all three are printed and mapped to null.
        try {
            builder = cameraDevice.createCaptureRequest(template);
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
        // Both paths give the same value, so the result is the builder or null.
        if (builder != null) {
            return builder;
        }
        return null;
    }


    /**
     * Capability flags decide which lens and sensor values are read, so mCameraCapabilities must
     * be non-null and request and result are dereferenced without checks. lastCaptureInfo may be
     * null, which happens on the first frame, and then both change flags come out false.
     */
    public static CaptureInfo buildCaptureInfo(
            CaptureRequest request,
            TotalCaptureResult result,
            @h_2 CaptureInfo lastCaptureInfo,
            CameraCapabilities mCameraCapabilities) {

        // 根据能力检查，某些参数可能为null
        Float focusDistance = mCameraCapabilities.focusDistanceSupported ? result.get(CaptureResult.LENS_FOCUS_DISTANCE) : null;
        // Any gated value is null when its capability flag is false, even if the result carries
        // that key, so CaptureInfo readers must handle null.
        Integer compensation = mCameraCapabilities.exposureCompensationSupported ? result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION) : null;
        Long exposureTime = mCameraCapabilities.exposureTimeSupported ? result.get(CaptureResult.SENSOR_EXPOSURE_TIME) : null;
        Integer sensitivity = mCameraCapabilities.sensitivitySupported ? result.get(CaptureResult.SENSOR_SENSITIVITY) : null;
        Rect cropRegion = mCameraCapabilities.digitalZoomSupported ? result.get(CaptureResult.SCALER_CROP_REGION) : null;

        // 帧率范围的提取，结果中无效时使用请求中的值
        Range<Integer> aeFpsRangeFromRequest = request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
        // The result's FPS range is used when it is present and ordered; otherwise the request's
        // range is used. Example: result [30,15] is rejected because lower exceeds upper, the
        // request holds [15,30], so fps becomes 30.
        Range<Integer> aeFpsRange = null;
        Integer fps = null;
        // Reading this key can throw IllegalArgumentException or AssertionError on some devices;
        // both are caught so one bad frame does not stop result handling.
        try {
            aeFpsRange = result.get(CaptureResult.CONTROL_AE_TARGET_FPS_RANGE);
            if (aeFpsRange == null || (aeFpsRange.getLower() > aeFpsRange.getUpper())) {
                LogUtils.error(TAG, RESULT_LOG_PREFIX +  "CaptureResult.CONTROL_AE_TARGET_FPS_RANGE获取帧率异常，lower值比upper值大!!");
                aeFpsRange = null;
            }
        } catch (IllegalArgumentException | AssertionError e) {
            LogUtils.error(TAG, RESULT_LOG_PREFIX + "CaptureResult.CONTROL_AE_TARGET_FPS_RANGE获取帧率崩溃!!!");
            aeFpsRange = null;
        }

        // fps is the upper bound of the chosen range, and stays null when neither the result nor
        // the request has a range.
        if (aeFpsRange != null) {
            fps = aeFpsRange.getUpper();
        } else if (aeFpsRangeFromRequest != null) {
            fps = aeFpsRangeFromRequest.getUpper();
        }

        // 读取CaptureResult，得到结果
        Integer controlMode = result.get(CaptureResult.CONTROL_MODE);
        // These keys are read without capability checks, so any of them may be null when the
        // device does not report it.
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        Integer afMode = result.get(CaptureResult.CONTROL_AF_MODE);
        Boolean aeLock = result.get(CaptureResult.CONTROL_AE_LOCK);

        // 填充结果
        CaptureInfo captureInfo = new CaptureInfo();
        captureInfo.request = request;
        captureInfo.result = result;
        captureInfo.fps = fps;
        captureInfo.focusDistance = focusDistance;
        captureInfo.exposureCompensation = compensation;
        captureInfo.exposureTime = exposureTime;
        captureInfo.sensitivity = sensitivity;
        captureInfo.cropRegion = cropRegion;
        captureInfo.controlMode = controlMode;
        captureInfo.afState = afState;
        // Objects.equals treats two nulls as equal. Example: last afState 1 and current 2 gives
        // true; null and null gives false; a null lastCaptureInfo always gives false.
        captureInfo.afStateChanged = (lastCaptureInfo != null && !Objects.equals(afState, lastCaptureInfo.afState));
        captureInfo.afMode = afMode;
        captureInfo.afModeChanged = (lastCaptureInfo != null && !Objects.equals(afMode, lastCaptureInfo.afMode));
        captureInfo.aeLock = aeLock;

        return captureInfo;
    }


    /**
     * Copies a three-plane YUV image into nv21Bytes as the full Y plane, then interleaved V and U
     * samples, each chroma plane read one sample per pixel stride. The caller sizes nv21Bytes; it
     * is written without bounds checks beyond those Java itself makes. Returns false only when the
     * image, its planes or a plane buffer is null.
     */
    public static boolean imageToNv21(Image image, byte []nv21Bytes) {
        if (image == null) {
            LogUtils.debug(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }
        if (image.getPlanes() == null) {
            LogUtils.debug(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        // image width and height
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        // Planes 0, 1 and 2 are taken as Y, U and V, so the image must have at least three planes.
        final Image.Plane[] planes = image.getPlanes();
        final Image.Plane yPlane = planes[0];
        final Image.Plane uPlane = planes[1];
        final Image.Plane vPlane = planes[2];
        LogUtils.debug(TAG, "JXSession1");

        // y plane 的 ByteBuffer
        final ByteBuffer yBuffer = yPlane.getBuffer();
        if (null == yBuffer) {
            return false;
        }
        // u v plane 的 ByteBuffer
        final ByteBuffer uBuffer = uPlane.getBuffer();
        if (null == uBuffer) {
            return false;
        }
        final int uStride = uPlane.getPixelStride();

        final ByteBuffer vBuffer = vPlane.getBuffer();
        if (null == vBuffer) {
            return false;
        }
        final int vStride = vPlane.getPixelStride();

        LogUtils.debug(TAG, "JXSession2  uBuffer " + uBuffer + " vBuffer " + vBuffer);

        // y plane 的 byte数据
        // nv21 数据大小是 w * h  * 3 / 2
        int nv21Pos = 0;
        final int nv21Length = imageWidth * imageHeight * 3 / 2;

        final int yRowStride = yPlane.getRowStride();
        final int uRowStride = uPlane.getRowStride();

        int width = imageWidth;
        // 每行末尾的对齐填充字节数
        int planarStride = yRowStride - width;

        int planarStartP = 0;
        LogUtils.debug(TAG, "JXSession3");
        // With no padding the whole remaining Y buffer is copied in one bulk get from its current
        // position, and nv21Pos moves past it so chroma starts right after.
        if (planarStride == 0) {
            int len = yBuffer.remaining();
            yBuffer.get(nv21Bytes, 0,  len);
            nv21Pos = len;
        } else {
            // With padding, each row is read from an absolute start, so only width bytes are
            // copied and the padding is skipped. Example: row 2 starts at 2 × 704 = 1408.
            for (int row = 0; row < imageHeight; row++) {
                // if there is padding for each row of this plane, we should jump it
                // first, fill the p data first, leave the padding untouch
                yBuffer.position(planarStartP);
                yBuffer.get(nv21Bytes, nv21Pos, imageWidth);

                nv21Pos += imageWidth;
                planarStartP += yRowStride;
            }
        }

        LogUtils.debug(TAG, "JXSession4");
        Date date1 = new Date();
        // The U walk uses absolute get(index) reads bounded by this remaining count, so the buffer
        // position is not moved.
        int uLen = uBuffer.remaining();
        Date date2 = new Date();
        LogUtils.debug(TAG, "JXSession4.5 " + (date2.getTime()-date1.getTime()) + " uRemaining " + uLen + " uStride " + uStride + " vStride " + vStride);
        int startPlane = 0;
        // Start of the interleaved chroma area, saved so the V pass can write into the same pairs.
        final int uvStart = nv21Pos;
        // Bytes one chroma row spans: half the width rounded up, times the pixel stride. Example:
        // width 640 and stride 2 give 640; width 641 gives 642.
        final int uRowBytes = (width + 1) / 2 * uStride;
        while (startPlane < uLen) {
            // U goes into the odd byte of each pair, leaving the even byte for V, which gives
            // NV21's V-then-U order.
            nv21Bytes[nv21Pos + 1] = uBuffer.get(startPlane);
            nv21Pos += 2;
            startPlane += uStride;
            // When row stride equals uRowBytes the plane has no row padding and the index just
            // steps by the pixel stride.
            if (uRowStride != uRowBytes) {
                // Row ends are found with the U plane's own row stride and row length, and the
                // row padding after them is skipped.
                if ((startPlane % uRowStride) >= uRowBytes) {
                    // Example: row stride 704, uRowBytes 640; after 320 samples startPlane is 640,
                    // 640 % 704 = 640 ≥ 640, so it jumps 64 to 704, the next row.
                    startPlane += uRowStride - uRowBytes;
                }
            }
        }
        Date date3 = new Date();
        // Elapsed milliseconds since just before the U pass, for timing the chroma copy.
        LogUtils.debug(TAG, "JXSession5 " + (date3.getTime()-date1.getTime()));

        startPlane = 0;
        // Rewinds to the first chroma pair so V fills the even bytes that the U pass skipped.
        nv21Pos = uvStart;
        int vRemaining = vBuffer.remaining();
        final int vRowStride = vPlane.getRowStride();
        // Same row span formula as U, with V's stride. Example: width 640 and stride 1 give 320.
        final int vRowBytes = (width + 1) / 2 * vStride;
        // Same walk as the U plane, each V byte placed just before its U byte, using the V plane's
        // own pixel stride.
        while (startPlane < vRemaining) {
            nv21Bytes[nv21Pos] = vBuffer.get(startPlane);
            nv21Pos += 2;
            startPlane += vStride;
            if (vRowStride != vRowBytes) {
                if ( (startPlane % vRowStride) >=  vRowBytes) {
                    startPlane += vRowStride - vRowBytes;
                }
            }
        }
        Date date4 = new Date();
        // Time spent on the V pass alone, measured from the end of the U pass.
        LogUtils.debug(TAG, "JXSession6 " + (date4.getTime()-date3.getTime()));

        return true;
    }

    /**
     * Hands full copies of the Y and U plane bytes and their row strides to the library's
     * NV12-to-I420 routine, which writes into argbBytes; the U buffer is the only chroma input
     * passed. The V buffer is only checked for null, the pixel strides are read but not passed,
     * and true is returned without checking the library call.
     */
    public static boolean convertNv12ToI420(Image image,  byte []argbBytes) {
        if (image == null) {
            LogUtils.debug(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }
        if (image.getPlanes() == null) {
            LogUtils.debug(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        // image width and height
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        final Image.Plane[] planes = image.getPlanes();
        final Image.Plane yPlane = planes[0];
        final Image.Plane uPlane = planes[1];
        final Image.Plane vPlane = planes[2];

        // y plane 的 ByteBuffer
        final ByteBuffer yBuffer = yPlane.getBuffer();
        if (null == yBuffer) {
            return false;
        }
        // y plane pixelStride
        final int yPixelStride = yPlane.getPixelStride();
        // u plane 的 ByteBuffer
        final ByteBuffer uBuffer = uPlane.getBuffer();
        if (null == uBuffer) {
            return false;
        }
        final int uPixelStride = uPlane.getPixelStride();
        // v plane 的 ByteBuffer
        final ByteBuffer vBuffer = vPlane.getBuffer();
        if (null == vBuffer) {
            return false;
        }
        final int vPixelStride = vPlane.getPixelStride();

        // y plane 的 byte数据
        final int yRowStride = yPlane.getRowStride();
        final int uRowStride = uPlane.getRowStride();

        // The output array must be sized by the caller for an I420 frame of imageWidth by
        // imageHeight.
        ImageFormatConversionUtils.NV12ToI420(BufferUtils.toByteArray(yBuffer), yRowStride, BufferUtils.toByteArray(uBuffer), uRowStride, argbBytes, imageWidth, imageHeight);

        return true;
    }

    /**
     * Same plane checks and inputs as convertNv12ToI420, but the library call writes ARGB into
     * argbBytes, so the caller must size that array for ARGB output.
     */
    public static boolean convertNv12ToArgb(Image image,  byte []argbBytes) {
        if (image == null) {
            LogUtils.debug(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }
        if (image.getPlanes() == null) {
            LogUtils.debug(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }

        // image width and height
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        final Image.Plane[] planes = image.getPlanes();
        final Image.Plane yPlane = planes[0];
        final Image.Plane uPlane = planes[1];
        final Image.Plane vPlane = planes[2];

        // y plane 的 ByteBuffer
        final ByteBuffer yBuffer = yPlane.getBuffer();
        if (null == yBuffer) {
            return false;
        }
        // y plane pixelStride
        final int yPixelStride = yPlane.getPixelStride();
        // u plane 的 ByteBuffer
        final ByteBuffer uBuffer = uPlane.getBuffer();
        if (null == uBuffer) {
            return false;
        }
        final int uPixelStride = uPlane.getPixelStride();
        // v plane 的 ByteBuffer
        final ByteBuffer vBuffer = vPlane.getBuffer();
        if (null == vBuffer) {
            return false;
        }
        final int vPixelStride = vPlane.getPixelStride();

        // y plane 的 byte数据
        final int yRowStride = yPlane.getRowStride();
        final int uRowStride = uPlane.getRowStride();

        // Width and height come from the Image, while row strides tell the library how many
        // padding bytes each Y and chroma row has.
        ImageFormatConversionUtils.NV12ToARGB(BufferUtils.toByteArray(yBuffer), yRowStride, BufferUtils.toByteArray(uBuffer), uRowStride, argbBytes, imageWidth, imageHeight);

        return true;
    }



    /**
     * android.media.Image 转NV12数据
     * @param image 取到原始数据回调
     * @param frameData 数据封装
     * @return 是否成功
     */
    public static boolean fillFrameData(Image image,  FrameData frameData) {
        if (image == null) {
            LogUtils.debug(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }
        if (image.getPlanes() == null) {
            LogUtils.debug(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }
        // Image timestamps are in nanoseconds; this is converted to microseconds below.
        long time = image.getTimestamp();

        // image width and height
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        final Image.Plane[] planes = image.getPlanes();
        final Image.Plane yPlane = planes[0];
        final Image.Plane uPlane = planes[1];
        final Image.Plane vPlane = planes[2];

        // y plane 的 ByteBuffer
        final ByteBuffer yBuffer = yPlane.getBuffer();
        if (null == yBuffer) {
            return false;
        }
        // y plane pixelStride
        final int yPixelStride = yPlane.getPixelStride();
        // u plane 的 ByteBuffer
        final ByteBuffer uBuffer = uPlane.getBuffer();
        if (null == uBuffer) {
            return false;
        }
        final int uPixelStride = uPlane.getPixelStride();
        // v plane 的 ByteBuffer
        final ByteBuffer vBuffer = vPlane.getBuffer();
        if (null == vBuffer) {
            return false;
        }
        final int vPixelStride = vPlane.getPixelStride();

        // y plane 的 byte数据
        final int yRowStride = yPlane.getRowStride();
        final int uRowStride = uPlane.getRowStride();
        final int vRowStride = vPlane.getRowStride();
        // Despite its name, this holds the U plane's row stride, and that value is what
        // uvRowStride receives.
        final int vuPixelStride = uPlane.getRowStride();

        // y uv data
        byte[] yByte = BufferUtils.toByteArray(yBuffer);
        // Only the U buffer is copied as uvData; the V plane contributes only its row stride.
        byte[] uvByte = BufferUtils.toByteArray(uBuffer);

        // data
        frameData.timestampUs = time / 1000;
        frameData.yData = yByte;
        // frameData must be non-null; its fields are overwritten in place and nothing else in it
        // is reset.
        frameData.yRowStride = yRowStride;

        frameData.uRowStride = uRowStride;
        frameData.vRowStride = vRowStride;
        frameData.uvData = uvByte;
        frameData.uvRowStride = vuPixelStride;

        // 对齐数
        frameData.rowPadding = yRowStride - imageWidth;
        frameData.width = imageWidth;
        frameData.height = imageHeight;

        return true;
    }

    /**
     * 仅在状态发生变化时打印日志，包括3A状态
     */
    public static void logStateChanges(Integer controlMode, Integer afMode, Integer afState, Integer aeMode, Integer aeState, Integer awbMode, Integer awbState) {
        // Each group compares its arguments with the stored fields using !=, replaces the stored
        // values and logs when that test finds a difference, so unchanged states on later frames
        // produce no output.
        if (controlMode != lastControlMode) {
            lastControlMode = controlMode;
            LogUtils.error(TAG, RESULT_LOG_PREFIX + " - 总控制模式: " + controlMode);
        }

        // AF mode and state are checked together, so a change in either one logs both.
        if (afMode != lastAfMode || afState != lastAfState) {
            lastAfMode = afMode;
            lastAfState = afState;
            LogUtils.debug(TAG, RESULT_LOG_PREFIX + " - 聚焦 - 模式: " + getAfModeName(afMode) + ", 状态: " + getAfStateName(afState));
        }

        // AE mode and state are grouped the same way, logged at info level.
        if (aeMode != lastAeMode || aeState != lastAeState) {
            lastAeMode = aeMode;
            lastAeState = aeState;
            LogUtils.info(TAG, RESULT_LOG_PREFIX + " - 曝光 - 模式: " + getAeModeName(aeMode) + ", 状态: " + getAeStateName(aeState));
        }

        // AWB changes are logged at warn level, so each 3A group can be filtered by log level.
        if (awbMode != lastAwbMode || awbState != lastAwbState) {
            lastAwbMode = awbMode;
            lastAwbState = awbState;
            LogUtils.warn(TAG, RESULT_LOG_PREFIX + " - 白平衡 - 模式: " + getAwbModeName(awbMode) + ", 状态 " + getAwbStateName(awbState));
        }
    }




    /**
     * Builds the flags that buildCaptureInfo checks before reading each result key; a missing
     * characteristic always gives false, never an exception.
     */
    public static CameraCapabilities parseCapabilities(CameraCharacteristics characteristics) {
        CameraCapabilities capabilities = new CameraCapabilities();

        // OIS counts as supported only if the list contains the ON mode; a null list or one with
        // only OFF gives false.
        int[] availableStabilizations = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        boolean hasOis = false;
        if (availableStabilizations != null) {
            for (int mode : availableStabilizations) {
                if (mode == CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    hasOis = true;
                    break;
                }
            }
        }
        capabilities.opticalStabilizationSupported = hasOis;

        // 检查视频防抖 (EIS)
        int[] availableVideoStabilizations = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        boolean hasEis = false;
        if (availableVideoStabilizations != null) {
            for (int mode : availableVideoStabilizations) {
                if (mode == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                    hasEis = true;
                    break;
                }
            }
        }
        capabilities.videoStabilizationSupported = hasEis;

        Boolean isFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // Null-safe unboxing: a missing key gives false instead of a NullPointerException.
        capabilities.flashAvailable = isFlashAvailable != null && isFlashAvailable;

        // 检查曝光补偿能力
        Range<Integer> aeCompRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // Support means the key exists; the range bounds are not checked, so a range of [0,0]
        // still counts as supported.
        capabilities.exposureCompensationSupported = aeCompRange != null;

        // 检查手动曝光时间能力
        Range<Long> exposureTimeRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        // Manual exposure time and sensitivity are flagged from whether their ranges are present,
        // and buildCaptureInfo reads SENSOR_EXPOSURE_TIME and SENSOR_SENSITIVITY only when these
        // are true.
        capabilities.exposureTimeSupported = exposureTimeRange != null;

        // 检查手动感光度能力
        Range<Integer> sensitivityRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        capabilities.sensitivitySupported = sensitivityRange != null;

        // 检查AWB锁定支持 (设备自带)
        Boolean isAwbLockAvailable = characteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE);
        capabilities.awbLockAvailable = isAwbLockAvailable != null && isAwbLockAvailable;

        // 检查对焦距离能力
        Float minimalFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // A minimum focus distance of any value, including 0, marks focus distance as readable.
        capabilities.focusDistanceSupported = minimalFocusDistance != null;

        // 检查数字变焦能力
        Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // Requires a positive value, so a reported maximum of 0 leaves crop region reading off in
        // buildCaptureInfo.
        capabilities.digitalZoomSupported = maxDigitalZoom != null && maxDigitalZoom > 0;

        return capabilities;
    }

}
