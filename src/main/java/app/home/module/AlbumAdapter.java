/*
 * Feeds a list of album thumbnail models into a delegate-based adapter. Its single AlbumDelegate
 * builds and binds every row and sends user actions to the given listener.
 */
package app.home.module;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.List;

import adapter.DelegateHolder;
import album.AlbumListener;

public class AlbumAdapter extends DelegateHolder<List<AlbumItemThumbnailModel>> {

    public AlbumDelegate delegate;

    public AlbumAdapter(List<AlbumItemThumbnailModel> data, AlbumListener<AlbumItemThumbnailModel> listener) {
        // setAlbumItems later swaps the list through the same setItems call.
        setItems(data);
        delegate = new AlbumDelegate(listener);
        this.delegatesManager.addDelegate(delegate);
    }

    public void setAlbumItems(List<AlbumItemThumbnailModel> data) {
        this.setItems(data);
    }

}
