/*
 * Runs camera render work on the thread of the given Looper by turning message codes into calls on
 * a weakly held JXCameraRenderer. Other threads can hand in Runnables through queueEvent. These
 * are kept in a list guarded by the handler's own monitor and run in arrival order at the start of
 * the next handled message, before its code is dispatched. If the renderer has been collected,
 * messages are dropped and queued events stay in the list.
 */
package com.pelrono.dratanix.managers.render;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXCameraRenderHandler extends Handler {

    /**
     * Msg_Init, Msg_Change_Filter and Msg_Render_RenderBitmap have no case in handleMessage, so
     * such a message only drains the event queue.
     */
    public static final int Msg_Init = 1;
    public static final int Msg_Texture_Change = 3;
    public static final int Msg_Destroy = 4;
    public static final int Msg_Render = 5;
    public static final int Msg_Change_Filter = 6;
    public static final int Msg_Beauty_Open = 7;
    public static final int Msg_Beauty_Close = 8;
    public static final int Msg_Filter_Change = 9;
    public static final int Msg_Filter_Close = 10;
    public static final int Msg_Render_RenderBitmap = 11;

    /**
     * Bundle keys read for Msg_Texture_Change; values are fetched with getSerializable and cast to
     * Integer or Boolean, so senders must store them as those types.
     */
    public static final String HandlerKey_SurfaceTextureWidth = "key_SurfaceTextureWidth";
    public static final String HandlerKey_SurfaceTextureHeight = "key_SurfaceTextureHeight";
    public static final String HandlerKey_PreviewWidth = "key_PreviewWidth";
    public static final String HandlerKey_PreviewHeight = "key_PreviewHeight";
    public static final String HandlerKey_IsTriggerBySessionWillStart = "key_IsTriggerBySessionWillStart";

    private final WeakReference<JXCameraRenderer> mWeakRender;
    private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();

    public JXCameraRenderHandler(Looper looper, JXCameraRenderer render) {
        super(looper);
        mWeakRender = new WeakReference<JXCameraRenderer>(render);
    }

    @Override
    public void handleMessage(Message msg) {
        JXCameraRenderer render = mWeakRender.get();
        if (render == null) {
            return;
        }
        // Queued events run before every message, whatever its code, so a queued Runnable waits
        // until some message reaches this handler.
        handleQueueEvent();
        switch (msg.what) {
            case Msg_Texture_Change:
                //surface被改变

                SurfaceTexture surfaceTexture = (SurfaceTexture) msg.obj;
                Bundle handlerValues = msg.getData();
                // A missing key gives null, which is passed on unchanged to resetPreviewSize.
                Integer surfaceTextureWidth = (Integer) handlerValues.getSerializable(HandlerKey_SurfaceTextureWidth);
                Integer surfaceTextureHeight = (Integer) handlerValues.getSerializable(HandlerKey_SurfaceTextureHeight);
                Integer previewWidth = (Integer) handlerValues.getSerializable(HandlerKey_PreviewWidth);
                Integer previewHeight = (Integer) handlerValues.getSerializable(HandlerKey_PreviewHeight);
                Boolean isTriggerBySessionWillStart = (Boolean) handlerValues.getSerializable(HandlerKey_IsTriggerBySessionWillStart);
                render.resetPreviewSize(surfaceTexture, surfaceTextureWidth, surfaceTextureHeight, previewWidth, previewHeight, isTriggerBySessionWillStart);
                break;

            case Msg_Destroy:
                //surface被销毁
                render.release();
                break;
            case Msg_Render:
                render.onDrawFrame();
                break;
            case Msg_Beauty_Open:
                render.beauty_m_openBeautyFilter();
                break;
            case Msg_Beauty_Close:
                render.beauty_m_closeBeautyFilter();
                break;
            case Msg_Filter_Change:
                render.filter_m_changeCustomFilter(msg.obj);
                break;
            case Msg_Filter_Close:
                render.filter_m_closeCustomFilter();
                break;

        }
    }

    public void handleQueueEvent() {
        // Each event runs while the lock is held, so queueEvent callers on other threads wait
        // until the whole drain ends; events added by a running event on this thread are drained
        // in the same loop.
        synchronized (this) {
            while (!mEventQueue.isEmpty()) {
                // remove(0) takes the oldest entry first, keeping first-in first-out order.
                Runnable event = mEventQueue.remove(0);
                if (event != null) {
                    event.run();
                }
            }
        }
    }

    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("runnable must not be null");
        }
        synchronized (this) {
            // Adding an event posts no message, so the Runnable runs only when the next message is
            // handled.
            mEventQueue.add(r);
            notifyAll();
        }
    }
}
