/*
 * Holds the capture settings a tracker reads: image source, image size, device orientation, camera
 * facing, minimum face size, and how the image maps onto the preview view. All fields are public,
 * mutable and unchecked.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.other;

import app.gl.Logger;

public class JXTrackCaptureParam {
    //从哪里获取图像数据进行识别追踪
    public int fromType;
    //获取图像数据的宽度
    public int imageWidth;
    //获取图像数据的高度
    public int imageHeight;
    //设备旋转方向  0 1 2 3  （参考OrientationEventListener）
    public int deviceOrientation;
    //是否是前置摄像头
    public boolean isFront;
    //最小人脸大小
    public int minFaceSize;

    //预览分辨率与相片获取分辨率相差比例
    public float pixelScale;
    //顶部黑边高度
    public float topBlackHeight;

    //预览view宽度
    public float preview_width;
    //预览view高度
    public float preview_height;

    /**
     * Logs only the size, scale and black-bar fields; fromType, orientation, facing and
     * minFaceSize are left out.
     */
    public void tagInfo() {
        Logger.log("JXTrackCaptureParam", "imageWidth " + imageWidth + " imageHeight " + imageHeight + " preview_width " + preview_width + " preview_height " + preview_height + " topBlackHeight " + topBlackHeight + " pixelScale " + pixelScale);
    }
}
