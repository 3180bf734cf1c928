/*
 * Claims album items whose path passes MediaFileUtils.isImageName and shows each one in a
 * PhotoView loaded through Glide. isForViewType decides ownership by path alone. onBindViewHolder
 * repeats its guards and returns early on a bad position, a null item or an empty path, leaving
 * the holder showing whatever it showed before.
 */
package app.album.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.util.MediaFileUtils;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public class PhotoPreviewAdapter extends AdapterDelegate<List<AlbumItemThumbnailModel>> {

    public String TAG = getClass().getSimpleName();
    public PhotoPreviewAdapter() {}

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_preview_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    /**
     * A new options object is built on every bind; AUTOMATIC lets Glide pick the disk cache
     * strategy from the data source.
     */
    public final RequestOptions buildRequestOptions() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        return requestOptions;
    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumItemThumbnailModel> items, int position) {
        // Out-of-range positions are refused rather than throwing, so the delegates manager can
        // try its other delegates.
        if(position >= items.size()) {
            return false;
        }

        AlbumItemThumbnailModel item = items.get(position);
        // A null item or null path is never claimed here; an empty path is not filtered and is
        // left to isImageName.
        if(item == null || item.getPath() == null) {
            return false;
        }
        return MediaFileUtils.isImageName(item.getPath());
    }

    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemThumbnailModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        if(position >= items.size()) {
            return;
        }

        AlbumItemThumbnailModel item = items.get(position);
        if(item == null) {
            return;
        }

        String photoPath = item.getPath();
        if(photoPath == null || photoPath.isEmpty()) {
            return;
        }

        // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder.
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        // Glide.with(view) ties the request to the view's lifecycle, and into() cancels any
        // earlier load into the same PhotoView, so a recycled holder does not finish with the
        // previous row's image.
        Glide.with(PhotoViewHolder.getPhotoView(photoViewHolder)).load(photoPath).apply(buildRequestOptions()).into(photoViewHolder.photoView);
    }

    /**
     * Caches the view with id ptView; the cast requires the layout to declare that id as a
     * PhotoView.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public PhotoView photoView;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (PhotoView) itemView.findViewById(R.id.ptView);
        }

        public static PhotoView getPhotoView(PhotoViewHolder holder) {
            return holder.photoView;
        }
    }
}
