/*
 * Holds public, mutable display parameters with default values and no behaviour; color is an ARGB
 * int and bounds starts as an empty Rect.
 */
package app.ui2;

import android.graphics.Rect;

import androidx.annotation.ColorInt;

public class DisplayStyle {

    public float  threshold = 40;
    @ColorInt
    public int    color    = 0xFF888888;
    public int    cacheSize = 600;
    public float  scale    = 1f;
    public int    delayMs  = 3000;
    public float  ratio    = 2.2f;

    public Rect   bounds = new Rect();
    public int    mode    = 0;

}
