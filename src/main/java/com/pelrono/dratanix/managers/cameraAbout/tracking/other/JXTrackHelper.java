/*
 * Static geometry helpers for tracking: clamping values and detected boxes into the image,
 * measuring box overlap, mapping zoom to a follow speed, and turning a detected box into camera
 * move offsets that depend on device orientation and camera facing. calculate_correctRectAndOffset
 * is the main path: it clips the box, applies the preview black bar, takes the box center, and
 * passes it to the X and Y offset functions. calculate_cosWay can then ease an offset so that
 * small offsets shrink more than large ones.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.other;

import app.gl.Logger;

import android.graphics.Rect;
import android.util.Size;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JXTrackHelper {
    /**
     * Source-retained and without members, so it performs no check at run time; it only labels the
     * three values below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JXCaptureDataFromType {
    }

    //捕获的图像数据从自己构建Session中获取
    public static final int JXCaptureDataFromTypeSessionImageReader = 0x00;
    //捕获的图像数据中自己视图纹理中获取
    public static final int JXCaptureDataFromTypeTextureImageReader = 0x01;
    //捕获的图像数据中视频数据中获取
    public static final int JXCaptureDataFromTypeLiveImageReader = 0x02;

    /**
     * Clamps to the range 0 to max, testing the low end first: (-5, 100) gives 0 and (150, 100)
     * gives 100.
     */
    public static int calculate_clip(int value, int max) {
        if (value < 0) {
            return 0;
        } else if (value > max) {
            return max;
        }

        return value;
    }

    /**
     * 计算IOU值
     *
     * @param rectA 矩阵A
     * @param rectB 矩阵B
     * @param mode  0: 交并比; 1: 交小比; 其他: 交集面积
     * @return mode0: 交并比 mode1: 交小比 其他: 交集面积
     */
    public static float calculationIOUWithBox(Rect rectA, Rect rectB, int mode) {
        // Areas use absolute side lengths, while the intersection counts pixels inclusively (+1).
        // Example A=(0,0,10,10), B=(5,5,15,15): both areas are 100.
        float biaozhun_jiaozw;
        float x11 = rectA.left, x12 = rectA.right, y11 = rectA.top, y12 = rectA.bottom;
        float w_a = x12 - x11;
        float h_a = y12 - y11;
        float area1 = Math.abs(w_a) * Math.abs(h_a);
        float x21 = rectB.left, x22 = rectB.right, y21 = rectB.top, y22 = rectB.bottom;
        float w_b = x22 - x21;
        float h_b = y22 - y21;
        float area2 = Math.abs(w_b) * Math.abs(h_b);
        float x_max, y_max;

        x_max = x12 > x22 ? x12 : x22;
        y_max = y12 > y22 ? y12 : y22;
        //交集的左边和上边
        if ((x11 > x21) == false) {
            x11 = x21;
        }
        if ((y11 > y21) == false) {
            y11 = y21;
        }

        // Overlap along an axis is the sum of both widths minus the span of their union, here
        // 10+10-(15-0)=5; unless both axes are positive, the result is 0 in every mode.
        float biaozhun_w = w_a + w_b - (x_max - Math.min(rectA.left, rectB.left));
        float biaozhun_h = h_a + h_b - (y_max - Math.min(rectA.top, rectB.top));
        if (biaozhun_w > 0 && biaozhun_h > 0) {
            // Takes the smaller right and bottom, which form the intersection's far corner (10,10)
            // in the example.
            if ((x12 < x22) == false) {
                x12 = x22;
            }
            if ((y12 < y22) == false) {
                y12 = y22;
            }
            float w1 = 0;
            float h1 = 0;

            if (mode == 0) {
                // With the boxes known to overlap, both branches give 10-5+1=6 per side, so the
                // intersection is 36.
                w1 = (x12 + 1 > x11) ? x12 - x11 + 1 : x11 - x12 + 1;
                h1 = (y12 + 1 > y11) ? y12 - y11 + 1 : y11 - y12 + 1;
            } else {
                float w_jiao = x12 - x11 + 1;
                if (w_jiao > 0) {
                    w1 = w_jiao;
                }
                float h_jiao = y12 - y11 + 1;
                if (h_jiao > 0) {
                    h1 = h_jiao;
                }
            }

            biaozhun_jiaozw = w1 * h1;

            if (mode == 0) {
                // Mode 0 gives 36/(100+100-36)≈0.22, mode 1 divides by the smaller area to give
                // 36/100=0.36, and any other mode returns the raw 36.
                biaozhun_jiaozw = biaozhun_jiaozw / (area1 + area2 - biaozhun_jiaozw);
            } else if (mode == 1) {

                biaozhun_jiaozw = biaozhun_jiaozw / (area1 < area2 ? area1 : area2);
            }
        } else {
            biaozhun_jiaozw = 0;
        }

        return biaozhun_jiaozw;
    }

    /**
     * 根据倍率因子计算追踪速度
     *
     * @param zoomFactor        倍率因子
     * @param legitimateZoomMin 倍率合理区间最小值
     * @param legitimateZoomMax 倍率合理区间最大值
     * @param SpeedWithZoomMin  倍率因子在区间的最大值时候的追踪速度值
     * @param SpeedWithZoomMax  倍率因子在区间的最小值时候的追踪速度值
     * @return 通过倍率因子得到的追踪速度值
     */
    public static int CalculationFollowSpeedByZoomFactor(float zoomFactor, float legitimateZoomMin, float legitimateZoomMax, float SpeedWithZoomMin, float SpeedWithZoomMax) {
        // Both the top of the range and the zoom are capped at 3, and the speed falls linearly
        // from SpeedWithZoomMax at legitimateZoomMin to SpeedWithZoomMin at the capped top.
        // Example: range 1 to 5 (capped to 3), speeds 10 and 50, zoom 2: (50-10)/(3-1)*(2-1)=20,
        // and 50-20=30. A zoom below the minimum is not clamped, so it yields more than
        // SpeedWithZoomMax.
        legitimateZoomMax = Math.min(3, legitimateZoomMax);

        float abZoomMin = legitimateZoomMin;
        float abZoomMax = legitimateZoomMax;
        float trackSpeedWithZoomMin = SpeedWithZoomMin;
        float trackSpeedWithZoomMax = SpeedWithZoomMax;

        //倍率因子处理, 如果超过3就按3来算
        float currentZoomFactor = Math.min(3, zoomFactor);

        //计算速度
        float speed = ((trackSpeedWithZoomMax - trackSpeedWithZoomMin) / (abZoomMax - abZoomMin)) * (currentZoomFactor - legitimateZoomMin);
        speed = trackSpeedWithZoomMax - speed;

        // The cast truncates toward zero; when the capped top equals the minimum, the float
        // division yields infinity or NaN, which the cast turns into an extreme int or 0.
        return (int) speed;
    }

    /**
     * Returns eight ints in this order: left, top, width, height, the X-axis move, the Y-axis
     * move, then the X-axis cap and the Y-axis cap.
     */
    public static int[] calculate_correctRectAndOffset(int rect_left, int rect_top, int rect_width, int rect_height, int correct_w, int correct_h, float topBlackHeight, int deviceSetOrientation, boolean isFront, boolean isPrivew) {
        //矫正区域数值
        int mRect_left = calculate_clip(rect_left, correct_w);
        int mRect_top = calculate_clip(rect_top, correct_h);
        // Width comes from the clipped right edge, so a box sticking out is trimmed: left -20,
        // width 100 and correct_w 60 give left 0 and width 60.
        int mRect_width = calculate_clip(rect_left + rect_width, correct_w) - mRect_left;
        int mRect_height = calculate_clip(rect_top + rect_height, correct_h) - mRect_top;

        if (isPrivew) {
            // The compound assignment truncates the float, so top 10 with a bar of 5.7 becomes 15.
            mRect_top += topBlackHeight;
        }

        //图片高度的一半  图片宽度的一半
        float half_w = correct_w / 2.0f;
        float half_h = correct_h / 2.0f;

        if (isPrivew) {
            // The image center moves down by the same bar, so the vertical offset between the box
            // center and the image center is unchanged; the bar shows up only in the returned top.
            half_h += topBlackHeight;
        }

        //区域中心点
        float rect_center_x = mRect_left + mRect_width / 2.0f;
        float rect_center_y = mRect_top + mRect_height / 2.0f;

        //计算相机追踪要真实移动的dx值  dy值
        Size cameraTrackOffsetX = calculate_deviceTrackOffsetX(half_w, half_h, rect_center_x, rect_center_y, correct_w, correct_h, deviceSetOrientation, isFront);
        int cameraTrackOffsetX_dx = cameraTrackOffsetX.getWidth();
        int cameraTrackOffsetX_dy = cameraTrackOffsetX.getHeight();

        Size cameraTrackOffsetY = calculate_deviceTrackOffsetY(half_w, half_h, rect_center_x, rect_center_y, correct_w, correct_h, deviceSetOrientation, isFront);
        int cameraTrackOffsetY_dx = cameraTrackOffsetY.getWidth();
        int cameraTrackOffsetY_dy = cameraTrackOffsetY.getHeight();

        return new int[]{mRect_left, mRect_top, mRect_width, mRect_height, cameraTrackOffsetX_dx, cameraTrackOffsetY_dx, cameraTrackOffsetX_dy, cameraTrackOffsetY_dy};
    }

    /**
     * 计算相机追踪移动x轴时候的真实dx或dy
     *
     * @param f_image_center_x             相片中心点x
     * @param f_image_center_y             相片中心点y
     * @param f_target_center_x            目标中心点x
     * @param f_target_center_y            目标中心点y
     * @param f_image_w                    相片宽度
     * @param f_image_h                    相片高度
     * @param deviceSetOrientation         设备所处方向 拍照之用 参考OrientationEventListener
     * @param isFront                      相机是否朝向正面
     * @return 计算相机追踪移动x轴时候的真实dx或dy
     */
    public static Size calculate_deviceTrackOffsetX(float f_image_center_x, float f_image_center_y, float f_target_center_x, float f_target_center_y, float f_image_w, float f_image_h, int deviceSetOrientation, boolean isFront) {
        // Orientations 0 and 1 take the move from the x axis, and 2 and 3 from the y axis, with 1
        // and 3 negated; dy becomes half of that axis and serves as the cap. Any other value gives
        // (0, 0).
        float dx, dy;
        switch (deviceSetOrientation) {
            case 0: {
                dx = f_image_center_x - f_target_center_x;
                dy = f_image_w / 2.0f;
            }
            break;

            case 1: {
                dx = -(f_image_center_x - f_target_center_x);
                dy = f_image_w / 2.0f;
            }
            break;

            case 2: {
                dx = f_image_center_y - f_target_center_y;
                dy = f_image_h / 2.0f;
            }
            break;

            case 3: {
                dx = -(f_image_center_y - f_target_center_y);
                dy = f_image_h / 2.0f;
            }
            break;

            default: {
                dx = 0;
                dy = 0;
            }
            break;
        }

        // The sign flips whenever isFront is false.
        if (!isFront) {
            dx = -dx;
        }

        //移动距离不超过相片尺寸的一半
        if (Math.abs(dx) > Math.abs(dy)) {
            // Keeps the sign when capping: a move of -400 with a half size of 300 becomes -300.
            dx = dx < 0 ? -dy : dy;
        }

        return new Size((int) dx, (int) dy);
    }

    /**
     * Mirrors the X version with the axes swapped: 0 and 1 use y (1 negated), 2 uses x negated,
     * and 3 uses x as is.
     */
    public static Size calculate_deviceTrackOffsetY(float f_image_center_x, float f_image_center_y, float f_target_center_x, float f_target_center_y, float f_image_w, float f_image_h, int deviceSetOrientation, boolean isFront) {
        float dx, dy;
        switch (deviceSetOrientation) {
            case 0: {
                dx = f_image_center_y - f_target_center_y;
                dy = f_image_h / 2.0f;
            }
            break;

            case 1: {
                dx = -(f_image_center_y - f_target_center_y);
                dy = f_image_h / 2.0f;
            }
            break;

            case 2: {
                dx = -(f_image_center_x - f_target_center_x);
                dy = f_image_w / 2.0f;
            }
            break;

            case 3: {
                dx = f_image_center_x - f_target_center_x;
                dy = f_image_w / 2.0f;
            }
            break;

            default: {
                dx = 0;
                dy = 0;
            }
            break;
        }

        if (!isFront) {
            dx = -dx;
        }

        //移动距离不超过相片尺寸的一半
        if (Math.abs(dx) > Math.abs(dy)) {
            dx = dx < 0 ? -dy : dy;
        }

        return new Size((int) dx, (int) dy);
    }

    /**
     * 根据相片宽度 相片高度 设备设置方向 矫正识别区域的范围
     *
     * @param rect_x               识别区域的起始x
     * @param rect_w               识别区域的宽度
     * @param f_image_w            相片获取宽度
     * @param f_image_h            相片获取高度
     * @param deviceSetOrientation 设备所处方向 拍照之用 参考OrientationEventListener
     * @return 矫正后的w
     */
    public static int calculate_correctW(int rect_x, int rect_w, int f_image_w, int f_image_h, int deviceSetOrientation) {
        // Orientations 0 and 1 trim the width to the image width, while 2 and 3 trim it to the
        // image height; other values return the width unchanged. Example: x 50, width 100, bound
        // 120 gives 70. A negative x is not adjusted here.
        int correct_W;
        switch (deviceSetOrientation) {
            case 0:
            case 1: {
                if (rect_x + rect_w > f_image_w) {
                    rect_w = f_image_w - rect_x;
                }
            }
            break;

            case 3:
            case 2: {
                if (rect_x + rect_w > f_image_h) {
                    rect_w = f_image_h - rect_x;
                }
            }
        }

        correct_W = rect_w;

        return correct_W;
    }

    /**
     * 根据相片宽度 相片高度 设备设置方向 矫正识别区域的范围
     *
     * @param rect_y               识别区域的起始y
     * @param rect_h               识别区域的高度
     * @param f_image_w            相片获取宽度
     * @param f_image_h            相片获取高度
     * @param deviceSetOrientation 设备所处方向 拍照之用 参考OrientationEventListener
     * @return 矫正后的h
     */
    public static int calculate_correctH(int rect_y, int rect_h, int f_image_w, int f_image_h, int deviceSetOrientation) {
        // Mirror of calculate_correctW: 2 and 3 trim against the image width, and 0 and 1 trim
        // against the image height.
        int correct_H;
        switch (deviceSetOrientation) {
            case 3:
            case 2: {
                if (rect_y + rect_h > f_image_w) {
                    rect_h = f_image_w - rect_y;
                }
            }
            break;

            case 0:
            case 1: {
                if (rect_y + rect_h > f_image_h) {
                    rect_h = f_image_h - rect_y;
                }
            }
        }

        correct_H = rect_h;

        return correct_H;
    }

    /**
     * 根据相片宽度 相片高度 设备设置方向 矫正识别区域的范围
     *
     * @param rect_x               识别区域的起始x
     * @param rect_w               识别区域的宽度
     * @param f_image_w            相片获取宽度
     * @param f_image_h            相片获取高度
     * @param deviceSetOrientation 设备所处方向 拍照之用 参考OrientationEventListener
     * @return 矫正后的x
     */
    public static int calculate_correctX(int rect_x, int rect_w, int f_image_w, int f_image_h, int deviceSetOrientation) {
        // Clamps x into the range 0 to the orientation's bound (width for 0 and 1, height for 2
        // and 3); other orientations only raise negative values to 0.
        int correct_x;
        switch (deviceSetOrientation) {
            case 0:
            case 1: {
                if (rect_x < 0) {
                    rect_x = 0;
                } else if (rect_x > f_image_w) {
                    rect_x = f_image_w;
                }
            }
            break;

            case 3:
            case 2: {
                if (rect_x < 0) {
                    rect_x = 0;
                } else if (rect_x > f_image_h) {
                    rect_x = f_image_h;
                }
            }
            break;

            default: {
                if (rect_x < 0) {
                    rect_x = 0;
                }
            }
            break;
        }

        correct_x = rect_x;

        return correct_x;
    }

    /**
     * 根据相片宽度 相片高度 设备设置方向 矫正识别区域的范围
     *
     * @param rect_y               识别区域的起始y
     * @param rect_h               识别区域的高度
     * @param f_image_w            相片获取宽度
     * @param f_image_h            相片获取高度
     * @param deviceSetOrientation 设备所处方向 拍照之用 参考OrientationEventListener
     * @return 矫正后的y
     */
    public static int calculate_correctY(int rect_y, int rect_h, int f_image_w, int f_image_h, int deviceSetOrientation) {
        // Same clamp for y, with the bounds swapped: width for 2 and 3, height for 0 and 1.
        int correct_y;
        switch (deviceSetOrientation) {
            case 3:
            case 2: {
                if (rect_y < 0) {
                    rect_y = 0;
                } else if (rect_y > f_image_w) {
                    rect_y = f_image_w;
                }
            }
            break;

            case 0:
            case 1: {
                if (rect_y < 0) {
                    rect_y = 0;
                } else if (rect_y > f_image_h) {
                    rect_y = f_image_h;
                }
            }
            break;

            default: {
                if (rect_y < 0) {
                    rect_y = 0;
                }
            }
            break;
        }

        correct_y = rect_y;

        return correct_y;
    }

    /**
     * The factor (cos(rπ+π)+1)/2 equals (1-cos(rπ))/2, where r is the offset divided by the half
     * size. It is 0 at r=0, 0.5 at r=0.5 and 1 at r=1, so an offset of 150 against a half size of
     * 300 becomes 75. Above r=1 the curve falls again (r=2 gives 0), so offsets should stay within
     * the half size.
     */
    public static Size calculate_cosWay(final float oldOffsetX, final float oldOffsetY, final float whalf, final float hhalf) {
        float ratioX = Math.abs(oldOffsetX / whalf);
        float ratioY = Math.abs(oldOffsetY / hhalf);

        double cosxfenzi = (Math.cos(ratioX * Math.PI + Math.PI) + 1);
        double cosyfenzi = (Math.cos(ratioY * Math.PI + Math.PI) + 1);

        float cosXRatio = (float) cosxfenzi / 2;
        float cosYRatio = (float) cosyfenzi / 2;

        int newOffsetX = (int) (cosXRatio * oldOffsetX);
        int newOffsetY = (int) (cosYRatio * oldOffsetY);

        // Logs only the X values.
        Logger.log("11111", "ratioX " + ratioX + " cosXRatio " + cosXRatio + " newOffsetX " + newOffsetX + " oldOffsetX " + oldOffsetX);
        return new Size(newOffsetX, newOffsetY);
    }
}
