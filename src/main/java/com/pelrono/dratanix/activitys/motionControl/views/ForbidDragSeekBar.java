/*
 * A seekbar whose touch handling stays off until setTouch(true); with touch off, drags are
 * ignored, while progress can still be set from code.
 */
package com.pelrono.dratanix.activitys.motionControl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ForbidDragSeekBar extends AppCompatSeekBar {

    public ForbidDragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts false, so a bar inflated from XML rejects touch until it is enabled.
     */
    public boolean touchEnabled = false;

    public ForbidDragSeekBar(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 仅在允许触摸时才响应拖动
        if (!touchEnabled) {
            // Returning false leaves the event unconsumed, so the bar never starts tracking the
            // finger.
            return false;
        }

        return super.onTouchEvent(event);
    }

    public void setTouch(boolean b) {
        touchEnabled = b;
    }
}
