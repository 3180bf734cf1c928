/*
 * Tracks several faces through a native ncnn session and reports one chosen face to a weakly held
 * listener. startTracking creates the session and the face list. After that, each detect call
 * seeds tracking on the first frame, then updates it on later frames and reads back every tracked
 * box, ID and landmark array. Boxes are smoothed against the previous frame's face with the same
 * ID, and one face is picked to follow. That box is scaled back to frame pixels, mapped to the
 * screen and reported. A missing face fires a single lost callback until a face comes back.
 * stopTracking releases the session and resets frame and ID state.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.mtcnnFace;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.utils.JXMtcnnHelper;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackHelper;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.debug.LogUtils;
import video.config.VideoSizeUtils;

public class JXMtcnnFaceManager extends JXBaseFaceTrackManager {

    private static final String TAG = JXMtcnnFaceManager.class.getSimpleName();

    /**
     * Every callback first checks that get() is non-null, so a collected listener just gets no
     * events.
     */
    private WeakReference<JXMtcnnFaceManagerListener> mWeakListener;

    private Context appContext;

    /**
     * No native session exists until startTracking runs.
     */
    public JXMtcnnFaceManager(Context appContext, JXNcnnFramework ncnnFramework, JXScreenInfo mScreenInfo) {
        this.appContext = appContext;
        this.mNcnnFramework = ncnnFramework;
        this.mScreenInfo = mScreenInfo;
    }


    public interface JXMtcnnFaceManagerListener {
        /**
         * Receives the helper's results in the order top, left, width, height, hole width, hole
         * height.
         */
        void jxMtcnnFace_detectionFace(int x, int y, int width, int height, float offsetX, float offsetY);

        void jxMtcnnFace_lostFace();
    }

    //============native==============
    private JXNcnnFramework mNcnnFramework = null;
    //=============基础属性============================
    //当前设备方向
    private int mCurrentDeviceOrientation;
    //当前跟踪的人脸方框列表
    private List<JXMtcnnFace> faces;
    private JXScreenInfo mScreenInfo;

    /**
     * A null rect, or a transform result with zero width or height, counts as lost. Lost fires
     * only when isLosing turns from false to true, so a run of faceless frames gives one callback.
     * Detection fires on every frame that has a face.
     */
    private void faceLocationToTransform(Rect detectionRect, Size imageSize, Size destSize, float offset, int deviceOrientationType) {

        if (detectionRect == null) {
            if (isLosing == false) {
                isLosing = true;
                if (mWeakListener != null && mWeakListener.get() != null) {
                    mWeakListener.get().jxMtcnnFace_lostFace();
                }
            }
            return;
        }

        int[] results = JXMtcnnHelper.faceLocationTransform(detectionRect, imageSize, destSize,offset, deviceOrientationType, isFrontCamera);

        int destTop = results[0]; // destTop
        int destLeft = results[1]; // destLeft
        int destWidth = results[2]; // destWidth
        int destHeight = results[3]; // destHeight
        int holeWidth = results[4]; // holeWidth
        int holeHeight = results[5]; // holeHeight

        // Clearing isLosing here re-arms the lost callback for the next time the face disappears.
        if (destWidth != 0 && destHeight != 0) {
            isLosing = false;
            if (mWeakListener != null && mWeakListener.get() != null) {
                mWeakListener.get().jxMtcnnFace_detectionFace(destTop, destLeft, destWidth, destHeight, holeWidth, holeHeight);
            }
        } else {
            if (isLosing == false) {
                isLosing = true;
                if (mWeakListener != null && mWeakListener.get() != null) {
                    mWeakListener.get().jxMtcnnFace_lostFace();
                }
            }
        }
    }

    //===============开启跟踪必要属性==============
    //是否开启跟踪
    private boolean isTracking = false;
    //是否离开
    private Boolean isLosing = false;
    //是否是前置
    private boolean isFrontCamera = false;
    //当前所在session
    private long session;
    //当前第几帧
    private int frameIndex = 0;
    //当前跟踪的人脸Id
    private int trackingFaceId = JXMtcnnFaceManager.InvalidFaceId;
    /**
     * A value of -1 means no face is being followed, so findValidFace picks the largest face.
     */
    private static int InvalidFaceId = -1;
    //最小检测人脸
    private int mMinFaceSize = 20;
    /**
     * Stays 0 until the first update frame has been read, so faces in that first batch are never
     * smoothed; release sets it back to 0.
     */
    private int tracking_seq = 0;
    /**
     * 目标尺寸 HW
     */
    private Size targetSize = new Size(640, 360);
    /**
     * 目标尺寸比例
     */
    private float targetSizeRatio = 1.7777778f;

    //===========重写=========================
    @Override
    public void updateCameraOrientation(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    @Override
    public void updateDeviceOrientation(int deviceOrientationType) {
        mCurrentDeviceOrientation = deviceOrientationType;
        // Clearing the native cache and setting frameIndex to 0 makes the next detect re-seed
        // tracking under the new orientation.
        if (isTracking) {
            mNcnnFramework.nativeMtcnnFaceCleanTrackingCache(session);
            frameIndex = 0;
        }
    }

    @Override
    public void updateWeakListener(Object listener) {
        // Throws ClassCastException if the object does not implement JXMtcnnFaceManagerListener.
        this.mWeakListener = new WeakReference<>((JXMtcnnFaceManagerListener) listener);
    }

    @Override
    public void setMinFaceSize(int minFaceSize) {
        // Only reaches the native side on the next startTracking call.
        this.mMinFaceSize = minFaceSize;
    }

    @Override
    public void startTracking() {
        session = mNcnnFramework.nativeMtcnnFaceCreateSession(JXMtcnnHelper.getStoresPath(appContext, false));
        mNcnnFramework.nativeMtcnnFaceSetMinFaceSize(mMinFaceSize, session);
        // A fresh list per start, because release clears the previous one.
        faces = new ArrayList<>();
        isTracking = true;
    }

    @Override
    public void stopTracking(JXCloseTrackConfigure configModel) {
        // Returns early when tracking never started, since release would otherwise call
        // faces.clear() on a null list.
        if (isTracking == false) {
            return;
        }
        //清理缓存
        release();
    }

    @Override
    public boolean getIsTracking() {
        return isTracking;
    }

    public boolean getIsLosing() {
        return isLosing;
    }

    public int getCurrentDeviceOrientation() {
        return mCurrentDeviceOrientation;
    }

    /**
     * Returns the live list, which detect clears and then replaces on each frame.
     */
    public List<JXMtcnnFace> getTrackingInfo() {
        return faces;
    }

    //==================重要方法==========================
    //检测
    public void detect(byte[] src, int frameWidth, int frameHeight, boolean isMirror, JXTrackHelper.JXCaptureDataFromType dataFromType) {
        //判断是否在检测，没有检测就无需检测其他方法
        if (isTracking == false) {
            return;
        }
        //更改scale

        long nStart, d1;
        // Native detection runs on the frame scaled by this factor. For example, a target height
        // of 360 and a 720-pixel frame give 0.5. Boxes come back in the scaled space and are
        // divided by this factor again further down.
        float pixelScale = targetSize.getHeight() * 1.f / frameHeight;
        // The first frame only seeds the tracker and sends no callbacks.
        if (frameIndex == 0) {
            frameIndex += 1;
            LogUtils.log("开始检测第一帧： width  ", frameWidth,
                    "  height ", frameHeight, TAG);

            mNcnnFramework.nativeMtcnnFaceInitRGBATracking(src, frameWidth, frameHeight,
                    pixelScale, mCurrentDeviceOrientation, session);
            return;
        }
        Logger.debug(TAG, "开始检测一帧： width  " + frameWidth + "  height " + frameHeight);
        Logger.debug(TAG, "mCurrentDeviceOrientation：" + mCurrentDeviceOrientation + " pixelScale: " + pixelScale);
        nStart = System.currentTimeMillis();
        mNcnnFramework.nativeMtcnnFaceUpdateRGBA(src, frameWidth, frameHeight,
                pixelScale, mCurrentDeviceOrientation, session);
        d1 = System.currentTimeMillis() - nStart;
        Logger.info(TAG, " ---- 检测时间(毫秒): " + d1);
        int cnt_trackingobject_this = mNcnnFramework.nativeMtcnnFaceGetTrackingNum(session);
        ArrayList<JXMtcnnFace> faces_buf = new ArrayList<>();
        for (int i = 0; i < cnt_trackingobject_this; i++) {
            mNcnnFramework.nativeMtcnnFaceGetTrackingLocationByIndex(i, session);
            int trackingID = mNcnnFramework.nativeMtcnnFaceGetTrackingIDByIndex(i, session); //should have the same numbers as the return of trackinobjectnum.
            int[] landmark = mNcnnFramework.nativeMtcnnFaceGetTrackingLandmarkByIndex(i, session);
            int flag = -1;
            // faces still holds the previous frame's results at this point.
            if(tracking_seq>0) {
                int idx_ = find_id_face(faces, trackingID); //find the corresponding face instance in a previous frame
                if(idx_!=-1) {
                    // postProcess may overwrite landmark[0..3] in place, so the face built below
                    // takes the smoothed box.
                    if(postProcess(faces.get(idx_).landmarks, landmark)) {
                        flag = -2;
                    }
                    if(faces.get(idx_).isStable)
                        postProcess_aux(faces.get(idx_).landmarks, landmark);
                }

            }
            // the face box is taken from the first four values of the landmark array
            JXMtcnnFace face = new JXMtcnnFace(landmark[0], landmark[1], landmark[2]-landmark[0], landmark[3]-landmark[1], landmark, trackingID);

            if(flag ==-2) face.isStable=true;
            else face.isStable=false;
            faces_buf.add(face);

        }

        // Any caller that kept the old list from getTrackingInfo now sees it empty.
        faces.clear();
        faces = faces_buf;
        //need to copy current tracking object to the previous tracking object. the tracking numbers in the previous frame can only be achieved by this method.
        if (tracking_seq ==0)
            tracking_seq +=1;

        long d0 = System.currentTimeMillis() - nStart;
        Logger.info(TAG, "检测出的人脸数 " + faces.size() + "  " + "检测时间(毫秒): " + d0);
        Size srcSize = null;
        float offset = 0;
        //屏幕信息
        if (mScreenInfo.screenInfoType == 1) {
            // Type 1 uses the touch area size with no offset. Type 0 uses the crop range for the
            // frame's aspect ratio mode and takes its top as the offset. Any other type leaves
            // srcSize null and offset 0.
            srcSize = new Size(mScreenInfo.touchE_width, mScreenInfo.touchE_height);
            offset = 0;
        } else if (mScreenInfo.screenInfoType == 0) {
            int type = VideoSizeUtils.getAspectRatioMode(frameWidth, frameHeight);
            Rect rect = mScreenInfo.cropImageRange_getRangeByResolutionRatioType(type);
            srcSize = new Size(rect.width(), rect.height());
            offset = rect.top;
        }
        // Keeps following the same ID while it is still present; otherwise it switches to the
        // largest face.
        JXMtcnnFace maxFace = findValidFace(faces, trackingFaceId);
        if (maxFace == null) {
            trackingFaceId = InvalidFaceId;
            Logger.info(TAG, "mtcnn - " + "失去人脸");
            // The image size is passed as (frameHeight, frameWidth), with width and height
            // swapped.
            faceLocationToTransform(null, new Size(frameHeight, frameWidth), srcSize, offset, mCurrentDeviceOrientation);
        } else {
            trackingFaceId = maxFace.ID;
            // Converts back to frame pixels. For example, left = 100 at pixelScale 0.5 becomes
            // 200, truncated to int.
            Rect rect = new Rect((int) (maxFace.left / pixelScale) , (int)(maxFace.top/ pixelScale), (int)(maxFace.right/ pixelScale), (int)(maxFace.bottom/ pixelScale));
            Logger.info(TAG, "mtcnn - " + "人脸id: " + trackingFaceId + " 位置： " + rect);
            faceLocationToTransform(rect, new Size(frameHeight, frameWidth), srcSize, offset, mCurrentDeviceOrientation);
        }

    }


    /**
     * post process discard sudden changes
     * @param curshape previous shape
     * @param newshape current shape
     * @return stable flag
     */
    private boolean postProcess(int[] curshape, int[] newshape) {
        // Sums the absolute change of the four box values. Under 20, the previous box is kept.
        // From 20 to 31, each value is averaged with integer truncation. At 32 or more, the new
        // box is accepted as is and the face is marked not stable. For example, previous
        // (100,100,200,200) and new (110,100,210,208) give 10+0+10+8 = 28, which averages to
        // (105,100,205,204).
        int sumofchange = 0;
        for(int i=0; i<4;i++) sumofchange+=Math.abs(newshape[i]-curshape[i]);

        if(sumofchange<20) {
            for(int i=0; i<4; i++) newshape[i] =curshape[i];
            return true;
        }
        else if(sumofchange<32) {
            for(int i=0; i<4; i++) newshape[i] = (newshape[i]+curshape[i])/2;
            return true;
        }
        else  return false;
    }

    private void postProcess_aux(int[] curshape, int[] newshape) {
        for(int i=0; i<4; i++) newshape[i] = newshape[i];

    }


    /**
     * 查找人脸id  若是invalid Id  则查找最大的人脸 若是否则查找相等的人脸Id 查不到则查找最大的人脸
     *
     * @param trackId track当前id mtcnn Id
     * @param faces   当前人脸信息
     * @return 正确的人脸
     */
    private JXMtcnnFace findValidFace(List<JXMtcnnFace> faces, int trackId) {

        // Returns null when tracking never started and the list was never created.
        if (faces == null) {
            return null;
        }

        JXMtcnnFace tFace = null;
        if (trackId != InvalidFaceId) {
            // The loop does not break, so if IDs repeat, the last match wins.
            for (int i = 0; i < faces.size(); i++) {
                JXMtcnnFace detectInfo = faces.get(i);

                if (detectInfo.ID == trackId) {
                    tFace = faces.get(i);
                }
            }

            // Falls back to the largest face when the followed ID is gone from this frame.
            if (tFace == null) {
                tFace = findMaxSizeFace(faces);
                if (tFace == null) {
                    return null;
                }
            }
            return tFace;

        } else {
            tFace = findMaxSizeFace(faces);
            if (tFace == null) {
                return null;
            }
            return tFace;
        }
    }

    /***
     *  查找size 最大的人脸
     * @param faces  当前人脸信息
     * @return 最大人脸
     */
    private JXMtcnnFace findMaxSizeFace(List<JXMtcnnFace> faces) {
        if (faces.size() == 0) {
            return null;
        }
        int mostIdx = -1;
        float mostSize = 0;
        for (int i = 0; i < faces.size(); i++) {
            // The comparison is strict, so on a tie the first face wins. Faces with zero or
            // negative area are never picked, and if all are like that the method returns null.
            if (faces.get(i).width * faces.get(i).height > mostSize) {
                mostIdx = i;
                mostSize = faces.get(i).width * faces.get(i).height;
            }
        }
        if (mostIdx < 0)
            return null;

        return faces.get(mostIdx);
    }

    //找到之前人脸列表中 是否存在当前ID
    private int find_id_face(List<JXMtcnnFace> bboxes_this, int IDface) {  //function to get ID
        // Returns the first index with that ID, or -1 if there is none.
        int ind_h = -1;
        for (int jth = 0; jth < bboxes_this.size(); jth++) {
            if (bboxes_this.get(jth).ID == IDface) {
                ind_h = jth;
                break;
            }
        }
        return ind_h;
    }
    private void release() {
        isTracking = false;
        isLosing = false;
        Logger.info(TAG, "release");
        // A failing native release is caught and logged, so the resets below still run.
        try {
            mNcnnFramework.nativeMtcnnFaceReleaseSession(session);
        } catch (Exception e) {
            e.printStackTrace();
        }
        faces.clear();
        tracking_seq = 0;
        frameIndex = 0;
        trackingFaceId = InvalidFaceId;
    }

    public void updateTargetSize(int width) {
        // The height is truncated. With the ratio 1.7777778, 1280 gives 720. The new size changes
        // pixelScale from the next detect call on, without resetting tracking.
        int height = (int) (width / targetSizeRatio);

        targetSize = new Size(width, height);
    }
}
