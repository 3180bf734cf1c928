/*
 * Tracks a face across camera frames through a native session and reports the results to a weakly
 * held listener. startTracking sets the tracking flag, picks the working frame size from the
 * recognition flag, builds the model path list once, creates the native session and then marks
 * setup complete under mSessionLock. detect returns early until that flag is set, packs the
 * per-frame parameters and calls the native update under the same lock. It then either reports a
 * lost face once per loss or converts the rectangle into preview coordinates for the listener.
 * stopTracking releases the session under the lock, so a frame update and a release never overlap.
 */
package com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFaceAbout.ncnnKcfFace;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import com.pelrono.dratanix.managers.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;
import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.tracking.other.JXTrackCaptureParam;
import com.pelrono.dratanix.managers.tracking.other.JXTrackHelper;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import assetcopy.AssetFileInfo;

import re.DeviceUtils;

import app.gl.Logger;

public class JXNcnnKcfFaceManager extends JXBaseFaceTrackManager {

    private static final String TAG = JXNcnnKcfFaceManager.class.getSimpleName();

    /**
     * startTracking calls jxncnnKcfFace_start, detect calls detectionFace and lostFace, and
     * stopTracking calls close when its configure asks for it.
     */
    public interface JXNcnnKcfFaceManagerListener {
        void jxncnnKcfFace_start();

        void jxncnnKcfFace_detectionFace(int startX, int startY, int rectWidth, int faceCenterInCALSPointX, float faceCenterInCALSPointY, float perRealFaceWidth);

        void jxncnnKcfFace_lostFace();

        void jxncnnKcfFace_close(boolean isSendDeviceModeRestoreCmd);

        void jxncnnKcfFace_testBitmap(Bitmap bitmap);
    }

    /**
     * 跟踪状态码
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JXNKFCode {
    }

    /**
     * 跟踪无目标--人脸丢失
     */
    public static final int JXNKFCodeNoTarget = 1;
    /**
     * 默认a值 --不处理
     */
    public static final int JXNKFCodeError = 0;
    /**
     * 有目标--可以算出三个点
     */
    public static final int JXNKFCodeHaveTarget = 2;
    //**************************** 外部引用  *******************************
    private int mCurrentDeviceOrientation;
    private final Context mAppContext;
    private final JXNcnnFramework mNcnnFramework;
    /**
     * 最小侦测人脸
     */
    private int mMinFaceSize = 20;
    /**
     * 是否正在进行跟踪
     */
    private boolean mIsTracking = false;
    /**
     * 是否开始追踪的初始化完毕了
     */
    private boolean mIsStartTrackInitComplete = false;
    /**
     * True from a lost-face report until the next frame that has a valid rectangle, and cleared by
     * release.
     */
    public boolean getIsLosing() {
        return mIsLosing;
    }

    /**
     * Lets lostFace fire only once per run of frames without a face, not on every frame.
     */
    private boolean mIsLosing = false;
    //**************************** private *******************************
    /**
     * 是否是前置摄像头
     */
    private boolean mIsFrontCamera = false;
    /**
     * 屏幕信息
     */
    private final JXScreenInfo mScreenInfo;
    /**
     * Set by startTracking and read by detect. detect's mIsTracking check keeps it from being read
     * while still null.
     */
    private Size mTargetSize;
    /**
     * Built on the first startTracking and reused by every later session.
     */
    private String[] mFilePathArray;

    /**
     * 创建 ncnn session 接受返回 rect
     */
    private long mSession;

    /**
     * Guards mIsStartTrackInitComplete and the use of mSession, shared between the frame path in
     * detect and release.
     */
    private final Object mSessionLock = new Object();

    //**************************** 事件句柄  *******************************
    private WeakReference<JXNcnnKcfFaceManagerListener> mWeakListener;

    /**
     * 返回目标是否允许识别人脸（开启人脸识别，允许识别人脸）
     *
     * @return 是否允许识别人脸
     */
    public boolean getIsAllowRecognizerFace() {
        return mIsAllowRecognizerFace;
    }

    /**
     * Passed to native session creation, so setIsAllowRecognizerFace accepts changes only while
     * not tracking.
     */
    private boolean mIsAllowRecognizerFace;

    /**
     * 人脸相似度匹配值 0～1
     */
    private float mFaceSimilarityValue;

