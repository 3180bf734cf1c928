/*
 * Mutable text appearance settings with defaults: a mode from the two constants, two sizes, empty
 * text, color -1 (opaque white as an ARGB int), gravity and line spacing.
 */
package app.style;

import androidx.annotation.ColorInt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextStyle {
    public int mode = MODE_DEFAULT;
    public float textSize = 30;
    public String text = "";
    public int fontSize = 14;
    @ColorInt
    public int color = -1;
    public int gravity = 2;
    public float lineSpacing = 15;
    @Retention(RetentionPolicy.SOURCE)
    public @interface StyleMarker {}
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALT = 1;
}
