/*
 * Holds the album screen's in-memory media lists and selection state, and relays scan, delete and
 * share events from the presenter to registered listeners. One shared instance is obtained through
 * getInstance; setContext must be called before loading, deleting or sharing because those paths
 * pass the stored context to storage and Uri helpers. loadData starts a presenter scan with this
 * object as its callback, refreshData then copies the presenter's lists into the fields, and the
 * tab index picks which thumbnail list is exposed. Checked items flow from getCheckedThumbnails
 * through processThumbnails to either share-Uri preparation or removal from every list, file
 * deletion and a thumbnail-update broadcast.
 */
package album;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.broadcast.BroadcastRegistry;
import app.common.CapabilityChecker;
import app.common.FileUtils2;
import app.common.ImageSaver;
import app.common.ItemClickListener;
import app.buffer.LogUtils;
import config.AppConfigureManager;

import com.pelrono.dratanix.activitys.cameraAbout.album.model.VideoTime;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import app.callback.AlbumItemListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册页面的数据处理
 */
public class AlbumManager implements AlbumPresenter.PresenterListener {
    /**
     * Each entry is held weakly; entries whose listener was collected stay in the list and are
     * skipped during notification.
     */
    public List<WeakReference<AlbumListener>> listeners;//防止内存泄漏
    public int currentTab = 0; // 0 - 全部, 1 - 照片, 2 - 视频
    /**
     * Created on first call to getInstance and reused afterwards.
     */
    public static AlbumManager instance;
    public android.content.Context context;
    public AlbumPresenter repository;
    public static final String TAG = "d";
    public List<VideoTime> videoTimes = new ArrayList<>();
    /**
     * Filled by deleteChecked and reused by removeSelected, so removeSelected does nothing until a
     * batch delete has run once.
     */
    public ArrayList<AlbumItemThumbnailModel> selectedThumbnails;
    public List<AlbumItemModel> allItems = new ArrayList<>();
    public List<AlbumItemModel> videoItems = new ArrayList<>();
    public List<AlbumItemModel> photoItems = new ArrayList<>();
    /**
     * Points at one of the presenter's thumbnail lists, chosen by tab index; it is replaced by
     * reference rather than copied.
     */
    public List<AlbumItemThumbnailModel> thumbnails = new ArrayList<>();


    public interface AlbumListener {

        void onScanStarted();

        void onScanFinished();

        void onEmpty();

        void onSharePrepared(ArrayList<Uri> uris);
    }


    public AlbumManager() {
        repository = AlbumPresenterProvider.getPresenter();
    }

    /**
     * Lazily creates the instance on first call, which also fetches the presenter from
     * AlbumPresenterProvider.
     */
    public static AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    // ===== 选择状态管理 =====


    public void removeSelected(int currentTab, AlbumItemListener listener) {
        if (selectedThumbnails == null) {
            return;
        }
        removeThumbnails(selectedThumbnails, false, currentTab, listener);
    }

    // ===== 数据访问接口 =====


    public void setCurrentTab(int tabIndex) {
        this.currentTab = tabIndex;
    }

