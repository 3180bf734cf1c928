/*
 * Mutable defaults for DashedBorderDrawable: width 10, gray, 10 on and 5 off, corner radius 20.
 * All of them are read at construction except cornerRadius, which is read on each draw.
 */
package app.dashed;

import android.graphics.Color;

import androidx.annotation.ColorInt;

// 配置类
public class DashedBorderStyle {
    public int strokeWidth;
    @ColorInt public int color;
    public int dashOn;  // 虚线部分长度
    public int dashOff; // 空隙长度
    public int cornerRadius;

    public DashedBorderStyle() {
        strokeWidth = 10;
        color = Color.GRAY;
        dashOn = 10;
        dashOff = 5;
        cornerRadius = 20;
    }
}
