/*
 * Runs a camera preview through a chain of OpenGL ES 2.0 filters and can capture one processed
 * frame as RGBA bytes. Each drawFrame call passes the external texture through the input filter,
 * which applies the transform matrix. When beauty or custom filters are active, the frame is then
 * scaled to a fixed working size and run through those filters. The result is drawn into the
 * surface viewport by the output filter. On request, the capture filter also renders the frame,
 * and a one-shot listener reads its pixels back to the weakly held callback. init creates the
 * coordinate buffers, the base filters and the fixed sizes, and resetPreviewSize then sizes the
 * framebuffers. The isNeedTakePicture flag links m_getCaptureFrame to the next drawFrame. release
 * tears everything down and lets init run again.
 */
package com.pelrono.dratanix.managers.render;

import android.content.Context;
import android.opengl.GLES20;

import com.pelrono.dratanix.activitys.camerapage.album.albumpreview.AlbumPreviewLogger;
import com.pelrono.dratanix.managers.render.other.JXRenderWillResetParam;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import plainfilter.PlainFilterData;
import datafilter.DataDrivenGLFilter;
import filterdata.FilterData;
import glutils.GLCoordinates;
import glutils.GLUtils;
import device.DeviceUtils;
import glfilter.GLImageFilter;
import glfilter.GLInputImageFilter;
import beauty.BeautyFilter;
import app.gl.Logger;
import filtermodel.CustomFilter;
import filtermodel.FilterParams;
import lookupfilter.LookupFilterData;

/**
 * The GLES20 calls here act on whatever GL context is current, so drawFrame, drawInvertFrame and
 * the sizing methods belong on the thread that owns the preview's GL context.
 */
public class JXRenderManager {

    private static final String TAG = JXRenderManager.class.getSimpleName();

    private static final String LogTag = "渲染管线管理类 - ";

    /**
     * Two hooks to the owner: one receives the pixels of a captured frame, and the other may edit
     * the reset parameters before resetPreviewSize reads them.
     */
    public interface JXRenderManagerCallBack {

        /**
         渲染管理类 - 拍照读取到一帧图片数据后回调
         */
        void renderM_capturePicture(ByteBuffer mImageBuffer, int width, int height);

        /**
         管线重置前回调
         */
        void renderM_willResetPreviewSize(JXRenderWillResetParam param);
    }

    /**
     * The delegate is held weakly, so it may be collected at any time; every use checks get() for
     * null before calling it.
     */
    private WeakReference<JXRenderManagerCallBack> mWeakReferenceCallBack = null;

    /**
     这个对象是是一个弱引用

     @param delegate 一个遵守 JXRenderManagerCallBack 协议的代理对象
     */
    public void setCallBack(JXRenderManagerCallBack delegate) {
        // Each call replaces the previous delegate; passing null leaves a reference whose get() is
        // null, which silences both callbacks.
        mWeakReferenceCallBack = new WeakReference<>(delegate);
    }

    /** 输入滤镜：接收外部纹理 */
    private GLInputImageFilter mInputFilter;
    /** 输出滤镜：数据输出到GLSurfaceView */
    private GLImageFilter mOutputFilter;
    /** 美颜滤镜：美颜处理 */
    private BeautyFilter mBeautyFilter;
    /** 自定义滤镜 */
    private GLImageFilter otherFilter;
    /**
     * The CustomFilter that otherFilter was built from; it is set and cleared together with
     * otherFilter in filter_changeCustomFilter and filter_closeCustomFilter.
     */
    private CustomFilter otherFilterModel;
    /** 拍照滤镜 */
    private GLImageFilter mGetPictureFilter;
    /** Invert滤镜 */
    private GLImageFilter mInvertFilter;
    /** 缩小纹理滤镜：在启用美颜或自定义滤镜时使用 */
    private GLImageFilter mScaleFilter;

    private Context mContext;

    // 预览分辨率
    private int mPreviewTextureWidth;
    /**
     * Set by resetPreviewSize. These sizes drive the input and capture filters and the
     * glReadPixels rectangle, so a captured buffer always matches them.
     */
    private int mPreviewTextureHeight;

    // 上下颠倒滤镜的分辨率
    private int mFollowTextureWidth;
    /**
     * Fixed in init, at 768x1024 on large screens and 720x1280 otherwise; only the invert filter
     * uses this size.
     */
    private int mFollowTextureHeight;

