/*
 * Renders album items by handing each position to a delegate. Paths that pass the image-name check
 * get a photo view, and .mp4 paths get a video player.
 */
package app.album.preview;

import android.content.Context;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

public class AlbumPreviewAdapter extends ListDelegationAdapter<List<AlbumItemThumbnailModel>> {
    public AlbumPreviewAdapter(List<AlbumItemThumbnailModel> items, Context context) {
        delegatesManager.addDelegate(new PhotoPreviewAdapter());
        delegatesManager.addDelegate(new VideoPreviewAdapter(context));
        setItems(items);
    }

    /**
     * setItems only swaps the list, so notifyDataSetChanged is needed to make every row rebind.
     */
    public void refresh(List<AlbumItemThumbnailModel> items) {
        setItems(items);
        notifyDataSetChanged();
    }
}
