/*
 * A horizontal RecyclerView that, on its first layout and again after each setItemWidth call, pads
 * both ends by half of the space left around one item and scrolls back by the start padding, so
 * the first item sits centred. The initialScrollDone flag limits that work to one layout pass per
 * width change; setItemWidth clears it and requests a new layout.
 */
package com.pelrono.dratanix.components.publicAbout.regularSliderView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.components.publicAbout.regularSliderView.other.JXLinearLayoutManager;

import layout.ViewLayoutHelper;

import app.buffer.LogUtils;

import app.common.ViewBoundsUtils;

public class JXRegularSliderRecyclerView extends RecyclerView {
    public static final String TAG = JXRegularSliderRecyclerView.class.getSimpleName();

    public int itemWidth;
    public Boolean initialScrollDone = false;

    public JXRegularSliderRecyclerView(@NonNull Context context, int width) {
        super(context);
        itemWidth = width;
        setupLayoutManager(context);
    }

    public void setupLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new JXLinearLayoutManager(context);
        layoutManager.setOrientation(HORIZONTAL);
        setLayoutManager(layoutManager);
    }


    public void setItemWidth(int width){
        itemWidth = width;
        initialScrollDone = false;
        requestLayout();
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        synchronized(initialScrollDone){
            if(!initialScrollDone){
                initialScrollDone = true;
                int MeasuredWidth = ViewBoundsUtils.getWidth(this);
                setMinimumWidth(getMeasuredWidth());
                // Pad both ends so the first and last items can sit in the centre.
                double stack = MeasuredWidth/2.0-itemWidth/2.0;
                // Example: a measured width of 1080 and an item width of 200 give 540 - 100 = 440
                // pixels at each end and a scroll of -440; with the item width of 0 the slider
                // starts with, each end gets half the view width.
                int startPadding = (int)stack;
                setClipToPadding(false);
                ViewLayoutHelper.setPaddingRelative(this,startPadding, getPaddingTop(), (int)(MeasuredWidth / 2.0 - itemWidth / 2.0),getPaddingBottom());
                int pos = -startPadding;
                scrollBy(pos,0);

                LogUtils.debug(TAG,"startPadding = " + pos);
            }
        }
    }
}
