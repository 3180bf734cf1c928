/*
 * Runs renderer commands on the looper thread it is built with, mapping each message code to one
 * call on the renderer. Before a message is dispatched, every Runnable added through queueEvent is
 * drained in arrival order. The renderer is held weakly, so once it is collected, messages are
 * dropped and queued Runnables stay unrun. queueEvent may be called from any thread, because the
 * list is guarded by this handler's own monitor.
 */
package com.pelrono.dratanix.managers.cameraAbout.render;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXCameraRenderHandler extends Handler {

    // 主渲染线程通道
    public static final int Msg_Texture_bindInputSurfaceTexture = 0x1;
    public static final int Msg_Texture_Change = 0x2;
    public static final int Msg_Destroy = 0x3;
    public static final int Msg_Render = 0x4;

    /**
     * These codes carry no payload except Msg_Filter_Change, whose obj is the filter item handed
     * on to the renderer.
     */
    public static final int Msg_Beauty_Open = 0x5;
    public static final int Msg_Beauty_Close = 0x6;
    public static final int Msg_Filter_Change = 0x7;
    public static final int Msg_Filter_Close = 0x8;
    public static final int Msg_WindowSurface_Release = 0x9;

    private final WeakReference<JXCameraRenderer> mWeakRender;
    /**
     * Pending Runnables, touched only inside synchronized(this) by posting threads and the
     * draining looper thread.
     */
    private ArrayList<Runnable> mEventQueue = new ArrayList();

    public JXCameraRenderHandler(Looper looper, JXCameraRenderer render) {
        super(looper);
        mWeakRender = new WeakReference<JXCameraRenderer>(render);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        // Nothing is dispatched for a collected renderer, not even the queued Runnables.
        if (mWeakRender.get() == null) {
            return;
        }

        // Queued work runs before the message's own action, and it only runs when some message
        // arrives.
        handleQueueEvent();

        JXCameraRenderer renderer = mWeakRender.get();
        // Codes not listed here fall through and are ignored.
        switch (inputMessage.what) {
            case Msg_Texture_bindInputSurfaceTexture: {
                SurfaceTexture surfaceTexture = (SurfaceTexture) inputMessage.obj;
                renderer.bind_m_bindInputSurfaceTexture(surfaceTexture);
                break;
            }
            case Msg_Texture_Change:
                JXRenderResetPreviewSizeParam sizeParam = (JXRenderResetPreviewSizeParam) inputMessage.obj;
                renderer.resetPreviewSizeAbout(sizeParam);
                break;
            case Msg_Render:
                renderer.onDrawFrame();
                break;
            case Msg_Destroy:
                renderer.release();
                break;
            case Msg_Beauty_Open:
                renderer.beauty_m_openBeautyFilter();
                break;
            case Msg_Beauty_Close:
                renderer.beauty_m_closeBeautyFilter();
                break;
            case Msg_Filter_Change: {
                Object itemObj = inputMessage.obj;
                renderer.filter_m_changeCustomFilter(itemObj);
                break;
            }
            case Msg_Filter_Close:
                renderer.filter_m_closeCustomFilter();
                break;
            case Msg_WindowSurface_Release:
                renderer.releaseWindowSurface();
                break;
        }
    }

    /**
     * The monitor is held while events run, so other threads calling queueEvent block until the
     * drain ends. A Runnable that queues another on this thread re-enters the lock, and that item
     * runs in this same drain.
     */
    public void handleQueueEvent() {
        synchronized (this) {
            while (!this.mEventQueue.isEmpty()) {
                Runnable event = this.mEventQueue.remove(0);
                if (event != null) {
                    event.run();
                }
            }
        }
    }

    /**
     * notifyAll posts no message, so the Runnable waits until the next message is handled.
     */
    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("runnable must not be null");
        }
        synchronized(this) {
            mEventQueue.add(r);
            notifyAll();
        }
    }

}
