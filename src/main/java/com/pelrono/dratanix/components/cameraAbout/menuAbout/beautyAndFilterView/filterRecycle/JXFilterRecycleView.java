/*
 * Vertical list container for the filter rows. Its constructor installs a LinearLayoutManager set
 * to VERTICAL, so items stack top to bottom and scroll vertically.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView.filterRecycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class JXFilterRecycleView extends RecyclerView {

    public JXFilterRecycleView(Context context) {
        super(context);

        setupLayoutManager(context);
    }

    public void setupLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(VERTICAL);
        setLayoutManager(layoutManager);
    }
}
