/*
 * Runs TaskCallback work on a small thread pool and posts successful results to the main thread.
 * The pool has 1 core thread, grows to 4, lets extra threads idle for 10 seconds and queues at
 * most 4 tasks. When it is full, the oldest queued task is dropped without notice. For each task,
 * doInBackground runs on a worker, onSuccess is posted to the main looper and onComplete runs
 * right away on the worker, so onComplete may run before onSuccess.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import app.gl.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskRunner {

    public static final String TAG = "n";

    /**
     * Every hook has a default that does nothing; onError receives the exception message and runs
     * on the worker thread.
     */
    public abstract static class TaskCallback<T> {

        public T doInBackground() {
            return null;
        }

        public void onSuccess(T result) {
        }

        public void onComplete(T result) {
        }

        public void onError(String msg) {
        }
    }

    /**
     * Example: with 4 threads busy and 4 tasks queued, a ninth execute discards the oldest queued
     * task.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(4), new ThreadPoolExecutor.DiscardOldestPolicy()) ;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public void shutdown() {
        executor.shutdown();
        // With the executor cleared, later execute calls do nothing.
        executor = null;
    }

    public <T> void execute(TaskCallback<T> callback) {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        T result = callback.doInBackground();
                        postResult(callback, result);
                        // An exception thrown here also reaches onError, even though onSuccess has
                        // already been posted.
                        callback.onComplete(result);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "⚠️ job execute error:" + e.getMessage());
                        callback.onError(e.getMessage());
                    }
                }
            });
        }
    }

    public final <T> void postResult(TaskCallback<T> callback, T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
