/*
 * Draws a rounded rectangle filled with one color and outlined with another, by replacing
 * ShapeDrawable's single-paint drawing with two passes over the same shape.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * 绘制带描边的圆角矩形
 */
public class RoundedPaintDrawable extends ShapeDrawable {
    public final Paint fillPaint;

    public final Paint strokePaint;

    public RoundedPaintDrawable(int backgroundColor, int strokeColor, int strokeWidth, int radius) {
        // Eight equal radii round every corner the same way; the null inset makes the shape solid
        // rather than a ring.
        super(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));

        fillPaint = new Paint(getPaint());
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);

        // The stroke paint copies the fill paint's settings, then changes style, width and color.
        strokePaint = new Paint(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
    }

    @Override
    public void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // Fill is drawn before stroke so the outline stays on top; the paint argument is not used.
        shape.draw(canvas, fillPaint);
        shape.draw(canvas, strokePaint);
    }
}
