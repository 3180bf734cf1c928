/*
 * Draws the top-left square of a bitmap with rounded corners, with an optional gray stroke of the
 * same shape around it. A clamped bitmap shader on paint fills the rounded square, so only the
 * part of the bitmap inside it shows.
 */
package app.camera.pages;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

public class RoundedImageDrawable extends BitmapDrawable {

    public Paint paint;
    public float borderWidth;
    public Paint borderPaint;
    public boolean hasBorder;
    public int radius;

    public RoundedImageDrawable(Resources res, Bitmap bitmap) {
        // Defaults to a border 1 dp wide and a corner radius of 30, with the radius used as raw
        // pixels.
        this(res, bitmap, true, 1, 30);
    }

    public RoundedImageDrawable(Resources res, Bitmap bitmap, boolean hasBorder, float dp, int radius) {
        super(res, bitmap);
        paint = new Paint();
        this.hasBorder = hasBorder;
        // Converts the dp width to pixels with the system display density, so 1 dp at density 3
        // gives 3 px.
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        int length = Math.min(getBitmap().getWidth(), getBitmap().getHeight());
        canvas.drawRoundRect(new RectF(0, 0, length, length), radius, radius, paint);
        if (hasBorder) {
            // Insets the border by half the stroke so the stroke stays inside the square. A
            // 300x200 bitmap with a 3 px border gives length 200 and a rect from 1.5 to 198 after
            // the int cast.
            int hypotenuse = (int)(length - borderWidth / 2);
            canvas.drawRoundRect(new RectF(borderWidth / 2, borderWidth / 2, hypotenuse, hypotenuse), radius, radius, borderPaint);
        }
    }
}
