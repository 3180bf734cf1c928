/*
 * Glide BitmapTransformation that center-crops a bitmap to a square of its shorter side and paints
 * it with rounded corners. The result is an ARGB_8888 bitmap, and a 1-pixel gray rounded outline
 * is added when withBorder is set. The corner radius is given in dp and converted to pixels once
 * in the constructor. transform hands the work to cropRoundRect, which uses that radius for both
 * the fill and the border.
 */
package image.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class RoundedCornersTransformation extends BitmapTransformation {

    public Paint borderPaint;
    public float borderWidth;
    public float radius;
    public boolean withBorder;


    public RoundedCornersTransformation(Context context) {
        // Defaults to a border and a 20 dp corner radius.
        this(context, true, 20);
    }

    public RoundedCornersTransformation(Context context, boolean withBorder, int radiusDpValue) {
        this.withBorder = withBorder;

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Converts dp to pixels with the system display metrics; at density 2.0, 20 dp becomes 40
        // px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDpValue, displayMetrics);
        // The border stroke width stays in pixels and is not scaled.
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
        return cropRoundRect(pool, toTransform, withBorder);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    public final Bitmap cropRoundRect(BitmapPool pool, Bitmap source, boolean withBorder) {
        // A null source yields null.
        if (source == null) return null;

        int size = Math.min(source.getWidth(), source.getHeight());

        // The crop is centered: a 300x500 source gives size 300, starting at x 0 and y 100.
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
        BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF outRect = new RectF(0, 0, size, size);
        // The rounded rect covers the whole size x size bitmap with equal x and y corner radii, so
        // the corners outside it stay transparent.
        canvas.drawRoundRect(outRect, radius, radius, paint);

        if (withBorder) {
            // The outline is inset by half the stroke, and right and bottom are truncated to int.
            // Size 300 with width 1 therefore gives 0.5, 0.5, 299, 299.
            RectF border = new RectF(borderWidth / 2, borderWidth / 2, (int) (size - borderWidth / 2), (int) (size - borderWidth / 2));
            canvas.drawRoundRect(border, radius, radius, borderPaint);
        }

        return result;
    }
}
