/*
 * Routes work to the main thread, to a caller-supplied Handler's thread, or to one shared
 * background worker. A task runs at once when the caller is already on the target looper;
 * otherwise it is queued.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * Created lazily on first use and bound to the main looper, so posts from any thread run on
     * the main thread.
     */
    public static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A thread with no looper sees null here, so it is never treated as the handler's thread and
     * its task is posted.
     */
    public static boolean isHandlerThread(Handler h) {
        return Looper.myLooper() == h.getLooper();
    }

    public static void runOnMainThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    public static void runOnMainThreadDelayed(long delayMs, Runnable r) {
        getMainHandler().postDelayed(r, delayMs);
    }

    public static void runOnHandlerThread(Handler h, Runnable r) {
        if (isHandlerThread(h)) {
            r.run();
        } else {
            h.post(r);
        }
    }

    public static void runOnHandlerDelayed(long delayMs, Handler h, Runnable r) {
        h.postDelayed(r, delayMs);
    }

    public static ExecutorService executor;

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public static void post(Runnable r) {
        getMainHandler().post(r);
    }

    public static void postDelayed(long delayMs, Runnable r) {
        getMainHandler().postDelayed(r, delayMs);
    }

    /**
     * The executor is created on the first call, under the class lock. Its single thread runs
     * tasks one at a time in submission order.
     */
    public static synchronized void execute(Runnable r) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(r);
    }
}
