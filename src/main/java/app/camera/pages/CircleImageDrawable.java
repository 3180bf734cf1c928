/*
 * Draws a bitmap clipped to an oval, with an optional gray circular stroke. The constructor puts
 * the bitmap into a clamped shader on paint. draw fills an oval with that paint, so the bitmap
 * shows only inside the oval.
 */
package app.camera.pages;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class CircleImageDrawable extends BitmapDrawable {

    public Paint paint;
    public float borderWidth;
    public Paint borderPaint;
    public boolean hasBorder;

    public CircleImageDrawable(Resources res, Bitmap bitmap) {
        // Defaults to a border one pixel wide, and this width is used as raw pixels.
        this(res, bitmap,true,1);
    }

    public CircleImageDrawable(Resources res, Bitmap bitmap,boolean hasBorder,float borderWidth) {
        super(res, bitmap);
        paint = new Paint();
        this.hasBorder=hasBorder;
        this.borderWidth=borderWidth;
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(0, 0, getBitmap().getWidth(), getBitmap().getHeight(), paint);
        if(hasBorder){
            float hypotenuse = Math.min(getBitmap().getWidth(), getBitmap().getHeight()) / 2.0F;
            // The radius is inset by half the stroke so the stroke lies inside the bitmap: a
            // 200x200 bitmap with width 4 gives a circle of radius 98 centered at (100,100).
            canvas.drawCircle(hypotenuse, hypotenuse, hypotenuse - borderWidth / 2, borderPaint);
        }
    }
}
