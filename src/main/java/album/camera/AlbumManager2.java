/*
 * Keeps the album's in-memory media lists in step with an AlbumPresenter, tracks which thumbnails
 * are checked, and removes or hands off the confirmed ones. loadData starts the presenter's load
 * with this object as its listener, and the presenter's start and finish callbacks are passed on
 * to the registered AlbumListeners. refreshData then copies the presenter's lists into the fields.
 * confirmSelection gathers the checked thumbnails and goes one of two ways. On API 30 and later it
 * gives listeners content URIs. Otherwise it deletes the files and prunes every list, and
 * updateSelection can later prune the same items from the lists without deleting files. The lists,
 * videoTimes and the listener list are shared by all methods, and setContext must run before
 * loading or deleting.
 */
package album.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelrono.dratanix.activitys.cameraPage.album.model.VideoTime;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.gl.Logger;
import app.config4.AppConfigManager;
import app.notification.NotificationRegistrar;
import app.picker.PickerCallback;
import app.util.FileSaver;
import app.util.MediaFileUtils;
import app.util.SdkVersion;
import app.util.StoragePaths;

/**
 * 相册
 */
public class AlbumManager2 implements AlbumPresenter.PresenterListener {
    public static final String TAG = "d";

    /**
     * Used by loadData, file deletion, URI lookup and thumbnail saving; set only through
     * setContext.
     */
    public Context context;

    /**
     * Created lazily by the first getInstance call.
     */
    public static AlbumManager2 instance;
    /**
     * Listeners are held weakly; cleared references are skipped when notifying but stay in the
     * list. Null until the first addListener.
     */
    public List<WeakReference<AlbumListener>> listeners;

    public int selectedIndex = 0;
    /**
     * Each entry is matched to a thumbnail by comparing its video name with the thumbnail path.
     */
    public List<VideoTime> videoTimes = new ArrayList<>();

    /**
     * These three lists are replaced by refreshData whenever the presenter returns a non-null
     * list.
     */
    public List<AlbumItemModel> allItems = new ArrayList<>();
    public List<AlbumItemModel> videoItems = new ArrayList<>();
    public List<AlbumItemModel> photoItems = new ArrayList<>();

    /**
     * Despite the name, this holds the presenter's whole thumbnail list for one tab (0 all, 1
     * image, 2 video), replaced by refreshData, getSelectedThumbnailsByTab and applyCheckedItems.
     */
    public List<AlbumItemThumbnailModel> selectedThumbnails = new ArrayList<>();
    public AlbumPresenter dataSource;
    /**
     * Set by confirmSelection and reused by updateSelection.
     */
    public ArrayList<AlbumItemThumbnailModel> currentThumbnails;


    public AlbumManager2() {
        dataSource = AlbumPresenterProvider.getPresenter();
    }

    public static AlbumManager2 getInstance() {
        if (instance == null) {
            instance = new AlbumManager2();
        }
        return instance;
    }


