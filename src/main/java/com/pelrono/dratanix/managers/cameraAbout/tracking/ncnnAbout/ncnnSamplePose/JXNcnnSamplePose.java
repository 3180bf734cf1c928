/*
 * Tracks one human body in camera frames with a native ncnn pose model and reports where it sits
 * in the preview. startTracking loads the model and must come first, since detect does nothing
 * until then; stopTracking releases it. Each detect call runs the native detector, keeps the
 * largest pose and passes it to faceLocationTransform. That method scales the box and keypoints
 * into preview space, rotates them for the device orientation, steadies and shrinks the box, and
 * clamps it to the preview. It then computes the box centre's offset from the preview centre.
 * Results go to a weakly held listener, while orientation and camera facing are pushed in through
 * the update methods.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackCaptureParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackHelper;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import video.config.VideoSizeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXNcnnSamplePose extends JXBaseTrackManager {
    private static final String TAG = JXNcnnSamplePose.class.getSimpleName();
    /**
     * A new box whose IoU with the last reported box exceeds this is replaced by that last box, so
     * small jitter does not move the output.
     */
    private static final float THRESHOLD_FOLLOW_VALUE = 0.9f;  // 跟踪框沿用的 IOU 阈值
    /**
     * Keypoints whose probability is above this are flagged for drawing.
     */
    private static final float THRESHOLD_DRAW_VALUE = 0.3f;  // 用于外围绘制的置信度
    /**
     * While false, the detection callback receives null instead of keypoints.
     */
    private static final boolean ISDRAWPOINT = false;  // 是否绘制点

    /**
     * Set when the target is lost, so jxNcnnPose_lostPose fires once per loss; cleared by a
     * reported detection, startTracking and stopTracking.
     */
    private Boolean isLosing = false;
    /**
     * Gates detect and the lost and detection callbacks; set by startTracking, cleared by
     * stopTracking.
     */
    private Boolean isTracking = false;

    // 一些必要设置
    private Context appContext;
    /**
     * Held weakly so this manager does not keep the listener alive; each callback site checks
     * get() for null first.
     */
    private WeakReference<JXNcnnSamplePoseListener> mWeakListener;
    private JXNcnnFramework mNcnnFramework;
    /**
     * Values 0 and 1 take the portrait paths and 2 and 3 the landscape ones; any other value skips
     * the rotation and clamping branches and yields zero offsets.
     */
    private int mCurrentDeviceOrientation;  // 当前设备的方向
    private JXScreenInfo mScreenInfo;
    // 用于判断最新box与上一个box的差异
    private Rect _LaBox = null;
    // 标记是否前置
    private boolean isFrontCamera = false;

    /// MARK - public-方法
    public JXNcnnSamplePose(Context context, JXNcnnFramework ncnnFrame, JXScreenInfo screenInfo) {
        appContext = context;
        mNcnnFramework = ncnnFrame;
        mScreenInfo = screenInfo;
    }

    // 设置托管接口对象
    @Override
    public void updateWeakListener(Object weakObject) {
        // The cast happens here, so an object of another type throws ClassCastException at
        // registration rather than at callback time.
        mWeakListener = new WeakReference<>((JXNcnnSamplePoseListener) weakObject);
    }

    /**
     * Callbacks run directly on the thread that calls detect, startTracking or stopTracking.
     */
    public interface JXNcnnSamplePoseListener {
        void jxNcnnPose_start();  // 开始跟踪

        // currentX,currentY分别代表当中心距离原点的偏移位置，只是它的左上角
        // offsetX,offsetY分别代表中心距离屏幕中心点的偏移值
        void jxNcnnPose_detectionPose(int currentX, int currentY, int currentW, int currentH, float offsetX, float offsetY,
                                      @Nullable JXNcnnPoseKeyPoint[] keypoints);

        void jxNcnnPose_lostPose();  // 用户的跟踪目标丢失

        void jxNcnnPose_close(JXCloseTrackConfigure configure);  // 结束跟踪
    }

    // 进行视频流人体检测
    public void detect(byte[] cameraFrameNv21, int w, int h, boolean iscamera, int fromType) {
        // Frames are ignored before startTracking, because the native model is only initialised
        // there.
        if (!isTracking) {
            return;
        }

        if (cameraFrameNv21 == null) {
            return;
        }

        // 计算像素缩放率
        float scale = new Size(400, 225).getHeight() * 1f / h;

        // 获取抠像范围
        int cropType = VideoSizeUtils.getAspectRatioMode(w, h);
        // The crop rectangle for the frame's aspect ratio gives the preview size and, through its
        // top, the height of the black band above the image.
        Rect rect = mScreenInfo.cropImageRange_getRangeByResolutionRatioType(cropType);

        float preview_width = rect.width();
        float preview_height = rect.height();
        float topBlackHeight = rect.top;

        // 执行
        JXTrackCaptureParam param = new JXTrackCaptureParam();
        param.imageWidth = w;  // 原始图片的
        param.imageHeight = h;
        param.preview_width = preview_width;
        param.preview_height = preview_height;
        param.topBlackHeight = topBlackHeight;  // 黑色边框的高度
        // pixelScale is 225 divided by the frame height, e.g. 0.3125 for a frame 720 pixels high.
        param.pixelScale = scale;  // 像素缩放率
        param.minFaceSize = 0;
        param.deviceOrientation = mCurrentDeviceOrientation;
        // The native side gets this per-frame camera flag, while the offset signs later use
        // isFrontCamera from updateCameraOrientation.
        param.isFront = iscamera;
        param.fromType = fromType;
        JXNcnnPose[] poses = mNcnnFramework.nativeNcnnPoseDetectRGBA(cameraFrameNv21, param);
        int poseCount = poses.length;

        // 初步转换为提供给应用层的数据
        Size previewSize = new Size((int) preview_width, (int) preview_height);

        // 检测转换，当没有检测到人体时，也要通知转置函数
        JXNcnnPose mNcnnPose;

        // With no poses the transform is still called with null so the loss callback can fire.
        if (poses.length > 0) {

            // 转换模型做出的预备数据给应用层能处理得数据
            ArrayList<JXNcnnPose> face_infos = new ArrayList<>(poseCount);

            // Only a pose with size above zero can win; on equal sizes the earlier one is kept.
            int max_size = 0;
            int max_index = -1;

            for (int i = 0; i < poseCount; i++) {
                JXNcnnPose ncnn_face = poses[i];
                int this_size = ncnn_face.getSize();

                if (this_size > max_size) {
                    max_size = this_size;
                    max_index = i;
                }

                face_infos.add(ncnn_face);
            }

            // 没有有效的结果
            if (max_index < 0) {
                // Every pose had size zero or less: return without reporting a loss, so isLosing
                // keeps its value.
                return;
            }

            mNcnnPose = face_infos.get(max_index);

            // Width and height are passed swapped; for orientations 0 and 1 the transform swaps
            // them back.
            faceLocationTransform(mNcnnPose, new Size(h, w), previewSize, topBlackHeight, mCurrentDeviceOrientation);
        } else {
            faceLocationTransform(null, new Size(h, w), previewSize, topBlackHeight, mCurrentDeviceOrientation);
        }
    }

    // 内部需要使用到的正规化方法
    private int correctX(int currentX, int w, int having_w, int making_w) {
        int new_x = currentX;
        int device_orientation = mCurrentDeviceOrientation;

        // Negative x becomes 0; otherwise x is capped at having_w for orientations 0 and 1 and at
        // making_w for 2 and 3, which after the swap in faceLocationTransform are both the crop
        // rectangle's width.
        if (currentX < 0) {
            new_x = 0;

        } else if (device_orientation == 0 || device_orientation == 1) {
            if (new_x > having_w) {
                new_x = having_w;
            }

        } else if (device_orientation == 2 || device_orientation == 3) {
            if (new_x > making_w) {
                new_x = making_w;
            }
        }

        return new_x;
    }

    // 内部需要使用到的正规化方法
    private int correctY(int currentY, int h, int having_h, int making_h) {
        int new_y = currentY;
        int device_orientation = mCurrentDeviceOrientation;

        // Same scheme for y: the cap is making_h for orientations 0 and 1 and having_h for 2 and
        // 3, both the crop rectangle's height after that swap.
        if (currentY < 0) {
            new_y = 0;

        } else if (device_orientation == 0 || device_orientation == 1) {
            if (new_y > making_h) {
                new_y = making_h;
            }

        } else if (device_orientation == 2 || device_orientation == 3) {
            if (new_y > having_h) {
                new_y = having_h;
            }
        }

        return new_y;
    }

    // 内部需要使用到的正规化方法
    private int correctW(int currentX, int w, int having_w, int making_w) {
        int new_w = w;
        int device_orientation = mCurrentDeviceOrientation;

        // Trims the width so x plus width stays within the same bound correctX uses; it expects
        // the corrected x, e.g. x 900 and width 300 against a bound of 1080 give width 180.
        if (device_orientation == 0 || device_orientation == 1) {
            if (currentX + w > having_w) {
                new_w = having_w - currentX;
            }
        } else if (device_orientation == 2 || device_orientation == 3) {
            if (currentX + w > making_w) {
                new_w = making_w - currentX;
            }
        }

        return new_w;
    }

    // 内部需要使用到的正规化方法
    private int correctH(int currentY, int h, int having_h, int making_h) {
        int new_h = h;
        int device_orientation = mCurrentDeviceOrientation;

        // Trims the height against the bound correctY uses, from the corrected y, in the same way
        // as correctW.
        if (device_orientation == 0 || device_orientation == 1) {
            if (currentY + h > making_h) {
                new_h = making_h - currentY;
            }
        } else if (device_orientation == 2 || device_orientation == 3) {
            if (currentY + h > having_h) {
                new_h = having_h - currentY;
            }
        }

        return new_h;
    }

    // 内部需要使用到的正规化方法, 用于计算当前视野中心点返回离屏幕中心点x轴的偏移值
    private float getOffsetX(float center_y, float center_x, float currentX, float currentY) {
        int device_orientation = mCurrentDeviceOrientation;

        float val = 0;

        // center_y is half of previewHeight and currentX/currentY the box centre; orientation
        // picks the axis and sign, e.g. in orientation 0 a centre of 540 and a box centre of 400
        // give 140, or -140 for a back camera.
        if (device_orientation == 0) {
            val = center_y - currentX;
        } else if (device_orientation == 1) {
            val = -(center_y - currentX);
        } else if (device_orientation == 2) {
            val = center_y - currentY;
        } else if (device_orientation == 3) {
            val = -(center_y - currentY);
        }

        if (!isFrontCamera) {
            val = -val;
        }

        return val;
    }

    // 内部需要使用到的正规化方法, 用于计算当前视野中心点返回离屏幕中心点y轴的偏移值
    private float getOffsetY(float center_y, float center_x, float currentX, float currentY) {
        int device_orientation = mCurrentDeviceOrientation;

        float val = 0;

        // Uses center_x against currentY in orientations 0 and 1 and against currentX in 2 and 3,
        // with the same back-camera negation.
        if (device_orientation == 0) {
            val = center_x - currentY;
        } else if (device_orientation == 1) {
            val = -(center_x - currentY);
        } else if (device_orientation == 2) {
            val = -(center_x - currentX);
        } else if (device_orientation == 3) {
            val = center_x - currentX;
        }

        if (!isFrontCamera) {
            val = -val;
        }

        return val;
    }

    // 进行人体位置信息转换
    // face_info    — 交给转置的人体信息
    // source_size  — 源图像的范围
    // preview_size — 给Java层绘制的范围
    // last_height  — 除图像区域外的黑色区域占用的高度
    public void faceLocationTransform(JXNcnnPose face_info, Size source_size, Size preview_size, float last_height, int mCurrentDeviceOrientation) {
        // The loss flag is set even when not tracking, but the callback only fires while tracking;
        // repeats are blocked until a detection is reported again.
        if (face_info == null) {
            if (!isLosing) {
                isLosing = true;

                if (mWeakListener != null && mWeakListener.get() != null) {
                    if (isTracking) {
                        mWeakListener.get().jxNcnnPose_lostPose();  // 用户的跟踪目标丢失
                    }
                }
            }
            return;
        }

        int sourceWidth = source_size.getWidth();
        int sourceHeight = source_size.getHeight();
        int previewWidth = preview_size.getWidth();
        int previewHeight = preview_size.getHeight();

        // 是否横屏
        boolean isRotate = mCurrentDeviceOrientation == 2 || mCurrentDeviceOrientation == 3;

        // 图片所放置的方向目前都是竖版，而横竖屏都有可能，一定要区分开
        if (!isRotate) {
            // After the swap sourceWidth is the frame width, previewWidth holds the crop height
            // and previewHeight the crop width.
            int a = sourceWidth;
            sourceWidth = sourceHeight;
            sourceHeight = a;

            // 顺便对图片所放置的view也一样
            int b = previewWidth;
            previewWidth = previewHeight;
            previewHeight = b;
        }

        // 位置放大，需要保持比例
        Rect mOldFaceRect = face_info.getRect();
        Rect mFaceRect;

        if (isRotate) {  // 横屏
            // 左右满
            float scale = previewHeight * 1.0f / sourceHeight;  // 缩放比例

            // Both branches end up with scale equal to crop height over frame width and the same
            // overflow; landscape trims it from y, portrait from x.
            mFaceRect = new Rect(  // 转换放大的位置点，放大的只有x，y移动
                    (int) (mOldFaceRect.left * scale),
                    (int) (mOldFaceRect.top * scale),
                    (int) (mOldFaceRect.right * scale),
                    (int) (mOldFaceRect.bottom * scale)
            );

            // 填满情况下，减去超出范围的一半
            float wh_poor = ((int) (sourceWidth * scale) - previewWidth) / 2F;
            // The compound assignment truncates the float result back to int.
            mFaceRect.top -= wh_poor;
            mFaceRect.bottom -= wh_poor;
            // The pose object is updated in place, and so are its keypoints below.
            face_info.setRect(mFaceRect);

            // 点位操作
            JXNcnnPoseKeyPoint[] keypoints = face_info.getKeyPoints();
            for (int i = 0; i < keypoints.length; i++) {
                JXNcnnPoseKeyPoint point = keypoints[i];

                int old_x = (int) (point.getX() * scale);
                int old_y = (int) (point.getY() * scale);
                old_y -= wh_poor;

                point.setXY(old_x, old_y);
            }

        } else {  // 竖屏
            // 上下满
            float scale = previewWidth * 1.0f / sourceWidth;  // 缩放比例

            mFaceRect = new Rect(  // 转换放大的位置点，放大的只有x，y移动
                    (int) (mOldFaceRect.left * scale),
                    (int) (mOldFaceRect.top * scale),
                    (int) (mOldFaceRect.right * scale),
                    (int) (mOldFaceRect.bottom * scale)
            );

            // 填满情况下，减去超出范围的一半
            float wh_poor = ((int) (sourceHeight * scale) - previewHeight) / 2F;
            // E.g. a 1280x720 frame with a 1080x2160 crop: scale 1.6875, 720 scales to 1215,
            // overflow 67.5, so a left of 100 becomes 168 and then 100.
            mFaceRect.left -= wh_poor;
            mFaceRect.right -= wh_poor;
            face_info.setRect(mFaceRect);

            // 点位操作
            JXNcnnPoseKeyPoint[] keypoints = face_info.getKeyPoints();
            for (int i = 0; i < keypoints.length; i++) {
                JXNcnnPoseKeyPoint point = keypoints[i];

                int old_x = (int) (point.getX() * scale);
                old_x -= wh_poor;
                int old_y = (int) (point.getY() * scale);

                point.setXY(old_x, old_y);
            }
        }

        // 外部View正式绘制计算
        JXNcnnPoseKeyPoint[] keypoints = face_info.getKeyPoints();
        // Orientation 0 keeps these values; the branches below rotate box and keypoints for
        // orientations 1, 2 and 3.
        int toX = mFaceRect.left;
        int toY = mFaceRect.top;
        int toW = mFaceRect.right - toX;
        int toH = mFaceRect.bottom - toY;

        // 旋转屏幕时，产生的新位置计算
        if (mWeakListener != null && mWeakListener.get() != null) {
            // 每个点位的旋转
            if (mCurrentDeviceOrientation == 2) {
                // A quarter turn: x is measured from the bottom edge to previewWidth, y comes from
                // left, and width and height are exchanged.
                toX = previewWidth - mFaceRect.bottom;
                toY = mFaceRect.left;
                toW = mFaceRect.bottom - mFaceRect.top;
                toH = mFaceRect.right - mFaceRect.left;

                for (JXNcnnPoseKeyPoint point : keypoints) {
                    int oldX = point.getX();
                    int old_y = point.getY();
                    point.setXY(previewWidth - old_y, oldX);
                }
            } else if (mCurrentDeviceOrientation == 3) {
                toX = mFaceRect.top;
                toY = previewHeight - mFaceRect.right;
                toW = mFaceRect.bottom - mFaceRect.top;
                toH = mFaceRect.right - mFaceRect.left;

                for (JXNcnnPoseKeyPoint point : keypoints) {
                    int oldX = point.getX();
                    int old_y = point.getY();
                    point.setXY(old_y, previewHeight - oldX);
                }
            } else if (mCurrentDeviceOrientation == 1) {
                // Orientation 1 flips both axes without exchanging width and height.
                toX = previewHeight - mFaceRect.right;
                toY = previewWidth - mFaceRect.bottom;
                toW = mFaceRect.right - mFaceRect.left;
                toH = mFaceRect.bottom - mFaceRect.top;

                for (JXNcnnPoseKeyPoint point : keypoints) {
                    int oldX = point.getX();
                    int old_y = point.getY();
                    point.setXY(previewHeight - oldX, previewWidth - old_y);
                }
            }

            // 使用这个得到的位置点，根据上一个点的位置进行对比
            Rect mNewBox = new Rect(toX, toY, toX + toW, toY + toH);
            // The first box, or the first one after updateDeviceOrientation cleared _LaBox, is
            // taken as is.
            if (_LaBox == null) {
                _LaBox = mNewBox;
            } else {
                float iou = JXTrackHelper.calculationIOUWithBox(_LaBox, mNewBox, 0);
                // The repeated box stays fixed until a move drops the IoU to 0.9 or below.
                if (iou > THRESHOLD_FOLLOW_VALUE) {  // 重叠度足够高
                    mNewBox = _LaBox;  // 沿用上一个框
                }
                _LaBox = mNewBox;
            }

            toX = _LaBox.left;
            toY = _LaBox.top;
            toW = _LaBox.right - toX;
            toH = _LaBox.bottom - toY;

            // 对位置及长宽等进行整理，避免抽风
            if (isRotate) {
                // Landscape keeps two thirds of the height, centred, e.g. 300 becomes 200 with y
                // moved down 50.
                int h = (int) (toH / 1.5f);
                int y = (int) (toY + ((toH - h) / 2.0f));
                toH = h;
                toY = y;

            } else {
                // Portrait keeps the width divided by 1.35, centred, e.g. 270 becomes 200 with x
                // moved right 35.
                int w = (int) (toW / 1.35f);
                int x = (int) (toX + ((toW - w) / 2.0f));
                toW = w;
                toX = x;
            }

            // 判断并矫正位置和长宽, 防止逸出屏幕可视范围
            toX = correctX(toX, toW, previewHeight, previewWidth);
            toY = correctY(toY, toH, previewHeight, previewWidth);
            toW = correctW(toX, toW, previewHeight, previewWidth);
            toH = correctH(toY, toH, previewHeight, previewWidth);

            float view_center_y = previewHeight / 2.0f;
            float view_center_x = previewWidth / 2.0f;
            float currentX = toX + toW / 2.0f;
            float currentY = toY + toH / 2.0f;

            // 返回偏移位置
            float offsetX = getOffsetX(view_center_y, view_center_x, currentX, currentY);
            float offsetY = getOffsetY(view_center_y, view_center_x, currentX, currentY);
            if (!isRotate) {
                // Portrait damps the vertical offset by 1.3 and zeroes it inside 4% of the crop
                // height, e.g. below 86.4 for a 2160 crop.
                offsetY = offsetY / 1.3f;

                // Y轴允许4%的误差
                double max = preview_size.getHeight() * 0.04;
                if (Math.abs(offsetY) < max) {
                    offsetY = 0;
                }
            }

            // 标记可绘制的点位，并加上黑色区域的高度
            for (JXNcnnPoseKeyPoint point : keypoints) {
                // Keypoints are flagged and shifted by the black band even while ISDRAWPOINT keeps
                // them out of the callback.
                if (point.getProb() > THRESHOLD_DRAW_VALUE) {
                    point.setDraw(true);  // 可以开始显示了
                }
                point.setY((int) (point.getY() + last_height));
            }

            // Only y is shifted, since the band sits above the image.
            toY += last_height;
            if (isTracking) {
                // isLosing clears only here, so a later null pose reports a new loss.
                isLosing = false;
                mWeakListener.get().jxNcnnPose_detectionPose(toX, toY, toW, toH, offsetX, offsetY,
                        ISDRAWPOINT ? keypoints : null);  // 进行跟踪回调
            }
        }
    }

    public boolean getIsLosing() {
        return isLosing;
    }

    @Override
    public boolean getIsTracking() {
        return isTracking;
    }

    @Override
    public void startTracking() {
        // A repeated call while tracking neither reloads the model nor repeats jxNcnnPose_start.
        if (isTracking) {
            return;
        }

        Logger.log(TAG, "人体跟踪 - 开始跟踪");
        isTracking = true;
        isLosing = false;

        // 先准备好模型内容
        mNcnnFramework.nativeNcnnPoseInit(appContext.getAssets());

        // 通知Java
        if (mWeakListener != null && mWeakListener.get() != null) {
            mWeakListener.get().jxNcnnPose_start();
        }
    }

    @Override
    public void updateCameraOrientation(boolean isFront) {
        isFrontCamera = isFront;  // 更新前置映射状态
    }

    @Override
    public void updateDeviceOrientation(int currentDeviceOrientation) {
        mCurrentDeviceOrientation = currentDeviceOrientation;  // 更新设备方向状态
        // Clearing the last box keeps the IoU check from comparing boxes laid out for different
        // orientations.
        _LaBox = null;  // 清除已有数据
    }

    @Override
    public void stopTracking(JXCloseTrackConfigure closeTrackConfigure) {
        if (!isTracking) {
            return;
        }

        Logger.log(TAG, "人体跟踪 - 结束跟踪");
        isTracking = false;
        isLosing = false;

        // 释放人体模型
        try {
            // Release errors are printed and swallowed so the close callback can still run.
            mNcnnFramework.nativeNcnnPoseRelease();

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // A null configuration, or one with isTriggerDelegate false, ends here without
        // jxNcnnPose_close.
        if (closeTrackConfigure == null) {
            return;
        }

        // 只有要求触发回调时才通知Java
        if (!closeTrackConfigure.isTriggerDelegate) {
            return;
        }

        if (mWeakListener != null && mWeakListener.get() != null) {
            mWeakListener.get().jxNcnnPose_close(closeTrackConfigure);
        }
    }
}
