/*
 * An image button that throttles clicks. Callers check canClick, then call recordClick, so a click
 * is allowed only when more than intervalMillis have passed since the last recorded one.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

public class JXImageButton extends AppCompatImageButton {

    /**
     * Null until the first recordClick, so the first click is always allowed.
     */
    public Long lastClickTime;
    public int intervalMillis;

    public JXImageButton(@NonNull Context context) {
        this(context, null);
    }

    public JXImageButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 500);
    }

    public JXImageButton(@NonNull Context context, @Nullable AttributeSet attrs, int intervalMillis) {
        super(context, attrs);
        this.intervalMillis = intervalMillis;
    }

    // 距上次点击超过间隔时才允许再次点击
    public boolean canClick() {
        if (lastClickTime == null) return true;
        // The comparison is strict: with the default 500, a click at 500 ms is refused and one at
        // 501 ms passes.
        return System.currentTimeMillis() - lastClickTime > intervalMillis;
    }

    public void recordClick() {
        lastClickTime = System.currentTimeMillis();
    }
}
