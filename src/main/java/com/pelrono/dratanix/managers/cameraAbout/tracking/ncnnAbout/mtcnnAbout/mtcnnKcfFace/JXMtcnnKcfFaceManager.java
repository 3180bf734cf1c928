/*
 * Drives a native face detection and tracking session held by the framework object. startTracking
 * creates the session and sets its minimum face size, detect feeds each camera frame scaled toward
 * a 360-pixel height, and stopTracking releases the session. For each frame, the face box found is
 * scaled back to source pixels and mapped by the helper into the current crop or touch area. The
 * result goes to a weakly held listener. isTracking gates all frame work, while isLosing turns a
 * run of missed frames into a single lost-face callback until a face is reported again.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.mtcnnKcfFace;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.utils.JXMtcnnHelper;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import video.config.VideoSizeUtils;

import java.lang.ref.WeakReference;

public class JXMtcnnKcfFaceManager extends JXBaseFaceTrackManager {
    private static final String TAG = JXMtcnnKcfFaceManager.class.getSimpleName();
    private Context appContext;
    /**
     * Passed to the native session only in startTracking, so a change made while tracking takes
     * effect at the next start.
     */
    private int mMinFaceSize = 20;

    /**
     * Set by startTracking and cleared by release; detect does nothing while it is false.
     */
    private Boolean isTracking = false;
    /**
     * Edge flag: set on the first frame without a usable face so lostFace fires once, and cleared
     * when a face is reported again.
     */
    private Boolean isLosing = false;



    /**
     * Held weakly so this manager does not keep the listener alive; every callback checks both the
     * reference and its referent.
     */
    private WeakReference<JXMtcnnKcfFaceManagerListener> mWeakListener;

    /**
     * ncnn 算法实现类(包括MTCNN和Kcf)
     */
    private JXNcnnFramework mNcnnFramework;

    // 组件
    private long session;

    /// 相机方向： true 前置，false 后置
    private boolean isFrontCamera = false;

    // 横屏 ==> 信息
    /// 目标 size 选定
    private Size targetSize;
    private float targetSizeRatio = (float) (16.0 / 9.0);

    /// 设备方向
    private int mCurrentDeviceOrientation;

    /// 横屏 ==> 信息
    private JXScreenInfo mScreenInfo;




    public JXMtcnnKcfFaceManager(Context context, JXNcnnFramework nfImpl,  JXScreenInfo ScreenInfo) {
        appContext = context;
        mNcnnFramework = nfImpl;
        mScreenInfo = ScreenInfo;

        // Only the height, 360, is used: detect derives each frame's scale factor from it.
        targetSize = new Size(640, 360);
    }

    /**
     * 内部类：人脸管理类协议
     * 外部类：通过遵循该协议的方式, 接收人脸系列动作： 丢失脸 和 检测到脸
     */
    public interface JXMtcnnKcfFaceManagerListener {
        void jxMtcnnKcfFace_close(JXCloseTrackConfigure configure);

        void jxMtcnnKcfFace_lostFace();

        void jxMtcnnKcfFace_detectionFace(int needUpdatePTZ_height, int needUpdatePTZ_width, int faceFrame_width, int faceFrame_height, float faceFrame_x, float faceFrame_y);
    }


    /**
     * A null box counts as a miss, and so does a transformed box whose third or fourth value is
     * zero; any other box goes to detectionFace with the helper's six values in order.
     */
    private void faceLocationToTransform(Rect faceLocation, Size srcSize, Size targetSize, float _heightOffset, int currentDeviceOrientation) {
        // 画面异常判断
        if (faceLocation == null) {

            if (!isLosing){
                isLosing = true;

                // 需要返回 代理
                if (mWeakListener != null && mWeakListener.get() != null)
                    mWeakListener.get().jxMtcnnKcfFace_lostFace();
            }

            return;
        }

        // The helper maps the source-pixel box into the target size, applying the device
        // orientation and the camera-facing flag.
        int[] params = JXMtcnnHelper.faceLocationTransform(
                faceLocation,
                srcSize,
                targetSize, _heightOffset,
                currentDeviceOrientation,
                isFrontCamera);

        int params_0 = params[0];
        int params_1 = params[1];
        int params_2 = params[2];
        int params_3 = params[3];
        int params_4 = params[4];
        int params_5 = params[5];
        if (isTracking) {
            // A zero in either of these values is treated the same as losing the face.
            if (params_2 != 0 && params_3 != 0) {
                isLosing = false;

                // 需要返回 代理
                if (mWeakListener != null && mWeakListener.get() != null)
                    mWeakListener.get().jxMtcnnKcfFace_detectionFace(params_0, params_1, params_2, params_3, params_4, params_5);
            } else {
                if (!isLosing) {

                    isLosing = true;

                    // 需要返回 代理
                    if (mWeakListener != null && mWeakListener.get() != null)
                        mWeakListener.get().jxMtcnnKcfFace_lostFace();
                }
            }
        }
    }



    private void release() {
        isTracking = false;
        isLosing = false;

        try
        {
            // A native failure is only logged, so stopTracking still goes on to its close
            // callback.
            mNcnnFramework.nativeMtcnnKcfFaceReleaseSession(session);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * 实时检测
     * @param data 输入数据data: rgba data
     * @param width 源图宽
     * @param height 源图高
     */
    @Override
    public void detect(byte[]data, int width, int height, boolean isOpenCVFineImage, int deviceOrientation) {
        // 0.0 如果管理类未启动, 不处理
        if(!isTracking)return;

        // 0.0 如果无图像
        if (data == null)
            return;

        // 0.1 源图高缩放到目标高的比例
        float factorRatio = targetSize.getHeight() * 1.0f / height;
        // With a 1080-high frame, the factor above is 360 / 1080 ≈ 0.333, so the native side works
        // on a one-third-size image.
        Logger.debug(TAG, "开始检测一帧： width  " + width+ "  height "+height);

        long startTime = System.currentTimeMillis();

        // 0.3 开始识别人脸
        int[] faceProperty = mNcnnFramework.nativeMtcnnKcfFaceUpdateRGBA(data, width, height, factorRatio, mCurrentDeviceOrientation, isOpenCVFineImage, deviceOrientation, session);

        // Element 0 is the found flag; elements 1 to 4 hold left, top, width and height in the
        // scaled image.
        boolean isFaceReady = faceProperty[0] == 1;

        Logger.info(TAG, "是否检测出人脸 " + isFaceReady+ "  检测时间(毫秒): "+ (System.currentTimeMillis() - startTime));

        Size cropSize = null;
        float x0 = 0.0f;
        // ptz 坐标区域检测
        // 2.1 计算人脸相对应云台
        if (mScreenInfo.screenInfoType == 1) {
            // Type 1 targets the touch area with no offset. Type 0 targets the crop rectangle
            // chosen for this frame's aspect ratio, with its top as the offset. Any other type
            // leaves cropSize null.
            cropSize = new Size(mScreenInfo.touchE_width, mScreenInfo.touchE_height);
            x0 = 0.0f;
        } else if (mScreenInfo.screenInfoType == 0) {
            int aspectRatioType = VideoSizeUtils.getAspectRatioMode(width, height);
            Rect croppedRect = mScreenInfo.cropImageRange_getRangeByResolutionRatioType(aspectRatioType);

            cropSize = new Size(croppedRect.width(), croppedRect.height());
            x0 = croppedRect.top;
        }

        if (!isFaceReady) {
            // A miss still goes through faceLocationToTransform so that the lost-face edge logic
            // runs.
            faceLocationToTransform(
                    null,
                    new Size(height, width),
                    cropSize,
                    x0,
                    mCurrentDeviceOrientation);

        }  else {
            // Dividing by the factor returns to source pixels: with a 1080-high frame, a scaled
            // left of 100 becomes (int)(100 / 0.333) = 300.
            int left = (int)(faceProperty[1] / factorRatio);
            int top = (int)(faceProperty[2] / factorRatio);
            int width0 = (int)(faceProperty[3] / factorRatio);
            int height0 = (int)(faceProperty[4] / factorRatio);

            // Rect takes right and bottom, so the width and height are added to the corner.
            Rect faceLocation = new Rect(
                left,
                top,
                width0 + left,
                height0 + top
            );

            // The source size is passed as (height, width), swapped relative to the frame.
            faceLocationToTransform(
                    faceLocation,
                    new Size(height, width),
                    cropSize,
                    x0,
                    mCurrentDeviceOrientation);

        }
    }


    //region 对外接口区块 Method

    public int getCurrentDeviceOrientation() {
        return mCurrentDeviceOrientation;
    }

    public boolean getIsLosing() {
        return isLosing;
    }

    @Override
    public boolean getIsTracking() {
        return isTracking;
    }

    @Override
    public void setMinFaceSize(int minFaceSize) {
        this.mMinFaceSize = minFaceSize;
    }

    @Override
    public void startTracking() {
        // ncnn 人脸 实例开始化
        session = mNcnnFramework.nativeMtcnnKcfFaceCreateSession(JXMtcnnHelper.getStoresPath(appContext, false));

        // This must follow session creation because it needs the new handle.
        mNcnnFramework.nativeMtcnnKcfFaceSetMinFaceSize(mMinFaceSize, session);

        // Raised last, so detect ignores frames until the session exists.
        isTracking = true;
    }

    @Override
    public void stopTracking(JXCloseTrackConfigure configure) {
        // A stop without a running session is ignored, so release and the close callback run once
        // per start.
        if (!isTracking)return;

        release();

        // Release has already happened at this point; the configure object is needed only for the
        // callback.
        if (configure == null)return;


        if (configure.isTriggerDelegate) {
            if (mWeakListener != null && mWeakListener.get() != null)
                mWeakListener.get().jxMtcnnKcfFace_close(configure);
        }
    }

    @Override
    public void updateCameraOrientation(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }
    @Override
    public void updateDeviceOrientation(int deviceOrientation) {
        mCurrentDeviceOrientation = deviceOrientation;
    }

    @Override
    public void updateWeakListener(Object listener) {
        // The cast throws ClassCastException for an object that does not implement the listener
        // interface.
        mWeakListener = new WeakReference<>((JXMtcnnKcfFaceManagerListener)listener);
    }

    //endregion

}
