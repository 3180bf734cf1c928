/*
 * Tracks a user-selected object across camera frames with a native KCF tracker and reports its
 * position to a weakly held listener. updateTrackingRect stores the tapped region in touch-view
 * coordinates and releases native tracker state, and startTracking opens the gate. Each
 * detectWithData call then maps that region into image coordinates, runs the native tracker and
 * hands its result array to calculationTrackingResult. That method maps the box back to view
 * coordinates and damps jitter by reusing the previous box when overlap stays high. It then
 * computes the offset of the box centre from the view centre for the current orientation and
 * camera, and picks a callback by result state.
 */
package com.pelrono.dratanix.managers.tracking.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelrono.dratanix.managers.tracking.base.JXBaseTrackManager;
import com.pelrono.dratanix.managers.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.tracking.other.JXTrackCaptureParam;
import com.pelrono.dratanix.managers.tracking.other.JXTrackHelper;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import app.gl.Logger;

public class JXObjectTrackingManager extends JXBaseTrackManager {
    private static final String TAG = "JXObjectTrackingManager";

    public static final int ObjectTrackTypeKK = 0;
    public static final int ObjectTrackTypeKCF = 1;
    public static final int ObjectTrackTypeTK = 2;
    public static final int ObjectTrackTypeTK2 = 3;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ObjectTrackType {}

    static {
        // Both native libraries load when the class is first initialised, so the native methods
        // below are bound before any instance can call them.
        System.loadLibrary("opencv-tracking-kk");
        System.loadLibrary("opencv-tracking-tld-kcf");
    }
    private static native int[] nativeKKTrackWithNV21Data(byte[] data, int preview_width, int preview_height, int deviceRotationZ, boolean isFront, float scale, float[] face_rects, int fromType);
    private static native int[] nativeKKTrackWithRGBAData(byte[] data, int preview_width, int preview_height, float[] face_rects, float scale, int fromType);
    private static native int[] nativeKKTrackWithBitmap(Bitmap bitmap, int[] face_rects);
    private static native void nativeKKTrackWithBitmapTest(Bitmap bitmap, int[] face_rects, Bitmap returnBitmap);
    private static native boolean nativeCheckKKRelease();
    private static native void nativeKKRelease();
    private static native void nativeTKTrackRelease();
    private static native int[] nativeTKTrackWithRGBAData(byte[] data, int preview_width, int preview_height, int[] face_rects, float scale, int fromType);
    private static native int[] nativeTK2TrackWithRGBAData(byte[] data, int preview_width, int preview_height, int[] face_rects, float scale, int fromType, boolean isFront);
    private static native void nativeTK2TrackLearning();
    private static native void nativeTK2TrackRelease();
    private static native void nativeTK2TrackSetAlternating(boolean alternating);
    private static native boolean nativeTK2TrackGetAlternating();
    private static native int nativeTK2SelectObjWithRGBAData(byte[] data, int preview_width, int preview_height, int[] face_rects, float scale, int fromType, boolean isFront);
    private static native void nativeKCFTrackRelease();
    private static native void nativeKCFTrackNv21ToRgbaGetBitmap(byte[] data, int preview_width, int preview_height, int deviceRotationZ, boolean isFront, Bitmap returnBitmap);
    /**
     * Takes the frame bytes, the capture parameters, an int and the region as {x, y, w, h} in
     * image pixels; the returned array is read as {state, x, y, w, h}, with state 1 found, 2 too
     * small, anything else lost.
     */
    private static native int[] nativeKCFTrackWithData(byte[] data, JXTrackCaptureParam capturePara, int face_num, float[] face_rects);

    /**
     * Callbacks are invoked synchronously from calculationTrackingResult and stopTracking, on
     * whatever thread calls detectWithData or stopTracking.
     */
    public interface JXObjectTrackingListener {
        void jxObjectTracking_trackingObj(int x, int y, int w, int h, float offset_x, float offset_y);
        void jxObjectTracking_endTracking(boolean isSendDeviceModeRestoreCmd);
        void jxObjectTracking_trackingFail();
        void jxObjectTracking_trackingTooSmall(boolean isTooSmall);
    }

