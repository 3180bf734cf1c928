/*
 * Button that throttles taps by time: recordClick stamps the current wall-clock time, and
 * isClickable answers true only when at least CLICK_INTERVAL_MS (500 ms) have passed since that
 * stamp.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JXMCBaseButton extends AppCompatButton {

    public long lastClickTime = 0;
    public static final int CLICK_INTERVAL_MS = 500;

    public JXMCBaseButton(@NonNull Context context) {
        this(context, null);
    }

    public JXMCBaseButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void recordClick() {
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * 判断当前点击是否允许执行（默认500ms内只允许一次）
     */
    @Override
    public boolean isClickable() {
        // Stamped at 1000 ms, a check at 1400 ms gives 400 and returns false, while a check at
        // 1500 ms returns true.
        return System.currentTimeMillis() - lastClickTime >= CLICK_INTERVAL_MS;
    }
}