    // 显示分辨率(GLSurfaceView大小)
    private int mGLSurfaceX = 0;
    /**
     * Origin of the output viewport. resetPreviewSize fills it with 0 unless the callback changes
     * the parameter object.
     */
    private int mGLSurfaceY = 0;
    private int mGLSurfaceWidth;
    private int mGLSurfaceHeight;

    // 功能滤镜大小
    private int mFilterWidth;
    /**
     * Working size for the scale, beauty and custom filters, with the same values as the follow
     * size. Those stages therefore run at 720x1280 (or 768x1024) whatever the preview resolution,
     * for example a 1080x1920 preview. The values stay 0 until init runs.
     */
    private int mFilterHeight;

    /**
     * Capture request flag: m_getCaptureFrame sets it, and the next drawFrame clears it at once,
     * so one request yields one capture.
     */
    private boolean isNeedTakePicture = false;

    // 顶点坐标缓冲区 - 输出显示用
    private FloatBuffer mDisplayVertexBuffer;
    // 纹理坐标缓冲区 - 输出显示用
    private FloatBuffer mDisplayTextureBuffer;
    // 顶点坐标缓冲区 - 滤镜处理用
    private FloatBuffer mVertexBuffer;
    // 纹理坐标缓冲区 - 滤镜处理用
    private FloatBuffer mTextureBuffer;
    // 上下颠倒的纹理坐标缓冲区，用于上下颠倒滤镜
    private FloatBuffer mTextureInvertBuffer;

    /**
     * Supplies beautyLevel each frame and receives the beauty and custom enabled flags. It must be
     * set through updateFiltersParam before the open, close or change methods run, because they
     * dereference it without a check.
     */
    private FilterParams mFiltersParam;

    public void updateFiltersParam(FilterParams filtersParam) {
        this.mFiltersParam = filtersParam;
    }

    public int getPreviewTextureWidth() {
        return mPreviewTextureWidth;
    }

    public int getPreviewTextureHeight() {
        return mPreviewTextureHeight;
    }

    public int getDisplayWidth() {
        return mGLSurfaceWidth;
    }

    public int getDisplayHeight() {
        return mGLSurfaceHeight;
    }

    public int getFollowTextureWidth() {
        return mFollowTextureWidth;
    }

    public int getFollowTextureHeight() {
        return mFollowTextureHeight;
    }

    /** 初始化所有渲染管线 */
    public void init(Context context) {

        // A non-null mContext marks the pipeline as built. release sets it back to null, which is
        // what allows init to run again.
        if (this.mContext != null) {
            Logger.info(TAG, LogTag + "管线相关资源已经初始化，不再进行初始化");
            return;
        }

        Logger.info(TAG, LogTag + "管线相关资源还没有进行初始，现在进行初始化");

        // Buffers and filters are built before mContext is set. The filters take the context
        // passed in, not the field.
        this.initBuffers();

        this.initFilters(context);

        this.mContext = context;
        // The fixed sizes depend only on the large-screen check, so they don't change between init
        // and release.
        this.mFollowTextureWidth = DeviceUtils.isLargeScreen() ? 768 : 720;
        this.mFollowTextureHeight = DeviceUtils.isLargeScreen() ? 1024 : 1280;
        this.mFilterWidth = !DeviceUtils.isLargeScreen() ? 720 : 768;
        this.mFilterHeight = !DeviceUtils.isLargeScreen() ? 1280 : 1024;
    }

    private void initBuffers() {

        // 清空所有的缓冲区
        this.releaseBuffers();

        Logger.info(TAG, LogTag  + "初始化顶点坐标缓冲区，纹理坐标缓存区，上下颠倒的纹理坐标缓存区等");

        // These three buffers cover the offscreen stages: a full-quad vertex buffer, default
        // texture coordinates, and inverted texture coordinates for drawInvertFrame. The display
        // buffers are created later, in resetPreviewSize.
        this.mVertexBuffer = GLUtils.createFloatBuffer(GLCoordinates.DEFAULT_VERTEX_COORDS);
        this.mTextureBuffer = GLUtils.createFloatBuffer(GLCoordinates.DEFAULT_TEXTURE_COORDS);
        this.mTextureInvertBuffer = GLUtils.createFloatBuffer(GLCoordinates.INVERT_TEXTURE_COORDS);
    }

