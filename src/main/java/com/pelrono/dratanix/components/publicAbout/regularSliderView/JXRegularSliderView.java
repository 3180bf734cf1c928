/*
 * Wraps the slider in a ConstraintLayout that owns the SliderAdapter, the
 * JXRegularSliderRecyclerView that fills it, and a RegularSliderSnapHelper that calls back into
 * it. A selection arrives either from the snap helper after the list settles or from an adapter
 * item click. Both go through onSnapPositionSelected, which marks only that model selected,
 * refreshes the adapter and tells the listener. The constructor must run initAdapter before
 * initRecyclerView, since the recycler view takes the adapter and its constraints use viewId.
 */
package com.pelrono.dratanix.components.publicAbout.regularSliderView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.slider.SliderAdapter;
import app.slider.SliderItem;

import com.pelrono.dratanix.components.publicAbout.regularSliderView.other.RegularSliderSnapHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class JXRegularSliderView extends ConstraintLayout implements RegularSliderSnapHelper.SnapListener,SliderAdapter.ItemClickListener {

    /**
     * Held weakly, so the slider does not keep the listener alive; the caller must hold its own
     * reference or callbacks silently stop.
     */
    public WeakReference<OnItemSelectedListener> listener;

    public int viewId;
    public JXRegularSliderRecyclerView recyclerView;
    public SliderAdapter adapter;
    public RegularSliderSnapHelper snapHelper;

    public JXRegularSliderView(@NonNull Context context) {
        this(context, null);
    }

    public SliderItem getModelAt(int position) {
        if (adapter != null) {
            return adapter.getItem(position);
        }
        return null;
    }

    @Override
    public void onItemClick(int position) {
        onSnapPositionSelected(position);
        // The jump is immediate, not animated, and happens after the selection has been reported.
        recyclerView.scrollToPosition(position);
    }

    public  interface OnItemSelectedListener {
        void onItemSelected(JXRegularSliderView slider, int position, SliderItem model);
    }

    public final void initAdapter(@NonNull Context context) {
        viewId = getId();
        if(viewId == View.NO_ID) {
            viewId = View.generateViewId();
            setId(viewId);
            viewId = getId();
        }
        adapter = new SliderAdapter(context);
        adapter.setClickListener(this);
    }

    public final void initRecyclerView() {
        // Starts with an item width of 0, so until setItemWidth is called the end padding is half
        // the slider's width.
        recyclerView = new JXRegularSliderRecyclerView(getContext(),0);
        recyclerView.setAdapter(adapter);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = viewId;
        lp.topToTop= viewId;
        lp.rightToRight = viewId;
        recyclerView.setLayoutParams(lp);
        addView(recyclerView);

        // This view is the snap listener, so settled scrolls come back to onSnapPositionSelected.
        snapHelper = new RegularSliderSnapHelper(this);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public JXRegularSliderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
        initRecyclerView();
    }

    public void setItems(List<SliderItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    public void selectPosition(int position) {
        recyclerView.setItemWidth(position);
        adapter.setItemHeight(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        listener = new WeakReference<OnItemSelectedListener>(onItemSelectedListener);
    }

    public SliderItem getCurrentSelectModel() {
        if (adapter != null) {
            return adapter.getSelectedItem();
        }
        return null;
    }

    public int getCurrentSelectPosition() {
        if (adapter != null) {
            return adapter.findSelectedIndex();
        }
        // Returns -1 when there is no adapter.
        return -1;
    }


    @Override
    public void onSliderScrolled() {

    }

    @Override
    public void onSnapPositionSelected(int position) {
        // The position must be a valid index into the adapter's items; for three items and
        // position 1 the flags become false, true, false.
        List<SliderItem> models = adapter.getItems();
        for (int i = 0; i < models.size(); i++) {
            models.get(i).setSelected(i == position);
        }
        adapter.notifyItemsChanged();
        SliderItem item = models.get(position);
        if (listener != null && listener.get() != null) {
            listener.get().onItemSelected(this, position, item);
        }
    }
}
