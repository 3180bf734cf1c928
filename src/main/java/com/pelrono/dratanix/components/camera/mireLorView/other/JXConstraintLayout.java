/*
 * A constraint layout whose touch handling is governed by a flag. Events still reach its children,
 * but the value reported to the parent is the flag, not whether anything consumed the event.
 */
package com.pelrono.dratanix.components.camera.mireLorView.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class JXConstraintLayout extends ConstraintLayout {
    public boolean dispatchEvent = true;

    public boolean isDispatchEvent() {
        return dispatchEvent;
    }

    public void setDispatchEvent(boolean dispatchEvent) {
        this.dispatchEvent = dispatchEvent;
    }

    public JXConstraintLayout(@NonNull Context context) {
        super(context);
    }

    public JXConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public JXConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first so children always receive the event, and its result is discarded. If
        // this returns false on ACTION_DOWN, the parent stops sending the rest of that gesture
        // here.
        super.dispatchTouchEvent(ev);
        return dispatchEvent;
    }
}
