/*
 * Base for a Camera2 session: subclasses handle numbered actions in handleAction, which both
 * dispatchAction overloads call with a null object. It holds the opened device, its
 * characteristics and a normal and/or high-speed capture session that subclasses fill in. The
 * preview helpers use the high-speed session first when starting a repeating request but the
 * normal session first when stopping. Two helpers turn an Image into bytes: one as I420 through a
 * library call, one by joining the raw plane buffers.
 */
package camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;

import app.buffer.BufferUtils;
import app.buffer.LogUtils;

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.ImageFormatConversionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.List;

import session.SessionMessage;

public abstract class CameraSession2 {

    /**
     * SOURCE retention means the compiler discards this annotation, so it is not visible at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }

    public static final String LOG_TAG = "JXCameraSession";

    /**
     * These have the same values as the CameraDevice template ids.
     */
    public static final int PREVIEW_TEMPLATE = CameraDevice.TEMPLATE_PREVIEW;
    public static final int STILL_CAPTURE_TEMPLATE = CameraDevice.TEMPLATE_STILL_CAPTURE;
    public static final int RECORD_TEMPLATE = CameraDevice.TEMPLATE_RECORD;
    public static final int VIDEO_SNAPSHOT_TEMPLATE = CameraDevice.TEMPLATE_VIDEO_SNAPSHOT;
    public static final int ZERO_SHUTTER_LAG_TEMPLATE = CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG;

    /**
     * Action codes 10 to 22 go to handleAction; what each one does depends on the subclass.
     */
    public static final int ACTION_START_PREVIEW = 10;
    public static final int ACTION_STOP_PREVIEW = 11;
    public static final int ACTION_TAKE_PICTURE = 12;
    public static final int ACTION_START_RECORD = 13;
    public static final int ACTION_STOP_RECORD = 14;
    public static final int ACTION_FOCUS = 15;
    public static final int ACTION_SWITCH_CAMERA = 16;
    public static final int ACTION_ZOOM = 17;
    public static final int ACTION_FLASH = 18;
    public static final int ACTION_EXPOSURE = 19;
    public static final int ACTION_WHITE_BALANCE = 20;
    public static final int ACTION_CONFIGURE = 21;
    public static final int ACTION_RELEASE = 22;

    /**
     * 上下文
     */
    public Context context;
    /**
     * CameraDevice：已开启的相机设备
     */
    public CameraDevice cameraDevice;
    /**
     * CameraCharacteristics：描述Camera设备的属性
     */
    public CameraCharacteristics characteristics;
    /**
     * CameraCaptureSession：普通捕获会话
     */
    public CameraCaptureSession captureSession;
    /**
     * 高帧率捕获会话
     */
    public CameraConstrainedHighSpeedCaptureSession highSpeedSession;
    public boolean closed;

    public CameraSession2(Context context) {
        this.context = context;
    }

    public void dispatchAction(int action) {
        handleAction(action, null, null);
    }

    /**
     * msg may be null; the obj argument is always null on this path.
     */
    public void dispatchAction(int action, @Nullable SessionMessage msg) {
        handleAction(action, msg, null);
    }

    /**
     * Implementations must accept null msg and null obj, because the dispatchAction overloads pass
     * null for them.
     */
    public abstract void handleAction(int action, @Nullable SessionMessage msg, Object obj);

    public abstract void onCameraDeviceReady(CameraDevice device);

