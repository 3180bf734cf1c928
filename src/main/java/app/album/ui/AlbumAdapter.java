/*
 * Adapter for the album list: it holds the AlbumItemModel rows and routes each one to a header
 * delegate or a media delegate, both built with the same lifecycle owner and listener.
 */
package app.album.ui;

import com.pelrono.dratanix.model.album.AlbumItemModel;

import db.BaseListAdapter;

import java.util.List;

public class AlbumAdapter extends BaseListAdapter<List<AlbumItemModel>> {
	public static String TAG = "b";

	public AlbumHeaderDelegate headerDelegate;
	public AlbumMediaDelegate mediaDelegate;

	public AlbumAdapter(List<AlbumItemModel> data, androidx.lifecycle.LifecycleOwner lifecycleOwner, AlbumItemListener<AlbumItemModel> listener) {
		setItems(data);
		headerDelegate = new AlbumHeaderDelegate(lifecycleOwner, listener);
		mediaDelegate = new AlbumMediaDelegate(lifecycleOwner, listener);
		// Rows whose item has a title model match the header delegate, and rows whose item has a
		// thumbnail model match the media delegate, as their isForViewType checks show.
		delegatesManager.addDelegate(headerDelegate).addDelegate(mediaDelegate);
	}

	public void updateItems(List<AlbumItemModel> data) {
		setItems(data);
	}

}
