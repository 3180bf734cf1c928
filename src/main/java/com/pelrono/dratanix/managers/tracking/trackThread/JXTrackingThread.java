/*
 * Runs a dedicated Android Looper thread that receives camera frames and tasks from other threads,
 * and hands each frame to a weakly held callback on that thread. Producers call sm_imageReader_n21
 * or sm_imageReader_rgba, which post a Message to the inner handler, while queueEvent adds a
 * Runnable to a locked list and posts a drain message. Every handled message first runs all queued
 * Runnables in FIFO order, then dispatches the frame by its what code. startThread must run before
 * any handler access, because getHandler waits in getLooper until run() publishes the Looper.
 * release quits the loop, after which run() drains leftover tasks and clears pending messages.
 */
package com.pelrono.dratanix.managers.tracking.trackThread;

import frame.ImageFrameData;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.tracking.textureFrameRender.JXIRCaptureData.JXIRCaptureData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import fps.FpsCalculator;

import app.gl.Logger;

/**
 *      【1】跟踪线程类，是一个线程类，并且有一个消息消费队列，处理结果通过JXTrackingThreadCallBack回调接口回调出去
 */
public class JXTrackingThread extends Thread{


    // MARK：PRIVATE_VALUE
    private static final String TAG = "JXTrackingThread";
    /**
     * Checked and set under the lock on this in startThread, so concurrent callers reach start()
     * at most once; run() sets it back to false when the loop ends.
     */
    private volatile boolean mThreadStarted = false;
    /**
     * Written once by run() inside synchronized(this) and read by getLooper under the same lock,
     * which makes the value visible to the waiting thread.
     */
    private Looper mLooper; // Looper 是其他线程给该类发消息的入口，是线程之间联系与通信的入口
    @Nullable private JXTrackingThreadHandler mHandler; // 线程数据交互处理器类实例
    /**
     * Weak so this thread does not keep the callback owner alive; once that owner is collected,
     * frames are dropped without error.
     */
    private WeakReference<JXTrackingThreadCallBack> mWeakReferenceCallBack; // 到弱引用的CameraManager的回调类实例
    private FpsCalculator mFpsCalculation = new FpsCalculator();

    public JXTrackingThread() {
        super(TAG);
        mFpsCalculation.setEnabled(true);
    }



    // MARK：PRIVATE_FUNC
    /**
     * 获取一个 Looper 实例，如果线程未启动则返回 null，否则等待线程创建好这个Looper对象
     * */
    private Looper getLooper() {

        // Before start() there is no Looper to wait for, so null is returned instead of blocking
        // forever.
        if (!isAlive()) {
            return null;
        }

        synchronized (this) {
            // Re-checking isAlive keeps a waiter from hanging if the thread ends before publishing
            // its Looper; wait() releases the lock so run() can enter its synchronized block and
            // call notifyAll.
            while (isAlive() && mLooper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return mLooper;
    }

    /* 回调接口的函数 */
    private void onFrame_imageReader_n21(ImageFrameData imageFrameData)
    {
        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().trackThread_onFrame_imageReader_n21(imageFrameData);
        }
    }
    private void onFrame_imageReader_rgba(JXIRCaptureData jxirCaptureData)
    {
        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().trackThread_onFrame_imageReader_rgba(jxirCaptureData);
        }
    }

    /**
     * The message carries no data; its only effect is that handleMessage drains mEventQueue on the
     * tracking thread.
     */
    private void sm_handleQueueEvent() {
        Message message = new Message();
        message.what = JXTrackingThreadHandler.Msg_handleQueueEvent;
        getHandler().sendMessage(message);
    }



    // MARK：INTERFACE_FUNC - 开放外部调用的API
    /**
     * 获取这块JXTrackingThreadHandler实例
     * */
    public @NonNull
    JXTrackingThreadHandler getHandler() {
        // Built lazily from getLooper on first use, so the first call may block until run() has
        // prepared the Looper.
        if (mHandler == null) {
            mHandler = new JXTrackingThreadHandler(getLooper(), this);
        }
        return mHandler;
    }

    /**
     * 把任务加入消息队列，并通过 sm_handleQueueEvent() 给此时正在阻塞着的线程发送消息
     * @param  runnable 要在跟踪线程中执行的任务
     */
    public void queueEvent(@NonNull Runnable runnable) {
        getHandler().queueEvent(runnable);
    }

    public void release() {
        Logger.d(TAG, "release: ");
        // Quits the Looper, so Looper.loop() in run() returns and the shutdown steps after it
        // execute on the tracking thread.
        mHandler.release();
    }

    @Override
    /**
     * 线程入口 - 【1】创建 Looper 并唤醒等待它的调用者 【2】Looper将持续阻塞调用它的线程，直到收到消息才向下执行处理环节
     * */
    public void run()
    {
        Looper.prepare(); // 作用：1. 创建 Looper 对象 （2. 创建 MessageQueue 对象
        synchronized (this) {
            Logger.d(TAG, "\u5f00\u542f\u8ddf\u8e2a\u7ebf\u7a0b");
            mLooper = Looper.myLooper();
            // 唤醒在 getLooper() 中等待的线程
            notifyAll();
        }
        Looper.loop(); // Looper的loop方法中循环提取消息，如果没有消息则当前线程阻塞，否则从msgQueue中提消息，并根据消息的发送者，找到其handler对象传递消息
        // Runnables queued after the last handled message still run here once, before the
        // remaining messages are discarded.
        getHandler().handleQueueEvent();
        getHandler().removeCallbacksAndMessages(null);
        release();
        mThreadStarted = false;
        Logger.d(TAG, "\u8ddf\u8e2a\u7ebf\u7a0b\u88ab\u9500\u6bc1\uff01");
    }

