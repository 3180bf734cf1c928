/*
 * Supplies the single RecyclerView delegate that shows each third-party app as a button, with the
 * icon above the name, and passes taps to an OnItemClickListener. ThirdPartyAppPicker registers it
 * as its only delegate, so it serves every in-range position of the list the picker holds.
 */
package app.live.select;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public class ThirdPartyAppAdapter extends AdapterDelegate<List<JXThirdPartyAppModel>> {

    public static final String TAG = "c";
    public Context context;
    public OnItemClickListener<JXThirdPartyAppModel> itemClickListener;

    public ThirdPartyAppAdapter(OnItemClickListener<JXThirdPartyAppModel> onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // onBindViewHolder loads icons through this context. It is replaced on every view
        // creation, so it always belongs to the most recent parent.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_select_content_item, parent, false);
        return new AppItemViewHolder(view);
    }

    @Override
    public boolean isForViewType(@NonNull List<JXThirdPartyAppModel> items, int position) {
        // Positions at or past the end of the list are rejected; onBindViewHolder checks again
        // and binds nothing for them.
        return (position < items.size());
    }

    /**
     * Each bind sets a new click listener on the button, replacing the one from the holder's
     * previous use. The handler looks up items.get(position) only when tapped, using the list and
     * the index captured at this bind.
     */
    @Override
    public void onBindViewHolder(@NonNull List<JXThirdPartyAppModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        AppItemViewHolder itemHolder = (AppItemViewHolder) holder;
        if(position < items.size()) {
            itemHolder.button.setBackgroundColor(Color.TRANSPARENT);


            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size; the top slot puts the icon above the text.
            Drawable icon = context.getResources().getDrawable(items.get(position).iconDrawableId);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            itemHolder.button.setCompoundDrawables(null, icon, null, null);

            itemHolder.button.setText(items.get(position).nameResId);
            itemHolder.button.setTextColor(Color.WHITE);

            itemHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (itemClickListener != null) {
                        itemClickListener.onAppItemClick(items.get(position), view);
                    }
                }
            });

        }
    }

    /**
     * Holds the one button of an inflated item so binds do not repeat the view lookup.
     */
    public class AppItemViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btnSelectContent);
        }
    }
}
