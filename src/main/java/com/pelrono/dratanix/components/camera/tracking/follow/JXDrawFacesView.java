/*
 * Outlines a list of rectangles in green, stroke only and anti-aliased, on top of whatever lies
 * beneath the view. setRects and clear both swap the list and call invalidate, so onDraw repaints
 * from whichever list was set last.
 */
package com.pelrono.dratanix.components.camera.tracking.follow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class JXDrawFacesView  extends View {

    public Paint paint;
    public List<RectF> rects;
    public boolean cleared;

    public JXDrawFacesView(Context context) {
        this(context, null);
    }

    public JXDrawFacesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JXDrawFacesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        paint = new Paint();        // 绘笔
        paint.setColor(Color.GREEN);// 画笔颜色
        paint.setAntiAlias(true);    // 抗锯齿
        paint.setStyle(Paint.Style.STROKE);// 只描边，不填充
        rects = new ArrayList<>();  // 人脸集合
    }

    public void clear() {
        cleared = true;
        rects = new ArrayList<>();
        invalidate();
    }

    public void setRects(List<RectF> rects) {
        // The caller's list is kept by reference, not copied, so later changes to it show up on
        // the next redraw.
        this.rects = rects;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RectF rect : rects) {
            // The loop stops at the first null entry, so rectangles after a null are not drawn.
            if (rect == null) {
                break;
            }
            canvas.drawRect(rect, paint);
        }
    }
}
