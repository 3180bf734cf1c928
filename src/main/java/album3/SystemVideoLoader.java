/*
 * Finds MP4 files in the public DCIM folder and the movies folder, turns each into an album item
 * model, then fills in each model's capture time and duration. Values are reused from a store kept
 * through VideoTimeStore, matched by path, and the merged store is written back. loadSystemVideos
 * runs this chain on RxJava io threads, posts start and finish callbacks to the main looper
 * through a weakly held LoadCallback, and stores the result in the shared videos field.
 * filterByDuration later reads that field, keeps items within a duration range, sorts them newest
 * first and reports them through onFilterFinished.
 */
package album3;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pelrono.dratanix.activitys.cameraPage.album.model.VideoTime;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.gl.Logger;

import media.MediaWatcher;

import app.util.FileSaver;
import app.util.MediaFileUtils;
import app.util.StoragePaths;
import app.util.VideoTimeStore;

/**
 * @brief 加载相簿系统视频列表
 */
public class SystemVideoLoader implements MediaWatcher.SplitterListener {

    public static final String TAG = "b";

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    public static SystemVideoLoader instance;
    public MediaWatcher helper;
    /**
     * Cleared when each load starts and replaced as a whole by the list the load produces;
     * filterByDuration reads whatever list is here when its subscription runs.
     */
    public List<AlbumItemThumbnailModel> videos = new ArrayList<>();
    /**
     * Held weakly so the loader does not keep a callback alive; each callback site checks the
     * reference before using it.
     */
    public WeakReference<LoadCallback> listenerRef;

    /**
     * Every method is posted to the main looper, so implementations may touch views.
     */
    public interface LoadCallback {
        void onLoadStarted();

        void onLoadFinished();

        void onFilterFinished(ArrayList<AlbumItemThumbnailModel> videos);
    }

    /**
     * The first call also creates a MediaWatcher with this loader as its SplitterListener; later
     * calls reuse both.
     */
    public static SystemVideoLoader getInstance() {
        if (instance == null) {
            instance = new SystemVideoLoader();
            instance.helper = new MediaWatcher(instance);
        }
        return instance;
    }

