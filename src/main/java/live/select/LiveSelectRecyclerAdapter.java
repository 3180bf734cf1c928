/*
 * Renders each JXThirdPartyAppModel as a RecyclerView row: a transparent button with the item's
 * icon above its white label. Taps are reported to the ItemClickListener given to the constructor.
 * The delegate claims every position in the list, so it works as the catch-all, and binding relies
 * on the context that onCreateViewHolder stores first.
 */
package live.select;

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

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import listener.ItemClickListener;

import java.util.List;

/**
 * 直播选择列表适配器
 */
public class LiveSelectRecyclerAdapter extends AdapterDelegate<List<JXThirdPartyAppModel>> {

    /**
     * Set in onCreateViewHolder from the parent; onBindViewHolder reads it to load drawables,
     * which works because RecyclerView creates a holder before binding it.
     */
    public Context context;
    public static final String TAG = "b";

    public ItemClickListener<JXThirdPartyAppModel> listener;

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        public Button button;
        public ContentViewHolder(View itemView) {
            super(itemView);
            this.button = itemView.findViewById(R.id.btnSelectContent);
        }

    }

    public LiveSelectRecyclerAdapter(ItemClickListener<JXThirdPartyAppModel> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_select_content_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public boolean isForViewType(@NonNull List<JXThirdPartyAppModel> items, int i) {
        // True for every index inside the list, so any row is drawn by this delegate.
        return i < items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXThirdPartyAppModel> items, int i, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {

        ContentViewHolder holder = (ContentViewHolder) viewHolder;
        if (i < items.size()) {
            holder.button.setBackgroundColor(Color.TRANSPARENT);
            Drawable  drawable = context.getResources().getDrawable(items.get(i).iconDrawableId);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // here to its minimum size; a 48 by 48 drawable gets bounds (0, 0, 48, 48).
            drawable.setBounds(0, 0, drawable.getMinimumWidth() , drawable.getMinimumHeight() );
            // The second slot is the top one, which places the icon above the text.
            holder.button.setCompoundDrawables(null,drawable,null,null);
            holder.button.setText(items.get(i).nameResId);
            holder.button.setTextColor(Color.WHITE);
            // Each bind replaces the previous listener with a new one that captures the bound
            // position and list.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored.
                    if(LiveSelectRecyclerAdapter.this.listener != null) {
                        LiveSelectRecyclerAdapter.this.listener.onItemClick(items.get(i), v);
                    }
                }
            });
        }

    }
}
