/*
 * Shows ParameterOption values in a RecyclerView, one JXManualParameterItem per option. Each row's
 * size comes from the option's width and leftMargin in dp, converted with the screen density
 * captured at construction. updateItems swaps the list and redraws every row. selectedIndex is
 * only stored and returned; binding does not read it.
 */
package app.camera.manual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.components.camera.manualParameter.JXManualParameterItem;

import java.util.ArrayList;
import java.util.List;

public class ManualParamAdapter extends RecyclerView.Adapter<ManualParamAdapter.ManualParamViewHolder> {

    public List<ParameterOption> items = new ArrayList<>();
    public int selectedIndex;
    public float density;

    public ManualParamAdapter(Context context) {
        // Pixels per dp; for example, 3.0 turns a width of 40 into 120 pixels.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public List<ParameterOption> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull ManualParamViewHolder holder, int position) {
        ParameterOption item = items.get(position);
        // Height -1 is MATCH_PARENT. The int cast truncates, so width 2 at density 2.75 gives 5
        // pixels, not 5.5.
        ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams((int) (item.width * density), -1);
        layoutParams.leftMargin = (int) (item.leftMargin * density);
        ManualParamViewHolder.getParamView(holder).setLayoutParams(layoutParams);
        // The position is stored as the view's tag so it can be read back from the view itself.
        holder.paramView.setTag(position);
        holder.paramView.setModel(item);
    }

    @NonNull
    @Override
    public ManualParamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        JXManualParameterItem view = new JXManualParameterItem(parent.getContext());
        return new ManualParamViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems(int selectedIndex, List<ParameterOption> items) {
        setSelectedIndex(selectedIndex);
        // Null empties the list currently held; otherwise the given list is kept by reference, not
        // copied.
        if (items == null) {
            this.items.clear();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public static class ManualParamViewHolder extends RecyclerView.ViewHolder {

        public JXManualParameterItem paramView;

        public ManualParamViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast requires a JXManualParameterItem, which onCreateViewHolder always supplies.
            this.paramView = (JXManualParameterItem) itemView;
        }

        public static JXManualParameterItem getParamView(ManualParamViewHolder holder) {
            return holder.paramView;
        }
    }
}
