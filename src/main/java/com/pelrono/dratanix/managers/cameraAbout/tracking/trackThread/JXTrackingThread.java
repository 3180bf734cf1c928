/*
 * Runs a background Looper thread that hands camera frames, either YUV frames or RGBA capture
 * data, to a weakly held callback one message at a time. Callers call startThread first.
 * getHandler then builds a JXTrackingThreadHandler bound to this thread's looper, waiting on this
 * object's monitor until run has published that looper. Each frame post first clears every pending
 * message, so only the newest frame waits in the queue. Runnables given to queueEvent go into a
 * separate list that the handler drains before each message and once more after the looper quits,
 * so clearing messages does not lose them.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.trackThread;

import app.gl.Logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.FpsCounter;

import com.pelrono.dratanix.managers.cameraAbout.tracking.textureFrameRender.JXIRCaptureData.JXIRCaptureData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import camera.capture.YuvFrame;

public class JXTrackingThread extends Thread {

  private static final String TAG = "JXTrackingThread";

  private FpsCounter mFpsCalculation = new FpsCounter();
  @Nullable
  private JXTrackingThreadHandler mHandler;
  private Looper mLooper;
  /**
   * Checked and set under this object's monitor in startThread, so repeated calls never call
   * start() twice, which would throw IllegalThreadStateException.
   */
  private volatile boolean mThreadStarted = false;
  /**
   * The callback is held weakly; once it is collected, frames are silently dropped.
   */
  private WeakReference<JXTrackingThreadCallBack> mWeakReferenceCallBack;

  public JXTrackingThread() {
    super(TAG);
    mFpsCalculation.setEnabled(false);
  }

  /**
   * Blocks on this object's monitor until run stores the looper and calls notifyAll. It returns
   * null if the thread was never started or has already ended. Interrupts are swallowed and the
   * loop checks its condition again.
   */
  private Looper getLooper() {
    if (!isAlive()) {
      return null;
    }
    synchronized (this) {
      while (isAlive() && mLooper == null) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
    }
    return mLooper;
  }

  /**
   * Called on the tracking thread from handleMessage.
   */
  private void onFrame_imageReader_n21(YuvFrame frame) {
    if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
      mWeakReferenceCallBack.get().trackThread_onFrame_imageReader_n21(frame);
    }
  }

  private void onFrame_imageReader_rgba(JXIRCaptureData captureData) {
    if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
      mWeakReferenceCallBack.get().trackThread_onFrame_imageReader_rgba(captureData);
    }
  }

  /**
   * Posts a wake-up message so the handler drains the event list even when no frame arrives.
   */
  private void sm_handleQueueEvent() {
    Message message = new Message();
    message.what = JXTrackingThreadHandler.Msg_handleQueueEvent;
    getHandler().sendMessage(message);
  }

  @NonNull
  public JXTrackingThreadHandler getHandler() {
    if (mHandler == null) {
      mHandler = new JXTrackingThreadHandler(getLooper(), this);
    }
    return mHandler;
  }

  public void queueEvent(@NonNull Runnable runnable) {
    getHandler().queueEvent(runnable);
  }

  /**
   * Quits the looper, which makes Looper.loop in run return; it does nothing before a handler has
   * been created.
   */
  public void release() {
    Logger.log(TAG, "release: ");
    if (mHandler != null) {
      mHandler.release();
    }
  }

  @Override
  public void run() {
    // The looper must be prepared and published under the lock before loop() is called, because
    // loop() blocks until quit and waiters in getLooper would otherwise never wake.
    Looper.prepare();
    synchronized (this) {
      Logger.log(TAG, "开启跟踪线程");
      mLooper = Looper.myLooper();
      notifyAll();
    }
    Looper.loop();
    // Runs after quit: it executes any runnables still in the list, then clears any leftover
    // messages.
    getHandler().handleQueueEvent();
    getHandler().removeCallbacksAndMessages(null);
    release();
    mThreadStarted = false;
    Logger.log(TAG, "跟踪线程被销毁！");
  }

  public void setCameraManagerCallBack(JXTrackingThreadCallBack callBack) {
    this.mWeakReferenceCallBack = new WeakReference<>(callBack);
  }

  /**
   * Drops every pending message before posting, so a busy thread keeps only the latest frame and
   * older frames are never delivered. Runnables from queueEvent survive because they live in the
   * handler's list; only their wake-up message is removed.
   */
  public void sm_imageReader_n21(YuvFrame frame) {
    getHandler().removeCallbacksAndMessages(null);
    Message message = new Message();
    message.what = JXTrackingThreadHandler.Msg_onFrame_imageReader_n21;
    message.obj = frame;
    getHandler().sendMessage(message);
  }

  /**
   * Same latest-frame-only behavior as sm_imageReader_n21, for RGBA capture data.
   */
  public void sm_imageReader_rgba(JXIRCaptureData captureData) {
    getHandler().removeCallbacksAndMessages(null);
    Message message = new Message();
    message.what = JXTrackingThreadHandler.Msg_onFrame_imageReader_rgba;
    message.obj = captureData;
    getHandler().sendMessage(message);
  }

  public void startThread() {
    synchronized (this) {
      if (!mThreadStarted) {
        start();
        mThreadStarted = true;
      }
    }
  }

  /**
   * Both methods are invoked on the tracking thread, not on the thread that posted the frame.
   */
  public interface JXTrackingThreadCallBack {

    void trackThread_onFrame_imageReader_n21(YuvFrame frame);

    void trackThread_onFrame_imageReader_rgba(JXIRCaptureData captureData);

  }

  public class JXTrackingThreadHandler extends Handler {

    public static final int Msg_handleQueueEvent = 1;
    public static final int Msg_onFrame_imageReader_n21 = 2;
    public static final int Msg_onFrame_imageReader_rgba = 3;
    /**
     * Guarded by the handler's monitor; remove(0) gives first-in, first-out order.
     */
    private ArrayList<Runnable> mEventQueue = new ArrayList<>();
    private final WeakReference<JXTrackingThread> mWeakTrackingThread;

    public JXTrackingThreadHandler(Looper looper, JXTrackingThread trackingThread) {
      super(looper);
      this.mWeakTrackingThread = new WeakReference<>(trackingThread);
    }

    public void clearQueue() {
      synchronized (this) {
        mEventQueue.clear();
        notifyAll();
      }
    }

    @Override
    public void handleMessage(Message msg) {
      // If the thread object has been collected, the message is ignored and queued events stay in
      // the list.
      if (mWeakTrackingThread.get() == null) {
        return;
      }
      // Pending queued events run before every message
      handleQueueEvent();
      final JXTrackingThread trackingThread = mWeakTrackingThread.get();
      switch (msg.what) {
        case Msg_onFrame_imageReader_n21:
          trackingThread.onFrame_imageReader_n21((YuvFrame) msg.obj);
          break;
        case Msg_onFrame_imageReader_rgba:
          trackingThread.onFrame_imageReader_rgba((JXIRCaptureData) msg.obj);
        default:
          break;
      }
    }

    /**
     * Removes one task at a time under the lock and runs it outside the lock, so a task may call
     * queueEvent itself. Tasks added during the drain run in the same pass.
     */
    public void handleQueueEvent() {
      while (true) {
        final Runnable task;
        synchronized (this) {
          if (mEventQueue.isEmpty()) {
            break;
          }
          task = mEventQueue.remove(0);
        }
        if (task != null) {
          task.run();
        }
      }
    }

    /**
     * The Msg_handleQueueEvent message that follows has no case of its own; the drain at the top
     * of handleMessage runs the task.
     */
    public void queueEvent(Runnable r) {
      if (r == null) {
        throw new IllegalArgumentException("runnable must not be null");
      }
      synchronized (this) {
        mEventQueue.add(r);
        notifyAll();
      }
      JXTrackingThread.this.sm_handleQueueEvent();
    }

    /**
     * Looper.quit discards messages still pending, but runnables in the list are run afterwards by
     * run().
     */
    public void release() {
      getLooper().quit();
    }
  }
}
