/*
 * Holds a chart's drawing options as public mutable fields with defaults: value range, step,
 * sizes, ratios, colours, stroke and tick layout, padding and animation settings.
 */
package app.chart;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class ChartConfig {

    public int minValue = 0;

    public int maxValue = 10;

    public String label;

    public int offset = 0;

    public int step = 2;

    public int width = 30;
    public int height = 30;

    public int radius = 120;

    public float startRatio = 0.5f;

    public float midRatio = 0.125f;

    public float endRatio = 0.875f;

    @ColorInt
    public int primaryColor = Color.rgb(0, 0, 255);

    @ColorInt
    public int accentColor = Color.rgb(255, 0, 0);

    public int strokeWidth = 2;

    @ColorInt
    public int axisColor = Color.rgb(169, 169, 169);

    @ColorInt
    public int gridColor = Color.rgb(169, 169, 169);

    @ColorInt
    public int fillColor = Color.rgb(39, 199, 175);

    @ColorInt
    public int highlightColor = Color.rgb(39, 199, 175);

    @ColorInt
    public int backgroundColor = Color.rgb(255, 255, 255);

    @ColorInt
    public int textColor = Color.rgb(169, 169, 169);

    public int tickLength = 10;

    public int tickWidth = 2;

    public int tickCount = 5;

    public int padding = 20;

    public boolean animated = false;

    public long duration = 1000L;

    /**
     * Returns a fresh instance with every field at its default, so callers can change one config
     * without affecting any other.
     */
    public static ChartConfig create(){
        return new ChartConfig();
    }

}
