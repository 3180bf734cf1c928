/*
 * Passes load requests to an AlbumManager, registering itself as the manager's listener, and
 * relays the start and finish of each load to a weakly held PresenterListener. After a load, a
 * file removal or an added item, it copies the manager's six list references into its own fields,
 * so its getters return the same list objects the manager holds. addItem inserts one row into the
 * manager's grouped and thumbnail lists at its date position and adds a title row when the item's
 * day has none.
 */
package album.camera;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import app.util.DateFormatUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumPresenter implements AlbumManager.Listener {
    /**
     * Both callbacks arrive on the main thread, because the manager posts them there and this
     * presenter forwards them directly.
     */
    public interface PresenterListener {
        void onLoadStarted();

        void onLoadFinished();
    }

    /**
     * 相册数据管理器
     */
    public final AlbumManager manager;

    /**
     * Held weakly; callbacks are dropped once the listener has been collected.
     */
    public WeakReference<PresenterListener> listenerRef;

    public static AlbumPresenter instance;

    /**
     * After a load these point at the manager's own lists, so changes made through either object
     * show in both.
     */
    public List<AlbumItemModel> allItems, videoItems, imageItems;

    public List<AlbumItemThumbnailModel> allThumbnails, imageThumbnails, videoThumbnails;

    public AlbumPresenter(@NonNull AlbumManager manager) {
        this.manager = manager;
    }

    /**
     * The manager argument is used only on the first call; later calls return the existing
     * presenter whatever manager is passed.
     */
    public static AlbumPresenter getInstance(AlbumManager manager) {
        if (instance == null) {
            instance = new AlbumPresenter(manager);
        }
        return instance;
    }

    public void load(Context context, String imagePath, String videoPath, PresenterListener listener) {
        // Replaces the listener of any earlier call; the manager itself is told to call back this
        // presenter.
        listenerRef = new WeakReference<>(listener);
        // 加载媒体库
        manager.loadAlbums(context, imagePath, videoPath, this);
    }

    @Override
    public void onLoadStarted() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLoadStarted();
        }
    }

    @Override
    public void onLoadFinished() {
        // Runs after the manager's grouping Runnable on the main looper, so the item lists are
        // already refilled when they are read.
        allItems = manager.getAllItems();
        imageItems = manager.getImageItems();
        videoItems = manager.getVideoItems();

        allThumbnails = manager.getAllThumbnails();
        imageThumbnails = manager.getImageThumbnails();
        videoThumbnails = manager.getVideoThumbnails();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLoadFinished();
        }
    }

    public void onFileRemoved(String url) {
        // An empty or null url is ignored.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (manager == null) {
            return;
        }

        File f = new File(url);

        // Only a file that still exists on disk is removed from the lists, so this must be called
        // before the file is deleted.
        if (f.exists()) {
            manager.removeFile(f);

            allItems = manager.getAllItems();
            imageItems = manager.getImageItems();
            videoItems = manager.getVideoItems();

            allThumbnails = manager.getAllThumbnails();
            imageThumbnails = manager.getImageThumbnails();
            videoThumbnails = manager.getVideoThumbnails();
        }

    }

    public List<AlbumItemModel> getAllItems() {
        return allItems;
    }

    public List<AlbumItemModel> getImageItems() {
        return imageItems;
    }

    public List<AlbumItemThumbnailModel> getAllThumbnails() {
        return allThumbnails;
    }

    public List<AlbumItemThumbnailModel> getImageThumbnails() {
        return imageThumbnails;
    }

    public List<AlbumItemThumbnailModel> getVideoThumbnails() {
        return videoThumbnails;
    }

    public List<AlbumItemModel> getVideoItems() {
        return videoItems;
    }

    /**
     * Setters change only this presenter's references; the manager's lists are left untouched.
     */
    public void setAllItems(List<AlbumItemModel> allItems) {
        this.allItems = allItems;
    }

    public void setImageItems(List<AlbumItemModel> imageItems) {
        this.imageItems = imageItems;
    }

    public void setAllThumbnails(List<AlbumItemThumbnailModel> allThumbnails) {
        this.allThumbnails = allThumbnails;
    }

    public void setImageThumbnails(List<AlbumItemThumbnailModel> imageThumbnails) {
        this.imageThumbnails = imageThumbnails;
    }

    public void setVideoThumbnails(List<AlbumItemThumbnailModel> videoThumbnails) {
        this.videoThumbnails = videoThumbnails;
    }

    public void setVideoItems(List<AlbumItemModel> videoItems) {
        this.videoItems = videoItems;
    }

    /**
     * A model without a thumbnail is not inserted; the references are still refreshed from the
     * manager.
     */
    public void addItem(AlbumItemModel model) {
        if (model == null) {
            return;
        }
        AlbumItemThumbnailModel thumbnail = model.getAlbumItemThumbnailModel();
        if (thumbnail != null) {
            // Inserted into the all list for every type, and into the per-type lists only for type
            // 1 or 2.
            insertItem(manager.getAllItems(), model);
            // 类型 1 为图片，2 为视频
            if (thumbnail.getAlbumType() == 1) {
                insertItem(manager.getImageItems(), model);
                if (manager.getImageThumbnails() != null) {
                    insertThumbnail(manager.getImageThumbnails(), thumbnail);
                }
            } else if (thumbnail.getAlbumType() == 2) {
                insertItem(manager.getVideoItems(), model);
                if (manager.getVideoThumbnails() != null) {
                    insertThumbnail(manager.getVideoThumbnails(), thumbnail);
                }
            }
            if (manager.getAllThumbnails() != null) {
                insertThumbnail(manager.getAllThumbnails(), thumbnail);
            }
        }

        allItems = manager.getAllItems();
        imageItems = manager.getImageItems();
        videoItems = manager.getVideoItems();

        allThumbnails = manager.getAllThumbnails();
        imageThumbnails = manager.getImageThumbnails();
        videoThumbnails = manager.getVideoThumbnails();
    }

    /**
     * Walks the list up to the first thumbnail whose realDate is not newer than the new one,
     * noting on the way whether a title with the same formatted day already exists. Example:
     * [T(D1), a(200)] with a new item at 300 on day D3 stops at a, index 1; the new title goes to
     * index 0 and the item to index 1, giving [T(D3), new, T(D1), a].
     */
    public final void insertItem(List<AlbumItemModel> items, AlbumItemModel item) {
        if (items == null || item == null) {
            return;
        }
        if (!items.isEmpty()) {
            // The item must carry a thumbnail; addItem only calls this when it does.
            AlbumItemThumbnailModel thumbnailModel = item.getAlbumItemThumbnailModel();

            // 如果集合中还没有，就加入日期分割符（日期不同时）
            String date = DateFormatUtils.formatLocaleDateChinese(thumbnailModel.getDate());
            long realDate = thumbnailModel.getRealDate();
            int index = 0;
            boolean needAddTitle = true;
            for (AlbumItemModel temp : items) {
                if (temp == null) {
                    continue;
                }
                AlbumItemTitleModel dateModel = temp.getAlbumItemTitleModel();
                if (dateModel != null) {
                    if (date.equals(dateModel.getSaveDate())) {
                        needAddTitle = false;
                    }
                }

                AlbumItemThumbnailModel thumbnailModelTemp = temp.getAlbumItemThumbnailModel();
                if (thumbnailModelTemp != null) {
                    // Equal realDate stops the walk too, so the new item goes before an existing
                    // one with the same time.
                    if (realDate >= thumbnailModelTemp.getRealDate()) {
                        break;
                    }
                }
                index++;
            }
            // No older thumbnail was found, so a title and the item are appended at the end, even
            // when a title for that day is already earlier in the list.
            if (index >= items.size()) {
                AlbumItemModel dateItem = new AlbumItemModel();
                AlbumItemTitleModel dateModel = new AlbumItemTitleModel();
                dateModel.setSaveDate(DateFormatUtils.formatLocaleDateChinese(item.getAlbumItemThumbnailModel().getDate()));
                dateItem.setAlbumItemTitleModel(dateModel);
                items.add(dateItem);
                items.add(item);
            } else {
                // Example with no new title: [T(D2), a(200), T(D1), b(100)] and a new item at 150
                // on D1 finds T(D1) before stopping at b, index 3, so only the item is inserted
                // and the list becomes [T(D2), a, T(D1), new, b].
                if (needAddTitle) {
                    AlbumItemModel dateItem = new AlbumItemModel();
                    AlbumItemTitleModel dateModel = new AlbumItemTitleModel();
                    dateModel.setSaveDate(DateFormatUtils.formatLocaleDateChinese(item.getAlbumItemThumbnailModel().getDate()));
                    dateItem.setAlbumItemTitleModel(dateModel);
                    items.add(index - 1, dateItem);
                }
                items.add(index, item);
            }
        } else {
            // An empty list gets a title followed by the item.
            AlbumItemModel dateItem = new AlbumItemModel();
            AlbumItemTitleModel dateModel = new AlbumItemTitleModel();
            dateModel.setSaveDate(DateFormatUtils.formatLocaleDateChinese(item.getAlbumItemThumbnailModel().getDate()));
            dateItem.setAlbumItemTitleModel(dateModel);
            items.add(dateItem);
            items.add(item);
        }
    }

    /**
     * Keeps the list newest first by inserting before the first entry that is strictly older;
     * among equal times the new one goes last. Example: [300, 200, 100] with 200 gives index 2, so
     * the list becomes [300, 200, 200, 100].
     */
    public final void insertThumbnail(List<AlbumItemThumbnailModel> thumbnails, AlbumItemThumbnailModel thumbnail) {
        if (thumbnails == null || thumbnail == null) {
            return;
        }

        int index = 0;
        for (AlbumItemThumbnailModel temp : thumbnails) {
            if (!(thumbnail.getRealDate() > temp.getRealDate())) {
                index++;
            } else {
                break;
            }
        }
        // index equals size when no entry is older, and then the thumbnail is appended.
        if (index < thumbnails.size()) {
            thumbnails.add(index, thumbnail);
        } else {
            thumbnails.add(thumbnail);
        }
    }


}
