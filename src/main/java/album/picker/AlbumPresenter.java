/*
 * Connects an album screen to the shared AlbumManager singleton. The constructor hands the
 * presenter to the manager through onAppEvent. The AlbumListener callbacks are then passed on to a
 * view and a fragment listener, which are held only through weak references. If either has been
 * garbage-collected, or was never set, the callback is silently dropped. Selection methods change
 * check and choose flags on the manager's item models in place and report only the title selection
 * state back to the view.
 */
package album.picker;

import android.content.Context;
import android.net.Uri;

import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import app.userinfo.UserInfoManager;
import album.AlbumManager;
import listener.AlbumItemListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumPresenter implements AlbumManager.AlbumListener {

    public Context context;
    public WeakReference<AlbumView> viewRef;
    public AlbumManager albumManager;
    /**
     * Set to true before loadData runs, so a second call returns at once even while the first load
     * is still going; nothing in this class sets it back to false.
     */
    public boolean loaded = false;
    public WeakReference<AlbumItemListener> fragmentRef;
    /**
     * Owned by the presenter rather than read from the manager's items; it starts visible, and
     * setChecked flips its isSelected flag.
     */
    public AlbumItemTitleChooseModel titleChooseModel;

    public AlbumPresenter(Context context, AlbumView albumView) {
        this.context = context;
        this.viewRef = new WeakReference<>(albumView);
        init();
    }

    /**
     * Must run before any other method because every other method uses albumManager or
     * titleChooseModel. The manager gets the context before the presenter is passed to it. The
     * method is final, so a subclass cannot override it, because it runs during construction.
     */
    public final void init() {
        albumManager = AlbumManager.getInstance();
        albumManager.setContext(context);
        albumManager.onAppEvent(this);
        titleChooseModel = new AlbumItemTitleChooseModel();
        titleChooseModel.isVisible = true;
    }

    /**
     * Returns -1 for a null model, otherwise whatever position the manager reports, -1 included.
     */
    public int indexOf(AlbumItemThumbnailModel thumbnailModel) {
        if (thumbnailModel == null) {
            return -1;
        }
        int index = albumManager.indexOfThumbnailInList(thumbnailModel);
        if (index == -1) {
            return -1;
        }
        return index;
    }

    public void loadAlbums() {
        if (albumManager == null) {
            return;
        }
        if (loaded) {
            return;
        }
        loaded = true;
        albumManager.loadData();
    }

    public void setFragment(AlbumItemListener fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Looks only at the first checked thumbnail and stops early if the list is null or empty, or
     * if that thumbnail or its path is null or empty.
     */
    public void showPreviewIfNeeded() {
        ArrayList<AlbumItemThumbnailModel> selectedModels = albumManager.getCheckedThumbnails();
        if (selectedModels == null) return;
        if (selectedModels.isEmpty()) return;

        AlbumItemThumbnailModel selectedModel = selectedModels.get(0);
        if (selectedModel == null) return;

        String imagePath = selectedModel.path;
        if (imagePath == null) return;
        if (imagePath.isEmpty()) return;

        UserInfoManager.getInstance().getUserInfo();
    }

    /**
     * Clears selection state for one tab without notifying the view. Items with a title model have
     * their choose flags cleared, items without one have their thumbnail check flags cleared, and
     * null items are skipped.
     */
    public void resetSelection(int tabType) {
        List<AlbumItemModel> allItems = albumManager.getItemsByType(tabType);
        if (allItems == null) return;
        for (AlbumItemModel item : allItems) {
            if (item == null) continue;
            AlbumItemTitleModel titleModel = item.albumItemTitleModel;
            if (titleModel == null) {
                AlbumItemThumbnailModel thumbnailModel = item.albumItemThumbnailModel;
                if (thumbnailModel != null) {
                    thumbnailModel.isShowCheck = false;
                    thumbnailModel.isChecked = false;
                }
            } else {
                AlbumItemTitleChooseModel chooseModel = titleModel.albumItemTitleChooseModel;
                if (chooseModel != null) {
                    chooseModel.isVisible = false;
                    chooseModel.isSelected = false;
                }
            }
        }
    }

    /**
     * The title flag is the inverse of the argument. For example, setChecked(true, tab) leaves
     * isSelected false, and the view receives onSelectionChanged(false).
     */
    public void setChecked(boolean isChecked, int tabType) {
        albumManager.toggleSelectionMode(isChecked, tabType);
        albumManager.getThumbnailsByTab(tabType);
        titleChooseModel.isSelected = !isChecked;
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onSelectionChanged(titleChooseModel.isSelected);
        }
    }

    public void bindItem(int index, AlbumItemListener listener) {
        albumManager.onReconnect(index, listener);
    }

    public void unbindItem(int index, AlbumItemListener listener) {
        albumManager.unbind(index, listener);
    }

    @Override
    public void onUrisSelected(ArrayList<Uri> uris) {
        // A null or empty list is dropped before the fragment is looked up.
        if (uris == null || uris.isEmpty()) return;
        if (fragmentRef == null || fragmentRef.get() == null) return;
        fragmentRef.get().onUrisReceived(uris);
    }

    @Override
    public void onAlbumsChanged() {
        if (viewRef == null || viewRef.get() == null) return;
        viewRef.get().onDataChanged();
    }

    @Override
    public void onScrollEnd() {
        if (viewRef == null || viewRef.get() == null) return;
        viewRef.get().onTitleUpdated();
    }

    @Override
    public void onRefreshRequested() {
        if (viewRef == null || viewRef.get() == null) return;
        viewRef.get().onRefresh();
    }

    /**
     * Each method is driven by one presenter path: onAlbumsChanged, onScrollEnd,
     * onRefreshRequested and setChecked in that order.
     */
    public interface AlbumView {
        void onDataChanged();
        void onTitleUpdated();
        void onSelectionChanged(boolean isSelected);
        void onRefresh();
    }
}
