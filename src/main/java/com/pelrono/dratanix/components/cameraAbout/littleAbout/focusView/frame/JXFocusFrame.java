/*
 * Draws a focus frame: a stroked rounded rectangle over the whole view, plus four short ticks
 * pointing inward from the midpoint of each side. initPaints converts the FocusStyle values, given
 * in dp, to pixels once at construction. onSizeChanged stores the view rectangle, and onDraw reads
 * that stored rectangle on every pass.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.focusView.frame;

import style.FocusStyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

public class JXFocusFrame extends View {
    public FocusStyle style;
    public float radiusX;
    public float radiusY;
    public Paint framePaint;
    public Paint cornerPaint;
    public float density;
    public RectF bounds;

    public JXFocusFrame(@NonNull Context context) {
        this(context, new FocusStyle());
    }

    public JXFocusFrame(@NonNull Context context, FocusStyle style) {
        super(context);
        this.style = style;
        initPaints();
    }

    /**
     * Style values are read only here. Changing style fields later has no effect until initPaints
     * is called again. Being final, it cannot be overridden while the constructor calls it.
     */
    public final void initPaints() {
        density = getResources().getDisplayMetrics().density;
        radiusX = style.cornerRadiusX * density;
        radiusY = style.cornerRadiusY * density;

        float frameWidth = style.frameWidth;
        int frameColor = style.lineColor;
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        // A frameWidth of 1 at density 2.0 gives a 2 px stroke. The frame and the ticks share
        // lineColor but have separate widths.
        framePaint.setStrokeWidth(frameWidth * density);
        framePaint.setColor(frameColor);

        float markerWidth = style.markerWidth;
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(markerWidth * density);
        cornerPaint.setColor(frameColor);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(bounds, radiusX, radiusY, framePaint);

        // width()/2 and height()/2 equal the centre coordinates only because bounds always starts
        // at (0,0). Example with a 200×100 view, markerLength 10 and density 2: the top tick runs
        // from (100,0) to (100,20), and the right tick from (200,50) to (180,50).
        float topX = bounds.width() / 2, topY = bounds.top;
        float topBeginX = bounds.width() / 2, topBeginY = bounds.top + style.markerLength * density;

        float rightX = bounds.right, rightY = bounds.height() / 2;
        float rightBeginX = bounds.right - style.markerLength * density, rightBeginY = bounds.height() / 2;

        float bottomX = bounds.width() / 2, bottomY = bounds.bottom;
        float bottomBeginX = bounds.width() / 2, bottomBeginY = bounds.bottom - style.markerLength * density;

        float leftX = bounds.left, leftY = bounds.height() / 2;
        float leftBeginX = bounds.left + style.markerLength * density, leftBeginY = bounds.height() / 2;
        // drawLines reads four floats per segment, so these 16 values draw four separate ticks.
        canvas.drawLines(new float[]{
                topX, topY, topBeginX, topBeginY,
                rightX, rightY, rightBeginX, rightBeginY,
                bottomX, bottomY, bottomBeginX, bottomBeginY,
                leftX, leftY, leftBeginX, leftBeginY,
        }, cornerPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every resize so the frame always matches the current view size.
        bounds = new RectF(0, 0, w, h);
    }
}
