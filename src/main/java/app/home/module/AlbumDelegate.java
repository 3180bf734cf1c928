/*
 * Builds and binds album grid cells, each a new AlbumMediaView wrapped in a holder. Binding copies
 * the item's path, media type, check mode and checked state into that view. The holder keeps the
 * bound model and reads it when the user taps, long-presses or toggles the check box, so each
 * event acts on the item bound last. In check mode a tap toggles selection locally; otherwise taps
 * and long presses go to the shared AlbumListener.
 */
package app.home.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemDelegate;
import album.AlbumListener;
import androidx.annotation.NonNull;
import app.util.MediaFileUtils;

import com.pelrono.dratanix.activitys.cameraPage.album.AlbumMediaView;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.List;

public class AlbumDelegate extends ItemDelegate<List<AlbumItemThumbnailModel>> {

    public AlbumListener<AlbumItemThumbnailModel> listener;

    public AlbumDelegate(AlbumListener<AlbumItemThumbnailModel> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        AlbumMediaView mediaView = new AlbumMediaView(parent.getContext());
        return new AlbumMediaHolder(mediaView);
    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumItemThumbnailModel> items, int position) {
        // Claims every in-range position, since this is the only delegate its adapter registers.
        return position < items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemThumbnailModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        AlbumMediaHolder mediaHolder = (AlbumMediaHolder) holder;
        if (position >= items.size()) {
            return;
        }

        AlbumItemThumbnailModel item = items.get(position);
        // Stored before the view is updated, because the click listeners read model at event time
        // and must act on this item.
        mediaHolder.setModel(item);

        if (item.getPath() != null) {
            mediaHolder.mediaView.loadThumbnail(item.getPath());
            // Style 0 marks an image file name and 1 anything else; a null path skips both the
            // thumbnail load and the style call.
            int type = MediaFileUtils.isImageName(item.getPath())? 0 : 1;
            mediaHolder.mediaView.setStyle(type);
        }
        mediaHolder.mediaView.setChooseStyle(item.isShowCheck());
        mediaHolder.mediaView.setChecked(item.isChecked());
        mediaHolder.mediaView.updateDuration(item);
    }

    public class AlbumMediaHolder extends RecyclerView.ViewHolder {

        public AlbumMediaView mediaView;
        public AlbumItemThumbnailModel model;

        public AlbumMediaHolder(View itemView) {
            super(itemView);

            mediaView = (AlbumMediaView) itemView;

            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In check mode a tap flips the model's checked flag and redraws the view
                    // directly, without calling onItemClick.
                    if (model.isShowCheck()) {
                        model.setChecked(!model.isChecked());
                        mediaView.setChooseStyle(model.isShowCheck());
                        mediaView.setChecked(model.isChecked());
                    } else {
                        if (getDelegate().listener != null) {
                            getDelegate().listener.onItemClick(model, v);
                        }
                    }
                }
            });

            mediaView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses are ignored while the check overlay is visible. Returning true
                    // consumes the event either way, so no ordinary click follows a long press.
                    if (getDelegate().listener != null && !mediaView.isChooseStyleShown()) {
                        getDelegate().listener.onItemLongClick(model, v);
                    }
                    return true;
                }
            });

            mediaView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (getDelegate().listener != null) {
                        // Check changes reach the listener only while the bound model is in check
                        // mode.
                        if (model.isShowCheck()) {
                            getDelegate().listener.onItemCheckedChanged(model, buttonView);
                        }
                    }
                }
            });
        }

        public void setModel(AlbumItemThumbnailModel model) {
            this.model = model;
        }

        /**
         * Gives the inner listeners the enclosing delegate, so they read its current listener
         * field at event time.
         */
        public AlbumDelegate getDelegate() {
            return AlbumDelegate.this;
        }
    }

}
