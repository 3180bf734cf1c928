/*
 * Abstract base for a camera2 session wrapper. Subclasses react to integer action codes through
 * onAction and to an opened device through onCameraDeviceReady. This class holds the device, the
 * normal or high-speed capture session and the characteristics that subclasses and
 * loadCharacteristics fill in. Repeating requests go to the high-speed session when one is set and
 * otherwise to the normal session. Helper methods turn a camera Image into byte arrays.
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

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.ImageFormatConversionUtils;

import app.buffer.BufferUtils;
import app.gl.Logger;

import camera.capture.CaptureContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class CameraSession {
    public static final String TAG = "JXCameraSession";
    /**
     * Used by loadCharacteristics to look up the CameraManager system service.
     */
    public Context context;

    public static final int STATE_INIT = 1;
    public static final int STATE_PREVIEW = 2;
    public static final int STATE_CAPTURE = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionRetention {}
    public static final int MODE_NORMAL = 10 ;
    public static final int MODE_HIGH_SPEED = 11;
    public static final int MODE_BURST = 12 ;
    public static final int MODE_CUSTOM = 13;
    public static final int MODE_ZOOM= 14;
    public static final int MODE_FOCUS= 15;
    public static final int MODE_EXPOSURE= 16;
    public static final int MODE_WHITE_BALANCE= 17;
    public static final int MODE_FLASH = 18;
    public static final int MODE_TORCH = 19;
    public static final int MODE_RAW = 20;
    public static final int MODE_JPEG = 21;
    public static final int MODE_YUV = 22;

    /**
     * When both sessions are non-null, startRepeatingRequest uses this one while
     * stopRepeatingRequest stops captureSession, because the two methods check them in opposite
     * order.
     */
    public CameraConstrainedHighSpeedCaptureSession highSpeedSession;
    public CameraCaptureSession captureSession;
    public CameraDevice cameraDevice;
    public boolean running;
    public CameraCharacteristics characteristics;

    public CameraSession(Context context) {
        this.context = context;
    }

    /**
     * Both dispatch methods funnel into onAction with a null usage; this one also passes no
     * capture context.
     */
    public void dispatchAction(int action) {
        onAction(action, null, null);
    }

    public void dispatchActionWithCallback(int action, @Nullable CaptureContext captureContext) {
        onAction(action, captureContext, null);
    }

    public abstract void onAction(int action, @Nullable CaptureContext captureContext, Object usage);

    /**
     * Returns false without writing when the frame, its plane array or any of the first three
     * plane buffers is null. Indexing planes[1] and planes[2] assumes at least three planes, so an
     * image with fewer throws. The caller supplies the output array, which the conversion fills
     * from width, height and the row strides.
     */
    public boolean convertPreviewFrame(Image frame,byte[]bytes){
        if(frame == null){
            Logger.info(TAG, "预览帧 转化 byte数据 失败");
            return false;
        }else{
            if(frame.getPlanes() == null){
                Logger.info(TAG, "预览帧 转化 byte数据 失败");
                return false;
            }else {
                int w = frame.getWidth();
                int h = frame.getHeight();
                Image.Plane[] planes = frame.getPlanes();
                final Image.Plane Y = planes[0];
                final Image.Plane U = planes[1];
                final Image.Plane V = planes[2];
                ByteBuffer yBuffer = Y.getBuffer();
                if(yBuffer == null)return false;
                int yPixelStride = Y.getPixelStride();
                ByteBuffer uBuffer = U.getBuffer();
                if(uBuffer == null)return false;
                int uPixelStride = U.getPixelStride();
                ByteBuffer vBuffer = V.getBuffer();
                if(vBuffer == null)return false;
                int vPixelStride = V.getPixelStride();
                // 常用的 NV12
                int yRowStride = Y.getRowStride();
                // The chroma row stride is taken from the U plane only and passed for the NV12
                // chroma data.
                int uvRowStride = U.getRowStride();
                ImageFormatConversionUtils.NV12ToI420(BufferUtils.toByteArray(yBuffer),yRowStride,BufferUtils.toByteArray(uBuffer),uvRowStride,bytes,w,h);
            }
        }
        return true;
    }


    public abstract void onCameraDeviceReady(CameraDevice device);

    /**
     * Sums the remaining bytes of every plane, allocates exactly that much and copies the planes
     * in order. For example, planes with 10, 4 and 4 bytes remaining give an 18-byte array holding
     * Y, then U, then V, with any row padding kept. put advances each plane buffer's position, so
     * a second call on the same image finds nothing remaining.
     */
    public byte[] imageToBytes(Image image) {
        Logger.info(TAG,"getByteFromReader: "+ image.getFormat());//35 YUV420_888  256 JPEG
        int remain = 0;
        for (Image.Plane plane : image.getPlanes()) remain += plane.getBuffer().remaining();
        ByteBuffer data = ByteBuffer.allocate(remain);
        for (Image.Plane plane : image.getPlanes()) data.put(plane.getBuffer());
        return data.array();
    }

    /**
     * cameraDevice must be set first. On CameraAccessException the error is only logged and
     * characteristics keeps its previous value, which is null if it was never loaded.
     */
    public void loadCharacteristics(){
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
        } catch (CameraAccessException e) {
            Logger.error(TAG, "getCameraCharacteristics error:" + e.getMessage());
        }
    }

    /**
     * A null request, or no session at all, is logged and ignored. On a high-speed session the
     * single request is expanded into a request list and submitted as a repeating burst. Access,
     * state and argument exceptions are logged and not rethrown, so callers cannot tell that the
     * request failed.
     */
    public void startRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback captureCallback, Handler handler) {
        if(request == null){
            Logger.info(TAG, "发送重复预览请求失败 - " +
                    "request is null");
            return;
        }else if(captureSession == null && highSpeedSession == null){
            Logger.info(TAG, "发送重复预览请求失败 - " +
                    "Session is null");
            return;
        }

        try {
            if (highSpeedSession!=null) {
                List<CaptureRequest> list = highSpeedSession.createHighSpeedRequestList(request);
                highSpeedSession.setRepeatingBurst(list, captureCallback, handler);
                Logger.info(TAG, "高帧率session - 发送重复预览请求");
            }else {
                    captureSession.setRepeatingRequest(request, captureCallback, handler);
            }

        } catch (CameraAccessException |IllegalStateException |IllegalArgumentException e) {
            Logger.error(TAG, "发送重复预览请求 - ❌崩溃 - error:"+e.getMessage());
        }
    }

    /**
     * abortCaptures runs before stopRepeating, so captures already in flight are discarded along
     * with the repeating request. Exceptions are only logged.
     */
    public void stopRepeatingRequest(){
        if(captureSession!=null){
            Logger.info(TAG,"普通session - 发送停止重复预览请求");
            try {
                captureSession.abortCaptures();
                captureSession.stopRepeating();
            } catch (CameraAccessException|IllegalStateException  e) {
                Logger.error(TAG, "普通session - 发送停止重复预览崩溃:"+e.getMessage());
            }
        }else if(highSpeedSession != null){
            Logger.info(TAG,"高帧率session - 发送停止重复预览请求");
            try {
                highSpeedSession.abortCaptures();
                highSpeedSession.stopRepeating();
            } catch (CameraAccessException|IllegalStateException  e) {
                Logger.error(TAG, "高帧率session - 发送停止重复预览崩溃:"+e.getMessage());
            }
        }else{
            Logger.info(TAG, "发送停止重复预览请求失败 - 有参数是null");
        }
    }

}