    private void initFilters(Context context) {

        // Any filters left from an earlier build are released first.
        this.releaseFilters();

        Logger.info(TAG, LogTag + "初始化输入滤镜 | 输出滤镜 | 获取拍照一帧数据滤镜 | 缩小纹理滤镜等");

        // Only the five fixed filters are built here. The beauty and custom filters are created on
        // demand by beauty_openBeautyFilter and filter_changeCustomFilter.
        this.mInputFilter = new GLInputImageFilter(context);
        this.mOutputFilter = new GLImageFilter(context);
        this.mGetPictureFilter = new GLImageFilter(context);
        this.mInvertFilter = new GLImageFilter(context);
        this.mScaleFilter = new GLImageFilter(context);

    }

    /** 释放所有的资源 */
    public void release() {
        Logger.info(TAG, LogTag + "开始释放管线所有的资源");

        this.releaseBuffers();

        this.releaseFilters();

        // Clearing the context marks the manager as uninitialised, so a later init rebuilds the
        // buffers and filters.
        this.mContext = null;
    }

    /** 释放所有缓冲区资源 */
    private void releaseBuffers() {
        Logger.info(TAG, LogTag + "释放所有坐标缓冲区资源");

        // 清空所有的缓冲区
        if (this.mVertexBuffer != null) {
            // FloatBuffer.clear only resets position and limit. Dropping the reference is what
            // releases the buffer.
            this.mVertexBuffer.clear();
            this.mVertexBuffer = null;
        }
        if (this.mTextureBuffer != null) {
            this.mTextureBuffer.clear();
            this.mTextureBuffer = null;
        }
        if (this.mDisplayVertexBuffer != null) {
            this.mDisplayVertexBuffer.clear();
            this.mDisplayVertexBuffer = null;
        }
        if (this.mDisplayTextureBuffer != null) {
            this.mDisplayTextureBuffer.clear();
            this.mDisplayTextureBuffer = null;
        }
    }

    /** 释放所有的滤镜资源 */
    private void releaseFilters() {
        Logger.info(TAG, LogTag + "释放所有滤镜资源");

        if (this.mInputFilter != null) {
            this.mInputFilter.release();
            this.mInputFilter = null;
        }

        if (this.mOutputFilter != null) {
            this.mOutputFilter.release();
            this.mOutputFilter = null;
        }

        if (this.mScaleFilter != null) {
            this.mScaleFilter.release();
            this.mScaleFilter = null;
        }

        if (this.mBeautyFilter != null) {
            this.mBeautyFilter.release();
            this.mBeautyFilter = null;
        }

        if (this.otherFilter != null) {
            this.otherFilter.release();
            this.otherFilter = null;
        }

        if (this.mGetPictureFilter != null) {
            this.mGetPictureFilter.release();
            this.mGetPictureFilter = null;
        }

        if (this.mInvertFilter != null) {
            this.mInvertFilter.release();
            this.mInvertFilter = null;
        }

        if (this.otherFilterModel != null) {
            this.otherFilterModel = null;        }
    }

    /** 重新修改预览分辨率大小 */
    public void resetPreviewSize(int surfacePreviewWidth, int surfacePreviewHeight, int previewWidth, int previewHeight) {
        Logger.info(TAG, LogTag + "管线将修改各个滤镜的尺寸");

        // 渲染管线管理类 - 管线重置前回调
        JXRenderWillResetParam willResetParam = new JXRenderWillResetParam();
        // The parameter starts as the caller's sizes with origin 0,0 and null display coordinate
        // arrays. Null arrays later mean the default coordinates are used.
        willResetParam.previewWidth = previewWidth;
        willResetParam.previewHeight = previewHeight;
        willResetParam.surfaceTextureX = 0;
        willResetParam.surfaceTextureY = 0;
        willResetParam.surfaceTextureWidth = surfacePreviewWidth;
        willResetParam.surfaceTextureHeight = surfacePreviewHeight;

        // The delegate runs synchronously before any field is read, so whatever it writes into the
        // parameter object, such as a smaller surface size or custom vertex arrays, is what gets
        // stored.
        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            Logger.info(TAG, LogTag + "调用代理，让外部可以修改滤镜尺寸宽高，顶点坐标等默认参数");
            mWeakReferenceCallBack.get().renderM_willResetPreviewSize(willResetParam);
        }

        /// 临时用来保存是否需要重新修改滤镜尺寸的参数：如果为true则需要重新修改滤镜的尺寸
        boolean resizeFilters = false;

        // 0.判断预览分辨率宽高，x, y, 和GLSurfaceView的宽高以及x, y，是否发生了变化
        int oldPreviewWidth = this.mPreviewTextureWidth;
        int oldPreviewHeight = this.mPreviewTextureHeight;
        int oldGLSurfaceX = this.mGLSurfaceX;
        int oldGLSurfaceY = this.mGLSurfaceY;
        int oldGLSurfaceWidth = this.mGLSurfaceWidth;
        int oldGLSurfaceHeight = this.mGLSurfaceHeight;

