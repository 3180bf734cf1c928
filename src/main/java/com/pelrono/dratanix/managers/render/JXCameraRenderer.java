/*
 * Runs camera preview rendering on a dedicated thread that owns its own Looper, EGL context and
 * window surface. Callers start the thread with initRenderer, then post work through getHandler as
 * numbered messages or as Runnables via queueEvent. resetPreviewSize creates the EglCore on first
 * use, rebuilds the display surface and resizes the JXRenderManager filter chain.
 * bindInputSurfaceTexture records the camera SurfaceTexture and sets a flag, and the next
 * onDrawFrame attaches it to a new texture, draws it through the render manager, swaps buffers and
 * passes the resulting textures to the listener. The SurfaceTexture reference and the attach flag
 * are shared between threads under this object's monitor, and GL resources are released on the
 * render thread once its Looper exits.
 */
package com.pelrono.dratanix.managers.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.JXCameraManager;
import com.pelrono.dratanix.managers.render.other.JXRenderWillResetParam;

import egl.EglCore;
import egl.WindowSurface;

import gles.GLUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import callback.CameraRenderListener;

import fps.FpsCalculator;

import config.SwitchUtil;

import app.gl.Logger;

import filter.CustomFilter;
import filter.FilterParams;

public class JXCameraRenderer extends Thread implements JXRenderManager.JXRenderManagerCallBack {

    /**
     * 当前所使用的opengl es的版本
     */
    private int mOpenglEsVersion = -1;

    /**
     * EGL 环境
     */
    private EglCore mEglCore;

    /**
     * 与预览组件的SurfaceTexture关联的WindowSurface
     */
    private WindowSurface mDisplaySurface;

    /**
     * {@link #mWeakSurfaceTexture}对象所绑定的输入纹理对象
     */
    private int mInputTexture = -1;

    /**
     * 维护各种美颜、滤镜组件的渲染管理类
     */
    private JXRenderManager mRenderManager;

    /**
     * {@link #mRenderManager}对象渲染的一帧的纹理id
     */
    private int mCurrentTexture;

    /**
     * 其他管理类希望获得的渲染结果
     */
    private WeakReference<CameraRenderListener> mWeakRenderListener;

    /**
     * 相机管理类
     */
    private final WeakReference<JXCameraManager> mWeakCamManager;

    /**
     * 从预览界面传递过来的SurfaceTexture对象
     */
    private WeakReference<SurfaceTexture> mWeakSurfaceTexture;

    /** 渲染线程的优先级 */
    private int mPriority;

    /** 线程是否已经启动 */
    private volatile boolean mThreadStarted;

    /**
     * 标记SurfaceTexture是否是新的，是新的时需要重新绑定输入纹理对象
     */
    private volatile boolean mNeedToAttach;

    /**
     * Created lazily by the first getHandler call and cached, so the Looper seen at that first
     * call is the one it stays bound to.
     */
    @Nullable
    private JXCameraRenderHandler mHandler;

    /** SurfaceTexture的变换矩阵 */
    private float[] mMatrix = new float[16];

    private static final String TAG = "JXCameraRenderer";

    private static final String LogTag = "渲染管理类 - ";

    private FpsCalculator mFpsCalculation;

    /**
     * Written by run() on the render thread and read by getLooper on other threads, both under
     * this object's monitor.
     */
    private Looper mLooper;


    public JXCameraRenderer(@NonNull JXCameraManager camManager, @Nullable CameraRenderListener renderListener) {
        // Names the thread after TAG.
        super(TAG);

        mOpenglEsVersion = camManager.getOpenglEsVersion();
        mPriority = Process.THREAD_PRIORITY_DISPLAY;
        mWeakCamManager = new WeakReference<>(camManager);
        mWeakRenderListener = new WeakReference<>(renderListener);
        mRenderManager = new JXRenderManager();
        // Registers this renderer so the render manager's willResetPreviewSize and capture
        // callbacks are forwarded to the listener.
        mRenderManager.setCallBack(this);
        mThreadStarted = false;
        mFpsCalculation = new FpsCalculator();
        mFpsCalculation.setEnabled(false);
    }

