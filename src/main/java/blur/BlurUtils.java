/*
 * Produces a blurred bitmap whose size is the options size divided by scale, so scale drives both
 * speed and blur reach. blurBitmap draws and tints into that bitmap, then runs boxBlur passes over
 * its pixel array, with index mapping a line and offset to the array in either direction.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

/**
 * Blurs a view's drawing or a bitmap: the source is scaled down by options.scale, box-blurred
 * (three passes each way, close to a Gaussian) with options.radius, and tinted with options.color.
 */
public final class BlurUtils {

    private BlurUtils() {
    }

    public static Bitmap blurView(View view, BlurOptions options) {
        Bitmap source = Bitmap.createBitmap(Math.max(options.width, 1), Math.max(options.height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(source));
        return blurBitmap(view.getContext(), source, options);
    }

    public static Bitmap blurBitmap(Context context, Bitmap source, BlurOptions options) {
        int scale = Math.max(options.scale, 1);
        // The size comes from options, not the source: width 1080 at scale 4 gives 270 px.
        int w = Math.max(options.width / scale, 1);
        int h = Math.max(options.height / scale, 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shrinking the canvas lets the full-size source, drawn at 0,0, land scaled into the small
        // bitmap.
        canvas.scale(1f / scale, 1f / scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // SRC_ATOP keeps each pixel's alpha and blends the color over it; the default transparent
        // color leaves pixels unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(options.color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paint);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = Math.max(options.radius, 0);
        // The radius counts pixels of the scaled bitmap, so at scale 4 a radius of 25 spans about
        // 100 source pixels; radius 0 skips blurring.
        for (int pass = 0; pass < 3 && radius > 0; pass++) {
            boxBlur(pixels, w, h, radius, true);
            boxBlur(pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One running-sum box blur along rows (horizontal) or columns, edges clamped. */
    public static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] out = new int[len];
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // The sums are seeded with the window around offset 0 with clamped offsets, so the
            // first pixel counts radius + 1 times.
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = pixels[index(line, Math.min(Math.max(i, 0), len - 1), w, horizontal)];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // With radius 1 on the values 0, 30, 60, 90 the sum starts at 30 and the outputs
                // are 10, 30, 60, 80, as truncated averages.
                out[i] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
                int add = pixels[index(line, Math.min(i + radius + 1, len - 1), w, horizontal)];
                int sub = pixels[index(line, Math.max(i - radius, 0), w, horizontal)];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
            for (int i = 0; i < len; i++) {
                // Results wait in out until the line is done, because the sliding sum still
                // subtracts the original earlier pixels.
                pixels[index(line, i, w, horizontal)] = out[i];
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
