/*
 * Feeds a list of JXVideoModel items into a delegate-based adapter. Its single VideoDelegate
 * builds each video card and reports cover taps to the AlbumListener, and setVideos replaces the
 * list.
 */
package app.home.module;

import com.pelrono.dratanix.network.model.JXVideoModel;

import java.util.List;

import adapter.DelegateHolder;
import album.AlbumListener;

public class VideoAdapter extends DelegateHolder<List<JXVideoModel>> {

    public VideoDelegate delegate;

    public VideoAdapter(List<JXVideoModel> data, AlbumListener<JXVideoModel> listener) {
        setItems(data);
        delegate = new VideoDelegate(listener);
        this.delegatesManager.addDelegate(delegate);
    }

    public void setVideos(List<JXVideoModel> data) {
        this.setItems(data);
    }

}
