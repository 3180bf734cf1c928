/*
 * Loads an audio file for the waveform view and turns raw touch events into down and up callbacks.
 * init stores the path, offsets and a weakly held callback, and must come before loadAudio or
 * handleTouch, since both report only through that callback. loadAudio checks the file on the
 * calling thread and reports null on failure. It then decodes on a new thread and reports the
 * SoundFile from that thread.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.musicWave;

import android.graphics.Point;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModel;

import java.io.File;
import java.lang.ref.WeakReference;

import app.buffer.LogUtils;

import app.util.FileUtils;

import audio.SoundFile;

public class MusicWaveViewModel extends ViewModel {

    public static final String TAG = "a";

    public interface WaveViewCallback {
        void onSoundFileLoaded(SoundFile decoder);

        void onWaveDown(Point point);

        void onWaveUp(Point point);
    }

    public String audioPath;
    public int startOffset;
    public int endOffset;
    public int pixelOffset;

    /**
     * Held weakly, so a view model that outlives its view does not keep that view alive; once the
     * view is collected, callbacks are dropped.
     */
    public WeakReference<WaveViewCallback> listener;

    public void init(String audioPath, int startOffset, int endOffset, WaveViewCallback waveViewCallback) {
        this.audioPath = audioPath;
        this.startOffset = startOffset;
        this.endOffset = endOffset;

        this.listener = new WeakReference<>(waveViewCallback);
    }


    public void loadAudio() {
        if (audioPath == null || audioPath.isEmpty()) {
            if (listener != null && listener.get() != null) {
                listener.get().onSoundFileLoaded(null);
            }
            return;
        }

        File audioFile = new File(audioPath);
        if (!audioFile.exists()) {
            if (listener != null && listener.get() != null) {
                listener.get().onSoundFileLoaded(null);
            }
            return;
        }

        // The whole file is read here only to reject one that cannot be read or is empty before a
        // thread is started.
        final byte[] stream = FileUtils.readBytes(audioFile);
        if (stream == null || stream.length == 0) {
            if (listener != null && listener.get() != null) {
                listener.get().onSoundFileLoaded(null);
            }
            return;
        }

        Thread decoderThread = new Thread() {
            @Override
            public void run() {
                try {
                    // A null result ends the thread with no callback, so the view hears of neither
                    // success nor failure. Exceptions are only printed.
                    SoundFile music = SoundFile.create(audioFile.getAbsolutePath());
                    boolean isSuccess = true;
                    if (music == null) {
                        return;
                    }
                    if (!isSuccess) {
                        return;
                    }

                    if (isSuccess && listener != null && listener.get() != null) {
                        listener.get().onSoundFileLoaded(music);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        decoderThread.start();
    }

    public void handleTouch(MotionEvent event) {

        // getAction is compared directly. Multi-pointer actions carry a pointer index in their
        // upper bits and fall to default, though the wave view passes only single-pointer events.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.debug(TAG, "-- ACTION_DOWN --");

                // The coordinates are relative to the touched view and truncated to int.
                notifyWaveDown(new Point((int) event.getX(), (int) event.getY()));

                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.debug(TAG, "++ ACTION_MOVE ++");
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.debug(TAG, "** ACTION_UP **");

                notifyWaveUp(new Point((int) event.getX(), (int) event.getY()));

                break;
            default:
                break;
        }
    }

    public final void notifyWaveDown(Point point) {
        if (listener != null && listener.get() != null) {
            listener.get().onWaveDown(point);
        }
    }

    public final void notifyWaveUp(Point point) {
        if (listener != null && listener.get() != null) {
            listener.get().onWaveUp(point);
        }
    }
}
