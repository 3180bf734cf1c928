/*
 * Merges recorded clips into one MP4, either by building a ComposeConfig for MediaComposer or, in
 * concatVideos, by writing an FFmpeg concat list. Both compose methods reject null, empty or
 * mismatched model and path lists and refuse to start while state is COMPOSING. They then start
 * the work and an 80 ms Timer that raises a time-based progress value by one per tick, until
 * MediaComposer's first real onProgress cancels that timer. MediaComposer's onStart, onProgress
 * and onFinish callbacks, and the Rx failure path, reach the weakly held ComposeListener through
 * ThreadUtils.runOnMainThread.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.compose;

import android.content.Context;
import android.net.Uri;

import app.ffmpeg.FfmpegCommand;
import util.FileHelper;
import app.media.clip.ClipInfo;
import app.media.compose.MediaComposer;
import app.media.config.ComposeConfig;
import app.util.FileSaver;
import app.util.StoragePaths;
import app.util.ThreadUtils;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoComposer implements MediaComposer.ComposeCallback {
    public static final String TAG = "a";
    /**
     * Ticker for the time-based progress, shared by both compose methods; it is cleared by
     * onProgress, by the Rx error handler, or by itself once progress reaches 100.
     */
    public Timer timer;
    /**
     * Set by onFinish and read later by SuccessRunnable.
     */
    public long timestamp;
    /**
     * Raised on the timer thread and reset to 0 when each compose starts.
     */
    public int progress;
    /**
     * Held weakly, so every dispatch first checks that the listener is still reachable.
     */
    public WeakReference<ComposeListener> listener;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ComposeState { }
    public static final int IDLE = 0;
    public static final int COMPOSING = 1;
    public static final int DONE = 2;
    /**
     * Only COMPOSING blocks a new compose; onFinish sets DONE and the composeWithoutMusic error
     * handler returns the state to IDLE.
     */
    public int state = IDLE;

    @Override
    public void onStart() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onReset();
                }
            }
        });
    }

    @Override
    public void onFinish(ArrayList<String> paths, String composePath, long timestamp) {
        // Storing the timestamp lets SuccessRunnable report the same value after a concat.
        state = DONE;
        this.timestamp = timestamp;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onSuccess(paths, composePath, timestamp);
                }
            }
        });
    }

    @Override
    public void onProgress(int progress) {
        // The first real progress report stops the ticker, so the two sources stop overwriting
        // each other on the ring.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onProgress(progress);
                }
            }
        });
    }

    /**
     * Returns without any callback on null, empty or mismatched lists. Otherwise it writes one
     * concat-list line per clip and runs FFmpeg asynchronously, sending the output to
     * composeVideo.mp4 under the app's external files directory.
     */
    public void concatVideos(Context context, ArrayList<JXMireLorModel> models, ArrayList<String> paths, boolean isComposeForImport) {
        if (models == null || models.size() == 0 || paths == null || paths.size() == 0) {
            return;
        }
        if (models.size() != paths.size()) {
            return;
        }
        String fName = "composeVideo.mp4";
        String dirPath = context.getExternalFilesDir("").getAbsolutePath() +
                File.separator + "EXAMPLECO" + File.separator;
        String outputPath = dirPath + fName;
        int lastSlash = paths.get(0).lastIndexOf(File.separator);
        // From here dirPath is the first clip's directory, including its trailing separator: e.g.
        // /a/b/c1.mp4 gives /a/b/, and filelist.txt is written there.
        dirPath = paths.get(0).substring(0, lastSlash + 1);
        List<String> fileList = new ArrayList<>();
        for (String p : paths) {
            // Each entry takes the concat-list form file '<path>', e.g. file '/a/b/c1.mp4'.
            String inputStr = "file '" + p + "'";
            fileList.add(inputStr);
        }

        FileHelper.writeLines(dirPath, "filelist.txt", fileList);
        String inputStr = dirPath + "filelist.txt";
        String command = FfmpegCommand.buildConcat(inputStr, outputPath);
        // ConcatCallback carries this composer, the paths and the output path, so the result can
        // be reported later.
        com.arthenica.mobileffmpeg.FFmpeg.executeAsync(command, new ConcatCallback(this, paths, outputPath));
    }

    public void composeWithMusic(Context context, ArrayList<JXMireLorModel> models, ArrayList<String> paths,
                                 JXMusicModel music, String audioPath, boolean isComposeForImport) {
        if (models == null || models.size() == 0 || paths == null || paths.size() == 0) {
            return;
        }
        if (models.size() != paths.size()) {
            return;
        }
        // Guards against overlapping composes; state becomes COMPOSING only after composer.start
        // below.
        if (state == COMPOSING) {
            return;
        }
        String timeNow = FileSaver.timestampMillis();
        // Output name, e.g. VIDEO__<millis>.mp4, in the directory that StoragePaths picks for
        // import or non-import.
        String composeVideoName = "VIDEO__" + timeNow  + ".mp4";
        String composePath = StoragePaths.getStorageDir(context, isComposeForImport).getPath() + File.separator + composeVideoName;
        FileDescriptor fd = null;
        if (isComposeForImport) {
            // For import, a MediaStore entry is created and its descriptor travels in the config
            // next to the path; otherwise fd stays null.
            fd = StoragePaths.insertVideoToMediaStore(context, composePath);
        }

        ArrayList<ClipInfo> videoClips = new ArrayList<>();
        ArrayList<ClipInfo> audioClips = new ArrayList<>();

        // With a non-empty album path, one video clip from that path spans the summed model
        // timestamps: e.g. 3, 5 and 2 sum to 10, giving a duration of 10000. Without it, each
        // recorded path becomes its own clip.
        if (audioPath != null && !audioPath.isEmpty()) {
            long duration = 0;
            for (JXMireLorModel model : models) {
                duration += model.getTimestamp();
            }
            ClipInfo videoInfo = new ClipInfo();
            videoInfo.index = 0;
            videoInfo.path = audioPath;
            videoInfo.start = 0;
            videoInfo.duration = duration * 1000;
            videoClips.add(videoInfo);
        } else {
            int i = 0;
            for (JXMireLorModel model : models) {
                ClipInfo videoInfo = new ClipInfo();
                videoInfo.index = i;
                videoInfo.path = paths.get(i);
                videoInfo.start = 0;
                // The L suffix keeps the product in long arithmetic.
                videoInfo.duration = model.getTimestamp() * 1000L;
                videoClips.add(videoInfo);
                i++;
            }
        }

        //如果没有自选音乐，则保持原声
        if (music != null) {
            // A chosen track becomes one audio clip that starts at its play position, with its
            // duration taken from getCreateTime.
            ClipInfo audioInfo = new ClipInfo();
            audioInfo.index = 0;
            audioInfo.uri = Uri.parse(music.getUri());
            audioInfo.start = music.getPlayPosition();
            audioInfo.duration = music.getCreateTime();
            audioClips.add(audioInfo);
        } else {
            int i = 0;
            // Without music, each clip supplies its own audio, paired by index with the video
            // clips built above.
            for (JXMireLorModel model : models) {
                ClipInfo audioInfo2 = new ClipInfo();
                audioInfo2.index = i;
                audioInfo2.uri = Uri.parse(paths.get(i));
                audioInfo2.start = 0;
                audioInfo2.duration = model.getTimestamp() * 1000L;
                audioClips.add(audioInfo2);
                i++;
            }
        }

        ComposeConfig config = new ComposeConfig();
        config.videoClips = videoClips;
        config.audioClips = audioClips;
        config.sourcePaths = paths;
        config.outputPath = composePath;
        config.outputFd = fd;
        config.mode = 1;
        config.forImport = isComposeForImport;
        // MediaComposer reports back through this object's onStart, onProgress and onFinish.
        MediaComposer composer = new MediaComposer(context, config, this);
        composer.start();
        state = COMPOSING;
        progress = 0;
        // A timer still running from an earlier compose is kept rather than doubled, and it
        // continues from the progress reset above.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // At 100 the timer cancels itself; the posted runnable reads the field when it
                    // runs on the main thread, not when it is queued.
                    if (progress >= 100) {
                        timer.cancel();
                        timer = null;
                    }
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && listener.get() != null) {
                                listener.get().onProgress(progress);
                            }
                        }
                    });
                    ++progress;
                }
            }, 0, 80);
        }
    }

    /**
     * Same validation and ticker as composeWithMusic, but the config is built on an RxJava io
     * thread: one video clip per path plus a single audio clip from the first model's tag.
     */
    public void composeWithoutMusic(Context context, ArrayList<JXMireLorModel> models, ArrayList<String> paths, boolean isComposeForImport) {
        if (models == null || models.size() == 0 || paths == null || paths.size() == 0) {
            return;
        }
        if (models.size() != paths.size()) {
            return;
        }
        if (state == COMPOSING) {
            return;
        }
        // subscribe returns at once because of subscribeOn, so state and the timer below are set
        // on the calling thread while the io work may still be pending.
        Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        String timeNow = FileSaver.timestampMillis();
                        String composeVideoName = "VIDEO__" + timeNow  + ".mp4";
                        String composePath = StoragePaths.getStorageDir(context, isComposeForImport).getPath() + File.separator + composeVideoName;
                        FileDescriptor fd = null;
                        if (isComposeForImport) {
                            fd = StoragePaths.insertVideoToMediaStore(context, composePath);
                        }

                        ArrayList<ClipInfo> videoClips = new ArrayList<>();
                        ArrayList<ClipInfo> audioClips = new ArrayList<>();
                        ClipInfo audioInfo = new ClipInfo();

                        int i = 0;
                        for (JXMireLorModel model : models) {
                            ClipInfo videoInfo = new ClipInfo();
                            videoInfo.index = i;
                            videoInfo.path = paths.get(i);
                            videoInfo.start = 0;
                            videoInfo.duration = model.getTimestamp() * 1000L;
                            videoClips.add(videoInfo);
                            i++;
                        }

                        //音轨取第一个片段
                        audioInfo.index = 0;
                        // A tag that is not a String throws inside subscribe, and
                        // Observable.create routes that exception to the error consumer below.
                        audioInfo.path = (String) models.get(0).getTag();
                        audioInfo.start = 0;
                        // The audio covers only the first model's timestamp, not the summed
                        // length.
                        audioInfo.duration = models.get(0).getTimestamp() * 1000L;
                        audioClips.add(audioInfo);

                        ComposeConfig config = new ComposeConfig();
                        config.videoClips = videoClips;
                        config.audioClips = audioClips;
                        config.sourcePaths = paths;
                        config.outputPath = composePath;
                        config.outputFd = fd;
                        config.mode = 0;
                        config.forImport = isComposeForImport;
                        MediaComposer composer = new MediaComposer(context, config, VideoComposer.this);
                        composer.start();
                        // The emitted value is ignored; only the error path acts.
                        emitter.onNext(true);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Returning to IDLE lets a retry pass the COMPOSING guard; the timer is
                        // then stopped and onFailed is posted.
                        state = IDLE;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && listener.get() != null) {
                                    listener.get().onFailed();
                                }
                            }
                        });
                    }
                });
        state = COMPOSING;
        progress = 0;

        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (progress >= 100) {
                        timer.cancel();
                        timer = null;
                    }
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && listener.get() != null) {
                                listener.get().onProgress(progress);
                            }
                        }
                    });
                    ++progress;
                }
            }, 0, 80);
        }
    }

    public interface ComposeListener {
        void onReset();                                                                          //重置进度
        void onSuccess(ArrayList<String> paths, String composePath, long timestamp);             //组视频成功
        void onProgress(int progress);                                                           //组视频进度
        void onFailed();                                                                         //组视频失败
    }

    public void setListener(ComposeListener listener) {
        // Only a weak reference is held, so the caller must keep the listener strongly reachable
        // elsewhere or the callbacks stop silently.
        this.listener = new WeakReference<>(listener);
    }
}