    /**
     * IOU above which a newly tracked box is replaced by the previous one, so small frame-to-frame
     * jitter does not move the reported box.
     */
    private static final float THRESHOLD_FOLLOW_VALUE = 0.90f;
    private int mObjectTrackType = ObjectTrackTypeTK2;
    /**
     * Held weakly so this manager does not keep the listener alive; each callback site checks
     * get() for null before calling.
     */
    private WeakReference<JXObjectTrackingListener> mWeakListener;
    private boolean isFrontCamera = false;
    private int mCurrentDeviceOrientation;
    private JXScreenInfo mScreenInfo;
    /**
     * Gate checked first by detectWithData; set by startTracking and cleared by stopTracking.
     */
    private boolean mIsOpenObjectTracking = false;
    // 点击进行跟踪之后保存区域,在屏幕坐标系中
    private RectF mTrackingRect;
    // 标识物体是否丢失
    private boolean mIsLosing = false;
    // 上一次执行跟踪的实际区域
    private Rect mLaBox = null;

    /**
     * Only the screen info is kept; detectWithData does nothing while it is null.
     */
    public JXObjectTrackingManager(Context context, JXScreenInfo view) {
        mScreenInfo = view;
        initData(context);
    }

    private void initData(Context context) {
    }

    // 执行物体跟踪的方法
    public Bitmap detectWithData(byte[] data, int imageWidth, int imageHeight, int rotateAngle, boolean isFront, int fromType) {
        Bitmap returnBitmap = null;
        // Any missing precondition (tracking off, no region picked, no frame, no screen info)
        // skips the native call entirely.
        if (!mIsOpenObjectTracking) {
            return returnBitmap;
        }
        if (mTrackingRect == null) {
            return returnBitmap;
        }
        if (data == null) {
            return returnBitmap;
        }
        if (mScreenInfo == null) {
            return returnBitmap;
        }

        // 计算宽高压扁
        int minSideValue = Math.min(imageWidth, imageHeight);
        // Scale that brings the shorter image side to 360 pixels, capped at 1 so small frames are
        // never upscaled: 1280x720 gives 360/720 = 0.5, while 320x240 gives 1.5 and is capped to
        // 1.
        float normalizeValue = 360f;
        float pixelScale = normalizeValue / minSideValue;
        if (pixelScale > 1) {
            pixelScale = 1;
        }

        float previewWidth = mScreenInfo.preview_width;     // 预览宽高
        float previewHeight = mScreenInfo.preview_height;
        float topBlackHeight = mScreenInfo.getPreviewInTouchViewTopBlackHeight();

        // 构建参数
        JXTrackCaptureParam ct = new JXTrackCaptureParam();
        ct.imageWidth = imageWidth; // 实际宽高
        ct.imageHeight = imageHeight;
        ct.preview_width = previewWidth;
        ct.preview_height = previewHeight;
        ct.topBlackHeight = topBlackHeight;
        ct.pixelScale = pixelScale; // 计算好的像素压缩倍数
        ct.minFaceSize = 0;

        ct.deviceOrientation = mCurrentDeviceOrientation;
        ct.isFront = isFront;
        ct.fromType = fromType;

        float[] frameArray;
        // Width and height are passed swapped, so the mapping treats the image height as the width
        // of the frame the preview is fitted into; calculationTrackingResult receives the same
        // swapped pair so the reverse mapping matches.
        RectF sRect = rect_viewRectToImageRect(mTrackingRect, mScreenInfo, imageHeight, imageWidth);
        frameArray = new float[]{
                sRect.left, sRect.top, sRect.right - sRect.left, sRect.bottom - sRect.top};

        long start = System.currentTimeMillis();
        int[] result = nativeKCFTrackWithData(data, ct, rotateAngle, frameArray);
        long end = System.currentTimeMillis();
        long time = end - start;
        Logger.debug(TAG, "  物体跟踪检测时间(毫秒): " + time);
        // A null result means no update this frame: no callback fires and mIsLosing is untouched.
        if (result == null) return returnBitmap;
        calculationTrackingResult(mScreenInfo, imageHeight, imageWidth, result);
        return returnBitmap;
    }

    @Override
    public boolean getIsTracking() {
        return mIsOpenObjectTracking;
    }

    public boolean isLosing() {
        return mIsLosing;
    }

    // 启动物体跟踪
    @Override
    public void startTracking() {
        mIsOpenObjectTracking = true;
    }

    // 停止物体跟踪
    @Override
    public void stopTracking(JXCloseTrackConfigure configure) {
        // Repeated stop calls return here, so endTracking fires at most once per started session.
        if (!mIsOpenObjectTracking) {
            return;
        }
        mIsOpenObjectTracking = false;
        mIsLosing = false;
        // Clearing the region keeps detectWithData returning early even if startTracking is called
        // again, until updateTrackingRect supplies a new one.
        mTrackingRect = null;

        // A null configure stops silently without notifying the listener.
        if (null == configure) {
            return;
        }

        if (configure.isTriggerDelegate) {
            if (null != mWeakListener && null != mWeakListener.get()) {
                mWeakListener.get().jxObjectTracking_endTracking(configure.isSendDeviceModeRestoreCmd);
            }
        }
    }

