/*
 * Keeps the album lists that the UI reads in step with AlbumScanner. startScan passes the scan to
 * the scanner with this object as its ScanListener. The scanner's start and finish events are
 * forwarded to a weakly held PresenterListener, and on finish the six list fields are re-read from
 * the scanner. addItem and removeFile change the scanner's own lists in place and then re-read the
 * same six references, so presenter and scanner work on one set of list objects. The getters and
 * setters only read or replace those fields.
 */
package album;

import android.content.Context;

import androidx.annotation.NonNull;

import app.common.DateUtils;

import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumPresenter implements AlbumScanner.ScanListener {
    /**
     * Filled lazily by getInstance and null until its first call.
     */
    public static AlbumPresenter instance;
    /**
     * Each list field holds the object the matching scanner getter returned at the last refresh,
     * not a copy, and stays null until the first refresh or setter call.
     */
    public List<AlbumItemThumbnailModel> imageThumbnails;
    public List<AlbumItemThumbnailModel> videoThumbnails;
    public List<AlbumItemThumbnailModel> allThumbnails;
    public List<AlbumItemModel> items;
    public List<AlbumItemModel> imageItems;
    public List<AlbumItemModel> videoItems;
    public final AlbumScanner scanner;
    /**
     * Held weakly so the presenter does not keep its listener alive; once it is collected, start
     * and finish events are dropped.
     */
    public WeakReference<PresenterListener> scannerRef;

    public AlbumPresenter(@NonNull AlbumScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * Lazy singleton: only the first call's scanner is used, and later calls return that same
     * instance and ignore their argument.
     */
    public static AlbumPresenter getInstance(AlbumScanner scanner) {
        if (instance == null) {
            instance = new AlbumPresenter(scanner);
        }
        return instance;
    }

    public interface PresenterListener {
        void onScanStarted();
        void onScanFinished();
    }

    @Override
    public void onScanComplete() {
        // Runs on the main thread, posted there by AlbumScanner after its thumbnail lists were
        // assigned and after buildItems was posted, so the references read here are the finished
        // ones.
        this.items = scanner.getItems();;
        this.imageItems = scanner.getImageItems();;
        this.videoItems = scanner.getVideoItems();
        this.allThumbnails = scanner.getAllThumbnails();
        this.imageThumbnails = scanner.getImageThumbnails();
        this.videoThumbnails = scanner.getVideoThumbnails();
        if (scannerRef != null && scannerRef.get() != null) {
            scannerRef.get().onScanFinished();
        }
    }

    @Override
    public void onScanStart() {
        // Forwards the scanner's start event; nothing happens when no listener was given or it has
        // been collected.
        if (scannerRef != null && scannerRef.get() != null) {
            scannerRef.get().onScanStarted();
        }
    }

    /**
     * An item without a thumbnail model is not inserted, but the references are still refreshed
     * below.
     */
    public void addItem(AlbumItemModel item) {
        if (item != null) {
            AlbumItemThumbnailModel thumbnail = item.albumItemThumbnailModel;
            if (thumbnail != null) {
                // Every item goes into the combined list; albumType 1 (image) or 2 (video) picks
                // the second list, and any other value leaves the item only in the combined lists.
                insertItemByDate(scanner.getItems(), item);
                if (thumbnail.albumType == 1) {
                    // 插入到图片集合并且按修改时间排序
                    insertItemByDate(scanner.getImageItems(), item);
                    // The scanner's thumbnail lists are null until a scan has run, so they are
                    // only updated after one.
                    if (scanner.getImageThumbnails() != null) {
                        insertThumbnail(scanner.getImageThumbnails(), thumbnail);
                    }
                } else if (thumbnail.albumType == 2) {
                    // 插入到视频集合并且按修改时间排序
                    insertItemByDate(scanner.getVideoItems(), item);
                    if (scanner.getVideoThumbnails() != null) {
                        insertThumbnail(scanner.getVideoThumbnails(), thumbnail);
                    }
                }
                if (scanner.getAllThumbnails() != null) {
                    insertThumbnail(scanner.getAllThumbnails(), thumbnail);
                }
            }

            // Re-read so these fields match the scanner even if they were never set before this
            // call.
            this.items = scanner.getItems();;
            this.imageItems = scanner.getImageItems();;
            this.videoItems = scanner.getVideoItems();
            this.allThumbnails = scanner.getAllThumbnails();
            this.imageThumbnails = scanner.getImageThumbnails();
            this.videoThumbnails = scanner.getVideoThumbnails();
        }
    }

    public List<AlbumItemModel> getItems() {
        return items;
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
     * Expects a list in descending realDate order where each day starts with a header row (a title
     * model) followed by its items, as buildItems produces. The loop counts rows until the first
     * item whose realDate is not later than the new one, and notes whether a header with the new
     * item's day text was passed on the way. Null lists or items are ignored.
     */
    public final void insertItemByDate(List<AlbumItemModel> items, AlbumItemModel item) {
        if (items == null || item == null) {
            return;
        }

        // An empty list gets a header for the item's day followed by the item.
        if (items.isEmpty()) {
            // 先插入日期然后再插入对应的视频
            AlbumItemModel newTitle = new AlbumItemModel();
            AlbumItemTitleModel title = new AlbumItemTitleModel();
            title.saveDate = DateUtils.formatLocalizedDate(item.albumItemThumbnailModel.date);
            newTitle.albumItemTitleModel = title;
            items.add(newTitle);
            items.add(item);
        } else {
            int index = 0;
            boolean isNext = true;
            AlbumItemThumbnailModel itemThumbnail = item.albumItemThumbnailModel;
            String newSectionHeader = DateUtils.formatLocalizedDate(itemThumbnail.date);
            long newRealDate = itemThumbnail.realDate;
            for (AlbumItemModel currentItem : items) {
                if (currentItem == null) {
                    continue;
                }

                // 判断是否插入日期项
                if (currentItem.albumItemTitleModel != null) {
                    AlbumItemTitleModel title = currentItem.albumItemTitleModel;
                    if (newSectionHeader.equals(title.saveDate)) {
                        isNext = false;
                    }
                }

                // 判断是否插入数据项
                AlbumItemThumbnailModel currentItemThumbnail = currentItem.albumItemThumbnailModel;
                if (currentItemThumbnail != null) {
                    // Using >= places the new item ahead of existing items with the same realDate.
                    if (newRealDate >= currentItemThumbnail.realDate) {
                        break;
                    }
                }
                index++;
            }
            // Running off the end means every listed item is newer, so a header and the item are
            // appended.
            if (index >= items.size()
                    && item != null) {
                // 在列表最后一个子项日期之前 直接在后面插入 日期和其数据项
                AlbumItemModel tmp = new AlbumItemModel();
                AlbumItemTitleModel title = new AlbumItemTitleModel();
                title.saveDate = DateUtils.formatLocalizedDate(item.albumItemThumbnailModel.date);
                tmp.albumItemTitleModel = title;
                items.add(tmp);
                items.add(item);
            } else {
                // Example: for [H(day2), A 200, H(day1), B 100] and a new item at 150 from a third
                // day, the loop stops at B with index 3 and no matching header, so a header goes
                // to index 2 and the item to 3, giving [H(day2), A, H(new), C, H(day1), B]. A new
                // day-1 item at 150 instead finds H(day1), skips the header and lands between
                // H(day1) and B.
                if (isNext) {
                    // 插入一个新的日期和其数据项
                    AlbumItemModel tmp = new AlbumItemModel();
                    AlbumItemTitleModel title = new AlbumItemTitleModel();
                    title.saveDate = DateUtils.formatLocalizedDate(item.albumItemThumbnailModel.date);
                    tmp.albumItemTitleModel = title;
                    items.add(index - 1, tmp);
                }
                // 插入一个数据项
                items.add(index, item);
            }
        }
    }

    /**
     * Keeps a descending realDate list sorted: the new thumbnail goes before the first strictly
     * older entry, so it lands after entries with the same realDate. Example: [300, 200, 100] plus
     * 200 stops at index 2, giving [300, 200, 200, 100]; plus 50 passes every entry and is
     * appended.
     */
    public final void insertThumbnail(List<AlbumItemThumbnailModel> thumbnails, AlbumItemThumbnailModel thumbnail) {
        if (thumbnails == null || thumbnail == null) {
            return;
        }

        long newRealDate = thumbnail.realDate;
        int index = 0;
        for (AlbumItemThumbnailModel item : thumbnails) {
            if (newRealDate > item.realDate) {
                break;
            }
            index++;
        }

        if (index < thumbnails.size()) {
            thumbnails.add(index, thumbnail);
        } else {
            thumbnails.add(thumbnail);
        }
    }

    /**
     * The listener is stored before the scan starts because the scanner's callbacks into this
     * object read scannerRef.
     */
    public void startScan(Context context, String firstFolder, String secondFolder, PresenterListener listener) {
        scannerRef = new WeakReference<>(listener);
        scanner.scan(context, firstFolder, secondFolder, this);
    }

    /**
     * Null or empty paths and files no longer on disk are ignored; the scanner removes thumbnail
     * entries by matching this path.
     */
    public void removeFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        if (scanner != null) {
            File file = new File(path);
            if (file.exists()) {
                scanner.removeFile(file);

                this.items = scanner.getItems();;
                this.imageItems = scanner.getImageItems();;
                this.videoItems = scanner.getVideoItems();
                this.allThumbnails = scanner.getAllThumbnails();
                this.imageThumbnails = scanner.getImageThumbnails();
                this.videoThumbnails = scanner.getVideoThumbnails();
            }
        }
    }

    /**
     * Setters replace only the presenter's field and leave the scanner's lists as they were; the
     * next scan completion, addItem or removeFile overwrites the field again.
     */
    public void setItems(List<AlbumItemModel> items) {
        this.items = items;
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
}
