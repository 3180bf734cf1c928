/*
 * Owns the camera output SurfaceTexture and the Surface wrapped around it, a native preview
 * object, and an output Surface set from outside. It also runs two HandlerThreads, one for capture
 * callbacks and one for texture frame callbacks, each started and stopped by a matching pair of
 * methods that are safe to call repeatedly. createSurfaceTexture must run before
 * createOutputSurface, which does nothing without a texture. Both buffer-size setters do nothing
 * until setDevice has supplied a camera device. On release, listeners are cleared before objects
 * are released and fields are set back to null so the objects can be created again.
 */
package camera.session;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;

import app.util.StringUtils;

import app.gl.Logger;

import app.debug.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <h3>摄像头操作 - Session Agent</h3>
 * <p>
 * 持有相机输出的SurfaceTexture及由其创建的Surface、原生预览对象和输出Surface，
 * 并管理对应的回调线程，负责相应数据的创建与释放
 */
public class PreviewSurfaceManager extends CameraSessionBase {

    public SurfaceTexture previewTexture;
    public Surface textureSurface;
    public HandlerThread textureThread;
    public Handler textureHandler;

    public HandlerThread previewThread;
    public Handler previewHandler;
    /**
     * This flag follows outputSurface when setOutputSurface is used, but setSurfaceAvailable can
     * set it independently.
     */
    public boolean surfaceAvailable = false;
    /**
     * volatile makes a new preview object assigned on one thread visible to reads on other
     * threads.
     */
    public volatile JXPreviewSurfaceObj previewObj;
    public Surface outputSurface;

    /**
     * =================================================预览数据处理=================================================
     */
    public void startCaptureThread() {
        if (previewThread == null) {
            String time = new SimpleDateFormat("HHmmss").format(new Date());
            previewThread = new HandlerThread(StringUtils.concat("CameraSessionCaptureThread", time));
            previewThread.start();
        }

        // A repeated call keeps the existing thread and handler and only clears queued callbacks.
        if (previewHandler == null)
            previewHandler = new Handler(previewThread.getLooper());
        else
            previewHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public Handler getCaptureHandler() {
        return previewHandler;
    }

    public void stopCaptureThread() {
        if (previewHandler != null) {
            previewHandler.removeCallbacksAndMessages(null);
            previewHandler = null;
        }

        if (previewThread != null) {
            // quitSafely runs messages that are already due before the looper stops.
            previewThread.quitSafely();
            previewThread = null;
        }
    }

    public boolean isSurfaceAvailable() {
        return surfaceAvailable;
    }

    public Surface getOutputSurface() {
        return outputSurface;
    }

    public void setSurfaceAvailable(boolean isSurfaceAvailable) {
        this.surfaceAvailable = isSurfaceAvailable;
    }

    public void setOutputSurface(@Nullable Surface surface) {
        outputSurface = surface;
        // Passing null both clears the surface and marks it unavailable.
        surfaceAvailable = (surface != null);
    }

    @Nullable
    public JXPreviewSurfaceObj getPreviewObj() {
        return this.previewObj;
    }

    public void setPreviewObj(@NonNull JXPreviewSurfaceObj previewObjParam) {
        this.previewObj = previewObjParam;
    }

    public void setNativeBufferSize(int prevSurfaceWidth, int prevSurfaceHeight) {
        // With no device set, the size change is skipped entirely, even if a preview object
        // exists.
        if (cameraDevice == null)
            return;

        if (previewObj != null) {
            previewObj.setDefaultBufferSize(prevSurfaceWidth, prevSurfaceHeight);
            LogUtils.log(LOG_PREFIX + "原生预览流程 mNativeSurfaceTexture对象 调用方法 setDefaultBufferSize 修改分辨率 - 宽度：", prevSurfaceWidth, " 高度：", prevSurfaceHeight, TAG);
        }
    }
    /**===============================================================================================================*/


    // 相机输出的SurfaceTexture
    public void createSurfaceTexture() {
        if (this.previewTexture != null)
            return;

        try {
            // 以纹理ID 0 创建，并立即与当前GL上下文分离
            this.previewTexture = new SurfaceTexture(0, false);
            previewTexture.detachFromGLContext();
            Logger.debug(TAG, LOG_PREFIX + "创建相机输出的SurfaceTexture完毕");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // 每次释放时，会进行数据输出的端的关闭，当需要使用SurfaceTexture时，需要重新建立
    @Nullable
    public SurfaceTexture getSurfaceTexture() {
        return this.previewTexture;
    }

    public void releaseSurfaceTexture() {
        if (previewTexture != null) {
            Logger.debug(TAG, LOG_PREFIX + "释放相机的SurfaceTexture");
            // Clearing the frame listener first stops callbacks from arriving for a texture that
            // is being released.
            previewTexture.setOnFrameAvailableListener(null);
            previewTexture.release();
            previewTexture = null;
        }
    }

    /**
     * 设置SurfaceTexture的缓冲区的大小
     *
     * @param previewWidth  相机输出数据的宽度
     * @param previewHeight 相机输出数据的高度
     */
    public void setTextureBufferSize(int previewWidth, int previewHeight) {
        // Without a camera device this does nothing, so the buffer size must be set again after
        // setDevice.
        if (cameraDevice == null)
            return;

        if (previewTexture != null) {
            previewTexture.setDefaultBufferSize(previewWidth, previewHeight);
            LogUtils.log(LOG_PREFIX + "opengl流程 mPreviewOutputTexture对象 调用方法 setDefaultBufferSize 修改分辨率 - 宽度：", previewWidth, " 高度：", previewHeight, TAG);
        }
    }

    public void createOutputSurface() {
        if (previewTexture == null)
            return;

        // The wrapping Surface is created once, and later calls keep the existing one.
        if (textureSurface == null)
            textureSurface = new Surface(previewTexture);
    }

    @Nullable
    public Surface getTextureSurface() {
        return textureSurface;
    }

    public void releaseTextureSurface() {
        if (textureSurface == null)
            return;

        // Releasing and nulling the surface lets createOutputSurface build a new one later.
        textureSurface.release();
        textureSurface = null;
    }

    public void startTextureThread() {
        if (textureThread == null) {
            String time = new SimpleDateFormat("HHmmss").format(new Date());
            textureThread = new HandlerThread(StringUtils.concat("PreviewOutputTextureThreadThread", time));
            textureThread.start();
            Logger.debug(TAG, LOG_PREFIX + "创建相机输出的SurfaceTexture触发数据回调的线程");
        }

        // The handler from this thread is what getTextureHandler hands out for delivering texture
        // frame callbacks.
        if (textureHandler == null)
            textureHandler = new Handler(textureThread.getLooper());
        else
            textureHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public Handler getTextureHandler() {
        return textureHandler;
    }

    public void stopTextureThread() {
        if (textureHandler != null) {
            // Pending texture callbacks are dropped before the thread stops, so none of them run
            // afterwards.
            textureHandler.removeCallbacksAndMessages(null);
            textureHandler = null;
        }

        if (textureThread != null) {
            textureThread.quitSafely();
            textureThread = null;
            Logger.debug(TAG, LOG_PREFIX + "释放相机输出的SurfaceTexture触发数据回调的线程");
        }
    }
}