    @Override
    public void updateWeakListener(Object object) {
        // The cast throws ClassCastException if the object does not implement
        // JXObjectTrackingListener.
        mWeakListener = new WeakReference<>((JXObjectTrackingListener) object);
    }

    @Override
    public void updateDeviceOrientation(int orientation) {
        // Dropping the last box keeps the IOU smoothing from comparing boxes measured under
        // different orientations; the next successful result is reported as is.
        mLaBox = null;
        mCurrentDeviceOrientation = orientation;
    }

    @Override
    public void updateCameraOrientation(boolean isFront) {
        isFrontCamera = isFront;
    }

    // 根据设备方向 计算 偏移量
    private int[] offset_calculationOffset(float cx, float cy, float x, float y, int orientation, boolean isFront) {
        float offset_x = 0;
        float offset_y = 0;
        if (orientation == 0) {
            offset_x = cx - x;
            offset_y = cy - y;
        } else if (orientation == 1) {
            offset_x = -(cx - x);
            offset_y = -(cy - y);
        } else if (orientation == 2) {
            offset_x = cy - y;
            offset_y = -(cx - x);
        } else if (orientation == 3) {
            offset_x = -(cy - y);
            offset_y = cx - x;
        }

        if (!isFront) {
            offset_x = -offset_x;
            offset_y = -offset_y;
        }
        int ax = (int) offset_x;
        int ay = (int) offset_y;
        return new int[]{ax, ay};
    }

    // 计算跟踪过程中的区域 去改变界面
    // 物体跟踪,重新计算xywh,结合IOU稳定
    private void calculationTrackingResult(JXScreenInfo view, int imageWidth, int imageHeight, int[] result) {

        Logger.debug(TAG, "result: [state: " + result[0] + ", x = " + result[1] + ", y = " + result[2]
                + ", w = " + result[3] + ", h = " + result[4]);
        // cx and cy are the touch view size; halved below they give the view centre the offset is
        // measured from.
        float cx = view.touchE_width;
        float cy = view.touchE_height;
        if (result[0]==1) {
            Logger.info(TAG, "识别成功");
            Rect mBox = new Rect(result[1], result[2], result[1] + result[3], result[2] + result[4]);
            Rect imageBox = rect_imageRectToViewRect(mBox, view, imageWidth, imageHeight);
            // The first box after start or an orientation change is taken as is; later ones are
            // replaced by the stored box when their IOU with it exceeds 0.90, so a slowly drifting
            // object keeps the old box until the overlap falls to 0.90 or below.
            if (mLaBox == null) {
                mLaBox = imageBox;
            } else {
                float lastIOU = JXTrackHelper.calculationIOUWithBox(mLaBox, imageBox, 0);
                if (lastIOU > THRESHOLD_FOLLOW_VALUE) {
                    imageBox = mLaBox;
                }
                mLaBox = imageBox;
            }

            int x = imageBox.left;
            int y = imageBox.top;
            int w = imageBox.right - imageBox.left;
            int h = imageBox.bottom - imageBox.top;

            // The offset uses the unclamped position, so a box partly off the left or top edge
            // still yields its true centre offset.
            int[] offset = offset_calculationOffset(cx / 2, cy / 2, x + w / 2.0f, y + h / 2.0f, mCurrentDeviceOrientation, isFrontCamera);
            int offset_x = offset[0];
            int offset_y = offset[1];
            if (null != mWeakListener && null != mWeakListener.get()) {
                // Only the reported corner is clamped to zero; w and h stay as computed, so a
                // clamped box reaches past its original right or bottom edge.
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                // Success clears the loss latch so the next loss fires trackingFail again.
                mIsLosing = false;
                mWeakListener.get().jxObjectTracking_trackingObj(x, y, w, h, offset_x, offset_y);
            }
        } else if (result[0]==2) {
            // 框画得太小
            mTrackingRect = null;
            // With the region cleared, later frames return early in detectWithData until a new
            // region is drawn, so this callback fires once per too-small selection.
            mIsLosing = false;
            if (null != mWeakListener && null != mWeakListener.get()) {
                mWeakListener.get().jxObjectTracking_trackingTooSmall(false);
            }
        } else {
            // 对于上面的if方法,为了减少持续运行的次数,要确保事件是第一次出现时候才能持续进行
            // 目标丢失 -- 捕捉失败 - 回调出去
            Logger.info(TAG, "目标丢失 - 捕捉失败");
            // mIsLosing latches so trackingFail fires once per loss rather than every frame; it
            // resets on success, a too-small result or stopTracking.
            if (!mIsLosing) {
                mIsLosing = true;

                if (null != mWeakListener && null != mWeakListener.get()) {
                    mWeakListener.get().jxObjectTracking_trackingFail();
                }
            }
            // 当前状态已经是捕捉失败状态
        }
    }

