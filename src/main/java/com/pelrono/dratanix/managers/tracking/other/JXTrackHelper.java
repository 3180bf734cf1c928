/*
 * Static geometry helpers for tracking that keep no state. calculate_correctRectAndOffset clips a
 * detected rectangle to the image with calculate_clip and may shift it below a top black bar. It
 * then turns the rectangle's centre into an offset from the image centre through
 * calculate_deviceTrackOffsetX and calculate_deviceTrackOffsetY, which depend on device
 * orientation and on front or back camera. The other methods stand alone: a box-overlap ratio and
 * four per-orientation clamps for position and size.
 */
package com.pelrono.dratanix.managers.tracking.other;

import android.graphics.Rect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// 追踪助手 主要用来计算偏移和矩形相关的操作
public class JXTrackHelper {

    /*追踪所支持的位图数据来源*/
    @Retention(RetentionPolicy.SOURCE) public @interface JXCaptureDataFromType{}
    // 纯Session采集
    public static final int JXCaptureDataFromTypeSessionImageReader = 0;
    // TextureImageReader采集
    public static final int JXCaptureDataFromTypeTextureImageReader = 1;
    // LiveImageReader采集
    public static final int JXCaptureDataFromTypeLiveImageReader = 2;


    // 将矩形限制在limitWidth/limitHeight范围内 并计算设备追踪的偏移
    // startX,startY,width,height,limitWidth,limitHeight,topBlackHeight,deviceOrientation,isFront,hasTopBlack
    // 返回:new int[]{newLeftX,newTopY,newWidth,newHeight,offsetX,offsetY}
    public static int[] calculate_correctRectAndOffset(int iStartX,int iStartY,int iWidth,int iHeight,int limitWidth,int limitHeight,float topBlackHeight,int deviceOrientation,boolean front,boolean hasTopBlack){
        ////////////////////////// x与width
        int newLeftX = calculate_clip(iStartX,limitWidth);
        ////////////////////////// top与hieght
        int newTopY = calculate_clip(iStartY,limitHeight);
        // 右边界和下边界同样限制在范围内
        int newWidth = calculate_clip(iStartX + iWidth,limitWidth) - newLeftX;
        // The bottom edge is clipped the same way as the right edge. Width is built from the
        // unclipped start plus iWidth, so start -10 with width 50 gives left 0 and
        // width 40.
        int newHeight = calculate_clip(iStartY + iHeight,limitHeight) - newTopY;
        // The bar is added after clipping, so the returned top can lie past limitHeight; the
        // rectangle is then in coordinates that include the bar.
        if(hasTopBlack) {
            newTopY = (int) (newTopY + topBlackHeight);
        }


        ///////////// offset偏移
        float centerX = newLeftX + newWidth/2.0f;
        // The reference centre is shifted by the same bar, so the offsets barely depend on
        // hasTopBlack. Example: limit 100x100, start (-10,20), size 50x200, bar 10, orientation 0,
        // front camera. That gives rect {0,30,40,80}, centre (20,70), reference (50,60) and
        // offsets (30,-10). The int cast truncates toward zero.
        float centerY = newTopY + newHeight/2.0f;
        // 设备追踪的目标x偏离
        float offsetX = calculate_deviceTrackOffsetX(limitWidth/2.0f,hasTopBlack?(limitHeight/2.0f+topBlackHeight):(limitHeight/2.0f),centerX,centerY,deviceOrientation,front);
        // 设备追踪的目标y偏离
        float offsetY = calculate_deviceTrackOffsetY(limitWidth/2.0f,hasTopBlack?(limitHeight/2.0f+topBlackHeight):(limitHeight/2.0f),centerX,centerY,deviceOrientation,front);

        // 返回:new int[]{newLeftX,newTopY,newWidth,newHeight,offsetX,offsetY}
        return new int[]{newLeftX,newTopY,newWidth,newHeight,(int)(offsetX),(int)(offsetY)};
    }
    // mode为0时按并集计算 为1时按较小面积计算 其他值返回重叠面积
    public static float calculationIOUWithBox(Rect rect1,Rect rect2,int mode){
        // Areas use abs, so a rectangle with swapped edges still counts as a positive area.
        float x1lt = rect1.left;
        float x1rb = rect1.right;
        float y1lt = rect1.top;
        float y1rb = rect1.bottom;
        float S1 = Math.abs((x1rb - x1lt) * (y1rb - y1lt));


        float x2lt = rect2.left;
        float x2rb = rect2.right;
        float y2lt = rect2.top;
        float y2rb = rect2.bottom;
        float S2 = Math.abs((x2rb - x2lt) * (y2rb - y2lt));


        float leftline = (x1lt < x2lt) ? x1lt : x2lt;
        float rightline = (x1rb > x2rb) ? x1rb : x2rb;
        float topline = (y1lt < y2lt) ? y1lt : y2lt;
        float bottomline = (y1rb > y2rb) ? y1rb : y2rb;

        // Sum of the two widths minus the span of both gives the overlap width without the +1
        // convention. Zero means the boxes only touch and a negative value means they are apart;
        // both return 0 before any division.
        float w = (x1rb-x1lt)+(x2rb-x2lt)-(rightline-leftline);
        float h = (y1rb-y1lt)+(y2rb-y2lt)-(bottomline-topline);
        if (w <= 0 || h <= 0){
            return  0;
        }

        // Corners of the intersection: the larger left and top edges and the smaller right and
        // bottom edges.
        float leftx = (x1lt > x2lt) ? x1lt : x2lt;
        float rightx = (x1rb < x2rb) ? x1rb : x2rb;
        float miny = (y1lt > y2lt) ? y1lt : y2lt;
        float maxy = (y1rb < y2rb) ? y1rb : y2rb;

        float iou = 0;
        float overlap = 0;
        if (mode == 0){
            // Example with boxes (0,0,10,10) and (5,5,15,15): leftx 5 and rightx 10 give a width
            // of 6, the height is also 6, so overlap is 36. With S1 = S2 = 100 the result is
            // 36/(200-36), about 0.22. The else branches only flip the sign, so the result stays
            // non-negative.
            if (rightx+1 > leftx) //重叠部分宽
                overlap = rightx - leftx + 1;
            else
                overlap = leftx - rightx + 1;
            if (maxy+1 > miny) //重叠部分高
                overlap *= (maxy - miny + 1);
            else
                overlap *= (miny - maxy + 1);
            iou = overlap / (S1 + S2 - overlap);
        }else{
            // Sides are floored at 0. For the boxes above, mode 1 gives 36/100 = 0.36, and any
            // other mode returns the raw 36.
            float W = ((rightx - leftx + 1) > 0) ? (rightx - leftx + 1) : 0;
            float H = ((maxy - miny + 1) > 0) ? (maxy - miny + 1) : 0;
            overlap = W * H;
            if (mode == 1){
                // The overlap is divided by the smaller of the two areas, so a box lying fully
                // inside a larger one scores at least 1 under the +1 convention.
                iou = overlap / ((S1 < S2) ? S1 : S2);
            }else{
                iou = overlap;
            }
        }

        return  iou;
    }

