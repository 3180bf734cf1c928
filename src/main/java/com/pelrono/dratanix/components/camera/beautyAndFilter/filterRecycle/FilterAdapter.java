/*
 * Supplies a RecyclerView with one JXFilterViewItem row per TaskInfo, binds each row's label from
 * its model and reports taps through ItemClickListener. Each created holder gets its click handler
 * once. The handler reads the holder's current adapter position at tap time, so recycled rows
 * report the item they now show. The listener and the attached RecyclerView are held through weak
 * references, so the adapter does not keep them alive. getSelectedPosition treats the first row
 * whose model config is dirty as the selected one.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter.filterRecycle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import app.photo.TaskInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ItemViewHolder> {
    public interface ItemClickListener {
        void onItemClick(int itemPos, TaskInfo model);
    }


    /**
     * Never null after construction, because a null list passed in is replaced by an empty
     * ArrayList. A non-null list is stored directly rather than copied.
     */
    public List<TaskInfo> items;

    public int selectedIndex = 0;

    @ColorInt
    public int normalColor;
    @ColorInt
    public int selectedColor;

    public WeakReference<ItemClickListener> listener;

    public WeakReference<RecyclerView> recyclerView;

    public FilterAdapter(Context context, List<TaskInfo> items) {
        // Defaults to white for normal rows and appThemeYellow for the selected row.
        this(context, items, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.appThemeYellow));
    }

    public FilterAdapter(Context context, List<TaskInfo> items, @ColorInt int normalColor, @ColorInt int selectedColor) {
        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;

        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    /**
     * A non-null list replaces the held one. Null empties the list already held instead of storing
     * null, which keeps getItemCount working. Every row is rebound afterwards.
     */
    public void setItems(ArrayList<TaskInfo> models) {
        if (models == null) {
            this.items.clear();
        } else {
            this.items = models;
        }

        notifyDataSetChanged();
    }

    /**
     * Scans from the start and stops at the first item whose config is dirty. For [clean, dirty,
     * dirty] it returns 1, and when no item is dirty the loop runs out and it returns
     * items.size().
     */
    public int getSelectedPosition() {
        if (items == null)
            return -1;
        int ret = 0;
        for (; ret < items.size(); ret++)
            if (items.get(ret).config != null && items.get(ret).config.dirty)
                break;
        return ret;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public JXFilterViewItem item;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            item = (JXFilterViewItem) itemView;
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int pos) {
        JXFilterViewItem newView = new JXFilterViewItem(viewGroup.getContext());
        ItemViewHolder holder = new ItemViewHolder(newView);

        newView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is -1 while the holder has no bound position, and the list
                // may have shrunk since binding, so out-of-range taps are dropped.
                int i = holder.getAdapterPosition();
                if (i < 0 || i >= items.size())
                    return;

                TaskInfo model = items.get(i);
                if (listener != null && listener.get() != null)
                    listener.get().onItemClick(i, model);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        TaskInfo model = items.get(position);

        // Tags the row view with the position it is bound to.
        holder.item.setTag(position);
        holder.item.setModel(model);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
