/*
 * Holds one Handler on the main Looper and one TaskRunner, both created in the constructor; the
 * getters return these same two objects under several names, so all callers share them.
 */
package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.TaskRunner;

/**
 * 主线程帮助
 * <p>
 * 一些和操作主线程相关的常用操作的集中存放
 * 目前设计只提供
 * 1.获取提交任务类
 * 2.获取绑定主线程handler
 */
public class MainThreadHelper {

    public Handler mainHandler;
    public TaskRunner taskDispatcher;

    public MainThreadHelper(Context activityRef) {
        // Bound to the main Looper, so Runnables posted to it run on the main thread whichever
        // thread built this helper.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.taskDispatcher = new TaskRunner();
    }

    /**
     * 获取任务提交类
     *
     * @return 提交类
     */
    public TaskRunner getTaskDispatcher() {
        return taskDispatcher;
    }

    /**
     * 获取绑定主线程的handler
     *
     * @return 绑定主线程的handler
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    public TaskRunner getTaskRunner() {
        return taskDispatcher;
    }

    public TaskRunner getWorkRunner() {
        return taskDispatcher;
    }

    public TaskRunner getRunner() {
        return taskDispatcher;
    }

    public Handler getHandler() {
        return mainHandler;
    }
}
