/*
 * Holds the KCF tracker switches that are passed unchanged into each native tracking call; a fresh
 * instance is handed to the listener to adjust when tracking starts.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.object;

public class JXObjectTrackingConfigure {
    public boolean kcf_isYuvScaleToRGB = true;

    // 方向梯度直方图
    public boolean kcf_hog = true;
    // 固定窗口
    public boolean kcf_fixedWindow = false;
    // 多尺度
    public boolean kcf_multiscale = true;
    // 空间颜色
    public boolean kcf_lab = false;
    // 多尺度步长
    public float kcf_scale_step = -1;
    // 正则化系数
    public float kcf_scale_weight = -1;
}
