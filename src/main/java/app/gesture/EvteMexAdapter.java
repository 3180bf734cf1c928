/*
 * Shows a list of EvteMex entries through one EvteMexItemAdapter delegate, which binds each row
 * and passes icon taps to the given listener.
 */
package app.gesture;

import app.gesture.model.EvteMex;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import java.util.List;

/**
 * 手势说明列表适配器
 */
public class EvteMexAdapter extends ListDelegationAdapter<List<EvteMex>> {

    public static String TAG = "a";
    public EvteMexItemAdapter itemAdapter;

    public EvteMexAdapter(List<EvteMex> controls, OnGestureClickListener<EvteMex> onFlyControlClickListener) {
        setItems(controls);
        itemAdapter = new EvteMexItemAdapter(onFlyControlClickListener);
        delegatesManager.addDelegate(itemAdapter);

    }


    /**
     * 替换列表数据
     */
    public void replaceItems(List<EvteMex> controls) {

        // setItems only swaps the list; the caller must still notify the adapter for rows to
        // redraw.
        setItems(controls);
    }

}
