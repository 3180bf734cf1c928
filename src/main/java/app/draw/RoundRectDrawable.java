/*
 * Draws a rounded rectangle filled with one color and outlined with another; onDraw paints the
 * shape twice, using the drawable's own two paints.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class RoundRectDrawable extends ShapeDrawable {
    public final Paint fillPaint;
    public final Paint strokePaint;

    public RoundRectDrawable(int fillColor, int strokeColor, int strokeWidth, int cornerRadius) {
        // Eight values give each of the four corners the same x and y radius, and the null
        // arguments mean there is no inner cutout.
        super(new RoundRectShape(new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius},
                null, null));
        this.fillPaint = new Paint(getPaint());
        this.fillPaint.setColor(fillColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint(this.fillPaint);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setColor(strokeColor);
    }

    @Override
    public void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // The paint argument is ignored; the fill is drawn first so the outline lies on top of it.
        shape.draw(canvas, this.fillPaint);
        shape.draw(canvas, this.strokePaint);
    }
}
