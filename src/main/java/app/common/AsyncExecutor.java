/*
 * Runs Task work on a small thread pool and hands the result back on the main looper. execute
 * queues a Runnable that calls doInBackground on a pool thread, posts onPostResult through
 * mainHandler, then calls onSuccess on the pool thread. Any exception thrown in these steps goes
 * to onError with its message. After shutdown the executor field is null, so later execute calls
 * silently drop their tasks.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import app.buffer.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {
    public static final String TAG = "n";
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The pool adds threads beyond its single core thread only once four tasks are waiting, up to
     * four threads. With all four busy and the queue full, the oldest queued task is dropped to
     * make room for the new one.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 4, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(4), new ThreadPoolExecutor.DiscardOldestPolicy());

    public static String getTag() {
        return TAG;
    }

    public void shutdown() {
        executor.shutdown();
        executor = null;
    }

    public <T> void execute(Task<T> task) {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        T result = task.doInBackground();
                        // The main-thread result is posted before onSuccess runs, so onPostResult
                        // may be queued even when onSuccess then throws and onError follows.
                        deliverResult(AsyncExecutor.this, task, result);
                        task.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error(getTag(), "⚠️ job execute error:" + e.getMessage());
                        task.onError(e.getMessage());
                    }
                }
            });
        }
    }

    public static void deliverResult(AsyncExecutor asyncExecutor, Task task, Object result) {
        asyncExecutor.postResult(task, result);
    }

    public final <T> void postResult(final Task<T> task, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onPostResult(result);
            }
        });
    }

    public static abstract class Task<T> {
        public T doInBackground() {
            return null;
        }

        public void onSuccess(T result) {

        }

        public void onError(String msg) {

        }
        public void onPostResult(final T result){}
    }
}
