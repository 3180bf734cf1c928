/*
 * Shows a list of album thumbnail models through one registered thumbnail delegate that binds
 * every row; updateItems swaps in a new list and then redraws every row.
 */
package app.album.adapter;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.List;

import app.callback.ViewActionListener;

import adapter.DelegateHolder;

/**
 * Media album list adapter.
 */
public class AlbumListAdapter extends DelegateHolder<List<AlbumItemThumbnailModel>> {

    public AlbumThumbnailDelegate delegate;

    public AlbumListAdapter(List<AlbumItemThumbnailModel> items,
                            ViewActionListener<AlbumItemThumbnailModel> callback) {
        setItems(items);
        delegate = new AlbumThumbnailDelegate(callback);
        delegatesManager.addDelegate(delegate);
    }

    public void updateItems(List<AlbumItemThumbnailModel> items) {
        setItems(items);
        // This is a full refresh, so every visible row is bound again.
        notifyDataSetChanged();
    }
}
