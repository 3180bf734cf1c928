/*
 * Glide BitmapTransformation that center-crops a bitmap to a square of its shorter side and paints
 * it as a circle. The result is an ARGB_8888 bitmap, and a 1-pixel gray ring is stroked around it
 * when withBorder is set. transform hands the work to cropCircle, and the border paint is built
 * once in the constructor.
 */
package image.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CircleCropTransformation extends BitmapTransformation {

    public Paint borderPaint;
    public float borderWidth;
    public boolean withBorder;

    public CircleCropTransformation(Context context) {
        // A border is drawn by default.
        this(context, true);
    }

    public CircleCropTransformation(Context context, boolean withBorder) {
        this.withBorder = withBorder;

        Resources.getSystem().getDisplayMetrics();
        // The stroke width is in pixels and is not converted from dp.
        borderWidth = 1;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the output side is the source's shorter edge.
        return cropCircle(pool, toTransform, withBorder);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }


    public final Bitmap cropCircle(BitmapPool pool, Bitmap source, boolean withBorder) {
        // A null source yields null and nothing is drawn.
        if (source == null) return null;

        int size = Math.min(source.getWidth(), source.getHeight());

        // The crop is centered: a 400x300 source gives size 300, starting at x 50 and y 0.
        Bitmap toTransform = Bitmap.createBitmap(source,
                (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2,
                size,
                size);

        // A pooled bitmap of the exact size is used when available, otherwise a new one is
        // allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader fills the drawn shape with the cropped square's pixels, so only the circle
        // shows and the corners stay transparent.
        BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        if (withBorder) {
            // The ring is inset by half the stroke so it stays inside the bitmap; size 300 with
            // width 1 gives a radius of 149.5.
            float borderRadius = size / 2f - borderWidth / 2f;
            canvas.drawCircle(radius, radius, borderRadius, borderPaint);
        }

        return result;
    }
}
