/*
 * Binds album thumbnail models to AlbumMediaView rows in a delegate-based adapter. isForViewType
 * claims a position only when it is in range and its model has a path. onCreateViewHolder wraps a
 * new AlbumMediaView in a ThumbnailViewHolder. onBindViewHolder loads the thumbnail, applies the
 * check and duration state, and wires two click handlers that report back through the shared
 * listener.
 */
package app.album.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.activitys.cameraPage.album.AlbumMediaView;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.List;

import app.callback.ViewActionListener;

import adapter.ItemDelegate;

/**
 * Adapter delegate for album thumbnail display.
 * Handles data binding and click interaction.
 */
public class AlbumThumbnailDelegate extends ItemDelegate<List<AlbumItemThumbnailModel>> {

    public static final String TAG = "b";
    
    public ViewActionListener<AlbumItemThumbnailModel> listener;
    
    public AlbumThumbnailDelegate(ViewActionListener<AlbumItemThumbnailModel> callback) {
        listener = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ThumbnailViewHolder(new AlbumMediaView(parent.getContext()));
    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumItemThumbnailModel> items, int position) {
        // The size check runs first, so an out-of-range position returns false instead of
        // throwing; a model with a null path is not claimed by this delegate.
        return position < items.size() && items.get(position).getPath() != null;
    }

    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemThumbnailModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The cast relies on holders for this delegate coming from onCreateViewHolder above.
        ThumbnailViewHolder thumbHolder = (ThumbnailViewHolder) holder;
        
        if (position < items.size()) {
            AlbumItemThumbnailModel model = items.get(position);
            
            if (model.getPath() != null) {
                // With no path, no thumbnail is loaded, but the style, check and duration below
                // are still applied.
                thumbHolder.mediaView.loadThumbnail(model.getPath());
            }
            
            // Setup UI elements
            thumbHolder.mediaView.setStyle(1);
            thumbHolder.mediaView.setChooseStyle(model.isShowCheck());
            thumbHolder.mediaView.setChecked(model.isChecked());
            thumbHolder.mediaView.updateDuration(model);
            
            // Set click listeners
            thumbHolder.mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The model and position are captured at bind time, and the handler is set
                        // again on every bind, so a recycled view reports its latest model.
                        listener.onItemLongClick(model, v, position);
                    }
                }
            });
            
            thumbHolder.mediaView.setOnCheckClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The check state is read from the clicked button and written into the
                        // model before the listener runs, so the listener sees the new value.
                        boolean isChecked = ((CompoundButton) v).isChecked();
                        model.setChecked(isChecked);
                        listener.onItemClick(model, (CompoundButton) v, position);
                    }
                }
            });
        }
    }

    /**
     * ViewHolder for thumbnail items
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public AlbumMediaView mediaView;
        
        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            mediaView = (AlbumMediaView) itemView;
        }
    }
}
