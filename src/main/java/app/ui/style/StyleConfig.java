/*
 * Holds editable default values for borders, active and inactive colours, corner radius and scale
 * limits. create() returns a fresh instance with these defaults, and each instance is changed
 * through its public fields.
 */
package app.ui.style;

import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 样式配置类
 */
public class StyleConfig {
    // 边框相关
    public int borderWidth = 1;
    @ColorInt
    public int borderColor = Color.rgb(0, 0, 0);
    public Paint.Style borderStyle = Paint.Style.STROKE;

    public int strokeWidth = 1;
    public int innerWidth = 1;

    // 激活状态样式
    @ColorInt
    public int activeColor = Color.rgb(235, 197, 33);
    /**
     * Defaults to the same colour as activeColor.
     */
    @ColorInt
    public int activeBorderColor = Color.rgb(235, 197, 33);
    public Paint.Style activeStyle = Paint.Style.STROKE;

    public int activeWidth = 1;

    // 圆角
    public int cornerRadius = 25;

    // 未激活状态颜色
    @ColorInt
    public int inactiveColor = Color.rgb(128, 128, 128);

    /**
     * Mode values 0, 1 and 2; the StyleFlag annotation below is kept in source only.
     */
    public static final int NONE = 0;
    public static final int SINGLE = 1;
    public static final int MULTI = 2;

    /**
     * 选中模式标记
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StyleFlag {
    }

    public float minScale = 0.3f;
    /**
     * Computed once at construction from minScale's default: (1 - 0.3) * 2 / 3 + 0.3 ≈ 0.767.
     * Changing minScale later does not update it.
     */
    public float maxScale = (1f - minScale) * 2f / 3f + minScale;


    public static StyleConfig create(){
        return new StyleConfig();
    }
}
