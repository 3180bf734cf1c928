/*
 * Renders textures on its own looper thread into the Surface of an RGBA ImageReader, then turns
 * each produced image into a JXIRCaptureData for a listener. The constructor creates the reader
 * and its callback HandlerThread. initRenderer starts this thread, and run builds the EGL context,
 * window surface and filter before entering the loop. Callers post frames through
 * handle_onFrameAvailable, and RenderHandler draws them on the render thread. Each swapBuffers
 * delivers an image to the reader, whose callback copies the pixels and calls the weakly held
 * listener on the reader thread. t_release tears everything down and quits the looper.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.textureFrameRender;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.device.FpsCounter;

import app.gl.GlConstants;
import app.gl.GlUtils;

import app.gpu.filter.GlFilter;

import androidx.annotation.NonNull;

import app.buffer.BufferUtils;
import app.gl.Logger;

import com.pelrono.dratanix.managers.cameraAbout.tracking.textureFrameRender.JXIRCaptureData.JXIRCaptureData;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import egl.EglCore;
import egl.WindowSurface;

public class JXTextureFrameRender extends Thread {
    private static final String TAG = "JXTextureFrameRender";
    private static final String TextureString = "texture";
    private static final String TextureWidthString = "tws";
    private static final String TextureHeightString = "ths";
    private static final String TimestampString = "timestamp";
    /**
     * The same size is used for both the ImageReader and the filter output, so rendered frames
     * match the reader's buffers.
     */
    private final int mTargetWidth;
    private final int mTargetHeight;
    private HandlerThread mImageReaderThread;
    private Handler mImageReaderThreadHandler;
    private ImageReader mImageReader;

    public interface JXTextureFrameRenderListener {
        void textureFrameRender_onFrameBytesAvailable(JXIRCaptureData data);
    }
    /**
     * Held weakly, so the listener stops being called once nothing else references it.
     */
    private WeakReference<JXTextureFrameRenderListener> mWeakListener;

    // 基本对象 -----------------------------------
    private volatile RenderHandler mHandler;
    private static final String SafelyLooperQuitString = "safelyQuit";

    private final EGLContext mSharedEglContext;
    private EglCore mEglCore;
    private WindowSurface mInputWindowSurface;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureInvertBuffer;
    private GlFilter mImageFilter;
    private FpsCounter mFpsCalculation;

    /**
     * Makes sure start() runs only once, since starting a Thread a second time throws
     * IllegalThreadStateException.
     */
    private volatile boolean mThreadStarted;
    private Looper mLooper;


    private int mOpenglEsVersion = -1;
    /**
     * Guards the hand-off of mLooper from run() to getLooper() and t_release().
     */
    private final Object mLockObj;
    /**
     * Set true as soon as the looper exists, before GL setup finishes; frames arriving in that
     * window are still dropped by the mImageFilter null check.
     */
    private boolean mLooperRunning = false;

    public JXTextureFrameRender(EGLContext sharedContext, int openglVersion,
                                int tw, int th) {
        Logger.info(TAG, "帧采集 - 初始化JXTextureFrameRender，openglVersion：" + openglVersion + " tw：" + tw + " th：" + th);

        mLockObj = new Object();
        this.mSharedEglContext = sharedContext;
        this.mOpenglEsVersion = openglVersion;
        this.mTargetWidth = tw;
        this.mTargetHeight = th;
        mFpsCalculation = new FpsCounter();
        mFpsCalculation.setEnabled(true);
        id_initImageReaderAbout();
    }

    /**
     * Returns null if the thread has not been started. Otherwise it waits until run() publishes
     * the looper, ignoring interrupts and waiting again.
     */
    private Looper getLooper(){
        if(!isAlive()){
            return null;
        }
        synchronized (mLockObj){
            while (isAlive() && (mLooper==null)){
                try{
                    mLockObj.wait();
                }catch (final InterruptedException e){
                    // ignore
                }
            }
        }
        return mLooper;
    }


    // Handler相关 ---------------------------------------------------------------
    private static final int MSG_FRAME_AVAILABLE = 1;

    /**
     * Static and holding only a weak reference, so queued messages do not keep the renderer alive.
     */
    public static class RenderHandler extends Handler {
        private WeakReference<JXTextureFrameRender> mWeakRender;
        public RenderHandler(final Looper looper, final JXTextureFrameRender renderer) {
            super(looper);
            mWeakRender = new WeakReference<>(renderer);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            final JXTextureFrameRender render = mWeakRender.get();
            if(render == null){
                return;
            }

            switch (what){
                case MSG_FRAME_AVAILABLE:
                    final Bundle bundle = msg.getData();
                    // These keys match the constants that handle_onFrameAvailable writes into the
                    // bundle.
                    final long timestamp = bundle.getLong("timestamp");
                    final int textureId = bundle.getInt("texture");
                    final int tw = bundle.getInt("tws");
                    final int th = bundle.getInt("ths");
                    render.m_onFrameAvailable(textureId, timestamp, tw, th);
                    break;
            }
        }
    }
    /**
     * Created lazily on first use. Before initRenderer, getLooper returns null, so the thread must
     * already be started.
     */
    @NonNull
    public RenderHandler getHandler(){
        if(mHandler == null){
            mHandler = new RenderHandler(getLooper(), this);
        }
        return mHandler;
    }


    // ImageReader相关 -----------------------------------------------------------

    private boolean id_getByteFromImage_frame_rgbaToCaptureData(Image image, JXIRCaptureData JXIRCaptureData){
        // Copies plane 0 into the capture data and returns false only when the plane has no
        // buffer.
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] rgbaPlanes = image.getPlanes();
        Image.Plane plane0 = rgbaPlanes[0];
        ByteBuffer buffer0 = plane0.getBuffer();
        if(buffer0 == null) return false;

        byte[] rgbBytes = null;

        final int rowStride0 = plane0.getRowStride();
        final int pixelStride0 = plane0.getPixelStride();
        // For example, with width 640 and pixelStride 4, a rowStride of 2560 gives padding 0 and
        // the buffer is copied whole. A rowStride of 2624 gives padding 64, so the strided read is
        // used instead.
        final int padding0 = rowStride0 - pixelStride0 * width;
        rgbBytes = (padding0 == 0 ? BufferUtils.toByteArray(buffer0) : BufferUtils.readStrided(buffer0, width, height, pixelStride0, rowStride0));

        JXIRCaptureData.rgbaBytes = rgbBytes;
        JXIRCaptureData.pixelStride = pixelStride0;
        JXIRCaptureData.rgbaRowStride = rowStride0;
        JXIRCaptureData.imageWidth = width;
        JXIRCaptureData.imageHeight = height;
        JXIRCaptureData.padding = padding0;

        return true;
    }
    private void id_initImageAvailableListener(){
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                // acquireLatestImage skips older queued images. Try-with-resources closes the
                // image even when conversion throws.
                try(Image image = imageReader.acquireLatestImage()) {
                    if (image == null) return;

                    // 开始转换图像为byte数据
                    int imageFormat = image.getFormat();
                    // Only logs the format; images in any format still go through the same
                    // conversion.
                    if(imageFormat == PixelFormat.RGBA_8888){
                        Logger.info(TAG, "帧数据格式是PixelFormat.RGBA_8888， " + imageFormat);
                    }

                    JXIRCaptureData captureData = new JXIRCaptureData();
                    boolean success = id_getByteFromImage_frame_rgbaToCaptureData(image, captureData);
                    // Closes the image right after copying, returning its buffer to the reader,
                    // which holds at most two, before the listener runs.
                    image.close();

                    // The listener is called on the ImageReader thread, not the render thread.
                    if(success && mWeakListener!=null && mWeakListener.get()!=null){
                        mWeakListener.get().textureFrameRender_onFrameBytesAvailable(captureData);
                    }
                } catch (Exception e) {
                    // Any failure is printed and that frame is simply dropped.
                    e.printStackTrace();
                }
            }
        }, mImageReaderThreadHandler);
    }
    private void id_initImageReaderAbout(){
        if(mImageReaderThread == null){
            Logger.info(TAG, "帧采集 - 初始化ImageReader回调线程");

            // The HHmmss suffix gives each instance's thread a time-stamped name.
            SimpleDateFormat df = new SimpleDateFormat("HHmmss");
            String timeString = df.format(new Date()); //new Date()为获取当前系统时间
            mImageReaderThread = new HandlerThread("ImageReaderFrameAvailableThread" + timeString);
            mImageReaderThread.start();
        }

        if(mImageReaderThreadHandler == null){
            mImageReaderThreadHandler = new Handler(mImageReaderThread.getLooper());
        }

        if(mImageReader == null){
            Logger.info(TAG, "帧采集 - 初始化ImageReader对象");
            // Up to two images can be held at once; drawing while both are acquired will not
            // produce new images.
            mImageReader = ImageReader.newInstance(this.mTargetWidth, this.mTargetHeight, PixelFormat.RGBA_8888, 2);
            id_initImageAvailableListener();
        }
    }
    private void id_releaseImageReaderAbout(){
        if(mImageReader != null){
            // The callback is removed before closing, so it cannot fire on a closed reader.
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }
        if(mImageReaderThread != null){
            // quitSafely lets already queued callbacks finish before the thread stops.
            mImageReaderThread.quitSafely();
            mImageReaderThread = null;
        }
        if(mImageReaderThreadHandler != null){
            mImageReaderThreadHandler.removeCallbacksAndMessages(null);
            mImageReaderThreadHandler = null;
        }
    }


    // 渲染相关 --------------------------------------------------------------------
    private void m_onFrameAvailable(final int textureId, final long timestamp,
                                    final int tw, final int th){
        // Runs on the render thread. Making the surface current before drawing ensures GL calls
        // target the ImageReader's surface.
        if(!mLooperRunning) return;
        if(mImageFilter == null) return;

        // 绘制
        if(mInputWindowSurface != null){
            mInputWindowSurface.makeCurrent();
            mImageFilter.renderFrame(textureId, mVertexBuffer, mTextureInvertBuffer);
            // The timestamp becomes the presentation time of the buffer that swapBuffers hands to
            // the reader.
            mInputWindowSurface.setPresentationTime(timestamp); // 设置时间戳
            mInputWindowSurface.swapBuffers();
        }
    }
    public void handle_onFrameAvailable(final int textureId, final long timestamp,
                                        final int tw, final int th){
        // The same checks run again in m_onFrameAvailable, because state can change between
        // posting the message and handling it.
        if(!mLooperRunning) return;
        if(mImageFilter == null) return;

        final RenderHandler hdl = getHandler();
        Bundle bundle = new Bundle();
        bundle.putLong(TimestampString, timestamp);
        bundle.putInt(TextureString, textureId);
        bundle.putInt(TextureWidthString, tw);
        bundle.putInt(TextureHeightString, th);

        // obtainMessage reuses a pooled Message and targets it at this handler.
        final Message msg = hdl.obtainMessage(MSG_FRAME_AVAILABLE);
        msg.setData(bundle);
        hdl.sendMessage(msg);
    }
    public void initRenderer(){
        Logger.info(TAG, "帧采集 - 初始化渲染opengl的线程");
        synchronized (this){
            if(!mThreadStarted){
                start();
                mThreadStarted = true;
            }
        }
    }

    @Override
    public void run() {
        Logger.debug(TAG, "帧采集 - 渲染线程开始");

        // The looper must exist before it is published, or getLooper would return a handler-less
        // null.
        Looper.prepare();
        synchronized (mLockObj){
            mLooper = Looper.myLooper();
            mLooperRunning = true;
            // Wakes any thread blocked in getLooper.
            mLockObj.notifyAll();
        }

        // GL objects are created here, on the thread whose EGL context they belong to.
        t_initTextureAbout();

        // Blocks until t_release quits the looper, after which the running flag is cleared.
        Looper.loop();

        mLooperRunning = false;
        Logger.debug(TAG, "帧采集 - 渲染线程结束");
    }


    private void t_initTextureAbout(){
        // Without a reader nothing is built, mImageFilter stays null, and every frame is ignored.
        if(mImageReader == null) return;

        mVertexBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
        mTextureInvertBuffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS_FLIPPED);

        // Sharing mSharedEglContext lets this context sample texture ids created in the caller's
        // context.
        mEglCore = new EglCore(mSharedEglContext, mOpenglEsVersion, false);

        mInputWindowSurface = new WindowSurface(mEglCore, mImageReader.getSurface(), true);
        // The context must be current before the filter is created, because its setup issues GL
        // calls.
        mInputWindowSurface.makeCurrent();

        mImageFilter = new GlFilter(null);
        mImageFilter.setOutputSize(mTargetWidth, mTargetHeight);
    }

    /**
     * Releases the filter, then the surface, then the EGL core, then the reader and its thread.
     * Last, it quits the looper so run() returns. Each step is skipped if its object is already
     * null, so calling this again does no harm.
     */
    public void t_release(){
        if(mImageFilter != null){
            mImageFilter.destroy();
            mImageFilter = null;
        }
        if(mInputWindowSurface != null){
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if(mEglCore != null){
            mEglCore.release();
            mEglCore = null;
        }

        if(mVertexBuffer != null){
            mVertexBuffer.clear();
            mVertexBuffer = null;
        }
        if(mTextureInvertBuffer != null){
            mTextureInvertBuffer.clear();
            mTextureInvertBuffer = null;
        }

        id_releaseImageReaderAbout();
        synchronized (mLockObj){
            // mLooper is null if the thread never ran, and then there is no loop to quit.
            if(mLooper != null){
                mLooper.quitSafely();
            }
        }
    }


    /**
     * Only a weak reference is stored, so the caller must keep its own strong reference to keep
     * receiving frames.
     */
    public void setWeakListener(JXTextureFrameRenderListener weakListener) {
        this.mWeakListener =  new WeakReference<>(weakListener);
    }
}
