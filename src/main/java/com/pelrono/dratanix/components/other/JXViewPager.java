/*
 * A ViewPager whose swipe paging can be switched off with setScrollble. While scrolling is off, it
 * neither intercepts touches from its pages nor reacts to drags; while it is on, both touch
 * methods fall through to ViewPager.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class JXViewPager extends ViewPager {

    public boolean scrollEnabled = true;

    public JXViewPager(@NonNull Context context) {
        super(context);
    }

    public JXViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollble(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views in the current page keep receiving their touches.
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes the event without handing it to ViewPager, so no drag moves the pages.
        if (!scrollEnabled) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
