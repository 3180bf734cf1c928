/*
 * Builds a list of MP4 videos from the public DCIM folder and the camera folder, gives each one a
 * capture time and a duration, and filters that list by duration on request. loadSystemVideos
 * scans on an RxJava io thread. It passes the scanned list through loadVideoTimes, which takes
 * times from a cache file at videoTimePath, or else from EXIF data and a duration lookup, and then
 * rewrites the cache. The finished list is then stored in the shared videos field.
 * filterVideosByDuration reads that field, sorts the matches newest first and hands them over.
 * Callbacks are posted to the main looper and reach only the weakly held listener2, so a load
 * should finish before filtering is asked for.
 */
package album.video;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.buffer.LogUtils;
import app.common.CapabilityChecker;
import app.common.FileUtils2;
import app.common.ImageSaver;
import app.common.VideoTimeStore;

import com.pelrono.dratanix.activitys.cameraAbout.album.model.VideoTime;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import media.MediaObserver;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 系统相册视频列表
 */
public class AlbumVideoLoader implements MediaObserver.Callback {

    private static final String TAG = "b";

    /**
     * 列表原始数据
     */
    private List<AlbumItemThumbnailModel> videos = new ArrayList<>();

    private static AlbumVideoLoader instance;

    /**
     * Lazily creates the single loader on first call and wires it as the callback of a new
     * MediaObserver. Later calls return the same object, so every caller shares videos and
     * listener2.
     */
    public static AlbumVideoLoader getInstance() {
        if (instance == null) {
            instance = new AlbumVideoLoader();
            instance.mediaObserver = new MediaObserver(instance);
        }
        return instance;
    }

    private MediaObserver mediaObserver;

    /**
     * Sorts in place, newest first, because the comparator returns -1 when lhs has the larger
     * realDate. For realDates 5, 9, 7 the result is 9, 7, 5. Collections.sort is stable, so equal
     * times keep their scan order.
     */
    private void sortByRealDate(List<AlbumItemThumbnailModel> videos) {
        Collections.sort(videos, new Comparator<AlbumItemThumbnailModel>() {
            @Override
            public int compare(AlbumItemThumbnailModel lhs, AlbumItemThumbnailModel rhs) {
                return lhs.realDate > rhs.realDate ? -1 : (lhs.realDate == rhs.realDate ? 0 : 1);
            }
        });
    }

    /**
     * 视频列表实体
     * @param file 视频文件
     */
    private AlbumItemThumbnailModel createVideoItem(File file) {
        // Only the path, the check flag and the type are set here; loadVideoTimes fills in date,
        // realDate and duration later.
        AlbumItemThumbnailModel thumbnailModel = new AlbumItemThumbnailModel();
        thumbnailModel.isShowCheck = true;
        thumbnailModel.path = file.getAbsolutePath();
        thumbnailModel.albumType = 2;
        return thumbnailModel;
    }

    /**
     * 视频列表实体
     * @param dateLong 拍摄日期
     * @param timeLong 拍摄时间
     * @param file 视频文件
     */
    private AlbumItemThumbnailModel createVideoItemWithDate(Long dateLong, Long timeLong, File file) {
        AlbumItemThumbnailModel thumbnailModel = new AlbumItemThumbnailModel();
        thumbnailModel.isShowCheck = true;
        thumbnailModel.date = dateLong;
        // realDate is the day value plus the time-of-day value, the same sum that loadVideoTimes
        // computes from EXIF data.
        thumbnailModel.realDate = dateLong + timeLong;
        thumbnailModel.path = file.getAbsolutePath();
        thumbnailModel.albumType = 2;
        return thumbnailModel;
    }

    /**
     * 扫描系统相册视频列表
     */
    private ArrayList<AlbumItemThumbnailModel> scanAlbumVideos() {
        // DCIM items come first, then the camera folder's items. The stored list keeps this scan
        // order; only filtered results are sorted by realDate.
        ArrayList<AlbumItemThumbnailModel> videos = new ArrayList<>();
        scanDcimFolder(videos);
        scanExternalVideoFolder(videos);
        return videos;
    }

