package evtemex;

import device.status.DeviceStatus;

import java.util.List;

import y9.k_2;

public class EvteMexGroup extends k_2<List<DeviceStatus>> {
    public static String TAG= "a";
    public EvteMexAdapter adapter;
    /**
     * The adapter keeps the listener so that a tap on any item's image reaches it.
     */
    public EvteMexGroup(List<DeviceStatus> items, EvteMexListener<DeviceStatus> listener) {
        Z(items);
        adapter=new EvteMexAdapter(listener);
        d.m(adapter);
    }


    public void updateData(List<DeviceStatus> newItems){
        Z(newItems);
    }
}
