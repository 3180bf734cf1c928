/*
 * Runs a camera frame through a chain of OpenGL filters and draws the result into a display region
 * of the current surface. init creates the coordinate buffers and the core filters,
 * resetPreviewSize sizes them (after letting a weakly held callback adjust the sizes and display
 * coordinates), and drawFrame runs them once per frame. Each frame passes through the input
 * filter; only when a beauty or custom filter exists does it also pass through a downscale pass,
 * the beauty filter and then the custom filter, before the output filter draws it. A request from
 * m_getCaptureFrame makes the next drawFrame read the picture filter's pixels back and hand them
 * to the callback. Until init has run, drawFrame returns its input texture unchanged.
 */
package com.pelrono.dratanix.managers.cameraAbout.render;

import android.content.Context;
import android.opengl.GLES20;

import app.filter.basic.BasicFilterData;
import app.filter.data.FilterEvents;
import app.filter.model.FilterState;
import app.filter.model.Item;
import app.filter.param.ParamFilterData;
import app.gl.GlConstants;
import app.gl.GlUtils;
import app.gpu.beauty.OldGrindingBeautyFilter;
import app.gpu.custom.DataGlFilter;
import app.gpu.filter.GlFilter;
import app.gpu.filter.InputGlFilter;
import app.gl.Logger;

import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Set;

/**
 * 渲染管道的管理类，可以对管道中的所有的滤镜进行统一的管理
 */
public class JXRenderManager {
    private static final String TAG = "JXRenderManager";
    private static final String LogTag = "渲染管线管理类 - ";

    /**
     * Doubles as the initialized flag: init does nothing while this is non-null, and release
     * clears it so init can run again.
     */
    private Context mContext;

    //保存着渲染管道所有需要的Buffer
    private FloatBuffer mVertexCoords; // 顶点坐标（和平常的一样）

    private FloatBuffer mTextureCoords;

    /**
     * Passed only to the input filter pass in drawInputFilter.
     */
    private FloatBuffer mInputCameraTextureCoords;  //用于输入滤镜的纹理坐标缓冲区

    /**
     * Passed only to the gesture recognition pass.
     */
    private FloatBuffer mClockwiseRotate90Buffer;   //顺时针旋转90度的纹理坐标

    /**
     * Also the size of the RGBA readback done on capture.
     */
    private int mPreviewTextureWidth; // 用于输入滤镜和拍照滤镜的宽
    private int mPreviewTextureHeight; // 用于输入滤镜和拍照滤镜的高

    /**
     * Handed to the output filter through setOffset; resetPreviewSize starts both at 0 and only
     * the callback can move them.
     */
    private int mGLSurfaceX = 0;  //输出滤镜的起始位置
    private int mGLSurfaceY = 0;

    /**
     * Also the size given to the beauty filter and to each custom filter when it is created.
     */
    private int mFilterAndOutputFilterWidth; // 处理中渲染的宽，也用于输出滤镜

    private int mFilterAndOutputFilterHeight; // 处理中渲染的高，也用于输出滤镜

    /**
     * Always the smaller of the two follow sizes given to resetPreviewSize, so width never exceeds
     * height.
     */
    private int mFollowTextureWidth;   //用于感知和跟随的纹理的宽度（case：手势识别）

    private int mFollowTextureHeight;   //用于感知和跟随的纹理的高度

    //用于拍摄功能
    private boolean isNeedTakePicture = false;

    //定义所有要渲染的滤镜
    private InputGlFilter mInputFilter;

    /**
     * Draws the final texture into the display region using the display buffers, with an offset
     * and output size instead of a framebuffer.
     */
    private GlFilter mOutputFilter;

    /**
     * Runs only when a beauty or custom filter exists, shrinking the input-filter texture to the
     * filter size first.
     */
    private GlFilter mScaleFilter;  //缩小纹理滤镜

    /**
     * Dereferenced without a null check by drawFrame (when beauty is on) and by the beauty and
     * custom toggles, so updateFiltersParam must be called before them.
     */
    private FilterState mFiltersParam;   //滤镜的当前参数
    private Item otherFilterModel;  //当前滤镜的模型

    /**
     * Its listener reads its framebuffer back on a capture frame.
     */
    private GlFilter mGetPictureFilter;   //获取绘制的一帧数据滤镜（绘图工具）

    //手势识别滤镜
    private GlFilter mGestureRecognitionFilter;

