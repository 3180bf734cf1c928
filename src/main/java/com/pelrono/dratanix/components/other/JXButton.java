/*
 * Keeps the time of the last recorded click so that callers can refuse clicks arriving within
 * intervalMillis of it; the one- and two-argument constructors use 1000 ms.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JXButton extends AppCompatButton {

    public int intervalMillis; // 间隔监控时间，默认1秒
    public Long lastClickTime; // 上次点击时间

    public JXButton(@NonNull Context context) {
        this(context, null);
    }

    public JXButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,1000);
    }

    public JXButton(@NonNull Context context, @Nullable AttributeSet attrs, int intervalMillis) {
        super(context, attrs);
        this.intervalMillis = intervalMillis;
    }

    /**
     * 判断按钮是否可以被点击，即是否已经过了指定的间隔时间。
     *
     * @return 如果当前时间与上次点击时间的差大于间隔时间，则返回真；否则返回假。
     */
    public boolean canClick() {
        if (lastClickTime == null) {
            return true;
        }
        // The gap must be strictly greater: with 1000 ms, a click exactly 1000 ms after the last
        // one is refused and one at 1001 ms is allowed. canClick never records a time itself, so
        // the caller must call recordClick.
        return (System.currentTimeMillis() - lastClickTime) > intervalMillis;
    }

    /**
     * 记录点击时间
     */
    public void recordClick() {
        lastClickTime = System.currentTimeMillis();
    }
}
