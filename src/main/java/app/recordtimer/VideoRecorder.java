/*
 * Wraps two video recording paths, chosen by params.videoSource: 0 drives a reusable AVC
 * MediaCodec through RecordCore, and 1 records through MediaRecorderCore and its own input
 * surface. startRecording checks free storage and sets the state flags. It then either starts the
 * chosen backend at once or, in mirror mode, gives the surface to the listener and waits for
 * beginPendingStart or resetRecorder. feedFrame draws OpenGL textures into the active backend.
 * Progress callbacks update elapsedSeconds and call stopRecording on a duration, size or storage
 * limit. Completion callbacks clear stopping and post the result to the listener on the main
 * thread.
 */
package app.recordtimer;

import app.gl.Logger;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.camera.callback.RecorderListener;
import app.camera.state.TrackingState;
import app.config4.AppConfigManager;
import app.util.SdkVersion;
import app.util.StoragePaths;
import app.util.StorageUtils;
import app.util.ThreadUtils;

import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.medialibrary.recorder.params.RecorderParams;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import recorder.core.MediaRecorderCore;
import recorder.core.RecordCore;

/**
 * 对音视频底层调用包装类
 */
public class VideoRecorder implements RecordCore.RecordCoreListener, MediaRecorderCore.MediaRecorderListener {
    public static final String TAG = "a";
    public static final String LOG_PREFIX = "视频录制器 - ";

    /**
     * Free space threshold in megabytes. Both checks use "<=", so exactly 500 MB free already
     * counts as too little.
     */
    public static final int MIN_FREE_SPACE_MB = 500;

    /**
     * Marker for openGlEsVersion until the constructor copies the camera manager's value.
     */
    public static final int UNSET = -1;

    /**
     * Held weakly, so the recorder does not keep the listener alive. Every notification checks
     * get() for null, so a collected listener is simply skipped.
     */
    private WeakReference<RecorderListener> listenerRef;

    private Context context;

    /**
     * Backend for videoSource 0. It is built per recording around the shared videoCodec and
     * dropped in onComplete, resetRecorder or release.
     */
    private RecordCore encodeManager;
    /**
     * Backend for videoSource 1. It is dropped in onFinished, resetRecorder or release.
     */
    private MediaRecorderCore surfaceEncoder;

    private boolean recording;
    private boolean paused;
    private boolean stopping;
    /**
     * Copied into TrackingState.enabled when a recording stops or completes.
     */
    private boolean reachedMaxDuration;
    /**
     * Copied into TrackingState.paused when a recording stops or completes.
     */
    private boolean reachedAndroidLimit;
    private boolean lowStorage;
    /**
     * True between a mirror-mode start and the one call to beginPendingStart or resetRecorder that
     * consumes it.
     */
    private boolean startPending;

    /**
     * Parameters of the current recording. The completion callbacks clear it on the main thread,
     * and resetRecorder and release clear it directly.
     */
    private RecorderParams params;

    /**
     * Created once in the constructor and reused across recordings; it is reset after each one so
     * configureCodec can set it up again.
     */
    private MediaCodec videoCodec;
    private Surface inputSurface;
    private EGLContext eglContext;
    private int openGlEsVersion = UNSET;

    /**
     * Whole seconds reported by the last progress callback. -1 means no progress has arrived since
     * the last start or reset.
     */
    private long elapsedSeconds;

    public VideoRecorder(Context context, @NonNull JXCameraManager cameraManager) {
        this.context = context;
        this.openGlEsVersion = cameraManager.getOpenglEsVersion();
        // If creation fails, videoCodec stays null, and later configureCodec calls return false
        // for videoSource 0.
        createVideoCodec();
    }

