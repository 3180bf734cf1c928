/*
 * A LinearLayoutManager with a switch for horizontal scrolling: while setScrollEnabled(false) is
 * in force, canScrollHorizontally reports false and the RecyclerView stops scrolling sideways.
 */
package com.pelrono.dratanix.components.publicAbout.regularSliderView.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class JXLinearLayoutManager extends LinearLayoutManager {
    public boolean scrollEnabled = true;

    public void setScrollEnabled(boolean value){
        scrollEnabled = value;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both must hold; the inherited check is true only for a horizontal orientation, so
        // vertical scrolling is unaffected by the flag.
        return scrollEnabled && super.canScrollHorizontally();
    }

    public JXLinearLayoutManager(Context context) {
        super(context);
    }

    public JXLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public JXLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
