/*
 * Holds the draft list and registers one DraftsAdapter delegate built around the given listener.
 */
package drafts.list;

import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXDraftsModel;

import java.util.List;

import adapter.DelegateHolder;

/**
 * 历史作品列表。
 */
public class DraftsView extends DelegateHolder<List<JXDraftsModel>> {

    public static final String TAG = "c";

    public DraftsAdapter adapter;
    public DraftsView(List<JXDraftsModel> t, DraftActionListener<JXDraftsModel> listener) {
        setItems(t);
        adapter = new DraftsAdapter(listener);
        delegatesManager.addDelegate(adapter);
    }

    /**
     * Replaces the held list through setItems. The adapter and listener stay the same.
     */
    public void setData(List<JXDraftsModel> data) {
        setItems(data);
    }
}
