/*
 * Holds the camera's preview targets and the threads that drive them. These are a preview Surface
 * passed in from outside, a wrapper object whose buffer size can be set, and a SurfaceTexture with
 * its Surface owned here for the camera to write into. The texture path needs a set order:
 * createOutputTexture, then optionally setOutputTextureBufferSize, then createOutputSurface.
 * Teardown releases the Surface before the texture. The capture and texture threads share one
 * pattern: the thread is created once, and repeat starts clear pending messages. previewSurfaceObj
 * is volatile so a value set on one thread is visible to the others.
 */
package app.camera4;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.buffer.LogUtils;
import app.report.ReportHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;

import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *@summary : Session补充逻辑：用于管理预览流的逻辑
 */
public class PreviewSession extends GatherBase {

    /* 字段 */
    public volatile JXPreviewSurfaceObj previewSurfaceObj;
    /**
     * setPreviewSurface keeps surfaceReady in step with whether this field is non-null, but
     * setSurfaceReady can change the flag on its own.
     */
    public Surface previewSurface;
    public boolean surfaceReady = false;
    public HandlerThread captureThread;
    public Handler captureHandler;

    public SurfaceTexture outputTexture;
    public Surface outputSurface;
    public HandlerThread textureThread;
    public Handler textureHandler;

    /**
     * Creates and starts the thread only once. A repeat call keeps the Handler but drops anything
     * still queued on it.
     */
    public void startCaptureThread() {
        if (captureThread == null) {
            String timeString = new SimpleDateFormat("HHmmss").format(new Date());
            String threadName = StringUtils.buildThreadName("CameraSessionCaptureThread", timeString);
            captureThread = new HandlerThread(threadName);
            captureThread.start();
        }
        if (captureHandler == null) captureHandler = new Handler(captureThread.getLooper());
        else captureHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    /**
     * The Handler is cleared before the thread quits, so getCaptureHandler returns null afterwards
     * and queued messages never run.
     */
    public void stopCaptureThread() {
        if (captureHandler != null) {
            captureHandler.removeCallbacksAndMessages(null);
            captureHandler = null;
        }
        if (captureThread != null) {
            captureThread.quitSafely();
            captureThread = null;
        }
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public Surface getPreviewSurface() {
        return previewSurface;
    }

    public void setSurfaceReady(boolean surfaceReady) {
        this.surfaceReady = surfaceReady;
    }

    public void setPreviewSurface(@Nullable Surface previewSurface) {
        this.previewSurface = previewSurface;
        // Passing null marks the surface not ready, and any non-null surface marks it ready.
        this.surfaceReady = previewSurface != null;
    }

    @Nullable
    public JXPreviewSurfaceObj getPreviewSurfaceObj() {
        return previewSurfaceObj;
    }

    public void setPreviewSurfaceObj(@NonNull JXPreviewSurfaceObj previewSurface) {
        this.previewSurfaceObj = previewSurface;
    }

    /**
     * Returns early, and reports nothing, when the inherited context is null or no wrapper object
     * has been set.
     */
    public void setPreviewBufferSize(int width, int height) {
        if (context == null) return;
        if (previewSurfaceObj != null) {
            previewSurfaceObj.setDefaultBufferSize(width, height);
            ReportHelper.report("SessionBaseGather - 原生预览流程 mNativeSurfaceTexture对象 调用方法 setDefaultBufferSize 修改分辨率 - 宽度：", width, " 高度：", height, TAG);
        }
    }

    /**
     * 创建相机输出用的SurfaceTexture，并使其脱离GL上下文
     */
    public void createOutputTexture() {
        if (outputTexture != null) return;
        try {
            // Uses texture name 0 with singleBufferMode false. Detaching immediately leaves the
            // texture bound to no GL context, so a GL thread can attach it later with
            // attachToGLContext.
            outputTexture = new SurfaceTexture(0, false);
            outputTexture.detachFromGLContext();
            LogUtils.debug(TAG, "SessionBaseGather - 创建相机输出的SurfaceTexture完毕");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public SurfaceTexture getOutputTexture() {
        return outputTexture;
    }

    public void releaseOutputTexture() {
        if (outputTexture != null) {
            LogUtils.debug(TAG, "SessionBaseGather - 释放相机的SurfaceTexture");
            // The frame listener is cleared before release so no callback arrives for the released
            // texture.
            outputTexture.setOnFrameAvailableListener(null);
            outputTexture.release();
            outputTexture = null;
        }
    }

    /**
     * Sets the size of the buffers the camera produces into this texture. Like
     * setPreviewBufferSize, it is ignored when context is null or no texture exists.
     */
    public void setOutputTextureBufferSize(int width, int height) {
        if (context == null) return;
        if (outputTexture != null) {
            outputTexture.setDefaultBufferSize(width, height);
            ReportHelper.report("SessionBaseGather - opengl流程 mPreviewOutputTexture对象 调用方法 setDefaultBufferSize 修改分辨率 - 宽度：", width, " 高度：", height, TAG);
        }
    }

    /**
     * Requires createOutputTexture to have run first. It keeps returning the same Surface until
     * releaseOutputSurface clears it.
     */
    public void createOutputSurface() {
        if (outputTexture == null) return;
        if (outputSurface == null) outputSurface = new Surface(outputTexture);
    }

    @Nullable
    public Surface getOutputSurface() {
        return outputSurface;
    }

    /**
     * Call this before releaseOutputTexture, since this Surface wraps outputTexture.
     */
    public void releaseOutputSurface() {
        if (outputSurface == null) return;
        outputSurface.release();
        outputSurface = null;
    }

    /**
     * Creates the thread that frame-available callbacks can be delivered on. As with the capture
     * thread, a repeat call clears the queue instead of creating a new thread.
     */
    public void startTextureThread() {
        if (textureThread == null) {
            String timeString = new SimpleDateFormat("HHmmss").format(new Date());
            String threadName = StringUtils.buildThreadName("PreviewOutputTextureThreadThread", timeString);
            textureThread = new HandlerThread(threadName);
            textureThread.start();
            LogUtils.debug(TAG, "SessionBaseGather - 创建相机输出的SurfaceTexture触发数据回调的线程");
        }
        if (textureHandler == null) textureHandler = new Handler(textureThread.getLooper());
        else textureHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public Handler getTextureHandler() {
        return textureHandler;
    }

    /**
     * The queue is cleared and the Handler dropped before the thread quits. Listeners still
     * registered with this Handler then have no thread to run on.
     */
    public void stopTextureThread() {
        if (textureHandler != null) {
            textureHandler.removeCallbacksAndMessages(null);
            textureHandler = null;
        }
        if (textureThread != null) {
            textureThread.quitSafely();
            textureThread = null;
            LogUtils.debug(TAG, "SessionBaseGather - 释放相机输出的SurfaceTexture触发数据回调的线程");
        }
    }
}
