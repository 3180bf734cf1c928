/*
 * Connects the draft list to the recording flow. It builds a DraftsView over the list held by
 * DraftStore and receives that view's click callbacks. When a draft is opened, it converts the
 * draft's saved entries into JXMireLorModel copies, pushes them into the RecordFlowController
 * taken from the fragment together with the current index and path, and then tells the listener
 * whether to open for editing or for re-recording. The listener is held weakly and the fragment
 * may be null, so each use checks both and skips the controller or the callback when either is
 * missing. DraftStore's list must have been filled by load or add before getDrafts is used.
 */
package draft;

import android.content.Context;
import android.view.View;

import app.camera.callback.FilterChainProvider;
import app.mirror.MireLorModelProvider;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXDraftsModel;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXMasterSimpleModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import drafts.list.DraftActionListener;
import drafts.list.DraftsView;

import recording.RecordFlowController;

/**
 * 草稿界面的呈现器
 */
public class DraftPresenter implements DraftActionListener {
    /**
     * Held weakly, so the presenter does not keep the view reachable. It is null until setListener
     * is called, and get() may return null once the view is collected.
     */
    public WeakReference<DraftViewListener> listener;
    /**
     * Created lazily by getAdapter and reused afterwards; refresh and deleteDraft notify it only
     * if it exists.
     */
    public DraftsView adapter;

    /**
     * Source of the RecordFlowController. When it is null, opening a draft still notifies the
     * listener but changes no controller state, and deleteDraft passes false for record support.
     */
    public FilterChainProvider fragment;

    /**
     * 列表选择项目回调
     *
     * @param tempInfoObj 草稿模板信息
     * @param position    选择条目位置
     */
    @Override
    public void onDeleteClick(Object tempInfoObj, int position) {
        JXDraftsModel draftsModel = (JXDraftsModel) tempInfoObj;
        if (listener == null) return;
        if (listener.get() == null) return;
        // A delete click only reports the row position through onSelect; nothing is removed here.
        listener.get().onSelect(position);
    }

    /**
     * 列表点击项目回调
     *
     * @param tempInfoObj 草稿模板信息
     * @param holder      holder对象
     * @param position    点击位置
     */
    @Override
    public void onItemClick(Object tempInfoObj, View holder, int position) {
        // 直接选择草稿进行编辑
        JXDraftsModel draftsModel = (JXDraftsModel) tempInfoObj;
        // Position indexes the DraftStore list, the same path taken when a draft is opened
        // directly.
        selectDraft(position);
    }

    /**
     * 获取Adapter
     *
     * @return 草稿Adapter
     */
    public DraftsView getAdapter(Context context) {
        if (adapter == null) {
            // The adapter is given the list DraftStore holds at this moment, so in-place changes
            // such as removeAt appear after notifyDataSetChanged. The context argument is not
            // used.
            adapter = new DraftsView(getDrafts(), this);
        }
        return adapter;
    }

    public ArrayList<JXDraftsModel> getDrafts() {
        return DraftStore.getDrafts();
    }

