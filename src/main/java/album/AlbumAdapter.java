package album;

import androidx.lifecycle.LifecycleOwner;

import com.pelrono.dratanix.model.album.AlbumItemModel;

import java.util.List;

import y9.k_2;

public class AlbumAdapter extends k_2<List<AlbumItemModel>> {
    public static String tag = "b";
    public HeaderAdapter headerAdapter;
    public AlbumMediaAdapter mediaAdapter;

    public AlbumAdapter(List<AlbumItemModel> albumItemModels, LifecycleOwner lifecycleOwner, AlbumListener<AlbumItemModel> listener) {
        Z(albumItemModels);
        // Both child adapters share the one lifecycle owner and listener given here.
        headerAdapter = new HeaderAdapter(lifecycleOwner, listener);
        mediaAdapter = new AlbumMediaAdapter(lifecycleOwner, listener);
        // The header adapter is chained before the media adapter.
        d.m(headerAdapter).m(mediaAdapter);

    }

    /**
     * Goes through Z, just as the constructor does.
     */
    public void updateItems(List<AlbumItemModel> albumItemModel) {
        Z(albumItemModel);
    }


}
