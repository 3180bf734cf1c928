/*
 * RecyclerView adapter for the third-party app list that sends every row to one
 * ThirdPartyAppAdapter delegate, which checks each position against the list given here or to
 * updateList.
 */
package app.live.select;

import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

public class ThirdPartyAppPicker extends ListDelegationAdapter<List<JXThirdPartyAppModel>> {

    public static String TAG = "a";
    public ThirdPartyAppAdapter adapter;

    public ThirdPartyAppPicker(List<JXThirdPartyAppModel> data, OnItemClickListener<JXThirdPartyAppModel> listener) {
        super();
        super.setItems(data);
        adapter = new ThirdPartyAppAdapter(listener);
        // The delegate is registered as the only one, so every view type and bind goes through it.
        delegatesManager.addDelegate(adapter);
    }

    public void updateList(List<JXThirdPartyAppModel> data) {
        super.setItems(data);
    }
}
