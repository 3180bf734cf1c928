package recorder.core;

import android.media.MediaRecorder;
import android.opengl.EGLContext;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.recorder.params.RecorderParams;

import java.io.File;
import java.io.IOException;

import app.gl.Logger;
import render.FrameRenderer;

/**
 * One recording through MediaRecorder with a surface video source: frames are drawn into its input
 * surface, sound comes from the microphone. Progress is reported per drawn frame.
 */
public class MediaRecorderCore {
    public static final String TAG = "MediaRecorderCore";

    public interface MediaRecorderListener {
        void onProgress(String path, long bytes, long elapsedMS);

        void onFileSaved(String path);

        void onFailure();

        void onFinished(String path, long durationMs);
    }

    private final RecorderParams params;
    private MediaRecorder recorder;
    private MediaRecorderListener listener;
    private FrameRenderer renderer;
    private volatile boolean recording;
    private volatile boolean paused;
    private long startNs;
    private long pauseStartNs;
    private long pausedNs;

    public MediaRecorderCore(RecorderParams params) {
        this.params = params;
        recorder = new MediaRecorder();
        try {
            if (params.hasAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (params.outputFd != null) {
                recorder.setOutputFile(params.outputFd);
            } else {
                recorder.setOutputFile(params.outputPath);
            }
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(Math.max(params.width, params.height), Math.min(params.width, params.height));
            recorder.setVideoFrameRate(params.frameRate);
            recorder.setVideoEncodingBitRate(params.videoBitrate);
            if (params.hasAudio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioSamplingRate(params.sampleRate);
                recorder.setAudioChannels(params.channelCount);
                recorder.setAudioEncodingBitRate(params.audioBitrate);
            }
            recorder.setOrientationHint(params.rotationDegrees);
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "prepare failed: " + e);
            recorder.release();
            recorder = null;
        }
    }

    /** The surface frames are drawn into; null when the recorder could not be prepared. */
    @Nullable
    public Surface getInputSurface() {
        return recorder != null ? recorder.getSurface() : null;
    }

    public void setListener(MediaRecorderListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (recorder == null) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        try {
            recorder.start();
        } catch (RuntimeException e) {
            Logger.error(TAG, "start failed: " + e);
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        startNs = System.nanoTime();
        recording = true;
        if (listener != null) {
            listener.onFileSaved(params.outputPath);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        boolean wasRecording = recording;
        recording = false;
        if (wasRecording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.error(TAG, "stop failed: " + e);
            }
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        recorder.release();
        recorder = null;
        if (wasRecording && listener != null) {
            listener.onFinished(params.outputPath, (System.nanoTime() - startNs - pausedNs) / 1000000L);
        }
    }

    public boolean canWriteFrame() {
        return recording && !paused;
    }

    public boolean isEglPrepared() {
        return renderer != null;
    }

    public void prepareEgl(EGLContext eglContext, int glVersion, Surface surface, RecorderParams recorderParams) {
        renderer = FrameRenderer.forRecording(eglContext, surface, recorderParams);
    }

    public void drawFrame(int texId, long elapsedNS) {
        if (renderer == null || !canWriteFrame()) {
            return;
        }
        renderer.drawFrame(texId, elapsedNS);
        if (listener != null) {
            listener.onProgress(params.outputPath, fileLength(), (System.nanoTime() - startNs - pausedNs) / 1000000L);
        }
    }

    public void pause() {
        if (!recording || paused) {
            return;
        }
        recorder.pause();
        pauseStartNs = System.nanoTime();
        paused = true;
    }

    public void resume() {
        if (!recording || !paused) {
            return;
        }
        recorder.resume();
        pausedNs += System.nanoTime() - pauseStartNs;
        paused = false;
    }

    private long fileLength() {
        return params.outputPath != null ? new File(params.outputPath).length() : 0L;
    }
}
