package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the unserved circle-progress library's ArcProgress (com.github.lzyzsd:circleprogress):
 * an open arc whose finished part covers progress / max, with the percentage below it; only the
 * members the app calls.
 */
public class ArcProgress extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int finishedColor = Color.WHITE;
    private int max = 100;
    private int progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40f);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedColor = color;
        invalidate();
    }

    public void setBottomTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.min(progress, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 144f, 252f, false, arcPaint);
        arcPaint.setColor(finishedColor);
        canvas.drawArc(bounds, 144f, max > 0 ? 252f * progress / max : 0f, false, arcPaint);
        textPaint.setColor(finishedColor);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() - inset, textPaint);
    }
}
