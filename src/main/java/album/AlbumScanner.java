/*
 * Finds JPEG images and MP4 videos in up to two folders through MediaStore and builds the lists an
 * album screen shows. scan runs the queries on an RxJava io thread and merges and sorts the
 * results newest first by realDate. It assigns the three thumbnail lists there and posts
 * buildItems to the main looper to rebuild the three item lists, in which each day gets one shared
 * header row. Start and completion are reported to a weakly held ScanListener on the main looper.
 * While videos load, entries without a positive duration are left out and handed to
 * processPendingVideos, which deletes them.
 */
package album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.buffer.LogUtils;

import app.common.DateUtils;
import app.util.FileUtils;
import app.common.FileUtils2;

import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

public class AlbumScanner {
    public static final String TAG = "a";
    public static AlbumScanner instance;
    /**
     * The thumbnail lists stay null until a scan has run and are replaced by new lists on each
     * scan, so holders must re-read them after completion.
     */
    public List<AlbumItemThumbnailModel> imageThumbnails;
    public List<AlbumItemThumbnailModel> videoThumbnails;
    public List<AlbumItemThumbnailModel> allThumbnails;
    /**
     * The item lists are created once and then only cleared and refilled, so references handed out
     * earlier see each rebuild.
     */
    public List<AlbumItemModel> items = new ArrayList<>();
    public List<AlbumItemModel> imageItems = new ArrayList<>();
    public List<AlbumItemModel> videoItems = new ArrayList<>();

