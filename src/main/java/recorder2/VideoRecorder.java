/*
 * Runs video recording through one of two encoder paths chosen by params.audioSource: 0 wraps the
 * MediaCodec AVC encoder owned here in a RecordCore, and 1 uses a MediaRecorderCore that supplies
 * its own input surface. startRecord checks free space, sets the state flags and params, then
 * either starts the core at once or, when enableAudio is set, hands the input surface to the
 * listener and waits for startDeferred or reset. feedFrame forwards GL textures and lazily builds
 * the core's renderer on the stored EGL context, while progress callbacks update recordedSeconds
 * and call stop when a duration, file size or free space limit is hit. Completion callbacks post
 * the final notification, which clears params and isStopping so a new start is accepted.
 */
package recorder2;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.common.CapabilityChecker;
import app.common.DeviceCheck;
import app.common.StorageUtils;

import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.medialibrary.recorder.params.RecordParams;

import config.AppConfigureManager;

import camera.callback.RecorderCallback;

import app.util.ThreadUtils;

import result.RecordStopInfo;

import app.buffer.LogUtils;

import recorder.MediaRecorderCore;
import recorder.RecordCore;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 录制功能的业务逻辑层
 */
public class VideoRecorder implements RecordCore.RecordCallback, MediaRecorderCore.MediaRecorderCallback {
    /**
     * Prepended to most log messages from this class.
     */
    public static final String LOG_PREFIX = "视频录制器 - ";
    /**
     * Marks an unset value for glEsVersion and recordedSeconds; getCurrentSeconds returns it while
     * idle or stopping, and hasRecordedTime compares against it.
     */
    public static final int INVALID_VALUE = -1;
    public static final String LOG_TAG = "a";
    /** EGL 上下文 */
    public EGLContext eglContext;
    /** OpenGLES 版本 */
    public int glEsVersion = INVALID_VALUE;
    /** 上下文对象 */
    public Context context;
    /** 表示当前是否正在录制视频 */
    public boolean isRecording = false;
    /** 表示当前是否处于暂停状态 */
    public boolean isPaused = false;
    /** 正在停止 */
    public boolean isStopping = false;
    /** 录制参数 */
    public RecordParams params;
    /** 记录已录制时间 */
    public long recordedSeconds;
    /** 视频编码器 */
    public MediaCodec videoCodec;
    /**
     * RecordCore for audioSource 0, built around videoCodec in startEncodeManager and set back to
     * null on muxer failure, reset, release and onSegmentFinished.
     */
    public RecordCore encodeManager;
    /**
     * MediaRecorderCore for audioSource 1, whose surface becomes inputSurface; set back to null in
     * reset, release and onRecordStopped.
     */
    public MediaRecorderCore glEncodeManager;
    /** 录制监听器 */
    public WeakReference<RecorderCallback> listener;
    /** 最小可用空间，单位： MB */
    public static final int MIN_FREE_SPACE_MB = 500;
    /**
     * Set by a progress callback once maxDurationMs is reached, copied into each RecordStopInfo,
     * and cleared on start, reset and release.
     */
    public boolean durationLimitReached = false;
    /**
     * Set when DeviceCheck.isAndroid10 holds and the reported file size reaches the threshold;
     * also copied into RecordStopInfo.
     */
    public boolean androidSizeLimitReached = false;
    /** 存储空间不足 */
    public boolean storageLimitReached = false;
    /** 延时开始录制 */
    public boolean deferredStart = false;
    /** 定义一个输入表面 */
    public Surface inputSurface;

