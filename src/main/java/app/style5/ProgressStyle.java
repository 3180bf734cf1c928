/*
 * Holds default size, offset and color settings for a progress bar. Each field can be overridden
 * after construction, and defaults() simply returns a fresh instance with the values shown.
 */
package app.style5;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class ProgressStyle {
    public int offsetX = 0; // 移动距离 +向右 -向左
    public int barWidth = 10; // 控制条宽度
    @ColorInt
    public int fillColor = Color.rgb(255, 255, 255); // 控制条颜色
    @ColorInt
    public int trackColor = Color.rgb(169, 169, 169); // 轨道颜色
    public int strokeWidth = 5; // 边缘粗细
    public int cornerRadius = 20; // 圆角
    public int height = 50; // 控制条高度

    /**
     * Returns a new object on every call, so callers can change it without affecting others.
     */
    public static ProgressStyle defaults() {
        return new ProgressStyle();
    }
}
