/*
 * Drives playback of one decoded audio file for a waveform view and turns its touches into
 * callbacks. load() checks the path, decodes the file on a background thread, and posts the result
 * to a main-looper Handler, which enables touch handling and hands the SoundFile to the callback.
 * play() builds an AudioPlayer from that data with a playStart..playEnd window, and seekTo,
 * playRange, resume and playSegment move the same player within it. A Timer posts progress
 * messages every 10 ms to the same Handler, and updateProgress ends playback once the position
 * reaches playEnd. init() must run before load() or play(), since it creates the Handler and sets
 * the context.
 */
package com.pelrono.dratanix.components.media.audioWave;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import audio.AudioPlayer;
import sound.SoundFile;
import app.debug.LogUtils;
import app.gl.Logger;

/**
 * 音频波形播放控制器
 * ----------------------------------------------------------------------------
 * 功能：
 * - 异步线程加载音频文件
 * - 播放控制：整段/区间；定位；暂停/恢复；释放；获取进度
 * - 触摸事件桥接：按下/拖动/松开，通过 listener 回调
 *
 * 说明：
 * - 控制器通过 PlayerCallback 把事件抛给调用方
 * ----------------------------------------------------------------------------
 */
public class AudioWaveController {
    private static final String TAG = "a";
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_LOAD_DONE = 1;

    /**
     * Has no members and is discarded at compile time, so it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerHint {
    }

    private Context mContext;
    private String mFilePath;

    /**
     * Held weakly so the controller does not keep the callback's owner alive; every notification
     * checks both the reference and its target before calling.
     */
    private WeakReference<PlayerCallback> mListener;
    private AudioPlayer mPlayer;
    /**
     * Playback window in milliseconds: updateProgress stops once the position reaches playEnd, and
     * resume restarts from playStart.
     */
    private int playStart, playEnd;
    /**
     * Only set and read through setPosition and getPosition; the playback code here neither
     * updates nor uses it.
     */
    private int mNowPosition;
    private Thread mLoadingThread;
    private Timer mProgressTimer;

    private Handler handler;
    private boolean dragging = false; // 拖动标志
    private boolean seeking = false;
    /**
     * False from the start of load() until the MSG_LOAD_DONE message is handled; onTouch ignores
     * every event while it is false.
     */
    private boolean touching = false; // 触摸锁

    private Point mDownPoint;
    private Point mMovePoint;

    /**
     * Once the player is prepared it jumps to playStart, and only then is the completion listener
     * attached.
     */
    private AudioPlayer.PreparedListener preparedListener = new AudioPlayer.PreparedListener() {
        @Override
        public void onPrepared() {
            mPlayer.seekTo(playStart);
            mPlayer.setOnCompletionListener(completionListener);
        }
    };

    /**
     * Stops the player, detaches itself, cancels progress updates and only then reports the end to
     * the callback.
     */
    private AudioPlayer.CompletionListener completionListener = new AudioPlayer.CompletionListener() {
        @Override
        public void onCompletion() {
            mPlayer.stop();
            mPlayer.setOnCompletionListener(null);
            // 停止进度定时器
            stopProgressTimer();

            if (mListener != null && mListener.get() != null)
                mListener.get().onPlaybackEnded();
        }
    };

    // region - 触摸事件
    private void handleDrag(Point start, Point end) {
        if (start == null || end == null)
            return;

        // Distance is measured from the down point, not the previous move, so a down at x=100
        // followed by a move to x=60 reports onDragLeft(40); a zero difference also goes to the
        // left branch.
        float diff = end.x - start.x;
        float distance = Math.abs(diff);
        if (diff > 0)
            notifyDragRight(distance);
        else
            notifyDragLeft(distance);
    }

    private void notifyDragLeft(float distance) {
        if (mListener != null && mListener.get() != null)
            mListener.get().onDragLeft(distance);
    }

    private void notifyDragRight(float distance) {
        if (mListener != null && mListener.get() != null)
            mListener.get().onDragRight(distance);
    }

    private void notifyTouchDown(Point point) {
        if (mListener != null && mListener.get() != null)
            mListener.get().onTouchDown(point);
    }

    private void notifyTouchUp(Point point) {
        if (mListener != null && mListener.get() != null)
            mListener.get().onTouchUp(point);
        // The flags are cleared after the callback runs, so isBusy() turns false once the finger
        // lifts.
        if (dragging){
            dragging = false;
        }
        // 触摸结束后重置标志
        if (seeking){
            seeking = false;
        }
    }
    // endregion

