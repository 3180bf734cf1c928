/*
 * Holds drawing-style defaults as public mutable fields that callers read and overwrite directly.
 * create only returns a new instance with these defaults. The three STYLE_ values are plain int
 * constants.
 */
package app.style4;

import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StrokeStyle {
    public static final int STYLE_NONE = 0;
    public static final int STYLE_SOLID = 1;
    public static final int STYLE_DASHED = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StyleMode {}

    public int strokeWidth = 1;
    public int dashCount = 1;
    public @ColorInt int strokeColor = Color.rgb(0, 0, 0); // 默认黑色
    public Paint.Style strokeStyle = Paint.Style.STROKE;
    public int lineCap = 1;
    public @ColorInt int highlightColor = Color.rgb(254, 225, 0);
    public @ColorInt int shadowColor = Color.rgb(254, 225, 0);
    public Paint.Style fillStyle = Paint.Style.STROKE;
    public int textSize = 25;
    public int maxLines = 1;
    public @ColorInt int borderColor = Color.rgb(128, 128, 128);
    public float shadowRadius = 0.3f;
    /**
     * Computed once at construction and not updated when shadowRadius changes later. Evaluated in
     * float from left to right: 0.3 + 0.7 × 2 / 3 ≈ 0.767, where a bare integer 2/3 would have
     * been 0.
     */
    public float shadowAlpha = shadowRadius + (1.0f - shadowRadius) * 2/3;

    public static StrokeStyle create() {
        return new StrokeStyle();
    }

}
