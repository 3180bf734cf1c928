/*
 * Delegate that renders each JXSpecificationModel of a list as a row inflated from
 * specifications_list_item, showing the model's name in tvTitle. It claims every position inside
 * the list, and a tap on the title passes that model and the view to the listener given at
 * construction.
 */
package spec;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.network.model.JXSpecificationModel;

import java.util.List;

import adapter.ItemDelegate;

public class SpecificationAdapter extends ItemDelegate<List<JXSpecificationModel>> {

    /**
     * Raw-typed listener that may be null; it is checked on every click.
     */
    public OnItemClickListener listener;

    public SpecificationAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.specifications_list_item, parent, false);
        return new SpecificationViewHolder(view);
    }

    @Override
    public boolean isForViewType(@NonNull List<JXSpecificationModel> data, int position) {

        // Every in-range position is claimed; an out-of-range one, e.g. position 5 of a five-item
        // list, is declined.
        if (position < data.size()) {
            return true;
        }

        return false;
    }

    @Override
    public void onBindViewHolder(
            @NonNull List<JXSpecificationModel> data, int position, @NonNull RecyclerView.ViewHolder holder,
            @NonNull List<Object> payload
    ) {
        // Positions past the end are ignored instead of throwing from data.get.
        if (position >= data.size()) {
            return;
        }

        // The cast relies on the holder having been built by this delegate's onCreateViewHolder.
        SpecificationViewHolder vh = (SpecificationViewHolder) holder;
        JXSpecificationModel item = data.get(position);
        vh.titleView.setText(item.name);
        vh.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passes the model captured at bind time together with the clicked title view.
                    listener.onItemClick(item, view);
                }
            }
        });
    }

    public class SpecificationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SpecificationViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up tvTitle once per holder so binds reuse the view.
            this.titleView = itemView.findViewById(R.id.tvTitle);
        }
    }
}
