/*
 * An image view that draws its own badge: a white ring, a smaller translucent white disc and a
 * bold centred label. Paints are built once in the constructors and scaled by screen density.
 * onMeasure sets radius from the smaller measured side, and onDraw uses it for both circle centres
 * and sizes.
 */
package com.pelrono.dratanix.components.commonAbout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class JXComposeView extends AppCompatImageView {
    @ColorInt
    public int fillColor = Color.argb(125,255,255,255);
    public Paint strokePaint;
    public Paint fillPaint;
    public TextPaint textPaint;
    public float density;
    /**
     * Half the smaller measured side; 0 until the first measure.
     */
    public int radius;

    public JXComposeView(@NonNull Context context) {
        super(context);
        initPaints();
    }

    public JXComposeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints(){
        // Density turns the dp values below into pixels. At density 3 the 2 dp stroke is 6 px and
        // the 18 dp text is 54 px.
        density = getContext().getResources().getDisplayMetrics().density;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(density * 2.0f);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(density * 2.0f);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setColor(Color.rgb(255, 255, 255));
        textPaint.setTextSize(density * 18.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A 120 px square view at density 1 gives radius 60, a ring at 58 and a filled disc of
        // radius 18. Centring at (radius, radius) puts the drawing in the top-left square of a
        // non-square view.
        canvas.drawCircle(radius, radius, radius - (density * 2), strokePaint);
        canvas.drawCircle(radius, radius, radius - (density * 42), fillPaint);
        // The y value is the text baseline, so the label sits just above the centre.
        canvas.drawText("合成中...", radius, radius, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super so the measured width and height are already set.
        radius = Math.min(getMeasuredWidth(),getMeasuredHeight()) / 2;
    }
}
