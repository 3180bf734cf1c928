/*
 * A GridLayoutManager whose layout pass swallows IndexOutOfBoundsException: the exception is
 * printed and that pass ends early instead of crashing the app.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class JXGridLayoutManager extends GridLayoutManager {


    /**
     * RecyclerView uses this four-argument signature when the layout manager is named in XML
     * through the layoutManager attribute.
     */
    public JXGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public JXGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public JXGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
