/*
 * RecyclerView adapter whose single delegate, SpotListAdapter, draws every row. updateSpots swaps
 * in a new item list.
 */
package app.spots;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import java.util.ArrayList;
import java.util.List;

public class SpotListController extends ListDelegationAdapter<List<ArrayList<Byte>>> {

    public static String TAG = "a";

    // 景点列表适配器
    public SpotListAdapter adapter;

    public SpotListController(List<ArrayList<Byte>> list, ItemClickListener<ArrayList<Byte>> listener) {
        setItems(list);
        adapter = new SpotListAdapter(listener);

        // Registered with no view type given, so the manager assigns one; SpotListAdapter accepts
        // every position.
        delegatesManager.addDelegate(adapter);
    }

    public void updateSpots(ArrayList<ArrayList<Byte>> list) {
        setItems(list);
    }

}
