/*
 * Mutable holder of drawing settings, a value out of max together with white background, gray
 * foreground, stroke width, padding and radius; create returns an instance holding these defaults.
 */
package app.view;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class LayoutConfig {
    public int value = 0;
    public int max =  10;
    public @ColorInt
    int backgroundColor = Color.rgb(255, 255, 255);
    public @ColorInt
    int foregroundColor = Color.rgb(169, 169, 169);
    public int strokeWidth = 5;
    public int padding = 20;
    public int radius = 50;

    public static LayoutConfig create(){
        return new LayoutConfig();
    }
}