    /**
     * Sorts in place, newest first: compare returns -1 when o1 has the later real date, so real
     * dates 100, 300, 200 become 300, 200, 100. Items that compare equal keep their relative
     * order, because Collections.sort is stable.
     */
    public final void sortByDate(List<AlbumItemThumbnailModel> videos) {
        Collections.sort(videos, new Comparator<AlbumItemThumbnailModel>() {
            @Override
            public int compare(AlbumItemThumbnailModel o1, AlbumItemThumbnailModel o2) {
                if (o1.getRealDate() > o2.getRealDate()) {
                    return -1;
                } else if (o1.getRealDate() == o2.getRealDate()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Sets only the path and album type 2, with no date or duration; loadVideoTimes fills those in
     * later.
     */
    public final AlbumItemThumbnailModel createVideoModel(File videoFile) {
        AlbumItemThumbnailModel model = new AlbumItemThumbnailModel();
        model.setShowCheck(true);
        model.setPath(videoFile.getAbsolutePath());
        model.setAlbumType(2);
        return model;
    }

    /**
     * The real date is date plus realTime, so date 1000 and realTime 500 give a real date of 1500.
     * Both Long arguments are unboxed, so a null argument throws NullPointerException.
     */
    public final AlbumItemThumbnailModel createDatedVideoModel(Long date, Long realTime, File videoFile) {
        AlbumItemThumbnailModel model = new AlbumItemThumbnailModel();
        model.setShowCheck(true);
        model.setDate(date);
        model.setRealDate(date + realTime);
        model.setPath(videoFile.getAbsolutePath());
        model.setAlbumType(2);
        return model;
    }


    /**
     * DCIM results come first, then the movies folder. Nothing removes duplicates, so a file that
     * both scans find appears twice.
     */
    public final ArrayList<AlbumItemThumbnailModel> scanAllVideos() {
        ArrayList<AlbumItemThumbnailModel> videos = new ArrayList<>();
        scanDcimFolder(videos);
        scanVideoFolder(videos);
        return videos;
    }


    /**
     * The folders list holds only the DCIM root, and nothing is added to it inside the loop, so
     * the loop body runs once.
     */
    public final void scanDcimFolder(ArrayList<AlbumItemThumbnailModel> videos) {
        String fileDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        final File DCIM = new File(fileDCIM);
        if (!DCIM.exists()) {
            return;
        }
        final ArrayList<File> folders = new ArrayList<File>() {{
            add(DCIM);
        }};
        for (int i = 0; i < folders.size(); i++) {
            File folder = folders.get(i);
            //获取该目录下所有的文件集合
            File[] folderFileArray;
            // Below Android O, File.listFiles returns only the direct children, or null if the
            // folder cannot be read. From O onward, the array comes from
            // MediaFileUtils.listFilesRecursively.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                folderFileArray = folder.listFiles();
            } else {
                folderFileArray = MediaFileUtils.listFilesRecursively(folder.getPath());
            }
            // Skips a folder that could not be listed or holds no entries.
            if (folderFileArray == null || folderFileArray.length == 0) {
                continue;
            }
            Logger.debug(TAG, "读取数据---folderFileArray---" + folderFileArray.length);
            //对文件集合进行判断
            for (int j = 0; j < folderFileArray.length; j++) {
                File file = folderFileArray[j];
                // Only files that MediaFileUtils.isMp4File accepts become models; every other
                // entry is ignored.
                boolean isMp4_file = MediaFileUtils.isMp4File(file);
                if (isMp4_file) {
                    videos.add(createVideoModel(file));
                }
            }

        }
    }

    /**
     * Same walk as scanDcimFolder, but rooted at the folder from StoragePaths.getMoviesDir().
     */
    public final void scanVideoFolder(ArrayList<AlbumItemThumbnailModel> videos) {
        String fileDCIM = StoragePaths.getMoviesDir();
        final File DCIM = new File(fileDCIM);
        // A missing movies folder adds nothing and raises no error.
        if (!DCIM.exists()) {
            return;
        }
        final ArrayList<File> folders = new ArrayList<File>() {{
            add(DCIM);
        }};
        for (int i = 0; i < folders.size(); i++) {
            File folder = folders.get(i);
            //获取该目录下所有的文件集合
            File[] folderFileArray;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                folderFileArray = folder.listFiles();
            } else {
                folderFileArray = MediaFileUtils.listFilesRecursively(folder.getPath());
            }
            if (folderFileArray == null || folderFileArray.length == 0) {
                continue;
            }
            Logger.debug(TAG, "读取数据---folderFileArray---" + folderFileArray.length);
            //对文件集合进行判断
            for (int j = 0; j < folderFileArray.length; j++) {
                File file = folderFileArray[j];
                boolean isMp4_file = MediaFileUtils.isMp4File(file);
                if (isMp4_file) {
                    videos.add(createVideoModel(file));
                }
            }

        }
    }

    /**
     * Both SplitterListener callbacks are empty, so events from the MediaWatcher created in
     * getInstance change nothing here.
     */
    @Override
    public void onExtractStarted() {

    }

    @Override
    public void onExtractFinished(String path, String fileName, String appDir, long timeDiff) {

    }

    /**
     * The first listener passed is kept until it is garbage collected; later calls reuse it. The cached list is
     * emptied at once, so getVideos returns nothing until this load finishes.
     */
    public void loadSystemVideos(final Context context, final String fileName, LoadCallback listener) {
        Logger.info(TAG, "加载系统相册视频列表 开始");
        if (listenerRef == null || listenerRef.get() == null) {
            listenerRef = new WeakReference<>(listener);
        }
        videos.clear();
        // Chain: scan on an io thread, flatMap into loadVideoTimes to fill dates and durations,
        // then store the list and notify.
        Observable.create(new ObservableOnSubscribe<ArrayList<AlbumItemThumbnailModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<AlbumItemThumbnailModel>> e) throws Exception {
                if (listenerRef != null && listenerRef.get() != null) {
                    // The start callback is posted to the main looper because subscribe runs on an
                    // io thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            listenerRef.get().onLoadStarted();
                        }
                    });
                }
                // The scan does blocking file listing on the io thread that runs this subscribe.
                ArrayList<AlbumItemThumbnailModel> items = scanAllVideos();
                e.onNext(items);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<ArrayList<AlbumItemThumbnailModel>, ObservableSource<ArrayList<AlbumItemThumbnailModel>>>() {
                    @Override
                    public ObservableSource<ArrayList<AlbumItemThumbnailModel>> apply(ArrayList<AlbumItemThumbnailModel> videos) throws Exception {
                        // loadVideoTimes changes the models in place and emits the same list
                        // object it receives.
                        ObservableSource<ArrayList<AlbumItemThumbnailModel>> videoTimeResponse = loadVideoTimes(context, videos, fileName);
                        return videoTimeResponse;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<ArrayList<AlbumItemThumbnailModel>>() {
                    @Override
                    public void accept(ArrayList<AlbumItemThumbnailModel> videos) throws Exception {
                        Logger.info(TAG, "遍历系统相册所有视频列表 结束");
                        // Stores the emitted list object itself, so getVideos returns this list
                        // from now on.
                        SystemVideoLoader.this.videos = videos;
                        if (listenerRef != null && listenerRef.get() != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listenerRef.get().onLoadFinished();
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures from the scan, the time store or the duration lookup end here.
                        // The listener still gets onLoadFinished, while the videos field stays as
                        // the emptied list from the start of the load.
                        Logger.info(TAG, "加载系统相册视频列表 失败: " + throwable);
                        if (listenerRef != null && listenerRef.get() != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    if (listenerRef != null && listenerRef.get() != null) {
                                        listenerRef.get().onLoadFinished();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Both bounds are inclusive: min 3000 and max 10000 keep durations 3000 and 10000 but drop
     * 2999. The matching runs on an io thread, and the result goes only to onFilterFinished.
     */
    public void filterByDuration(final long min, final long max) {
        if (videos == null) {
            return;
        }
            Observable.create(new ObservableOnSubscribe<ArrayList<AlbumItemThumbnailModel>>() {
                @Override
                public void subscribe(ObservableEmitter<ArrayList<AlbumItemThumbnailModel>> e) throws Exception {
                    Logger.info(TAG, "系统相册所有视频列表过滤 开始");
                    ArrayList<AlbumItemThumbnailModel> songs = new ArrayList<>();
                    Logger.info(TAG, "mVideoModels size = " + videos.size());
                    // Iterates the field as it is when the subscription runs on the io scheduler,
                    // not as it was when the method was called.
                    for (AlbumItemThumbnailModel model : videos) {
                        long duration = model.getDuration();
                        if (duration >= min && duration <= max) {
                            songs.add(model);
                        }
                    }
                    e.onNext(songs);
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<ArrayList<AlbumItemThumbnailModel>>() {
                        @Override
                        public void accept(final ArrayList<AlbumItemThumbnailModel> videos) throws Exception {
                            Logger.info(TAG, "系统相册所有视频列表过滤 结束");
                            // Sorts the filtered copy, not the shared videos list, so the order of
                            // getVideos is unchanged.
                            sortByDate(videos);
                            Logger.info(TAG, "系统相册所有视频列表过滤 排序 结束");
                            if (listenerRef != null && listenerRef.get() != null) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        listenerRef.get().onFilterFinished(videos);
                                    }
                                });
                            }
                        }
                    });

    }

    /**
     * Returns the live field: the list object from the last completed load, or the emptied list
     * while a load is still running.
     */
    public List<AlbumItemThumbnailModel> getVideos() {
        return videos;
    }

    /**
     * For each model, looks for a stored VideoTime whose video name equals the model's path. A
     * match supplies the real date and duration; otherwise the exif date and the video duration
     * are read, and a new entry is added. The merged entries are saved, then the same input list
     * is emitted.
     */
    public final ObservableSource<ArrayList<AlbumItemThumbnailModel>> loadVideoTimes(final Context context, final ArrayList<AlbumItemThumbnailModel> videos, final String fileName) {
        Logger.info(TAG, "videoTimeResponse 开始");
        return Observable.create(new ObservableOnSubscribe<ArrayList<AlbumItemThumbnailModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<AlbumItemThumbnailModel>> e) throws Exception {
                //加载
                ArrayList<VideoTime> siteFiles2Obtain = VideoTimeStore.loadVideoTimes(fileName);

                // Begins with every stored entry, so entries for files that this scan did not find
                // stay in the store.
                ArrayList<VideoTime> videoTimes = new ArrayList<>();
                if (siteFiles2Obtain != null && siteFiles2Obtain.size() > 0) {
                    videoTimes.addAll(siteFiles2Obtain);
                }
                if (videos != null && videos.size() > 0) {
                    //获取exif信息，耗时
                    for (AlbumItemThumbnailModel model : videos) {
                        boolean isExist = false;
                        long realTime = -1;
                        long duration = -1;
                        // Linear search for each model, so the cost grows with the number of
                        // models times the number of stored entries.
                        if (siteFiles2Obtain != null) {
                            for (VideoTime old : siteFiles2Obtain) {
                                if (model.getPath().equals(old.getVideoName())) {
                                    isExist = true;
                                    realTime = old.getRealDate();
                                    duration = old.getVideoTime();
                                    break;
                                }
                            }
                        }
                        if (isExist) {
                            //数据都在文件中，直接使用
                            model.setRealDate(realTime);
                            model.setDuration(duration);
                        } else {
                            ArrayList<File> files = new ArrayList<>();
                            //获取exif信息，耗时
                            String selectedItem = model.getPath();
                            // Models with no path or no exif date get no date, no duration and no
                            // store entry, so they are read again on the next load.
                            if (selectedItem == null || selectedItem.isEmpty()) {
                                continue;
                            }

                            Date exifDate = MediaFileUtils.getExifDate(new File(selectedItem));
                            if (exifDate == null) {
                                continue;
                            }
                            // The formatted text has the shape yyyyMMdd_HHmmss_SSS. The first
                            // underscore ends the day part; the text between the first and last
                            // underscores is the six-digit time, so the milliseconds are dropped.
                            String videoExifDate = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(exifDate);
                            int videoDate = videoExifDate.indexOf("_");
                            String day = videoExifDate.substring(0, videoDate);
                            int hour = videoExifDate.lastIndexOf("_");
                            String time = videoExifDate.substring(videoDate + 1, hour);
                            try {
                                Long realDay = (new SimpleDateFormat("yyyyMMdd").parse(day)).getTime();
                                Long timeOfDay = (new SimpleDateFormat("HHmmss").parse(time)).getTime();
                                // The day start and the separately parsed time of day are added to
                                // give the real date. The day start alone becomes the date.
                                long all = realDay + timeOfDay;
                                model.setDate(realDay);
                                model.setRealDate(all);
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            //获取视频时长，耗时
                            Long videoTime = FileSaver.getVideoDuration(context, model.getPath());
                            model.setDuration(videoTime);
                            videoTimes.add(new VideoTime(model.getPath(), model.getRealDate(), videoTime, "", "", ""));
                        }
                    }

                }
                Logger.info(TAG, "videoTimeResponse jsonWrite 开始");
                // Writes the store on every load, even when every model matched an existing entry.
                VideoTimeStore.saveVideoTimes(fileName, videoTimes);
                // Emits the same list that was passed in; its models have been updated in place.
                e.onNext(videos);
                Logger.info(TAG, "videoTimeResponse 结束");
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }


}