    // 将value限制在0到max之间
    public static int calculate_clip(int value,int max){
        // Example: with max 100, -5 becomes 0 and 120 becomes 100. A negative value is set to 0
        // without being compared to max.
        if(value < 0){
            value = 0;
        }else if(value > max){
            value = max;
        }
        return value;
    }

    // 按设备方向将X坐标限制在0与对应边界之间
    public static int calculate_correctX(int posX,int offset,int valueTL,int valueBR,int switchValue){
        // Negative values become 0. Orientations 0 and 1 cap at valueTL and orientations 2 and 3
        // cap at valueBR. Any other switchValue only applies the lower bound. Example: posX 130,
        // valueTL 100, valueBR 200, switch 0 gives 100.
        if(posX < 0){
            posX = 0;
        }else{
            switch (switchValue) {
                case 0:
                case 1: {
                    if(posX > valueTL){
                        posX = valueTL;
                    }
                }
                break;
                case 2:
                case 3: {
                    if(posX > valueBR){
                        posX = valueBR;
                    }
                }
                    break;
            }
        }
        return posX;
    }

    // 按设备方向将Y坐标限制在0与对应边界之间
    public static int calculate_correctY(int posY,int offset,int valueTL,int valueBR,int switchValue){
        // The bounds are swapped relative to calculate_correctX: orientations 0 and 1 cap at
        // valueBR and orientations 2 and 3 cap at valueTL.
        if(posY < 0){
            posY = 0;
        }else{
            switch (switchValue) {
                case 0:
                case 1: {
                    if(posY > valueBR){
                        posY = valueBR;
                    }
                }
                break;
                case 2:
                case 3: {
                    if(posY > valueTL){
                        posY = valueTL;
                    }
                }
                    break;
            }
        }

        return posY;
    }


