/*
 * Assembles a single output MP4 from several clip files, with audio taken either from a music
 * model, from the clips themselves, or from the first model's audio path. The two start methods
 * fill a ComposeConfig with per-clip MediaInput lists and hand it to a MediaCompositor, passing
 * this object as its listener. The compositor later calls notifySuccess, notifyFailure or
 * notifyComplete, and each of these re-posts to the caller's Callback through ThreadUtils.post.
 * The shared state field blocks a second start while one is running. Progress is not reported by
 * the compositor: a Timer raises the shared progress field every 80 ms, independent of the real
 * encoding work.
 */
package app.compose2;

import android.content.Context;
import android.net.Uri;

import app.util.FileUtils;
import app.common.CapabilityChecker;
import app.common.ImageSaver;
import app.compose.MediaCompositor;
import app.composeconfig.ComposeConfig;
import app.concat.VideoConcat;
import app.mediainput.MediaInput;
import app.util.ThreadUtils;

import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

/**
 * 视频、音频混合器
 */
public class VideoComposer implements MediaCompositor.ComposeListener {
    public static final String TAG = "a";

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {
    }

    /**
     * 空闲
     */
    public static final int STATE_IDLE = 0;

    /**
     * 编码中
     */
    public static final int STATE_COMPOSING = 1;

    /**
     * 编码完成
     */
    public static final int STATE_COMPLETE = 2;

    /**
     * 当前状态
     */
    public int state = STATE_IDLE;

    /**
     * 进度
     */
    public int progress;

    /**
     * 总时长
     */
    public long duration;

    /**
     * 回调
     */
    public WeakReference<Callback> callbackRef;

    /**
     * 计时器
     */
    public Timer timer;

    /**
     * 编码监听者
     */
    public interface Callback {

        /**
         * 编码进度
         *
         * @param progress 进度
         */
        void onProgress(int progress);

        /**
         * 编码完成
         *
         * @param fileList 编码的文件列表
         * @param filename 生成的文件名
         * @param duration 总时长
         */
        void onSuccess(final ArrayList<String> fileList,
                       final String filename, final long duration);

        /**
         * 编码完成
         */
        void onComplete();

        void onReset();
    }

