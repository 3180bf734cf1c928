/*
 * Builds a snapping horizontal slider: a SliderAdapter feeds a JXRegularSliderRecyclerView, and an
 * ItemSnapHelper reports the item that comes to rest. Both a snap and an item click lead to
 * onSnapped, which marks that item as selected, refreshes the adapter and tells a weakly held
 * OnItemSelectListener. The adapter must be built before the recycler view, because the recycler
 * view receives it when it is created.
 */
package com.pelrono.dratanix.components.regularSliderView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.regularSliderView.other.ItemSnapHelper;

import slider.SliderAdapter;
import slider.SliderItemData;

import java.lang.ref.WeakReference;
import java.util.List;

public class JXRegularSliderView extends ConstraintLayout implements ItemSnapHelper.OnSnapListener, SliderAdapter.OnSliderClickListener {
    public int viewId;

    public SliderAdapter adapter;
    public ItemSnapHelper snapHelper;
    public JXRegularSliderRecyclerView recyclerView;

    public WeakReference<OnItemSelectListener> listenerRef;

    public JXRegularSliderView(@NonNull Context context) {
        this(context, null);
    }

    public JXRegularSliderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
        initRecyclerView();
    }

    /**
     * These getters ask the adapter and return null or -1 when it is absent.
     */
    public SliderItemData getCurrentSelectModel() {
        if (this.adapter != null) {
            return this.adapter.getSelectedItem();
        }
        return null;
    }

    public int getCurrentSelectPosition() {
        if (this.adapter != null) {
            return this.adapter.findSelectedIndex();
        }
        return -1;
    }

    public SliderItemData getSelectModelAt(int position) {
        if (this.adapter != null) {
            return this.adapter.getItem(position);
        }
        return null;
    }

    /**
     * This also sets this layout's id, which initRecyclerView uses for the recycler view's
     * constraints.
     */
    public final void initAdapter(@NonNull Context context) {
        this.viewId = this.getId();
        if (this.viewId == View.NO_ID) {
            //如果说没有 Id，我们就给它赋一个 id
            this.setId(View.generateViewId());
            this.viewId = this.getId();
        }
        adapter = new SliderAdapter(context);
        adapter.setListener(this);
    }

    public final void initRecyclerView() {
        // The recycler view starts with item width 0, so until setItemWidth is called its side
        // padding is half the view's width.
        JXRegularSliderRecyclerView mRecyclerView = new JXRegularSliderRecyclerView(getContext(), 0);
        mRecyclerView.setAdapter(adapter);

        this.recyclerView = mRecyclerView;
        ConstraintLayout.LayoutParams recyclerViewParams = new ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        recyclerViewParams.leftToLeft = this.viewId;
        recyclerViewParams.topToTop = this.viewId;
        recyclerViewParams.rightToRight = this.viewId;
        mRecyclerView.setLayoutParams(recyclerViewParams);
        this.addView(mRecyclerView);

        snapHelper = new ItemSnapHelper(this);
        snapHelper.attachToRecyclerView(mRecyclerView);
    }

    public void setData(List<SliderItemData> data) {
        if (adapter != null) {
            adapter.setItems(data);
        }
    }

    /**
     * The recycler view computes its centring padding from this width, and the adapter gets the
     * same value as its item size.
     */
    public void setItemWidth(int width) {
        recyclerView.setItemWidth(width);
        adapter.setItemSize(width);
    }

    @Override
    public void onScrolled() {
    }

    @Override
    public void onItemClick(int position) {
        // The selection and the listener call happen here, before scrollToPosition brings the
        // clicked item into view.
        onSnapped(position);
        recyclerView.scrollToPosition(position);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        // Each call replaces the previous listener.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onSnapped(int position) {
        // Every item's selected flag is rewritten, so only the item at position stays selected.
        // position must be a valid index, because dataSet.get(position) is called after the loop.
        List<SliderItemData> dataSet = adapter.getItems();
        for (int i = 0; i < dataSet.size(); i++) {
            SliderItemData data = dataSet.get(i);
            data.setSelected(i == position);
        }
        // notifyDataSetChanged rebinds every item, so both the old and the new selection are
        // redrawn.
        adapter.notifyDataSetChanged();
        SliderItemData item = dataSet.get(position);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onItemSelected(this, position, item);
        }
    }


    public interface OnItemSelectListener {
        void onItemSelected(JXRegularSliderView view, int position, SliderItemData item);
    }
}