        // The stored sizes are overwritten even when resizing is cancelled later, so they always
        // reflect the most recent call.
        this.mPreviewTextureWidth = willResetParam.previewWidth;
        this.mPreviewTextureHeight = willResetParam.previewHeight;
        this.mGLSurfaceX = willResetParam.surfaceTextureX;
        this.mGLSurfaceY = willResetParam.surfaceTextureY;
        this.mGLSurfaceWidth = willResetParam.surfaceTextureWidth;
        this.mGLSurfaceHeight = willResetParam.surfaceTextureHeight;

        // A change in any of the six values marks a resize. For example, a preview that goes from
        // 1280x720 to 1920x1080 sets the flag.
        if (oldPreviewWidth != this.mPreviewTextureWidth || oldPreviewHeight != this.mPreviewTextureHeight ||
            oldGLSurfaceX != this.mGLSurfaceX || oldGLSurfaceY != this.mGLSurfaceY ||
            oldGLSurfaceWidth != this.mGLSurfaceWidth || oldGLSurfaceHeight != this.mGLSurfaceHeight) {
            resizeFilters = true;
        }

        Logger.info(TAG, LogTag + "最终管线需要使用的参数： --------------------------------------");
        Logger.info(TAG, LogTag + "用于输入滤镜，拍照滤镜的分辨率宽度(mPreviewTextureWidth)：" +
            this.mPreviewTextureWidth + " 分辨率高度(mPreviewTextureHeight)：" +
            this.mPreviewTextureHeight);
        Logger.info(TAG, LogTag + "用于输出滤镜的起始位置x(mGLSurfaceX)：" + this.mGLSurfaceX +
            " y(mGLSurfaceY)：" + this.mGLSurfaceY);
        Logger.info(TAG, LogTag + "用于输出滤镜的分辨率宽度(mGLSurfaceWidth)：" + this.mGLSurfaceWidth +
            " 分辨率高度(mGLSurfaceHeight)：" + this.mGLSurfaceHeight);
        Logger.info(TAG, LogTag + "---------------------------------------------------------");

        // 1.判断openGL世界坐标系顶点数据，纹理坐标系数据是否发生改变
        // 如果不一样，则重新创建缓冲区资源，并更新最新的数据,
        // 如果一样，则什么都不做
        float[] displayVertexArray = GLCoordinates.DEFAULT_VERTEX_COORDS;
        // A null array in the parameter falls back to the default full-screen vertices; the
        // texture coordinates below follow the same rule.
        if (willResetParam.displayVertexBuffer != null) {
            displayVertexArray = willResetParam.displayVertexBuffer;
        }
        // On the first call after init or release this buffer is null, so it is built here and a
        // resize is forced.
        if (this.mDisplayVertexBuffer == null) {
            Logger.info(TAG, LogTag + "openGL世界坐标系顶点缓冲区还没有创建，现在创建");
            this.mDisplayVertexBuffer = GLUtils.createFloatBuffer(displayVertexArray);
            resizeFilters = true;
        } else {
            // 判断缓冲区的顶点数据和当前最新的顶点数据是否一致
            if (GLUtils.isBufferEqual(this.mDisplayVertexBuffer, displayVertexArray)) {
                // 要求设置的缓冲区和原始缓冲区一样，不需要进行重新创建的操作
                Logger.info(TAG, LogTag + "openGL世界坐标系顶点缓冲区已经创建，而且和当前要求的缓冲区相同，不进行重新创建操作");
            } else {
                // isBufferEqual compares contents, so a new array with the same values keeps the
                // current buffer. Only a real difference rebuilds the buffer and forces a resize.
                Logger.info(TAG, LogTag + "openGL世界坐标系顶点缓冲区已经创建，但和当前要求的缓冲区不一致，需要释放然后重新创建");
                // 要求的缓冲区，和原始缓冲区不一致，进行重新创建操作
                if (this.mDisplayVertexBuffer != null) {
                    this.mDisplayVertexBuffer.clear();
                    this.mDisplayVertexBuffer = null;
                }
                this.mDisplayVertexBuffer = GLUtils.createFloatBuffer(displayVertexArray);
                resizeFilters = true;
            }
        }

