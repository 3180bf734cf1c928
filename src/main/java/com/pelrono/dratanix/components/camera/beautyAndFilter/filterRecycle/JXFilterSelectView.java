/*
 * Hosts a full-size vertical filter list and passes row taps upward. The adapter's item click
 * reaches onItemClick here, which forwards the index and model to the weakly held
 * OnFilterSelectListener. The code-only constructor runs initScreenMetrics before onInit, so the
 * adapter exists before the list is built and attached to it. updateItems swaps the list contents
 * and scrolls toward the first dirty entry.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter.filterRecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.photo.TaskInfo;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util.ViewRotationUtils;

public class JXFilterSelectView extends JXBaseConstraintLayout implements FilterAdapter.ItemClickListener {
    public interface OnFilterSelectListener {
        void onFilterSelected(int index, TaskInfo model);
    }

    public JXFilterRecycleView recyclerView;
    public FilterAdapter adapter;

    public WeakReference<OnFilterSelectListener> listener;

    public JXFilterSelectView(@NonNull Context context) {
        super(context);

        initScreenMetrics();
        onInit();
    }

    public JXFilterSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until initScreenMetrics has created the adapter. After replacing the items it
     * scrolls to getSelectedPosition, and a negative result falls back to 0.
     */
    public void updateItems(ArrayList<TaskInfo> items)
    {
        if (adapter == null)
            return;
        adapter.setItems(items);

        int index = adapter.getSelectedPosition();
        if (index < 0)
            index = 0;

        recyclerView.scrollToPosition(index);
    }

    public void setListener(OnFilterSelectListener listener) {
        this.listener = new WeakReference<OnFilterSelectListener>(listener);
    }

    @Override
    public void onItemClick(int itemPos, TaskInfo model) {
        if (listener != null && listener.get() != null)
            listener.get().onFilterSelected(itemPos, model);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        // Passing null items makes the adapter start with an empty list, and this view registers
        // itself as the adapter's click listener.
        adapter = new FilterAdapter(getContext(), null);
        adapter.setListener(this);
    }

    @Override
    public void onInit() {
        recyclerView = new JXFilterRecycleView(getContext());
        recyclerView.setAdapter(adapter);
        ViewRotationUtils.ensureViewId(recyclerView);

        recyclerView.getId();
        addView(recyclerView);

        ConstraintLayout.LayoutParams recyclerLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list is constrained to all four sides of viewId at full size, so it fills this
        // layout.
        recyclerLp.topToTop = viewId;
        recyclerLp.bottomToBottom = viewId;
        recyclerLp.leftToLeft = viewId;
        recyclerLp.rightToRight = viewId;
        recyclerView.setLayoutParams(recyclerLp);
    }
}
