/*
 * Owns a dedicated display-priority thread with its own Looper, on which the camera preview's
 * OpenGL ES work runs. Most public entry points wrap a request in a message for
 * JXCameraRenderHandler, which calls back the matching worker method on this thread. initRenderer
 * must start the thread before the handler is first needed. resetPreviewSizeAbout must then run
 * before any frame can draw: it creates the EglCore, optionally a WindowSurface on the preview
 * surface, and initialises and sizes JXRenderManager. Each onDrawFrame latches the camera
 * SurfaceTexture into an input texture, draws it through the render manager and passes the
 * resulting textures and the frame timestamp to the weakly held listener.
 */
package com.pelrono.dratanix.managers.cameraAbout.render;

import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_Beauty_Close;
import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_Beauty_Open;
import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_Destroy;
import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_Filter_Change;
import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_Filter_Close;
import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_Render;
import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_Texture_Change;
import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_Texture_bindInputSurfaceTexture;
import static com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderHandler.Msg_WindowSurface_Release;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.FpsCounter;
import app.filter.model.FilterState;
import app.filter.model.Item;
import app.gl.GlUtils;
import app.camera.callback.CameraRenderListener;
import app.util.SdkVersion;

import app.gl.Logger;

import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import egl.EglCore;
import egl.WindowSurface;

import adjust.FilterParams;

/**
 * Also receives capture results and pre-resize notices from JXRenderManager through its callback
 * interface, and forwards them to the listener.
 */
public class JXCameraRenderer extends Thread implements JXRenderManager.JXRenderManagerCallBack {
    private static final String TAG = "JXCameraRenderer";
    private static final String LogTag = "渲染管理类 - ";

    private final WeakReference<JXCameraManager> mWeakCamManager;
    /**
     * A collected camera texture makes onDrawFrame skip frames, and a collected listener just
     * drops callbacks.
     */
    private WeakReference<SurfaceTexture> mWeakSurfaceTexture;
    private WeakReference<CameraRenderListener> mWeakRenderListener;

    private EglCore mEglCore; // 当前相机使用的OPENGL ES的核心管理对象
    private @Nullable JXCameraRenderHandler mHandler;
    private JXRenderManager mRenderManager;  // 最终执行渲染的对象
    private Looper mLooper;
    private FilterParams mBeautyParam;  // 激活滤镜的参数
    private FpsCounter mFpsCalculation; // 帧率计算类
    private int mPriority;  // 线程优先级

    private volatile boolean mThreadStarted;
    /**
     * Set when a new camera SurfaceTexture is bound, and cleared in updateSurfaceTexture once that
     * texture is attached to a freshly created input texture.
     */
    private volatile boolean mNeedToAttach;
    /**
     * Transform of the latest camera frame, refilled by getTransformMatrix and passed with the
     * input texture to every draw.
     */
    private float[] mMatrix = new float[16];
    /**
     * -1 means no input texture exists yet, and onDrawFrame draws nothing until
     * updateSurfaceTexture creates one.
     */
    private int mInputTexture = -1;  // 输入滤镜纹理对象
    /**
     * Result of the last drawFrame or drawInputFilter, reused for the gesture pass and the record
     * callback.
     */
    private int mCurrentTexture; // 最终输出到SurfaceTexture的显示纹理对象

    //// 主要参数
    private WindowSurface mWindowSurface;  // 主预览的WindowSurface
    /**
     * Read from the manager at construction and used when the EglCore is first created.
     */
    private int mOpenglEsVersion = -1;

    public JXCameraRenderer(@NonNull JXCameraManager manager, @Nullable CameraRenderListener listener) {
        super(TAG);
        mOpenglEsVersion = manager.getOpenglEsVersion();
        mPriority = Process.THREAD_PRIORITY_DISPLAY;
        mWeakCamManager = new WeakReference<JXCameraManager>(manager);
        mWeakRenderListener = new WeakReference<CameraRenderListener>(listener);

        mBeautyParam = new FilterParams();
        mRenderManager = new JXRenderManager();
        mRenderManager.setCallBack(this);

        mThreadStarted = false;
        mFpsCalculation = new FpsCounter();
        mFpsCalculation.setEnabled(false);
    }

    // 这个是对外初始化渲染线程的调用函数
    public void initRenderer() {
        Logger.info(TAG, LogTag + "初始化渲染opengl的线程");
        synchronized (this) {
            // The flag plus the NEW-state check stop a second call from invoking start() again,
            // which Thread would reject with IllegalThreadStateException.
            if (!mThreadStarted && getState() == Thread.State.NEW) {
                start();
                mThreadStarted = true;
            }
        }
    }

