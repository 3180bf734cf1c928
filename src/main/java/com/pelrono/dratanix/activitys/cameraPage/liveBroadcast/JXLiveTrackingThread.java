/*
 * Runs tracking work on a dedicated thread with its own Looper and hands results to a weakly held
 * listener. Callers start the thread with ensureStarted, then queue Runnables with post or send a
 * frame with publishResult. Queued tasks go into a locked list on TrackingHandler, and a message
 * is sent to wake it. Every handled message first drains that list, and only a result message then
 * reaches the listener. When the loop ends, run drains the tasks that are left, clears queued
 * messages and resets the running flag.
 */
package com.pelrono.dratanix.activitys.cameraPage.liveBroadcast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import image.decode.PixelBuffer;
import app.gl.Logger;

/**
 * 跟踪线程类
 * <p>
 *     在独立线程中执行跟踪任务，并回调跟踪结果
 * </p>
 */
public class JXLiveTrackingThread extends Thread {

    /**
     * 日志标签
     */
    public final static String TAG = JXLiveTrackingThread.class.getSimpleName();

    /**
     * 跟踪线程Handler对象
     */
    @Nullable
    public TrackingHandler handler;

    /**
     * 跟踪线程消息循环
     */
    public Looper looper;

    /**
     * 是否启动线程
     */
    public volatile boolean running = false;

    /**
     * 跟踪结果监听对象
     */
    public WeakReference<OnTrackListener> listenerRef;

    /**
     * 构造函数
     */
    public JXLiveTrackingThread() {
        super(TAG);
    }

    /**
     * 通知指定线程的监听对象
     * @param thread 跟踪线程
     * @param result 跟踪结果数据
     */
    public static void deliverResult(JXLiveTrackingThread thread, PixelBuffer result) {
        thread.notifyListener(result);
    }

    public static String getTag() {return TAG;}

    /**
     * 让指定线程发送刷新消息
     * @param thread 跟踪线程
     */
    public static void requestRefresh(JXLiveTrackingThread thread) {
        thread.sendUpdateMessage();
    }

    /**
     * Creates the handler lazily, bound to this thread's looper. awaitLooper blocks the caller
     * until run has published the looper, so call ensureStarted first: before the thread is alive,
     * awaitLooper returns null at once.
     */
    @NonNull
    public TrackingHandler getHandler() {
        if (handler == null) {
            handler = new TrackingHandler(awaitLooper(), this);
        }
        return handler;
    }

    /**
     * 获取线程的消息队列
     *
     * @return 消息队列
     */
    public final Looper awaitLooper() {
        if (!isAlive()) {
            return null;
        }
        synchronized (this) {
            // isAlive is checked again on each wake-up, so a thread that dies before setting its
            // looper ends the wait. An interrupt is swallowed, and the loop goes back to waiting.
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
        return looper;
    }

    /**
     * 日志打印队列中剩余的任务数量
     */
    public void logPendingTasks() {handler.logPendingCount();}

    /**
     * 通知监听对象跟踪结果处理完毕
     * @param target　跟踪结果数据
     */
    public final void notifyListener(PixelBuffer target) {
        // The listener is held weakly, so once it has been collected, results are dropped without
        // notice.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTrackResult(target);
        }
    }

    /**
     * 异步执行跟踪任务
     * @param task 指定执行的任务
     */
    public void post(@NonNull Runnable task) {
        getHandler().enqueue(task);
    }

    /**
     * 释放资源
     */
    public void release() {
        Logger.log(TAG, "JXLiveTrackingThread - release: ");
        handler.dispose();
    }

