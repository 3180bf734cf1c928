/*
 * Binds album thumbnail models to AlbumMediaView cells in a list. onCreateViewHolder wraps a new
 * AlbumMediaView in a holder. isItemValid accepts a position only when it is in range and its item
 * has a path. onBindViewHolder copies the item's path, check visibility, checked flag and duration
 * into the view, and wires two tap handlers that report to the shared ItemActionListener.
 */
package app.album.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.ItemActionListener;
import db.BaseAdapter2;

import com.pelrono.dratanix.activitys.cameraAbout.album.view.AlbumMediaView;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.List;

public class AlbumMediaAdapter extends BaseAdapter2<List<AlbumItemThumbnailModel>> {

    public final static String TAG = "b";

    public ItemActionListener<AlbumItemThumbnailModel> listener;

    public AlbumMediaAdapter(ItemActionListener<AlbumItemThumbnailModel> listener) {
        this.listener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return new AlbumMediaHolder(new AlbumMediaView(parent.getContext()));
    }

    @Override
    public boolean isItemValid(@NonNull List<AlbumItemThumbnailModel> items, int pos) {
        // Example: with three items, position 3 fails the range check, and position 1 passes only
        // if items.get(1).path is non-null.
        return pos < items.size() && items.get(pos).path != null;
    }

    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemThumbnailModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The cast holds because each holder bound here comes from onCreateViewHolder above.
        AlbumMediaHolder mediaHolder = (AlbumMediaHolder) holder;
        if (position < items.size()) {
            AlbumItemThumbnailModel item = items.get(position);
            // With a null path no thumbnail load is requested, but the style, check and duration
            // state below is still applied.
            if (item.path != null) {
                mediaHolder.getMediaView().loadThumbnail(item.path);
            }
            mediaHolder.getMediaView().setStyle(1);
            mediaHolder.mediaView.setChooseStyle(item.isShowCheck);
            mediaHolder.mediaView.setChecked(item.isChecked);
            mediaHolder.mediaView.updateDuration(item);
            // The listeners are replaced on each bind, so the captured item and position match the
            // latest bind of this holder.
            mediaHolder.mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemLongClick(item, v, position);
                }
            });
            mediaHolder.mediaView.setOnCheckClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        //点击了check
                        CompoundButton compoundButton = (CompoundButton) v;
                        // The button has already toggled when onClick runs, so its new state is
                        // copied into the model before the listener sees it; with no listener the
                        // model is left unchanged.
                        boolean ischeck = compoundButton.isChecked();
                        item.isChecked = ischeck;
                        listener.onItemClick(item, v, position);
                    }
                }
            });
        }
    }

    public class AlbumMediaHolder extends RecyclerView.ViewHolder {

        public AlbumMediaView mediaView;

        public AlbumMediaHolder(View itemView) {
            super(itemView);
            // This cast needs the holder to be built around an AlbumMediaView, as
            // onCreateViewHolder does.
            mediaView = (AlbumMediaView) itemView;
        }

        public AlbumMediaView getMediaView(){
            return mediaView;
        }
    }


}
