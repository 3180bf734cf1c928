package app.album.preview;

import android.content.Context;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.List;

import y9.k_2;

public class AlbumPreviewAdapter extends k_2<List<AlbumItemThumbnailModel>> {
    public AlbumPreviewAdapter(List<AlbumItemThumbnailModel> items, Context context) {
        d.m(new PhotoPreviewAdapter());
        d.m(new VideoPreviewAdapter(context));
        Z(items);
    }

    public void refresh(List<AlbumItemThumbnailModel> items) {
        Z(items);
        // Every row is redrawn after the list is set; no per-item change events are sent.
        notifyDataSetChanged();
    }
}