        // 纹理坐标系
        float[] displayTextureArray = GLCoordinates.DEFAULT_TEXTURE_COORDS;
        if (willResetParam.displayTextureBuffer != null) {
            displayTextureArray = willResetParam.displayTextureBuffer;
        }
        if (this.mDisplayTextureBuffer == null) {
            Logger.info(TAG, LogTag + "openGL纹理坐标系纹理缓冲区还没有创建，现在创建");
            this.mDisplayTextureBuffer = GLUtils.createFloatBuffer(displayTextureArray);
            resizeFilters = true;
        } else {
            // 判断缓冲区的纹理数据和当前最新的纹理数据是否一致
            if (GLUtils.isBufferEqual(this.mDisplayTextureBuffer, displayTextureArray)) {
                // 要求设置的缓冲区和原始缓冲区一样，不需要进行重新创建的操作
                Logger.info(TAG, LogTag + "openGL纹理坐标系纹理缓冲区已经创建，而且和当前要求的缓冲区相同，不进行重新创建操作");
            } else {
                Logger.info(TAG, LogTag + "openGL纹理坐标系纹理缓冲区已经创建，但和当前要求的缓冲区不一致，需要释放然后重新创建");
                // 要求的缓冲区，和原始缓冲区不一致，进行重新创建操作
                if (this.mDisplayTextureBuffer != null) {
                    this.mDisplayTextureBuffer.clear();
                    this.mDisplayTextureBuffer = null;
                }
                this.mDisplayTextureBuffer = GLUtils.createFloatBuffer(displayTextureArray);
                resizeFilters = true;
            }
        }

        // A zero dimension cancels resizing, so framebuffers are never sized to zero. For example,
        // a 1080x0 surface skips resizing but stores the 0. A later call with 1080x1920 then
        // differs from that stored value and triggers the resize.
        if (this.mPreviewTextureWidth == 0 ||
            this.mPreviewTextureHeight == 0 ||
            this.mGLSurfaceWidth == 0 ||
            this.mGLSurfaceHeight == 0) {
            resizeFilters = false;
        }

