/*
 * Holds one button's text, its normal and selected icon resource ids and text colours, and whether
 * it is selected.
 */
package com.pelrono.dratanix.model.main;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * 主左侧button model
 */

public class JXMainBtnModel {
    /**
     * Boxed and nullable, so null means no icon id is set, unlike the int colour fields, which
     * default to 0.
     */
    @Nullable
    public Integer normalImageResId; /// 正常状态图标资源

    @Nullable
    public String textRes;

    public boolean isSelected; /// 选中状态

    @Nullable
    public Integer selectedImageResId; /// 选中状态图标资源

    @ColorInt
    public int normalTextColor;

    @ColorInt
    public int selectedTextColor;
}
