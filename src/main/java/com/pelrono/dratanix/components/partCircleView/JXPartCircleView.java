/*
 * Draws a filled circle in the centre of the view, sized from the last measurement. The
 * constructor sets the colour and makes sure the view has an id. onMeasure stores width, height
 * and radius in fields, and onDraw reads them, so the size is zero until a measure pass has run.
 */
package com.pelrono.dratanix.components.partCircleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class JXPartCircleView extends View {

    public int viewId;
    public int width;
    public int height;
    public int radius;
    public int color;

    public JXPartCircleView(Context context) {
        this(context, null);
    }


    public JXPartCircleView(Context context, @Nullable AttributeSet attrs) {
        // Without an explicit colour, a fixed ARGB string parsed by Color.parseColor is used.
        this(context, attrs, Color.parseColor("#fffee100"));
    }

    public JXPartCircleView(Context context, @Nullable AttributeSet attrs, int color) {
        super(context, attrs);
        this.color = color;
        ensureViewId();
    }


    /**
     * 确保每一个 View 都有自己的 Id
     */
    public final void ensureViewId() {
        viewId = this.getId();
        if (viewId == View.NO_ID) {
            //如果说没有 Id，我们就给它赋一个 id
            this.setId(View.generateViewId());
            viewId = this.getId();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(color);
        // Integer division finds the centre, so a 120 x 80 view puts the circle at (60, 40).
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // The radius is half of the larger side, so 120 x 80 gives 60.
        radius = width > height ? (width / 2) : (height / 2);
    }
}
