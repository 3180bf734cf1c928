/*
 * Shows JXMireLorModel images in a RecyclerView, each with a delete button, and reorders the list
 * in place when ItemTouchCallback reports a drag. A delete click reports the holder's current
 * position to a weakly held DeleteListener, which decides what to remove. Dragging scales the item
 * up on selection and swaps list entries on each move. The scale is restored after each move and
 * when the drag ends.
 */
package app.reorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.raphets.roundimageview.RoundImageView;

public class MirrorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TouchListener {
    public Context context;
    public List<JXMireLorModel> items;
    public WeakReference<DeleteListener> listenerRef;
    public MirrorListAdapter(Context context, List<JXMireLorModel> items, DeleteListener listener) {
        new ArrayList<>();
        this.context = context;
        // The caller's list is kept by reference, so reorders made in onItemMoved show up in it,
        // and getItems returns that same object.
        this.items = items;
        // Held weakly, so the adapter does not keep the listener alive; once it is collected,
        // delete clicks do nothing.
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MirrorViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView imageView;
        public ImageView deleteButton;
        public MirrorViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_img);
            deleteButton = itemView.findViewById(R.id.ivDelete);
        }
    }
    @Override
    public MirrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.choose_dynamic_item, parent, false);

        return new MirrorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MirrorViewHolder viewHolder = (MirrorViewHolder) holder;
        // A position past the end of the list binds nothing, so that holder keeps whatever image
        // and click listener it had.
        if (position < items.size()) {
            JXMireLorModel item = items.get(position);
            viewHolder.imageView.setImageBitmap(item.h());
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        // Notify listener to delete item from adapter at specific position
                        int itemPosition = holder.getBindingAdapterPosition();
                        listenerRef.get().onItemDelete(itemPosition);
                    }
                }
            });
        }
    }
    public List<JXMireLorModel> getItems(){
        return items;
    }
    public interface DeleteListener {
        void onItemDelete(int position);
    }
    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder viewHolderFrom, RecyclerView.ViewHolder viewHolderTo) {
        int fromPosition = viewHolderFrom.getBindingAdapterPosition();
        int toPosition = viewHolderTo.getBindingAdapterPosition();
        // Both positions must lie inside the list; otherwise nothing moves. Example: for [A, B,
        // C], moving 0 to 2 removes A to give [B, C], then inserts it at 2 to give [B, C, A].
        if (fromPosition >= 0 && toPosition >= 0 && fromPosition< items.size() && toPosition< items.size()){
            JXMireLorModel item = items.get(fromPosition);
            items.remove(fromPosition);
            items.add(toPosition, item);
            F(fromPosition, toPosition);
        }
        // Resets the dragged view to normal scale after every move step, whether or not entries
        // moved.
        onItemCleared(viewHolderFrom);
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
    }
}
