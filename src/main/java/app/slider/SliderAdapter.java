/*
 * Shows SliderItem titles in JXRegularSliderItem rows of one height, coloring each label with
 * selectedTextColor when its item is selected and normalTextColor otherwise, and reports label
 * taps by position to an ItemClickListener. Selection lives on the items and the adapter only
 * reads it.
 */
package app.slider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.publicAbout.regularSliderView.JXRegularSliderItem;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {

    public List<SliderItem> items;
    /**
     * The 100 initializer is always overwritten, since every constructor chains to the
     * five-argument one; the shorter ones pass 0.
     */
    public int itemHeight = 100;

    @ColorInt
    public int normalTextColor;
    @ColorInt
    public int selectedTextColor;

    public ItemClickListener clickListener;

    public SliderAdapter(Context context) {
        this(context, null);
    }

    public SliderAdapter(Context context, List<SliderItem> items) {
        // Without an explicit height, rows are created with height 0, white normal text and
        // appThemeYellow selected text.
        this(context, items, 0, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.appThemeYellow));
    }

    public SliderAdapter(Context context, List<SliderItem> items, int itemHeight) {
        this(context, items, itemHeight, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.appThemeYellow));
    }

    public SliderAdapter(Context context, List<SliderItem> items, int itemHeight, @ColorInt int normalTextColor, @ColorInt int selectedTextColor) {
        // A null list becomes an empty one so getItemCount and findSelectedIndex never see null.
        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;
        this.itemHeight = itemHeight;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
    }

    @Override
    @NonNull
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; the current itemHeight is read directly, which is also what
        // getItemViewType returns.
        final SliderViewHolder holder = new SliderViewHolder(new JXRegularSliderItem(parent.getContext(), this.itemHeight));
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    @Override
    public void onBindViewHolder(@NonNull final SliderViewHolder holder, final int position) {
        final SliderItem item = items.get(position);

        holder.item.setTag(position);
        holder.item.label.setText(item.getTitle());
        holder.item.label.setTextColor(item.isSelected() ? selectedTextColor : normalTextColor);

        // position is captured at bind time, so the listener receives the index the row had when
        // last bound.
        holder.item.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Holders created for another height are not reused.
        return itemHeight;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    public List<SliderItem> getItems() {
        return items;
    }

    public void setItems(List<SliderItem> items) {
        // A null argument empties the list held now, which may be the caller's own list passed
        // earlier, rather than swapping in a new one.
        if (items == null)
            this.items.clear();
        else
            this.items = items;
        notifyDataSetChanged();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        // Also changes getItemViewType, so rows of the old height are not reused.
        notifyDataSetChanged();
    }

    public SliderItem getSelectedItem() {
        int index = findSelectedIndex();
        if (index < 0)
            return null;
        return items.get(index);
    }

    public SliderItem getItem(int index) {
        // Out-of-range indices give null instead of throwing.
        if (index < 0 || index >= items.size())
            return null;

        return items.get(index);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Returns the first selected item's index, or -1 when none is selected; getSelectedItem maps
     * -1 to null.
     */
    public int findSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected())
                return i;
        }
        return -1;
    }

    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        public JXRegularSliderItem item;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            item = (JXRegularSliderItem) itemView;
        }
    }
}
