/*
 * Queries the MediaStore for JPEG images and MP4 videos under two directory paths and turns each
 * existing file into a thumbnail model. It keeps three newest-first thumbnail lists (all, images
 * only, videos only) and three grouped item lists in which a date title row comes before each
 * day's thumbnails. loadAlbums runs the scans on an RxJava io thread and publishes the thumbnail
 * lists from there. It posts the grouping and the listener callbacks to the main looper, calling
 * the listener through a weak reference. Video rows whose media-store duration is not positive are
 * left out, and removeUnresolvedVideos cleans them up at the end of each video scan.
 */
package album.camera;

import android.annotation.SuppressLint;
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

import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import app.gl.Logger;

import app.util.DateFormatUtils;
import app.util.FileUtils;
import app.util.MediaFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相册管理类，负责从系统媒体库加载和管理图片与视频的缩略图信息，
 * 将加载到的数据按日期分组并存储到列表中，供外部获取使用。
 * 支持异步加载和文件的删除管理。
 */
public class AlbumManager {

    /**
     * Log tag passed to Logger.log by the methods of this class.
     */
    public static final String TAG = "a";

    /**
     * 监听接口，用于回调加载状态。
     */
    public interface Listener {
        void onLoadFinished();

        void onLoadStarted();
    }

    /**
     * Shared instance, created lazily by getInstance on its first call; AlbumPresenterProvider
     * reaches the manager through it.
     */
    public static AlbumManager instance;

    /**
     * Held weakly so the manager does not keep the listener alive; every callback re-reads the
     * reference and does nothing once it has been cleared.
     */
    public WeakReference<Listener> listenerRef;

    /**
     * Newest-first thumbnails of both types; null until the first load assigns it, so
     * getAllThumbnails and removeFile need a load to have run first.
     */
    public List<AlbumItemThumbnailModel> allThumbnails;

    /**
     * Title rows and thumbnail rows in display order, refilled in place by buildGroupedItems, so a
     * reference handed out by getAllItems sees every later refill.
     */
    public List<AlbumItemModel> allItems = new ArrayList<>();

    /**
     * Image-only thumbnails, newest first; null until the first load.
     */
    public List<AlbumItemThumbnailModel> imageThumbnails;

    public List<AlbumItemModel> imageItems = new ArrayList<>();

    /**
     * Video-only thumbnails, newest first; null until the first load.
     */
    public List<AlbumItemThumbnailModel> videoThumbnails;

    public List<AlbumItemModel> videoItems = new ArrayList<>();

    /**
     * 用于存储媒体库中时长无效的视频路径，后续进行兜底处理。
     */
    public List<String> videoPathsWithoutDuration = new ArrayList<>();

