/*
 * Draws one trim handle: a filled bar whose two corners on one side are rounded with radius
 * config.barWidth, plus a small centred grip rectangle. The constructor creates the paints from
 * the style's fillColor and trackColor, converts strokeWidth and cornerRadius from dp to pixels,
 * and picks the rounded side from offsetX. onMeasure writes the measured width into config.height
 * and the measured height into height. onDraw reads both values, so drawing depends on a measure
 * pass having run first.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave.indicator.indicatorbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.style5.ProgressStyle;

public class JXIndicatorBtnView extends View {
    public static final String TAG = JXIndicatorBtnView.class.getSimpleName();

    public Context context;
    public int anchorId;
    public int viewId;

    public ProgressStyle config;
    public int height;
    public Paint rectPaint;
    public Paint pathPaint;


    public int topRightRadius = 0;
    public int bottomRightRadius = 0;
    public int bottomLeftRadius = 10;
    public int topLeftRadius = 10;


    public JXIndicatorBtnView(Context context) {
        this(context, null, new ProgressStyle());
    }

    public JXIndicatorBtnView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, new ProgressStyle());
    }

    public JXIndicatorBtnView(Context context, @Nullable AttributeSet attrs, ProgressStyle config) {
        super(context, attrs);
        this.context = context;
        this.config = config;
        initPaints();
        applyConfig();
    }

    /**
     * Multiplies by screen density and truncates, so a strokeWidth of 4 at density 2.75 becomes 11
     * pixels; barWidth is used as a corner radius without this scaling.
     */
    public final void applyConfig() {
        float density = getContext().getResources().getDisplayMetrics().density;
        config.strokeWidth = (int) (config.strokeWidth * density);
        config.cornerRadius = (int) (config.cornerRadius * density);

        if (config.offsetX == 0) {
            bottomLeftRadius = topLeftRadius = config.barWidth;
            topRightRadius = bottomRightRadius = 0;
        } else {
            bottomLeftRadius = topLeftRadius = 0;
            bottomRightRadius = topRightRadius = config.barWidth;
        }
    }

    /**
     * Assigns a generated id when none is set, so that constraints can refer to this view. Paint
     * colours are read only once, here.
     */
    public final void initPaints() {
        this.viewId = this.getId();
        if (this.viewId == NO_ID) {
            this.viewId = View.generateViewId();
            this.setId(this.viewId);
        }
        this.pathPaint = new Paint();
        pathPaint.setColor(config.fillColor);
        pathPaint.setAntiAlias(true);

        this.rectPaint = new Paint();
        rectPaint.setColor(config.trackColor);
        rectPaint.setAntiAlias(true);
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public final void drawRoundedBackground(Canvas canvas) {
        Path path = new Path();
        // Spans from x = 1 to the measured width, which is held in config.height, and over the
        // full measured height.
        RectF rect = new RectF(1, 0, config.height, (float) height);

        // Create the four corner RectF's for arcs
        RectF topLeftRect = new RectF();
        RectF topRightRect = new RectF();
        RectF bottomLeftRect = new RectF();
        RectF bottomRightRect = new RectF();

        // Each corner arc uses a square whose side is twice its radius, and a radius of 0
        // collapses that square to a point, which leaves the corner sharp. For example, barWidth
        // 10 with offsetX 0 gives 20 by 20 squares at the two left corners.
        topRightRect.set(rect.right - topRightRadius * 2, rect.top, rect.right, rect.top + topRightRadius * 2);
        bottomRightRect.set(rect.right - bottomRightRadius * 2, rect.bottom - bottomRightRadius * 2, rect.right, rect.bottom);
        bottomLeftRect.set(rect.left, rect.bottom - bottomLeftRadius * 2, rect.left + bottomLeftRadius * 2, rect.bottom);
        topLeftRect.set(rect.left, rect.top, rect.left + topLeftRadius * 2, rect.top + topLeftRadius * 2);

        path.reset();
        // Start top-left, go clockwise
        path.moveTo(rect.left + topLeftRadius, rect.top);
        path.lineTo(rect.right - topRightRadius, rect.top);
        // Each arcTo sweeps 90 degrees clockwise from the point where the previous straight edge
        // ended, which keeps the outline continuous.
        path.arcTo(topRightRect, -90, 90);
        path.lineTo(rect.right, rect.bottom - bottomRightRadius);
        path.arcTo(bottomRightRect, 0, 90);
        path.lineTo(rect.left + bottomLeftRadius, rect.bottom);
        path.arcTo(bottomLeftRect, 90, 90);
        path.lineTo(rect.left, rect.top + topLeftRadius);
        path.arcTo(topLeftRect, 180, 90);
        path.close();

        pathPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, pathPaint);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawRoundedBackground(canvas);

        rectPaint.setStyle(Paint.Style.FILL);
        // The grip is strokeWidth wide and cornerRadius tall, centred on the handle. For example,
        // width 30, strokeWidth 6, height 100 and cornerRadius 40 give a rectangle from x 12 to 18
        // and y 30 to 70.
        float left = config.height / 2 - config.strokeWidth / 2;
        float top = height / 2 - config.cornerRadius / 2;
        float right = config.height / 2 + config.strokeWidth / 2;
        float bottom = height / 2 + config.cornerRadius / 2;

        // Create and draw the rounded rectangle
        RectF rect = new RectF(left, top, right, bottom);

        canvas.drawRoundRect(rect, config.height / 2, config.height / 2, rectPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // config.height receives the measured width, which the drawing code uses as the handle's
        // width.
        config.height = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }


}
