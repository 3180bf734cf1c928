/*
 * Holds the state of one album screen (its id, name, item count, items, mirror models and a
 * selected index) and keeps at most one item checked at a time. setItems must be called before
 * toggleSelected or setSelectedChecked, because both walk items once a selected item is set.
 * toggleSelected notifies a listener held through a weak reference, while setSelectedChecked
 * changes the marks without notifying.
 */
package app.album;

import android.content.Context;

import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumSelectionManager {
    public static final String TAG = "a";
    public Context context;
    /**
     * Held weakly so this manager does not keep the listener alive; once the listener is
     * collected, toggleSelected simply stops notifying.
     */
    public WeakReference<SelectionListener> listener;

    // 状态
    public int selectedIndex;      // 选择索引
    public int itemCount;          // 项目数量
    public long id;                // 专辑ID
    public String name;		    // 专辑名称

    public ArrayList<AlbumItemThumbnailModel> items;			// 专辑项
    public ArrayList<JXMireLorModel> mirrorModels; 		// 大师之镜

    // 当前选中项状态
    public AlbumItemThumbnailModel selectedItem;

    public interface SelectionListener {
        void onSelectionChanged();
    }

    // ===== 构造方法 =====

    public AlbumSelectionManager(Context context) {
        this.context = context;
    }

    // ===== Getter 方法 =====
    public int getSelectedIndex() { return selectedIndex; }
    public int getItemCount() { return itemCount; }
    public long getId() { return id; }
    public ArrayList<AlbumItemThumbnailModel> getItems() { return items; }
    public ArrayList<JXMireLorModel> getMirrorModels() { return mirrorModels; }
    public String getName() { return name; }

    public void toggleSelected() {
        if (selectedItem == null) {
            return;
        }
        // The new state is read before the loop clears every item, otherwise a checked item would
        // always read false after clearing and could never be unchecked; e.g. isChecked true gives
        // stateChange false, all items are cleared, and the item ends up unchecked.
        boolean stateChange = !selectedItem.isChecked;
        for (AlbumItemThumbnailModel i : items) {
            i.isChecked = false;
        }
        selectedItem.isChecked = stateChange;

        // get() is checked first because the referent may have been collected; if it has, the
        // toggle still takes effect but nobody is told.
        if (listener != null && listener.get() != null) {
            listener.get().onSelectionChanged();
        }
    }

    /**
     * Applies the same single-mark rule as toggleSelected but with an explicit value, and sends no
     * notification.
     */
    public void setSelectedChecked(boolean valChecked) {
        if (selectedItem == null) {
            return;
        }

        for (AlbumItemThumbnailModel i : items) {
            i.isChecked = false;
        }
        selectedItem.isChecked = valChecked;
    }

    /**
     * Only stores the reference; it is not checked against items, and no checked flag changes
     * until a toggle or set call.
     */
    public void setSelectedItem(AlbumItemThumbnailModel i) {
        selectedItem = i;
    }

    // ===== Setter 方法 =====

    public void setSelectedIndex(int val) {
        selectedIndex = val;
    }

    public void setItemCount(int val) {
        itemCount = val;
    }

    public void setName(String val) {
        name = val;
    }

    public void setId(long val) {
        id = val;
    }

    public void setItems(ArrayList<AlbumItemThumbnailModel> items) {
        this.items = items;
    }

    public void setMirrorModels(ArrayList<JXMireLorModel> thumbModels) {
        this.mirrorModels = thumbModels;
    }

    public void setListener(SelectionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

}
