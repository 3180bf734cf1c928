/*
 * Wraps a FadingCircleDrawable as the view's background and forwards start, stop and alpha reset
 * calls to it. Every constructor runs initView, which ensures an id and installs the drawable
 * before any control call or measure pass. onMeasure then fits the drawable to the measure spec
 * sizes.
 */
package com.pelrono.dratanix.components.camera.videoRecord;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import ui.loading.FadingCircleDrawable;

public class JXRedTwinkleView extends View {

    public int viewId;

    public FadingCircleDrawable twinkleDrawable;

    public final void initView() {
        viewId = this.getId();
        // Views built in code start with NO_ID; generating one lets the parent read twinkleViewId
        // and constrain the timer to this view's right edge.
        if (viewId == View.NO_ID) {
            this.setId(View.generateViewId());
            viewId = this.getId();
        }
        twinkleDrawable = new FadingCircleDrawable();
        this.setBackground(twinkleDrawable);
    }

    /**
     * Restores the drawable's alpha without starting or stopping it; the parent calls this when
     * re-arming a recording.
     */
    public void resetTwinkle(){
        if(null != twinkleDrawable){
            twinkleDrawable.resetAlpha();
        }
    }

    public void startTwinkle(){
        if(null != twinkleDrawable){
            twinkleDrawable.start();
        }
    }

    public void stopTwinkle(){
        if(null != twinkleDrawable){
            twinkleDrawable.stop();
        }
    }

    public JXRedTwinkleView(Context context) {
        super(context);
        initView();
    }

    public JXRedTwinkleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JXRedTwinkleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public JXRedTwinkleView(Context context, @Nullable AttributeSet attrs,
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

        // Uses the spec sizes with origin 0,0, so the drawable fills the space offered: an exact
        // 90 by 90 spec gives bounds 0,0 to 90,90.
        twinkleDrawable.applyBounds(left, top, right, bottom);
    }

}