    public void setListener(OnTrackListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * 发送刷新更新
     */
    public final void sendUpdateMessage() {
        // The refresh message carries no data; its only effect is that handleMessage drains the
        // pending task list.
        Message message = new Message();
        message.what = TrackingHandler.MSG_REFRESH;
        getHandler().sendMessage(message);
    }

    /**
     * 发送处理结果刷新UI界面
     * @param track 结果帧目标
     */
    public void publishResult(PixelBuffer track) {
        // Clearing the queue first drops earlier refresh and result messages, so only the newest
        // frame is delivered. For example, if results A and B are published before the loop runs,
        // only B reaches the listener. Tasks in pendingTasks are not messages, so they survive and
        // still run before B is delivered.
        getHandler().removeCallbacksAndMessages(null);
        Message message = new Message();
        message.what = TrackingHandler.MSG_TRACK_RESULT;
        message.obj = track;
        getHandler().sendMessage(message);
    }

    /**
     * 如果线程没有启动，启动线程
     */
    public void ensureStarted() {
        // The lock and the flag together keep start from being called twice, which Thread would
        // reject with IllegalThreadStateException.
        synchronized (this) {
            if (!running) {
                start();
                running = true;
            }
        }
    }

    /**
     * 线程执行函数
     */
    @Override
    public void run() {
        Looper.prepare();

        // The looper is published under the same monitor that awaitLooper waits on, and notifyAll
        // releases any callers blocked there.
        synchronized (this) {
            Logger.log(TAG, "开启跟踪线程");
            looper = Looper.myLooper();
            notifyAll();
        }

        Looper.loop();

        // Once the loop quits, tasks still in the list are run so none queued at shutdown are
        // lost, and then the remaining messages are discarded.
        getHandler().runPendingTasks();
        getHandler().removeCallbacksAndMessages(null);

        release();

        running = false;
        Logger.log(TAG, "跟踪线程被销毁！");
    }

    /**
     * 跟踪线程消息处理类
     * <p>
     *    执行队列中的任务并分发跟踪结果
     * </p>
     */
    public class TrackingHandler extends Handler {
        /**　消息类型：跟踪结果　*/
        public static final int MSG_TRACK_RESULT = 3;
        /**　消息类型：刷新　*/
        public static final int MSG_REFRESH = 4;

        /**　任务队列　*/
        public ArrayList<Runnable> pendingTasks = new ArrayList<>();

        /**
         * The owning thread is held weakly, and handleMessage ignores messages once it is gone.
         */
        public final WeakReference<JXLiveTrackingThread> threadRef;

        public TrackingHandler(Looper looper, JXLiveTrackingThread loopThread) {
            super(looper);
            this.threadRef = new WeakReference<>(loopThread);}

        public void clearTasks() {
            synchronized (this) {
                pendingTasks.clear();
                notifyAll();
            }
        }

        /**
         * 执行队列任务
         */
        public void runPendingTasks() {
            // Each task is taken under the lock but run outside it, so other threads can enqueue
            // while a task runs. Tasks added meanwhile are picked up by the same loop, which ends
            // only when the list is empty.
            while (true) {
                Runnable task;
                synchronized (this) {
                    if (pendingTasks.isEmpty()) {
                        break;
                    }
                    task = pendingTasks.remove(0);
                }
                if (task != null) {
                    task.run();
                }
            }
        }

        /**
         * 日志记录队列任务数
         */
        public void logPendingCount() {
            synchronized (this) {
                Logger.log(TAG, "任务队列剩余任务数量 " + pendingTasks.size());
            }
        }

        /**
         * 添加任务到队列并发送刷新消息
         */
        public void enqueue(Runnable task) {
            if (task == null) {
                throw new IllegalArgumentException("runnable must not be null");
            }

            synchronized (this) {
                pendingTasks.add(task);
                notifyAll();
            }

            // Each enqueue sends one refresh. Because the first handled message drains everything,
            // three quick enqueues all run on the first refresh, and the other two find the list
            // empty.
            requestRefresh(JXLiveTrackingThread.this);
        }

        @Override
        public void handleMessage(Message msg) {
            if (threadRef.get() == null) {
                return;
            }

            // Draining happens for every message type, so queued work always runs before a result
            // is delivered.
            runPendingTasks();

            JXLiveTrackingThread thread = threadRef.get();

            switch (msg.what) {
                case MSG_TRACK_RESULT:
                    deliverResult(thread, (PixelBuffer) msg.obj);
                    break;
            }
        }

        public void dispose() {
        }
    }

    /**
     * 跟踪结果回调接口定义
     */
    public interface OnTrackListener {
        /**
         * 跟踪处理完成回调
         */
        public void onTrackResult(PixelBuffer result);
    }
}
