/*
 * Holds a Handler on the main looper for posting work to the UI thread, together with an
 * AsyncExecutor; both are created once in the constructor.
 */
package app.pause;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.AsyncExecutor;

public class ThreadHelperHolder {
    public AsyncExecutor helper;
    public Handler mainHandler;

    // context看情况传

    public ThreadHelperHolder(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        helper = new AsyncExecutor();
    }

    public AsyncExecutor getHelper() {
        return helper;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

}
