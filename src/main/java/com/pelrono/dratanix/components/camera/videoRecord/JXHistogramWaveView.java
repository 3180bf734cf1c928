/*
 * Wraps a BarsLoadingDrawable as the view's background and exposes its start, stop, pause and
 * resume calls as wave controls. Every constructor runs initView, which gives the view an id if it
 * has none and installs the drawable. The drawable therefore exists before any control call or
 * measure pass. onMeasure then sizes the drawable to the measure spec sizes, and the query methods
 * return false while the field is null.
 */
package com.pelrono.dratanix.components.camera.videoRecord;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import ui.loading.BarsLoadingDrawable;

public class JXHistogramWaveView extends View {

    /**
     * Kept in step with getId so the parent can constrain siblings against this view as soon as it
     * is constructed.
     */
    public int viewId;

    public BarsLoadingDrawable waveDrawable;

    public final void initView() {
        viewId = this.getId();
        // A view built in code has no id, and ConstraintLayout constraints need one, so an id is
        // generated here.
        if (viewId == View.NO_ID) {
            this.setId(View.generateViewId());
            viewId = this.getId();
        }
        waveDrawable = new BarsLoadingDrawable();
        this.setBackground(waveDrawable);
    }

    public boolean isWaveRunning(){
        if(null != waveDrawable){
            return waveDrawable.isStarted();
        }
        return false;
    }

    public boolean isWaveReady(){
        if(null != waveDrawable){
            return waveDrawable.isEnded();
        }
        return false;
    }

    public boolean isWavePaused(){
        if(null != waveDrawable){
            return waveDrawable.isPaused();
        }
        return false;
    }

    /**
     * Calls pause, not stop, on the drawable; the parent's startRecording checks isWavePaused to
     * choose resume over start.
     */
    public void clearWave(){
        if(null != waveDrawable){
            waveDrawable.pause();
        }
    }

    public void resumeWave(){
        if(null != waveDrawable){
            waveDrawable.resume();
        }
    }

    public void startWave(){
        if(null != waveDrawable){
            waveDrawable.start();
        }
    }

    public void stopWave(){
        if(null != waveDrawable){
            waveDrawable.stop();
        }
    }

    public JXHistogramWaveView(Context context) {
        super(context);
        initView();
    }

    public JXHistogramWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JXHistogramWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public JXHistogramWaveView(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int left = 0;
        int right = MeasureSpec.getSize(widthMeasureSpec);

        int hm = MeasureSpec.getMode(heightMeasureSpec);
        int top = 0;
        int bottom = MeasureSpec.getSize(heightMeasureSpec);

        // Bounds come from the spec sizes, not the measured size, with the origin at 0,0; an exact
        // 150 by 60 spec gives bounds 0,0 to 150,60, and an UNSPECIFIED spec may carry size 0.
        waveDrawable.applyBounds(left, top, right, bottom);
    }
}
