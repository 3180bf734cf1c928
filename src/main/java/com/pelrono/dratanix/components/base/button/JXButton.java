/*
 * Debounces taps: canClick refuses a click that comes within responseTime milliseconds of the last
 * recordClick. Nothing here records a click by itself, so callers pair a canClick check with a
 * call to recordClick.
 */
package com.pelrono.dratanix.components.base.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JXButton extends AppCompatButton {
    public Long lastClickTime;

    public int responseTime;

    public JXButton(@NonNull Context context) {
        this(context, null);
    }

    public JXButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Defaults the debounce window to 1000 ms.
        this(context, attrs, 1000);
    }

    public JXButton(@NonNull Context context, @Nullable AttributeSet attrs, int responseTime) {
        super(context, attrs);
        this.responseTime = responseTime;
    }

    public boolean canClick() {
        if (lastClickTime == null) {
            return true;
        } else if (System.currentTimeMillis() - lastClickTime <= responseTime) {
            return false;
        } else {
            return true;
        }
    }

    public void recordClick() {
        lastClickTime = System.currentTimeMillis();
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }
}
