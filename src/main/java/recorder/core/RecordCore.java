package recorder.core;

import android.media.AudioTimestamp;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.view.Surface;

import com.pelrono.medialibrary.recorder.params.RecorderParams;
import com.pelrono.medialibrary.recorder.thread.AudioCaptureThread;
import com.pelrono.medialibrary.recorder.thread.AudioEncoderThread;
import com.pelrono.medialibrary.recorder.thread.VideoEncoderThread;

import java.io.IOException;

import app.gl.Logger;
import render.FrameRenderer;
import ui.EncoderListener;
import ui.RecordState;

/**
 * One recording through MediaCodec: the video encoder (configured by VideoRecorder, fed through its
 * input surface) and an AAC encoder fed by the microphone, both drained into one MediaMuxer by
 * VideoEncoderThread and AudioEncoderThread. A speed mode other than normal (time-lapse) keeps one
 * frame per speed / frame rate of real time, divides the timestamps by the speed and records no
 * sound. Paused time is cut out of the file.
 */
public class RecordCore implements EncoderListener, AudioCaptureThread.AudioDataListener {
    public static final String TAG = "RecordCore";

    public interface RecordCoreListener {
        void onStarted(String path);

        void onEncodeProgress(String path, long bytes, long elapsedMS);

        void onError(int error);

        void onComplete(String path, long durationMs);
    }

    private final RecorderParams params;
    private final MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private MediaMuxer muxer;
    private VideoEncoderThread videoThread;
    private AudioEncoderThread audioThread;
    private AudioCaptureThread captureThread;
    private RecordCoreListener listener;
    private FrameRenderer renderer;

    private volatile boolean started;
    private volatile boolean paused;
    private volatile boolean ended;
    private long pauseStartUs;
    private volatile long pausedUs;
    private long firstFrameNs = -1L;
    private double lastFrameOutNs = -1;
    private long durationMs;

    public RecordCore(RecorderParams params, MediaCodec videoCodec) {
        this.params = params;
        this.videoCodec = videoCodec;
    }

