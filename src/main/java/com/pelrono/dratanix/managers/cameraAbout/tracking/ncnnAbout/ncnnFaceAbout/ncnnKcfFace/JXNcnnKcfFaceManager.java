/*
 * Tracks faces in camera frames through a native ncnn KCF session and reports each box, or its
 * loss, to a weakly held listener. startTracking sets the tracking flag, picks a working size
 * (896x672 with recognition, 640x480 without), collects the model file paths once, and creates the
 * native session. detect then passes each RGBA frame to the session together with a
 * JXTrackCaptureParam that describes the preview geometry and orientation. It maps the returned
 * box onto the screen before reporting it. mSessionLock guards the init-complete flag and the
 * native update and release calls together, so release cannot free the session while a frame is
 * inside the native update. stopTracking releases the session and can call the listener's close
 * callback.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.ncnnKcfFace;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Size;

import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackCaptureParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackHelper;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import app.util.PathInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import video.config.VideoSizeUtils;

public class JXNcnnKcfFaceManager extends JXBaseFaceTrackManager {
    private static final String TAG = JXNcnnKcfFaceManager.class.getSimpleName();

    private final Context mAppContext;

    private final JXNcnnFramework mNcnnFramework;

    private final JXScreenInfo mScreenInfo;

    /**
     * Sent unchanged to native code on every frame through captureParam.minFaceSize.
     */
    private int mMinFaceSize = 20;

    private int mCurrentDeviceOrientation;

    /**
     * Set at the very start of startTracking, before the session exists, which is why detect also
     * checks mIsStartTrackInitComplete.
     */
    private boolean mIsTracking = false;

    // 是否执行过了识别库初始化，（加载模型，设置路径，设置各种变量什么的也算在内）
    private boolean mIsStartTrackInitComplete = false;

    /**
     * Makes lostFace fire once per loss: it is set on the first failed frame and cleared by the
     * next valid box.
     */
    private boolean mIsLosing = false;

    private boolean mIsFrontCamera = false;

    /**
     * Set in startTracking; detect uses only its height.
     */
    private Size mTargetSize;

    // 识别人脸的相似度的阀值
    private float mFaceSimilarityValue;

    /**
     * Held weakly so the manager does not keep the listener alive. Every callback site checks that
     * get() is not null.
     */
    private WeakReference<JXNcnnKcfFaceManagerListener> mWeakListener;

    // 标识人脸识别是否开启
    private boolean mIsAllowRecognizerFace;

    /**
     * Handle returned by nativeNcnnKcfFaceCreateSession and passed to every later update and
     * release call.
     */
    private long mSession;

    private final Object mSessionLock = new Object();

    /**
     * Built on the first startTracking and reused by every later session.
     */
    private String[] mFilePathArray;

    public JXNcnnKcfFaceManager(Context appContext, JXNcnnFramework ncnnFramework, JXScreenInfo screenInfo) {
        mAppContext = appContext;
        mNcnnFramework = ncnnFramework;
        mScreenInfo = screenInfo;
        mIsAllowRecognizerFace = false;
        mFaceSimilarityValue = 0.55f;
    }

    @Override
    public boolean setIsAllowRecognizerFace(boolean is) {
        if (mIsTracking) {
            return false;
        }
        mIsAllowRecognizerFace = is;
        return true;
    }

    @Override
    public void setRecognizerFaceSimilarityValue(float value) {
        // Clamps to [0, 1]: 1.3 becomes 1.0 and -0.2 becomes 0.0.
        float temp = value;
        temp = Math.max(temp, 0.0f);
        temp = Math.min(1.0f, temp);
        mFaceSimilarityValue = temp;
    }

    public boolean getIsAllowRecognizerFace() {
        return mIsAllowRecognizerFace;
    }

    public boolean getIsLosing() {
        return mIsLosing;
    }

    public int getCurrentDeviceOrientation() {
        return mCurrentDeviceOrientation;
    }

    /**
     * ------------------------------------------------------------------
     * 结果回调
     */
    public interface JXNcnnKcfFaceManagerListener {
        void jxncnnKcfFace_start();

        /**
         * Receives the screen-corrected box plus the four extra values that JXTrackHelper returns
         * at indices 4 to 7.
         */
        void jxncnnKcfFace_detectionFace(int x, int y, int width, int height, float contentScale_x, float contentScale_y, float x_add_value, float y_add_value);
        void jxncnnKcfFace_lostFace();
        void jxncnnKcfFace_close(JXCloseTrackConfigure configure);
        // 拿到分析图片
        void jxncnnKcfFace_testBitmap(Bitmap bitmap);
    }

    @Override
    public void updateWeakListener(Object a) {
        this.mWeakListener = new WeakReference<>((JXNcnnKcfFaceManagerListener) a);
    }


    @Override
    public boolean getIsTracking() {
        return mIsTracking;
    }

    @Override
    public void updateDeviceOrientation(int orientation) {
        mCurrentDeviceOrientation = orientation;
    }

    @Override
    public void updateCameraOrientation(boolean isFront) {
        mIsFrontCamera = isFront;
    }

    /**
     * The flags are cleared inside the lock before the native release, so a detect call that later
     * takes the lock sees the session as gone. Any exception from the native release is printed
     * and swallowed.
     */
    private void release() {
        synchronized (mSessionLock) {
            mIsTracking = false;
            mIsLosing = false;
            mIsStartTrackInitComplete = false;

            try {
                mNcnnFramework.nativeNcnnKcfFaceReleaseSession(mSession);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface JXNKFCode {
    }

    /**
     * Values of result[0] returned by the native update.
     */
    public static final int JXNKFCodeError = 0;
    public static final int JXNKFCodeNoTarget = 1;
    public static final int JXNKFCodeHaveTarget = 2;

    /**
     * ------------------------------------------------------------------
     *  RGB32
     */
    @Override
    public void detect(byte[] frameData, int imageWidth, int imageHeight, boolean isFront, int captureType) {
        // 没有开始啊
        if (!mIsTracking) {
            return;
        }

        // 判断是否完成开始设置 - 在没有完成就不执行了
        if (!mIsStartTrackInitComplete) {
            Logger.warn(TAG, "JXNcnnKcfFaceManager - "  + "还在初始化识别库");
            return;
        }

        // Stays at the error code unless the native update runs.
        int resultCode = JXNKFCodeError; //  默认情况下是这样子的（0，0，0，0）
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        float preview_width = 0;
        float preview_height = 0;
        float topBlackHeight = 0; //   上方黑框高度

        {
            final float originWScale = 1.00f;
            // Target height divided by the frame's shorter side. With recognition off the target
            // height is 480, so a 1920x1080 frame gives 480/1080 ≈ 0.444. A 320x240 frame gives
            // 2.0, which the clamp below cuts to 1.
            float originHScale = mTargetSize.getHeight() * 1.0f / Math.min(imageWidth, imageHeight);
            // 同时在这边也做缩放倍率计算，以使减少在不必要的算法传输上，在没有开启人脸比对的情况下可以使用这边代码
            // 计算返回缩放倍率给cpp内部进行缩放
            float pixelScale = originHScale * originWScale;
            if (pixelScale > 1) {
                pixelScale = 1; // 做放大图片的矫正
            }

            // Type 1 uses the touch area's size with no top offset. Type 0 uses the crop rectangle
            // for the frame's aspect ratio, and its top as the black-bar height. Any other type
            // leaves all three at zero.
            if (mScreenInfo.screenInfoType == 1) {
                // 同一枚预览
                preview_width = mScreenInfo.touchE_width;
                preview_height = mScreenInfo.touchE_height;
            } else if (mScreenInfo.screenInfoType == 0) {
                int resolutionRatio = VideoSizeUtils.getAspectRatioMode(imageWidth, imageHeight);
                Rect cropRect = mScreenInfo.cropImageRange_getRangeByResolutionRatioType(resolutionRatio);
                preview_width = cropRect.width();
                preview_height = cropRect.height();
                topBlackHeight = cropRect.top; // 上方黑框长度
            }

            JXTrackCaptureParam captureParam = new JXTrackCaptureParam();
            captureParam.imageWidth = imageWidth;
            captureParam.imageHeight = imageHeight;
            captureParam.preview_width = preview_width;
            captureParam.preview_height = preview_height;

            captureParam.topBlackHeight = topBlackHeight;
            captureParam.pixelScale = pixelScale;
            captureParam.minFaceSize = mMinFaceSize;
            captureParam.deviceOrientation = mCurrentDeviceOrientation;
            captureParam.isFront = isFront;
            captureParam.fromType = captureType;

            int[] result;
            // Checked again under the lock because stopTracking may have released the session
            // since the check above. Holding the lock also keeps release waiting until the native
            // update returns.
            synchronized (mSessionLock) {
                if (!mIsStartTrackInitComplete) {
                    return;
                }
                result = mNcnnFramework.nativeNcnnKcfFaceUpdateRGBA(frameData, captureParam, mFaceSimilarityValue, mSession);
            }

            // The native result holds the code, x, y, width and height in that order.
            resultCode = result[0];
            x = result[1];
            y = result[2];
            width = result[3];
            height = result[4];
        }

        // 计算人脸框，并用来对应屏幕显示大小
        // 判断自身是否还在跟踪，防止手动点击暂停后，子线程还在通信结果
        if (!mIsTracking) {
            return;
        }

        // An error code, no target, or a zero width or height all count as a lost face.
        if (resultCode == JXNKFCodeError || resultCode == JXNKFCodeNoTarget || (width == 0 || height == 0)) {
            if (mIsLosing) {
                return;
            }
            // x,y,w,h 会不会等于 0 - 丢失了连
            // 丢链
            mIsLosing = true;
            if (mWeakListener != null && mWeakListener.get() != null) {
                mWeakListener.get().jxncnnKcfFace_lostFace();
            }
            return;
        }

        // Any valid box clears the loss state, so the next loss fires lostFace again.
        mIsLosing = false;
        {
            // Maps the native box into screen coordinates using the preview size, top bar,
            // orientation and camera facing. It uses the per-frame isFront argument, not
            // mIsFrontCamera. The first four values are the new box; the next four go straight to
            // the listener.
            int[] realRectInfo = JXTrackHelper.calculate_correctRectAndOffset(
                    x,
                    y,
                    width,
                    height,
                    (int) preview_width,
                    (int) preview_height,
                    topBlackHeight,
                    mCurrentDeviceOrientation,
                    isFront,
                    true);

            x = realRectInfo[0];
            y = realRectInfo[1];
            width = realRectInfo[2];
            height = realRectInfo[3];

            if (mWeakListener != null && mWeakListener.get() != null) {
                mWeakListener.get().jxncnnKcfFace_detectionFace(x, y, width, height, realRectInfo[4], realRectInfo[5], realRectInfo[6], realRectInfo[7]);
            }
        }
    }

    /**
     * ------------------------------------------------------------------
     * ---------------------------------------------------
     * 基础信息设置
     */
    @Override
    public void setMinFaceSize(int minFaceSize) {
        mMinFaceSize = minFaceSize;
    }

    @Override
    public void startTracking() {
        if (mIsTracking) {
            return;
        }

        mIsTracking = true;
        if (mWeakListener != null && mWeakListener.get() != null) {
            mWeakListener.get().jxncnnKcfFace_start();
        }

        // 0.7 gives 896x672 and 0.5 gives 640x480.
        float tempTimeScale = 0.7f;
        if (!mIsAllowRecognizerFace) {
            tempTimeScale = 0.50f;
        }
        mTargetSize = new Size(
                (int) (1280 * tempTimeScale),
                (int) (960 * tempTimeScale)
        );

        if (mFilePathArray == null) {
            ArrayList<PathInfo> tempFilePathArray = JXNcnnFaceHelper.GetAssetFileCopyInfo(mAppContext);
            String[] temp = new String[tempFilePathArray.size()];
            for (int i = 0, filePathArrayLength = tempFilePathArray.size(); i < filePathArrayLength; i++) {
                PathInfo pathInfo = tempFilePathArray.get(i);
                String abPath = pathInfo.getFullPath();
                temp[i] = abPath;
            }
            mFilePathArray = temp;
        }

        long timeStart = System.currentTimeMillis();
        // The session is created outside the lock; setting the flag under the lock afterwards is
        // what lets detect start using it.
        mSession = mNcnnFramework.nativeNcnnKcfFaceCreateSession(mFilePathArray, mIsAllowRecognizerFace);
        long timeEnd = System.currentTimeMillis();

        synchronized (mSessionLock) {
            mIsStartTrackInitComplete = true;
        }
        Logger.print(TAG, "JXNcnnKcfFaceManager - " + "开始跟踪初始化完毕 - 时间：" + (timeEnd - timeStart));
    }

    @Override
    public void stopTracking(JXCloseTrackConfigure configure) {
        if (!mIsTracking) {
            return;
        }
        release();

        if (configure == null) {
            return;
        }
        //  执行代理
        if (configure.isTriggerDelegate) {
            if (mWeakListener != null && mWeakListener.get() != null) {
                mWeakListener.get().jxncnnKcfFace_close(configure);
            }
        }
    }
}