    /**
     * 删除草稿
     *
     * @param position 列表中的位置
     */
    public void deleteDraft(Context context, int position) {
        // Record support is read from the controller only when a fragment is set. DraftStore
        // passes it to each background media delete, then removes the entry and rewrites the JSON
        // file.
        DraftStore.removeAt(context, position, fragment != null ? fragment.getFilterChain().isRecordSupported(): false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开草稿，通知控制器切换界面
     *
     * @param position 草稿列表中的位置
     */
    public void selectDraft(int position) {
        // Positions past the end of the list are ignored.
        if (position >= getDrafts().size()) return;
        JXDraftsModel draftsModel = getDrafts().get(position);
        // The draft's id is used as an index into its own model list to mark the current entry.
        // For example, id 2 with three models picks the third entry, while id 3 returns without
        // opening anything.
        int index = draftsModel.getId();
        ArrayList<JXMasterSimpleModel> models = draftsModel.getModels();
        if (models == null) return;
        if (index >= models.size()) return;
        JXMasterSimpleModel model = models.get(index);
        // The controller is flagged as editing and told which draft row is open before the models
        // are applied.
        if (fragment != null) {
            RecordFlowController controller = fragment.getFilterChain();
            controller.setEditingDraft(true);
            controller.setSelectedDraftIndex(position);
        }
        // 将草稿转变为进度条模型
        ArrayList<JXMireLorModel> mireLorModels = mirrorModels(models);
        // Sets editing again, along with the current index, that entry's path and the converted
        // list. The controller therefore holds the full state before the listener opens the
        // screen.
        applyMaterials(mireLorModels, index, model);
        // 区分编辑和重录
        if (model.isChecked()) {
            // 编辑
            String fileName = model.getPath();
            // A checked entry opens for editing with its stored path; an unchecked one opens at
            // the same index without a path, for re-recording.
            if (listener != null && listener.get() != null) {
                listener.get().onOpenWithName(mireLorModels, index, fileName);
            }
        } else {
            if (listener != null && listener.get() != null) {
                listener.get().onOpen(mireLorModels, index);
            }
        }
    }

    /**
     * 删除草稿项目
     *
     * @param filePath 项目文件路径
     * @return 是否已经删除了本草稿
     */
    public boolean removeMaterial(Context context, int type, String filePath) {
        // Type is the draft's position in the list, and DraftStore's result is returned unchanged.
        return DraftStore.removeItem(context, type, filePath);
    }

    /**
     * 刷新草稿列表
     */
    public void refresh() {
        // Only redraws the list; it does not reload drafts from the file.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 将当前现场拷贝换成进度条现场
     */
    public final void applyMaterials(ArrayList<JXMireLorModel> models, int current, JXMasterSimpleModel record) {
        // Nothing is done when no fragment is set. The record argument must be non-null because
        // its path is read.
        if (fragment != null) {
            RecordFlowController controller = fragment.getFilterChain();
            controller.setEditingDraft(true);
            controller.setCurRecordIndex(current);
            controller.setCurrentFilePath(record.getPath());
            controller.setVideoTemplates(models);
        }
    }

    /**
     * 将草稿模型变为进度条模型
     */
    public final ArrayList<JXMireLorModel> mirrorModels(ArrayList<JXMasterSimpleModel> source) {
        ArrayList<JXMireLorModel> result = new ArrayList<>();
        // For each entry, its id is matched against getMode of the models from provider modes 0
        // through 5 in order. The first match is copied, with the entry's checked flag as its
        // loaded state and the entry's path. Entries with no match are dropped, so the result can
        // be shorter than the source; for example, ids [4, 9, 4] where only 4 exists give two
        // copies.
        for (JXMasterSimpleModel model : source) {
            int mode = model.getId();
            boolean found = false;
            for (int i = 0; i < 6; i++) {
                List<JXMireLorModel> mirrorModels = MireLorModelProvider.getModelsByMode(i);
                if (mirrorModels == null) {
                    continue;
                }
                for (JXMireLorModel mirrorModel : mirrorModels) {
                    if (mirrorModel.getMode() == mode) {
                        found = true;
                        JXMireLorModel copy = mirrorModel.copy(mirrorModel);
                        copy.setLoaded(model.isChecked());
                        copy.setPath(model.getPath());
                        result.add(copy);
                        break;
                    }
                }
                // Stops scanning further modes once a match is found, so a mode present in several
                // provider lists is taken from the lowest-numbered one.
                if (found) break;
            }
        }
        return result;
    }

    /**
     * 设置父控件
     *
     * @param fragment 父控件
     */
    public void setFragment(FilterChainProvider fragment) {
        this.fragment = fragment;
    }

    /**
     * 设置回调
     *
     * @param listener 草稿界面操作回调对象
     */
    public void setListener(DraftViewListener listener) {
        // A new WeakReference is made on each call. Passing null still creates a reference whose
        // get() is null, which every callback check treats as no listener.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * 草稿操作回调
     */
    public interface DraftViewListener {
        /**
         * 选择草稿回调
         *
         * @param position 草稿在草稿列表中的位置
         */
        void onSelect(int position);

        /**
         * 打开草稿进行重录
         *
         * @param models       现场列表模型
         * @param currentIndex 现场列表的当前位置
         */
        void onOpen(ArrayList<JXMireLorModel> models, int currentIndex);

        /**
         * 打开草稿进行编辑
         *
         * @param models       现场列表模型
         * @param currentIndex 现场列表的当前位置
         * @param fileName     草稿对应的文件名
         */
        void onOpenWithName(ArrayList<JXMireLorModel> models, int currentIndex, String fileName);
    }
}
