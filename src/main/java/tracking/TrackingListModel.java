/*
 * Full RecyclerView adapter over a list of TrackingItem. It passes each row to one registered
 * TrackingListAdapter, which forwards taps to the given listener.
 */
package tracking;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import java.util.List;

public class TrackingListModel extends ListDelegationAdapter<List<TrackingItem>> {
    public TrackingListAdapter adapter;

    public TrackingListModel(List<TrackingItem> trackingItems, OnTrackingItemClickListener<TrackingItem> listener) {
        setItems(trackingItems);
        adapter = new TrackingListAdapter(listener);
        delegatesManager.addDelegate(adapter);
    }

    public void setItems(List<TrackingItem> items) {
        setItems(items);
    }
}
