/*
 * Shows a list of JXThirdPartyAppModel items through a delegation adapter. Its only delegate,
 * LiveSelectRecyclerAdapter, draws every row and passes clicks to the ItemClickListener given to
 * the constructor.
 */
package live.select;

import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import listener.ItemClickListener;

import java.util.List;

/**
 * 直播选择适配器
 */
public class LiveSelectAdapter extends ListDelegationAdapter<List<JXThirdPartyAppModel>> {
    public static String TAG = "a";

    public LiveSelectRecyclerAdapter adapter;

    /**
     * 构造函数
     * @param items 可选内容列表
     * @param listener 内容点击监听器
     */
    public LiveSelectAdapter(List<JXThirdPartyAppModel> items, ItemClickListener<JXThirdPartyAppModel> listener) {

        this.setItems(items);
        this.adapter = new LiveSelectRecyclerAdapter(listener);


        // As the sole registered delegate it must claim every position, and its isForViewType does
        // so for any index inside the list.
        this.delegatesManager.addDelegate(adapter);
    }

    /**
     * 设置内容列表
     * @param items 可选内容列表
     */
    public void setItems(List<JXThirdPartyAppModel> items) {
        this.setItems(items);
    }

}
