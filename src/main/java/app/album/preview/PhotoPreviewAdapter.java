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

import k3.g_2;
import u2.j_2;
import app.util.MediaFileUtils;
import y9.d_2;

/**
 * Delegate for image items; each one is shown in the PhotoView with id ptView from
 * album_item_preview_photo.
 */
public class PhotoPreviewAdapter extends d_2<List<AlbumItemThumbnailModel>> {

    public String TAG = getClass().getSimpleName();
    public PhotoPreviewAdapter() {}

    @NonNull
    @Override
    public RecyclerView.ViewHolder f(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_preview_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    /**
     * A new options object is built on every bind.
     */
    public final g_2 buildRequestOptions() {
        g_2 requestOptions = new g_2();
        requestOptions.v(j_2.e);
        return requestOptions;
    }

    @Override
    public boolean g(@NonNull List<AlbumItemThumbnailModel> items, int position) {
        // Positions past the end are declined instead of indexed, so get never throws here.
        if(position >= items.size()) {
            return false;
        }

        // Only items whose path MediaFileUtils classes as an image name are claimed.
        return MediaFileUtils.isImageName(items.get(position).getPath());
    }

    @Override
    public void e(@NonNull List<AlbumItemThumbnailModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Out-of-range positions, null items and null or empty paths are skipped silently, and the
        // holder keeps whatever it showed before.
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

        // The cast holds because f only ever creates PhotoViewHolder.
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        com.bumptech.glide.b_2.G(PhotoViewHolder.getPhotoView(photoViewHolder)).u(photoPath).a(buildRequestOptions()).v1(photoViewHolder.photoView);
    }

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
