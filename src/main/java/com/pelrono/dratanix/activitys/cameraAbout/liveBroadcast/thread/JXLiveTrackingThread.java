/*
 * Runs a worker thread with its own Looper that executes posted Runnables and hands results to a
 * listener. ensureStarted starts it. post and postResult go through getHandler, which waits until
 * run() publishes the looper under the thread's monitor. Every message handled on the looper
 * thread first drains the task list in FIFO order. A MSG_RESULT message then passes its object to
 * the weakly held listener.
 */
package com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.buffer.LogUtils;

/**
 * 直播页 - 跟踪线程
 * 该线程通过消息循环执行任务队列中的任务，并回调结果
 */
public class JXLiveTrackingThread extends Thread {
    /**
     * 定义- 线程别称
     */
    private static final String TAG = "JXLiveTrackingThread";
    /** 记录回调的接口对象 */
    public WeakReference<TrackingListener> listenerRef;
    /** 利用looper将线程和消息队列绑定 */
    public Looper looper;
    /** 将线程和消息队列连接进行通信 */
    @Nullable
    public TrackingHandler handler;
    /** 标识线程是否启动 */
    public volatile boolean running = false;

    /**
     * 回调事件-内部接口
     */
    public interface TrackingListener {
        /**
         * 回调结果
         */
        void onResult(model.RepositoryProvider result);
    }

    /**
     * 通信策略- 内部类
     */
    public class TrackingHandler extends Handler {
        /** 执行队列任务 - 标识符 */
        public static final int MSG_STOP = 4;
        /** 结果回调 - 标识符 */
        public static final int MSG_RESULT = 3;
        /** 任务队列 */
        public ArrayList<Runnable> pendingTasks = new ArrayList<>();

        /**
         * Holds the owning thread only weakly. handleMessage checks it first and drops the message
         * once that thread object has been collected.
         */
        public TrackingHandler(Looper looper, JXLiveTrackingThread thread) {
            super(looper);
            threadRef = new WeakReference<>(thread);
        }

        /**
         * 触发释放资源
         */
        public void onRelease() {

        }

        /**
         * 清理任务队列
         */
        public void clearTasks() {
            synchronized (this) {
                pendingTasks.clear();
                notifyAll();
            }
        }

        /**
         * 弱引用对象
         */
        public final WeakReference<JXLiveTrackingThread> threadRef;

        /**
         * 执行队列任务
         */
        public void runPendingTasks() {
            // Removes one task at a time under the lock and runs it outside the lock, so a task
            // may enqueue more work without blocking. Tasks added during a pass run in that same
            // pass, and the loop ends only when the list is empty.
            while (true) {
                Runnable runnable;
                synchronized (this) {
                    if (pendingTasks.isEmpty()) {
                        break;
                    }
                    runnable = pendingTasks.remove(0);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

        /**
         * 日志输出-用于查看剩余队列任务
         */
        public void logPendingTasks() {
            synchronized (this) {
                LogUtils.debug(TAG, "任务队列剩余任务数量 " + pendingTasks.size());
            }
        }

        /**
         * 添加任务存放到任务队列
         */
        public void enqueue(Runnable runnable) {
            if (runnable == null) {
                throw new IllegalArgumentException("runnable must not be null");
            }
            synchronized (this) {
                pendingTasks.add(runnable);
                notifyAll();
            }
            // One MSG_STOP is sent per task, but a single message can drain several tasks, so
            // later messages may find the list already empty.
            sendStopMessage();
        }

        @Override
        public void handleMessage(Message msg) {
            if (threadRef.get() == null) {
                return;
            }
            // Any message, whatever its what value, first runs all pending tasks, so a result is
            // delivered only after the work queued before it.
            runPendingTasks();
            JXLiveTrackingThread deviceChecker = threadRef.get();
            switch (msg.what) {
                case MSG_RESULT:
                    deviceChecker.notifyListener((model.RepositoryProvider) msg.obj);
                    break;
            }
        }
    }

    /** 构造函数*/
    public JXLiveTrackingThread() {
        super(TAG);
    }

    /**
     * 获取handler对象
     * @return Handler对象
     */
    public @NonNull TrackingHandler getHandler() {
        // Created lazily on the first call. If the thread is not yet alive, awaitLooper returns
        // null and the handler is built with that null looper.
        if (handler == null) {
            handler = new TrackingHandler(awaitLooper(), this);
        }
        return handler;
    }

    /**
     * 等待Looper创建
     * @return Looper
     */
    private Looper awaitLooper() {
        if (!isAlive()) {
            return null;
        }
        synchronized (this) {
            // Waits on the thread's monitor until run() sets looper and calls notifyAll. An
            // interrupt is swallowed and the wait resumes.
            while (isAlive()&& looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return looper;
    }

    /**
     * 日志输出-用于查看剩余队列任务
     */
    public void logPendingTasks() {
        handler.logPendingTasks();
    }

    /**
     * 回调事件
     */
    private void notifyListener(model.RepositoryProvider result) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onResult(result);
        }
    }

    /**
     * 向handler发送一个消息
     */
    public void post(@NonNull Runnable run) {
        getHandler().enqueue(run);
    }

    /**
     * 释放线程相关资源
     */
    public void release() {
        LogUtils.debug(TAG, "JXLiveTrackingThread - release: ");
        handler.onRelease();
    }

    /**
     * 设置监听对象
     */
    public void setListener(TrackingListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly for
        // callbacks to keep arriving.
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * 重写线程run方法
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            LogUtils.debug(TAG, "开启跟踪线程");
            looper = Looper.myLooper();
            notifyAll();
        }
        Looper.loop();
        // Reached only after Looper.loop() returns, that is once this looper has quit. Remaining
        // tasks still run, then leftover messages are discarded and running goes back to false.
        getHandler().runPendingTasks();
        getHandler().removeCallbacksAndMessages(null);
        release();
        running = false;
        LogUtils.debug(TAG, "跟踪线程被销毁！");
    }

    /**
     * 发送消息以执行队列任务
     */
    private void sendStopMessage() {
        Message msg = new Message();
        msg.what = TrackingHandler.MSG_STOP;
        getHandler().sendMessage(msg);
    }

    /**
     * 发起消息通信策略
     */
    public void postResult(model.RepositoryProvider result) {
        // Clears every pending message, including unhandled MSG_STOP ones, but queued Runnables
        // stay in the list. Example: enqueue A, enqueue B, postResult R drops both MSG_STOP
        // messages, then handling R runs A and B before passing R to the listener.
        getHandler().removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.what = TrackingHandler.MSG_RESULT;
        msg.obj = result;
        getHandler().sendMessage(msg);
    }

    /**
     * 确认是否开启线程
     */
    public void ensureStarted() {
        // The check and start() share the thread's monitor, so two concurrent callers cannot both
        // start it while running is false.
        synchronized (this) {
            if (!running) {
                start();
                running = true;
            }
        }
    }
}
