/*
 * Holds mutable options for an object tracker: feature switches, scale step and weight, and an
 * optional screen rectangle that bounds tracking.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.object.other;

import android.graphics.Rect;

public class JXObjectTrackingConfigure {
    /// 是否对相机bitmap的取值进行rgb转换
    public boolean kcf_isYuvScaleToRGB = true;

    /// 是否要支持hog特性
    public boolean kcf_hog = true;

    /// 是否固定截取框宽
    /// 默认为false
    public boolean kcf_fixedWindow = false;

    /// 是否支持多尺度（尺寸变化）
    /// 默认为true
    public boolean kcf_multiscale = true;

    /// 支持颜色分辨
    public boolean kcf_lab = false;

    /**
     * Both scale fields default to -1, and nothing in this class checks or clamps either value.
     */
    public float kcf_scale_step = -1.f;

    public float kcf_scale_weight = -1.f;

    public Rect screenTrackRangeRect = null;

}
