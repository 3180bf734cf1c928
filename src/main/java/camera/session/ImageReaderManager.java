/*
 * Manages two separate ImageReader pipelines: a YUV_420_888 reader for tracking frames and a JPEG
 * reader for photos. Each pipeline has its own HandlerThread and Handler, and the reader's image
 * listener runs on that handler. Call order matters: startXThread must run before createXReader,
 * because the create methods return silently while the handler is null. On teardown,
 * releaseXReader detaches the listener and closes the reader, and stopXThread drops pending
 * callbacks and ends the looper. Each pipeline also has a lock object that is created lazily and
 * shared by everyone who asks for it.
 */
package camera.session;

import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.Nullable;

import app.util.StringUtils;

import app.gl.Logger;

import app.debug.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageReaderManager extends CameraSessionBase {

    public final static String TAG = "c";
    public final static String LOG_PREFIX = "SessionImageReader管理器 - ";

    public ImageReader photoReader;
    public HandlerThread photoThread;
    public Handler photoHandler;
    public Object photoLock;

    //ImageReader对象跟踪信息
    public ImageReader trackingReader;
    public HandlerThread trackingThread;
    public Handler trackingHandler;
    public Object trackingLock;

    /**
     * =================================================跟踪数据处理=================================================
     */
    public void createTrackingReader(int width, int height, ImageReader.OnImageAvailableListener listener) {
        // Without a handler from startTrackingThread no reader is created, and getTrackingSurface
        // will keep returning null.
        if (this.trackingHandler == null)
            return;

        // An existing reader is kept even if the requested width and height differ, so
        // releaseTrackingReader must run first to change the size.
        if (this.trackingReader != null)
            return;

        // maxImages of 2 means at most two images can be acquired and not yet closed at once, so
        // the listener must close each image it acquires.
        this.trackingReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        this.trackingReader.setOnImageAvailableListener(listener, trackingHandler);

        Logger.debug(TAG, new StringBuilder(LOG_PREFIX + "创建用于跟踪的ImageReader对象 - 宽度：")
                .append(this.trackingReader.getWidth()).append(" 高度：")
                .append(this.trackingReader.getHeight()).toString());
    }

    public void startTrackingThread() {
        if (null == trackingThread) {
            // The time-of-day suffix tells threads started at different times apart; a thread
            // started at 14:30:05 gets a name ending in 143005.
            String time = new SimpleDateFormat("HHmmss").format(new Date());
            trackingThread = new HandlerThread(StringUtils.concat("FollowImageReaderFrameThread", time));
            trackingThread.start();
            Logger.debug(TAG, LOG_PREFIX + "创建用于跟踪的ImageReader的线程");
        }

        // A repeated call reuses the existing handler and only clears its queued callbacks, so
        // calling start twice creates no second thread.
        if (null == trackingHandler)
            trackingHandler = new Handler(trackingThread.getLooper());
        else
            trackingHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public ImageReader getTrackingReader() {
        return this.trackingReader;
    }

    @Nullable
    public Surface getTrackingSurface() {
        if (this.trackingReader == null)
            return null;

        return this.trackingReader.getSurface();
    }

    /**
     * The lock is created on first request and then reused, so every caller that synchronizes on
     * the returned object shares one monitor.
     */
    public Object getTrackingLock() {
        if (this.trackingLock == null)
            this.trackingLock = new Object();
        return this.trackingLock;
    }

    public void releaseTrackingReader() {
        if (this.trackingReader != null) {
            // The listener is cleared before close so that no further image callback is posted for
            // a reader that is being closed.
            this.trackingReader.setOnImageAvailableListener(null, null);
            this.trackingReader.close();
            this.trackingReader = null;
            Logger.debug(TAG, LOG_PREFIX + "释放用于跟踪的ImageReader对象");
        }
    }

    public void stopTrackingThread() {
        // The handler is nulled first, so createTrackingReader becomes a no-op until
        // startTrackingThread runs again.
        if (this.trackingHandler != null) {
            this.trackingHandler.removeCallbacksAndMessages(null);
            this.trackingHandler = null;
        }

        if (this.trackingThread != null) {
            // quitSafely lets messages that are already due finish, then stops the looper and the
            // thread.
            this.trackingThread.quitSafely();
            this.trackingThread = null;
            Logger.debug(TAG, LOG_PREFIX + "释放用于跟踪的ImageReader的线程");
        }
    }
    /**========================================================================================================*/


    /**
     * =================================================拍照数据处理=================================================
     */
    public void createPhotoReader(int width, int height, ImageReader.OnImageAvailableListener listener) {
        // As with tracking, photo capture needs startPhotoThread to have run, or this returns
        // without creating a reader.
        if (this.photoHandler == null)
            return;

        if (this.photoReader != null)
            return;

        LogUtils.log(LOG_PREFIX + "用于拍照的ImageReader宽：", width, " 高：", height, TAG);
        // The JPEG format with maxImages of 1 allows only one photo image to be held at a time, so
        // it must be closed before the next one can be acquired.
        this.photoReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
        this.photoReader.setOnImageAvailableListener(listener, photoHandler);

        Logger.debug(TAG, LOG_PREFIX + "创建用于拍照的ImageReader对象 - 宽度：" +
                this.photoReader.getWidth() + " 高度：" +
                this.photoReader.getHeight());
    }

    public void startPhotoThread() {
        if (null == photoThread) {
            String time = new SimpleDateFormat("HHmmss").format(new Date());
            photoThread = new HandlerThread(StringUtils.concat("PictureImageReaderFrameThread", time));
            photoThread.start();
            Logger.debug(TAG, LOG_PREFIX + "创建用于拍照的ImageReader的线程");
        }

        // Calling this again keeps the running thread and handler and only drops their pending
        // callbacks.
        if (null == photoHandler)
            photoHandler = new Handler(photoThread.getLooper());
        else
            photoHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public ImageReader getPhotoReader() {
        return this.photoReader;
    }

    @Nullable
    public Surface getPhotoSurface() {
        if (this.photoReader == null)
            return null;

        return this.photoReader.getSurface();
    }

    /**
     * The lock is created lazily and reused, so photo consumers synchronize on the same object.
     */
    public Object getPhotoLock() {
        if (this.photoLock == null)
            this.photoLock = new Object();
        return this.photoLock;
    }

    public void releasePhotoReader() {
        if (this.photoReader != null) {
            // Detaching the listener first means no photo callback arrives for the closed reader.
            this.photoReader.setOnImageAvailableListener(null, null);
            this.photoReader.close();
            this.photoReader = null;
            Logger.debug(TAG, LOG_PREFIX + "释放用于拍照的ImageReader对象");
        }
    }

    public void stopPhotoThread() {
        if (this.photoHandler != null) {
            // Once the handler is null, createPhotoReader does nothing until the thread is started
            // again.
            this.photoHandler.removeCallbacksAndMessages(null);
            this.photoHandler = null;
        }

        if (this.photoThread != null) {
            this.photoThread.quitSafely();
            this.photoThread = null;
            Logger.debug(TAG, LOG_PREFIX + "释放用于拍照的ImageReader的线程");
        }
    }
    /**===============================================================================================================*/
}
