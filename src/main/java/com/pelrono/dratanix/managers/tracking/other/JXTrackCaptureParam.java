package com.pelrono.dratanix.managers.tracking.other;

/**
 * fromType takes JXTrackHelper's JXCaptureDataFromType values: 0 session, 1 texture image reader,
 * 2 live image reader.
 */
public class JXTrackCaptureParam {
    //用于显示的预览宽
    public float preview_width;
    //用于显示的预览高
    public float preview_height;

    // 画面顶部黑条的高度
    public float topBlackHeight;

    //清晰度
    public float pixelScale;

    //当前使用的是纯Session采集 还是TextureImageReader采集 还是LiveImageReader采集
    public int fromType;

    // 是否是前置摄像头
    public boolean isFront;

    // 手机方向
    public int deviceOrientation;

    // 期望最小的人脸Size
    public int minFaceSize;

    // 图像宽
    public int imageWidth;
    // 图像高
    public int imageHeight;
}