    public JXNcnnKcfFaceManager(Context appContext, JXNcnnFramework mNcnnFramework, JXScreenInfo mScreenInfo) {
        super();

        this.mAppContext = appContext;
        this.mNcnnFramework = mNcnnFramework;
        this.mScreenInfo = mScreenInfo;

        this.mIsAllowRecognizerFace = false;

        // Default match threshold, kept within 0 to 1 by setRecognizerFaceSimilarityValue.
        this.mFaceSimilarityValue = 0.55f;
    }

    @Override
    public void updateWeakListener(Object object) {
        // The cast throws ClassCastException for an object that is not a
        // JXNcnnKcfFaceManagerListener. Because the reference is weak, callbacks are skipped once
        // the listener has been collected.
        mWeakListener = new WeakReference<>((JXNcnnKcfFaceManagerListener) object);
    }

    @Override
    public void startTracking() {
        // A second start while tracking is a no-op and does not create another session.
        if (mIsTracking) {
            return;
        }
        mIsTracking = true;
        if (mWeakListener != null) {
            if (mWeakListener.get() != null) {
                mWeakListener.get().jxncnnKcfFace_start();
            }
        }
        // Working size with recognition on is 1280×0.7 by 960×0.7, which is 896×672. With it off
        // the size is 640×480.
        float v = mIsAllowRecognizerFace ? 0.7f : 0.5f;
        int width = (int) ((float) 1280 * v);
        int height = (int) ((float) 960 * v);

        DeviceUtils.prepare();

        mTargetSize = new Size(width, height);

        //初始化人脸识别
        if (mFilePathArray == null) {
            ArrayList<AssetFileInfo> array = JXNcnnFaceHelper.GetAssetFileCopyInfo(this.mAppContext);
            int size = array.size();
            String[] stringArray = new String[size];
            for (int i = 0; i < size; i++) {
                AssetFileInfo a = array.get(i);
                stringArray[i] = a.getFilePath();
            }
            mFilePathArray = stringArray;
        }

        long mS = System.currentTimeMillis();
        // The session is created outside the lock. Only the complete flag is set under it, so
        // detect drops frames until creation finishes.
        mSession = mNcnnFramework.nativeNcnnKcfFaceCreateSession(mFilePathArray, mIsAllowRecognizerFace);
        long mE = System.currentTimeMillis();
        synchronized (mSessionLock) {
            mIsStartTrackInitComplete = true;
        }
        Logger.i(TAG, "JXNcnnKcfFaceManager - 开始跟踪初始化完毕" + " - 时间：" + (mE - mS));
    }

    @Override
    public void stopTracking(JXCloseTrackConfigure configure) {
        if (!mIsTracking) {
            return;
        }
        this.release();
        // The session has already been released here, so a null configure only skips the close
        // callback.
        if (configure == null) {
            return;
        }
        if (configure.isTriggerDelegate) {
            if (mWeakListener != null) {
                if (mWeakListener.get() != null) {
                    mWeakListener.get().jxncnnKcfFace_close(configure.isSendDeviceModeRestoreCmd);
                }
            }
        }
    }


    @Override
    public boolean getIsTracking() {
        return mIsTracking;
    }

