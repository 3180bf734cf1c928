/*
 * Adapter delegate that renders TrackingItem entries in a RecyclerView. It inflates
 * tracking_dlg_item into a TrackingItemHolder, binds the item's icon, label and resolved colors,
 * and reports card taps to the listener. It claims every position inside the list, so it can serve
 * as the only delegate for that list.
 */
package tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

public class TrackingListAdapter extends AdapterDelegate<List<TrackingItem>> {
    public Context context;
    public OnTrackingItemClickListener<TrackingItem> listener;

    public TrackingListAdapter(OnTrackingItemClickListener<TrackingItem> itemClickListener) {
        listener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.tracking_dlg_item, parent, false);
        return new TrackingItemHolder(itemView);
    }

    /**
     * Positions past the end of the list are rejected. onBindViewHolder checks again and leaves
     * such holders unbound.
     */
    @Override
    public boolean isForViewType(@NonNull List<TrackingItem> itemList, int position) {
        return position < itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull List<TrackingItem> itemList, int position,
                  @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payLoads) {
        TrackingItemHolder trackingItemHolder = (TrackingItemHolder) holder;
        Context context = trackingItemHolder.itemView.getContext();
        if (position < itemList.size()) {
            TrackingItem trackingItem = itemList.get(position);

            // getBackgroundColor and getTextColor return color resource ids, so each goes through
            // Context.getColor. The selected flag decides which of each pair is used.
            int bgColor = context.getColor(trackingItem.getBackgroundColor());
            trackingItemHolder.cardView.setCardBackgroundColor(bgColor);
            int iconRes = trackingItem.getIconRes();
            trackingItemHolder.iconView.setImageResource(iconRes);
            int labelRes = trackingItem.labelRes;
            trackingItemHolder.captionView.setText(labelRes);
            int colorInt = context.getColor(trackingItem.getTextColor());
            trackingItemHolder.captionView.setTextColor(colorInt);
            // Each bind sets a new listener, replacing the one left on a recycled card. It
            // captures this bind's item and position, so a tap reports the position given at bind
            // time.
            trackingItemHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(trackingItem, view, position);
                    }
                }
            });
        }
    }

    /**
     * Looks up the three child views by id once per inflated row.
     */
    public static class TrackingItemHolder extends RecyclerView.ViewHolder {
        public final CardView cardView;
        public final ImageView iconView;
        public final TextView captionView;

        public TrackingItemHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cvButton);
            iconView = itemView.findViewById(R.id.ivIcon);
            captionView = itemView.findViewById(R.id.tvCaption);
        }
    }
}