    // 点击开始跟踪 - 重新设置跟踪区域
    public void updateTrackingRect(RectF touchRect, int touchViewWidth, int touchViewHeight) {
        Logger.info(TAG, "物体跟踪 - 重新画框");
        // Native tracker state is released before the new region is stored, so the next frame is
        // tracked from the new selection.
        releaseTracker();
        mTrackingRect = touchRect;
    }

    private void releaseTracker() {
        nativeKCFTrackRelease();
    }

    // TouchView 界面的Rect -> 转为图片上的 Rect
    private RectF rect_viewRectToImageRect(RectF rect, JXScreenInfo view, int rotatedWidth, int rotatedHeight) {
        // 预览框宽高
        float pw = view.preview_width;
        float ph = view.preview_height;
        float topBlackH = view.getPreviewInTouchViewTopBlackHeight();

        // 预览宽高比
        float pratio = pw / ph;

        // 去掉顶部黑边后的 x y 和 宽高
        float x = rect.left;
        // The black bar height is truncated to an int before subtracting, so a fractional bar
        // height is only partly removed.
        float y = rect.top - (int) topBlackH;
        float w = rect.right - rect.left;
        float h = rect.bottom - rect.top;

        // 预览按宽高比放入图片后所占的宽高
        float nW;
        // Fits the preview aspect ratio inside the frame, trying full width first, else full
        // height, and returning null if the width then still exceeds the frame. Example: preview
        // 1080x1920 (ratio 0.5625) in a 720x1080 frame gives nH = 1280 > 1080, so nW = 607.5, nH =
        // 1080, leaving 56.25 pixels of margin on each side.
        float nH = rotatedWidth / pratio;
        if (nH <= rotatedHeight) {
            nW = rotatedWidth;
        } else {
            nW = pratio * rotatedHeight;
            if (!(nW <= rotatedWidth)) {
                return null;
            }
            nH = rotatedHeight;
        }
        // 预览坐标到图片坐标的缩放比例
        float scaleX = nW / pw;
        float scaleY = nH / ph;

        // 缩放后加上两边留白的一半
        float rx = x * scaleX + (rotatedWidth - nW) / 2;
        float ry = y * scaleY + (rotatedHeight - nH) / 2;
        return new RectF(rx, ry, w * scaleX + rx, h * scaleY + ry);
    }

    // 图片上的Rect -> 转为 TouchView 界面的Rect
    private Rect rect_imageRectToViewRect(Rect rect, JXScreenInfo view, int rotatedWidth, int rotatedHeight) {
        // 预览框宽高
        float pw = view.preview_width;
        float ph = view.preview_height;
        float topBlackH = view.getPreviewInTouchViewTopBlackHeight();

        // 预览宽高比
        float pratio = pw / ph;

        int x = rect.left;
        int y = rect.top;
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;

        // 预览按宽高比放入图片后所占的宽高
        float nW;
        // Same fitting as rect_viewRectToImageRect, so both mappings use identical scales and
        // margins and invert each other up to int truncation.
        float nH = rotatedWidth / pratio;
        if (nH <= rotatedHeight) {
            nW = rotatedWidth;
        } else {
            nW = pratio * rotatedHeight;
            if (!(nW <= rotatedWidth)) {
                return null;
            }
            nH = rotatedHeight;
        }
        // 预览坐标到图片坐标的缩放比例
        float scaleX = nW / pw;
        float scaleY = nH / ph;

        // 减去两边留白的一半后再缩放回预览坐标, 并加上顶部黑边
        x = (int) ((x - (rotatedWidth - nW) / 2) / scaleX);
        y = (int) ((y - (rotatedHeight - nH) / 2) / scaleY);
        y += (int) topBlackH;
        w = (int) (w / scaleX);
        h = (int) (h / scaleY);

        int rx = x + w;
        // Boxes past the right or bottom preview edge are shifted back inside rather than shrunk,
        // keeping their size; for a 1080-wide preview, x 1000 with w 200 becomes x 880.
        if (rx > view.preview_width) {
            x = view.preview_width - w;
        }
        int ry = y + h;
        if (ry > view.preview_height) {
            y = view.preview_height - h;
        }
        return new Rect(x, y, x + w, y + h);
    }
}
