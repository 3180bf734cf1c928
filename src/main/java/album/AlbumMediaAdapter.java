/*
 * Draws album entries that carry a thumbnail model as AlbumMediaView cells. Binding only pushes
 * the entry into the holder's LiveData. An observer registered once at creation, tied to the
 * lifecycle owner, stores the entry in the holder and updates the view. In check mode a tap flips
 * the entry's checked flag and re-pushes it through the same LiveData; otherwise taps, long taps
 * and checkbox changes go to the listener.
 */
package album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.util.MediaFileUtils;

import com.pelrono.dratanix.activitys.cameraPage.album.AlbumMediaView;
import com.pelrono.dratanix.model.album.AlbumItemModel;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public class AlbumMediaAdapter extends AdapterDelegate<List<AlbumItemModel>> {
    public static final String tag = "c";
    public LifecycleOwner lifecycleOwner;
    public AlbumListener<AlbumItemModel> listener;

    public AlbumMediaAdapter(LifecycleOwner lifecycleOwner, AlbumListener<AlbumItemModel> listener) {
        this.lifecycleOwner = lifecycleOwner;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        MediaViewHolder holder = new MediaViewHolder(new AlbumMediaView(parent.getContext()));
        // LiveData delivers values only while the lifecycle owner is at least started, and passes
        // on just the latest value once it becomes active. Updates bound while the screen is
        // stopped therefore show up later, not immediately.
        holder.selectionState.observe(lifecycleOwner, new Observer<AlbumItemModel>() {
            @Override
            public void onChanged(AlbumItemModel model) {
                if (model == null) {
                    return;
                }
                if (model.getAlbumItemThumbnailModel() != null) {
                    // The stored item is what all three view listeners act on, so it has to be set
                    // before the view is touched.
                    holder.setItem(model);
                    // With a null path, the thumbnail and photo/video style are left as they were.
                    // A recycled view then keeps the previous entry's image.
                    if (model.getAlbumItemThumbnailModel().getPath() != null) {
                        holder.mediaView.loadThumbnail(model.getAlbumItemThumbnailModel().getPath());
                        boolean isPhoto = MediaFileUtils.isImageName(model.getAlbumItemThumbnailModel().getPath());
                        holder.mediaView.setStyle(isPhoto ? 0 : 1);
                    }
                    holder.mediaView.setChooseStyle(model.getAlbumItemThumbnailModel().isShowCheck());
                    holder.mediaView.setChecked(model.getAlbumItemThumbnailModel().isChecked());
                    holder.mediaView.updateDuration(model.getAlbumItemThumbnailModel());

                }
            }
        });
        return holder;
    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumItemModel> items, int position) {
        // Bounds and null checks come first so an invalid position returns false instead of
        // throwing.
        return items != null && position < items.size() && items.get(position) != null && items.get(position).getAlbumItemThumbnailModel() != null;
    }


    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemModel> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        MediaViewHolder holder = (MediaViewHolder) viewHolder;
        // Positions past the end leave the holder showing whatever it last displayed.
        if (position < items.size()) {
            // Views are updated only in the selectionState observer set up in onCreateViewHolder; this method
            // touches no view directly.
            holder.selectionState.setValue(items.get(position));
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        /**
         * setValue notifies observers even when the same model instance is set again. The click
         * handler relies on this to redraw after it mutates the entry in place.
         */
        public MutableLiveData<AlbumItemModel> selectionState = new MutableLiveData<>();
        public AlbumMediaView mediaView;
        public AlbumItemModel item;

        public MediaViewHolder(View itemView) {
            super(itemView);
            mediaView = (AlbumMediaView) itemView;
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // In check mode the tap flips the checked flag on the shared model, then
                    // re-pushes it so the observer redraws the checkbox. The listener's
                    // onItemClick is not called on this path.
                    if (item.getAlbumItemThumbnailModel().isShowCheck()) {
                        item.getAlbumItemThumbnailModel().setChecked(!item.getAlbumItemThumbnailModel().isChecked());
                        selectionState.setValue(item);
                    } else {
                        if (listener != null) {
                            listener.onItemClick(item, v);
                        }
                    }


                }
            });
            mediaView.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View v) {
                    // A long press reaches the listener only while the choose style is hidden.
                    // Returning true consumes it in every case, so no click follows a long press.
                    if (listener != null && !mediaView.isChooseStyleShown()) {
                        listener.onItemLongClick(item, v);
                    }
                    return true;
                }
            });
            mediaView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checkbox changes are forwarded only while the entry is in check mode.
                    if (listener != null && item.getAlbumItemThumbnailModel().isShowCheck()) {
                        listener.onItemCheckedChanged(item, buttonView);
                    }
                }
            });
        }

        /**
         * Called from the observer, so the click listeners always see the entry most recently
         * delivered.
         */
        public void setItem(AlbumItemModel item) {
            this.item = item;
        }
    }
}