    /**
     *  将 YUV 图像的 Y、U 平面按 NV12 转换为 I420，结果写入 dst
     *
     * @return 是否成功获取
     */
    public boolean convertYuvToI420(Image image, byte[] dst) {
        if(image == null){
            LogUtils.debug(LOG_TAG, "预览帧 转化 byte数据 失败");
            return false;
        }
        if(image.getPlanes() == null){
            LogUtils.debug(LOG_TAG, "预览帧 转化 byte数据 失败");
            return false;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();// Y、U、V 三个平面

        // Expects at least three planes in Y, U, V order, as in a YUV_420_888 image.
        Image.Plane Y = planes[0];
        Image.Plane U = planes[1];
        Image.Plane V = planes[2];

        ByteBuffer bufferY = Y.getBuffer();
        if(bufferY == null){
            return false;
        }
        int pixelStrideY = Y.getPixelStride();

        ByteBuffer bufferU = U.getBuffer();
        if(bufferU == null){
            return false;
        }
        int pixelStrideU = U.getPixelStride();

        ByteBuffer bufferV = V.getBuffer();
        if(bufferV == null){
            return false;
        }
        int pixelStrideV = V.getPixelStride();

        int rowStrideY = Y.getRowStride();
        int rowStrideU = U.getRowStride();

        // Only the Y and U planes are copied out; V is only null-checked above.
        byte[] srcBufferY = BufferUtils.toByteArray(bufferY);
        byte[] srcBufferU = BufferUtils.toByteArray(bufferU);

        // The U buffer is read as NV12 interleaved UV data with its row stride. dst must hold a
        // full I420 frame of width*height*3/2 bytes, for example 460800 for 640x480.
        ImageFormatConversionUtils.NV12ToI420(srcBufferY, rowStrideY, srcBufferU, rowStrideU, dst, width, height);

        return true;
    }

    public byte[] getByteFromImage(Image image) {
        LogUtils.debug(LOG_TAG, "getByteFromReader: " + image.getFormat());

        Image.Plane[] planes = image.getPlanes();
        // The first pass adds up the remaining bytes of every plane, so the buffer is allocated
        // once at the exact size.
        int len = 0;
        for (Image.Plane plane : planes) {
            len += plane.getBuffer().remaining();
        }
        ByteBuffer bb = ByteBuffer.allocate(len);
        Image.Plane[] planes2 = image.getPlanes();
        for (Image.Plane plane : planes2) {
            // put copies each plane's remaining bytes and advances that plane buffer's position.
            bb.put(plane.getBuffer());
        }

        // The planes follow each other in plane order, with any row padding kept and no stride
        // handling, so this is not a packed standard layout.
        return bb.array();
    }

    public void loadCameraCharacteristics() {
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // context and cameraDevice must already be set. On CameraAccessException the error is
            // logged and characteristics keeps its previous value.
            characteristics = cm.getCameraCharacteristics(cameraDevice.getId());
        } catch (CameraAccessException e) {
            LogUtils.error(LOG_TAG, "getCameraCharacteristics error:" + e.getMessage());
        }
    }

    public void setRepeatingPreview(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        if (request == null) {
            LogUtils.debug(LOG_TAG, "发送重复预览请求失败 - request is null");
            return;
        }

        if (captureSession == null && highSpeedSession == null) {
            LogUtils.debug(LOG_TAG, "发送重复预览请求失败 - Session is null");
            return;
        }

        try {
            // The high-speed session is checked first. A constrained high-speed session only
            // accepts request lists built by createHighSpeedRequestList, so the single request is
            // expanded and sent as a repeating burst.
            if (highSpeedSession != null) {
                List<CaptureRequest> list = highSpeedSession.createHighSpeedRequestList(request);
                highSpeedSession.setRepeatingBurst(list, callback, handler);
                LogUtils.debug(LOG_TAG, "高帧率session - 发送重复预览请求");
            } else {
                captureSession.setRepeatingRequest(request, callback, handler);
            }

        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            // Failures are only logged; the caller gets no signal that preview did not start.
            LogUtils.error(LOG_TAG, "发送重复预览请求 - ❌崩溃 - error:" + e.getMessage());
        }
    }

    public void stopRepeatingPreview() {
        // Here the normal session takes priority; if both sessions are set, only the normal one is
        // stopped.
        if (captureSession != null) {
            LogUtils.debug(LOG_TAG, "普通session - 发送停止重复预览请求");

            try {
                // abortCaptures drops in-flight and pending captures before stopRepeating ends the
                // repeating request.
                captureSession.abortCaptures();
                captureSession.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                LogUtils.error(LOG_TAG, "普通session - 发送停止重复预览崩溃:" + e.getMessage());
            }
        } else if (highSpeedSession != null) {
            LogUtils.debug(LOG_TAG, "高帧率session - 发送停止重复预览请求");
            try {
                highSpeedSession.abortCaptures();
                highSpeedSession.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                LogUtils.error(LOG_TAG, "高帧率session - 发送停止重复预览崩溃:" + e.getMessage());
            }
        } else {
            LogUtils.debug(LOG_TAG, "发送停止重复预览请求失败 - 有参数是null");
        }

    }

}
