/*
 * Holds a list of JXVideoModel for a delegate-based list adapter. Its single VideoItemAdapter
 * delegate draws every item and sends cover taps to the AlbumItemListener. updateData swaps the
 * list through setItems.
 */
package ui.video;

import app.album.ui.AlbumItemListener;

import com.pelrono.dratanix.network.model.JXVideoModel;

import db.BaseListAdapter;

import java.util.List;

public class VideoAdapter extends BaseListAdapter<List<JXVideoModel>> {

    public VideoItemAdapter adapter;

    public VideoAdapter(List<JXVideoModel> datas, AlbumItemListener<JXVideoModel> listener) {
        setItems(datas);
        adapter = new VideoItemAdapter(listener);
        delegatesManager.addDelegate(adapter);
    }

    public void updateData(List<JXVideoModel> datas){
        setItems(datas);
    }
}
