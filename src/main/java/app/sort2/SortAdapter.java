package app.sort2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ItemMoveListener;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Drag-reorder adapter for sort entries. The list passed in is reordered in place, so the caller's
 * list sees every move.
 */
public class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    // notified when the order of the items changes
    public WeakReference<SortListener> listener;
    public Context context;
    public ArrayList<JXSearchSortSettingModel> models;

    public SortAdapter(Context context, ArrayList<JXSearchSortSettingModel> models, SortAdapter.SortListener listener){
        this.context = context;
        this.models = models;
        // Held weakly so the adapter does not keep the listener alive. Once it is collected,
        // change calls are dropped.
        this.listener = new WeakReference<>(listener);
    }

    // holds the view for a particular item
    public class SortViewHolder extends RecyclerView.ViewHolder  {
        // a text view that shows the item's name
        public TextView typeText;
        public SortViewHolder(View view) {
            super(view);
            typeText = view.findViewById(R.id.tvDeviceType);

        }
    }

    // inflate the item layout and make a holder
    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        View view = LayoutInflater.from(context).inflate(R.layout.search_sort_item, parent, false);

        // use that view to create a holder
        return new SortViewHolder(view);
    }

    // show the name that should go into a particular cell
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        SortViewHolder myHolder = (SortViewHolder)holder;
        // Positions at or past the list size are skipped, and the holder keeps its previous text.
        if(position < models.size()){
            JXSearchSortSettingModel model = models.get(position);
            myHolder.typeText.setText(model.name);
        }
    }

    // how many items are there
    @Override
    public int getItemCount() {
        return models.size();
    }


    //==============================================================================================

    public ArrayList<JXSearchSortSettingModel> getModels() {
        // Returns the live list, not a copy, so edits here change what the adapter shows.
        return models;
    }

    //==============================================================================================

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        // Enlarges the dragged item to 1.2x. onItemCleared restores 1.0.
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }


    @Override
    public void onItemMoved(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder destHolder) {
        int srcPos = srcHolder.getBindingAdapterPosition();
        int destPos = destHolder.getBindingAdapterPosition();
        // Moves only when both positions are non-negative and below the list size. For example,
        // moving 0 to 2 in [A,B,C] gives [B,C,A].
        if (srcPos >= 0 && destPos >= 0 && srcPos < models.size() && destPos < models.size()) {
            // The item is removed and then inserted at destPos. Removing shifts later items left,
            // so the item ends at destPos in the final list.
            JXSearchSortSettingModel image = models.get(srcPos);
            models.remove(srcPos);
            models.add(destPos, image);
            notifyItemMoved(srcPos, destPos);
        }

        // The scale is reset and the listener notified after every move call, even when the
        // positions were out of range.
        onItemCleared(srcHolder);
        if(listener != null && listener.get() != null){
            listener.get().onDataChanged();
        }
    }


    @Override
    public void onItemCleared(final RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);

    }

    //==============================================================================================

    public interface SortListener {
        void onDataChanged();
    }
}