    /**
     * Paths of videos whose MediaStore duration is not positive, cleared at the start of each
     * loadVideos pass.
     */
    public List<String> pendingVideoPaths = new ArrayList<>();
    /**
     * Columns read by loadImages.
     */
    public final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
    };
    /**
     * Columns read by loadVideos; DATE_TAKEN is already in milliseconds and DURATION decides
     * whether a video is kept.
     */
    public final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            android.provider.MediaStore.Video.Media.DURATION,
    };
    /**
     * Weak so a running scan does not keep its caller alive; each scan call replaces it.
     */
    public WeakReference<ScanListener> listener;

    public AlbumScanner() {
    }

    /**
     * Lazily created shared instance, the one AlbumPresenterProvider passes to the presenter.
     */
    public static AlbumScanner getInstance() {
        if (instance == null) {
            instance = new AlbumScanner();
        }
        return instance;
    }

    public interface ScanListener {
        void onScanStart();

        void onScanComplete();
    }

    /**
     * Expects thumbnails already sorted newest first, so that equal date values sit together. Each
     * change of date starts a header row, which is added to items and to the list of the first
     * item's type. The same header object is added to the other type's list the first time an item
     * of that type appears in the day, so a day appears in imageItems or videoItems only if it has
     * items of that kind.
     */
    public final void buildItems(List<AlbumItemThumbnailModel> thumbnails) {
        items.clear();
        videoItems.clear();
        imageItems.clear();
        // isNext marks that the current day's header may still be added to one more list; the two
        // flags record which per-type list already has it.
        boolean isNext = false;
        boolean videoTitleInserted = false;
        boolean imageTitleInserted = false;

        long lastDate = 0;
        AlbumItemModel newTitle = null;
        for (AlbumItemThumbnailModel item : thumbnails) {
            // 是新的日期
            if (lastDate != item.date) {
                lastDate = item.date;
                isNext = true;
                newTitle = new AlbumItemModel();
                AlbumItemTitleModel title = new AlbumItemTitleModel();
                AlbumItemTitleChooseModel choose = new AlbumItemTitleChooseModel();
                title.saveDate = DateUtils.formatLocalizedDate(item.date);
                title.albumItemTitleChooseModel = choose;
                newTitle.albumItemTitleModel = title;
                items.add(newTitle);
                if (item.albumType == 2) {
                    videoItems.add(newTitle);
                    videoTitleInserted = true;
                    imageTitleInserted = false;
                } else if (item.albumType == 1) {
                    imageItems.add(newTitle);
                    imageTitleInserted = true;
                    videoTitleInserted = false;
                }
            }

            // 构建当前对象
            AlbumItemModel newItem = new AlbumItemModel();
            newItem.albumItemThumbnailModel = item;
            items.add(newItem);
            if (item.albumType == 2) {
                // 补上 Title
                if (isNext && !videoTitleInserted && newTitle != null) {
                    videoItems.add(newTitle);
                    isNext = false;
                }
                videoItems.add(newItem);
            } else if (item.albumType == 1) {
                // 补上 Title
                if (isNext && !imageTitleInserted && newTitle != null) {
                    imageItems.add(newTitle);
                    isNext = false;
                }
                imageItems.add(newItem);
            }
        }
    }

    /**
     * date is the value buildItems groups and labels by, and realDate orders the lists; both are
     * unboxed here, so neither may be null.
     */
    public final AlbumItemThumbnailModel createThumbnail(Long date, Long realDate, long duration, File file, boolean isImage) {
        AlbumItemThumbnailModel thumbnail = new AlbumItemThumbnailModel();
        thumbnail.date = date;
        thumbnail.realDate = realDate;
        thumbnail.duration = duration;
        thumbnail.path = file.getAbsolutePath();
        // 1 表示图片，2 表示视频
        thumbnail.albumType = isImage ? 1 : 2;
        return thumbnail;
    }

    /**
     * Returns at once; the work runs on an io thread and results arrive through listener.
     */
    public void scan(Context context, String firstFolder, String secondFolder, ScanListener listener) {
        this.listener = new WeakReference<>(listener);
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Posted so onScanStart runs on the main thread; the listener is read again there
                // because it may have been collected in the meantime.
                if (AlbumScanner.this.listener != null && AlbumScanner.this.listener.get() != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ScanListener current = AlbumScanner.this.listener.get();
                            if (current != null) {
                                current.onScanStart();
                            }
                        }
                    });
                }
                final List<AlbumItemThumbnailModel> thumbnails = new ArrayList<>();

                // 收集所有 item
                List<AlbumItemThumbnailModel> imageItems = new ArrayList<>(); // 图片
                List<AlbumItemThumbnailModel> videoItems = new ArrayList<>(); // 视频
                loadImages(context, firstFolder, imageItems);
                loadImages(context, secondFolder, imageItems);
                loadVideos(context, firstFolder, videoItems);
                loadVideos(context, secondFolder, videoItems);
                // Images go in before videos, and because Collections.sort is stable, images stay
                // ahead of videos with the same realDate.
                thumbnails.addAll(imageItems);
                thumbnails.addAll(videoItems);

                // 时间排序
                sortByRealDate(thumbnails);

                // Posted to the main looper, where the UI reads these lists, so a refill never
                // overlaps a read or another scan's refill.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        buildItems(thumbnails);
                    }
                });

                // The thumbnail lists are assigned on the io thread before completion is
                // signalled, so they are in place when onScanComplete runs.
                allThumbnails = thumbnails;
                // The per-type lists are separate from the combined one and need their own sort.
                sortByRealDate(imageItems);
                AlbumScanner.this.imageThumbnails = imageItems;
                sortByRealDate(videoItems);
                AlbumScanner.this.videoThumbnails = videoItems;
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Object o) {
            }

            // An exception thrown in subscribe arrives here and is dropped, so onScanComplete is
            // not posted for that scan.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // This is posted after buildItems was posted, so on the main looper the item lists
                // are rebuilt before the listener hears of completion.
                if (AlbumScanner.this.listener != null && AlbumScanner.this.listener.get() != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ScanListener current = AlbumScanner.this.listener.get();
                            if (current != null) {
                                current.onScanComplete();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requires a completed scan because it walks the thumbnail lists, which are null before one.
     * Matching is by exact string against the absolute paths createThumbnail stored, and only the
     * first match in each list is removed.
     */
    public void removeFile(File file) {
        if (file == null) {
            return;
        }

        boolean isVideo = FileUtils.isVideoFile(file);
        boolean isImage = FileUtils.isImageFile(file);
        int index = 0;
        for (AlbumItemThumbnailModel item : allThumbnails) {
            if (item.path.equals(file.getPath())) {
                if (index < allThumbnails.size()) {
                    // Breaking right after the removal keeps the for-each iterator from advancing
                    // over the changed list, which would throw ConcurrentModificationException.
                    allThumbnails.remove(index);
                }
                break;
            }
            index++;
        }

        // FileUtils decides by file type which per-type list is also searched; a file matching
        // neither is removed only from the combined list.
        if (isImage) {
            index = 0;
            for (AlbumItemThumbnailModel item : imageThumbnails) {
                if (item.path.equals(file.getPath())) {
                    if (index < imageThumbnails.size()) {
                        imageThumbnails.remove(index);
                    }
                    break;
                }
                index++;
            }
        }

        if (isVideo) {
            index = 0;
            for (AlbumItemThumbnailModel item : videoThumbnails) {
                if (item.path.equals(file.getPath())) {
                    if (index < videoThumbnails.size()) {
                        videoThumbnails.remove(index);
                    }
                    break;
                }
                index++;
            }
        }

        for (AlbumItemModel item : items) {

        }
    }

    /**
     * 时间降序
     */
    public final void sortByRealDate(List<AlbumItemThumbnailModel> items) {
        // Comparing explicitly avoids the int overflow that subtracting millisecond timestamps and
        // casting would cause; equal values compare as 0.
        Collections.sort(items, new Comparator<AlbumItemThumbnailModel>() {
            @Override
            public int compare(AlbumItemThumbnailModel o1, AlbumItemThumbnailModel o2) {
                // 降序排序
                if (o1.realDate > o2.realDate) {
                    return -1;
                } else if (o1.realDate == o2.realDate) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Getters return the live lists, not copies, so the presenter's inserts and this class's
     * removals act on the same objects.
     */
    public List<AlbumItemThumbnailModel> getAllThumbnails() {
        return allThumbnails;
    }

    public List<AlbumItemModel> getItems() {
        return items;
    }

    public List<AlbumItemThumbnailModel> getImageThumbnails() {
        return imageThumbnails;
    }

    public List<AlbumItemModel> getImageItems() {
        return imageItems;
    }

    public List<AlbumItemThumbnailModel> getVideoThumbnails() {
        return videoThumbnails;
    }

    public List<AlbumItemModel> getVideoItems() {
        return videoItems;
    }

    /**
     * Any failure counts as zero: an empty path, a source the retriever cannot open, or a missing
     * duration, because Long.valueOf on null throws NumberFormatException.
     */
    public final boolean isZeroDuration(String videoPath) {
        if (videoPath == null || videoPath.isEmpty()) {
            return true;
        }

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            Long mediaMetadata = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            return mediaMetadata <= 0;
        } catch (Exception e) {
            LogUtils.debug(TAG, "Exception : " + e.getMessage());
            return true;
        }
    }

    /**
     * Appends and never clears, so calls for two folders fill one list; any null context, folder
     * or list, and an empty folder, make it do nothing.
     */
    public final void loadImages(Context context, String folder, List<AlbumItemThumbnailModel> outputList) {
        if (context == null) {
            return;
        } else if (folder == null || folder.isEmpty() ) {
            return;
        } else if (outputList == null) {
            return;
        }

        String newFolder = folder;

        // 确保我们有一个目录路径
        if (folder.lastIndexOf(File.separator) != folder.length() - 1) {
            newFolder += File.separator;
        }
        String[] selectionArgs = new String[]{
                "image/jpeg",
                newFolder + "%.jpg"
        };

        // The SQL order does not decide the final order, since scan re-sorts by realDate.
        Cursor imagesCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                MediaStore.Images.Media.MIME_TYPE + " =? and " +
                        MediaStore.Images.Media.DATA + " like ?",
                selectionArgs,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (imagesCursor == null) {
            return;
        }
        while (imagesCursor.moveToNext()) {
            int dataColumnIndex = imagesCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int id = imagesCursor.getInt(dataColumnIndex);
            int pathColumnIndex = imagesCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = imagesCursor.getString(pathColumnIndex);
            File file = new File(path);
            // Rows whose file is gone from disk, and files FileUtils2 does not accept as JPEG, are
            // skipped.
            if (!file.exists()) {
                continue;
            }

            Uri albumUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendPath(Integer.toString(id)).build();
            String uriString = albumUri.toString();
            if (uriString.isEmpty() || !FileUtils2.isJpgFile(file)) {
                continue;
            }

            int realdateColumnIndex = imagesCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            // DATE_ADDED is in seconds, so it is scaled to milliseconds to match the video dates.
            Long realdate = imagesCursor.getLong(realdateColumnIndex) * 1000L;

            outputList.add(createThumbnail(DateUtils.extractDateMillis(realdate),
                    realdate, 0L, file, true));
        }

        imagesCursor.close();
    }

    /**
     * Same guards and folder handling as loadImages, but for video/mp4 rows matching folder plus
     * "%.mp4".
     */
    public final void loadVideos(Context context, String folder, List<AlbumItemThumbnailModel> outputList) {
        if (context == null) {
            return;
        } else if (folder == null || folder.isEmpty() ) {
            return;
        } else if (outputList == null) {
            return;
        }

        String newFolder = folder;
        // 确保我们有一个目录路径
        if (folder.lastIndexOf(File.separator) != folder.length() - 1) {
            newFolder += File.separator;
        }

        String[] selectionArgs = new String[]{
                "video/mp4",
                newFolder + "%.mp4"
        };

        Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_PROJECTION,
                MediaStore.Video.Media.MIME_TYPE + " =? and " +
                        MediaStore.Video.Media.DATA + " like ?",
                selectionArgs,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (videoCursor == null) {
            return;
        }

        // Cleared per call so that processPendingVideos handles only the paths found in this
        // folder.
        pendingVideoPaths.clear();
        while (videoCursor.moveToNext()) {
            int dataColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int id = videoCursor.getInt(dataColumnIndex);
            int pathColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            String path = videoCursor.getString(pathColumnIndex);
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }

            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendPath(Integer.toString(id)).build();
            String uriString = videoUri.toString();
            if (uriString.isEmpty() || !FileUtils2.isMp4File(file)) {
                continue;
            }

            int dateColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
            Long realdate = videoCursor.getLong(dateColumnIndex);
            int durationColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            long duration = videoCursor.getLong(durationColumnIndex);
            // A video without a positive duration is not listed; its path goes to
            // processPendingVideos instead.
            if (duration <= 0) {
                pendingVideoPaths.add(path);
                continue;
            }
            outputList.add(createThumbnail(DateUtils.extractDateMillis(realdate),
                    realdate, duration, file, false));
        }

        // The cursor is closed before processPendingVideos runs its own queries and deletions.
        videoCursor.close();

        // 时长异常的视频需要处理
        processPendingVideos(context);
    }

    /**
     * Looks up each pending path by its full path in DATA, for example "/a/b/c.mp4". When a row
     * is found, the first match is deleted through the resolver.
     */
    public final void processPendingVideos(Context context) {
        // Nothing to do when every video had a positive duration.
        if (pendingVideoPaths.isEmpty()) {
            return;
        }

        for (String path : pendingVideoPaths) {
            String[] selectionArgs = new String[]{path};

            final ContentResolver contentResolver = context.getContentResolver();
            Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri queryUri = null;

            Cursor cursor = contentResolver.query(
                    contentUri,
                    null,
                    MediaStore.Video.Media.DATA + "=?",
                    selectionArgs,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                long videoId = cursor.getLong(idIndex);

                // 构建 Uri
                queryUri = ContentUris.withAppendedId(contentUri, videoId);
                LogUtils.debug(TAG, "查询到的 Uri = " + queryUri.toString());

                cursor.close();
            }

            if (queryUri != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // 仅在 Android 11 以下删除
                    int row = contentResolver.delete(queryUri, null, null);
                    LogUtils.debug(TAG, "删除 uri = $uri 结果 row = $row");
                }
            } else {
                // When MediaStore has no row for the path, the file is deleted straight from disk,
                // and only if it is a regular file.
                File file = new File(path);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

}
