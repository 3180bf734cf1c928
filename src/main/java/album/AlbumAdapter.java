/*
 * Gives a RecyclerView list adapter over album entries. The constructor stores the list and
 * registers a header delegate and a media delegate. Each position goes to whichever delegate
 * claims it: entries with a title model are headers, entries with a thumbnail model are media
 * cells.
 */
package album;

import androidx.lifecycle.LifecycleOwner;

import com.pelrono.dratanix.model.album.AlbumItemModel;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

public class AlbumAdapter extends ListDelegationAdapter<List<AlbumItemModel>> {
    public static String tag = "b";
    public HeaderAdapter headerAdapter;
    public AlbumMediaAdapter mediaAdapter;

    public AlbumAdapter(List<AlbumItemModel> albumItemModels, LifecycleOwner lifecycleOwner, AlbumListener<AlbumItemModel> listener) {
        setItems(albumItemModels);
        headerAdapter = new HeaderAdapter(lifecycleOwner, listener);
        mediaAdapter = new AlbumMediaAdapter(lifecycleOwner, listener);
        // The delegates manager picks the first registered delegate whose isForViewType matches.
        // An entry carrying both models is therefore drawn as a header.
        delegatesManager.addDelegate(headerAdapter).addDelegate(mediaAdapter);

    }

    /**
     * Goes through setItems, just as the constructor does.
     */
    public void updateItems(List<AlbumItemModel> albumItemModel) {
        setItems(albumItemModel);
    }


}