    public void setCameraManagerCallBack(JXTrackingThreadCallBack callBack)
    {
        mWeakReferenceCallBack = new WeakReference<>(callBack);
    }

    /**
     * 清掉尚未处理的消息，再通过mHandler给线程发送新的一帧，让此时阻塞着的线程执行对应的操作
     */
    public void sm_imageReader_n21(ImageFrameData frameData) {
        // Discards every pending message, so only the newest frame waits. For example, if frames 1
        // and 2 arrive before the thread handles either, only frame 2 is delivered. Queued
        // Runnables survive because they live in mEventQueue, and they still run before frame 2 is
        // dispatched.
        getHandler().removeCallbacksAndMessages(null);

        Message message = new Message();
        message.what = JXTrackingThreadHandler.Msg_onFrame_imageReader_n21;
        message.obj = frameData;
        getHandler().sendMessage(message);
    }


    public void sm_imageReader_rgba(JXIRCaptureData jxirCaptureData) {
        // Uses the same newest-frame-only replacement as sm_imageReader_n21; because every pending
        // message is removed, a waiting n21 frame is dropped as well.
        getHandler().removeCallbacksAndMessages(null);

        Message message = new Message();
        message.what = JXTrackingThreadHandler.Msg_onFrame_imageReader_rgba;
        message.obj = jxirCaptureData;
        getHandler().sendMessage(message);
    }

    public void startThread()
    {
        synchronized (this) {
            if (!mThreadStarted) {
                start(); // 开启一个线程，JVM调用该线程的run()方法
                mThreadStarted = true;
            }
        }
    }


    /* //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
     ///////////////////////////////////////////////// 把跟踪线程获取到的图像帧回调给外部 /////////////////////////////////////////////////
     */////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface JXTrackingThreadCallBack
    {
        // 跟踪线程获取到两种不同类型的实时图像帧，并且将其回调出去
        void trackThread_onFrame_imageReader_n21(ImageFrameData frameData);
        void trackThread_onFrame_imageReader_rgba(JXIRCaptureData jxirCaptureData);
    }


    /* //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
     ///////////////////////////////////////// 跟踪线程的数据处理模块 - 主要负责承接跟踪线程的处理结果 /////////////////////////////////////////
     */////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class JXTrackingThreadHandler extends Handler {

        // MARK：内部定义的变量值！
        public static final int Msg_onFrame_imageReader_n21 = 2;
        public static final int Msg_onFrame_imageReader_rgba = 3;
        public static final int Msg_handleQueueEvent= 1;



       // MARK：PRIVATE_VALUE - 跟踪线程的消息队列，主要执行耗时操作
        private ArrayList<Runnable> mEventQueue; // 真正关键的消息列表！
        /**
         * Weak, so a message handled after the thread object is collected is ignored by the guard
         * in handleMessage.
         */
        private final WeakReference<JXTrackingThread> mWeakTrackingThread;



        // MARK：PRIVATE_FUNC
        public JXTrackingThreadHandler(Looper looper, JXTrackingThread jxTrackingThread) {
            super(looper);
            mEventQueue = new ArrayList<>();
            mWeakTrackingThread = new WeakReference<JXTrackingThread>(jxTrackingThread);
        }
        public void clearQueue()
        {
            synchronized (this) {
                mEventQueue.clear();
                notifyAll();
            }
        }
        public void release()
        {
            // This is the Looper passed to the constructor, which is the tracking thread's own
            // Looper.
            getLooper().quit();
        }

        @Override
        /**
         * 消费者消息方法句柄，执行消费者的消费动作
         * */
        public void handleMessage(Message msg)
        {
            if (mWeakTrackingThread.get() == null) return; // 判断跟踪线程是否存在，不存在就不执行操作了

            // Running queued tasks before the frame keeps them ahead of any frame posted after
            // them. Msg_handleQueueEvent needs no switch case, because this call is all that
            // message triggers.
            handleQueueEvent(); // 判断跟踪线程消息中是否有队列，有队列则对队列中的东西进行处理

            JXTrackingThread jxTrackingThread = mWeakTrackingThread.get();
            switch (msg.what) {
                case Msg_onFrame_imageReader_n21:
                    jxTrackingThread.onFrame_imageReader_n21((ImageFrameData) msg.obj);
                    break;
                case Msg_onFrame_imageReader_rgba:
                    jxTrackingThread.onFrame_imageReader_rgba((JXIRCaptureData) msg.obj);
                    break;
            }
        }
        /**
         * 使用这个函数来解析获取输入事件队列，执行算法是将获取到的队列集合逐个执行
         * */
        public void handleQueueEvent() {
            Runnable eventMsg;
            while (true) {
                // Each Runnable is removed under the lock but run outside it, so a task can call
                // queueEvent without blocking, and tasks added meanwhile are picked up by the same
                // loop.
                synchronized (this) {
                    if (mEventQueue.isEmpty()) {
                        break;
                    }
                    eventMsg = mEventQueue.remove(0);
                }
                if (eventMsg != null) {
                    eventMsg.run();
                }
            }
        }
        /**
         * 消息队列，发消息给线程
         * */
        public void queueEvent(Runnable runnable) {
            if (runnable == null) {
                throw new IllegalArgumentException("runnable must not be null");
            }
            synchronized (this) {
                mEventQueue.add(runnable);
                notifyAll();
            }
            // The Runnable is added before the drain message is posted, so whichever handleMessage
            // runs next sees it.
            sm_handleQueueEvent();
        }
    }
}
