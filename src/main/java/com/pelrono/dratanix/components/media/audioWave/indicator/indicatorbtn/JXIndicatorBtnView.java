/*
 * Draws one handle: a filled rectangle spanning the view with only one side's corners rounded,
 * plus a smaller rounded bar centred on it. The LayoutConfig supplies colours, sizes and the side
 * to round. Construction builds the paints and scales strokeWidth and padding by display density.
 * onMeasure later overwrites config.radius with the measured width and stores the height, and both
 * drawing steps read those two values. Until the first measure pass, height is 0.
 */
package com.pelrono.dratanix.components.media.audioWave.indicator.indicatorbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.view.LayoutConfig;

public class JXIndicatorBtnView extends View {
    public static final String TAG = "JXIndicatorBtnView";
    public Context context;
    public LayoutConfig config;

    public int viewId;
    public int anchorId;
    public Paint backgroundPaint;
    public Paint foregroundPaint;

    public int topRightRadius = 0;
    public int bottomRightRadius = 0;
    /**
     * These are only starting values; applyDensity replaces all four during construction.
     */
    public int bottomLeftRadius = 10;
    public int topLeftRadius = 10;

    public int height;

    public JXIndicatorBtnView(Context context) {
        this(context, null, new LayoutConfig());
    }

    public JXIndicatorBtnView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, new LayoutConfig());
    }

    public JXIndicatorBtnView(Context context, @Nullable AttributeSet attrs, LayoutConfig config) {
        super(context, attrs);
        this.context = context;
        this.config = config;
        initPaints();
        applyDensity();
    }

    public final void drawShape(Canvas canvas) {
        Path path = new Path();
        // The left edge works out to 1 and the right edge to config.radius, the measured width, so
        // the shape runs from x = 1 to the right edge and from the top to the measured height.
        RectF rect = new RectF(config.radius - config.radius + 1, 0, config.radius, height);

        RectF tr = new RectF();
        RectF br = new RectF();
        RectF bl = new RectF();
        RectF tl = new RectF();

        // Each corner's arc is inscribed in a square twice its radius wide, placed in that corner;
        // a radius of 0 shrinks the square to a point and leaves the corner square.
        tr.set(rect.right - topRightRadius * 2, rect.top, rect.right, rect.top + topRightRadius * 2);
        br.set(rect.right - bottomRightRadius * 2, rect.bottom - bottomRightRadius * 2, rect.right, rect.bottom);
        bl.set(rect.left, rect.bottom - bottomLeftRadius * 2, rect.left + bottomLeftRadius * 2, rect.bottom);
        tl.set(rect.left, rect.top, rect.left + topLeftRadius * 2, rect.top + topLeftRadius * 2);

        path.reset();
        path.moveTo(rect.left + topLeftRadius, rect.top);
        path.lineTo(rect.right - topRightRadius, rect.top);
        path.arcTo(tr, -90, 90);
        path.lineTo(rect.right, rect.bottom - bottomRightRadius);
        path.arcTo(br, 0, 90);
        path.lineTo(rect.left + bottomLeftRadius, rect.bottom);
        path.arcTo(bl, 90, 90);
        path.lineTo(rect.left, rect.top + topLeftRadius);
        path.arcTo(tl, 180, 90);
        path.close();

        backgroundPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, backgroundPaint);
    }

    public final void applyDensity() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Only strokeWidth and padding are converted by the display density and truncated to int;
        // the corner radius from config.max is used as given. Example: a padding of 10 at density
        // 2.75 becomes 27.
        config.strokeWidth = (int)(config.strokeWidth * density);
        config.padding = (int)(config.padding * density);

        // A value of 0 rounds the two left corners by config.max; any other value rounds the two
        // right corners.
        if (config.value == 0) {
            topRightRadius = 0;
            bottomRightRadius = 0;
            topLeftRadius = config.max;
            bottomLeftRadius = config.max;
        } else {
            topRightRadius = config.max;
            bottomRightRadius = config.max;
            topLeftRadius = 0;
            bottomLeftRadius = 0;
        }
    }

    public final void initPaints() {
        viewId = getId();
        // A view built in code starts with NO_ID, so a generated id is assigned here.
        if (viewId == View.NO_ID) {
            viewId = View.generateViewId();
            setId(viewId);
        }
        backgroundPaint = new Paint();
        backgroundPaint.setColor(config.backgroundColor);
        backgroundPaint.setAntiAlias(true);

        foregroundPaint = new Paint();
        foregroundPaint.setColor(config.foregroundColor);
        foregroundPaint.setAntiAlias(true);
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawShape(canvas);

        foregroundPaint.setStyle(Paint.Style.FILL);
        // The bar is strokeWidth wide and padding tall, centred in the view. Example: width 40,
        // height 100, strokeWidth 4 and padding 20 give the rect (18, 40, 22, 60), drawn with
        // corner radius 20.
        RectF indicatorRect = new RectF(
                config.radius / 2 - config.strokeWidth / 2,
                height / 2 - config.padding / 2,
                config.radius / 2 + config.strokeWidth / 2,
                height / 2 + config.padding / 2
        );

        canvas.drawRoundRect(indicatorRect, config.radius / 2, config.radius / 2, foregroundPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width is written into the LayoutConfig passed in at construction and
        // replaces the value the creator set; drawShape and onDraw read it as the right edge and
        // the horizontal centre.
        config.radius = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }
}
