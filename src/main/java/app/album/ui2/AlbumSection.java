/*
 * Wraps a list of album thumbnail models in a list adapter whose rows are drawn by one
 * AlbumMediaAdapter delegate that uses the given listener.
 */
package app.album.ui2;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import app.ui.callback.ItemActionListener;
import db.BaseListAdapter;

import java.util.List;

public class AlbumSection extends BaseListAdapter<List<AlbumItemThumbnailModel>> {

    public AlbumMediaAdapter adapter;

    public AlbumSection(List<AlbumItemThumbnailModel> list, ItemActionListener<AlbumItemThumbnailModel> listener) {
        super();
        setItems(list);
        adapter = new AlbumMediaAdapter(listener);
        delegatesManager.addDelegate(adapter);
    }

    public void updateItems(List<AlbumItemThumbnailModel> items){
        setItems(items);
        // Every row is redrawn after the swap, since the new list is not compared with the old
        // one.
        notifyDataSetChanged();
    }
}
