/*
 * Delegate that shows each album thumbnail model as an AlbumMediaView. It also turns taps into
 * either local selection toggles or AlbumItemListener calls. Binding stores the model in the
 * holder. The click, long-click and check listeners are attached once, when the holder is created,
 * and read that stored model at event time, so they always act on the item last bound to the view.
 * While a model's isShowCheck is set, a tap flips its isChecked and repaints; otherwise the tap
 * goes to onItemClick.
 */
package ui.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.activitys.cameraAbout.album.view.AlbumMediaView;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import app.album.ui.AlbumItemListener;

import app.common.FileUtils2;

import db.BaseAdapter2;

import java.util.List;

public class AlbumSectionAdapter extends BaseAdapter2<List<AlbumItemThumbnailModel>> {

    public AlbumItemListener<AlbumItemThumbnailModel> listener;

    @Override
    public boolean isForPosition(@NonNull List<AlbumItemThumbnailModel> items, int position) {
        // Accepts any position inside the list, so this delegate handles every album item.
        return position < items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return new AlbumViewHolder(new AlbumMediaView(parent.getContext()));
    }

    public AlbumSectionAdapter(AlbumItemListener<AlbumItemThumbnailModel> listener) {
        this.listener = listener;
    }

    public static AlbumItemListener getListener(AlbumSectionAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemThumbnailModel> items, int position, @NonNull RecyclerView.ViewHolder vh, @NonNull List<Object> payloads) {

        AlbumViewHolder holder = (AlbumViewHolder) vh;

        // Returns early when the position is past the end of the list, leaving the holder as it
        // was.
        if (position >= items.size()) {
            return;
        }

        AlbumItemThumbnailModel item = items.get(position);
        holder.bindModel(item);

        // The thumbnail and the photo/video style are applied only when a path exists. Any path
        // that FileUtils2.isImageName does not accept as an image name is styled as video.
        if (item.path != null) {
            holder.mediaView.loadThumbnail(item.path);
            boolean isVideo = !FileUtils2.isImageName(item.path);
            holder.mediaView.setStyle(isVideo);
        }

        // The selection style, check state and duration are applied on every bind, even without a
        // path, so a recycled view shows the current model's flags.
        holder.mediaView.setChooseStyle(item.isShowCheck);
        holder.mediaView.setChecked(item.isChecked);
        holder.mediaView.updateDuration(item);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public AlbumItemThumbnailModel model;
        public AlbumMediaView mediaView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            mediaView = (AlbumMediaView) itemView;
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode the tap toggles isChecked on the model itself and repaints
                    // the view; onItemClick is not called for this tap.
                    if (AlbumViewHolder.getModel(AlbumViewHolder.this).isShowCheck) {
                        model.isChecked = !model.isChecked;
                        mediaView.setChooseStyle(model.isShowCheck);
                        mediaView.setChecked(model.isChecked);
                    } else {
                        AlbumItemListener<AlbumItemThumbnailModel> listener = getOuter().listener;
                        if (listener != null) {
                            listener.onItemClick(model, v);
                        }
                    }
                }
            });

            mediaView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long click is reported only while the check mark is hidden. Returning true
                    // consumes the event in every case.
                    if (getOuter().listener != null && !mediaView.isCheckVisible()) {
                        getOuter().listener.onItemLongClick(model, v);
                    }
                    return true;
                }
            });

            mediaView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AlbumItemListener<AlbumItemThumbnailModel> listener = getOuter().listener;
                    // Check changes reach the listener only while the bound model is in selection
                    // mode.
                    if (listener != null && model.isShowCheck) {
                        listener.onItemChecked(model, buttonView);
                    }
                }
            });
        }

        public static AlbumMediaView getMediaView(AlbumViewHolder holder) {
            return holder.mediaView;
        }

        public static AlbumItemThumbnailModel getModel(AlbumViewHolder holder) {
            return holder.model;
        }

        /**
         * Called from onBindViewHolder; all three listeners above read this field when an event
         * fires, not when they were attached.
         */
        public void bindModel(AlbumItemThumbnailModel model) {
            this.model = model;
        }

        final AlbumSectionAdapter getOuter() {
            return AlbumSectionAdapter.this;
        }

    }
}