    /**
     * Created by beauty_openBeautyFilter; null means beauty is off and skips that pass.
     */
    private OldGrindingBeautyFilter mBeautyFilter; //美颜滤镜

    /**
     * Created by filter_changeCustomFilter and destroyed by filter_closeCustomFilter or release;
     * null skips the pass.
     */
    private GlFilter otherFilter; //用户自定义的滤镜

    //定义一些内部的成员变量
    private WeakReference<JXRenderManagerCallBack> mWeakReferenceCallBack; // 弱引用

    //拍照滤镜的监听器
    private GlFilter.OnDrawFrameListener mGLImageFilterListener;

    private GlFilter.OnDrawFrameListener mGLImageFilterListener2;

    //用用于绘制到屏幕的顶点坐标,和纹理坐标
    private FloatBuffer mDisplayVertexBuffer; // 顶点坐标
    /**
     * Both display buffers stay null until the first resetPreviewSize, not initBuffers, builds
     * them.
     */
    private FloatBuffer mDisplayTextureBuffer; // 纹理坐标

    //初始化管线相关资源
    public void init(Context context) {
        // A second init without an intervening release keeps the existing buffers and filters.
        if (mContext != null) {
            Logger.debug(TAG, LogTag + "管线相关资源已经初始化，不再进行初始化");
            return;
        }
        Logger.debug(TAG, LogTag + "管线相关资源还没有进行初始，现在进行初始化");
        initBuffers();
        initFilters(context);
        // Set only after creation succeeds; beauty and custom filters created later are built with
        // this context.
        mContext = context;
    }

    //管线释放所有的资源
    public void release() {
        Logger.debug(TAG, LogTag + "开始释放管线所有的资源");
        // Display buffers are dropped here too, so the next resetPreviewSize recreates them and
        // always resizes the filters.
        releaseBuffers();
        releaseFilters();
        mContext = null;
    }

    //初始化管线所有的滤镜
    private void initFilters(Context context) {
        //在初始化之前先释放资源
        releaseFilters();

        Logger.debug(TAG, LogTag + "初始化输入滤镜 | 输出滤镜 | 获取拍照一帧数据滤镜 | 缩小纹理滤镜等");
        // Beauty and custom filters are not created here; they come later from
        // beauty_openBeautyFilter and filter_changeCustomFilter.
        mInputFilter = new InputGlFilter(context);
        mOutputFilter = new GlFilter(context);
        mGetPictureFilter = new GlFilter(context);
        mGestureRecognitionFilter = new GlFilter(context);
        mScaleFilter = new GlFilter(context);
    }

