/*
 * Combines a JXFilterRecycleView and a FilterAdapter into one view that fills its parent and
 * relays row taps upward. The adapter's click callback lands in onFilterClick, which forwards the
 * position and item to a weakly held OnFilterSelectListener. updateFilters replaces the data and
 * scrolls to the selected row. refresh only rebinds rows from the current models.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView.filterRecycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import filters.FilterItem;
import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXFilterSelectView extends JXBaseConstraintLayout implements FilterAdapter.OnFilterClickListener {

    public JXFilterRecycleView recyclerView;
    public FilterAdapter adapter;
    public WeakReference<OnFilterSelectListener> listener;

    public interface OnFilterSelectListener {
        void onFilterSelected(int position, FilterItem filterItem);
    }

    public JXFilterSelectView(@NonNull Context context) {
        super(context);
        // initAdapter must run before initRecyclerView, because initRecyclerView hands the adapter
        // to the new RecyclerView. In the reverse order, setAdapter would receive null.
        initAdapter();
        initRecyclerView();
    }

    public JXFilterSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
        initRecyclerView();
    }


    @Override
    public void initAdapter() {
        super.initAdapter();
        adapter = new FilterAdapter(getContext(), null);
        // The adapter holds this view only weakly while this view holds the adapter strongly, so
        // no strong reference cycle forms.
        adapter.setListener(this);
    }

    @Override
    public void initRecyclerView() {
        recyclerView = new JXFilterRecycleView(getContext());
        recyclerView.setAdapter(adapter);
        ViewHelper.assignId(recyclerView);
        recyclerView.getId();
        addView(recyclerView);

        // Fills the whole view in both directions.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The constraints point at layoutId from the base layout, not at this view's own id.
        params.rightToRight = layoutId;
        params.leftToLeft = layoutId;
        params.topToTop = layoutId;
        params.bottomToBottom = layoutId;
        recyclerView.setLayoutParams(params);
    }

    public void refresh(){
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void updateFilters(ArrayList<FilterItem> filters){
        if (adapter != null) adapter.setFilters(filters);
        // Example: if the third item is selected, findSelectedIndex returns 2 and the list scrolls
        // to position 2. A -1 result is raised to 0.
        int selectedIndex = adapter.findSelectedIndex();
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        recyclerView.scrollToPosition(selectedIndex);
    }

    public void setSelectListener(OnFilterSelectListener listener){
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onFilterClick(int position, FilterItem filter) {
        if (listener != null && listener.get() != null){
            listener.get().onFilterSelected(position, filter);
        }
    }
}