    public static AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    /**
     * Columns read by scanImages: row id, file path, and DATE_ADDED, which is in seconds.
     */
    public final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * Columns read by scanVideos: DATE_TAKEN is used as milliseconds as it stands, and DURATION
     * decides whether a video is kept.
     */
    public final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION
    };

    /**
     * 异步加载相册数据，两个目录都会扫描图片和视频。
     *
     * @param context   上下文
     * @param imagePath 媒体目录
     * @param videoPath 媒体目录
     * @param listener  加载监听器
     */
    public void loadAlbums(final Context context, final String imagePath, final String videoPath, Listener listener) {
        // Replaces the listener of any earlier load, so only the latest caller is notified.
        listenerRef = new WeakReference<>(listener);
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // subscribe runs on an io thread, so the start callback is posted to the main
                // looper rather than called here.
                if (listenerRef != null && listenerRef.get() != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Listener current = listenerRef.get();
                            if (current != null) {
                                current.onLoadStarted();
                            }
                        }
                    });
                }
                // Each load builds fresh lists and assigns them whole, so code still holding the
                // previous lists is not affected by this scan.
                final List<AlbumItemThumbnailModel> thumbnails = new ArrayList<>();
                List<AlbumItemThumbnailModel> images = new ArrayList<>();
                List<AlbumItemThumbnailModel> videos = new ArrayList<>();
                // Each directory is scanned for both types, so a JPEG under videoPath or an MP4
                // under imagePath is still found; nothing removes duplicates across the four
                // scans, so a file matched by both paths is added once per match.
                scanImages(context, imagePath, images);
                scanImages(context, videoPath, images);
                scanVideos(context, imagePath, videos);
                scanVideos(context, videoPath, videos);
                thumbnails.addAll(images);
                thumbnails.addAll(videos);
                // Sorted before grouping because buildGroupedItems opens a new title whenever the
                // day value changes, which needs all thumbnails of a day to be next to each other.
                sortByRealDate(thumbnails);
                // Posted to the main looper, where the UI reads these lists, so a refill never
                // overlaps a read or another load's refill.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        buildGroupedItems(thumbnails);
                    }
                });
                // Assigned from the io thread right after the grouping is posted; images and
                // videos are separate lists from thumbnails, so sorting them below does not change
                // allThumbnails.
                allThumbnails = thumbnails;
                sortByRealDate(images);
                imageThumbnails = images;
                sortByRealDate(videos);
                videoThumbnails = videos;
                // The grouping Runnable was posted before this completion, and the finish callback
                // is posted after it to the same main looper, so onLoadFinished always runs after
                // buildGroupedItems has refilled the item lists.
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onComplete() {
                        if (listenerRef != null && listenerRef.get() != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Listener current = listenerRef.get();
                                    if (current != null) {
                                        current.onLoadFinished();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // An exception thrown during the scans ends the stream here with no callback,
                    // so the listener sees onLoadStarted but not onLoadFinished.
                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onNext(Object value) {
                    }

                });
    }

    /**
     * Orders newest first by realDate; Collections.sort is stable, so entries with equal realDate
     * keep their order. Example: 100, 300, 200 becomes 300, 200, 100.
     */
    public final void sortByRealDate(List<AlbumItemThumbnailModel> thumbs) {
        Collections.sort(thumbs, new Comparator<AlbumItemThumbnailModel>() {
            @Override
            public int compare(AlbumItemThumbnailModel a, AlbumItemThumbnailModel b) {
                if (a.getRealDate() > b.getRealDate()) {
                    return -1;
                } else if (a.getRealDate() == b.getRealDate()) {
                    return 0;
                }
                return 1;
            }
        });
    }

    /**
     * 将已排序的缩略图列表转换为带日期标题的分组项列表。
     * 同时填充 allItems、imageItems、videoItems。
     *
     * @param thumbs 已按 realDate 降序排列的缩略图列表
     */
    public final void buildGroupedItems(List<AlbumItemThumbnailModel> thumbs) {
        // Cleared in place rather than replaced, so callers holding these lists see the new
        // contents.
        allItems.clear();
        imageItems.clear();
        videoItems.clear();

        // Zero means no day seen yet; if the first thumbnail's day value is 0 it opens no title
        // and goes in untitled.
        long allLastDate = 0;
        AlbumItemModel albumItem = null;
        // 当前日期标题是否还需要加入另一种类型的分组，以及各分组是否已有该标题
        boolean titlePending = false;
        boolean videoHasTitle = false;
        boolean imageHasTitle = false;

        for (AlbumItemThumbnailModel thumb : thumbs) {
            // 日期变化时创建新的日期标题
            if (allLastDate != thumb.getDate()) {
                allLastDate = thumb.getDate();
                albumItem = new AlbumItemModel();
                AlbumItemTitleModel itemTitleModel = new AlbumItemTitleModel();
                AlbumItemTitleChooseModel itemTitleChooseModel = new AlbumItemTitleChooseModel();
                itemTitleModel.setSaveDate(DateFormatUtils.formatLocaleDateChinese(thumb.getDate()));
                itemTitleModel.setAlbumItemTitleChooseModel(itemTitleChooseModel);
                albumItem.setAlbumItemTitleModel(itemTitleModel);
                allItems.add(albumItem);
                // 类型 2 为视频，1 为图片
                if (thumb.getAlbumType() == 2) {
                    videoItems.add(albumItem);
                    imageHasTitle = false;
                    titlePending = true;
                    videoHasTitle = true;
                } else if (thumb.getAlbumType() == 1) {
                    imageItems.add(albumItem);
                    videoHasTitle = false;
                    titlePending = true;
                    imageHasTitle = true;
                } else {
                    titlePending = true;
                }
            }

            // Every thumbnail gets its own row, placed after the title of its day.
            final AlbumItemModel item = new AlbumItemModel();
            item.setAlbumItemThumbnailModel(thumb);
            allItems.add(item);

            if (thumb.getAlbumType() == 2) {
                if (titlePending && !videoHasTitle) {
                    videoItems.add(albumItem);
                    titlePending = false;
                }
                videoItems.add(item);
            } else if (thumb.getAlbumType() == 1) {
                if (titlePending && !imageHasTitle) {
                    imageItems.add(albumItem);
                    titlePending = false;
                }
                imageItems.add(item);
            }
        }
    }

    /**
     * date is the day value used for grouping and titles; realDate is the exact time used for
     * sorting; images pass a duration of 0; album type 1 is an image and 2 is a video.
     */
    public final AlbumItemThumbnailModel createThumbnailModel(Long date, Long realDate, long duration, File f, boolean isImage) {
        AlbumItemThumbnailModel thumbnail = new AlbumItemThumbnailModel();
        thumbnail.setDate(date);
        thumbnail.setRealDate(realDate);
        thumbnail.setDuration(duration);
        thumbnail.setPath(f.getAbsolutePath());
        thumbnail.setAlbumType(isImage ? 1 : 2);
        return thumbnail;
    }

    /**
     * 从缩略图列表中移除指定文件对应的项
     *
     * @param f 要移除的文件
     */
    public void removeFile(File f) {
        // A null file is ignored.
        if (f == null) {
            return;
        }
        // The file's type decides which per-type list is searched; allThumbnails is searched for
        // every file.
        final boolean isVideo = FileUtils.isVideoFile(f);
        final boolean isImage = FileUtils.isImageFile(f);

        int index = 0;

        // Stored paths are absolute and are compared with f.getPath(), so f must be given by its
        // absolute path to match. index counts the entries before the first match, and the loop
        // breaks straight after the removal so the for-each does not advance over a list it has
        // just changed.
        for (AlbumItemThumbnailModel thumbnailModel : allThumbnails) {
            if (!thumbnailModel.getPath().equals(f.getPath())) {
                index++;
            } else {
                if (index < allThumbnails.size()) {
                    allThumbnails.remove(index);
                }
                break;
            }
        }

        if (isImage) {
            index = 0;
            for (AlbumItemThumbnailModel thumbnailModel : imageThumbnails) {
                if (!thumbnailModel.getPath().equals(f.getPath())) {
                    index++;
                } else {
                    if (index < imageThumbnails.size()) {
                        imageThumbnails.remove(index);
                    }
                    break;
                }
            }
        }

        if (isVideo) {
            index = 0;
            for (AlbumItemThumbnailModel thumbnailModel : videoThumbnails) {
                if (!thumbnailModel.getPath().equals(f.getPath())) {
                    index++;
                } else {
                    if (index < videoThumbnails.size()) {
                        videoThumbnails.remove(index);
                    }
                    break;
                }
            }
        }

        for (AlbumItemModel item : allItems) {
        }

    }

    /**
     * Getters return the live lists, not copies.
     */
    public List<AlbumItemThumbnailModel> getAllThumbnails() {
        return allThumbnails;
    }

    public List<AlbumItemModel> getAllItems() {
        return allItems;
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
     * 检测视频时长是否有效。
     *
     * @param videoPath 视频路径
     * @return true 如果视频时长无效（不存在或时长小于等于0）
     */
    public final boolean isVideoDurationInvalid(String videoPath) {
        // A null or empty path counts as invalid.
        if (videoPath == null || videoPath.isEmpty()) {
            return true;
        }
        // Missing duration metadata makes Long.valueOf throw, and the catch below turns that into
        // true, as it does for any unreadable file.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Long duration = Long.valueOf(durationStr);
            retriever.release();
            return duration <= 0;
        } catch (Exception ex) {
            Logger.log(TAG, "Exception : " + ex.getMessage());
        }
        return true;
    }

    public final void scanImages(Context context, String imagePath, List<AlbumItemThumbnailModel> thumbnails) {

        // A null context, an empty path or a null target list leaves the list unchanged.
        if (context == null) {
            return;
        }

        if (imagePath == null || imagePath.isEmpty()) {
            return;
        }

        if (thumbnails == null) {
            return;
        }
        String selection = MediaStore.Images.Media.MIME_TYPE + " =? and " + MediaStore.Images.Media.DATA + " like ?";
        // Adds a trailing separator when missing and appends the LIKE pattern, so "/sdcard/DCIM"
        // becomes "/sdcard/DCIM/%.jpg", which also matches JPEGs in subfolders.
        String selectionArgs[] = new String[]{"image/jpeg", String.format("%s%s", imagePath.lastIndexOf(java.io.File.separator) != imagePath.length() - 1 ? String.format("%s%s", imagePath, File.separator) : imagePath, "%.jpg")};
        // Database order only; loadAlbums sorts the combined lists again.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";


        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, selection, selectionArgs, sortOrder);

        if (cursor == null) {
            return;
        }

        while (cursor != null && cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            // Media rows can point at files that were deleted, so each path is checked on disk.
            java.io.File f = new File(url);

            //文件不存在或 Uri 为空则跳过
            if (!f.exists() || MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build().toString().isEmpty()) {
                continue;
            }

            //判断是否为有效的 JPEG 文件
            if (MediaFileUtils.isJpegFile(f)) {
                // DATE_ADDED is in seconds, so it is scaled to milliseconds to match the videos'
                // DATE_TAKEN; for example, 1,700,000,000 becomes 1,700,000,000,000.
                Long realDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000;
                // The day value that buildGroupedItems groups by and formats as the title.
                Long date = DateFormatUtils.extractDateMillis(realDate);
                thumbnails.add(createThumbnailModel(date, realDate, 0, f, true));
            }
        }
        cursor.close();
    }

    /**
     * 扫描目录下的 MP4 视频，时长无效的视频地址记录下来后续处理
     */
    public final void scanVideos(Context context, String videoPath, List<AlbumItemThumbnailModel> thumbnails) {
        // A null context, an empty path or a null target list leaves the list unchanged.
        if (context == null) {
            return;
        }

        if (videoPath == null || videoPath.isEmpty()) {
            return;
        }

        if (thumbnails == null) {
            return;
        }
        String selection = MediaStore.Video.Media.MIME_TYPE + " =? and " + MediaStore.Video.Media.DATA + " like ?";
        // Same pattern as the image scan: "/sdcard/Movies" becomes "/sdcard/Movies/%.mp4".
        @SuppressLint("DefaultLocale") String selectionArgs[] = new String[]{"video/mp4", String.format("%s%s", videoPath.lastIndexOf(File.separator) != videoPath.length() - 1 ? String.format("%s%s", videoPath, File.separator) : videoPath, "%.mp4")};
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";


        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, selection, selectionArgs, sortOrder);

        if (cursor == null) {
            return;
        }

        // Cleared on each call; removeUnresolvedVideos runs at the end of each call, so the paths
        // from the first directory are handled before the second scan clears them.
        videoPathsWithoutDuration.clear();

        while (cursor != null && cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            java.io.File f = new File(url);

            //文件不存在或 Uri 为空则跳过
            if (!f.exists() || MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build().toString().isEmpty()) {
                continue;
            }

            //判断是否为有效的 MP4 视频文件
            if (MediaFileUtils.isMp4File(f)) {
                // DATE_TAKEN is already in milliseconds, so unlike the image date it is not
                // scaled.
                Long realDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                // 时长无效则记录地址待后处理
                if (duration <= 0) {
                    videoPathsWithoutDuration.add(url);
                    continue;
                }

                Long date = DateFormatUtils.extractDateMillis(realDate);
                thumbnails.add(createThumbnailModel(date, realDate, duration, f, false));
            }
        }

        cursor.close();

        // 对时长缺失的视频记录进行兜底处理
        removeUnresolvedVideos(context);
    }

    /**
     * 兜底处理逻辑，删除时长无效的视频（媒体库记录或本地文件）
     */
    public final void removeUnresolvedVideos(Context context) {
        // Runs on the loading io thread from scanVideos. A path that has a media row has that row
        // deleted through the ContentResolver only below Android 11 (API 30); from R onward the
        // row and the file are left as they are, and the video stays out of the lists only because
        // the scan skipped it.
        if (videoPathsWithoutDuration.isEmpty()) {
            return;
        }
        // Each lookup matches by the full recorded path, so only the row of that file is used.
        for (String url : videoPathsWithoutDuration) {
            String[] selectionArgs = {url};

            ContentResolver contentResolver = context.getContentResolver();
            // 按路径查询视频
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?", selectionArgs, null);

            // Stays null when no media row has this path, which sends the path to the file
            // deletion below.
            Uri uri = null;

            // 获取相册中的真实文件 Uri
            if (cursor != null && cursor.moveToFirst()) {
                // 通过 ContentUris 获取视频的 Uri 地址
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                // The row's content Uri is built from its _ID, which is what
                // ContentResolver.delete needs.
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                Logger.log(TAG, "查询到的 Uri = " + uri);
                cursor.close();
            }

            if (uri != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // 直接删除
                    contentResolver.delete(uri, null, null);
                    Logger.log(TAG, "删除 uri = $uri 结果 row = $row");
                }
            } else {
                // 文件存在则进行删除
                File file = new File(url);
                // When no media row has that path, the file itself is deleted if present.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