    /**
     * 扫描DCIM目录
     */
    private void scanDcimFolder(final ArrayList<AlbumItemThumbnailModel> videos) {
        // The public DCIM directory on shared storage; if it does not exist, nothing is added.
        final String dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        final File dcimFolderFile = new File(dcimFolder);
        if (!dcimFolderFile.exists()) {
            return;
        }
        // The work list is seeded with the DCIM folder only, and nothing is appended to it inside
        // the loop, so the loop body runs once.
        ArrayList<File> folder = new ArrayList<File>() {
            {
                add(dcimFolderFile);
            }
        };
        for (int j = 0; j < folder.size(); j++) {
            File folderFileTemp = folder.get(j);

            // 读取视频文件目录的视频文件列表
            File[] folderFileArray = null;
            // Below Android 8.0 (API 26), File.listFiles returns only the folder's direct entries;
            // from 8.0 on, the listing comes from FileUtils2.listFilesRecursive.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                folderFileArray = folderFileTemp.listFiles();
            }else{
                folderFileArray = FileUtils2.listFilesRecursive(folderFileTemp.getPath());
            }

            // listFiles returns null when the path is not a directory or cannot be read; both a
            // null and an empty listing are skipped.
            if (folderFileArray == null || folderFileArray.length == 0) {
                continue;
            }
            LogUtils.error(TAG, "读取数据---folderFileArray---" + folderFileArray.length);
            for (int k = 0; k < folderFileArray.length; k++) {
                File file = folderFileArray[k];
                // Only files that FileUtils2.isMp4File accepts become items; all other entries are
                // dropped.
                if (FileUtils2.isMp4File(file)) {
                    // 视频列表实体
                    AlbumItemThumbnailModel thumbnailModel = createVideoItem(file);
                    videos.add(thumbnailModel);
                }
            }
        }
    }

    private void scanExternalVideoFolder(final ArrayList<AlbumItemThumbnailModel> videos) {
        // The same scan as scanDcimFolder, but rooted at CapabilityChecker.getCameraPath(); its
        // items are appended after the DCIM ones.
        final String videoFolder = CapabilityChecker.getCameraPath();
        final File videoFolderFile = new File(videoFolder);
        if (!videoFolderFile.exists()) {
            return;
        }
        ArrayList<File> folder = new ArrayList<File>() {
            {
                add(videoFolderFile);
            }
        };
        for (int j = 0; j < folder.size(); j++) {
            File folderFileTemp = folder.get(j);

            // 读取视频文件目录的视频文件列表
            File[] folderFileArray = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                folderFileArray = folderFileTemp.listFiles();
            }else{
                folderFileArray = FileUtils2.listFilesRecursive(folderFileTemp.getPath());
            }

            if (folderFileArray == null || folderFileArray.length == 0) {
                continue;
            }
            LogUtils.error(TAG, "读取数据---folderFileArray---" + folderFileArray.length);
            for (int k = 0; k < folderFileArray.length; k++) {
                File file = folderFileArray[k];
                if (FileUtils2.isMp4File(file)) {
                    // 视频列表实体
                    AlbumItemThumbnailModel thumbnailModel = createVideoItem(file);
                    videos.add(thumbnailModel);
                }
            }
        }
    }

    /**
     * Set by the first load, or by a later load once the previous listener has been collected;
     * otherwise listeners passed to later calls are ignored. It is held weakly, so callbacks stop
     * once the listener is collected.
     */
    private WeakReference<AlbumVideoLoader.LoadListener> listener2;

    // 加载系统相册视频列表
    public void loadSystemVideos(final Context context, final String videoTimePath, final AlbumVideoLoader.LoadListener listener) {

        LogUtils.debug(TAG, "加载系统相册视频列表 开始");

        if (listener2 == null || listener2.get() == null) {
            listener2 = new WeakReference<>(listener);
        }

        // Empties the shared list at once, so getVideoList and filterVideosByDuration see no
        // videos until the final consumer replaces the field.
        videos.clear();

        // 0 系统相册视频列表
        // 1 系统相册视频列表，并获取视频时间
        // 3 视频列表返回上层页面
        Observable.create(new ObservableOnSubscribe<ArrayList<AlbumItemThumbnailModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<AlbumItemThumbnailModel>> emitter) throws Exception {
                // 0 系统相册视频列表开始
                if (listener2 != null && listener2.get() != null) {
                    // onLoadStart is posted to the main looper so the UI gets it on the main
                    // thread, although this code runs on an io thread; the scan then runs
                    // synchronously right here.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 0 系统相册视频列表开始
                            listener2.get().onLoadStart();
                        }
                    });
                }
                // Emits the whole scanned list as one item, which flatMap then hands to
                // loadVideoTimes.
                emitter.onNext(scanAlbumVideos());
            }}
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .flatMap(new Function<ArrayList<AlbumItemThumbnailModel>, ObservableSource<ArrayList<AlbumItemThumbnailModel>>>() {
            // The inner observable does its own file reads and the cache write. Its single
            // emission is the same list object, with times and durations filled in.
            @Override
            public ObservableSource<ArrayList<AlbumItemThumbnailModel>> apply(ArrayList<AlbumItemThumbnailModel> videoArrayList) throws Exception {
                // 系统相册视频列表，并获取视频时间
                return  loadVideoTimes(context, videoArrayList, videoTimePath);
            }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(new Consumer<ArrayList<AlbumItemThumbnailModel>>() {
            @Override
            public void accept(ArrayList<AlbumItemThumbnailModel> videoArrayList) throws Exception {
                // 2 保存系统相册视频列表
                LogUtils.debug(TAG, "遍历系统相册所有视频列表 结束");
                // Replaces the field rather than refilling it, so a reference taken from
                // getVideoList before this point still points to the old, cleared list.
                videos = videoArrayList;

                // 3 返回到上层页面
                if (listener2 != null && listener2.get() != null) {
                    // onLoadFinish is posted only after videos is set, so a listener that calls
                    // filterVideosByDuration from it filters the new list.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener2.get().onLoadFinish();
                        }
                    });

                }
            }
        });
    }

    /**
     * Returns a deferred observable; nothing is read or written until flatMap subscribes. For each
     * item, a cached VideoTime whose videoName equals the item's path supplies realDate and
     * duration. Otherwise the EXIF date and a duration lookup are used, and a new cache entry is
     * added.
     */
    private ObservableSource<ArrayList<AlbumItemThumbnailModel>> loadVideoTimes(final Context context, final ArrayList<AlbumItemThumbnailModel> videoArrayList, final String videoTimePath) {
        LogUtils.debug(TAG, "videoTimeResponse 开始");
        return Observable.create(new ObservableOnSubscribe<ArrayList<AlbumItemThumbnailModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<AlbumItemThumbnailModel>> emitter) throws Exception {

                // The null check below covers a null result; if there are no cached entries, every
                // item takes the EXIF path.
                ArrayList<VideoTime> videoTimes = VideoTimeStore.load(videoTimePath);

                // Starts with every cached entry, so the rewritten file keeps them all, even
                // entries for files not found in this scan; new entries are appended.
                ArrayList<VideoTime> fileVideoTimes = new ArrayList<>();
                if (videoTimes != null && !videoTimes.isEmpty()) {
                    fileVideoTimes.addAll(videoTimes);
                }

                // 更新视频时间
                if (videoArrayList != null && !videoArrayList.isEmpty()) {
                    for (AlbumItemThumbnailModel thumbnailModel : videoArrayList) {

                        long videoTimeLong = -1L;
                        long videoTimeDuration = -1L;
                        boolean isContainString = false;
                        if (videoTimes != null) {
                            for (VideoTime videoTime : videoTimes) {
                                // Matches on the exact absolute path, and the first matching entry
                                // wins.
                                if (thumbnailModel.path.equals(videoTime.videoName)) {
                                    isContainString = true;
                                    videoTimeLong = videoTime.realDate;
                                    videoTimeDuration = videoTime.videoTime;
                                    break;
                                }
                            }
                        }
                        if (isContainString) {
                            thumbnailModel.realDate = videoTimeLong;
                            thumbnailModel.duration = videoTimeDuration;
                        } else {
                            ArrayList<String> exifs = new ArrayList<>();
                            String videoPathLong = thumbnailModel.path;
                            // Items skipped here, or below on a null EXIF date, keep their
                            // existing time and duration, get no cache entry, and still stay in
                            // the emitted list.
                            if (videoPathLong == null || videoPathLong.isEmpty()) {
                                continue;
                            }
                            File file = new File(videoPathLong);
                            Date exifDate = FileUtils2.getExifDate(file);
                            if (exifDate == null) {
                                continue;
                            }
                            // The date is formatted and then split at its underscores: dateStr is
                            // the yyyyMMdd part and timeStr the HHmmss part. The milliseconds are
                            // dropped.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
                            String saveTitle = formatter.format(exifDate);
                            int index1 = saveTitle.indexOf("_");
                            String dateStr = saveTitle.substring(0, index1);//年月日
                            String timeStr = saveTitle.substring(index1 + 1, saveTitle.lastIndexOf("_"));//时间

                            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                            SimpleDateFormat sf2 = new SimpleDateFormat("HHmmss");
                            try {
                                // Both parts are parsed in the default time zone: dateLong is
                                // midnight of that day and timeLong is that time on the epoch's
                                // first day. In a UTC zone, timeStr 143005 gives 14*3600000 +
                                // 30*60000 + 5000 = 52,205,000 ms, so realDate lands on 14:30:05
                                // of the EXIF day.
                                Long dateLong = sf.parse(dateStr).getTime();
                                Long timeLong = sf2.parse(timeStr).getTime();
                                thumbnailModel.date = dateLong;
                                thumbnailModel.realDate = dateLong + timeLong;
                            } catch (ParseException e) {
                                // If parsing fails, date and realDate are left unchanged, but the
                                // duration is still read and the entry is still cached.
                                e.printStackTrace();
                            }
                            thumbnailModel.duration = ImageSaver.getVideoDuration(context, thumbnailModel.path);

                            // The new entry stores path, realDate and duration, with empty strings
                            // for its other three fields; on the next run it lets this file skip
                            // EXIF reading.
                            VideoTime videoTime = new VideoTime(thumbnailModel.path, thumbnailModel.realDate, thumbnailModel.duration, "", "", "");
                            fileVideoTimes.add(videoTime);
                        }
                    }
                }

                LogUtils.debug(TAG, "videoTimeResponse jsonWrite 开始");
                // The cache is rewritten on every load, whether or not any entry was added.
                VideoTimeStore.save(videoTimePath, fileVideoTimes);

                // Emits the list it received, with its items updated in place.
                emitter.onNext(videoArrayList);
                LogUtils.debug(TAG, "videoTimeResponse 结束");
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Keeps items whose duration lies in the inclusive range from duration to allVideoDuration.
     * With 3000 and 60000, an item of 2999 is dropped, while 3000 and 60000 are both kept. The
     * stored list is not changed; matches go into a new list.
     */
    public void filterVideosByDuration(final long duration, final long allVideoDuration) {
        if (videos == null) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<ArrayList<AlbumItemThumbnailModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<AlbumItemThumbnailModel>> emitter) throws Exception {
                LogUtils.debug(TAG, "系统相册所有视频列表过滤 开始");
                ArrayList<AlbumItemThumbnailModel> videoParsVideoModels = new ArrayList<>();
                LogUtils.debug(TAG, "mVideoModels size = " + videos.size());
                // Reads the field at subscribe time on the io thread. Between clear() in
                // loadSystemVideos and the end of that load it is empty, so the result is empty.
                for (AlbumItemThumbnailModel model : videos) {
                    if (model.duration >= duration && model.duration <= allVideoDuration) {
                        videoParsVideoModels.add(model);
                    }
                }
                emitter.onNext(videoParsVideoModels);
            }}
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(new Consumer<ArrayList<AlbumItemThumbnailModel>>() {
            @Override
            public void accept(ArrayList<AlbumItemThumbnailModel> videoParsVideoModels) throws Exception {
                LogUtils.debug(TAG, "系统相册所有视频列表过滤 结束");
                // Sorting runs on the io thread before posting, so the listener gets a list that
                // is already ordered newest first.
                sortByRealDate(videoParsVideoModels);
                LogUtils.debug(TAG, "系统相册所有视频列表过滤 排序 结束");
                if (listener2 != null && listener2.get() != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener2.get().onFilterFinish(videoParsVideoModels);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the field itself, which is empty during a load and is replaced, not updated, when
     * the load finishes.
     */
    public List<AlbumItemThumbnailModel> getVideoList() {
        return videos;
    }

    // 加载系统相册视频列表
    public interface LoadListener {

        /**
         * Posted to the main looper before scanning begins.
         */
        void onLoadStart();

        /**
         * Posted after the timed list is stored; the list itself is read through getVideoList.
         */
        void onLoadFinish();

        /**
         * Receives the filtered list, sorted newest first.
         */
        void onFilterFinish(ArrayList<AlbumItemThumbnailModel> videoModels);
    }

    @Override
    public void onMediaFound(String uri, String name, String udid, long size) {

    }

    @Override
    public void onMediaDone() {

    }
}