    /**
     * Converts each non-null selected item's path to a Uri through ImageSaver using the stored
     * context, dropping paths that yield null. Listeners are still notified when every Uri was
     * dropped, so they can receive an empty list.
     */
    public final void notifySharePrepared(ArrayList<AlbumItemThumbnailModel> selectedItems) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }

        ArrayList<Uri> list = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItemThumbnailModel albumItemModel = selectedItems.get(i);
            if (albumItemModel != null) {
                Uri uri = ImageSaver.getUri(context, albumItemModel.path);
                if (uri != null) {
                    list.add(uri);
                }
            }
        }

        if (listeners != null && !listeners.isEmpty()) {
            for (WeakReference<AlbumListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onSharePrepared(list);
                }
            }
        }
    }


    /**
     * Removes each selected item from the all, image and video item and thumbnail lists returned
     * by the presenter, optionally deleting the file, then repoints thumbnails at the list for
     * currentTab. albumType 1 is treated as a photo and 2 as a video; any other type is removed
     * only from the all lists. Any other tab value leaves thumbnails unchanged.
     */
    public void removeThumbnails(ArrayList<AlbumItemThumbnailModel> albumItemThumbnailModels, boolean isDeleteLocalVideo, int currentTab, AlbumItemListener listener) {

        if (albumItemThumbnailModels == null || albumItemThumbnailModels.isEmpty()) {
            return;
        }
        // 获取原源数据
        List<AlbumItemModel> allItems = repository.getItems();

        List<AlbumItemModel> imageItems = repository.getImageItems();

        List<AlbumItemModel> videoItems = repository.getVideoItems();

        List<AlbumItemThumbnailModel> allThumbnails = repository.getAllThumbnails();

        List<AlbumItemThumbnailModel> imageThumbnails = repository.getImageThumbnails();

        List<AlbumItemThumbnailModel> videoThumbnails = repository.getVideoThumbnails();

        for (int i = 0; i < albumItemThumbnailModels.size(); i++) {
            AlbumItemThumbnailModel albumItemThumbnailModel = albumItemThumbnailModels.get(i);
            if (albumItemThumbnailModel != null) {
                // Runs before list removal so the video time record and, when requested, the file
                // are dropped even if the item is not found in any list.
                updateVideoRecord(albumItemThumbnailModel, isDeleteLocalVideo);
                // 删除全部模块
                removeItem(allItems, albumItemThumbnailModel);

                // 删除图片
                if (albumItemThumbnailModel.albumType == 1) {
                    removeItem(imageItems, albumItemThumbnailModel);
                    int index = indexOfThumbnail(imageThumbnails, albumItemThumbnailModel);
                    if (index < imageThumbnails.size() && index >= 0) {
                        imageThumbnails.remove(index);
                    }
                } else if (albumItemThumbnailModel.albumType == 2) {
                    // 删除视频
                    removeItem(videoItems, albumItemThumbnailModel);
                    int index = indexOfThumbnail(videoThumbnails, albumItemThumbnailModel);
                    if (index < videoThumbnails.size() && index >= 0) {
                        videoThumbnails.remove(index);
                    }
                }

                // 删除全部
                int index = indexOfThumbnail(allThumbnails, albumItemThumbnailModel);
                if (index < allThumbnails.size() && index >= 0) {
                    allThumbnails.remove(index);
                }

            }
        }
        // 刷新列表
        if (currentTab == 0) {
            thumbnails = allThumbnails;
        } else if (currentTab == 1) {
            thumbnails = imageThumbnails;
        } else if (currentTab == 2) {
            thumbnails = videoThumbnails;
        }
        // Stays empty when no thumbnails remain, so the saved path is cleared in that case.
        String lastThumbnailPath = "";
        if (!allThumbnails.isEmpty()) {
            // The entry at position 0 of the remaining all-thumbnail list becomes the new preview
            // image path.
            AlbumItemThumbnailModel lastItemModel = allThumbnails.get(0);
            String firstPath = lastItemModel.path;
            lastThumbnailPath = firstPath;//临时存储新的缩略图
            ImageSaver.saveThumbnailPath(context, firstPath);
        } else {
            ImageSaver.saveThumbnailPath(context, lastThumbnailPath);
        }

        // The broadcast and callback are sent only when a listener is given, while the saved path
        // above is updated either way.
        if (listener != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("thumbnailPath", lastThumbnailPath);
            intent.setAction("Key_CameraActivity_View_CameraBottom_Thumbnail_Update");
            intent.putExtras(bundle);
            BroadcastRegistry.sendBroadcast(context, intent);
            listener.onThumbnailChanged(lastThumbnailPath);
        }
    }

    /**
     * Finds the position of the item whose thumbnail path equals the given thumbnail's path, or -1
     * when the list, thumbnail or path is missing or empty, or nothing matches.
     */
    public final int indexOfItem(List<AlbumItemModel> items, AlbumItemThumbnailModel thumbnail) {
        int index = -1;
        // 数据预处理
        if (items == null || items.isEmpty()) {
            return index;
        }

        if (thumbnail == null) {
            return index;
        }

        String delPath = thumbnail.path;
        if (delPath == null || delPath.isEmpty()) {
            return index;
        }


        // 遍历查找
        for (AlbumItemModel albumItemModel : items) {
            // The counter advances before the skip checks so it always equals the loop position;
            // with [null, item with path "x"], searching "x" gives 0 for the null entry, then 1,
            // and returns 1.
            index++;

            if (albumItemModel == null) {
                continue;
            }

            AlbumItemThumbnailModel albumItemThumbnailModel = albumItemModel.albumItemThumbnailModel;
            if (albumItemThumbnailModel == null) {
                continue;
            }
            String path = albumItemThumbnailModel.path;
            if (path == null || path.isEmpty()) {
                continue;
            }
            if (path.equals(delPath)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Same path match as indexOfItem but over a plain thumbnail list; the position counter is
     * advanced first so it matches the list index.
     */
    public final int indexOfThumbnail(List<AlbumItemThumbnailModel> thumbmails, AlbumItemThumbnailModel thumbnail) {
        int index = -1;
        // 数据预处理
        if (thumbmails == null || thumbmails.isEmpty()) {
            return index;
        }
        if (thumbnail == null) {
            return index;
        }
        String delPath = thumbnail.path;
        if (delPath == null || delPath.isEmpty()) {
            return index;
        }

        // 遍历查找
        for (AlbumItemThumbnailModel albumItemThumbnailModel : thumbmails) {
            index++;

            String path = albumItemThumbnailModel.path;
            if (path == null || path.isEmpty()) {
                continue;
            }
            if (path.equals(delPath)) {
                return index;
            }
        }
        return -1;
    }


    /**
     * Returns false as soon as any item's thumbnail carries the same date value, and true for a
     * null list, a null thumbnail, or when no remaining thumbnail has that date.
     */
    public final boolean isDateUnique(List<AlbumItemModel> items, AlbumItemThumbnailModel thumnail) {

        if (items == null) {
            return true;
        }
        if (thumnail == null) {
            return true;
        }

        long date = thumnail.date;

        for (AlbumItemModel albumItemModel : items) {

            if (albumItemModel == null) {
                continue;
            }

            AlbumItemThumbnailModel albumItemThumbnailModel = albumItemModel.albumItemThumbnailModel;
            if (albumItemThumbnailModel == null) {
                continue;
            }

            if (albumItemThumbnailModel.date == date) {
                return false;
            }
        }
        return true;
    }


    /**
     * Resolves an item to its position in the current tab's thumbnail list through its thumbnail's
     * path, or -1 when the item or its thumbnail is null.
     */
    public int indexOfItemModel(AlbumItemModel target) {
        if (target == null) {
            return -1;
        }

        AlbumItemThumbnailModel thumb = target.albumItemThumbnailModel;
        if (thumb == null) {
            return -1;
        }

        return indexOfThumbnailInList(thumb);
    }


    /**
     * Searches the thumbnails field, so the answer depends on which tab was last selected through
     * refreshData, getThumbnailsByTab or removeThumbnails.
     */
    public int indexOfThumbnailInList(AlbumItemThumbnailModel target) {
        int index = -1;

        if (target == null) return -1;
        if (thumbnails == null || thumbnails.isEmpty()) return -1;

        String targetPath = target.path;
        if (targetPath == null || targetPath.isEmpty()) return -1;

        for (AlbumItemThumbnailModel model : thumbnails) {
            index++;

            if (model == null) continue;
            String curPath = model.path;

            if (curPath != null && !curPath.isEmpty() && targetPath.equals(curPath)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * 更新视频播放时间信息管理表
     */
    public final void updateVideoRecord(AlbumItemThumbnailModel removeItem, boolean isDelVideo) {
        if (removeItem == null) {
            return;
        }
        //更新本地视频时间列表，删除
        int removeVideoRecord = 0;
        boolean flag = false;
        for (int i = 0; i < videoTimes.size(); i++) {
            if (videoTimes.get(i).videoName != null
                    && !videoTimes.get(i).videoName.isEmpty()
                    && videoTimes.get(i).videoName.equals(removeItem.path)) {
                flag = true;
                break;
            }

            removeVideoRecord++;
        }
        if (flag) {
            if (videoTimes.size() > removeVideoRecord) {
                videoTimes.remove(removeVideoRecord);
            }

        }


        // 更新本地数据
        if (isDelVideo) {
            LogUtils.debug(TAG, "albumBean.path = " + removeItem.path);
            boolean s50 = AppConfigureManager.getInstance().toParam().storeOnTfCard;
            boolean byTf = s50 && CapabilityChecker.isTfCardReady(context);
            FileUtils2.deleteFile(context, removeItem.path, byTf);
        }

    }

    // ===== Presenter回调实现 =====
    @Override
    public void onScanStarted() {
        if (listeners != null && !listeners.isEmpty()) {
            for (WeakReference<AlbumListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onScanStarted();
                }
            }
        }
    }

    /**
     * One entry point for the batch action: in share mode the selection becomes share Uris,
     * otherwise it is removed from the lists.
     */
    public void processThumbnails(ArrayList<AlbumItemThumbnailModel> albumItemThumbnailModels, boolean isDeleteLocalVideo, int currentTab, AlbumItemListener listener) {
        if (albumItemThumbnailModels == null || albumItemThumbnailModels.isEmpty()) {
            return;
        }
        if (ItemClickListener.isShareMode()) {
            notifySharePrepared(albumItemThumbnailModels);
        } else {
            removeThumbnails(albumItemThumbnailModels, isDeleteLocalVideo, currentTab, listener);
        }
    }

    @Override
    public void onScanFinished() {
        if (listeners != null && !listeners.isEmpty()) {
            for (WeakReference<AlbumListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onScanFinished();
                }
            }
        }
    }


    /**
     * Tab 1 maps to photos and 2 to videos; any other value, including 0 or out-of-range tabs,
     * falls back to all items.
     */
    public List<AlbumItemModel> getItemsByType(int tab) {
        if (tab == 1) {
            return getPhotoItems();
        } else if (tab == 2) {
            return getVideoItems();
        } else {
            return getAllItems();
        }
    }

    public List<AlbumItemModel> getAllItems() {
        return allItems;
    }

    public List<AlbumItemModel> getVideoItems() {
        return videoItems;
    }


    public List<AlbumItemModel> getPhotoItems() {
        return photoItems;
    }


    public List<AlbumItemThumbnailModel> getThumbnails() {
        return thumbnails;
    }

    /**
     * Keeps the previous list when the presenter returns null for the tab or the tab is not 0, 1
     * or 2.
     */
    public List<AlbumItemThumbnailModel> getThumbnailsByTab(int tab) {
        if (tab == 0) {
            if (repository.getAllThumbnails() != null) {
                thumbnails = repository.getAllThumbnails();
            }
        } else if (tab == 1) {
            if (repository.getImageThumbnails() != null) {
                thumbnails = repository.getImageThumbnails();
            }
        } else if (tab == 2) {
            if (repository.getVideoThumbnails() != null) {
                thumbnails = repository.getVideoThumbnails();
            }
        }
        return thumbnails;
    }


    /**
     * Chooses the TF card album path when storage on the card is configured and the card is ready,
     * creates the folder if absent (single level only), then starts the scan with this object
     * receiving the start and finish callbacks.
     */
    public void loadData() {
        LogUtils.error(TAG, "读取数据---action---");
        boolean s50 = AppConfigureManager.getInstance().toParam().storeOnTfCard;
        String albumPath = CapabilityChecker.getAlbumPath(context, s50 && CapabilityChecker.isTfCardReady(context));
        if (albumPath == null || albumPath.isEmpty()) {
            return;
        }
        File file = new File(albumPath);
        if (!file.exists()) {
            file.mkdir();
        }
        String fingerPrint = CapabilityChecker.getFingerPrint();
        repository.startScan(context, albumPath, fingerPrint, this);
    }

    // ===== 监听器管理 =====
    public void addListener(AlbumListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes the most recently added listener, whatever listener the caller holds, so adds and
     * removes must be paired in reverse order.
     */
    public void removeLastListener() {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.remove(listeners.size() - 1);
        }
    }

    /**
     * 批量模式 --- 完成
     */

    public void deleteChecked(int currentTab, AlbumItemListener listener) {
        selectedThumbnails = getCheckedThumbnails();
        if (selectedThumbnails == null) {
            return;
        }

        if (selectedThumbnails.isEmpty()) {
            if (listeners != null && !listeners.isEmpty()) {
                for (WeakReference<AlbumListener> listener1 : listeners) {
                    if (listener1 != null && listener1.get() != null) {
                        listener1.get().onEmpty();
                    }
                }
            }
            return;
        }

        processThumbnails(selectedThumbnails, true, currentTab, listener);
    }

    /**
     * Removes the item matched by path, and if no remaining item shares its date, also removes the
     * entry just before it. Example: [X, A, B] removing A leaves [X, B]; if neither X nor B has
     * A's date, X at index 0 is removed too.
     */
    public final void removeItem(List<AlbumItemModel> items, AlbumItemThumbnailModel removeItem) {

        if (items == null || items.isEmpty()) {
            return;
        }

        if (removeItem == null) {
            return;
        }

        int index = indexOfItem(items, removeItem);
        if (index < items.size() && index >= 0) {
            items.remove(index);
            if (isDateUnique(items, removeItem) && index - 1 >= 0 && index - 1 < items.size()) {
                items.remove(index - 1);
            }
        }
    }


    /**
     * Removes only the first thumbnail with a matching path; duplicates with the same path stay.
     */
    public final void removeThumbnail(List<AlbumItemThumbnailModel> thumnails, AlbumItemThumbnailModel removeItem) {

        if (thumnails == null || thumnails.isEmpty()) {
            return;
        }

        if (removeItem == null) {
            return;
        }

        int index = indexOfThumbnail(thumnails, removeItem);
        if (index < thumnails.size() && index >= 0) {
            thumnails.remove(index);
        }
    }

    /**
     * Copies the presenter's lists into the fields, keeping the previous list for any getter that
     * returns null, then picks the thumbnail list for the tab the same way as getThumbnailsByTab.
     */
    public void refreshData(int currentTab) {
        if (repository.getItems() != null) {
            allItems = repository.getItems();
        }

        if (repository.getVideoItems() != null) {
            videoItems = repository.getVideoItems();
        }

        if (repository.getImageItems() != null) {
            photoItems = repository.getImageItems();
        }

        if (currentTab == 0) {
            if (repository.getAllThumbnails() != null) {
                thumbnails = repository.getAllThumbnails();
            }
        } else if (currentTab == 1) {
            if (repository.getImageThumbnails() != null) {
                thumbnails = repository.getImageThumbnails();
            }
        } else if (currentTab == 2) {
            if (repository.getVideoThumbnails() != null) {
                thumbnails = repository.getVideoThumbnails();
            }
        }
    }

    public void setContext(android.content.Context context) {
        this.context = context;
    }

    /**
     * Mutates the given items in place and returns the same list: title choose controls and
     * thumbnail check boxes become visible or hidden per the flag, and every selection is cleared.
     */
    public final List<AlbumItemModel> setItemsChecked(List<AlbumItemModel> items, boolean checked) {

        if (items == null) {
            return null;
        }

        for (AlbumItemModel albumItemModel : items) {
            if (albumItemModel == null) {
                continue;
            }

            AlbumItemTitleModel albumItemTitleModel = albumItemModel.albumItemTitleModel;

            if (albumItemTitleModel != null) {

                AlbumItemTitleChooseModel albumItemTitleChooseModel = albumItemTitleModel.albumItemTitleChooseModel;

                if (albumItemTitleChooseModel != null) {
                    albumItemTitleChooseModel.isVisible = checked;
                    albumItemTitleChooseModel.isSelected = false;
                }
            }

            AlbumItemThumbnailModel albumItemThumbnailModel = albumItemModel.albumItemThumbnailModel;
            if (albumItemThumbnailModel != null) {
                albumItemThumbnailModel.isChecked = false;
                albumItemThumbnailModel.isShowCheck = checked;
            }
        }
        return items;
    }

    /**
     * The flag is inverted before use, so passing true hides the check controls and false shows
     * them; the updated list is written back to the presenter for tabs 0 to 2 only.
     */
    public void toggleSelectionMode(boolean isSelectionMode, int currentTab) {
        List<AlbumItemModel> items = getItemsByType(currentTab);

        if (items == null) {
            return;
        }
        List<AlbumItemModel> updateItems = setItemsChecked(items, !isSelectionMode);
        if (updateItems == null) {
            return;
        }

        if (currentTab == 0) {
            repository.setItems(updateItems);
        } else if (currentTab == 1) {
            repository.setImageItems(updateItems);
        } else if (currentTab == 2) {
            repository.setVideoItems(updateItems);
        }
    }

    /**
     * Scans allItems whatever tab is shown and returns a new list, so checks made in any tab are
     * gathered.
     */
    public ArrayList<AlbumItemThumbnailModel> getCheckedThumbnails() {
        ArrayList<AlbumItemThumbnailModel> thumbnails = new ArrayList<>();
        for (AlbumItemModel albumItemModel : allItems) {
            if (albumItemModel == null) {
                continue;
            }

            AlbumItemThumbnailModel thumbnail = albumItemModel.albumItemThumbnailModel;
            if (thumbnail == null) {
                continue;
            }

            if (!thumbnail.isChecked) {
                continue;
            }

            thumbnails.add(thumbnail);
        }
        return thumbnails;
    }
}
