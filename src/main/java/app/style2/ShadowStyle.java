/*
 * Holds default shadow colors and a start and end alpha; callers read or overwrite the public
 * fields directly.
 */
package app.style2;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * @description: 阴影样式配置
 */
public class ShadowStyle {

    public @ColorInt int fillColor = Color.BLACK;
    public @ColorInt int strokeColor = Color.TRANSPARENT;
    public float startAlpha = 0.7f;
    public float endAlpha = 0.35f;

    public ShadowStyle(Context context) {

    }
}
