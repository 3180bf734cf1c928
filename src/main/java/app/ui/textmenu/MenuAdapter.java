/*
 * Binds a list of MenuItem2 models to JXTextMenuRecyclerItem rows in a RecyclerView and reports
 * taps to an OnItemClickListener with the row position and its model. The list is stored by
 * reference, so later changes by the caller show up only after a notify call. setDataSource swaps
 * the list and redraws every row. setSelectedPosition marks exactly one item as selected and
 * records its index for getSelectedPosition.
 */
package app.ui.textmenu;

import app.gl.Logger;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuRecyclerItem;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    public static final String TAG = "a";
    public List<MenuItem2> dataSource;
    public OnItemClickListener listener;
    /**
     * Inside this class it changes only through setSelectedPosition, and setDataSource does not
     * reset it.
     */
    public int selectedPosition = 0;

    public MenuAdapter(List<MenuItem2> datas, OnItemClickListener listener) {
        dataSource = datas;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        JXTextMenuRecyclerItem item = new JXTextMenuRecyclerItem(parent.getContext());
        MenuViewHolder viewHolder = new MenuViewHolder(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time, so it reflects moves made since
                // binding. It is -1 (NO_POSITION) when the row is no longer bound, which the range
                // check below rejects.
                int position = viewHolder.getAdapterPosition();
                Logger.log(TAG, "position = " + position + " mDataSource size = " + dataSource.size());
                if (position < dataSource.size() && position >= 0) {
                    MenuItem2 menuItem = dataSource.get(position);
                    // The listener must be non-null here, or the click throws.
                    listener.onItemClick(position, menuItem);
                } else {
                    Logger.log(TAG, "position = " + position);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        MenuItem2 menuItem = dataSource.get(position);
        holder.menuItem.setTag(position);
        holder.menuItem.setModel(menuItem);
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public void setDataSource(List<MenuItem2> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions, including any position on an empty list, are ignored and leave
        // both the flags and selectedPosition unchanged.
        if (position < 0 || position >= getDataSource().size()) {
            return;
        }
        // Clears every other item's flag so that one item is selected; for example, position 2 in
        // a list of 4 yields false, false, true, false.
        for (int i = 0; i < getDataSource().size(); i++) {
            MenuItem2 item = getDataSource().get(i);
            item.selected = (i == position);
        }
        selectedPosition = position;
        // Redraws all rows because any number of flags may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public List<MenuItem2> getDataSource() {
        return dataSource;
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        public JXTextMenuRecyclerItem menuItem;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast requires every item view to be a JXTextMenuRecyclerItem, which
            // onCreateViewHolder supplies.
            menuItem = (JXTextMenuRecyclerItem) itemView;
            menuItem.setFocusable(false);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position, MenuItem2 menuItem);
    }
}
