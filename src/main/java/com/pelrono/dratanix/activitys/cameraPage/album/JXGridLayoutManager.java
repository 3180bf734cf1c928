/*
 * Works like GridLayoutManager except that an IndexOutOfBoundsException thrown during a layout
 * pass is caught and printed, not allowed to crash the RecyclerView.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class JXGridLayoutManager extends GridLayoutManager {
	public JXGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public JXGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	public JXGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		}
		catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}


}
