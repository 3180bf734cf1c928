/*
 * Groups default colours, text sizes, spacing and timing for a styled view in public fields that
 * callers can change per instance; nothing here applies them.
 */
package ui.style;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class ViewStyle {

    /**
     * Color.parseColor reads #AARRGGBB, so #33000000 is black at alpha 0x33 = 51 of 255, about 20%
     * opaque; #4D000000 below is about 30%.
     */
    @ColorInt
    public int shadowColor = Color.parseColor("#33000000");
    public
    @ColorInt
    int borderColor = Color.parseColor("#4D000000");


    public
    @ColorInt
    int textColor = Color.WHITE;

    public
    @ColorInt
    int highlightColor = Color.parseColor("#FFFEE100");

    public int titleSize = 13;
    public int subtitleSize = 13;
    public boolean enabled = true;

    public float dimAmount = 0.1f;

    public float cornerRadius = 5f;

    public
    @ColorInt
    int backgroundColor = Color.parseColor("#33000000");

    public float strokeWidth = 1f;
    public float lineSpacing = 2f;
    public float padding = 10;
    public
    @ColorInt int iconColor = Color.WHITE;
    public float iconSize = 3f;
    public
    @ColorInt int selectedColor = Color.WHITE;
    public float indicatorSize = 3f;
    public
    @ColorInt int dividerColor = Color.WHITE;
    public int buttonTextSize = 13;
    public
    @ColorInt int hintColor = Color.WHITE;
    public float alphaStep = 0.1f;
    public float scale = 1.0f;
    public float spacing = 2f;
    /**
     * A duration in milliseconds, 300 here.
     */
    public int durationMillis = 300;
}
