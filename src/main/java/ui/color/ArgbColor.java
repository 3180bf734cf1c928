/*
 * Mutable colour components that default to opaque black, plus an accent colour packed by
 * Color.rgb with alpha 255.
 */
package ui.color;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class ArgbColor {
    public int alpha = 255;
    public int red = 0;
    public int green = 0;
    public int blue = 0;
    @ColorInt
    public int accent = Color.rgb(39, 199, 175);

    public static ArgbColor create() {
        return new ArgbColor();
    }
}
