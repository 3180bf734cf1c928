/*
 * Follows a user-drawn region across camera frames with a native KCF tracker and reports where it
 * is relative to the view centre. startTracking builds the tracker settings and lets the listener
 * edit them, and updateTrackingRect supplies the box in view coordinates. Both must happen before
 * detectWithData does any work. Each frame, the box is mapped into image pixels and tracked
 * natively. The result is mapped back to view coordinates, steadied against the previous box and
 * turned into an orientation-aware offset for the listener. mTrackingRect, mLaBox and mIsLosing
 * carry state from one frame to the next.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.object;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackCaptureParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackHelper;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import video.config.VideoSizeUtils;

import java.lang.ref.WeakReference;

public class JXObjectTrackingManager extends JXBaseTrackManager {
    static private final String TAG = "JXObjectTrackingManager";
    /**
     * Minimum IOU between the previous and new box for the previous box to be kept unchanged.
     */
    static private final float THRESHOLD_FOLLOW_VALUE = 0.9f;

    /**
     * Held weakly, so this manager does not keep the listener alive; once it is collected, every
     * callback is skipped.
     */
    private WeakReference<JXObjectTrackingListener> mWeakListener;

    private JXObjectTrackingConfigure mObjectTrackingConfigure;

    /**
     * Target box in view coordinates; while null, detectWithData returns at once, so no tracking
     * happens.
     */
    private RectF mTrackingRect;

    //截取资源的偏移数据
    private JXScreenInfo mScreenInfo;
    /**
     * Expected in 0..3, which picks the axis mapping in offset_calculationOffset.
     */
    private int mCurrentDeviceOrientation;
    private boolean isFrontCamera = false;
    private boolean mIsOpenObjectTracking = false;

    /**
     * Set after a failure has been reported, so the fail callback fires once per loss rather than
     * on every frame.
     */
    private boolean mIsLosing = false;

    /**
     * Last box sent as the smoothed result, in view coordinates; null makes the next success start
     * smoothing afresh.
     */
    private Rect mLaBox = null;
    public JXObjectTrackingManager(Context context, JXScreenInfo screenInfo) {
        mScreenInfo = screenInfo;
        initData(context);
    }

    private void initData(Context context) {
    }

    /**
     * Turns the native result array into listener callbacks: success maps the box to view space,
     * steadies it and sends it with its centre offset; a too-small result drops the target;
     * anything else counts as a loss.
     */
    private void calculationTrackingResult(JXScreenInfo screenInfo, int image_width, int image_height, int[] result) {

        // 1、参数
        float view_width = screenInfo.touchE_width;
        float view_height = screenInfo.touchE_height;

        Rect smoothRect = null;
        Rect originalRect = null;

        boolean isTrackSuccess = false;
        boolean isTrackFail = false;
        boolean isTrackMinimum = false;

        // result[0] is the status: 1 means tracked, 2 means too small, and any other value means
        // failure.
        if (result[0] == 1) {
            isTrackSuccess = true;
        } else if (result[0] == 2) {
            isTrackMinimum = true;
        } else {
            isTrackFail = true;
        }

        if (isTrackSuccess) {
            int left = result[1];
            int top = result[2];
            int width = result[3];
            int height = result[4];

            // Native returns left, top, width and height in image pixels; Rect wants right and
            // bottom, so the size is added to the corner.
            Rect rect = new Rect(left, top, width + left, height + top);
            originalRect = rect_imageRectToViewRect(rect, screenInfo, image_width, image_height);


            if (mLaBox == null) {
                mLaBox = originalRect;
                smoothRect = originalRect;
            } else {
                // When the new box overlaps the previous one by more than 0.9 IOU, the old box is
                // reused, so small jitter never reaches the listener; otherwise the box jumps to
                // the new position.
                float value = JXTrackHelper.calculationIOUWithBox(mLaBox, originalRect, 0);
                if (value > THRESHOLD_FOLLOW_VALUE) {
                    smoothRect = mLaBox;
                } else {
                    smoothRect = originalRect;
                }
            }

            mLaBox = smoothRect;
            left = mLaBox.left;
            top = mLaBox.top;

            // 2、计算偏移数据
            int w = mLaBox.right - mLaBox.left;
            int h = mLaBox.bottom - mLaBox.top;
            // The object centre is the smoothed box's midpoint, e.g. left 100, width 50 gives
            // start_x 125.
            float start_x = left + (w / 2.0f);
            float start_y = top + (h / 2.0f);

            int[] offset = offset_calculationOffset(view_width / 2.0f, view_height / 2.0f, start_x, start_y, mCurrentDeviceOrientation, isFrontCamera);
            int x_offset = offset[0];
            int y_offset = offset[1];

            if (null != mWeakListener && mWeakListener.get() != null) {
                JXObjectTrackingListener listener = mWeakListener.get();
                // mIsLosing is cleared only when a listener is present, so without one a later
                // failure stays unreported.
                mIsLosing = false;
                listener.jxObjectTracking_trackingObj(smoothRect, originalRect, x_offset, y_offset);
            }

        } else if (isTrackMinimum) {

            // Clearing the box stops tracking until updateTrackingRect supplies a new one.
            mTrackingRect = null;
            mIsLosing = false;

            if (null != mWeakListener && mWeakListener.get() != null) {
                JXObjectTrackingListener listener = mWeakListener.get();
                listener.jxObjectTracking_trackingTooSmall();
            }

        } else if (isTrackFail) {

            Logger.log(TAG, "目标丢失 - 捕捉失败");

            if (!mIsLosing) {
                mIsLosing = true;
                if (null != mWeakListener && mWeakListener.get() != null) {
                    JXObjectTrackingListener listener = mWeakListener.get();
                    listener.jxObjectTracking_trackingFail();
                }
            }
        }
    }

    /**
     * Gives the object's distance from the view centre, rotated for device orientation and flipped
     * for the back camera. For example, with orientation 0, view centre (540, 960) and object
     * centre (600, 900), the first step gives (-60, 60). With the back camera it becomes (60,
     * -60).
     */
    private int[] offset_calculationOffset(float view_center_x, float view_centre_y, float obj_center_x, float obj_center_y, int deviceOrientation, boolean isFrontCamera) {

        float offset_x = 0f;
        float offset_y = 0f;

        if (deviceOrientation == 0) {
            offset_x = view_center_x - obj_center_x;
            offset_y = view_centre_y - obj_center_y;
        } else if (deviceOrientation == 1) {
            offset_x = - (view_center_x - obj_center_x);
            offset_y = - (view_centre_y - obj_center_y);
        } else if (deviceOrientation == 2) {
            offset_x = view_centre_y - obj_center_y;
            offset_y = - (view_center_x - obj_center_x);
        } else if (deviceOrientation == 3) {
            offset_x = - (view_centre_y - obj_center_y);
            offset_y = view_center_x - obj_center_x;
        }

        if (!isFrontCamera) {
            offset_x = -offset_x;
            offset_y = -offset_y;
        }
        // The cast truncates toward zero, so a 59.7 offset is sent as 59.
        return new int[]{(int)offset_x, (int)offset_y};
    }

    /**
     * Maps a box from image pixels to view coordinates by dividing by the image-to-crop scale and
     * adding the crop origin. The crop range comes from the mScreenInfo field, and the screenInfo
     * argument is not read. For example, with imageWidth 540 and a crop 1080 wide, scale_width is
     * 0.5, so left 100 becomes 200 plus range.left.
     */
    private Rect rect_imageRectToViewRect(Rect rect, JXScreenInfo screenInfo, int imageWidth, int imageHeight) {
        float left = rect.left;
        float top = rect.top;
        float rect_w = rect.width();
        float rect_h = rect.height();

        // Arguments go in as (height, width); callers pass the frame's height as imageWidth, so
        // this matches the (width, height) call in detectWithData.
        int resolutionRatioType = VideoSizeUtils.getAspectRatioMode(imageHeight, imageWidth);
        // 原始数据 截取的数据
        Rect range = mScreenInfo.cropImageRange_getRangeByResolutionRatioType(resolutionRatioType);
        float topBlackHeight = range.left;
        float sidesBlackBorder = range.top;
        float preview_width = range.width();

        float scale_width = imageWidth * 1.0f / preview_width;
        float scale_height = imageHeight * 1.0f / range.height();

        int result_left = (int) (left / scale_width + topBlackHeight);
        int result_top = (int) (top / scale_height + sidesBlackBorder);

        int result_right = result_left + (int)(rect_w / scale_width);
        int result_bottom = result_top + (int)(rect_h / scale_height);

        Rect jxRect = new Rect(result_left, result_top, result_right, result_bottom);

        return jxRect;
    }

    /**
     * Inverse of rect_imageRectToViewRect: subtracts the crop origin and then multiplies by the
     * scale. For example, with scale_width 0.5, a view left of range.left plus 200 maps back to
     * 100.
     */
    private RectF rect_viewRectToImageRect(RectF rect, JXScreenInfo screenInfo, int imageWidth, int imageHeight) {
        float left = rect.left;
        float top = rect.top;
        float rect_w = rect.width();
        float rect_h = rect.height();

        int resolutionRatioType = VideoSizeUtils.getAspectRatioMode(imageHeight, imageWidth);
        // 原始数据 截取的数据
        Rect range = mScreenInfo.cropImageRange_getRangeByResolutionRatioType(resolutionRatioType);
        float topBlackHeight = range.left;
        float sidesBlackBorder = range.top;
        float preview_width = range.width();

        float scale_width = imageWidth * 1.0f / preview_width;
        float scale_height = imageHeight * 1.0f / range.height();

        float result_left = (left - topBlackHeight)  * scale_width;
        float result_top = (top - sidesBlackBorder)  * scale_height;

        float result_right = result_left + rect_w * scale_width;
        float result_bottom = result_top + rect_h * scale_height;

        RectF jxRect = new RectF(result_left, result_top, result_right, result_bottom);

        return jxRect;
    }

    /**
     * Uses only the KCF release; the other native releases are not called here.
     */
    private void releaseTracker() {
        // kcf 跟踪模块
        JXObjectTrackingManager.nativeKCFTrackRelease();
    }

    /**
     * Runs one tracking step on a frame and delivers results through the listener only; every path
     * returns null. It does nothing unless tracking is open, a target box is set, bytes are
     * present and screen info exists.
     */
    public Bitmap detectWithData(byte[] bytes, int image_width, int image_height, int frameIndex, boolean isFront, int fromType) {
        if (!mIsOpenObjectTracking) {
            return null;
        }

        if (mTrackingRect == null) {
            return null;
        }

        if (bytes == null) {
            return null;
        }

        if (mScreenInfo == null) {
            return null;
        }

        int[] trackResult = null;
        float pixelScale;
        float screenShortEdge = 360.0f;
        // The scale is 360 divided by the frame's short edge, capped at 1, e.g. 720x1280 gives 0.5
        // and 240x320 gives 1.
        pixelScale = screenShortEdge / Math.min(image_width, image_height);

        if (pixelScale > 1) {
            pixelScale = 1;
        }

        // 2、识别 KCF 参数
        JXTrackCaptureParam trackCaptureParam = new JXTrackCaptureParam();

        // The aspect-ratio mode selects which crop of the preview the frame corresponds to; its
        // size and top edge are passed to native.
        int resolutionRatioType = VideoSizeUtils.getAspectRatioMode(image_width, image_height);
        Rect clip = mScreenInfo.cropImageRange_getRangeByResolutionRatioType(resolutionRatioType);
        float preview_width = clip.width();
        float preview_height = clip.height();
        float topBlackHeight = clip.top;

        trackCaptureParam.imageWidth = image_width;
        trackCaptureParam.imageHeight = image_height;

        trackCaptureParam.preview_width = preview_width;
        trackCaptureParam.preview_height = preview_height;
        trackCaptureParam.topBlackHeight = topBlackHeight;

        trackCaptureParam.pixelScale = pixelScale;
        trackCaptureParam.minFaceSize = 0;
        trackCaptureParam.deviceOrientation = mCurrentDeviceOrientation;
        trackCaptureParam.isFront = isFront;
        trackCaptureParam.fromType = fromType;

        // Height and width are passed in swapped order, matching how the conversion helpers read
        // their size arguments.
        RectF temp = rect_viewRectToImageRect(mTrackingRect, mScreenInfo, image_height, image_width);
        float left = temp.left;
        float top = temp.top;
        float width = temp.right - left;
        float height = temp.bottom - top;

        float[] trackWindow = new float[]{left, top, width, height};

        // 4、Track cost
        long c0 = System.currentTimeMillis();

        // mObjectTrackingConfigure is non-null here because mIsOpenObjectTracking is only set
        // after startTracking creates it.
        trackResult = JXObjectTrackingManager.nativeKCFTrackWithData(bytes, trackCaptureParam, frameIndex, trackWindow, mObjectTrackingConfigure.kcf_isYuvScaleToRGB, mObjectTrackingConfigure.kcf_hog, mObjectTrackingConfigure.kcf_fixedWindow, mObjectTrackingConfigure.kcf_multiscale, mObjectTrackingConfigure.kcf_lab, mObjectTrackingConfigure.kcf_scale_step, mObjectTrackingConfigure.kcf_scale_weight);

        long c1 = System.currentTimeMillis();

        if (trackResult == null) {
            return null;
        }
        // The same swapped size order is used for the reverse mapping, so boxes round-trip through
        // one consistent scale.
        calculationTrackingResult(mScreenInfo, image_height, image_width, trackResult);
        return null;
    }

    // 跟踪
    @Override
    public boolean getIsTracking() {
        return mIsOpenObjectTracking;
    }

    @Override
    public void updateDeviceOrientation(int currentDeviceOrientation) {
        // A new orientation changes the offset axes, so the smoothing box is dropped and the next
        // result is taken as is.
        mLaBox = null;
        mCurrentDeviceOrientation = currentDeviceOrientation;
    }

    @Override
    public void updateCameraOrientation(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    @Override
    public void updateWeakListener(Object object) {
        // The object is cast to the listener interface, so passing anything else throws
        // ClassCastException.
        mWeakListener = new WeakReference<>((JXObjectTrackingManager.JXObjectTrackingListener)object);
    }

    public boolean isLosing() {
        return mIsLosing;
    }

    /**
     * Replaces the target box; only the rect argument is used.
     */
    public void updateTrackingRect(RectF rect, int image_width, int image_height) {
        Logger.log(TAG, "物体跟踪 - 重新画框");

        // Native KCF state is released before the new box is stored, so the next frame tracks from
        // the new box.
        releaseTracker();

        if (null != mWeakListener && mWeakListener.get() != null) {
            JXObjectTrackingListener listener = mWeakListener.get();
            listener.jxObjectTracking_updateTrackingRectFinish(rect);
        }

        mTrackingRect = rect;
    }

    @Override
    public void startTracking() {
        // Repeated starts are ignored, so the settings are built and the listener notified once
        // per session.
        if (mIsOpenObjectTracking) {
            return;
        }

        // 2、获取跟踪配置
        mObjectTrackingConfigure = new JXObjectTrackingConfigure();
        if (null != mWeakListener && mWeakListener.get() != null) {
            JXObjectTrackingListener listener = mWeakListener.get();
            listener.jxObjectTracking_objectTrackingConfigure(mObjectTrackingConfigure);
        }

        mIsOpenObjectTracking = true;

        if (null != mWeakListener && mWeakListener.get() != null) {
            JXObjectTrackingListener listener = mWeakListener.get();
            listener.jxObjectTracking_startTracking();
        }
    }

    @Override
    public void stopTracking(JXCloseTrackConfigure closeTrackConfigure) {
        if (!mIsOpenObjectTracking) {
            return;
        }

        // Clearing the box along with the flags makes detectWithData bail out even if frames keep
        // arriving.
        mIsOpenObjectTracking = false;
        mIsLosing = false;
        mTrackingRect = null;

        releaseTracker();

        // With a null configure, or one whose isTriggerDelegate is false, tracking stops without
        // an endTracking callback.
        if (closeTrackConfigure == null) {
            return;
        }

        if (closeTrackConfigure.isTriggerDelegate) {
            if (null != mWeakListener && mWeakListener.get() != null) {
                JXObjectTrackingListener listener = mWeakListener.get();
                listener.jxObjectTracking_endTracking(closeTrackConfigure);
            }
        }
    }

    /**
     * KCF 跟踪模块 c 语言方法
     */
    static {
        // Both native libraries load when the class is first used; if either is absent, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("opencv-tracking-kk");
        System.loadLibrary("opencv-tracking-tld-kcf");
    }

    private static native boolean nativeCheckKKRelease();
    /**
     * release
     */
    private static native void nativeKKRelease();
    private static native void nativeKCFTrackRelease();
    private static native void nativeTK2TrackRelease();
    private static native void nativeTKTrackRelease();
    /**
     * track
     */
    private static native int[] nativeKKTrackWithRGBAData(byte[] rgbaBuffer, int width, int height, float[] trackingBox, float pixelScale, int minFaceSize);
    private static native int[] nativeKKTrackWithNV21Data(byte[] nv21Buffer, int width, int height, int orientation, boolean isScaleImageToRGB, float pixelScale, float[] trackingBox, int minFaceSize);
    private static native int[] nativeKKTrackWithBitmap(Bitmap bitmap, int[] rect);
    private static native void nativeKCFTrackNv21ToRgbaGetBitmap(byte[] nv21Buffer, int width, int height, int orientation, boolean isScaleImageToRGB, Bitmap rgbaBuffer);
    /**
     * Takes the frame, crop parameters, frame index, the box as left, top, width and height in
     * image pixels, and the KCF settings; the returned array is read by calculationTrackingResult
     * as a status followed by a box.
     */
    private static native int[] nativeKCFTrackWithData(byte[] rgbaBuffer, JXTrackCaptureParam param, int frameIndex, float[] trackingBox, boolean isYuvScaleToRGB, boolean hog, boolean fixedWindow, boolean multiscale, boolean lab, float scale_step, float scale_weight);
    private static native void nativeKKTrackWithBitmapTest(Bitmap bitmap, int[] rect, Bitmap desBitmap);
    private static native int[] nativeTK2TrackWithRGBAData(byte[] rgbaBuffer, int width, int height, int[] rect, float pixelScale, int minFaceSize, boolean isFrontCamera);
    private static native int[] nativeTKTrackWithRGBAData(byte[] rgbaBuffer, int width, int height, int[] rect, float pixelScale, int minFaceSize);
    private static native int nativeTK2SelectObjWithRGBAData(byte[] rgbaBuffer, int width, int height, int[] rect, float pixelScale, int minFaceSize, boolean isFrontCamera);
    private static native void nativeTK2TrackLearning();
    private static native boolean nativeTK2TrackGetAlternating();
    private static native void nativeTK2TrackSetAlternating(boolean isAlternating);



    public interface JXObjectTrackingListener {
        void jxObjectTracking_updateTrackingRectFinish(RectF rect);
        void jxObjectTracking_startTracking();
        void jxObjectTracking_endTracking(JXCloseTrackConfigure closeTrackConfigure);
        void jxObjectTracking_objectTrackingConfigure(JXObjectTrackingConfigure objectTrackingConfigure);
        /**
         * eccentricityX and eccentricityY receive the integer offsets from
         * offset_calculationOffset.
         */
        void jxObjectTracking_trackingObj(Rect smoothRect, Rect originalRect, float eccentricityX, float eccentricityY);
        void jxObjectTracking_trackingTooSmall();
        void jxObjectTracking_trackingFail();
    }

}
