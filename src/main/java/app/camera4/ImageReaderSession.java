/*
 * Manages two separate ImageReader pipelines for the session: a YUV reader for tracking frames and
 * a JPEG reader for still pictures. Each pipeline has its own HandlerThread, its own Handler and a
 * lazily created lock object. For each pipeline the start-thread method must run before the
 * create-reader method, because the reader's image callbacks are delivered on that thread's
 * Handler and creation does nothing without it. Teardown runs in the reverse order: release the
 * reader, then stop the thread. All state is held in public fields, so other session code can read
 * or replace it directly.
 */
package app.camera4;

import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.buffer.LogUtils;
import app.report.ReportHelper;

import androidx.annotation.Nullable;

import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *@summary : Session基类补充逻辑：用于管理ImageReader实例的逻辑
 */
public class ImageReaderSession extends GatherBase {

    /**
     * Returns early unless startFollowThread has already set followHandler, and also when a reader
     * already exists. The first call's size and listener therefore stay in effect until
     * releaseFollowReader runs. The listener is invoked on the follow thread.
     */
    public void createFollowReader(int width, int height, ImageReader.OnImageAvailableListener listenr) {
        if (followHandler == null) return;//handler对象不存在，则无法创建ImageReader
        if (followReader != null) return;//已创建过则不重复创建
        // With maxImages set to 2, at most two images can be acquired at once, so the listener
        // must close every Image it acquires or later frames cannot be taken.
        followReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        followReader.setOnImageAvailableListener(listenr, followHandler);
        LogUtils.debug(TAG, LOG_PREFIX + "创建用于跟踪的ImageReader对象" + " - 宽度：" + followReader.getWidth() + " 高度：" + followReader.getHeight());
    }

    /**
     * The thread is created and started only once. A repeat call keeps the existing Handler but
     * clears every callback and message still queued on it.
     */
    public void startFollowThread() {
        if (followThread == null) {
            // 线程名称带上创建时间 HHmmss
            String timeString = new SimpleDateFormat("HHmmss").format(new Date());
            String threadName = StringUtils.buildThreadName("FollowImageReaderFrameThread", timeString);
            followThread = new HandlerThread(threadName);
            followThread.start();
            LogUtils.debug(TAG, LOG_PREFIX + "创建用于跟踪的ImageReader的线程");
        }
        if (followHandler == null) followHandler = new Handler(followThread.getLooper());
        else followHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public ImageReader getFollowReader() {
        return followReader;
    }

    @Nullable
    public Surface getFollowSurface() {
        if (followReader == null) return null;
        return followReader.getSurface();
    }

    /**
     * Created on the first call and reused after that, so every caller that synchronizes on it
     * shares one monitor for the tracking path.
     */
    public Object getFollowLock() {
        if (followLock == null) followLock = new Object();
        return followLock;
    }

    public void releaseFollowReader() {
        if (followReader != null) {
            // The listener is detached before close so the old listener gets no further image
            // callbacks.
            followReader.setOnImageAvailableListener(null, null);
            followReader.close();
            // Cleared so that createFollowReader can build a new reader later.
            followReader = null;
            LogUtils.debug(TAG, LOG_PREFIX + "释放用于跟踪的ImageReader对象");
        }
    }


    /**
     * Queued messages are removed first, and quitSafely then stops the looper once messages
     * already due have run. The Handler is nulled, so createFollowReader returns early until
     * startFollowThread runs again.
     */
    public void stopFollowThread() {
        if (followHandler != null) {
            followHandler.removeCallbacksAndMessages(null);
            followHandler = null;
        }
        if (followThread != null) {
            followThread.quitSafely();
            followThread = null;
            LogUtils.debug(TAG, LOG_PREFIX + "释放用于跟踪的ImageReader的线程");
        }
    }

    /* 字段 */
    public ImageReader followReader;
    public HandlerThread followThread;
    public Handler followHandler;
    public ImageReader pictureReader;
    public HandlerThread pictureThread;
    public Handler pictureHandler;
    public Object followLock;
    public Object pictureLock;

    /* 参数 */
    public static final String LOG_PREFIX = "SessionImageReader管理器 - ";
    public static final String TAG = "c";

    /**
     * Has the same preconditions as createFollowReader: it needs pictureHandler from
     * startPictureThread and ignores calls while a reader exists. The requested size is reported
     * before the reader is built.
     */
    public void createPictureReader(int pictureWidth, int pictureHeight, ImageReader.OnImageAvailableListener listenr) {
        if (pictureHandler == null) return;//handler对象不存在，则无法创建ImageReader
        if (pictureReader != null) return;//已创建过则不重复创建
        ReportHelper.report(LOG_PREFIX + "用于拍照的ImageReader宽：", pictureWidth, " 高：", pictureHeight, TAG);
        // 拍照使用JPEG格式，只缓存一张图片
        pictureReader = ImageReader.newInstance(
            pictureWidth,
            pictureHeight,
            ImageFormat.JPEG,
            1);
        pictureReader.setOnImageAvailableListener(listenr, pictureHandler);
        LogUtils.debug(TAG, LOG_PREFIX + "创建用于拍照的ImageReader对象" + " - 宽度：" + pictureReader.getWidth() + " 高度：" + pictureReader.getHeight());
    }

    /**
     * Follows the same pattern as startFollowThread: one thread per session, and on a repeat call
     * the existing Handler is kept and its queue is cleared.
     */
    public void startPictureThread() {
        if (pictureThread == null) {
            // 线程名称带上创建时间 HHmmss
            String timeString = new SimpleDateFormat("HHmmss").format(new Date());
            String threadName = StringUtils.buildThreadName("PictureImageReaderFrameThread", timeString);
            pictureThread = new HandlerThread(threadName);
            pictureThread.start();
            LogUtils.debug(TAG, LOG_PREFIX + "创建用于拍照的ImageReader的线程");
        }
        if (pictureHandler == null) pictureHandler = new Handler(pictureThread.getLooper());
        else pictureHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public ImageReader getPictureReader() {
        return pictureReader;
    }

    @Nullable
    public Surface getPictureSurface() {
        if (pictureReader == null) return null;
        return pictureReader.getSurface();
    }

    /**
     * Lazily created, separate from followLock, so locking the picture path never blocks the
     * tracking path.
     */
    public Object getPictureLock() {
        if (pictureLock == null) pictureLock = new Object();
        return pictureLock;
    }

    /**
     * Nulling the field lets createPictureReader build a new reader, for example at a different
     * picture size.
     */
    public void releasePictureReader() {
        if (pictureReader != null) {
            pictureReader.setOnImageAvailableListener(null, null);
            pictureReader.close();
            pictureReader = null;
            LogUtils.debug(TAG, LOG_PREFIX + "释放用于拍照的ImageReader对象");
        }
    }

    /**
     * Should run after releasePictureReader, because that reader's listener is bound to this
     * Handler. Afterwards createPictureReader returns early until startPictureThread runs again.
     */
    public void stopPictureThread() {
        if (pictureHandler != null) {
            pictureHandler.removeCallbacksAndMessages(null);
            pictureHandler = null;
        }
        if (pictureThread != null) {
            pictureThread.quitSafely();
            pictureThread = null;
            LogUtils.debug(TAG, LOG_PREFIX + "释放用于拍照的ImageReader的线程");
        }
    }
}
