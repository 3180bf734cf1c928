package app.gesture;

import app.gesture.model.EvteMex;

import db.k_2;

import java.util.List;

/**
 * 手势说明列表适配器
 */
public class EvteMexAdapter extends k_2<List<EvteMex>> {

    public static String TAG = "a";
    public EvteMexItemAdapter itemAdapter;

    /**
     * The item adapter is created once with the click listener. replaceItems passes only a new
     * list and keeps it.
     */
    public EvteMexAdapter(List<EvteMex> controls, OnGestureClickListener<EvteMex> onFlyControlClickListener) {
        Z(controls);
        itemAdapter = new EvteMexItemAdapter(onFlyControlClickListener);
        d.l(itemAdapter);

    }


    /**
     * 替换列表数据
     */
    public void replaceItems(List<EvteMex> controls) {

        Z(controls);
    }

}
