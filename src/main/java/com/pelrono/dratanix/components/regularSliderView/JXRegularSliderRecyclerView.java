/*
 * A horizontal RecyclerView whose side padding lets the first and last items sit in the middle of
 * the view. onLayout computes the padding once per item width, guarded by laidOut. setItemWidth
 * clears that flag and requests a layout so the padding is computed again.
 */
package com.pelrono.dratanix.components.regularSliderView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import androidx.core.view.ViewCompat;

import app.gl.Logger;

import app.util.ViewLayoutUtils;

import com.pelrono.dratanix.components.regularSliderView.other.JXLinearLayoutManager;

public class JXRegularSliderRecyclerView extends RecyclerView {

    public static final String TAG = "JXRegularSliderRecyclerView";

    public Boolean laidOut = false;
    public int itemWidth;

    public JXRegularSliderRecyclerView(@NonNull Context context, int itemWidth) {
        super(context);
        this.itemWidth = itemWidth;
        setupLayoutManager(context);
    }

    public void setupLayoutManager(Context context) {
        JXLinearLayoutManager layoutManager = new JXLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        laidOut = false;
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        synchronized (laidOut) {
            if (!laidOut) {
                laidOut = true;

                int parentWidth = ViewLayoutUtils.getWidth(this);
                // Example: a 1080 px wide view with 200 px items gives 540 - 100 = 440 px of
                // padding on each side. With itemWidth 0, the padding is half the width.
                int startPadding = (int) ((parentWidth / 2.0) - (itemWidth / 2.0));
                setMinimumWidth(getMeasuredWidth());

                // 两侧留出（宽度一半 - item 宽度一半）的内边距，使首尾 item 也能居中
                setClipToPadding(false);
                ViewCompat.setPaddingRelative(this, startPadding, getPaddingTop(), (int) ((parentWidth / 2.0) - (itemWidth / 2.0)),
                        getPaddingBottom());

                // The view then scrolls by minus startPadding, which is -440 in the example and is
                // the value logged.
                scrollBy(-startPadding, 0);
                Logger.log(TAG, "startPadding = " + (-startPadding));

            }
        }
    }
}
