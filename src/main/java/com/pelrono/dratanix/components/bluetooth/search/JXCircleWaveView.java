/*
 * Shows a circular wave animation by installing a CircleLoadingDrawable as the view's background
 * and forwarding start, stop and pause to it. Sizing values live in the drawable's DisplayStyle:
 * onMeasure writes the bounds, while setCircleInitRadius and setScaleMaxValue write threshold and
 * ratio and keep copies in fields, which refresh reapplies before starting again.
 */
package com.pelrono.dratanix.components.bluetooth.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.ui2.DisplayStyle;

import ui.search.CircleLoadingDrawable;

public class JXCircleWaveView extends View {

    public CircleLoadingDrawable drawable;

    /**
     * Cached so refresh can reapply them; both stay 0 until their setters are called.
     */
    public float initRadius = 0;
    public float maxScale = 0;

    public JXCircleWaveView(Context context) {
        super(context);
        initWave();
    }


    public JXCircleWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWave();
    }


    public JXCircleWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWave();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JXCircleWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWave();
    }

    public void release() {
        stop();
        setBackground(null);
    }

    /**
     * Every constructor calls this, so the drawable exists before any measure or start; drawing
     * happens through the background, which View paints before onDraw.
     */
    public final void initWave() {
        DisplayStyle displayStyle = new DisplayStyle();
        drawable = new CircleLoadingDrawable(displayStyle);
        setBackground(drawable);
    }

    public void pause() {
        if (drawable != null) {
            // A pause is mapped to the drawable's restart.
            drawable.restart();
        }
    }

    public void refresh() {
        DisplayStyle config = drawable.getConfig();
        config.threshold = initRadius;
        config.ratio = maxScale;
        setBackground(drawable);
        start();
    }

    public void start() {
        if (drawable != null) {
            drawable.start();
        }
    }

    public void stop() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds come from the spec sizes, not the measured size: an exact 120 x 120 spec gives
        // Rect(0, 0, 120, 120).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (drawable != null) {
            DisplayStyle config = drawable.getConfig();
            config.bounds = new Rect(0, 0, width, height);
        }
    }

    public void setCircleInitRadius(float initRadius) {
        this.initRadius = initRadius;
        drawable.getConfig().threshold = initRadius;
    }

    public void setScaleMaxValue(float maxScale) {
        this.maxScale = maxScale;
        drawable.getConfig().ratio = maxScale;
    }
}
