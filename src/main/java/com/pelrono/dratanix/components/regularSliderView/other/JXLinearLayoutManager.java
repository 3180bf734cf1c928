/*
 * Linear layout manager whose horizontal scrolling can be switched off at run time through
 * scrollEnabled; vertical scrolling is unaffected.
 */
package com.pelrono.dratanix.components.regularSliderView.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class JXLinearLayoutManager extends LinearLayoutManager {

    // 标记：是否允许滚动
    public boolean scrollEnabled = true;
    public JXLinearLayoutManager(Context context) {
        super(context);
    }

    public JXLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public JXLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 设置是否允许滚动
    public void setScrollEnabled(boolean enabled) {
        // Takes effect on the next canScrollHorizontally query, which RecyclerView makes for touch
        // drags and programmatic scrolls; ItemSnapHelper then computes a zero horizontal snap
        // distance.
        this.scrollEnabled = enabled;
    }

    // 重写以下方法来禁用滚动
    @Override
    public boolean canScrollHorizontally() {
        // 如果滚动不允许或者原布局本身不允许水平滚动，则返回 false
        return scrollEnabled && super.canScrollHorizontally();
    }

}