    /**
     * Creates the encoder up front so a later start only has to configure it; if creation fails,
     * videoCodec stays null and configureCodec then returns false for every audioSource 0 start.
     */
    public VideoRecorder(Context context, @NonNull JXCameraManager softCameraRender) {
        this.context = context;
        this.glEsVersion = softCameraRender.getOpenglEsVersion();
        initVideoCodec();
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isStopping() {
        return isStopping;
    }

    /**
     * 创建录制视频路径
     *
     * @return 录制视频路径
     */
    public String createOutputPath() {
        // 是否录制一些本地可以查看的视频
        boolean isLocalVideo = AppConfigureManager.getInstance().toParam().isLocal && CapabilityChecker.isAvailable(context);
        // 创建录制视频路径
        File file = CapabilityChecker.getFile(context, 2, "", isLocalVideo);
        // getFile can return null, in which case callers get a null path rather than an exception.
        return file == null ? null : file.getPath();
    }

    /**
     * Returns -1 while idle or stopping so callers do not show a time from a finished recording;
     * while recording it can still be -1 until the first progress callback arrives.
     */
    public long getCurrentSeconds() {
        if (!isRecording) {
            return INVALID_VALUE;
        }
        if (isStopping) {
            return INVALID_VALUE;
        }
        return recordedSeconds;
    }

    /**
     * Final teardown: clears context, so createOutputPath can no longer use it, and leaves
     * videoCodec null, so audioSource 0 starts fail in configureCodec unless initVideoCodec runs
     * again. The cores are stopped before releaseCodec, because RecordCore holds the same codec
     * and surface.
     */
    public final void release() {
        context = null;
        isRecording = false;
        isPaused = false;
        isStopping = false;
        durationLimitReached = false;
        androidSizeLimitReached = false;
        storageLimitReached = false;
        recordedSeconds = INVALID_VALUE;
        params = null;
        if (encodeManager != null) {
            encodeManager.stop();
            encodeManager = null;
        }
        if (glEncodeManager != null) {
            glEncodeManager.stop();
            glEncodeManager = null;
        }
        releaseCodec();
    }

    /**
     * Does nothing if a codec already exists; any creation error is only logged and leaves
     * videoCodec null.
     */
    public final void initVideoCodec() {
        if (videoCodec != null) {
            return;
        }
        try {
            LogUtils.debug(LOG_TAG, LOG_PREFIX + "开始创建视频编码器" + "\uD83C\uDF4E\uD83C\uDF4E\uD83C\uDF4E\uD83C\uDF4E");
            videoCodec = MediaCodec.createEncoderByType(RecordParams.MIME_VIDEO_AVC);
            LogUtils.debug(LOG_TAG, LOG_PREFIX + "创建视频编码器成功");
        } catch (IOException | IllegalArgumentException | NullPointerException | IllegalStateException |
                 MediaCodec.CryptoException e) {
            LogUtils.error(LOG_TAG, LOG_PREFIX + "创建视频编码器失败: " + e.getMessage());
        }
    }

    /**
     * Stops, resets and then releases the codec; a failed reset is logged and release still runs.
     */
    public final void releaseCodec() {
        if (videoCodec != null) {
            videoCodec.stop();
            try {
                videoCodec.reset();
                LogUtils.debug(LOG_TAG, LOG_PREFIX + "视频编码器调用reset方法重置状态,并释放视频编码器(2)");
            } catch (IllegalStateException e) {
                LogUtils.error(LOG_TAG, LOG_PREFIX + "视频编码器 reset 失败（2）" + e.getMessage());
            }
            videoCodec.release();
            videoCodec = null;
        }

        // The surface is released even when there is no codec, which covers a surface taken from
        // MediaRecorderCore.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /**
     * Returns false when there is no codec or configure throws, and startEncodeManager treats
     * false as an unsupported resolution. The old surface is released first because each configure
     * creates a new input surface.
     */
    public final boolean configureCodec(RecordParams params) {
        if (videoCodec == null) {
            return false;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        // Width and height are put into landscape order, so params of 1080 by 1920 give a format
        // of 1920 by 1080.
        final int videoWidth = Math.max(params.videoWidth, params.videoHeight);
        final int videoHeight = Math.min(params.videoWidth, params.videoHeight);
        final int videoBitRate = params.videoBitrate;
        int videoFrameRate = params.videoFrameRate;
        MediaFormat video = MediaFormat.createVideoFormat(RecordParams.MIME_VIDEO_AVC, videoWidth, videoHeight);
        // 设置录制编码格式
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        video.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, videoFrameRate);
        // One key frame per second of video.
        video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        video.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        video.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);

        try {
            // The input surface must be created after configure and before the codec is started,
            // so the order of these two calls matters.
            videoCodec.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoCodec.createInputSurface();
        } catch (IllegalArgumentException | NullPointerException | IllegalStateException |
                 MediaCodec.CryptoException e) {
            LogUtils.error(LOG_TAG, LOG_PREFIX + "重新设置视频编码格式崩溃: " + e.getMessage());
            return false;
        }
        LogUtils.debug(LOG_TAG, LOG_PREFIX + "重新设置视频编码器录制格式 - 完成");
        return true;
    }

    /**
     * 开始录制
     *
     * @param params 视频参数
     */
    public void startRecord(RecordParams params) {
        // Ignored while a recording is active or its completion has not yet been posted.
        if (isRecording || isStopping) {
            return;
        }
        // Refuses to start at 500 MB or less and tells the listener; no flags are changed.
        if (StorageUtils.getAvailableSpaceMb() <= MIN_FREE_SPACE_MB) {
            if (listener != null && listener.get() != null) {
                listener.get().onStorageInsufficient();
            }
            return;
        }
        // An audioSource other than 0 or 1 does nothing and sends no callback.
        if (params.audioSource == 0) {
            startEncodeManager(params);
        } else if (params.audioSource == 1) {
            startGlEncoder(params);
        }
    }

    public final void startEncodeManager(RecordParams params) {
        if (!configureCodec(params)) {
            LogUtils.debug(LOG_TAG, LOG_PREFIX + "当前分辨率不支持编码 - mVideoCodec是否有值：" + (videoCodec != null) + " " +
                    "mSurfaceCreateByVideoCodec是否有值：" + (inputSurface != null) + " " +
                    "配置视频编码器失败");
            // On configure failure the listener gets onRecorderPrepared and isRecording stays
            // false.
            if (listener != null && listener.get() != null) {
                listener.get().onRecorderPrepared(params.outputPath, params);
            }
            return;
        }
        // 标记状态
        isRecording = true;
        isPaused = false;
        isStopping = false;
        durationLimitReached = false;
        androidSizeLimitReached = false;
        storageLimitReached = false;
        // Stays -1 until the first progress callback.
        recordedSeconds = INVALID_VALUE;
        this.params = params;
        LogUtils.debug(LOG_TAG, LOG_PREFIX + "开始录制视频, 视频路径：" + params.outputPath);

        // 配置 MediaCodec 编码器
        encodeManager = new RecordCore(params, videoCodec);
        // 准备混合器
        boolean mediaMuxerPrepared = encodeManager.prepareMuxer();
        // On muxer failure, isRecording is rolled back and the codec is reset to its unconfigured
        // state so the next configureCodec can succeed; params stays assigned.
        if (!mediaMuxerPrepared) {
            LogUtils.debug(LOG_TAG, "MediaEncodeManager 初始化失败");
            isRecording = false;
            encodeManager.releaseMuxer();
            encodeManager = null;
            try {
                videoCodec.reset();
            } catch (IllegalStateException e) {
                LogUtils.error(LOG_TAG, LOG_PREFIX + "视频编码器 reset 失败 " + e.getMessage());
            }
            if (listener != null && listener.get() != null) {
                listener.get().onRecordError(this.params.outputPath, params);
            }
            return;
        }
        // With audio enabled the core is not started: the surface goes to the listener and
        // deferredStart waits for startDeferred or reset.
        if (params.enableAudio) {
            deferredStart = true;
            if (listener != null && listener.get() != null) {
                listener.get().onSurfaceReady(inputSurface, params);
            }
        } else {
            // The callback is set before createThreads and start so that start and progress events
            // reach this object.
            if (listener != null && listener.get() != null) {
                listener.get().onRecordStop(params.outputPath, params);
            }
            encodeManager.setCallback(this);
            encodeManager.createThreads();
            encodeManager.start();
        }
    }

    /**
     * Unlike the codec path there is no configure step that can fail; the flags are set before the
     * core exists.
     */
    public final void startGlEncoder(RecordParams params) {
        // 标记状态
        isRecording = true;
        isPaused = false;
        isStopping = false;
        durationLimitReached = false;
        androidSizeLimitReached = false;
        storageLimitReached = false;
        recordedSeconds = INVALID_VALUE;
        this.params = params;
        LogUtils.debug(LOG_TAG, LOG_PREFIX + "开始录制视频, 视频路径：" + params.outputPath);

        // 配置 MediaCodec 编码器
        glEncodeManager = new MediaRecorderCore(params);
        // inputSurface now refers to the recorder core's surface, which releaseCodec or reset
        // later releases.
        inputSurface = glEncodeManager.getInputSurface();
        if (params.enableAudio) {
            deferredStart = true;
            if (listener != null && listener.get() != null) {
                listener.get().onSurfaceReady(inputSurface, params);
            }
        } else {
            if (listener != null && listener.get() != null) {
                listener.get().onRecordStop(params.outputPath, params);
            }
            glEncodeManager.setCallback(this);
            glEncodeManager.start();
        }
    }

    /**
     * Returns without effect unless recording, not already stopping, params are set and the chosen
     * core exists and has started. During a deferred start the core has not started, so stop does
     * nothing and reset is the way out.
     */
    public void stop() {
        if (!isRecording) {
            return;
        }
        if (isStopping) {
            return;
        }
        RecordParams params = this.params;
        if (params == null) {
            return;
        }
        if (params.audioSource == 0) {
            if (encodeManager == null) {
                return;
            }
            if (!encodeManager.isStarted()) {
                return;
            }
        } else if (params.audioSource == 1) {
            if (glEncodeManager == null) {
                return;
            }
            if (!glEncodeManager.isStarted()) {
                return;
            }
        }

        // isRecording is cleared first so feedFrame drops further frames; the limit flags are
        // copied now for the posted onRecordSaved.
        isRecording = false;
        final String outputPath = params.outputPath;
        final RecordStopInfo info = new RecordStopInfo();
        info.durationLimitReached = this.durationLimitReached;
        info.androidSizeLimitReached = this.androidSizeLimitReached;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onRecordSaved(outputPath, params, info);
                }
            }
        });
        // isStopping is set only when a core exists, and is cleared by the completion runnable
        // that onSegmentFinished or onRecordStopped posts.
        if (params.audioSource == 0) {
            if (encodeManager != null) {
                isStopping = true;
                encodeManager.stop();
            }
        } else if (params.audioSource == 1) {
            if (glEncodeManager != null) {
                isStopping = true;
                glEncodeManager.stop();
            }
        }
        // With audio enabled the listener also gets the surface back through onSurfaceChanged.
        if (params.enableAudio) {
            if (listener != null && listener.get() != null) {
                listener.get().onSurfaceChanged(inputSurface, params);
            }
        }
    }

    /**
     * Guarded only by isPaused and params, so it does not check isRecording; the listener is told
     * before the core pauses.
     */
    public void pause() {
        if (isPaused) {
            return;
        }
        RecordParams params = this.params;
        if (params == null) {
            return;
        }
        isPaused = true;
        if (listener != null && listener.get() != null) {
            listener.get().onRecordFinish(params.outputPath, params);
        }
        if (params.audioSource == 0) {
            if (encodeManager != null) {
                encodeManager.pause();
            }
        } else if (params.audioSource == 1) {
            if (glEncodeManager != null) {
                glEncodeManager.pause();
            }
        }
    }

    /**
     * Mirrors pause: the flag is cleared and the listener told before the core resumes.
     */
    public void resume() {
        if (!isPaused) {
            return;
        }
        RecordParams params = this.params;
        if (params == null) {
            return;
        }
        isPaused = false;
        if (listener != null && listener.get() != null) {
            listener.get().onRecordPause(params.outputPath, params);
        }
        if (params.audioSource == 0) {
            if (encodeManager != null) {
                encodeManager.resume();
            }
        } else if (params.audioSource == 1) {
            if (glEncodeManager != null) {
                glEncodeManager.resume();
            }
        }
    }

    public long getRecordedSeconds() {
        return recordedSeconds;
    }

    public boolean isDeferredStart() {
        return deferredStart;
    }

    /**
     * False until the first progress callback after a start, reset or release.
     */
    public boolean hasRecordedTime() {
        return recordedSeconds != INVALID_VALUE;
    }

    /**
     * Undoes a deferred start whose core never started: clears the flags, releases the surface,
     * resets the codec and stops the core for path 0, and stops the core for path 1. Without
     * deferredStart it does nothing.
     */
    public void reset() {
        if (!deferredStart) {
            return;
        }
        deferredStart = false;
        LogUtils.debug(LOG_TAG, LOG_PREFIX + "重置录制器");
        isRecording = false;
        isPaused = false;
        isStopping = false;
        durationLimitReached = false;
        androidSizeLimitReached = false;
        storageLimitReached = false;
        recordedSeconds = INVALID_VALUE;
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        RecordParams params = this.params;
        if (params == null) {
            return;
        }
        if (params.audioSource == 0) {
            try {
                videoCodec.reset();
                LogUtils.debug(LOG_TAG, LOG_PREFIX + "视频编码器调用reset方法重置状态(1)");
            } catch (IllegalStateException e) {
                LogUtils.error(LOG_TAG, LOG_PREFIX + "视频编码器 reset 失败（1） " + e.getMessage());
            }

            if (encodeManager != null) {
                encodeManager.stop();
                encodeManager = null;
            }
        } else if (params.audioSource == 1) {
            if (glEncodeManager != null) {
                glEncodeManager.stop();
                glEncodeManager = null;
            }
        }
        this.params = null;
    }

    /**
     * Progress from RecordCore; recordedSeconds is updated before any limit check so the reported
     * time stays current even after a limit has stopped the recording.
     */
    @Override
    public void onProgress(final String outputPath, long fileSize, long pts) {
        final RecordParams params = this.params;
        if (params == null) {
            return;
        }
        recordedSeconds = pts / 1000;
        if (durationLimitReached) {
            return;
        }
        // pts / 1000 is stored as seconds and converted back to milliseconds to compare with
        // maxDurationMs. For example, pts 90000 gives 90, which stops a recording whose
        // maxDurationMs is 90000. Once the flag is set, later callbacks only update the time.
        if (params.maxDurationMs != null && recordedSeconds * 1000L >= params.maxDurationMs) {
            durationLimitReached = true;
            LogUtils.info(LOG_TAG, LOG_PREFIX + "已经达到最大录制时间要求，现在开始停止录制");
            stop();
            return;
        }

        // The size check runs only where DeviceCheck.isAndroid10 holds, and the flag keeps stop
        // from being called again on later callbacks.
        if (DeviceCheck.isAndroid10()) {
            if (androidSizeLimitReached) {
                return;
            }
            // 3.45 GB
            if (fileSize >= 3704409292L) {
                androidSizeLimitReached = true;
                LogUtils.info(LOG_TAG, LOG_PREFIX + "已经达到Android10相关问题的最大录制大小要求，现在开始停止录制");
                stop();
            }
        }
        // There is no return after the size-limit stop, so the storage check still runs; a second
        // stop then returns early because isRecording is already false.
        if (storageLimitReached) {
            return;
        }
        // Uses the same 500 MB threshold as startRecord, checked on each progress callback until
        // it first trips.
        if (StorageUtils.getAvailableSpaceMb() <= MIN_FREE_SPACE_MB) {
            storageLimitReached = true;
            LogUtils.info(LOG_TAG, LOG_PREFIX + "已经达到手机剩余可用空间小于等于" + MIN_FREE_SPACE_MB + "MB限制要求，现在开始停止录制");
            stop();
        }
    }

    /**
     * Must be set before the first frame, because the renderer is built lazily with whatever
     * context is stored at that moment.
     */
    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    /**
     * Drops frames when not recording or without params, and does not forward them at all when
     * enableAudio is set.
     */
    public void feedFrame(int textureId, long timestamp) {
        if (!isRecording) {
            return;
        }
        if (params == null) {
            return;
        }
        if (params.enableAudio) {
            return;
        }
        if (params.audioSource == 0) {
            if (encodeManager == null) {
                LogUtils.error(LOG_TAG, LOG_PREFIX + "传入一帧可写入，但mMediaEncodeManager是空的,有可能正在开启录制过程中，未必是异常现象");
                return;
            }
            if (!encodeManager.hasVideoEncoder()) {
                return;
            }
            if (inputSurface == null) {
                LogUtils.error(LOG_TAG, LOG_PREFIX + "opengl传入一帧可写入，但mVideoCodecSurface是空的,异常!!!");
                return;
            }
            // The renderer is built once, on the first frame, bound to the stored EGL context,
            // GLES version, input surface and params.
            if (!encodeManager.hasRenderer()) {
                encodeManager.setupRenderer(eglContext, glEsVersion, inputSurface, params);
            }
            encodeManager.onVideoFrame(textureId, timestamp);
        } else if (params.audioSource == 1) {
            if (glEncodeManager == null) {
                LogUtils.error(LOG_TAG, LOG_PREFIX + "传入一帧可写入，但mMediaEncodeManager是空的,有可能正在开启录制过程中，未必是异常现象");
                return;
            }
            // Frames are skipped silently until the core reports a recorder.
            if (!glEncodeManager.hasRecorder()) {
                return;
            }
            if (inputSurface == null) {
                LogUtils.error(LOG_TAG, LOG_PREFIX + "opengl传入一帧可写入，但mVideoCodecSurface是空的,异常!!!");
                return;
            }
            if (!glEncodeManager.hasRenderer()) {
                glEncodeManager.setupRenderer(eglContext, glEsVersion, inputSurface, params);
            }
            glEncodeManager.renderFrame(textureId, timestamp);
        }
    }

    /**
     * Progress from MediaRecorderCore with the same limit rules as onProgress, so a change to one
     * must be made in both.
     */
    @Override
    public void onRecorderProgress(final String outputPath, long fileSize, long pts) {
        final RecordParams params = this.params;
        if (params == null) {
            return;
        }
        recordedSeconds = pts / 1000;
        if (durationLimitReached) {
            return;
        }
        if (params.maxDurationMs != null && recordedSeconds * 1000L >= params.maxDurationMs) {
            durationLimitReached = true;
            LogUtils.info(LOG_TAG, LOG_PREFIX + "已经达到最大录制时间要求，现在开始停止录制");
            stop();
            return;
        }

        if (DeviceCheck.isAndroid10()) {
            if (androidSizeLimitReached) {
                return;
            }
            // 3.45 GB
            if (fileSize >= 3704409292L) {
                androidSizeLimitReached = true;
                LogUtils.info(LOG_TAG, LOG_PREFIX + "已经达到Android10相关问题的最大录制大小要求，现在开始停止录制");
                stop();
            }
        }
        if (storageLimitReached) {
            return;
        }
        if (StorageUtils.getAvailableSpaceMb() <= MIN_FREE_SPACE_MB) {
            storageLimitReached = true;
            LogUtils.info(LOG_TAG, LOG_PREFIX + "已经达到手机剩余可用空间小于等于" + MIN_FREE_SPACE_MB + "MB限制要求，现在开始停止录制");
            stop();
        }
    }

    /**
     * Completion of the RecordCore path: drops the core and resets the codec so the next start can
     * configure it again.
     */
    @Override
    public void onSegmentFinished(final String outputPath, final long time) {
        LogUtils.error(LOG_TAG, LOG_PREFIX + "录制结束 - 视频路径： " + outputPath);
        if (encodeManager != null) {
            encodeManager = null;
        }
        if (videoCodec != null) {
            try {
                videoCodec.reset();
                LogUtils.debug(LOG_TAG, LOG_PREFIX + "视频编码器调用reset方法重置状态(3)");
            } catch (IllegalStateException e) {
                LogUtils.error(LOG_TAG, LOG_PREFIX + "视频编码器 reset 失败（3）" + e.getMessage());
            }
        }
        final RecordStopInfo info = new RecordStopInfo();
        info.durationLimitReached = this.durationLimitReached;
        info.androidSizeLimitReached = this.androidSizeLimitReached;
        // The posted runnable takes params, clears them, notifies and only then clears isStopping,
        // so startRecord refuses a new start until this runs.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                RecordParams params = VideoRecorder.this.params;
                VideoRecorder.this.params = null;
                if (listener != null && listener.get() != null) {
                    listener.get().onRecordProgress(outputPath, time, params, info);
                }
                isStopping = false;
            }
        });
    }

    /**
     * params is read when the posted runnable runs, not when the callback fires.
     */
    @Override
    public void onRecordStarted(final String path) {
        LogUtils.error(LOG_TAG, LOG_PREFIX + "视频录制 - " + "开始");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onRecordResume(path, params);
                }
            }
        });
    }

    /**
     * Same as onRecordStarted for the MediaRecorderCore path.
     */
    @Override
    public void onRecorderStarted(final String path) {
        LogUtils.error(LOG_TAG, LOG_PREFIX + "视频录制 - " + "开始");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onRecordResume(path, params);
                }
            }
        });
    }

    /**
     * Completion of the MediaRecorderCore path; no codec reset is needed because this path does
     * not use videoCodec.
     */
    @Override
    public void onRecordStopped(final String path, final long time) {
        LogUtils.error(LOG_TAG, LOG_PREFIX + "录制结束 - 视频路径： " + path);
        if (glEncodeManager != null) {
            glEncodeManager = null;
        }
        // The limit flags are copied here, when the core finishes, rather than when stop was
        // called.
        final RecordStopInfo info = new RecordStopInfo();
        info.durationLimitReached = this.durationLimitReached;
        info.androidSizeLimitReached = this.androidSizeLimitReached;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                RecordParams params = VideoRecorder.this.params;
                VideoRecorder.this.params = null;
                if (listener != null && listener.get() != null) {
                    listener.get().onRecordProgress(path, time, params, info);
                }
                isStopping = false;
            }
        });
    }

    /**
     * Forwards the core's error code unchanged.
     */
    @Override
    public void onError(int error) {
        if (listener != null && listener.get() != null) {
            listener.get().onRecordStateChanged(error);
        }
    }

    /**
     * Second half of an enableAudio start, running the same start sequence as the branch without
     * audio. deferredStart is cleared before the params check, so a call without params only
     * clears the flag.
     */
    public void startDeferred() {
        if (!deferredStart) {
            return;
        }
        deferredStart = false;
        RecordParams params = this.params;
        if (params == null) {
            return;
        }
        if (listener != null && listener.get() != null) {
            listener.get().onRecordStop(params.outputPath, params);
        }
        if (params.audioSource == 0) {
            if (encodeManager == null) {
                return;
            }
            encodeManager.setCallback(this);
            encodeManager.createThreads();
            encodeManager.start();
        } else if (params.audioSource == 1) {
            if (glEncodeManager == null) {
                return;
            }
            glEncodeManager.setCallback(this);
            glEncodeManager.start();
        }
    }

    /**
     * Reports a fixed state code of 1 for errors from RecordCore.
     */
    @Override
    public void onRecordError() {
        if (listener != null && listener.get() != null) {
            listener.get().onRecordStateChanged(1);
        }
    }

    /**
     * The listener is held weakly and each notification checks get(), so once the listener is
     * collected, notifications are dropped without error.
     */
    public void setListener(RecorderCallback listener) {
        this.listener = new WeakReference<>(listener);
    }
}
