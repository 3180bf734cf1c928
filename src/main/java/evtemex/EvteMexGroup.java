package evtemex;

import device.status.DeviceStatus;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

public class EvteMexGroup extends ListDelegationAdapter<List<DeviceStatus>> {
    public static String TAG= "a";
    public EvteMexAdapter adapter;
    /**
     * The adapter keeps the listener so that a tap on any item's image reaches it.
     */
    public EvteMexGroup(List<DeviceStatus> items, EvteMexListener<DeviceStatus> listener) {
        setItems(items);
        adapter=new EvteMexAdapter(listener);
        delegatesManager.addDelegate(adapter);
    }


    public void updateData(List<DeviceStatus> newItems){
        setItems(newItems);
    }
}