    public int getPlayerPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        // -1 means play() has not created a player yet.
        return -1;
    }

    /**
     * 当前播放位置
     */
    public int getPosition() {
        return mNowPosition;
    }

    /**
     * 设置播放位置
     *
     */
    public void setPosition(int position) {
        mNowPosition = position;
    }

    /**
     * 设置文件
     *
     * @param path 文件路径, 为空时忽略
     */
    public void setPath(String path) {
        // A null or empty path leaves the previous path in place.
        if (path == null || path.isEmpty())
            return;
        this.mFilePath = path;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    // region - 播放进度定时器
    private void startProgressTimer() {
        // Cancelling first means a controller never runs more than one progress timer.
        stopProgressTimer();
        mProgressTimer = new Timer();
        // Fires at once and then every 10 ms on the Timer thread; each tick only posts a message,
        // so updateProgress runs on the main thread.
        mProgressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_PROGRESS;
                handler.sendMessage(message);
            }
        }, 0, 10);
    }

    private void stopProgressTimer() {
        // Also drops progress messages already queued, so no update runs after stopping.
        if (handler != null && handler.hasMessages(MSG_PROGRESS)) {
            handler.removeMessages(MSG_PROGRESS);
        }
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }
    // endregion

    public boolean isDragging() {
        return dragging;
    }

    public boolean isSeeking() {
        return seeking;
    }

    // 拖动或定位中
    public boolean isBusy() {
        return (dragging | seeking);
    }

    /**
     * 设置上下文环境
     *
     */
    public void init(Context context, String path, PlayerCallback listener) {
        mContext = context;
        mFilePath = path;
        mListener = new WeakReference<PlayerCallback>(listener);
        // The Handler is created once, so a later init replaces the context, path and callback but
        // keeps the existing Handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        case MSG_PROGRESS:
                            updateProgress();
                            break;

                        case MSG_LOAD_DONE:
                            // Touch input is enabled only after decoding has finished.
                            touching = true;
                            SoundFile soundFile = (SoundFile) msg.obj;
                            if (mListener != null && mListener.get() != null)
                                mListener.get().onWaveLoaded(soundFile);
                            break;
                    }
                }
            };
        }
    }

    public void load() {
        // Touch stays off when any input check fails, since each failure reports null to the
        // callback synchronously and returns before decoding.
        touching = false;
        if (mFilePath == null || mFilePath.isEmpty()) {
            if (mListener != null && mListener.get() != null)
                mListener.get().onWaveLoaded(null);
            return;
        }

        final File file = new File(mFilePath);
        if (!file.exists()) {
            if (mListener != null && mListener.get() != null)
                mListener.get().onWaveLoaded(null);
            return;
        }
        if (file.length() == 0) {
            if (mListener != null && mListener.get() != null)
                mListener.get().onWaveLoaded(null);
            return;
        }

        loadActive = true;
        mLoadingThread = new Thread() {
            public void run() {
                try {
                    SoundFile soundFile = SoundFile.create(file.getAbsolutePath());
                    // A null decode result ends the thread without calling onWaveLoaded, so
                    // touching stays false.
                    if (soundFile == null) {
                        return;
                    }

                    // The result is posted only if loadActive is true and a callback is still
                    // alive.
                    if (loadActive) {
                        if (mListener != null && mListener.get() != null) {
                            // 交给主线程回调
                            Message message = new Message();
                            message.what = MSG_LOAD_DONE;
                            message.obj = soundFile;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // The exception is printed and swallowed, which also leaves the callback
                    // unnotified.
                    e.printStackTrace();
                    return;
                }
            }
        };
        mLoadingThread.start();
    }

    public void pause() {
        stopProgressTimer();
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mPlayer == null)
            return;

        // A target before playEnd replays from msec, with negatives clamped to 0. A target at or
        // past playEnd stops the player and resume() restarts from playStart; for example, with
        // window 1000..5000, seekTo(6000) plays from 1000.
        if (msec < playEnd) {
            if (msec < 0)
                msec = 0;
            mPlayer.setStartPosition(msec);
            mPlayer.seekTo(msec);
            // A playing or paused player is resumed; otherwise start() is used.
            if (mPlayer.isPlaying() || mPlayer.isPaused()) {
                mPlayer.resume();
            } else {
                mPlayer.start();
            }
            startProgressTimer();
        } else {
            mPlayer.stop();
            resume();
        }
    }

    /**
     * Works like seekTo but compares start with end instead of playEnd, and reports
     * onPlayingChanged(false). playEnd is not changed here, so with playEnd 5000, playRange(2000,
     * 3000) plays until 5000.
     */
    public void playRange(int start, int end) {
        if (mPlayer == null)
            return;

        if (start < end) {
            if (start < 0)
                start = 0;
            mPlayer.setStartPosition(start);
            mPlayer.seekTo(start);
            if (mPlayer.isPlaying() || mPlayer.isPaused()) {
                mPlayer.resume();
            } else {
                mPlayer.start();
            }
            startProgressTimer();

            if (mListener != null && mListener.get() != null)
                mListener.get().onPlayingChanged(false);
        } else {
            mPlayer.stop();
            resume();
        }
    }

    /**
     * Acts only while the player is playing, so a later tick after stopping cannot report the end
     * twice.
     */
    public void onPlaybackEnd() {
        Logger.debug(TAG, "onPlayEnd");
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            stopProgressTimer();

            if (mListener != null && mListener.get() != null)
                mListener.get().onPlaybackEnded();
        }
    }

    public void release() {
        Logger.debug(TAG, "onRelease");
        // Resets playStart to 0 and stops a playing player, but keeps the player instance and
        // playEnd.
        playStart = 0;
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            stopProgressTimer();
        }
    }

    public void resume() {
        if (mPlayer == null)
            return;

        // Does nothing unless playStart < playEnd; otherwise it replays from playStart clamped to
        // 0, using restart() when the player is neither playing nor paused.
        if (playStart < playEnd) {
            int start = playStart;
            if (start < 0)
                start = 0;
            mPlayer.setStartPosition(start);
            mPlayer.seekTo(start);
            if (mPlayer.isPlaying() || mPlayer.isPaused()) {
                mPlayer.resume();
            } else {
                mPlayer.restart();
            }
            startProgressTimer();
        }
    }

    /**
     * Null data is ignored, leaving any current player and window unchanged.
     */
    public void play(SoundFile data, int playStart, int playEnd) {
        if (data == null)
            return;

        LogUtils.log("playStartMSec = ", playStart, " playEndMSec = ", playEnd, TAG);
        this.playStart = playStart;
        this.playEnd = playEnd;
        // Each call builds a new player and releases the one it replaces. It starts from 0, and
        // the prepared listener then moves it to playStart.
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = new AudioPlayer(mContext, data);
        mPlayer.setOnPreparedListener(preparedListener);
        mPlayer.seekTo(0);
        mPlayer.start();
        startProgressTimer();

        // Reports true here, whereas playRange reports false.
        if (mListener != null && mListener.get() != null)
            mListener.get().onPlayingChanged(true);
    }

    /**
     * 播放指定音频范围
     *
     * @param start 开始时间（毫秒）
     * @param end   结束时间（毫秒）
     */
    public void playSegment(int start, int end) {
        // The window is stored first so updateProgress and resume use the new bounds; playRange
        // clamps only its local start, so a negative start stays in playStart.
        playStart = start;
        playEnd = end;
        playRange(start, end);
    }

    /**
     * 更新播放进度
     */
    private void updateProgress() {
        if (mPlayer == null)
            return;

        int now = mPlayer.getCurrentPosition();
        Logger.debug(TAG, "now = " + now);
        // Reaching or passing playEnd ends playback; for example, with playEnd 5000, a position of
        // 5003 calls onPlaybackEnd instead of onProgress.
        if (now >= playEnd) {
            onPlaybackEnd();
        } else {
            if (mListener != null && mListener.get() != null)
                mListener.get().onProgress(now);
        }
    }

    /**
     * Read by the decoding thread after decoding; load() sets it true before starting that thread.
     */
    private boolean loadActive = true;

    /**
     * 触摸事件处理
     */
    public void onTouch(View v, MotionEvent event) {
        // 等待波形加载完成后才响应触摸
        if (!touching)
            return;
        // Only down, move and up are handled; other actions such as cancel are ignored, so
        // dragging and seeking are cleared only on ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Logger.debug(TAG, "ACTION_DOWN");
                mDownPoint = new Point((int) event.getX(), (int) event.getY());
                notifyTouchDown(mDownPoint);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                Logger.debug(TAG, "ACTION_MOVE");
                mMovePoint = new Point((int) event.getX(), (int) event.getY());
                // Before any ACTION_DOWN has been seen, mDownPoint is null and handleDrag ignores
                // the move.
                handleDrag(mDownPoint, mMovePoint);
                break;
            }

            case MotionEvent.ACTION_UP: {
                Logger.debug(TAG, "ACTION_UP");
                notifyTouchUp(new Point((int) event.getX(), (int) event.getY()));
                break;
            }
        }
    }

    /**
     * 播放功能回调
     */
    public interface PlayerCallback {
        /**
         * Receives null when the path is empty or the file is missing or has zero length.
         */
        void onWaveLoaded(SoundFile music);

        void onDragLeft(float distance);

        void onDragRight(float distance);

        void onTouchDown(Point point);

        void onTouchUp(Point point);

        /**
         * True when play() starts a new player, false from playRange.
         */
        void onPlayingChanged(boolean isVoice);

        void onPlaybackEnded();

        void onProgress(int millisecond);
    }

}