    /**
     * 重新创建和预览组件的SurfaceTexture关联的WindowSurface，并设置SurfaceTexture的缓冲区尺寸
     * @param surfaceTexture 相机预览视频输出的surfacetexture对象
     */
    private void createDisplaySurface(EglCore eglCore, @NonNull SurfaceTexture surfaceTexture , int surfaceTextureWidth, int surfaceTextureHeight) {

        Logger.d(TAG, LogTag + "将重新创建和预览组件的SurfaceTexture关联的WindowSurface" +
                        "(mDisplaySurface变量)");
        // 释放老的surface输出，重新创建新的
        if (mDisplaySurface != null) {
            Logger.d(TAG, LogTag + "当前WindowSurface对象(mDisplaySurface变量)不是空的，" +
                            "现在释放");
            mDisplaySurface.release();
            mDisplaySurface = null;
        }

        Logger.d(TAG, LogTag + "预览组件的surfaceTexture调用方法setDefaultBufferSize修改自身的尺寸" +
                        ", 修改的宽度：" + surfaceTextureWidth + " 高度：" + surfaceTextureHeight);

        // The buffer size is set before the WindowSurface is built so the surface gets buffers of
        // this size, for example 1080 by 1920.
        surfaceTexture.setDefaultBufferSize(surfaceTextureWidth, surfaceTextureHeight);

        Logger.d(TAG, LogTag + "开始创建新的WindowSurface");
        // This runs after the old surface has been released, so only one WindowSurface is bound to
        // the EGL context at a time.
        mDisplaySurface = new WindowSurface(eglCore, surfaceTexture);

        // make the new WindowSurface current as soon as it is created
        mDisplaySurface.makeCurrent();
        // The GL state below applies to whichever surface is current, so it has to follow
        // makeCurrent on the new surface.
        GLES20.glDisable(GLES20.GL_DITHER); // disable dithering
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void run() {
        // The Looper must exist before loop() runs; getLooper blocks other threads until mLooper
        // is published here.
        Looper.prepare();
        synchronized (this) {
            Logger.d(TAG, LogTag + "开启渲染线程");
            mLooper = Looper.myLooper();
            // Wakes any thread waiting in getLooper for mLooper to become non-null.
            notifyAll();
        }
        Process.setThreadPriority(mPriority);
        // Blocks until the Looper quits; the cleanup below only runs after that, still on the
        // render thread that owns the GL context.
        Looper.loop();

        // There might be some pending events in the MessageQueue when a shutdown is invoked so handle them.
        getHandler().handleQueueEvent();

        // seal the handler as the looper is exiting and we don't want new messages to be added to
        // a dead looper
        getHandler().removeCallbacksAndMessages(null);

        // release the native objects.
        release();
        // Cleared only after release so initRenderer does not see the thread as stopped while
        // cleanup is still running.
        mThreadStarted = false;

        Logger.d(TAG, "Thread has delete!");
    }

    /**
     * 外部调用该方法，在渲染线程中绑定输入的SurfaceTexture
     * @param surfaceTexture
     */
    public void bindInputSurfaceTexture(@NonNull final SurfaceTexture surfaceTexture) {
        // Posted as an event so the reference and flag are updated on the render thread, in order
        // with the frames already queued.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                onBindInputSurfaceTexture(surfaceTexture);
            }
        });
    }

    /**
     * 该方法的处理事件放在渲染线程中，而不是主线程中
     * @param surfaceTexture
     */
    private void onBindInputSurfaceTexture(@NonNull SurfaceTexture surfaceTexture) {
        // Locked so onDrawFrame never sees the new SurfaceTexture without the attach flag, or the
        // reverse.
        synchronized (this) {
            Logger.d(TAG, LogTag + "渲染管理类绑定PreviewOutputTexture完成");
            mWeakSurfaceTexture = new WeakReference<>(surfaceTexture);
            mNeedToAttach = true;
        }
    }

    /**
     * 通过渲染线程的Handler请求重置预览尺寸
     * @param surfaceWidth  预览组件的surfaceTexture宽度
     * @param surfaceHeight 预览组件的surfaceTexture高度
     * @param previewWidth  session所使用的分辨率宽度
     * @param previewHeight session所使用的分辨率高度
     */
    public void resetPreviewSizeInHandler(@NonNull SurfaceTexture surfaceTexture , int surfaceWidth, int surfaceHeight, int previewWidth, int previewHeight, boolean isTriggerBySessionWillStart) {
        // Sent as message code 3 with the SurfaceTexture in obj and the sizes in a Bundle; the
        // keys must match what the handler reads back.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = surfaceTexture;

        Bundle bundle = new Bundle();
        // The int and boolean values are boxed into Serializable objects.
        bundle.putSerializable("key_SurfaceTextureWidth", surfaceWidth);
        bundle.putSerializable("key_SurfaceTextureHeight", surfaceHeight);
        bundle.putSerializable("key_PreviewWidth", previewWidth);
        bundle.putSerializable("key_PreviewHeight", previewHeight);
        bundle.putSerializable("key_IsTriggerBySessionWillStart", isTriggerBySessionWillStart);

        msg.setData(bundle);

        getHandler().sendMessage(msg);
    }

    /**
     * 当预览尺寸改变时，重新创建DisplaySurface并重置各个组件的预览尺寸
     */
    public void resetPreviewSize(@NonNull SurfaceTexture surfaceTexture , int surfaceTextureWidth, int surfaceTextureHeight, int previewWidth, int previewHeight, boolean isTriggerBySessionWillStart) {
        Logger.d(TAG, LogTag + "session使用了新的分辨率，将重新创建DisplaySurface、修改滤镜尺寸、录制视频尺寸等");

        Logger.d(TAG, LogTag + "预览组件的surfaceTexture宽度：" + surfaceTextureWidth + " 高度：" + surfaceTextureHeight);
        Logger.d(TAG, LogTag + "session使用的分辨率宽度：" + previewWidth + " 高度：" + previewHeight);


        // 标记本次是否新创建了Egl资源
        boolean isCreateEglRes = false;
        // 创建EGLCore对象
        if (mEglCore == null) {
            Logger.d(TAG, LogTag + "EglCore是空的，开始创建EglCore " +
                            "当前手机使用的openglEs版本是：" + mOpenglEsVersion);
            // Built only when no EglCore exists, so later size changes reuse the same context and
            // the GL objects made in it.
            mEglCore = new EglCore(null, mOpenglEsVersion, false);

            isCreateEglRes = true;
        }
        else {
            Logger.d(TAG, LogTag + "EglCore不是空的，不需要重新创建EglCore");
        }

        // 1. 将预览组件提供的SurfaceTexture和EglCore绑定
        createDisplaySurface(mEglCore, surfaceTexture, surfaceTextureWidth, surfaceTextureHeight);

        // 2. 初始化渲染管理类
        JXCameraManager camManager = mWeakCamManager.get();
        // If the camera manager has been collected, this returns after the display surface was
        // recreated but before init, context sharing and resizing.
        if (camManager == null) {
            return;
        }
        mRenderManager.init(camManager.getContext());

        // 3. 第一次创建context后，将其共享给外部
        if (isCreateEglRes) {
            Logger.d(TAG, LogTag + "EglCore创建的EGLContext()共享给外部进行绑定");

            // Runs only on the call that created the EglCore, so the EGL context is shared once
            // per context.
            camManager.onBindSharedContext(mEglCore.eglContext);
        }

        // 4. 重置各个组件的预览尺寸
        mRenderManager.resetPreviewSize(surfaceTextureWidth, surfaceTextureHeight, previewWidth, previewHeight);

        // The listener is told only after the filter chain has been resized, so its sizes match
        // what the next frames will use.
        CameraRenderListener renderListener = mWeakRenderListener.get();
        if (renderListener != null) {
            renderListener.cameraRender_resetPreviewSizeComplete(
                    surfaceTextureWidth, surfaceTextureHeight, previewWidth, previewHeight,
                    isTriggerBySessionWillStart);
        }
    }

    /*-------------------------获取渲染的帧---------------------------------*/
    public void getCaptureFrame(){
        // Queued so the render manager reads the frame on the thread whose GL context is current.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                m_getCaptureFrame();
            }
        });
    }

    private void m_getCaptureFrame(){
        mRenderManager.m_getCaptureFrame();
    }

    /*-------------------------美颜相关---------------------------------*/

    public void beauty_openBeautyFilter(){
        // Posts message code 7 to the render thread; beauty_m_openBeautyFilter below is the
        // variant that calls the render manager directly.
        Handler handler = getHandler();
        handler.sendMessage(handler.obtainMessage(7));
    }

    public void beauty_m_openBeautyFilter(){
        if(mRenderManager != null){
            mRenderManager.beauty_openBeautyFilter();
        }
    }

    public void beauty_closeBeautyFilter(){
        Handler handler = getHandler();
        handler.sendMessage(handler.obtainMessage(8));
    }

    public void beauty_m_closeBeautyFilter(){
        if(mRenderManager != null){
            mRenderManager.beauty_closeBeautyFilter();
        }
    }

    /*-------------------------滤镜相关---------------------------------*/
    public void updateFiltersParam(FilterParams params){
        // Unlike the surrounding methods, this calls the render manager on the calling thread
        // instead of posting to the render thread.
        mRenderManager.updateFiltersParam(params);
    }

    public void filter_changeCustomFilter(CustomFilter filter){
        Handler handler = getHandler();
        // Message code 9 carries the CustomFilter in obj.
        Message msg = handler.obtainMessage(9);
        msg.obj = filter;
        handler.sendMessage(msg);
    }

    /**
     * Takes Object and casts it, so a null argument is ignored and an argument that is not a
     * CustomFilter throws ClassCastException.
     */
    public void filter_m_changeCustomFilter(Object filter){
        if (filter == null){
            return;
        }
        CustomFilter customFilter = (CustomFilter) filter;
        if(mRenderManager != null){
            mRenderManager.filter_changeCustomFilter(customFilter);
        }
    }

    public void filter_closeCustomFilter(){
        Handler handler = getHandler();
        handler.sendMessage(handler.obtainMessage(10));
    }

    public void filter_m_closeCustomFilter(){
        if(mRenderManager != null){
            mRenderManager.filter_closeCustomFilter();
        }
    }


    public void queueEvent(@NonNull final Runnable r) {
        getHandler().queueEvent(r);
    }

    public void initRenderer() {
        Logger.d(TAG, LogTag + "初始化渲染opengl的线程");
        synchronized (this) {
            // The flag is checked and set under the monitor, so two concurrent callers cannot both
            // call start().
            if (!mThreadStarted) {
                start();
                mThreadStarted = true;
            }
        }
    }

    /**
     * 释放渲染所用的资源，预览界面提供的SurfaceTexture只解除引用，不做释放
     */
    public void release() {
        Logger.d(TAG, LogTag + "释放所有资源");

        if(mDisplaySurface != null){
            try {
                // Makes this context current so the texture and filter deletions below act on it;
                // a failure is only printed so that the rest of the cleanup still runs.
                mDisplaySurface.makeCurrent();
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        if (mWeakSurfaceTexture != null) {
            // Only the reference is dropped; the SurfaceTexture itself belongs to the preview
            // component and is not released.
            mWeakSurfaceTexture.clear();
        }

        if (mInputTexture != -1) {
            GLUtils.deleteTexture(mInputTexture);
            mInputTexture = -1;
        }

        // The input texture and the render manager's objects are freed before the surface and
        // EglCore, while a context can still be current.
        if (mRenderManager != null) {
            mRenderManager.release();
        }

        if (mDisplaySurface!= null) {
            mDisplaySurface.release();
            mDisplaySurface = null;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    private Looper getLooper() {
        // Returns null when the thread has not been started or has finished, so getHandler should
        // first be reached after initRenderer.
        if (!isAlive()) {
            return null;
        }

        // If the thread has been started, wait until the looper has been created.
        synchronized (this) {
            while (isAlive() && mLooper == null) {
                try {
                    // An interrupt is ignored and the loop waits again until run() publishes the
                    // Looper or the thread dies.
                    wait();
                }
                catch (InterruptedException e) {
                }
            }
        }
        return mLooper;
    }

    /**
     * 渲染线程的Handler
     * @return
     */
    @NonNull
    public JXCameraRenderHandler getHandler() {
        if (mHandler == null) {
            mHandler = new JXCameraRenderHandler(getLooper(), this);
        }
        return mHandler;
    }

    public void onDrawFrame() {
        // A missing display surface or a collected SurfaceTexture, which can happen while the
        // camera starts or stops, makes the frame be skipped.
        if (mDisplaySurface == null ||
                (mWeakSurfaceTexture == null || mWeakSurfaceTexture.get() == null)) {
            Logger.w(TAG, LogTag +
                    "渲染一帧数据失败 - 不确定是否异常，可能在相机启动或者关闭过程中出现");
            return;
        }

        // updateTexImage and attachToGLContext act on the current context, so the display surface
        // must be made current first.
        mDisplaySurface.makeCurrent();

        long timestamp;
        synchronized (this) {
            SurfaceTexture surfaceTexture = mWeakSurfaceTexture.get();
            if (SwitchUtil.isEnabled()) {
                // The released check is done only when SwitchUtil enables it.
                if (surfaceTexture.isReleased()) {
                    Logger.w(TAG, LogTag +
                            "surfaceTexture已经被释放，不做当前帧的渲染");
                    return;
                }
            }

            updateSurfaceTexture(surfaceTexture);
            // Read after updateTexImage so it is the timestamp of the frame just latched, not of
            // the one before.
            timestamp = surfaceTexture.getTimestamp();
        }

        if (mInputTexture == -1) {
            Logger.w(TAG, LogTag +
                    "渲染一帧数据失败 - 输入滤镜纹理对象mInputTexture 为空");
            return;
        }

        // 启动渲染
        mCurrentTexture = mRenderManager.drawFrame(mInputTexture, mMatrix);
        CameraRenderListener renderListener = mWeakRenderListener.get();
        // 交换surface的缓冲区
        mDisplaySurface.swapBuffers();

        // 将处理后的数据通知监听器
        if (renderListener != null) {

            // The original texture goes out with the preview sizes and the inverted copy from
            // drawInvertFrame with the follow sizes; both use the same timestamp.
            int previewTextureWidth = mRenderManager.getPreviewTextureWidth();
            int previewTextureHeight = mRenderManager.getPreviewTextureHeight();
            // 翻转后的纹理交给监听器，原始纹理用于录制
            renderListener.cameraRender_onTextureFrameAvailable(mRenderManager.drawInvertFrame(mCurrentTexture),
                    mRenderManager.getFollowTextureWidth(),
                    mRenderManager.getFollowTextureHeight(), timestamp);
            renderListener.cameraRender_onRecordFrameAvailable(
                    mCurrentTexture,
                    previewTextureWidth,
                    previewTextureHeight,
                    timestamp);
        }
    }

    /**
     * 需要时将SurfaceTexture绑定到新的输入纹理对象，并更新纹理图像和变换矩阵
     */
    private void updateSurfaceTexture(@NonNull SurfaceTexture surfaceTexture) {
        // Set when a new SurfaceTexture is bound; the old input texture is deleted and a new one
        // made before attaching, so the new SurfaceTexture never reuses it.
        if (mNeedToAttach) {
            Logger.d(TAG, LogTag + "PreviewOutputTexture 绑定 输入滤镜纹理对象mInputTexture");

            // detach and release previous OES texture
            if (mInputTexture != -1) {
                GLUtils.deleteTexture(mInputTexture);
            }
            // create a new OES texture
            mInputTexture = GLUtils.generateTexture();
            // attach the texture to the current GLES context
            surfaceTexture.attachToGLContext(mInputTexture);
            mNeedToAttach = false;
        }

        // 触发surfaceTexture内部维护的纹理数据的更新
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mMatrix);
    }

    public void requestRender() {
        // Message code 5 carries no data; each one asks the render thread for a frame.
        getHandler().sendEmptyMessage(5);
    }

    public void onSurfaceDestroyed() {
        Handler handler = getHandler();
        // Message code 4, sent through the same handler as draw requests, so it is handled after
        // the messages already queued.
        handler.sendMessage(handler.obtainMessage(4));
    }


    /*--------------------------------滤镜设置回调---------------------------------*/
    @Override
    public void renderM_willResetPreviewSize(JXRenderWillResetParam param) {
        // Both callbacks are dropped when no listener is registered or the listener has been
        // collected.
        if (mWeakRenderListener == null) {
            return;
        }

        CameraRenderListener renderListener = mWeakRenderListener.get();
        if(renderListener != null){
            renderListener.cameraRender_willResetPreviewSize(param);
        }
    }

    @Override
    public void renderM_capturePicture(ByteBuffer buf, int width, int height) {
        if (mWeakRenderListener == null) {
            return;
        }

        CameraRenderListener renderListener = mWeakRenderListener.get();
        if(renderListener != null){
            renderListener.cameraRender_onCapture(buf, width, height);
        }
    }

}