    @Override
    public void run() {
        // The looper must be prepared on this thread before any handler can be bound to it.
        Looper.prepare();
        synchronized (this) {
            Logger.info(TAG, LogTag + "开启渲染线程");
            // The looper is published under the monitor so that callers blocked in getLooper see
            // it when woken.
            mLooper = Looper.myLooper();
            notifyAll(); // 唤醒wait方法的线程
        }
        Process.setThreadPriority(mPriority);
        // This call blocks, dispatching messages, until the looper quits, and the lines after it
        // run only then.
        Looper.loop();

        // After the loop ends, pending Runnables get one last run, leftover messages are
        // discarded, and GL resources are freed on the thread that owns the EGL context.
        getHandler().handleQueueEvent();
        getHandler().removeCallbacksAndMessages(null);
        release();
        mThreadStarted = false;
        Logger.info(TAG, "Thread has delete!");
    }

    @NonNull
    public JXCameraRenderHandler getHandler() {
        // Created lazily on first use, and bound to this thread's looper. The calling thread
        // blocks in getLooper until run() publishes it.
        if (mHandler == null) {
            mHandler = new JXCameraRenderHandler(getLooper(), this);
        }
        return mHandler;
    }

    // 外部 开启GL线程后，拿到这个对象(opengl es工作线程的Looper对象)
    private Looper getLooper() {
        // Before start() or after the thread ends there is no looper to wait for, so null is
        // returned at once.
        if (!isAlive()) {
            return null;
        }

        synchronized (this) {
            // The loop guards against spurious wakeups and stops if the thread dies before
            // publishing, while an interrupt is ignored and waiting resumes.
            while (isAlive() && mLooper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return mLooper;
    }

    // 维护 mWindowSurface，涉及到OPENGL ES渲染，和OPENGL的销毁
    public void onSurfaceDestroyed() {
        Handler mHandler = getHandler();
        // Msg_Destroy calls release(), which frees the GL resources while the thread and its
        // looper keep running.
        mHandler.sendMessage(mHandler.obtainMessage(Msg_Destroy));
    }

    public void bind_bindInputSurfaceTexture(@NonNull SurfaceTexture mPreviewOutputTexture) {
        Handler mHandler = getHandler();
        Message message = mHandler.obtainMessage(Msg_Texture_bindInputSurfaceTexture);
        message.obj = mPreviewOutputTexture;
        mHandler.sendMessage(message);
    }

    /**
     * Runs on the render thread and only records the texture. The GL attach is deferred to the
     * next frame, after an EGL context has been made current.
     */
    public void bind_m_bindInputSurfaceTexture(@NonNull SurfaceTexture surfaceTexture) {
        //========设置当前屏幕(SurfaceTexture)
        synchronized (this) {
            Logger.info(TAG, LogTag + "渲染管理类绑定PreviewOutputTexture完成");
            mWeakSurfaceTexture = new WeakReference<>(surfaceTexture);
            mNeedToAttach = true;
        }
    }

    /**
     * 涉及到OPENGL函数
     *
     * 1. 切换滤镜，切换输入滤镜的纹理，输出到opengl 主纹理对象当中
     */
    public void filter_changeCustomFilter(Item filterItem) {
        Handler mHandler = getHandler();
        Message message = mHandler.obtainMessage(Msg_Filter_Change);
        message.obj = filterItem;
        mHandler.sendMessage(message);
    }

    /**
     * 1. 切换滤镜走这里
     */
    public void filter_m_changeCustomFilter(Object filterItem) {
        // Null items are ignored, and any non-Item object would fail the cast below.
        if (filterItem == null) {
            return;
        }
        Item item = (Item) filterItem;
        if (mRenderManager != null) {
            mRenderManager.filter_changeCustomFilter(item);
        }
    }

    /**
     * 涉及到OPENGL函数
     */
    public void filter_closeCustomFilter() {
        Handler mHandler = getHandler();
        mHandler.sendMessage(mHandler.obtainMessage(Msg_Filter_Close));
    }

    /**
     * 1. 关闭滤镜走这里
     */
    public void filter_m_closeCustomFilter() {
        if (mRenderManager != null) {
            mRenderManager.filter_closeCustomFilter();
        }
    }

    /**
     * 涉及到OPENGL函数
     */
    public void beauty_openBeautyFilter() {
        Handler mHandler = getHandler();
        mHandler.sendMessage(mHandler.obtainMessage(Msg_Beauty_Open));
    }

    /**
     * 涉及到OPENGL函数
     */
    public void beauty_m_openBeautyFilter() {
        if (mRenderManager != null) {
            mRenderManager.beauty_openBeautyFilter();
        }
    }

    /**
     * 涉及到OPENGL函数
     */
    public void beauty_closeBeautyFilter() {
        Handler mHandler = getHandler();
        mHandler.sendMessage(mHandler.obtainMessage(Msg_Beauty_Close));
    }

    /**
     * 涉及到OPENGL函数
     */
    public void beauty_m_closeBeautyFilter() {
        if (mRenderManager != null) {
            mRenderManager.beauty_closeBeautyFilter();
        }
    }

    // 关于滤镜美白那一块的参数
    public void updateFiltersParam(FilterState filterState) {
        // Calls the render manager directly on the caller's thread, without going through the
        // handler.
        mRenderManager.updateFiltersParam(filterState);
    }

    public void requestRender() {
        // Each call posts its own Msg_Render, so requests are not merged and each produces one
        // onDrawFrame.
        getHandler().sendEmptyMessage(Msg_Render);
    }

    /**
     * Invoked to draw the current frame.
     * <p/>
     * This method is responsible for drawing the current frame.
     */
    public void onDrawFrame() {
        // Frames are skipped until resetPreviewSizeAbout has created the EglCore and a camera
        // SurfaceTexture is bound and still reachable.
        if (mEglCore == null || mWeakSurfaceTexture == null || mWeakSurfaceTexture.get() == null) {
            Logger.warn(TAG, LogTag + "渲染一帧数据失败 - 不确定是否异常，可能在相机启动或者关闭过程中出现");
            return;
        }

        // Without a window surface (native-preview mode), the context is made current with none,
        // and only the offscreen input pass below runs.
        if (mWindowSurface != null) {
            mWindowSurface.makeCurrent();
        } else {
            mEglCore.makeCurrent(null);
        }

        long timestamp;
        // Takes the same lock as bind_m_bindInputSurfaceTexture. On API 26+ a released
        // SurfaceTexture is detected and the frame is dropped before updateTexImage is called.
        synchronized (this) {
            SurfaceTexture surfaceTexture = mWeakSurfaceTexture.get();
            if (SdkVersion.isSdkAtLeast26() && surfaceTexture.isReleased()) {
                Logger.warn(TAG, LogTag + "surfaceTexture已经被释放，不做当前帧的渲染");
                return;
            }
            updateSurfaceTexture(surfaceTexture);
            // Timestamp of the frame just latched, forwarded with both listener callbacks.
            timestamp = surfaceTexture.getTimestamp();
        }

        if (mInputTexture != -1) {
            if (mWindowSurface != null) {
                // The full pipeline draws to the screen and swapBuffers presents it. The other
                // branch only runs the input filter and presents nothing.
                mCurrentTexture = mRenderManager.drawFrame(mInputTexture, mMatrix);
                mWindowSurface.swapBuffers();
            } else {
                mCurrentTexture = mRenderManager.drawInputFilter(mInputTexture, mMatrix);
            }

            CameraRenderListener listener = mWeakRenderListener.get();
            if (listener != null) {
                // The gesture pass runs only when a listener exists, and its output goes out with
                // the follow sizes. The record callback gets mCurrentTexture at preview sizes, and
                // only when a window surface exists.
                int currentTexture = mRenderManager.drawGestureRecognitionFilter(mCurrentTexture);
                listener.cameraRender_onTextureFrameAvailable(currentTexture,
                        mRenderManager.getFollowTextureWidth(),
                        mRenderManager.getFollowTextureHeight(),
                        timestamp);

                if (mWindowSurface != null) {
                    int x = mRenderManager.getPreviewTextureWidth();
                    int y = mRenderManager.getPreviewTextureHeight();
                    listener.cameraRender_onRecordFrameAvailable(mCurrentTexture, x, y, timestamp);
                }
            }
        } else {
            Logger.warn(TAG, LogTag + "渲染一帧数据失败 - 输入滤镜纹理对象mInputTexture 为空");
        }
    }

    // 渲染线程的
    private void updateSurfaceTexture(@NonNull SurfaceTexture surfaceTexture) {
        //======attachTexture
        if (mNeedToAttach) {
            Logger.info(TAG, LogTag + "PreviewOutputTexture 绑定 输入滤镜纹理对象mInputTexture");
            // A rebind deletes the previous input texture before creating a new one, so textures
            // from earlier bindings are not kept.
            if (mInputTexture != -1) {
                GlUtils.deleteTexture(mInputTexture);
            }
            mInputTexture = GlUtils.createTexture();
            surfaceTexture.attachToGLContext(mInputTexture);
            mNeedToAttach = false;
        }
        //====update tex image
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mMatrix);
    }

    public void getCaptureFrame() {
        // Posts no message of its own, so the capture runs at the start of whichever message is
        // handled next, ahead of that message's own work.
        queueEvent(this::m_getCaptureFrame);
    }

    private void m_getCaptureFrame() {
        mRenderManager.m_getCaptureFrame();
    }

    @Override
    public void renderM_capturePicture(ByteBuffer byteBuffer, int x, int y) {
        if (mWeakRenderListener == null) {
            return;
        }

        CameraRenderListener listener = mWeakRenderListener.get();
        if (listener != null) {
            listener.cameraRender_onCapture(byteBuffer, x, y);  // 抓取图片
        }
    }

    @Override
    public void renderM_willResetPreviewSize(JXRenderWillResetParam param) {
        if (mWeakRenderListener == null) {
            return;
        }

        CameraRenderListener listener = mWeakRenderListener.get();
        if (listener != null) {
            listener.cameraRender_willResetPreviewSize(param);
        }
    }

    public void queueEvent(@NonNull Runnable r) {
        getHandler().queueEvent(r);
    }

    // 释放离屏渲染对象
    public void release() {
        Logger.info(TAG, LogTag + "释放滤镜所有资源");

        // The window surface is made current before the deletions below so they act on this
        // context. A failure is only logged so that release continues.
        if (mWindowSurface != null) {
            try {
                mWindowSurface.makeCurrent();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        if (mWeakSurfaceTexture != null) {
            // Drops only this reference, and onDrawFrame then skips frames until a new texture is
            // bound.
            mWeakSurfaceTexture.clear();  // 清除指定的对象
        }

        if (mInputTexture != -1) {
            GlUtils.deleteTexture(mInputTexture);  // 删除输入滤镜纹理对象
            // Resetting to -1 keeps a repeated release from deleting the texture again and lets a
            // later bind create a fresh one.
            mInputTexture = -1;
        }

        if (mRenderManager != null) {
            mRenderManager.release();  // 释放所有滤镜资源
        }

        //=======window surface
        releaseWindowSurface();

        //=====egl core
        if (mEglCore != null) {
            // Released last, after the surfaces and textures that depend on it. Nulling it makes
            // onDrawFrame skip and makes the next reset create a new context.
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * 释放主预览的WindowSurface
     */
    public void releaseWindowSurface() {
        // Repeated calls are harmless because the field is nulled after release.
        if (mWindowSurface != null) {
            Logger.info(TAG, LogTag + "当前WindowSurface对象(mWindowSurface变量)不是空的，🍎真实释放mWindowSurface变量");
            mWindowSurface.release();
            mWindowSurface = null;
        }
    }

    // 释放主预览的OPENGL 的WindowSurface
    public void releaseWindowSurfaceInHandler() {
        Message message = new Message();
        message.what = Msg_WindowSurface_Release;
        getHandler().sendMessage(message);
    }

    /**
     * session中的设备信息变化，例如宽或者高，则需要重新配置opengl
     */
    public void resetPreviewSizeInHandler(@NonNull JXRenderResetPreviewSizeParam params) {
        Message message = new Message();
        message.what = Msg_Texture_Change;
        message.obj = params;
        getHandler().sendMessage(message);
    }

    /**
     * 1. 使用的设备信息变化，例如镜头变化，预览分辨率变化，则重新设置主预览(WindowSurface，展示窗口)
     */
    public void resetPreviewSizeAbout(@NonNull JXRenderResetPreviewSizeParam params) {
        Logger.info(TAG, LogTag + "session使用了新的分辨率，将重新创建DisplaySurface、修改滤镜尺寸、录制视频尺寸等");
        Logger.info(TAG, LogTag + "滤镜和输出滤镜的宽度："+params.filterAndOutputFilterWidth + " 高度：" + params.filterAndOutputFilterHeight);
        Logger.info(TAG, LogTag + "session使用的分辨率宽度："+params.previewWidth + " 高度：" + params.previewHeight);
        Logger.info(TAG, LogTag + "是不是使用原生预览：" + params.isHaveToNeedVideoNativePreview);

        // Records whether the context is new, because only a new context is handed to the manager
        // below.
        boolean m_needInitGL = false;
        if (mEglCore == null) {
            Logger.info(TAG, LogTag + "EglCore是空的，开始创建EglCore" + " 当前手机使用的openglEs版本是：" + mOpenglEsVersion);
            mEglCore = new EglCore(null,
                    mOpenglEsVersion,
                    false
            );

            m_needInitGL = true;
        } else {
            m_needInitGL = false;
            Logger.info(TAG, LogTag +"EglCore不是空的，不需要重新创建EglCore");
        }

        // Example: with native preview the app does not draw to the screen, so any existing
        // WindowSurface is released and onDrawFrame takes the offscreen branch. Without native
        // preview a window surface is created or kept.
        if (!params.isHaveToNeedVideoNativePreview) {
            //不使用 native preview，则需要创建 window surface，构建主预览
            this.createDisplaySurface(
                    mEglCore,
                    params.previewSurfaceObj,
                    params.filterAndOutputFilterWidth,
                    params.filterAndOutputFilterHeight
            );
        } else {
            //否则要释放掉已经存在的 window surface
            this.releaseWindowSurface();

            mEglCore.makeCurrent(null);
        }

        //============================ 初始化滤镜相关的资源
        JXCameraManager camManager = mWeakCamManager.get();
        // If the manager is gone, the reset stops after the surface work, so the render manager is
        // not re-initialised or resized and the listener hears no completion.
        if (camManager == null) {
            Logger.warn(TAG, LogTag + "JXCameraManager is null, skip preview size reset");
            return;
        }
        // init runs on every reset, not only when the EglCore is new.
        mRenderManager.init(camManager.getContext());

        if (m_needInitGL == true) {
            Logger.info(TAG, LogTag +  "EglCore创建的EGLContext()共享给外部进行绑定");
            // Sharing happens once per EglCore: after release() clears it, the next reset creates
            // and shares a new one.
            camManager.onBindSharedContext(mEglCore.eglContext);
        }

        // ======== 滤镜相关(真实分辨率 / 预览分辨率 / 获取特征码的分辨率)
        mRenderManager.resetPreviewSize(params.filterAndOutputFilterWidth,
                params.filterAndOutputFilterHeight,
                params.previewWidth,
                params.previewHeight,
                params.followPreviewWidth,
                params.followPreviewHeight
        );

        // The completion callback fires only after the render manager has been resized.
        CameraRenderListener listener = mWeakRenderListener.get();
        if (listener != null) {
            listener.cameraRender_resetPreviewSizeComplete(params);
        }
    }

    /**
     * 配置新的主预览Surface
     */
    private void createDisplaySurface(EglCore eglCore, @NonNull JXPreviewSurfaceObj previewSurface, int newWidth, int newHeight) {
        // Every call pauses the render thread for 100 ms, even when the size is unchanged and
        // nothing gets recreated.
        SystemClock.sleep(100);
        if (mWindowSurface != null) {
            int width = mWindowSurface.getWidth();
            int height = mWindowSurface.getHeight();
            Logger.info(TAG, LogTag +"当前WindowSurface的宽高：" + width + "x" + height + " 参数宽高：" + newWidth + "x" + newHeight);
            // Example: a surface at 1080x1920 with a new size of 1080x1920 is kept and made
            // current, while a new size of 1920x1080 releases it and builds a new one.
            if (width == newWidth && height == newHeight) {
                Logger.info(TAG, LogTag +"当前WindowSurface的宽高和参数的宽高相等，不重新创建WindowSurface对象(mWindowSurface变量)");
                mWindowSurface.makeCurrent();
                return;
            }

            this.releaseWindowSurface();
        }

        Logger.info(TAG, LogTag +"将重新创建和预览组件的SurfaceTexture关联的WindowSurface(mWindowSurface变量)");
        ///注意: 当前必须在eglContext所属线程中
        Logger.info(TAG, LogTag +"预览组件的surfaceTexture调用方法setDefaultBufferSize修改自身的尺寸, 修改的宽度："+ newWidth + " 高度：" + newHeight);
        // The buffer size is set before the WindowSurface is created, so the EGL surface is built
        // at newWidth x newHeight.
        previewSurface.setDefaultBufferSize(newWidth, newHeight);  //// 修改当前预览组件的宽高

        Logger.info(TAG, LogTag +"开始创建新的WindowSurface");
        mWindowSurface = new WindowSurface(eglCore, previewSurface.getSurface(), false);
        mWindowSurface.makeCurrent();
        Logger.info(TAG, LogTag +"创建新的WindowSurface成功");

        // Global GL state is set each time a window surface is created, and depth testing and
        // back-face culling stay enabled for later draws on this context.
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }
}