    public void setListener(RecorderListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public String getOutputPath() {
        // The SD card is chosen only when the config flag is set and a card is present; otherwise
        // internal storage is used.
        boolean isSdCardEnabled = AppConfigManager.getInstance().toParam().flagI == true
                && StoragePaths.hasSdCard(context);

        File file = StoragePaths.createMediaFile(context,StoragePaths.TYPE_VIDEO,"", isSdCardEnabled);
        // Returns null when StoragePaths cannot create the media file.
        if(file ==null){
            return null;
        }
        return file.getPath();
    }

    // 供外部调用，获取当前视频录制时间
    public long getCurrentTime(){
        // Returns -1 both when idle and once a stop is in progress, even though elapsedSeconds may
        // still hold the last value.
        if(!recording){
            return -1;
        }
        if(stopping){
            return -1;
        }
        return elapsedSeconds;
    }

    /**
     * Unlike getCurrentTime, this ignores the recording and stopping flags, so it can return the
     * final value after a stop.
     */
    public long getElapsedRaw() {
        return elapsedSeconds;
    }

    public boolean isStartPending() {
        return startPending;
    }

    /**
     * False after a start until the first progress callback, and after resetRecorder or release.
     */
    public boolean hasElapsed() {
        return elapsedSeconds != -1L;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isStopping() {
        return stopping;
    }

    /**
     * Second half of a mirror-mode start. The pending flag is cleared before anything else, so
     * repeated calls do nothing. If the matching backend is null, the listener has already been
     * told onRecordResumed but nothing starts.
     */
    public void beginPendingStart() {
        if (!startPending) {
            return;
        }

        startPending = false;

        if (params == null) {
            return;
        }

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRecordResumed(params.outputPath, params);
        }

        switch (params.videoSource){
            case 0:{
                if (encodeManager == null) {
                    return;
                }
                // The listener is attached before start so the backend's callbacks reach this
                // object from the first event.
                encodeManager.setListener(this);
                encodeManager.createThreads();
                encodeManager.start();
            }break;

            case 1:{
                if (surfaceEncoder == null) {
                    return;
                }

                surfaceEncoder.setListener(this);
                surfaceEncoder.start();
            }break;
        }
    }

    /**
     * Abandons a mirror-mode start that was never begun. It does nothing unless startPending is
     * set, and it returns every flag, the surface, the codec and the backend to the idle state.
     */
    public void resetRecorder() {
        if (!startPending) {
            return;
        }

        startPending = false;

        Logger.debug(TAG, LOG_PREFIX + "重置录制器");

        recording = false;
        paused = false;
        stopping = false;
        reachedMaxDuration = false;
        reachedAndroidLimit = false;
        lowStorage = false;
        elapsedSeconds = -1L;

        // Releasing the surface here is safe for reuse, because configureCodec creates a fresh one
        // for the next videoSource 0 recording.
        if (inputSurface != null) {
            // 释放surface
            inputSurface.release();
            inputSurface = null;
        }

        if (params == null) {
            return;
        }

        switch (params.videoSource){
            case 0:{
                // 重置videoCodec状态
                try {
                    // Reset returns the codec to its unconfigured state so the next configureCodec
                    // can configure it again; an IllegalStateException is only logged.
                    videoCodec.reset();
                    Logger.debug(TAG, LOG_PREFIX+"视频编码器调用reset方法重置状态(1)");
                } catch (IllegalStateException e) {
                    Logger.error(TAG, LOG_PREFIX+"视频编码器 reset 失败（1） "+e.getMessage());
                }

                if (encodeManager != null) {
                    encodeManager.stop();
                    encodeManager = null;
                }

            }break;

            case 1:{
                if (surfaceEncoder != null) {
                    surfaceEncoder.stop();
                    surfaceEncoder = null;
                }
            }break;
        }

        params = null;
    }

    /**
     * Ignored while a recording is active or stopping. Storage is checked before any state
     * changes.
     */
    public void startRecording(RecorderParams params){
        if(recording || stopping){
            return;
        }

        // Example: with 500 MB available the start is refused and onRecordFinish is sent; with 501
        // MB it goes on.
        if(StorageUtils.getAvailableDataMegabytes() <= MIN_FREE_SPACE_MB){
            if(listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onRecordFinish();
            }
            return;
        }

        // Any videoSource other than 0 or 1 starts nothing and leaves all state unchanged.
        switch (params.videoSource){
            case 0:{
                startEncodeManager(params);
            }break;
            case 1:{
                startSurfaceEncoder(params);
            }break;
        }
    }

    // 使用视频编码器的输入surface录制
    private void startEncodeManager(RecorderParams params) {
        // On failure only the listener's onRecordStarted is called; no flag or field is changed,
        // so startRecording can be tried again.
        if (!configureCodec(params)) {
            Logger.debug(TAG, LOG_PREFIX + "当前分辨率不支持编码"
                    + " - mVideoCodec是否有值："+(videoCodec!=null)
                    + " mSurfaceCreateByVideoCodec是否有值："+(inputSurface!=null)
                    +" 配置视频编码器失败");

            if (listenerRef!= null && listenerRef.get() != null) {
                listenerRef.get().onRecordStarted(params.outputPath, params);
            }

            return;
        }

        // Flags are set before RecordCore is built, which is why the prepare failure path must set
        // recording back to false.
        recording = true;
        paused = false;
        stopping = false;
        reachedMaxDuration = false;
        reachedAndroidLimit = false;
        lowStorage = false;
        elapsedSeconds = -1L;
        this.params = params;

        Logger.debug(TAG, LOG_PREFIX + "开始录制视频, 视频路径：" + params.outputPath);

        // RecordCore wraps the shared videoCodec, whose input surface was just created by
        // configureCodec.
        encodeManager = new RecordCore(params, videoCodec);

        // On prepare failure the muxer is released and the codec reset, so the next start can
        // configure it again; the listener then gets onRecordFileFinished.
        if (!encodeManager.prepare()) {
            Logger.debug(TAG, "MediaEncodeManager 初始化失败");
            recording = false;
            encodeManager.releaseMuxer();
            encodeManager = null;

            try {
                videoCodec.reset();
            } catch (IllegalStateException e) {
                Logger.error(TAG, LOG_PREFIX + "视频编码器 reset 失败 " + e.getMessage());
            }

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onRecordFileFinished(this.params.outputPath, params);
            }

            return;
        }

        // Mirror mode defers the start: the listener gets the codec surface through
        // onSurfaceChanged, and the backend only starts in beginPendingStart.
        if (params.mirror) {
            startPending = true;

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSurfaceChanged(inputSurface, params);
            }
        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onRecordResumed(params.outputPath, params);
            }

