/*
 * Keeps the audio path, range and a weak callback, decodes the file off the main thread, and turns
 * raw touch events into down and up callbacks. loadAudio reports null synchronously on the calling
 * thread when the path is empty, the file is missing or reading it yields no bytes. Otherwise a
 * new thread runs SoundFile.create and reports the result from that thread, while a null result or
 * an exception produces no callback. Without a prior configure, loadAudio stops at the empty-path
 * check with no callback to notify.
 */
package com.pelrono.dratanix.components.media.musicWave;

import android.graphics.Point;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModel;

import java.io.File;
import java.lang.ref.WeakReference;

import app.gl.Logger;

import sound.SoundFile;

import app.util.FileUtils;

public class WaveViewModel extends ViewModel {
    public static final String TAG = "a";

    public int state;
    public String audioPath;
    public int startPos;
    public int endPos;
    /**
     * Held weakly so the view model, which can outlive a view, does not keep the callback alive; a
     * cleared reference silently drops notifications.
     */
    public WeakReference<WaveCallback> listenerRef;

    public void configure(String audioPath, int startPos, int endPos, WaveCallback listener) {
        this.audioPath = audioPath;
        this.startPos = startPos;
        this.endPos = endPos;
        this.listenerRef = new WeakReference<>(listener);
    }

    public void loadAudio() {

        if (audioPath == null || audioPath.isEmpty()) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSoundFileLoaded(null);
            }
            return;
        }

        File audio = new File(audioPath);
        if (!audio.exists()) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSoundFileLoaded(null);
            }
            return;
        }

        // The bytes are read only to reject an empty or unreadable file; decoding below opens the
        // file again by its absolute path.
        byte[] bytes = FileUtils.readBytes(audio);
        if (bytes == null || bytes.length == 0) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSoundFileLoaded(null);
            }
            return;
        }

        // Each call starts its own thread, and the callback runs on that thread.
        new Thread() {
            @Override
            public void run() {

                try {
                    SoundFile soundFile = SoundFile.create(audio.getAbsolutePath());
                    if (soundFile == null) {
                        return;
                    }
                    if (true) {
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onSoundFileLoaded(soundFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void handleTouch(MotionEvent event) {

        int action = event.getAction();
        // getAction is compared unmasked; JXHorizontalWaveView forwards only single-pointer
        // events, where it equals the masked action. Moves are only logged, and other actions such
        // as cancel are ignored.
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                Logger.log(TAG, "-- ACTION_DOWN --");
                notifyTouchDown(new Point((int) event.getX(), (int) event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.log(TAG, "++ ACTION_MOVE ++");
                break;
            case MotionEvent.ACTION_UP:
                Logger.log(TAG, "** ACTION_UP **");
                notifyTouchUp(new Point((int) event.getX(), (int) event.getY()));
                break;
        }
    }

    public final void notifyTouchDown(Point point) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTouchDown(point);
        }
    }

    public final void notifyTouchUp(Point point) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTouchUp(point);
        }
    }

    public interface WaveCallback {
        void onSoundFileLoaded(SoundFile soundFile);

        void onTouchDown(Point point);

        void onTouchUp(Point point);
    }
}