    //初始化所有的缓冲区
    private void initBuffers() {
        // Called first so a repeated call replaces buffers rather than keeping stale ones.
        releaseBuffers();
        Logger.debug(TAG, LogTag + "初始化顶点坐标缓冲区，纹理坐标缓存区，上下颠倒的纹理坐标缓存区等");
        mVertexCoords = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
        mTextureCoords = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);
        mInputCameraTextureCoords = GlUtils.createFloatBuffer(GlConstants.INPUT_TEXTURE_COORDS);
        mClockwiseRotate90Buffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS_ROTATE_90);
    }

    //释放所有BUffer的资源
    private void releaseBuffers() {
        Logger.debug(TAG, LogTag + "释放所有坐标缓冲区资源");
        // FloatBuffer.clear only resets position and limit; dropping the reference is what lets
        // the memory go.
        if (mVertexCoords != null) {
            mVertexCoords.clear();
            mVertexCoords = null;
        }
        if (mTextureCoords != null) {
            mTextureCoords.clear();
            mTextureCoords = null;
        }
        if (mDisplayVertexBuffer != null) {
            mDisplayVertexBuffer.clear();
            mDisplayVertexBuffer = null;
        }
        if (mDisplayTextureBuffer != null) {
            mDisplayTextureBuffer.clear();
            mDisplayTextureBuffer = null;
        }
        if (mInputCameraTextureCoords != null) {
            mInputCameraTextureCoords.clear();
            mInputCameraTextureCoords = null;
        }
        if (mClockwiseRotate90Buffer != null) {
            mClockwiseRotate90Buffer.clear();
            mClockwiseRotate90Buffer = null;
        }
    }

    //释放所有Filter的资源
    private void releaseFilters() {
        Logger.debug(TAG, LogTag + "释放所有滤镜资源");
        // Each filter is destroyed before its field is nulled so its GL resources are freed,
        // including the optional beauty and custom filters.
        if (null != mInputFilter) {
            mInputFilter.destroy();
            mInputFilter = null;
        }
        if (null != mOutputFilter) {
            mOutputFilter.destroy();
            mOutputFilter = null;
        }

        if (null != mScaleFilter) {
            mScaleFilter.destroy();
            mScaleFilter = null;
        }

        if (null != mBeautyFilter) {
            mBeautyFilter.destroy();
            mBeautyFilter = null;
        }

        if (null != otherFilter) {
            otherFilter.destroy();
            otherFilter = null;
        }
        if (null != mGetPictureFilter) {
            mGetPictureFilter.destroy();
            mGetPictureFilter = null;
        }

        if (null != mGestureRecognitionFilter) {
            mGestureRecognitionFilter.destroy();
            mGestureRecognitionFilter = null;
        }

        // The model is dropped together with its filter so the two never get out of step.
        if (null != otherFilterModel) {
            otherFilterModel = null;
        }
    }

    /**
     * 更新UI滤镜的传入参数
     */
    public void updateFiltersParam(FilterState filtersParam) {
        // The reference is kept, not copied, so later changes the caller makes to this object are
        // seen by drawFrame and the toggles.
        this.mFiltersParam = filtersParam;
    }

    //滤镜的复位操作，当PreviewSize发生改变的时候
    public void resetPreviewSize(int filterAndOutputFilterWidth, int filterAndOutputFilterHeight, int displayTextureWidth, int displayTextureHeight, int followTextureWidth, int followTextureHeight) {
        Logger.debug(TAG, LogTag + "管线将修改各个滤镜的尺寸");
        //回调JXRenderMananage的代理，去设置新一轮的参数值
        JXRenderWillResetParam willResetParam = new JXRenderWillResetParam();
        willResetParam.previewWidth = displayTextureWidth;
        willResetParam.previewHeight = displayTextureHeight;
        // Offsets always start at 0 here, so a nonzero offset can only come from the callback.
        willResetParam.surfaceTextureX = 0;
        willResetParam.surfaceTextureY = 0;
        willResetParam.filterAndOutputFilterWidth = filterAndOutputFilterWidth;
        willResetParam.filterAndOutputFilterHeight = filterAndOutputFilterHeight;

        // The callback runs synchronously before any value is read; if it was never set or has
        // been collected, the prefilled values are used.
        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            Logger.debug(TAG, LogTag + "调用代理，让外部可以修改滤镜尺寸宽高，顶点坐标等默认参数");
            mWeakReferenceCallBack.get().renderM_willResetPreviewSize(willResetParam);
        }

        // Snapshot of the current state, compared below to decide whether the filters need
        // resizing.
        int previousDisplayTextureWidth = mPreviewTextureWidth;
        int previousDisplayTextureHeight = mPreviewTextureHeight;
        int previousGLSurfaceX = mGLSurfaceX;
        int previousGLSurfaceY = mGLSurfaceY;
        int previousFilterAndOutputFilterWidth = mFilterAndOutputFilterWidth;
        int previoysFilterAndOutputFilterHeight = mFilterAndOutputFilterHeight;
        int previousFollowTextureWidth = mFollowTextureWidth;
        int previousFollowTextureHeight = mFollowTextureHeight;

        mPreviewTextureWidth = willResetParam.previewWidth;
        mPreviewTextureHeight = willResetParam.previewHeight;
        mGLSurfaceX = willResetParam.surfaceTextureX;
        mGLSurfaceY = willResetParam.surfaceTextureY;
        mFilterAndOutputFilterWidth = willResetParam.filterAndOutputFilterWidth;
        mFilterAndOutputFilterHeight = willResetParam.filterAndOutputFilterHeight;
        // Example: follow sizes 1280x720 or 720x1280 both give width 720 and height 1280.
        mFollowTextureWidth = Math.min(followTextureWidth, followTextureHeight);
        mFollowTextureHeight = Math.max(followTextureWidth, followTextureHeight);


        // True if any of the eight sizes or offsets differs; on the first call all previous values
        // are 0, so any nonzero size counts as a change.
        boolean isTextureChange = previousDisplayTextureWidth != mPreviewTextureWidth ||
                previousDisplayTextureHeight != mPreviewTextureHeight ||
                previousGLSurfaceX != mGLSurfaceX ||
                previousGLSurfaceY != mGLSurfaceY ||
                previousFilterAndOutputFilterWidth != mFilterAndOutputFilterWidth ||
                previoysFilterAndOutputFilterHeight != mFilterAndOutputFilterHeight ||
                previousFollowTextureWidth != mFollowTextureWidth ||
                previousFollowTextureHeight != mFollowTextureHeight;

        Logger.debug(TAG, LogTag + "最终管线需要使用的参数： --------------------------------------");
        Logger.debug(TAG, LogTag + "用于输入滤镜，拍照滤镜的分辨率宽度(mPreviewTextureWidth)：" + mPreviewTextureWidth + " 分辨率高度(mPreviewTextureHeight)：" + mPreviewTextureHeight);
        Logger.debug(TAG, LogTag + "用于输出滤镜的起始位置x(mGLSurfaceX)：" + mGLSurfaceX + " y(mGLSurfaceY)：" + mGLSurfaceY);
        Logger.debug(TAG, LogTag + "用于输出滤镜的分辨率宽度(mFilterAndOutputFilterWidth)：" + mFilterAndOutputFilterWidth + " 分辨率高度(mFilterAndOutputFilterHeight)：" + mFilterAndOutputFilterHeight);
        Logger.debug(TAG, LogTag + "---------------------------------------------------------");

        // Set when either display buffer is created or its contents differ from the requested
        // coordinates.
        boolean hasDisplayBufferChanged = false; // 用于判断Buffer是否发现改变（如果有改变，就要重新调用一次滤镜大小的reset）

        //1.对“坐标系坐标”进行创建和复位（渲染流程有关）
        float[] displayVertexCoords = GlConstants.VERTEX_COORDS; // 用于渲染显示的顶点坐标
        // The callback's array, when given, replaces the default vertex coordinates.
        if (willResetParam.displayVertexBuffer != null) {
            displayVertexCoords = willResetParam.displayVertexBuffer;
        }

        if (mDisplayVertexBuffer == null) {
            Logger.debug(TAG, LogTag + "openGL世界坐标系顶点缓冲区还没有创建，现在创建");
            mDisplayVertexBuffer = GlUtils.createFloatBuffer(displayVertexCoords);
            // A first-time creation counts as a change, so the first valid reset always resizes
            // the filters.
            hasDisplayBufferChanged = true;
        } else {
            // Compares the existing buffer's contents with the requested array, so an equal array
            // keeps the same buffer.
            hasDisplayBufferChanged = !GlUtils.isBufferEqual(mDisplayVertexBuffer, displayVertexCoords);
            if (hasDisplayBufferChanged) {
                Logger.debug(TAG, LogTag + "openGL 世界坐标系 顶点缓冲区已经创建，但和当前要求的缓冲区不一致，需要释放然后重新创建");
                if (mDisplayVertexBuffer != null) {
                    mDisplayVertexBuffer.clear();
                    mDisplayVertexBuffer = null;
                }
                mDisplayVertexBuffer = GlUtils.createFloatBuffer(displayVertexCoords);
            } else {
                Logger.debug(TAG, LogTag + "openGL 世界坐标系 顶点缓冲区已经创建，而且和当前要求的缓冲区相同，不进行重新创建操作");
            }
        }

        //2.对“纹理坐标系坐标”进行创建和复位
        float[] displayTextureCoords = GlConstants.DISPLAY_TEXTURE_COORDS; // 用于渲染显示的纹理坐标
        if (willResetParam.displayTextureBuffer != null) {
            displayTextureCoords = willResetParam.displayTextureBuffer;
        }

        if (mDisplayTextureBuffer == null) {
            Logger.debug(TAG, LogTag + "openGL纹理坐标系纹理缓冲区还没有创建，现在创建");
            mDisplayTextureBuffer = GlUtils.createFloatBuffer(displayTextureCoords);
            hasDisplayBufferChanged = true;
        } else {
            // Kept separate so a matching texture buffer cannot clear a change already found for
            // the vertex buffer.
            boolean hasTextureBufferChanged = !GlUtils.isBufferEqual(mDisplayTextureBuffer, displayTextureCoords);
            if (hasTextureBufferChanged) {
                hasDisplayBufferChanged = true;
                Logger.debug(TAG, LogTag + "openGL 纹理坐标系 纹理缓冲区已经创建，但和当前要求的缓冲区不一致，需要释放然后重新创建");
                if (mDisplayTextureBuffer != null) {
                    mDisplayTextureBuffer.clear();
                    mDisplayTextureBuffer = null;
                }
                mDisplayTextureBuffer = GlUtils.createFloatBuffer(displayTextureCoords);
            } else {
                Logger.debug(TAG, LogTag + "openGL 纹理坐标系 纹理缓冲区已经创建，而且和当前要求的缓冲区相同，不进行重新创建操作");
            }
        }

        // Resizing needs nonzero preview and filter sizes; with a zero from the callback the new
        // values are stored but no filter is resized.
        if (mPreviewTextureWidth != 0 && mPreviewTextureHeight != 0 &&
                mFilterAndOutputFilterWidth != 0 && mFilterAndOutputFilterHeight != 0 &&
                (isTextureChange || hasDisplayBufferChanged)) {
            Logger.debug(TAG, LogTag + "管线需要修改各个滤镜的尺寸，因为顶点坐标缓冲区 或者 纹理坐标缓冲区发生了改变");
            //配置所有滤镜的大小
            onFilterSizeChanged();
        } else {
            Logger.debug(TAG, LogTag + "管线不需要修改各个滤镜的尺寸，因为顶点坐标缓冲区和纹理坐标缓冲区没有改变");
        }
    }

    /**
     * 滤镜的尺寸参数改变的时候，重新设置各个滤镜的尺寸
     */
    private void onFilterSizeChanged() {
        Logger.debug(TAG, LogTag + "管线开始重新修改各个滤镜的尺寸");
        // Input and picture filters use the preview size, the scale, beauty and custom filters the
        // filter size, and the gesture filter the follow size.
        if (mInputFilter != null) {
            Logger.error(TAG, LogTag + "滤镜尺寸 - 输入滤镜 - 宽度(mPreviewTextureWidth)：" + mPreviewTextureWidth + " 高度：" + mPreviewTextureHeight);
            mInputFilter.setInputSize(mPreviewTextureWidth, mPreviewTextureHeight);
            mInputFilter.initFramebuffer(mPreviewTextureWidth, mPreviewTextureHeight);
        }

        if (mScaleFilter != null) {
            Logger.error(TAG, LogTag + "滤镜尺寸 - 纹理缩小滤镜 - 宽度(mFilterAndOutputFilterWidth)：" + mFilterAndOutputFilterWidth + " 高度：" + mFilterAndOutputFilterHeight);
            mScaleFilter.setInputSize(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
            mScaleFilter.initFramebuffer(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        }

        if (mBeautyFilter != null) {
            Logger.error(TAG, LogTag + "滤镜尺寸 - 美颜滤镜 - 宽度(mFilterWidth)：" + mFilterAndOutputFilterWidth + " 高度：" + mFilterAndOutputFilterHeight);
            mBeautyFilter.setInputSize(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
            mBeautyFilter.initFramebuffer(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        }

        if (otherFilter != null) {
            Logger.error(TAG, LogTag + "滤镜尺寸 - 其他滤镜 - 宽度(mFilterWidth)：" + mFilterAndOutputFilterWidth + " 高度：" + mFilterAndOutputFilterHeight);
            otherFilter.setInputSize(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
            otherFilter.initFramebuffer(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        }

        if (mGetPictureFilter != null) {
            Logger.error(TAG, LogTag + "滤镜尺寸 - 拍照的滤镜 - 宽度：" + mPreviewTextureWidth + " 高度：" + mPreviewTextureHeight);
            mGetPictureFilter.setInputSize(mPreviewTextureWidth, mPreviewTextureHeight);
            mGetPictureFilter.initFramebuffer(mPreviewTextureWidth, mPreviewTextureHeight);
        }

        if (mGestureRecognitionFilter != null) {
            Logger.error(TAG, LogTag + "滤镜尺寸 - 手势识别滤镜 - 宽度：" + mFollowTextureWidth + " 高度：" + mFollowTextureHeight);
            mGestureRecognitionFilter.setInputSize(mFollowTextureWidth, mFollowTextureHeight);
            mGestureRecognitionFilter.initFramebuffer(mFollowTextureWidth, mFollowTextureHeight);
        }

        if (mOutputFilter != null) {
            Logger.error(TAG, LogTag + "滤镜尺寸 - 输出滤镜 - 宽度(mGLSurfaceWidth)：" + mFilterAndOutputFilterWidth + " 高度：" + mFilterAndOutputFilterHeight);
            // The output filter gets only an offset and output size; unlike the others it gets no
            // framebuffer.
            mOutputFilter.setOffset(mGLSurfaceX, mGLSurfaceY);
            mOutputFilter.setOutputSize(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        }

        Logger.debug(TAG, LogTag + "管线修改各个滤镜的尺寸 完毕");
    }


    //手势识别专用的绘制流程
    public int drawGestureRecognitionFilter(int inputTextureID) {
        // Returns the input id unchanged when no gesture filter exists.
        int outputTextureID = inputTextureID;
        if (mGestureRecognitionFilter != null) {
            outputTextureID = mGestureRecognitionFilter.processTexture(inputTextureID, mVertexCoords, mClockwiseRotate90Buffer);
        }
        return outputTextureID;
    }

    //输入滤镜的绘制流程
    public int drawInputFilter(int textureId, float[] SurfaceTextureMatrix) {
        int resultTextureId = textureId;
        if (null != mInputFilter) {
            // The surface texture matrix must be set before processing so the input pass applies
            // this frame's transform.
            mInputFilter.setTextureTransformMatrix(SurfaceTextureMatrix);
            resultTextureId = mInputFilter.processTexture(textureId, mVertexCoords, mInputCameraTextureCoords);
        }
        return resultTextureId;
    }

    //管线绘制的最终绘制图像方法
    //依照 mPreviewTextureWidth ，mPreviewTextureHeight，mGLSurfaceX, mGLSurfaceY去进行绘制

    //textureId = 输入纹理ID, SurfaceTextureMatrix = 纹理的顶点坐标的变化矩阵
    public int drawFrame(int textureId, float[] SurfaceTextureMatrix) {

        // Without both ends of the chain nothing is drawn and the camera texture id is returned as
        // is.
        if (null == mInputFilter || null == mOutputFilter) {
            Logger.error(TAG, LogTag + "错误 - JXRenderManager - 输入或输出滤镜为空！！！");
            return textureId; // textureId不变
        }

        int resultTextureId = textureId; // 输出的纹理，默认是输入的OES

        // The flag is consumed once, so one request yields one capture; a request arriving after
        // this check waits for the next frame.
        boolean needTakePicture = false;   //是否需要拍照，只有收到拍照信息，才进行拍照
        if (isNeedTakePicture) {
            isNeedTakePicture = false; // 执行过一次后，立即恢复
            needTakePicture = true;
        }

        //拍照，只有收到拍照信息才执行
        if (needTakePicture) {
            // A new one-shot listener is built for each capture frame.
            mGLImageFilterListener = new GlFilter.OnDrawFrameListener() {
                @Override
                public void glImageFilter_onDrawFrameBegin(GlFilter filter) {

                }

                @Override
                public void glImageFilter_onDrawFrameAfter(GlFilter filter) {
                    // Unbinding first means later frames drawn by this filter do not trigger more
                    // readbacks.
                    filter.setListener(null); // 用完后立即解绑自己
                    int width = mPreviewTextureWidth;
                    int height = mPreviewTextureHeight;
                    // Four bytes per RGBA pixel; for 1280x720 that is 3,686,400 bytes.
                    ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
                    pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    // Reads from whatever framebuffer is bound when the callback fires;
                    // glReadPixels fills rows from the bottom of the image upward.
                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                    GlUtils.checkGlError("glReadPixels");
                    // Rewound so the receiver reads from the first pixel.
                    pixelBuffer.rewind();


                    Logger.debug(TAG, LogTag + "绘制一帧照片成功");
                    // The callback runs on the drawing thread inside drawFrame, before later
                    // passes of this frame.
                    if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
                        mWeakReferenceCallBack.get().renderM_capturePicture(pixelBuffer, width, height);
                    }

                    //代理收到图片数据后，置空
                    mGLImageFilterListener = null;
                }
            };

            // With no picture filter the listener is built but never fires, so no picture is
            // delivered.
            if (null != mGetPictureFilter) {
                mGetPictureFilter.setListener(mGLImageFilterListener);  //绑定拍照流程的监听
            }
        }


        //----------------------------------以下是滤镜的真正步骤----------------------------------
        //第一步：执行输入滤镜的渲染步骤
        int inputTextureId = drawInputFilter(textureId, SurfaceTextureMatrix);
        resultTextureId = inputTextureId;
        // Reset between the input pass and the later passes so state left by the input filter does
        // not carry over.
        GlUtils.resetGlState();

        // When true, the scale, beauty and custom passes are all skipped and the input-filter
        // texture goes straight to the picture and output filters.
        boolean noFilter = mBeautyFilter == null && otherFilter == null; // 没有包含滤镜，那么就将输入滤镜的纹理直接输出到屏幕

        //第二步：缩小纹理，美颜和其他滤镜的渲染

        //  先执行缩小纹理的滤镜,将大纹理缩小成mFilterAndOutputFilterWidth的大小，然后再渲染
        if ((mBeautyFilter != null || otherFilter != null) && mScaleFilter != null) {
            // Shrinks from the preview size to the filter size so the beauty and custom passes
            // work on the smaller texture.
            resultTextureId = mScaleFilter.processTexture(resultTextureId, mVertexCoords, mTextureCoords);   //此时的mVertexCoords和mTextureCoords均是原始值
            GLES20.glFlush();
        }
        // 优先去执行美颜滤镜
        if (mBeautyFilter != null) {
            // Applies the current target parameters every frame, so changes to the shared
            // FilterState take effect on the next frame.
            mBeautyFilter.applyParams(mFiltersParam.target);
            resultTextureId = mBeautyFilter.processTexture(resultTextureId, mVertexCoords, mTextureCoords);
            GLES20.glFlush();
        }

        //最后再执行其他的滤镜
        if (otherFilter != null) {
            // Runs after beauty, so the custom filter sees the beautified image.
            resultTextureId = otherFilter.processTexture(resultTextureId, mVertexCoords, mTextureCoords);
            GLES20.glFlush();
        }

        // The picture filter captures the same texture the screen will show: the filtered result,
        // or the input-filter texture when no filter is active.
        if (needTakePicture && null != mGetPictureFilter) {
            if (!noFilter) {
                mGetPictureFilter.processTexture(resultTextureId, mVertexCoords, mTextureCoords);
            } else {
                mGetPictureFilter.processTexture(inputTextureId, mVertexCoords, mTextureCoords);
            }
            GLES20.glFlush();
        }

        // 第三步：将所有的特效处理完毕的纹理，输出到屏幕上去
        if (!noFilter) {
            // Draws with the display buffers, which the callback may have changed in
            // resetPreviewSize.
            mOutputFilter.renderFrame(resultTextureId, mDisplayVertexBuffer, mDisplayTextureBuffer);
        } else {
            mOutputFilter.renderFrame(inputTextureId, mDisplayVertexBuffer, mDisplayTextureBuffer);
        }
        // Blocks until all passes finish before returning the texture id.
        GLES20.glFinish();

        // Returns the last processed texture; with no filters this is the input-filter texture,
        // not the screen output.
        return resultTextureId;
    }


    //回调接口
    public interface JXRenderManagerCallBack {
        /**
         * Called synchronously inside resetPreviewSize; changes made to the parameter object
         * decide the sizes and display coordinates.
         */
        void renderM_willResetPreviewSize(JXRenderWillResetParam normalDisplayTextureParam);

        /**
         * Called on the drawing thread during drawFrame with a direct, little-endian RGBA buffer
         * of width x height pixels.
         */
        void renderM_capturePicture(ByteBuffer buffer, int width, int height);
    }

    public void setCallBack(JXRenderManagerCallBack selfDelegate) {
        // Only a weak reference is kept, so the caller must hold its own strong reference or
        // callbacks silently stop.
        this.mWeakReferenceCallBack = new WeakReference<>(selfDelegate);
    }

    //用户更改滤镜的接口
    public void filter_changeCustomFilter(final Item filterModel) {
        // A null model leaves the current custom filter in place.
        if (filterModel == null) {
            return;
        }
        // The old filter is removed first, so a failed conversion below leaves no custom filter at
        // all.
        filter_closeCustomFilter();

        //滤镜模型 ----> 滤镜数据
        FilterEvents newModel = filter_filterModelToFilterData(filterModel);
        if (newModel == null) {
            Logger.error(TAG, LogTag + "滤镜模型转换成滤镜数据对象失败！！！");
            return;
        }
        // Sized from the current filter size, so calling this before resetPreviewSize gives a
        // filter sized 0x0.
        GlFilter filter = filter_createFilterWithFiltersData(newModel);
        otherFilter = filter;
        otherFilterModel = filterModel;
        // Locks the shared parameters while a custom filter is active; closing unlocks them.
        mFiltersParam.setLocked(true);
    }

    public void filter_closeCustomFilter() {
        otherFilterModel = null;
        if (null != otherFilter) {
            // The field is cleared before destroy so the old filter is no longer reachable from it
            // while it is being destroyed.
            GlFilter tempFilter = otherFilter;
            otherFilter = null;
            tempFilter.destroy();
        }
        mFiltersParam.setLocked(false);
    }

    //滤镜的模型对象，生成成响应的滤镜数据对象
    public FilterEvents filter_filterModelToFilterData(Item model) {
        FilterEvents result = null;

        // Only types 2 and 3 produce data; any other type returns null and no filter is created.
        if (model.type == 2) {  // 基础滤镜
            result = new BasicFilterData();
        }

        if (model.type == 3) {   // 参数化滤镜
            Object value = model.value;
            if (value == null) { // 参数模式启用，但是对应的值没有，则直接返回空
                return null;
            }
            // The value must be an Integer; another boxed type makes the cast throw
            // ClassCastException.
            int filterId = (int) value;
            result = new ParamFilterData(filterId);
        }


        if (result != null) {
            // Attributes are fed through onParamAdded before extras go through onParamSet; each
            // inner map must be non-null.
            HashMap<String, HashMap<String, String>> attributes = model.attributes;
            if (attributes != null) {
                Set<String> keyArrays = model.attributes.keySet();
                for (String key : keyArrays) {
                    HashMap<String, String> innerMap = model.attributes.get(key);
                    Set<String> innerMapKeys = innerMap.keySet();
                    for (String innerMapKey : innerMapKeys) {
                        result.onParamAdded(key, innerMapKey, innerMap.get(innerMapKey));
                    }
                }
            }
        }

        if (result != null) {
            HashMap<String, HashMap<String, Object>> extras = model.extras;
            if (extras != null) {
                Set<String> keyArrays = model.extras.keySet();
                for (String key : keyArrays) {
                    HashMap<String, Object> innerMap = model.extras.get(key);
                    Set<String> innerMapKeys = innerMap.keySet();
                    for (String innerMapKey : innerMapKeys) {
                        result.onParamSet(key, innerMapKey, innerMap.get(innerMapKey));
                    }
                }
            }
        }
        return result;
    }

    //新建数据对象滤镜
    public DataGlFilter filter_createFilterWithFiltersData(FilterEvents filterEvents) {

        DataGlFilter filter = null;
        // Built with the context stored by init, so this relies on init having run.
        filter = new DataGlFilter(mContext, filterEvents);

        filter.setInputSize(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        filter.initFramebuffer(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        // Unlike the pipeline filters, this one also gets an output size equal to its input size.
        filter.setOutputSize(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        return filter;
    }

    //美颜是有开关的滤镜，开启和关闭
    public void beauty_openBeautyFilter() {
        // Opening twice keeps the existing filter and does not re-enable the parameters.
        if (mBeautyFilter != null) {
            return;
        }
        mBeautyFilter = new OldGrindingBeautyFilter(mContext);
        mBeautyFilter.setInputSize(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        mBeautyFilter.initFramebuffer(mFilterAndOutputFilterWidth, mFilterAndOutputFilterHeight);
        // Marks the shared parameters enabled; drawFrame then reads their target on each frame.
        mFiltersParam.setEnabled(true);
    }

    public void beauty_closeBeautyFilter() {
        if (mBeautyFilter != null) {
            OldGrindingBeautyFilter temp = mBeautyFilter;
            mBeautyFilter = null;
            // Cleared before destroy so the field no longer refers to the filter being destroyed.
            temp.destroy();
        }
        mFiltersParam.setEnabled(false);
    }

    //摄像头预览纹理的宽高
    public int getPreviewTextureWidth() {
        return mPreviewTextureWidth;
    }

    public int getPreviewTextureHeight() {
        return mPreviewTextureHeight;
    }


    //用于跟随纹理的宽高
    public int getFollowTextureWidth() {
        return mFollowTextureWidth;
    }

    public int getFollowTextureHeight() {
        return mFollowTextureHeight;
    }

    public void m_getCaptureFrame() {
        // Synchronized so that concurrent requests set the flag once; a request made while one is
        // pending is ignored.
        synchronized (this) {
            if (isNeedTakePicture) {
                return;
            }
            isNeedTakePicture = true;
        }
    }
}