    /**
     * Removes only the first thumbnail whose path equals the item's path; empty lists, a null item
     * or no match leave the list unchanged.
     */
    public final void removeThumbnailFromList(List<AlbumItemThumbnailModel> items, AlbumItemThumbnailModel item) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (item == null){
            return;
        }
        int currentIndex = indexOfThumbnail(items, item);
        if (currentIndex < 0 || currentIndex >= items.size()) {
            return;
        }
        items.remove(currentIndex);
    }

    /**
     * Removes the first videoTimes entry whose name equals the item path. When isdel is true it
     * also deletes the file itself in the background. The SD card is forced when the config's
     * flagI is set and a card is present.
     */
    public final void removeFromVideoTimes(AlbumItemThumbnailModel item, boolean isdel) {
        if (item == null){
            return;
        }
        //在视频时间戳序列尝试删除视频
        boolean isRemoveVideo = false;
        int removeIndex = 0;
        for (int i = 0; i < videoTimes.size(); i++) {
            if (videoTimes.get(i).getVideoName() == null || videoTimes.get(i).getVideoName().isEmpty() || !videoTimes.get(i).getVideoName().equals(item.getPath())){
                continue;
            }
            // 获取删除的视频索引
            isRemoveVideo = true;
            removeIndex = i;
            break;
        }
        if (isRemoveVideo && videoTimes.size()>removeIndex){
            videoTimes.remove(removeIndex);
        }

        if (isdel) {
            Logger.debug(TAG, "albumBean.path = " + item.getPath());
            boolean forceDeleteSdCard = AppConfigManager.getInstance().toParam().flagI && StoragePaths.hasSdCard(context);
            MediaFileUtils.deleteFileInBackground(context, item.getPath(), forceDeleteSdCard);
        }
    }

    /**
     * Matches by path, not identity. The counter is bumped before the null and empty-path checks,
     * so the returned value is the real list position. For example, [null, a, b] searched for b's
     * path gives 2.
     */
    public int indexOfSelectedThumbnail(AlbumItemThumbnailModel item) {
        if (item == null) {
            return -1;
        }
        if (selectedThumbnails == null || selectedThumbnails.size() == 0) {
            return -1;
        }
        String itemPath = item.getPath();
        if (itemPath == null || itemPath.isEmpty()) {
            return -1;
        }
        int currentIndex = -1;
        for (AlbumItemThumbnailModel copyItem : selectedThumbnails) {
            currentIndex += 1;
            if (copyItem == null) {
                continue;
            }
            String copyItemPath = copyItem.getPath();
            if (copyItemPath == null || copyItemPath.isEmpty()) {
                continue;
            }
            if (!itemPath.equals(copyItemPath)) {
                continue;
            }
            return currentIndex;
        }
        return -1;
    }

    public int indexOfAlbumItem(AlbumItemModel item) {
        if (item == null) {
            return -1;
        }
        if (item.getAlbumItemThumbnailModel() == null) {
            return -1;
        }
        return indexOfSelectedThumbnail(item.getAlbumItemThumbnailModel());
    }


    /**
     * Does nothing until confirmSelection has set currentThumbnails. It passes isdel false, so the
     * same items are pruned from the lists but their files are not deleted.
     */
    public void updateSelection(int albumType, PickerCallback pickerCallback) {
        if (currentThumbnails == null) {
            return;
        }
        applyCheckedItems(currentThumbnails, false,albumType,pickerCallback);

    }


    /**
     * Scans allItems for checked thumbnails. With none, every live listener gets onEmpty and
     * nothing is removed. Otherwise the items go to dispatchItems with deletion enabled.
     */
    public void confirmSelection(int albumType, PickerCallback pickerCallback) {
        currentThumbnails = collectCheckedThumbnails();
        if (currentThumbnails == null) {
            return;
        }
        if (currentThumbnails.size() == 0) {
            if (listeners != null && listeners.size() > 0) {
                for (WeakReference<AlbumListener> ref : listeners) {
                    if (ref == null || ref.get() == null) {
                        continue;
                    }
                    ref.get().onEmpty();
                }
            }
            return;
        }
        dispatchItems(currentThumbnails, true, albumType, pickerCallback);
    }

    public ArrayList<AlbumItemThumbnailModel> collectCheckedThumbnails() {
        ArrayList<AlbumItemThumbnailModel> checkedThumbnails = new ArrayList<>();
        for (AlbumItemModel item : allItems) {
            if (item == null || item.getAlbumItemThumbnailModel() == null) {
                continue;
            }
            if (item.getAlbumItemThumbnailModel().isChecked()) {
                checkedThumbnails.add(item.getAlbumItemThumbnailModel());
            }
        }
        return checkedThumbnails;
    }


    /**
     * onLoaded and onCleared are fired from the presenter's load start and load finish callbacks,
     * and onUrisReady from notifyUrisReady.
     */
    public interface AlbumListener {
        void onEmpty();

        void onUrisReady(ArrayList<Uri> result);

        void onLoaded();

        void onCleared();
    }

    /**
     * The list is reset with the inverse of selected, so toggleSelection(true, 1) hides the check
     * marks on photo items and clears their checks. The result is then written back to the
     * presenter's image list. Album types other than 0, 1 and 2 reset allItems but push nothing
     * back.
     */
    public void toggleSelection(boolean selected, int albumType) {
        List<AlbumItemModel> items = getItemsByType(albumType);
        if (items == null) {
            return;
        }
        List<AlbumItemModel> updatedItems = resetSelection(items, !selected);
        if (updatedItems == null) {
            return;
        }
        if (albumType == 0) {
            dataSource.setAllItems(updatedItems);
        } else if (albumType == 1) {
            dataSource.setImageItems(updatedItems);
        } else if (albumType == 2) {
            dataSource.setVideoItems(updatedItems);
        }
    }

    /**
     * Works in place and returns the same list. Every thumbnail is unchecked and its check mark
     * shown or hidden by the argument. Entries with a title choose model get the same visibility
     * and are deselected.
     */
    public final List<AlbumItemModel> resetSelection(List<AlbumItemModel> items, boolean selected) {
        if (items == null) {
            return null;
        }
        for (AlbumItemModel copyItem : items) {
            if (copyItem == null) {
                continue;
            }
            if( copyItem.getAlbumItemTitleModel()!=null && copyItem.getAlbumItemTitleModel().getAlbumItemTitleChooseModel()!=null ){
                copyItem.getAlbumItemTitleModel().getAlbumItemTitleChooseModel().setVisible(selected);
                copyItem.getAlbumItemTitleModel().getAlbumItemTitleChooseModel().setSelected(false);
            }
            if (copyItem.getAlbumItemThumbnailModel() == null) {
                continue;
            }
            copyItem.getAlbumItemThumbnailModel().setChecked(false);
            copyItem.getAlbumItemThumbnailModel().setShowCheck(selected);
        }
        return items;
    }


    /**
     * 1 maps to photos and 2 to videos; every other value, 0 included, falls back to allItems.
     */
    public List<AlbumItemModel> getItemsByType(int albumType) {
        if (albumType == 1) {
            return getPhotoItems();
        }
        if (albumType == 2) {
            return getVideoItems();
        }
        return getAllItems();
    }

    public List<AlbumItemModel> getPhotoItems() {
        return photoItems;
    }

    public List<AlbumItemModel> getVideoItems() {
        return videoItems;
    }

    public List<AlbumItemModel> getAllItems() {
        return allItems;
    }

    public List<AlbumItemThumbnailModel> getSelectedThumbnails() {
        return selectedThumbnails;
    }

    /**
     * Same tab mapping as refreshData. A null presenter list or an unknown type keeps the previous
     * value.
     */
    public List<AlbumItemThumbnailModel> getSelectedThumbnailsByTab(int albumType) {
        if (albumType == 0) {
            if (dataSource.getAllThumbnails() != null) {
                selectedThumbnails = dataSource.getAllThumbnails();
            }
        } else if (albumType == 1) {
            if (dataSource.getImageThumbnails() != null) {
                selectedThumbnails = dataSource.getImageThumbnails();
            }
        } else if (albumType == 2) {
            if (dataSource.getVideoThumbnails() != null) {
                selectedThumbnails = dataSource.getVideoThumbnails();
            }
        }
        return selectedThumbnails;
    }


    /**
     * Builds the storage path, on the SD card when flagI is set and a card exists, and gives up on
     * an empty path. The directory is created if it is missing. The load itself is done by the
     * presenter, which reports back through onLoadStarted and onLoadFinished.
     */
    public void loadData() {
        Logger.info(TAG, "读取数据---action---");
        boolean forceLoadSdCard = AppConfigManager.getInstance().toParam().flagI && StoragePaths.hasSdCard(context);
        String storagePath = StoragePaths.getStoragePath(context, forceLoadSdCard);
        if (storagePath == null || storagePath.isEmpty()) {
            return;
        }
        File file = new File(storagePath);
        if (!file.exists()) {
            // mkdir creates only the last path segment, and its result is not checked.
            file.mkdir();
        }
        String appStorageRoot = StoragePaths.getAppDcimDir();
        dataSource.load(context, storagePath, appStorageRoot, this);
    }

    /**
     * Each field keeps its old list when the presenter returns null. The tab-specific thumbnail
     * list then follows the same 0/1/2 mapping as getSelectedThumbnailsByTab.
     */
    public void refreshData(int albumType) {
        if (dataSource.getAllItems() != null) {
            allItems = dataSource.getAllItems();
        }
        if (dataSource.getVideoItems() != null) {
            videoItems = dataSource.getVideoItems();
        }
        if (dataSource.getImageItems() != null) {
            photoItems = dataSource.getImageItems();
        }

        if (albumType == 0) {
            if (dataSource.getAllThumbnails() != null) {
                selectedThumbnails = dataSource.getAllThumbnails();
            }
        } else if (albumType == 1) {
            if (dataSource.getImageThumbnails() != null) {
                selectedThumbnails = dataSource.getImageThumbnails();
            }
        } else if (albumType == 2) {
            if (dataSource.getVideoThumbnails() != null) {
                selectedThumbnails = dataSource.getVideoThumbnails();
            }
        }
    }

    /**
     * Forwards to each live listener's onLoaded.
     */
    @Override
    public void onLoadStarted() {
        if (listeners != null && listeners.size() > 0) {
            for (WeakReference<AlbumListener> ref : listeners) {
                if (ref == null || ref.get() == null) {
                    continue;
                }
                ref.get().onLoaded();
            }
        }
    }

    /**
     * Forwards to each live listener's onCleared.
     */
    @Override
    public void onLoadFinished() {
        if (listeners != null && listeners.size() > 0) {
            for (WeakReference<AlbumListener> ref : listeners) {
                if (ref == null || ref.get() == null) {
                    continue;
                }
                ref.get().onCleared();
            }
        }
    }

    public void addListener(AlbumListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes the most recently added entry whatever listener it holds, so add and pop calls must
     * pair up in stack order.
     */
    public void popListener() {
        if (listeners != null && listeners.size() > 0) {
            listeners.remove(listeners.size() - 1);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Like indexOfSelectedThumbnail, but it compares against each item's thumbnail. Items with no
     * thumbnail are counted in the index but never match.
     */
    public final int indexOfItem(List<AlbumItemModel> items, AlbumItemThumbnailModel item) {
        if (items == null || items.size() == 0) {
            return -1;
        }
        if (item == null) {
            return -1;
        }
        String itemPath = item.getPath();
        if (itemPath == null || itemPath.isEmpty()) {
            return -1;
        }
        int currentIndex = -1;
        for (AlbumItemModel copyItem : items) {
            currentIndex += 1;
            if (copyItem == null) {
                continue;
            }
            AlbumItemThumbnailModel copyThumbnail = copyItem.getAlbumItemThumbnailModel();
            if (copyThumbnail == null) {
                continue;
            }
            String copyItemPath = copyThumbnail.getPath();
            if (copyItemPath == null || copyItemPath.isEmpty()) {
                continue;
            }
            if (!itemPath.equals(copyItemPath)) {
                continue;
            }
            return currentIndex;
        }
        return -1;
    }

    /**
     * Unlike the item search, elements are not null-checked before getPath is called.
     */
    public final int indexOfThumbnail(List<AlbumItemThumbnailModel> items, AlbumItemThumbnailModel item) {
        if (items == null || items.size() == 0) {
            return -1;
        }
        if (item == null) {
            return -1;
        }
        String itemPath = item.getPath();
        if (itemPath == null || itemPath.isEmpty()) {
            return -1;
        }
        int currentIndex = -1;
        for (AlbumItemThumbnailModel copyThumbnail : items) {
            currentIndex += 1;
            String copyItemPath = copyThumbnail.getPath();
            if (copyItemPath == null || copyItemPath.isEmpty()) {
                continue;
            }
            if (!itemPath.equals(copyItemPath)) {
                continue;
            }
            return currentIndex;
        }
        return -1;
    }

    /**
     * After the match is removed, isDateUnique checks whether any remaining thumbnail shares its
     * date. If none does, the entry just before the removed position is also dropped. For example,
     * [X, photo(date A)] with the photo removed leaves [X]; no date A remains, so index 0 is
     * removed as well. A match at index 0 has no preceding entry, so nothing more is removed.
     */
    public final void removeItemFromList(List<AlbumItemModel> items, AlbumItemThumbnailModel item) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (item == null) {
            return;
        }
        int currentIndex = indexOfItem(items, item);
        if (currentIndex < 0 || currentIndex >= items.size()) {
            return;
        }

        items.remove(currentIndex);

        // The check must run after the removal, or the removed item would always match its own
        // date.
        boolean dateUnique = isDateUnique(items, item);
        if (dateUnique) {
            int removeIndex = currentIndex - 1;
            if (removeIndex < 0 || removeIndex >= items.size()) {
                return;
            }
            items.remove(removeIndex);
        }
    }

    /**
     * Returns true for a null list or item. Entries without a thumbnail model never count as
     * sharing the date.
     */
    public final boolean isDateUnique(List<AlbumItemModel> items, AlbumItemThumbnailModel item) {
        if (items == null) {
            return true;
        }
        if (item == null) {
            return true;
        }
        boolean dateUnique = true; //当前的日期是否唯一
        for (AlbumItemModel item1 : items) {
            if (item1 == null) {
                continue;
            }
            AlbumItemThumbnailModel copyItemThumbnail = item1.getAlbumItemThumbnailModel();
            if (copyItemThumbnail == null) {
                continue;
            }

            if (copyItemThumbnail.getDate() != item.getDate()) {
                continue;
            }
            dateUnique = false;
            break;
        }
        return dateUnique;
    }

    /**
     * Works directly on the lists returned by the presenter. Each item is dropped from videoTimes
     * and allItems, from the image or video lists by its album type, and from the all-thumbnails
     * list. After that, the first remaining path, or an empty string, is saved as the camera
     * thumbnail path.
     */
    public void applyCheckedItems(ArrayList<AlbumItemThumbnailModel> items, boolean isdel, int albumType, PickerCallback pickerCallback) {
        if (items == null || items.size() == 0) {
            return;
        }

        List<AlbumItemModel> allItems = dataSource.getAllItems();
        List<AlbumItemModel> imageItems = dataSource.getImageItems();
        List<AlbumItemModel> videoItems = dataSource.getVideoItems();

        List<AlbumItemThumbnailModel> allThumbnails = dataSource.getAllThumbnails();
        List<AlbumItemThumbnailModel> imageThumbnails = dataSource.getImageThumbnails();
        List<AlbumItemThumbnailModel> videoThumbnails = dataSource.getVideoThumbnails();

        for (int i = 0; i < items.size(); i++) {
            AlbumItemThumbnailModel albumBean = items.get(i);
            if (albumBean == null) {
                continue;
            }

            removeFromVideoTimes(albumBean, isdel);
            removeItemFromList(allItems, albumBean);
            if (albumBean.getAlbumType() == 1) {
                removeItemFromList(imageItems, albumBean);
                removeThumbnailFromList(imageThumbnails, albumBean);
            } else if (albumBean.getAlbumType() == 2) {
                removeItemFromList(videoItems, albumBean);
                removeThumbnailFromList(videoThumbnails, albumBean);
            }
            removeThumbnailFromList(allThumbnails, albumBean);
        }
        // Types other than 0, 1 and 2 leave selectedThumbnails as it was.
        if (albumType == 0) {
            selectedThumbnails = allThumbnails;
        }else if (albumType == 1) {
            selectedThumbnails = imageThumbnails;
        }else if (albumType == 2) {
            selectedThumbnails = videoThumbnails;
        }
        String thumbnailUri = "";
        if (allThumbnails.size() > 0) {
            thumbnailUri = allThumbnails.get(0).getPath();
        }

        FileSaver.saveThumbnailPath(context,thumbnailUri);

        // The broadcast and the callback happen only with a callback; the path is saved either
        // way.
        if (pickerCallback != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("thumbnailPath", thumbnailUri);
            intent.setAction("Key_CameraActivity_View_CameraBottom_Thumbnail_Update");
            intent.putExtras(bundle);
            NotificationRegistrar.sendIntent(context,intent);

            pickerCallback.onPathPicked(thumbnailUri);
        }
    }

    /**
     * On API 30 and later nothing is removed or deleted here; listeners only receive URIs. Below
     * that, applyCheckedItems prunes the lists and deletes the files when isdel is true.
     */
    public void dispatchItems(ArrayList<AlbumItemThumbnailModel> items, boolean isdel, int albumType, PickerCallback pickerCallback) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (SdkVersion.isSdkAtLeast30()) {
            notifyUrisReady(items);
        } else {
            applyCheckedItems(items, isdel, albumType, pickerCallback);
        }
    }

    /**
     * Paths with no media URI are dropped, so listeners may get fewer URIs than items, or an empty
     * list.
     */
    public final void notifyUrisReady(ArrayList<AlbumItemThumbnailModel> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            AlbumItemThumbnailModel item = items.get(i);
            if (item == null) {
                continue;
            }
            Uri uri = FileSaver.findMediaUri(context, item.getPath());
            if (uri != null) {
                uris.add(uri);
            }
        }
        if (listeners != null && listeners.size() > 0) {
            for (WeakReference<AlbumListener> ref : listeners) {
                if (ref == null || ref.get() == null) {
                    continue;
                }
                ref.get().onUrisReady(uris);
            }
        }
    }

}
