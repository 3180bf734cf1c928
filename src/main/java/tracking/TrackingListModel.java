package tracking;

import db.k_2;

import java.util.List;

public class TrackingListModel extends k_2<List<TrackingItem>> {
    public TrackingListAdapter adapter;

    /**
     * Each model gets its own adapter wrapping the listener. setItems makes the same item call as
     * the constructor and keeps that adapter.
     */
    public TrackingListModel(List<TrackingItem> trackingItems, OnTrackingItemClickListener<TrackingItem> listener) {
        Z(trackingItems);
        adapter = new TrackingListAdapter(listener);
        d.l(adapter);
    }

    public void setItems(List<TrackingItem> items) {
        Z(items);
    }
}
