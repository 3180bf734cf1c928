/*
 * Binds a list of specification models to rows of a RecyclerView, one row per list index, showing
 * each model's name in a title view and reporting title taps to an ItemViewCallback. Within the
 * BaseAdapter2 scheme, onCreateViewHolder inflates the row layout, isForPosition claims each
 * position inside the list, and onBindViewHolder fills the holder for that index.
 */
package app.specs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.network.model.JXSpecificationModel;

import app.callback.ItemViewCallback;

import db.BaseAdapter2;

import java.util.List;

public class SpecificationAdapter extends BaseAdapter2<List<JXSpecificationModel>> {

    /**
     * May be null; the click handler reads it at click time, so setting or clearing it later
     * affects rows already bound.
     */
    public ItemViewCallback listener;

    public SpecificationAdapter(ItemViewCallback listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.specifications_list_item, parent, false);
        return new SpecificationViewHolder(view);
    }

    @Override
    public boolean isForPosition(@NonNull List<JXSpecificationModel> items, int position) {
        return position < items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXSpecificationModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Out-of-range positions leave the holder exactly as it was.
        if (position >= items.size()) {
            return;
        }

        // The cast holds because onCreateViewHolder only creates SpecificationViewHolder
        // instances.
        SpecificationViewHolder specificationViewHolder = (SpecificationViewHolder) holder;
        JXSpecificationModel spec = items.get(position);
        specificationViewHolder.titleView.setText(spec.name);

        // Clicking the title passes the spec to the listener
        specificationViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.accept(spec, v);
                }
            }
        });
    }

    public class SpecificationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SpecificationViewHolder(@NonNull View view) {
            super(view);

            titleView = view.findViewById(R.id.tvTitle);
        }
    }
}
