/*
 * Draws a row of rounded points, one per page, with the current one three points wide; setCount
 * remeasures, while setCurrent only redraws.
 */
package com.pelrono.dratanix.components.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Page indicator: one point per page, the current page drawn as a wider dash.
 */
public class JXDashPointView extends View {
    public int count;
    public int current;
    public float pointSize;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF rect = new RectF();

    public JXDashPointView(Context context) {
        super(context);
        // Each point is 6 dp, converted to pixels with the display density.
        pointSize = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: with 6 px points and 3 pages the width is 4 * 6 * 2 = 48 px,
        // which the drawing fills exactly, and the height is 18 px.
        int width = count == 0 ? 0 : (int) ((count + 1) * pointSize * 2);
        setMeasuredDimension(width, (int) (pointSize * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = pointSize;
        float top = pointSize;
        for (int i = 0; i < count; i++) {
            float width = i == current ? pointSize * 3 : pointSize;
            // Pages other than the current one use half-transparent white.
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            rect.set(x, top, x + width, top + pointSize);
            // A corner radius of half a point makes the ends round.
            canvas.drawRoundRect(rect, pointSize / 2, pointSize / 2, paint);
            x += width + pointSize;
        }
    }
}