        // 如果以上参数有发生改变的地方，则重新修改滤镜的尺寸
        if (resizeFilters) {
            Logger.info(TAG, LogTag + "管线需要修改各个滤镜的尺寸，因为顶点坐标缓冲区 或者 纹理坐标缓冲区发生了改变");
            // All filters present at this moment are resized. Beauty or custom filters opened
            // later size themselves when they are created.
            this.onFilterSizeChanged();
        } else {
            Logger.info(TAG, LogTag + "管线不需要修改各个滤镜的尺寸，因为顶点坐标缓冲区和纹理坐标缓冲区没有改变");
        }
    }

    /**
     *  1. 不启用美颜也不启用自定义滤镜 - 输入滤镜(对外接口，大小要和预览分辨率一样)和输出滤镜(对外接口，大小要和真实想要的显示出来的Surface大小一样)
     *  2. 只启用美颜 or 只启用自定义滤镜 or 美颜和自定义同时启用 - 输入滤镜(对外接口，大小要和预览分辨率一样)和输出滤镜(对外接口，大小要和真实想要的显示出来的Surface大小一样) 、缩小纹理滤镜(内部数据使用，用于美颜，自定义滤镜处理)
     */
    private void onFilterSizeChanged() {

        // The input and capture filters get the preview size, the scale, beauty and custom filters
        // get the working size, and the invert filter gets the follow size. The output filter only
        // gets a viewport, because it draws to the screen rather than to a framebuffer.
        Logger.info(TAG, LogTag + "管线开始重新修改各个滤镜的尺寸");

        if (this.mInputFilter != null) {
            AlbumPreviewLogger.log(new StringBuilder(LogTag + "滤镜尺寸 - 输入滤镜 - 宽度(mPreviewTextureWidth)：")
                .append(this.mPreviewTextureWidth).append(" 高度："), this.mPreviewTextureHeight, TAG);

            this.mInputFilter.setSize(this.mPreviewTextureWidth, this.mPreviewTextureHeight);
            this.mInputFilter.initFramebuffers(this.mPreviewTextureWidth, this.mPreviewTextureHeight);
        }

        if (this.mScaleFilter != null) {
            AlbumPreviewLogger.log(new StringBuilder(LogTag + "滤镜尺寸 - 纹理缩小滤镜 - 宽度(mFilterWidth)：")
                .append(this.mFilterWidth).append(" 高度："), this.mFilterHeight, TAG);

            this.mScaleFilter.setSize(this.mFilterWidth, this.mFilterHeight);
            this.mScaleFilter.initFramebuffers(this.mFilterWidth, this.mFilterHeight);
        }

        if (this.mBeautyFilter != null) {
            AlbumPreviewLogger.log(new StringBuilder(LogTag + "滤镜尺寸 - 美颜滤镜 - 宽度(mFilterWidth)：")
                .append(this.mFilterWidth).append(" 高度："), this.mFilterHeight, TAG);

            this.mBeautyFilter.setSize(this.mFilterWidth, this.mFilterHeight);
            this.mBeautyFilter.initFramebuffers(this.mFilterWidth, this.mFilterHeight);
        }

        if (this.otherFilter != null) {
            AlbumPreviewLogger.log(new StringBuilder(LogTag + "滤镜尺寸 - 其他滤镜 - 宽度(mFilterWidth)：")
                .append(this.mFilterWidth).append(" 高度："), this.mFilterHeight, TAG);

            this.otherFilter.setSize(this.mFilterWidth, this.mFilterHeight);
            this.otherFilter.initFramebuffers(this.mFilterWidth, this.mFilterHeight);
        }

        if (this.mGetPictureFilter != null) {
            AlbumPreviewLogger.log(new StringBuilder(LogTag + "滤镜尺寸 - 拍照的滤镜 - 宽度(mPreviewTextureWidth)：")
                .append(this.mPreviewTextureWidth).append(" 高度："), this.mPreviewTextureHeight, TAG);

            this.mGetPictureFilter.setSize(this.mPreviewTextureWidth, this.mPreviewTextureHeight);
            this.mGetPictureFilter.initFramebuffers(this.mPreviewTextureWidth, this.mPreviewTextureHeight);
        }

        if (this.mInvertFilter != null) {
            AlbumPreviewLogger.log(new StringBuilder(LogTag + "滤镜尺寸 - 上下颠倒滤镜 - 宽度(mFollowTextureWidth)：")
                .append(this.mFollowTextureWidth).append(" 高度："), this.mFollowTextureHeight, TAG);

            this.mInvertFilter.setSize(this.mFollowTextureWidth, this.mFollowTextureHeight);
            this.mInvertFilter.initFramebuffers(this.mFollowTextureWidth, this.mFollowTextureHeight);
        }

        if (this.mOutputFilter != null) {
            AlbumPreviewLogger.log(new StringBuilder(LogTag + "滤镜尺寸 - 输出滤镜 - 宽度(mGLSurfaceWidth)：")
                .append(this.mGLSurfaceWidth).append(" 高度："), this.mGLSurfaceHeight, TAG);

            // The output filter draws straight to the surface, so only its viewport origin and
            // size are set here.
            this.mOutputFilter.setViewportPosition(this.mGLSurfaceX, this.mGLSurfaceY);
            this.mOutputFilter.setViewportSize(this.mGLSurfaceWidth, this.mGLSurfaceHeight);
        }

        Logger.info(TAG, LogTag + "管线修改各个滤镜的尺寸 完毕");
    }

    /**
     * Opening is idempotent: an existing beauty filter is kept. A new one takes mContext and the
     * working size, so it works before or after a reset, but before init both are unset.
     */
    public void beauty_openBeautyFilter() {
        if (this.mBeautyFilter != null) {
            return;
        }

        BeautyFilter beautyFilter = new BeautyFilter(this.mContext);
        beautyFilter.setSize(this.mFilterWidth, this.mFilterHeight);
        beautyFilter.initFramebuffers(this.mFilterWidth, this.mFilterHeight);
        this.mBeautyFilter = beautyFilter;
        mFiltersParam.setBeautyEnabled(true);
    }

    public void beauty_closeBeautyFilter() {
        if (this.mBeautyFilter != null) {
            BeautyFilter beautyFilter = this.mBeautyFilter;
            this.mBeautyFilter = null;
            beautyFilter.release();
        }
        // The enabled flag is cleared even when no beauty filter existed.
        mFiltersParam.setBeautyEnabled(false);
    }

    /**
     * A null model is ignored and leaves the current custom filter active. Otherwise the current
     * filter is closed first. If the conversion then returns null (an unsupported type, or type 6
     * with a null value), no custom filter remains and the flag stays false from the close.
     */
    public void filter_changeCustomFilter(CustomFilter customFilter) {
        if (customFilter == null) {
            return;
        }

        this.filter_closeCustomFilter();

        FilterData filterData = this.filter_filterModelToFilterData(customFilter);
        if (filterData == null) {
            return;
        }

        DataDrivenGLFilter dataDrivenGLFilter = this.filter_createFilterWithFiltersData(filterData);
        this.otherFilter = dataDrivenGLFilter;
        this.otherFilterModel = customFilter;

        mFiltersParam.setCustomEnabled(true);
    }

    public void filter_closeCustomFilter() {
        this.otherFilterModel = null;
        if (this.otherFilter != null) {
            GLImageFilter otherFilter = this.otherFilter;
            this.otherFilter = null;
            otherFilter.release();
        }

        mFiltersParam.setCustomEnabled(false);
    }

    /**
     * Unlike the resize path, this sets the viewport to the working size as well as the
     * framebuffers.
     */
    public DataDrivenGLFilter filter_createFilterWithFiltersData(FilterData filterData) {
        DataDrivenGLFilter filter = new DataDrivenGLFilter(this.mContext, filterData);
        filter.setSize(this.mFilterWidth, this.mFilterHeight);
        filter.initFramebuffers(this.mFilterWidth, this.mFilterHeight);
        filter.setViewportSize(this.mFilterWidth, this.mFilterHeight);
        return filter;
    }

    /**
     * Type 5 builds PlainFilterData and type 6 builds LookupFilterData; any other type returns
     * null. The two-level parameter maps are then copied with the outer key as the group and the
     * inner key as the name.
     */
    public FilterData filter_filterModelToFilterData(CustomFilter filterModel) {
        FilterData filterData = null;
        if (filterModel.type == 5) {
            filterData = new PlainFilterData();
        }

        if (filterModel.type == 6) {
            Object value = filterModel.value;
            if (value == null) {
                return null;
            }
            // The cast unboxes the Object, so the value must be an Integer; any other type throws
            // ClassCastException.
            int resc = (int)value;

            filterData = new LookupFilterData(resc);
        }

        if (filterData == null) {
            return filterData;
        }

        if (filterModel.stringParams != null) {
            for (String key : filterModel.stringParams.keySet()) {
                HashMap<String, String> vs = filterModel.stringParams.get(key);
                // An inner map that is null throws NullPointerException here; only the outer maps
                // are checked for null.
                for (String key1 : vs.keySet()) {
                    filterData.setStringParam(key, key1, vs.get(key1));
                }
            }
        }

        if (filterModel.objectParams != null) {
            for (String key : filterModel.objectParams.keySet()) {
                HashMap<String, Object> size = filterModel.objectParams.get(key);
                for (String key1 : size.keySet()) {
                    filterData.setObjectParam(key, key1, size.get(key1));
                }
            }
        }

        return filterData;
    }

    /**
     * openGL滤镜渲染
     * @param textureId 需要进行处理的纹理
     * @param matrix openGL转换矩阵
     * @return int 渲染处理完成的图像纹理
     */
    public int drawFrame(int textureId, float[] matrix) {

        // Without the input or output filter, nothing is drawn and the caller gets its own texture
        // back.
        if ( (this.mInputFilter == null || this.mOutputFilter == null)) {
            Logger.error(TAG, LogTag + "错误 - JXRenderManager - 输入或输出滤镜为空！！！");
            return textureId;
        }

        boolean shouldTakePicture = false;

        // 注册前置监听者，处理拍照滤镜的数据
        if (this.isNeedTakePicture) {
            // The flag is cleared before any work, so a request made during this frame waits for
            // the next one.
            this.isNeedTakePicture = false;
            shouldTakePicture = true;

            // The listener is also kept in mGLImageFilterListener until it has run.
            GLImageFilter.GLImageFilterListener grabTextureImage = this.mGLImageFilterListener = new GLImageFilter.GLImageFilterListener() {
                @Override
                public void glImageFilter_onDrawFrameBegin(GLImageFilter imageFilter) {

                }

                @Override
                public void glImageFilter_onDrawFrameAfter(GLImageFilter imageFilter) {
                    // Removing itself makes the listener one-shot; otherwise every later draw of
                    // the capture filter would read pixels again.
                    imageFilter.setListener(null); // 注意，这里的前置监听者一定要清除掉
                    // 绘制一帧完毕
                    int width = mPreviewTextureWidth;
                    int height = mPreviewTextureHeight;
                    ByteBuffer pixelBuffer;
                    // The buffer takes 4 bytes per pixel for RGBA: 1280x720 gives 3,686,400 bytes.
                    // The read starts at 0,0 with the preview size, which is the size the capture
                    // framebuffer was given.
                    pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
                    pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                    GLUtils.checkGlError("glReadPixels");
                    // The position is reset to 0 so the receiver reads from the first pixel.
                    pixelBuffer.rewind();

                    Logger.info(TAG, LogTag + "绘制一帧照片成功");

                    if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
                        // The callback runs on the thread that called drawFrame, inside the
                        // capture filter's draw.
                        mWeakReferenceCallBack.get().renderM_capturePicture(pixelBuffer, width, height);
                    }

                    mGLImageFilterListener = null;
                }
            };
            // Without a capture filter, the request is consumed and no callback fires.
            if (this.mGetPictureFilter != null) {
                this.mGetPictureFilter.setListener(grabTextureImage);
            }
        }

        // 设置输入滤镜的纹理变换矩阵
        this.mInputFilter.setTextureMatrix(matrix);
        // The input filter applies the matrix and renders into its framebuffer. inputTexture keeps
        // this result for the paths that skip the extra stages.
        int currentTexture = this.mInputFilter.process(textureId, this.mVertexBuffer, this.mTextureBuffer);
        int inputTexture = currentTexture;
        GLUtils.checkGlError();

        boolean needMoreProcess = false;
        // Scaling to the working size happens only when at least one extra stage will run.
        if (this.mBeautyFilter != null || this.otherFilter != null) {
            needMoreProcess = true;
        }

        if (needMoreProcess) {
            if (this.mScaleFilter != null) {
                // A glFlush follows each offscreen stage before the next one reads its texture.
                currentTexture = this.mScaleFilter.process(currentTexture, this.mVertexBuffer, this.mTextureBuffer);
                GLES20.glFlush();
            }
        }

        if (this.mBeautyFilter != null) {
            // beautyLevel is read every frame, so a new level shows on the next drawn frame.
            this.mBeautyFilter.setBeautyLevel(this.mFiltersParam.beautyLevel);
            currentTexture = this.mBeautyFilter.process(currentTexture, this.mVertexBuffer, this.mTextureBuffer);
            GLES20.glFlush();
        }

        if (this.otherFilter != null) {
            currentTexture = this.otherFilter.process(currentTexture, this.mVertexBuffer, this.mTextureBuffer);
            GLES20.glFlush();
        }

        if (shouldTakePicture) {
            if (this.mGetPictureFilter != null) {
                // The photo takes the processed texture when extra stages ran and the input
                // texture otherwise. Either way it includes beauty or custom effects but not the
                // display coordinates.
                if (needMoreProcess) {
                    this.mGetPictureFilter.process(currentTexture, this.mVertexBuffer, this.mTextureBuffer);
                } else {
                    this.mGetPictureFilter.process(inputTexture, this.mVertexBuffer, this.mTextureBuffer);
                }
                GLES20.glFlush();
            }
        }

        // The output filter uses the display vertex and texture buffers, so the screen can be
        // cropped or flipped differently from the offscreen stages.
        if (needMoreProcess) {
            this.mOutputFilter.drawToScreen(currentTexture, this.mDisplayVertexBuffer, this.mDisplayTextureBuffer);
        } else {
            this.mOutputFilter.drawToScreen(inputTexture, this.mDisplayVertexBuffer, this.mDisplayTextureBuffer);
        }
        // glFinish blocks until every command issued this frame has completed.
        GLES20.glFinish();

        // Returns the last stage's texture: the input filter's texture when no extra stage ran,
        // otherwise the working-size result of the scale, beauty or custom stage.
        return currentTexture;
    }

    /**
     drawInvertFrame

     @param textureID 纹理ID
     @return 上下颠倒后的纹理
     */
    public int drawInvertFrame(int textureID) {
        // Independent of drawFrame: it renders at the follow size with the inverted texture
        // coordinates. Without the invert filter, the same texture ID comes back.
        if (mInvertFilter != null) {
            textureID = mInvertFilter.process(textureID, mVertexBuffer, mTextureInvertBuffer);
        }
        return textureID;
    }

    /**
     m_getCaptureFrame

     请求在下一帧绘制时获取一帧图像数据
     */
    public void m_getCaptureFrame() {
        // The lock makes the check-and-set atomic between callers of this method, so repeated
        // requests before the next frame collapse into one capture.
        synchronized (this) {
            if (this.isNeedTakePicture) {
                return;
            }
            this.isNeedTakePicture = true;
        }
    }

    /** 渲染处理 - 绘图完毕后调用的代理 */
    private GLImageFilter.GLImageFilterListener mGLImageFilterListener, mGLImageFilterListener2;
}
