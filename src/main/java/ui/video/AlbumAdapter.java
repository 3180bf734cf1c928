/*
 * Wraps a list of album thumbnail models for a delegate-based list adapter and registers one
 * AlbumSectionAdapter, which accepts every in-range position. updateData swaps the list through
 * setItems, while the delegate and its listener stay the same.
 */
package ui.video;

import app.album.ui.AlbumItemListener;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import db.BaseListAdapter;

import java.util.List;

public class AlbumAdapter extends BaseListAdapter<List<AlbumItemThumbnailModel>> {

    public AlbumSectionAdapter adapter;

    public AlbumAdapter(List<AlbumItemThumbnailModel> datas, AlbumItemListener<AlbumItemThumbnailModel> listener) {
        setItems(datas);
        adapter = new AlbumSectionAdapter(listener);
        delegatesManager.addDelegate(adapter);
    }

    public void updateData(List<AlbumItemThumbnailModel> datas){
        setItems(datas);
    }
}