    // 按设备方向矫正宽度 使右边界不超过对应边界
    public static int calculate_correctW(int posX,int offset,int valueTL,int valueBR,int switchValue){
        // Shrinks offset so posX+offset stays within the bound; it never grows it or checks for a
        // negative value. Example: posX 80, offset 30, valueTL 100, switch 1 gives 20.
        switch (switchValue) {
            case 0:
            case 1: {
                if(posX+offset > valueTL){
                    offset = valueTL - posX;
                }
            }
            break;
            case 2:
            case 3: {
                if(posX+offset > valueBR){
                    offset = valueBR - posX;
                }
            }
            break;
        }

        return offset;
    }


    // 按设备方向矫正高度 使下边界不超过对应边界
    public static int calculate_correctH(int posY,int offset,int valueTL,int valueBR,int switchValue){
        // Same as calculate_correctW but with the bounds swapped: orientations 0 and 1 use valueBR
        // and orientations 2 and 3 use valueTL.
        switch (switchValue) {
            case 0:
            case 1: {
                if(posY+offset > valueBR){
                    offset = valueBR - posY;
                }
            }
            break;
            case 2:
            case 3: {
                if(posY+offset > valueTL){
                    offset = valueTL - posY;
                }
            }
            break;
        }

        return offset;
    }



    // 根据设备方向计算目标中心相对参照中心的X偏移 后置摄像头时取反
    public static float calculate_deviceTrackOffsetX(float limitWidth,float limitHeight,float centerX,float centerY,int deviceOrientation,boolean front) {
        // limitWidth and limitHeight hold the reference centre, not the full size. Orientations 2
        // and 3 take X from the vertical axis, and any other orientation returns 0. Example:
        // reference (50,60), centre (20,70), orientation 2, back camera gives 60-70 = -10, negated
        // to 10.
        float offsetX = 0;
        if (deviceOrientation == 0) {
            offsetX = limitWidth - centerX;
        } else if (deviceOrientation == 1) {
            offsetX = -(limitWidth - centerX);
        } else if (deviceOrientation == 2) {
            offsetX = limitHeight - centerY;
        } else if (deviceOrientation == 3) {
            offsetX = -(limitHeight - centerY);
        }
        if (!front) {
            offsetX = -offsetX;
        }
        return offsetX;
    }

    // 根据设备方向计算目标中心相对参照中心的Y偏移 后置摄像头时取反
    public static float calculate_deviceTrackOffsetY(float limitWidth,float limitHeight,float centerX,float centerY,int deviceOrientation,boolean front) {
        // Orientations 2 and 3 take Y from the horizontal axis. For the same example, -(50-20) =
        // -30 is negated to 30 for the back camera.
        float offsetY = 0;
        if (deviceOrientation == 0) {
            offsetY = limitHeight - centerY;
        } else if (deviceOrientation == 1) {
            offsetY = -(limitHeight - centerY);
        } else if (deviceOrientation == 2) {
            offsetY = -(limitWidth - centerX);
        } else if (deviceOrientation == 3) {
            offsetY = limitWidth - centerX;
        }
        if (!front) {
            offsetY = -offsetY;
        }
        return offsetY;
    }
}
