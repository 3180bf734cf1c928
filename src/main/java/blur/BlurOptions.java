/*
 * Plain mutable settings read by BlurUtils; the defaults give a radius of 25, no downscaling and
 * no tint.
 */
package blur;

import android.graphics.Color;

/**
 * Blur settings: radius in px of the scaled-down image, scale = sampling factor (1 keeps the
 * size), color = overlay tint, width and height = size of the source.
 */
public class BlurOptions {
    public int width;
    public int height;
    public int radius = 25;
    public int scale = 1;
    public int color = Color.TRANSPARENT;
}
