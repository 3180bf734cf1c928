/*
 * Shows an animated circle by installing a CircleLoadingDrawable, built from a new DeviceStyle, as
 * the view's background. Its own onDraw adds nothing beyond the default. onMeasure copies the
 * measured size into the drawable config's bounds. circleInitRadius and scaleMaxValue are mirrored
 * into the config's ringSize and spinSpeed, and applyConfig writes both and restarts. start, stop
 * and pause (a reset) delegate to the drawable, and release stops it and removes the background.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.loading.CircleLoadingDrawable;

import app.bluetooth.ui.DeviceStyle;

public class JXCircleWaveView extends View {
    // 波浪背景
    public CircleLoadingDrawable waveDrawable;

    // 全局参数
    public float circleInitRadius = 0f;
    /**
     * Both values start at 0 and reach the drawable only through their setters or applyConfig.
     */
    public float scaleMaxValue = 0f;

    public JXCircleWaveView(Context context) {
        super(context);
        initDrawable();
    }

    public JXCircleWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public JXCircleWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JXCircleWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawable();
    }

    public void release() {
        // The background is removed, but waveDrawable stays assigned, so start still calls the
        // detached drawable.
        stop();
        setBackground(null);
    }

    public final void initDrawable() {
        DeviceStyle config = new DeviceStyle();
        waveDrawable = new CircleLoadingDrawable(config);
        setBackground(waveDrawable);
    }

    public void pause() {
        if (waveDrawable != null) {
            waveDrawable.reset();
        }
    }

    public void applyConfig() {
        // Has no null check; it relies on initDrawable, which every constructor calls.
        DeviceStyle config = waveDrawable.getConfig();
        config.ringSize = circleInitRadius;
        config.spinSpeed = scaleMaxValue;
        setBackground(waveDrawable);
        start();
    }

    public void start() {
        if (waveDrawable != null) {
            waveDrawable.start();
        }
    }

    public void stop() {
        if (waveDrawable != null) {
            waveDrawable.stop();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the spec sizes, not the measured size, e.g. an exact 324 x 324 spec gives bounds
        // (0, 0, 324, 324).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (waveDrawable != null) {
            waveDrawable.getConfig().bounds = new Rect(0, 0, width, height);
        }
    }

    public void setCircleInitRadius(float circleInitRadius) {
        this.circleInitRadius = circleInitRadius;
        // Updates the live config at once without restarting; applyConfig also restarts the
        // animation.
        waveDrawable.getConfig().ringSize = this.circleInitRadius;
    }

    public void setScaleMaxValue(float scaleMaxValue) {
        this.scaleMaxValue = scaleMaxValue;
        waveDrawable.getConfig().spinSpeed = this.scaleMaxValue;
    }
}
