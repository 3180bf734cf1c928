/*
 * Feeds a list of FilterItem objects into a RecyclerView, one JXFilterViewItem row per item, and
 * reports row taps to a weakly held OnFilterClickListener. The adapter keeps no selection of its
 * own. Each row reads filter.selected from its model when bound, and findSelectedIndex scans the
 * same flags. A new list arrives through setFilters, which rebinds every row.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView.filterRecycle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import filters.FilterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    public int selectedIndex = 0;

    /**
     * Never null after construction, because a null argument becomes an empty ArrayList. A
     * non-null list is kept by reference, so outside edits show only after the next notify.
     */
    public List<FilterItem> filters;

    @ColorInt
    public int normalColor;

    @ColorInt
    public int selectedColor;

    /**
     * Held weakly so a listener that owns this adapter, such as JXFilterSelectView, is not kept
     * alive by it. Once the listener is collected, taps are dropped.
     */
    public WeakReference<OnFilterClickListener> listener;
    public WeakReference<RecyclerView> recyclerViewRef;

    public interface OnFilterClickListener {
        void onFilterClick(int position, FilterItem filter);
    }

    public FilterAdapter(Context context, List<FilterItem> filters) {
        this(context, filters,
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.appThemeYellow));
    }

    public FilterAdapter(Context context, List<FilterItem> filters,
                         @ColorInt int normalColor, @ColorInt int selectedColor) {

        if (filters == null) {
            this.filters = new ArrayList<>();
        } else {
            this.filters = filters;
        }

        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerViewRef = new WeakReference<>(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView _recyclerView) {
    }

    // Index of the first selected filter; equals the list size when none is selected
    public int findSelectedIndex() {
        if (filters == null) {
            return -1;
        }
        int index = 0;
        // Stops at the first item whose filter is non-null and selected, and treats items with a
        // null filter as unselected. Example: flags [null, false, true] give 2.
        while (index < filters.size()
                && (filters.get(index).filter == null || !filters.get(index).filter.selected)) {
            index++;
        }
        return index;
    }

    public void setFilters(ArrayList<FilterItem> filters) {
        // Null empties the held list in place instead of swapping it out, so a list the caller
        // passed in earlier is emptied too.
        if (filters == null) {
            this.filters.clear();
        } else {
            this.filters = filters;
        }
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerViewRef = new WeakReference<>(recyclerView);
    }

    public void setListener(OnFilterClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        JXFilterViewItem itemView = new JXFilterViewItem(parent.getContext());
        FilterViewHolder holder = new FilterViewHolder(itemView);

        // The listener is set once per holder, and the position is read at tap time because a
        // recycled holder shows different items over its life.
        itemView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // getAdapterPosition gives -1 during removal or pending layout, and the list may
                // have shrunk since binding, so both bounds are checked.
                if (index < 0 || index >= filters.size()) {
                    return;
                }

                FilterItem filter = filters.get(index);
                if (listener != null && listener.get() != null) {
                    listener.get().onFilterClick(index, filter);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        FilterItem model = filters.get(position);
        int index = position;
        holder.filterItemView.setTag(index);
        holder.filterItemView.setModel(model);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            this.filterItemView = (JXFilterViewItem) itemView;
        }

        public JXFilterViewItem filterItemView;
    }
}
