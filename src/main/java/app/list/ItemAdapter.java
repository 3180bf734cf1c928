/*
 * Shows a list of ItemData rows in a RecyclerView, each a label on the left and a check mark on
 * the right, with the views built in code. onCreateViewHolder builds the views and stores them in
 * an ItemHolder. onBindViewHolder fills them from the item at that position and wires the row
 * click to the registered ItemClickListener. The list passed in is used directly, so changes to it
 * need the usual adapter notify calls.
 */
package app.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.data.ItemData;
import views.ViewHelper;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ItemHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout container;
        public TextView title;
        public CheckBox checkBox;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener{
        void onItemClick(ItemData item, int index);
    }

    public ArrayList<ItemData> items;
    public float density;
    /**
     * Held weakly, so the adapter does not keep the listener alive; the caller must keep its own
     * reference, or clicks stop being delivered once the listener is collected.
     */
    public WeakReference<ItemClickListener> listener;
    public Context context;

    public ItemAdapter(Context context, @NonNull ArrayList<ItemData> items){
        this.context = context;
        this.items = items;
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Density converts dp to pixels; for example, 60 dp rows at density 3 become 180 px tall.
        density = dm.density;
    }

    public ArrayList<ItemData> getItems() {
        return items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Get the context of the parent view
        Context context = parent.getContext();

        // Create the main ConstraintLayout container
        ConstraintLayout constraintLayout = new ConstraintLayout(parent.getContext());
        // The generated id is what the children's constraints refer to when pinning to the row's
        // edges.
        int mainViewId = View.generateViewId();
        constraintLayout.setId(mainViewId);
        // Set the layout params for ConstraintLayout
        int itemHeight = (int) (60 * density);
        constraintLayout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, itemHeight
        ));

        // Create a TextView
        TextView textView = new TextView(context);
        textView.setId(View.generateViewId());  // Generate a unique id for the TextView
        textView.setTextColor(Color.BLACK);
        // Set the layout params for ConstraintLayout (height, width, etc.)
        ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Left, top and bottom constraints pin the label to the left edge, centred vertically.
        textViewParams.leftToLeft = mainViewId;
        textViewParams.topToTop = mainViewId;
        textViewParams.bottomToBottom = mainViewId;
        textView.setLayoutParams(textViewParams);

        // Add the TextView to the ConstraintLayout
        constraintLayout.addView(textView);

        // Create a CheckBox
        CheckBox checkBox = new CheckBox(this.context);
        ViewHelper.applyStyle(checkBox);
        checkBox.setButtonDrawable(R.drawable.bg_check_box);
        // The check box does not take clicks, so taps reach the row container's listener instead
        // of toggling the box directly.
        checkBox.setClickable(false);
        checkBox.setBackgroundColor(Color.TRANSPARENT);
        // Set the layout params for ConstraintLayout (height, width, etc.)
        ConstraintLayout.LayoutParams checkBoxParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Right, top and bottom constraints pin the check box to the right edge, centred
        // vertically.
        checkBoxParams.rightToRight = mainViewId;
        checkBoxParams.topToTop = mainViewId;
        checkBoxParams.bottomToBottom = mainViewId;
        checkBox.setLayoutParams(checkBoxParams);

        // Add the CheckBox to the ConstraintLayout
        constraintLayout.addView(checkBox);

        ItemHolder itemHolder = new ItemHolder(constraintLayout);
        itemHolder.container = constraintLayout;
        itemHolder.title = textView;
        itemHolder.checkBox = checkBox;

        // Return the view holder wrapping the root ConstraintLayout
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ItemData item = items.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        if (item.label != null && itemHolder.title != null){
            itemHolder.title.setText(item.label);
        }
        // Only items with length 1 carry a check state, and their payload must then be a non-null
        // Boolean or the cast and unboxing throw. All other rows are reset to unchecked because
        // holders are reused and may still show a previous row's state.
        if (item.length == 1){
            boolean check = (boolean)item.payload;
            if (itemHolder.checkBox != null){
                itemHolder.checkBox.setChecked(check);
            }
        } else if (itemHolder.checkBox != null){
            itemHolder.checkBox.setChecked(false);
        }
        if (itemHolder.container != null){
            // A new listener is set on every bind and captures this bind's item and position, so
            // the reported index is the one from bind time and can be stale after moves until the
            // row is rebound.
            itemHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ItemAdapter.this.listener != null && ItemAdapter.this.listener.get() != null){
                        ItemAdapter.this.listener.get().onItemClick(item, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemData item = items.get(position);
        // The view type is the item's start value, but onCreateViewHolder ignores it, so every
        // type gets the same row layout.
        return item.start;
    }
}