    /**
     * 编码完成
     */
    @Override
    public void notifyComplete() {
        // Posts without touching state, so a run that reports only completion stays in COMPOSING
        // and further start calls keep returning early. The callback is resolved through the
        // WeakReference at post time, so a listener that has been collected simply misses the
        // event.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onComplete();
                }
            }
        });
    }

    /**
     * 编码成功
     */
    @Override
    public void notifySuccess(final ArrayList<String> fileList,
                              final String filename, final long duration) {
        // State becomes COMPLETE here, or IDLE in notifyFailure, which is what lets a later start
        // call pass the COMPOSING guard.
        state = STATE_COMPLETE;
        this.duration = duration;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onSuccess(fileList, filename, duration);
                }
            }
        });
    }

    /**
     * 编码失败
     *
     * @param code 错误码
     */
    @Override
    public void notifyFailure(final int code) {
        // Unlike success, failure stops the progress timer here. The error code is delivered
        // through onProgress rather than a separate callback, so a listener sees it as an ordinary
        // progress value.
        state = STATE_IDLE;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onProgress(code);
                }
            }
        });
    }

    /**
     * 生成拼接列表文件，并将列表中的视频合并输出
     *
     * @param ctx               上下文
     * @param outputModels      分镜列表
     * @param fileList          视频文件列表
     * @param useFileDescriptor 未使用
     */
    public void composeVideoFiles(final Context ctx, final ArrayList<JXMireLorModel> outputModels, final ArrayList<String> fileList, boolean useFileDescriptor) {

        // All three checks return silently with no callback, so the caller cannot tell an invalid
        // argument from a started job. The lists must be non-empty and of equal length, one model
        // per file.
        if ((outputModels == null) || (outputModels.isEmpty())) {
            return;
        }
        if ((fileList == null) || (fileList.isEmpty())) {
            return;
        }
        if (outputModels.size() != fileList.size()){
            return;
        }

        // The concatenated output always goes to the same fixed path under the app's external
        // files directory, so each call targets the previous result's file name.
        File ff = ctx.getExternalFilesDir("");
        String filePath = ff.getAbsolutePath() + File.separator + "AOCHUAN" + File.separator + "composeVideo.mp4";

        // Keeps everything up to and including the last separator of the first file, so the list
        // file lands beside the clips. For "/a/b/c.mp4" this gives "/a/b/". With no separator,
        // lastIndexOf is -1 and the prefix becomes empty.
        int lastIndexOf = fileList.get(0).lastIndexOf(File.separator);
        String videoDirPath = fileList.get(0).substring(0, lastIndexOf + 1);

        // 生成子视频拼接txt
        ArrayList<String> fileinfo = new ArrayList<>();
        // Each entry is written as file 'path', one line per clip, in list order. The concat step
        // reads this list, so this order becomes the playback order.
        for (String path : fileList){
            String info = "file " + "'" + path + "'";
            fileinfo.add(info);
        }
        String conFile = "filelist.txt";
        // The list must be written before concat runs, because concat takes the list file's path
        // as its input.
        FileUtils.writeLines(videoDirPath ,conFile, fileinfo );
        VideoConcat.concat(videoDirPath + conFile, filePath);
    }

    /**
     * 开始编码
     *
     * @param ctx               上下文
     * @param outputModels      分镜列表
     * @param srcFileList       源文件列表
     * @param musicModel        背景音乐，可为空
     * @param audioPath         可为空
     * @param useFileDescriptor 是否通过文件描述符输出
     */
    public void startComposeWithMusic(final Context ctx,  final ArrayList<JXMireLorModel> outputModels, final ArrayList<String> srcFileList, final JXMusicModel musicModel, String audioPath, boolean useFileDescriptor) {

        if ((outputModels == null) || (outputModels.isEmpty())) {
            return;
        }
        if ((srcFileList == null) || (srcFileList.isEmpty())) {
            return;
        }
        if (outputModels.size() != srcFileList.size()){
            return;
        }
        // Only COMPOSING blocks a new run. COMPLETE and IDLE both allow one.
        if (state == STATE_COMPOSING) {
            return;
        }

        // Output name is built from ImageSaver's generated name with a VIDEO__ prefix in the
        // capability-checked video directory. When descriptor output is requested, the descriptor
        // is opened before the inputs are built.
        String fileName = ImageSaver.createFileName();
        final String fileNameFile = CapabilityChecker.getVideoDir(ctx, useFileDescriptor).getPath() + File.separator + "VIDEO__" + fileName + ".mp4";

        final FileDescriptor fd;
        if (useFileDescriptor) {
            fd = CapabilityChecker.openFileDescriptor(ctx, fileNameFile);
        } else {
            fd = null;
        }

        ArrayList<MediaInput> vinput = new ArrayList<>();
        ArrayList<MediaInput> sinput = new ArrayList<>();


        // With a non-empty audioPath, the clip list is replaced by one video input whose path is
        // audioPath. Its duration is the sum of all model durations times 1000; models of 2, 3 and
        // 5 give 10, stored as 10000. Otherwise each clip gets its own input with its own scaled
        // duration.
        if ((audioPath != null) && (!audioPath.isEmpty())){
            long duration = 0L;
            for (JXMireLorModel outputModel : outputModels){
                duration += outputModel.getDuration();
            }
            MediaInput videoInput = new MediaInput();
            videoInput.index = 0;
            videoInput.path = audioPath;
            videoInput.startTime = 0L;
            videoInput.duration = duration * 1000;
            vinput.add(videoInput);
        }else {
            int sIndex = 0;
            for (JXMireLorModel mireLorOutputModel : outputModels) {
                MediaInput videoInput = new MediaInput();
                videoInput.index = sIndex;
                videoInput.path = srcFileList.get(sIndex);
                videoInput.startTime = 0L;
                videoInput.duration = mireLorOutputModel.getDuration() * 1000;
                vinput.add(videoInput);
                sIndex++;
            }
        }
        // A music model yields one audio input whose URI, start time and duration come directly
        // from the model. Without it, each source clip is also parsed as a URI and used as its own
        // audio track, index-aligned with the video inputs.
        if (musicModel != null){
            MediaInput audioInput = new MediaInput();
            audioInput.index = 0;
            // 音频
            audioInput.uri = Uri.parse(musicModel.getPath());
            audioInput.startTime = musicModel.getStartTime();
            audioInput.duration = musicModel.getDuration() ;
            sinput.add(audioInput);
        }else {
            int sIndex = 0;
            for (JXMireLorModel mireLorOutputModel : outputModels) {
                MediaInput audioInput = new MediaInput();
                audioInput.index = sIndex;
                audioInput.uri = Uri.parse(srcFileList.get(sIndex));
                audioInput.startTime = 0L;
                audioInput.duration = mireLorOutputModel.getDuration() * 1000;
                sinput.add(audioInput);
                sIndex++;
            }
        }


        ComposeConfig info = new ComposeConfig();
        info.videoInputs = vinput;
        info.audioInputs = sinput;
        info.sourceFiles = srcFileList;
        info.outputPath = fileNameFile;
        info.outputFd = fd;
        info.mode = 1;
        info.useFileDescriptor = useFileDescriptor;
        // The compositor is started before state changes to COMPOSING. A callback arriving very
        // quickly on another thread could therefore be overwritten by the assignment below.
        MediaCompositor mCompositOutputModel = new MediaCompositor(ctx, info, this);
        mCompositOutputModel.start();

        state = STATE_COMPOSING;
        progress = 0;

        // A timer is created only if none exists. If an earlier timer is still ticking, this run
        // just resets progress to 0 and reuses it.
        if (timer == null) {   // 计时开始
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancellation happens on the tick that sees 100, but that tick still posts
                    // and increments. Starting from 0 at 80 ms per tick, the last posted value is
                    // 100 after about 8 seconds, and progress then rests at 101.
                    if (progress >= 100) { // 超出时间范围，计时结束
                        timer.cancel();
                        timer = null;
                    }
                    // 刷新进度
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbackRef != null && callbackRef.get() != null) {
                                callbackRef.get().onProgress(progress);
                            }
                        }
                    });
                    // Incremented after posting, so the posted Runnable reads the field when it
                    // runs on the posting thread and may already see the next value.
                    progress++;
                }
            }, 0, 80);
        }
    }

    public void startComposeAsync(final Context ctx,  final ArrayList<JXMireLorModel> outputModels, final ArrayList<String> srcFileList, boolean useFileDescriptor) {

        if ((outputModels == null) || (outputModels.isEmpty())) {
            return;
        }
        if ((srcFileList == null) || (srcFileList.isEmpty())) {
            return;
        }
        if (outputModels.size() != srcFileList.size()){
            return;
        }
        if (state == STATE_COMPOSING) {
            return;
        }

        // The config is built and the compositor started on an io() thread, while the guard checks
        // and the state/progress updates below run on the caller's thread. The subscriber's accept
        // ignores the emitted value, and no error consumer is given.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {

                String fileName = ImageSaver.createFileName();
                final String fileNameFile = CapabilityChecker.getVideoDir(ctx, useFileDescriptor).getPath() + File.separator + "VIDEO__" + fileName + ".mp4";

                final FileDescriptor fd;
                if (useFileDescriptor) {
                    fd = CapabilityChecker.openFileDescriptor(ctx, fileNameFile);
                } else {
                    fd = null;
                }

                ArrayList<MediaInput> vinput = new ArrayList<>();
                ArrayList<MediaInput> sinput = new ArrayList<>();

                // Every clip becomes a video input with its own duration times 1000, in the same
                // order as srcFileList.
                int sIndex = 0;
                for (JXMireLorModel mireLorOutputModel : outputModels) {
                    MediaInput videoInput = new MediaInput();
                    videoInput.index = sIndex;
                    videoInput.path = srcFileList.get(sIndex);
                    videoInput.startTime = 0L;
                    videoInput.duration = mireLorOutputModel.getDuration() * 1000;
                    vinput.add(videoInput);
                    sIndex++;
                }
                // 音频
                MediaInput audioInput = new MediaInput();
                // A single audio track is used: the first model's audio path, lasting only the
                // first model's duration times 1000. For first-model duration 4, this is 4000,
                // regardless of how many clips follow.
                audioInput.index = 0;
                audioInput.path = (String) outputModels.get(0).getAudioPath();
                audioInput.startTime = 0L;
                audioInput.duration = outputModels.get(0).getDuration() * 1000;
                sinput.add(audioInput);

                ComposeConfig info = new ComposeConfig();
                info.videoInputs = vinput;
                info.audioInputs = sinput;
                info.sourceFiles = srcFileList;
                info.outputPath = fileNameFile;
                info.outputFd = fd;
                info.mode = 0;
                info.useFileDescriptor = useFileDescriptor;
                MediaCompositor mCompositOutputModel = new MediaCompositor(ctx, info, VideoComposer.this);
                mCompositOutputModel.start();
                emitter.onNext(Boolean.TRUE);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                });
        // Set right after subscribe returns, which can be before the background work has started
        // the compositor. This still blocks an immediate second call.
        state = STATE_COMPOSING;
        progress = 0;
        if (timer == null) {   // 计时开始
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (progress >= 100) { // 超出时间范围，计时结束
                        timer.cancel();
                        timer = null;
                    }
                    // 刷新进度
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbackRef != null && callbackRef.get() != null) {
                                callbackRef.get().onProgress(progress);
                            }
                        }
                    });
                    progress++;
                }
            }, 0, 80);
        }
    }

    /**
     * 设置监听者
     *
     * @param c 监听者
     */
    public void setCallback(final Callback c) {
        // Only a weak reference is kept, so the caller must hold the listener itself. A later call
        // replaces the previous listener.
        this.callbackRef = new WeakReference<>(c);
    }
}
