/*
 * A RecyclerView that installs a vertical LinearLayoutManager as soon as it is constructed, so
 * callers only need to set an adapter.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter.filterRecycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class JXFilterRecycleView extends RecyclerView {
    public JXFilterRecycleView(Context context) {
        super(context);
        setupLayoutManager(context);
    }

    public void setupLayoutManager(Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        setLayoutManager(manager);
    }
}