    @Override
    public void detect(byte[] data, int width, int height, boolean isFrontCamera, int fromType) {
        if (this.mIsTracking == false) {
            return;
        }
        // A quick check without the lock. It is checked again inside the lock before the session
        // is used.
        if (mIsStartTrackInitComplete == false) {
            Logger.w(TAG, "JXNcnnKcfFaceManager - 还在初始化识别库");
            return;
        }
        // Target height divided by the frame's shorter side, capped at 1. A 1920×1080 frame with a
        // 480 target gives 480/1080 ≈ 0.444, and a 640×480 frame gives 1.0.
        float pixelScale = mTargetSize.getHeight() * 1.0f / Math.min(width, height);
        if (pixelScale > 1.0f) {
            pixelScale = 1.0f;
        }
        //获取预览窗口信息(不是屏幕的宽高尺寸)
        float preview_width = (float) mScreenInfo.preview_width;
        float preview_height = (float) mScreenInfo.preview_height;
        float topBlackHeight = mScreenInfo.getPreviewInTouchViewTopBlackHeight();

        JXTrackCaptureParam frameParam = new JXTrackCaptureParam();
        frameParam.imageWidth = (int) width;
        frameParam.imageHeight = (int) height;
        frameParam.preview_width = preview_width;
        frameParam.preview_height = preview_height;
        frameParam.topBlackHeight = topBlackHeight;
        frameParam.pixelScale = pixelScale;
        frameParam.minFaceSize = mMinFaceSize;
        frameParam.deviceOrientation = mCurrentDeviceOrientation;
        frameParam.isFront = isFrontCamera;
        frameParam.fromType = fromType;

        //rect 数组 [0]状态码(不确定值、人脸丢失、有目标)    [1,2,3,4] rect left top right bottom
        int[] ptArray;
        synchronized (mSessionLock) {
            // release may have run since the first check, and the session must not be used after
            // it is freed.
            if (mIsStartTrackInitComplete == false) {
                return;
            }
            ptArray = mNcnnFramework.nativeNcnnKcfFaceUpdateRGBA(data, frameParam, mFaceSimilarityValue, mSession);
        }
        // Layout is [0] status code, then left, top, right and bottom.
        int ncnnCode = ptArray[0];
        final int rect_left = ptArray[1];
        final int rect_top = ptArray[2];
        final int rect_right = ptArray[3];
        final int rect_bottom = ptArray[4];
        // stopTracking may have run during the native call, and its result is then dropped without
        // a callback.
        if (mIsTracking == false) {
            return;
        }
        // A zero right or bottom edge counts as lost even when the code says there is a target.
        if (ncnnCode == JXNKFCodeNoTarget || ncnnCode == JXNKFCodeError
                || rect_right == 0 || rect_bottom == 0) {
            if (mIsLosing == false) {
                mIsLosing = true;
                if (mWeakListener != null) {
                    if (mWeakListener.get() != null) {
                        mWeakListener.get().jxncnnKcfFace_lostFace();
                    }
                }
            }
            return;
        }
        mIsLosing = false;
        // Returns six ints: left, top, width, face centre X, face centre Y and real face width.
        // These are passed straight to detectionFace, and the int values widen into its float
        // parameters.
        int[] new_ptArray = JXTrackHelper.calculate_correctRectAndOffset(rect_left, rect_top, rect_right, rect_bottom,
                (int) preview_width, (int) preview_height, topBlackHeight, this.mCurrentDeviceOrientation, isFrontCamera, true);

        // These corrected values are the only ones the listener sees. The raw native rectangle is
        // not passed on.
        final int new_rect_left = new_ptArray[0];
        final int new_rect_top = new_ptArray[1];
        final int new_rect_width = new_ptArray[2];
        final int faceCenterInCALSPointX = new_ptArray[3];
        final int faceCenterInCALSPointY = new_ptArray[4];
        final int perRealFaceWidth = new_ptArray[5];
        if (mWeakListener != null) {
            if (mWeakListener.get() != null) {
                mWeakListener.get().jxncnnKcfFace_detectionFace(new_rect_left, new_rect_top,
                        new_rect_width, faceCenterInCALSPointX, faceCenterInCALSPointY, perRealFaceWidth);
            }
        }
    }

    /**
     * Clears all flags under the lock, so a detect call waiting on the lock sees setup as
     * incomplete and skips the session. Exceptions from the native release are only logged.
     */
    private void release() {
        synchronized (mSessionLock) {
            this.mIsTracking = false;
            this.mIsLosing = false;
            this.mIsStartTrackInitComplete = false;
            try {
                mNcnnFramework.nativeNcnnKcfFaceReleaseSession(mSession);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateCameraOrientation(boolean isFrontCamera) {
        this.mIsFrontCamera = isFrontCamera;
    }

    @Override
    public void updateDeviceOrientation(int orientation) {
        // Read on every detect frame, both in frameParam and in the rectangle correction.
        this.mCurrentDeviceOrientation = orientation;
    }

    @Override
    public boolean setIsAllowRecognizerFace(boolean isAllowRecognizerFace) {
        if (this.mIsTracking) {
            return false;
        }
        mIsAllowRecognizerFace = isAllowRecognizerFace;
        return true;
    }

    @Override
    public void setMinFaceSize(int minFaceValue) {
        this.mMinFaceSize = minFaceValue;
    }

    @Override
    public void setRecognizerFaceSimilarityValue(float faceSimilarityValue) {
        // Clamps the value to 0 to 1: 1.3 becomes 1.0 and -0.2 becomes 0.0.
        mFaceSimilarityValue = Math.max(faceSimilarityValue, 0.0f);
        mFaceSimilarityValue = Math.min(1.0f, mFaceSimilarityValue);
    }

    public int getCurrentDeviceOrientation() {
        return mCurrentDeviceOrientation;
    }
}