            encodeManager.setListener(this);
            encodeManager.createThreads();
            encodeManager.start();
        }
    }

    // 使用MediaRecorderCore提供的surface录制
    private void startSurfaceEncoder(RecorderParams params) {
        // No codec configuration happens on this path. The input surface comes from
        // MediaRecorderCore and is stored for feedFrame and the mirror callbacks.
        recording = true;
        paused = false;
        stopping = false;
        reachedMaxDuration = false;
        reachedAndroidLimit = false;
        lowStorage = false;
        elapsedSeconds = -1L;
        this.params = params;

        Logger.debug(TAG, LOG_PREFIX + "开始录制视频, 视频路径：" + params.outputPath);

        surfaceEncoder = new MediaRecorderCore(params);
        inputSurface = surfaceEncoder.getInputSurface();

        if (params.mirror) {
            startPending = true;

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSurfaceChanged(inputSurface, params);
            }
        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onRecordResumed(params.outputPath, params);
            }

            surfaceEncoder.setListener(this);
            surfaceEncoder.start();
        }
    }

    /**
     * Does nothing if idle, already stopping, or the backend has not started yet. A stop during a
     * pending mirror start is therefore ignored; resetRecorder handles that case.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }

        if ( stopping) {
            return;
        }

        RecorderParams params = this.params;

        if (params == null) {
            return;
        }

        switch (params.videoSource){
            case 0:{
                if (encodeManager==null  ) {
                    return;
                }

                if (!encodeManager.isStarted()) {
                    return;
                }
            }break;

            case 1:{
                if (surfaceEncoder == null) {
                    return;
                }

                if (!surfaceEncoder.isRecording()) {
                    return;
                }
            }break;
        }

        // Cleared first so feedFrame drops further frames and repeated calls from the progress
        // callbacks return at the first check.
        recording = false;

        final String outputPath = params.outputPath;
        // Snapshot of why the recording ended: enabled means max duration and paused means size
        // limit. Later flag changes do not affect what the listener receives.
        final TrackingState trackingState = new TrackingState();
        trackingState.enabled = reachedMaxDuration;
        trackingState.paused = reachedAndroidLimit;

        // Posted to the main thread, so the listener is notified after the backend stop below has
        // already been requested.
        ThreadUtils.runOnMainThread(
                new Runnable() {
                    @Override public void run() {
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onRecordFileCreated(outputPath, params, trackingState);
                        }
                    }
                });

        switch (params.videoSource){
            case 0:{
                if(encodeManager!=null){
                    // stopping is set only when a backend exists. It stays true until onComplete
                    // or onFinished clears it, and until then startRecording refuses to start.
                    stopping = true;
                    encodeManager.stop();
                }
            }break;

            case 1:{
                if (surfaceEncoder != null) {
                    stopping = true;
                    surfaceEncoder.stop();
                }
            }break;
        }


        // In mirror mode the listener is given the input surface back through onSurfaceReady.
        if(params.mirror){
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSurfaceReady(inputSurface, params);
            }
        }
    }

    /**
     * 摧毁资源
     */
    public final void release() {
        // Stops both backends whatever the source, then releases the codec and its surface.
        // createVideoCodec runs only from the constructor, so a released recorder can no longer
        // record with videoSource 0.
        context = null;

        recording = false;
        paused = false;
        stopping = false;
        reachedMaxDuration = false;
        reachedAndroidLimit = false;
        lowStorage = false;
        elapsedSeconds = -1L;

        params = null;

        if (encodeManager !=null ) {
            encodeManager.stop();
            encodeManager = null;
        }
        if (surfaceEncoder != null) {
            surfaceEncoder.stop();
            surfaceEncoder = null;
        }

        releaseCodec();
    }

    /**
     * Does nothing if a codec already exists. Every listed exception is caught and logged, leaving
     * videoCodec null.
     */
    private void createVideoCodec() {
        if (videoCodec != null) {
            return;
        }

        try {
            Logger.debug(TAG, LOG_PREFIX + "开始创建视频编码器🍎🍎🍎🍎");
            videoCodec = MediaCodec.createEncoderByType(RecorderParams.MIME_VIDEO_AVC);
            Logger.debug(TAG, LOG_PREFIX + "创建视频编码器成功");

        } catch (IOException
                | IllegalArgumentException
                | NullPointerException
                | IllegalStateException
                | MediaCodec.CryptoException e) {
            Logger.error(TAG, LOG_PREFIX + "创建视频编码器失败: " + e.getMessage());
        }
    }

    /**
     * 释放视频编码器
     */
    private void releaseCodec() {
        // Order is stop, reset, release. A failed reset is only logged, so release and nulling
        // still happen.
        if (videoCodec != null) {
            videoCodec.stop();
            try {
                videoCodec.reset();
                Logger.debug(TAG, LOG_PREFIX + "视频编码器调用reset方法重置状态,并释放视频编码器(2)");
            } catch (IllegalStateException e) {
                Logger.error(TAG, LOG_PREFIX + "视频编码器 reset 失败（2）" + e.getMessage());
            }
            videoCodec.release();
            videoCodec = null;
        }

        if (inputSurface != null) {
            // 释放surface
            inputSurface.release();
            inputSurface = null;
        }
    }

    /**
     * 重新设置视频编码格式
     */
    private boolean configureCodec(RecorderParams params) {
        // Returns true only when the codec is configured and a new input surface was created. A
        // null codec, or an exception from configure or createInputSurface, gives false.
        if (videoCodec == null) {
            return false;
        }

        // Any surface left from an earlier recording is released before a new one is created.
        if (inputSurface != null) {
            // 释放surface
            inputSurface.release();
            inputSurface = null;
        }

        // 宽取较大的一边，高取较小的一边
        int videoWidth = Math.max(params.width, params.height);
        // Example: 1080x1920 portrait params give a 1920x1080 format, so the codec is always
        // configured landscape.
        int videoHeight = Math.min(params.width, params.height);

        int videoBitRate = params.videoBitrate;
        int videoFrameRate = params.frameRate;

        MediaFormat outputFormat = MediaFormat.createVideoFormat(RecorderParams.MIME_VIDEO_AVC,
                videoWidth , videoHeight);

        // 输入来自surface
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoFrameRate);
        // A key frame is requested every second.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,1);
        // 使用AVC的High Profile 和 Level 4.
        outputFormat.setInteger(MediaFormat.KEY_PROFILE,8);
        outputFormat.setInteger(MediaFormat.KEY_LEVEL, 2048);

        try {
            // configure must come before createInputSurface. Both are in one try, so a failure in
            // either leaves the method returning false.
            videoCodec.configure(outputFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoCodec.createInputSurface();
        } catch (IllegalArgumentException
                | NullPointerException
                | IllegalStateException
                | MediaCodec.CryptoException e) {
            Logger.error(TAG, LOG_PREFIX + "重新设置视频编码格式崩溃: " + e.getMessage());
            return false;
        }

        Logger.debug(TAG, LOG_PREFIX + "重新设置视频编码器录制格式 - 完成");
        return true;
    }

    /**
     * Progress callback with bytes written and elapsed milliseconds. It applies the same three
     * stop checks as onEncodeProgress.
     */
    @Override
    public void onProgress(String path, long bytes, long elapsedMS) {
        if (params == null) {
            return;
        }

        // Integer division truncates, for example 61,999 ms becomes 61 seconds.
        elapsedSeconds = elapsedMS / 1000;

        // Once the duration limit has fired, later callbacks only update the time and skip the
        // size and storage checks.
        if (reachedMaxDuration) {
            return;
        }

        // 判断是否超过文件限定最大录制时间
        Long maxDuration = params.startTimeMs;
        // A null startTimeMs means no duration limit. Reaching the value exactly also stops the
        // recording.
        if (maxDuration != null && elapsedSeconds >= maxDuration) {
            reachedMaxDuration = true;
            Logger.warn(TAG, LOG_PREFIX + "已经达到最大录制时间要求，现在开始停止录制");
            stopRecording();
            return;
        }

        // Android10版本的bug限制，录制限制
        if (SdkVersion.isSdkAtMost29()) {
            if (reachedAndroidLimit) {
                return;
            }
            final long ANDROID_BUG_LIMIT = 3704409292L;
            // There is no return after this stop, so the storage check below also runs. Any
            // further stopRecording call returns at once because recording is already false.
            if (bytes >= ANDROID_BUG_LIMIT) {
                reachedAndroidLimit = true;
                Logger.warn(TAG, LOG_PREFIX + "已经达到Android10相关问题的最大录制大小要求，现在开始停止录制");
                stopRecording();
            }
        }

        // Ensures the low-storage stop is triggered at most once per recording.
        if (lowStorage) {
            return;
        }

        // 判断当前的剩余空间存储，使用低空间标识为原因的录制错误。
        if (StorageUtils.getAvailableDataMegabytes() <= MIN_FREE_SPACE_MB) {
            lowStorage = true;
            Logger.warn(TAG, LOG_PREFIX + "已经达到手机剩余可用空间小于等于500MB限制要求，现在开始停止录制");
            stopRecording();
        }
    }

    /**
     * Posts onRecordPaused with the path. params is read when the runnable runs, not when it is
     * posted.
     */
    @Override
    public void onFileSaved(final String path) {
        Logger.error(TAG, LOG_PREFIX + "视频录制 - 开始");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onRecordPaused(path, params);
                }
            }
        });
    }

    /**
     * Same logic as onProgress, including the truncation to seconds and the order of the duration,
     * size and storage checks.
     */
    @Override
    public void onEncodeProgress(String path, long bytes, long elapsedMS) {
        if (params == null) {
            return;
        }

        elapsedSeconds = elapsedMS / 1000;

        if (reachedMaxDuration) {
            return;
        }

        // 判断是否超过文件限定最大录制时间
        Long maxDuration = params.startTimeMs;
        if (maxDuration != null && elapsedSeconds >= maxDuration) {
            reachedMaxDuration = true;
            Logger.warn(TAG, LOG_PREFIX + "已经达到最大录制时间要求，现在开始停止录制");
            stopRecording();
            return;
        }

        // Android10版本的bug限制，录制限制
        if (SdkVersion.isSdkAtMost29()) {
            if (reachedAndroidLimit) {
                return;
            }
            final long ANDROID_BUG_LIMIT = 3704409292L;
            if (bytes >= ANDROID_BUG_LIMIT) {
                reachedAndroidLimit = true;
                Logger.warn(TAG, LOG_PREFIX + "已经达到Android10相关问题的最大录制大小要求，现在开始停止录制");
                stopRecording();
            }
        }

        if (lowStorage) {
            return;
        }

        // 判断当前的剩余空间存储，使用低空间标识为原因的录制错误。
        if (StorageUtils.getAvailableDataMegabytes() <= MIN_FREE_SPACE_MB) {
            lowStorage = true;
            Logger.warn(TAG, LOG_PREFIX + "已经达到手机剩余可用空间小于等于500MB限制要求，现在开始停止录制");
            stopRecording();
        }
    }

    /**
     * Forwarded on the calling thread, not posted to the main thread.
     */
    @Override
    public void onError(int error) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRecordError(error);
        }
    }

    /**
     * Posts onRecordPaused on the main thread, reading params when the runnable runs.
     */
    @Override
    public void onStarted(final String path) {
        Logger.error(TAG, LOG_PREFIX + "视频录制 - 开始");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onRecordPaused(path, params);
                }
            }
        });
    }

    /**
     * Reported to the listener as error code 1, on the calling thread.
     */
    @Override
    public void onFailure() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRecordError(1);
        }
    }

    /**
     * Completion of the videoSource 0 backend. It drops RecordCore, clears stopping so a new start
     * is accepted, and resets the codec for reuse before notifying.
     */
    @Override
    public void onComplete(final String path, final long bytes) {
        Logger.error(TAG, LOG_PREFIX + "录制结束 - 视频路径： " + path);

        if (encodeManager != null) {
            encodeManager = null;
        }

        stopping = false;

        // 重置编码器状态，以便下次录制复用
        if (videoCodec != null) {
            try {
                videoCodec.reset();
                Logger.debug(TAG, LOG_PREFIX + "视频编码器调用reset方法重置状态(3)");
            } catch (IllegalStateException e) {
                Logger.error(TAG, LOG_PREFIX + "视频编码器 reset 失败（3）" + e.getMessage());
            }
        }

        final TrackingState state = new TrackingState();
        state.enabled = reachedMaxDuration;
        state.paused = reachedAndroidLimit;

        ThreadUtils.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // params is taken and cleared inside the main-thread runnable, so the
                        // listener still receives it in onRecordProgress along with the final byte
                        // count and stop reasons.
                        RecorderParams params = VideoRecorder.this.params;
                        VideoRecorder.this.params = null;

                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onRecordProgress(path, bytes, params, state);
                        }
                    }
                });
    }

    /**
     * Completion of the videoSource 1 backend. There is no codec reset because this path never
     * configures videoCodec.
     */
    @Override
    public void onFinished(final String path, final long bytes) {
        Logger.error(TAG, LOG_PREFIX + "录制结束 - 视频路径： " + path);

        if (surfaceEncoder != null) {
            surfaceEncoder = null;
        }

        stopping = false;

        final TrackingState state = new TrackingState();
        state.enabled = reachedMaxDuration;
        state.paused = reachedAndroidLimit;

        ThreadUtils.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        RecorderParams params = VideoRecorder.this.params;
                        VideoRecorder.this.params = null;
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onRecordProgress(path, bytes, params, state);
                        }
                    }
                });
    }

    /**
     * Only stored. Each backend uses it once, in prepareEgl on the first writable frame, so
     * changing it afterwards does not affect a backend that is already prepared.
     */
    public void setEglContext(EGLContext glContext){
        eglContext = glContext;
    }

    /**
     * Frames are dropped when not recording, when params is null, or in mirror mode, where drawing
     * goes through the surface given to the listener.
     */
    public void feedFrame(int texId, long elapsedNS){
        if ( !recording) {
            return;
        }

        if (params == null) {
            return;
        }
        if (params.mirror) {
            return;
        }

        switch (params.videoSource){
            case 0:{
                if(encodeManager!=null){
                    // Frames arriving while the backend cannot write are dropped silently.
                    if(encodeManager.canWriteFrame()){
                        if (inputSurface == null) {
                            Logger.error(TAG, LOG_PREFIX + "opengl传入一帧可写入，但mVideoCodecSurface是空的,异常!!!");
                            return;
                        }

                        // 首次写入前初始化EGL环境
                        if(!encodeManager.isEglPrepared()){
                            // EGL is prepared lazily on the first frame so it runs on the thread
                            // that calls feedFrame, using the shared context and GLES version.
                            encodeManager.prepareEgl(eglContext,openGlEsVersion,inputSurface, params);
                        }

                        // Draws the texture into the input surface, stamped with the caller's
                        // nanosecond timestamp.
                        encodeManager.drawFrame(texId, elapsedNS);
                    }
                }else{
                    Logger.error(TAG, LOG_PREFIX + "传入一帧可写入，但mMediaEncodeManager是空的,有可能正在开启录制过程中，未必是异常现象");
                    return;
                }
            }break;

            case 1:{
                if (surfaceEncoder != null) {
                    // Same flow as videoSource 0, using MediaRecorderCore's own surface.
                    if(surfaceEncoder.canWriteFrame()){
                        if (inputSurface == null) {
                            Logger.error(TAG, LOG_PREFIX + "opengl传入一帧可写入，但mVideoCodecSurface是空的,异常!!!");
                            return;
                        }

                        if(!surfaceEncoder.isEglPrepared()){
                            surfaceEncoder.prepareEgl(eglContext,openGlEsVersion,inputSurface, params );
                        }

                        surfaceEncoder.drawFrame(texId, elapsedNS);
                    }
                } else {
                    Logger.error(TAG, LOG_PREFIX + "传入一帧可写入，但mMediaEncodeManager是空的,有可能正在开启录制过程中，未必是异常现象");
                    return;
                }
            }break;
        }
    }

    /**
     * Does not check recording, only paused and params. The listener gets onRecordFileSaved before
     * the backend is paused.
     */
    public void pause() {
        if (paused) {
            return;
        }

        if (params == null) {
            return;
        }

        paused = true;

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRecordFileSaved(params.outputPath, params);
        }

        switch (params.videoSource){
            case 0:{
                if(encodeManager!=null){
                    encodeManager.pause();
                }
            }break;

            case 1:{
                if(surfaceEncoder!=null){
                    surfaceEncoder.pause();
                }
            }break;
        }
    }

    /**
     * Mirror of pause: it clears paused and notifies onRecordStopped, then resumes whichever
     * backend matches videoSource.
     */
    public void resume() {
        if (!paused) {
            return;
        }

        RecorderParams params = this.params;
        if (params == null) {
            return;
        }

        paused = false;

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRecordStopped(params.outputPath, params);
        }

        switch (params.videoSource){
            case 0:{
                if(encodeManager!=null){
                    encodeManager.resume();
                }
            }break;

            case 1:{
                if(surfaceEncoder!=null){
                    surfaceEncoder.resume();
                }
            }break;
        }
    }
}
