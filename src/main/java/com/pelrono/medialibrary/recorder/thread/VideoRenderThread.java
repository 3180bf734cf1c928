/*
 * Runs a dedicated thread with its own Looper that draws GL textures into the encoder's input
 * Surface through a FrameRenderer. Other threads post frame and stop requests as Messages through
 * queueFrame and stopRendering. RenderHandler dispatches them on the render thread to renderFrame,
 * releaseResources and stopLooper. The looper and the running flag are shared across threads: run
 * publishes both under lock, and start() must have been called before getHandler can obtain a
 * looper.
 */
package com.pelrono.medialibrary.recorder.thread;

import android.media.MediaCodec;
import android.opengl.EGLContext;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import render.FrameRenderer;

import app.gl.Logger;

import com.pelrono.medialibrary.recorder.params.RecordParams;

public class VideoRenderThread extends Thread {
    public static final String TAG;
    public static final String LOG_PREFIX = "视频录制渲染线程 - ";

    public static final int MSG_RENDER_FRAME = 1;
    /**
     * The message codes are 1, 2 and 3, and handleMessage switches on them, so they must stay
     * distinct.
     */
    public static final int MSG_QUIT = MSG_RENDER_FRAME + 1;
    public static final int MSG_QUIT_SAFELY = MSG_RENDER_FRAME + 2;
    public static final String KEY_SAFELY_QUIT = "safelyQuit";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_TEXTURE = "texture";

    static {
        TAG = "VideoRenderThread";
    }

    public interface ReleaseListener {
        void onReleased();
    }

    public Looper looper;
    public volatile RenderHandler handler;
    public WeakReference<ReleaseListener> listener;

    // 不一定是实时的，在调用执行渲染之前需要判断此变量，已经停止的情况下应该丢弃渲染操作
    public boolean running = false;
    /**
     * Guards the looper hand-off: run sets looper and calls notifyAll on it, and waitForLooper
     * waits on it.
     */
    public final Object lock = new Object();

    public final EGLContext eglContext;

    public int width;
    public RecordParams params;
    public final Surface surface;
    public MediaCodec encoder;
    public FrameRenderer renderer;

    public VideoRenderThread(EGLContext eglContext, int width, RecordParams params,
                      Surface inputSurface, MediaCodec encoder) {
        super();
        this.eglContext = eglContext;
        this.width = width;
        this.params = params;
        this.surface = inputSurface;
        this.encoder = encoder;
    }

    /**
     * Builds the handler lazily on first use, blocking in waitForLooper until run has published
     * the looper; waitForLooper returns null if the thread is not alive.
     */
    @NonNull
    public RenderHandler getHandler() {
        if (handler == null) {
            handler = new RenderHandler(waitForLooper(), this);
        }
        return handler;
    }

    public final Looper waitForLooper() {
        if (!isAlive()) {
            return null;
        }
        synchronized (lock) {
            // Re-checks the condition after every wake-up; an interrupt is ignored and the wait
            // resumes.
            while (isAlive() && looper == null) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
        return looper;
    }

    /**
     * Drawing happens later on the render thread, so a frame queued just before a stop can still
     * be dropped there by renderFrame's own running check.
     */
    public void queueFrame(int texture, long timestamp) {
        if (!running) {
            Logger.debug(TAG, LOG_PREFIX + "有新一帧视频数据，但视频渲染线程还没开始或已结束，当前帧丢弃");
            return;
        }
        RenderHandler h = getHandler();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_TIMESTAMP, timestamp);
        bundle.putInt(KEY_TEXTURE, texture);
        Message msg = h.obtainMessage(MSG_RENDER_FRAME);
        msg.setData(bundle);
        h.sendMessage(msg);
    }

    public void stopRendering(boolean safelyQuit) {
        // 渲染线程可能尚未开始，此时不执行
        if (!running) {
            return;
        }
        Logger.debug(TAG, LOG_PREFIX + "将要停止渲染线程");
        RenderHandler h = getHandler();
        // 不管什么情况，都要先释放线程资源
        h.sendMessage(h.obtainMessage(MSG_QUIT));
        // This is sent after MSG_QUIT, so FIFO order runs releaseResources before the looper
        // stops. Any frames still queued behind it find running false and are skipped.
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SAFELY_QUIT, safelyQuit);
        Message msg = h.obtainMessage(MSG_QUIT_SAFELY);
        msg.setData(bundle);
        h.sendMessage(msg);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Reached only through RenderHandler on the render thread; run assigns renderer before
     * Looper.loop starts dispatching, so renderer is set here.
     */
    public final void renderFrame(int texture, long timestamp) {
        if (!running) {
            Logger.debug(TAG, LOG_PREFIX + "有新一帧视频数据，但视频渲染线程还没开始或已结束，当前帧丢弃");
            return;
        }
        renderer.drawFrame(texture, timestamp);
    }

    public final void releaseResources() {
        // Cleared first so that frames still queued after the quit message are skipped rather than
        // drawn with a released renderer.
        running = false;
        if (renderer != null) {
            Logger.debug(TAG, LOG_PREFIX + "将要释放视频录制渲染线程的相关资源");
            renderer.release();
        }
        // The listener is held weakly and is called on the render thread, and only while its
        // target is still reachable.
        if (listener != null && listener.get() != null) {
            listener.get().onReleased();
        }
    }

    public final void stopLooper(boolean isSafelyQuit) {
        Logger.info(TAG, LOG_PREFIX + "开始停止渲染线程 - isSafelyQuit：" + isSafelyQuit);
        if (isSafelyQuit) {
            getHandler().getLooper().quitSafely();
        } else {
            getHandler().getLooper().quit();
        }
    }

    public void setListener(ReleaseListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void run() {
        Logger.info(TAG, LOG_PREFIX + "渲染线程开始");
        // 为该线程准备消息队列
        Looper.prepare();

        // 在对 looper 进行修改的时候确保线程安全
        synchronized (lock) {
            looper = Looper.myLooper();
            running = true;
            // 通知其他等待该锁的线程，消息队列已启动
            lock.notifyAll();
        }

        // Built on this thread after waiters have been woken; messages posted in the meantime wait
        // in the queue until loop starts.
        renderer = new FrameRenderer(eglContext, width, params, surface);

        // Blocks and dispatches messages until stopLooper calls quit or quitSafely on this looper.
        Looper.loop();

        running = false;
        Logger.info(TAG, LOG_PREFIX + "渲染线程结束");
    }

    public static class RenderHandler extends Handler {
        /**
         * A weak reference, so a message that arrives after the thread object has been collected
         * is ignored.
         */
        public WeakReference<VideoRenderThread> threadRef;

        public RenderHandler(Looper looper, VideoRenderThread thread) {
            super(looper);
            threadRef = new WeakReference<>(thread);
        }

        /**
         * 直接在 handler 里面执行相关操作
         */
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            VideoRenderThread thread = threadRef.get();
            if (thread == null) {
                return;
            }

            switch (what) {
                case MSG_RENDER_FRAME:
                    Bundle data = message.getData();
                    long timestamp = data.getLong(KEY_TIMESTAMP);
                    int textureId = data.getInt(KEY_TEXTURE);
                    thread.renderFrame(textureId, timestamp);
                    break;
                case MSG_QUIT:
                    thread.releaseResources();
                    break;
                case MSG_QUIT_SAFELY:
                    Bundle bundle = message.getData();
                    thread.stopLooper(bundle.getBoolean(KEY_SAFELY_QUIT));
                    break;
            }
        }
    }
}
