/*
 * Draws a circular progress badge: a white outline ring, a half-transparent white disc and a
 * centred bold white label, all sized from half the view's smaller measured side. initPaints must
 * run before drawing, which both constructors ensure, and onMeasure must run before onDraw to set
 * radius.
 */
package com.pelrono.dratanix.components.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// 视频合成中的提示视图
public class JXComposeView extends AppCompatImageView {
    public Paint strokePaint;
    public Paint fillPaint;
    public TextPaint textPaint;
    public int radius;
    @ColorInt
    public int fillColor = Color.argb(125, 255, 255, 255);
    public float density;

    /**
     * 初始化测量
     */
    public final void initPaints() {
        density = getContext().getResources().getDisplayMetrics().density;
        // 外框白色
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(1*2*density);
        strokePaint.setStyle(Paint.Style.STROKE);
        // 内框白色, 透明值见 fillColor
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // fillColor is copied into fillPaint only here, so changing the field after construction
        // does not change the drawing.
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(1*2*density);
        fillPaint.setStyle(Paint.Style.FILL);
        // 文字黑体
        textPaint = new TextPaint();
        textPaint.setColor(Color.rgb(255,255,255));
        // 18 dp converted to pixels; with CENTER alignment the x passed to drawText is the middle
        // of the label.
        textPaint.setTextSize(18*density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
    }

    // 画方法
    @Override
    public void onDraw(Canvas canvas) {
        // 外环白线
        canvas.drawCircle(radius, radius, radius - 1 * 2 * density, strokePaint);
        // 内圈白色
        canvas.drawCircle(radius, radius, radius - 21 * 2 * density, fillPaint);
        // 白字
        canvas.drawText("合成中...", radius, radius, textPaint);
    }

    // 测量
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // radius is also the circle centre in onDraw: a 400 by 300 px view at density 2 gives
        // radius 150, an outline at 146 px and a disc of 150 minus 84 = 66 px. The label's
        // baseline is at y = radius, so it sits just above the centre.
        radius = diameter / 2;
    }

    public JXComposeView(@NonNull Context context) {
        super(context);
        initPaints();
    }

    public JXComposeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
}