    /**
     * Opens the muxer on the output file (or descriptor) and configures the audio encoder when the
     * recording has sound. False when either fails.
     */
    public boolean prepare() {
        try {
            if (params.outputFd != null) {
                muxer = new MediaMuxer(params.outputFd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                muxer = new MediaMuxer(params.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            muxer.setOrientationHint(params.rotationDegrees);
            if (params.hasAudio && getSpeed() == 1f) {
                MediaFormat format = MediaFormat.createAudioFormat(RecorderParams.MIME_AUDIO_AAC, params.sampleRate, params.channelCount);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, params.audioBitrate);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, RecorderParams.AUDIO_BUFFER_SIZE);
                audioCodec = MediaCodec.createEncoderByType(RecorderParams.MIME_AUDIO_AAC);
                audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "prepare failed: " + e);
            return false;
        }
        RecordState.reset(audioCodec != null);
        return true;
    }

    public void releaseMuxer() {
        if (muxer != null) {
            try {
                muxer.release();
            } catch (RuntimeException e) {
                Logger.error(TAG, "muxer release failed: " + e);
            }
            muxer = null;
        }
        if (audioCodec != null) {
            audioCodec.release();
            audioCodec = null;
        }
    }

    public void setListener(RecordCoreListener listener) {
        this.listener = listener;
    }

    public void createThreads() {
        videoThread = new VideoEncoderThread(videoCodec, new MediaCodec.BufferInfo(), muxer, params.outputPath, this);
        if (audioCodec != null) {
            audioThread = new AudioEncoderThread(audioCodec, new MediaCodec.BufferInfo(), muxer, params.outputPath, this);
            captureThread = new AudioCaptureThread(params);
            captureThread.setListener(this);
        }
    }

    public void start() {
        started = true;
        videoThread.start();
        if (audioThread != null) {
            audioThread.start();
            captureThread.start();
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Releases the EGL renderer and ends the streams; the file is complete when the last encoder
     * stops the muxer (onComplete). A core that never started ends no streams; it gives its muxer back.
     */
    public void stop() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (!started) {
            releaseMuxer();
            return;
        }
        if (videoThread != null) {
            videoThread.signalEndOfStream();
        }
        if (captureThread != null) {
            captureThread.stopRecording();
        }
    }

    public boolean canWriteFrame() {
        return started && !paused && !ended;
    }

    public boolean isEglPrepared() {
        return renderer != null;
    }

    public void prepareEgl(EGLContext eglContext, int glVersion, Surface surface, RecorderParams recorderParams) {
        renderer = FrameRenderer.forRecording(eglContext, surface, recorderParams);
    }

    /**
     * @param elapsedNS the frame's capture time in nanoseconds
     */
    public void drawFrame(int texId, long elapsedNS) {
        if (renderer == null || !canWriteFrame()) {
            return;
        }
        if (shouldDropFrame(elapsedNS)) {
            return;
        }
        renderer.drawFrame(texId, elapsedNS);
    }

    /**
     * Time-lapse thinning: a frame is kept when its place on the sped-up timeline is at least one
     * frame interval after the last kept one. At normal speed every frame is kept.
     */
    boolean shouldDropFrame(long elapsedNS) {
        if (firstFrameNs < 0) {
            firstFrameNs = elapsedNS;
        }
        float speed = getSpeed();
        if (speed == 1f) {
            return false;
        }
        double outNs = (elapsedNS - firstFrameNs - pausedUs * 1000.0) / speed;
        double frameNs = 1e9 / Math.max(params.frameRate, 1);
        if (lastFrameOutNs >= 0 && outNs - lastFrameOutNs < frameNs - 1) {
            return true;
        }
        lastFrameOutNs = outNs;
        return false;
    }

    public void pause() {
        if (paused) {
            return;
        }
        pauseStartUs = System.nanoTime() / 1000L;
        paused = true;
    }

    public void resume() {
        if (!paused) {
            return;
        }
        pausedUs += System.nanoTime() / 1000L - pauseStartUs;
        paused = false;
    }

    float getSpeed() {
        if (params.speedMode == null || params.speedMode.isNormal() || params.speedMode.getSpeed() <= 0f) {
            return 1f;
        }
        return params.speedMode.getSpeed();
    }

    @Override
    public long adjustTimestamp(long ptsUs) {
        if (paused) {
            return RecordState.NO_TIME;
        }
        long start = RecordState.startTimeUs == RecordState.NO_TIME ? ptsUs : RecordState.startTimeUs;
        long out = Math.round((ptsUs - start - pausedUs) / (double) getSpeed());
        return Math.max(out, 0L);
    }

    @Override
    public void onRecordStart(String path) {
        if (listener != null) {
            listener.onStarted(path);
        }
    }

    @Override
    public void onRecordEnd(String path) {
        if (ended) {
            return;
        }
        ended = true;
        if (listener != null) {
            listener.onComplete(path, durationMs);
        }
    }

    @Override
    public void onRecordError(int code) {
        if (listener != null) {
            listener.onError(code);
        }
    }

    @Override
    public void onRecordProgress(String path, long bytes, long ptsUs) {
        durationMs = ptsUs / 1000L;
        if (listener != null) {
            listener.onEncodeProgress(path, bytes, ptsUs / 1000L);
        }
    }

    @Override
    public void onSampleWritten(long ptsUs) {
    }

    @Override
    public void onAudioData(byte[] data, int size, AudioTimestamp audioTimestamp) {
        if (paused || audioThread == null) {
            return;
        }
        try {
            audioThread.queueAudioData(data, size, audioTimestamp, params);
        } catch (IllegalStateException e) {
            Logger.error(TAG, "audio sample dropped: " + e.getMessage());
        }
    }

    @Override
    public void onRecordingFinished() {
        if (audioThread != null) {
            audioThread.signalEndOfStream();
        }
    }
}
