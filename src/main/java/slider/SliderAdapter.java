/*
 * RecyclerView adapter that shows SliderItemData titles in JXRegularSliderItem views built at the
 * current itemSize, coloring selected items with selectedColor and the rest with normalColor.
 * Selection is read from each item's own flag, and the adapter never changes it. A tap on a label
 * only reports the bound position to OnSliderClickListener, which must update the flags and notify
 * the adapter. setItems and setItemSize rebind everything through notifyDataSetChanged.
 */
package slider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.regularSliderView.JXRegularSliderItem;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {
    public List<SliderItemData> items;
    /**
     * Every constructor overwrites this default; the three shorter ones pass 0.
     */
    public int itemSize = 100;
    public OnSliderClickListener listener;

    /**
     * 正常显示的文字颜色
     */
    public @ColorInt int normalColor;

    /**
     * 选中状态的文字颜色
     */
    public @ColorInt int selectedColor;

    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        public JXRegularSliderItem sliderItem;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.sliderItem = (JXRegularSliderItem) itemView;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    public SliderAdapter(Context context) {
        // Defaults to the white resource for normal text and appThemeYellow for selected text.
        this(context, null, 0, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.appThemeYellow));
    }

    public SliderAdapter(Context context, List<SliderItemData> items) {
        this(context, items, 0, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.appThemeYellow));
    }

    public SliderAdapter(Context context, List<SliderItemData> items, int itemSize) {
        this(context, items, itemSize, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.appThemeYellow));
    }

    public SliderAdapter(Context context, List<SliderItemData> items, int itemSize, @ColorInt int normalColor, @ColorInt int selectedColor) {
        // A null list is replaced by a new empty one so items is never null; a non-null list is
        // kept by reference, so the caller's later changes show up here.
        if (items == null) {
            this.items = new ArrayList<SliderItemData>();
        } else {
            this.items = items;
        }

        this.itemSize = itemSize;

        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Holders created for another size are not reused.
        return itemSize;
    }

    /**
     * @return 返回当前选中的item
     */
    public SliderItemData getSelectedItem() {
        // Returns only the first selected item, or null when none is selected.
        int index = findSelectedIndex();

        if (index < 0) {
            return null;
        }

        return items.get(index);
    }

    /**
     * @return 查找出当前哪一个item被选中。如果没有item被选中，返回-1
     */
    public int findSelectedIndex() {
        // A linear scan returns the first selected index; later items with the flag set are
        // ignored.
        for (int index = 0; index < items.size(); index++) {
            SliderItemData item = items.get(index);
            if (item.isSelected()) {
                return index;
            }
        }

        return -1;
    }

    public List<SliderItemData> getItems() {
        return items;
    }

    /**
     * Unlike onBindViewHolder, this is bounds-checked and returns null for positions such as -1 or
     * size().
     */
    public SliderItemData getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        SliderItemData item = items.get(position);
        // The view's tag holds the bound position as a boxed Integer.
        holder.sliderItem.setTag(position);

        JXRegularSliderItem sliderItem = holder.sliderItem;
        sliderItem.label.setText(item.getTitle());
        sliderItem.label.setTextColor(item.isSelected() ? selectedColor : normalColor);
        // A fresh click listener replaces the previous one on each bind. It reports the position
        // captured at bind time and reads the adapter's listener at click time, so a later
        // setListener still takes effect.
        holder.sliderItem.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnSliderClickListener listener = SliderAdapter.this.listener;
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is sized with itemSize, which also serves as the view type.
        JXRegularSliderItem view = new JXRegularSliderItem(parent.getContext(), itemSize);
        SliderViewHolder holder = new SliderViewHolder(view);
        return holder;
    }

    /**
     * 设置item
     */
    public void setItems(List<SliderItemData> items) {
        // Null clears the current list in place, which also empties a caller's list held by
        // reference.
        if (null == items) {
            this.items.clear();
        } else {
            this.items = items;
        }

        notifyDataSetChanged();
    }

    /**
     * 设置item大小
     */
    public void setItemSize(int size) {
        // After the size changes, the view type changes too, so rebinding creates new holders at
        // the new size.
        this.itemSize = size;
        notifyDataSetChanged();
    }

    public void setListener(OnSliderClickListener listener) {
        this.listener = listener;
    }

    public interface OnSliderClickListener {
        void onItemClick(int position);
    }
}
