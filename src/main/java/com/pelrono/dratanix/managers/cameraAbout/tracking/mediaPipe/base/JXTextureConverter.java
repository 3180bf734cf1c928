/*
 * Wraps OpenGL texture ids handed in from any thread as MediaPipe AppTextureFrame objects and
 * delivers them to registered TextureFrameConsumer objects on a dedicated GL thread. The outer
 * class forwards each call to RenderThread, which queues a handler message; JXRenderThreadHandler
 * then runs the matching m_ method on that thread's looper. Output frames sit in a fixed ring of
 * slots: each render moves to the next slot, waits until that slot's previous frame is released,
 * wraps the texture in a new frame, stamps it with a strictly increasing timestamp and hands it
 * over. The consumer list is shared and guarded by synchronizing on it.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.base;

import app.gl.Logger;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.google.mediapipe.components.TextureFrameConsumer;
import com.google.mediapipe.components.TextureFrameProducer;
import com.google.mediapipe.framework.AppTextureFrame;
import com.pelrono.dratanix.managers.cameraAbout.gl.JXGLThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

/**
 * 我们定制的内部渲染类.
 *
 * The rendered frames, as {@link AppTextureFrame} objects, are passed to the
 * {@link TextureFrameConsumer} objects to be consumed. All calls to methods on
 * this class are posted to the render thread and are therefore asynchronous.
 */
public class JXTextureConverter implements TextureFrameProducer {
    private static final String TAG = JXTextureConverter.class.getSimpleName();

    /**
     * 日志标签开头
     */
    private static final String LogTag = "MediaPipe相关|内部渲染类 - ";

    /** 队列线程名称 */
    private static final String THREAD_NAME = "JXTextureConverter";

    /**
     * Owns the consumer list, the ring of output slots and the timestamp state; the public methods
     * only queue messages, and the m_ methods run when JXRenderThreadHandler handles those
     * messages.
     */
    public static class RenderThread extends JXGLThread {

        /**
         * Guarded by its own monitor: every m_ method that changes it and the loop in m_renderNext
         * lock on it, so the list never changes while frames are delivered.
         */
        private final List<TextureFrameConsumer> consumers;
        /**
         * Fixed-size ring of output slots; the index starts at -1 so that the first render uses
         * slot 0.
         */
        private List<AppTextureFrame> outputFrames = null;
        private int outputFrameIndex = -1;

        // 目标宽高
        public int destinationWidth = 0;
        /**
         * Written by onNewTextureFrame on the caller's thread and read on the render thread when a
         * frame is built or the framebuffer is bound.
         */
        public int destinationHeight = 0;

        // Frame timestamps.
        private long nextFrameTimestampOffset = 0;
        /**
         * previousTimestamp and nextFrameTimestampOffset carry state between frames so that
         * m_updateOutputFrame can keep output timestamps strictly increasing.
         */
        private long timestampOffsetNanos = 0;
        private long previousTimestamp = 0;
        private boolean previousTimestampValid = false;

        /** 下一帧的时间戳 */
        private long timestamp = 1L;

        /**
         * @param sharedContext 共享GL上下文对象
         * @param numBuffers 输出缓冲个数
         */
        public RenderThread(@Nullable Object sharedContext, int numBuffers) {
            super(sharedContext);
            // numBuffers must be at least 1, since m_nextOutputFrame takes the slot index modulo
            // the list size.
            outputFrames = new ArrayList<AppTextureFrame>();
            // 在numBuffers中创建一个numBuffers.size()个null元素
            outputFrames.addAll(Collections.nCopies(numBuffers, null));
            consumers = new ArrayList<TextureFrameConsumer>();
        }

        /**
         * 将指定的识别对象从consumers中增加
         *
         * @param consumer 要增加的指定的识别对象
         */
        private void m_addConsumer(TextureFrameConsumer consumer) {
            // Compares by identity, so adding the same instance twice leaves a single entry.
            synchronized (consumers) {
                for (TextureFrameConsumer cur_consumer : consumers) {
                    if (cur_consumer == consumer) {
                        // 已经存在，不处理
                        return;
                    }
                }
                Logger.info(TAG, LogTag + "开始从consumers中增加指定的单个识别对象");
                consumers.add(consumer);
            }
        }

        // 为下一个输出槽位创建新的输出帧，并等待其被释放后返回
        private AppTextureFrame m_nextOutputFrame(int textureId) {
            // 间隔开，采用上一次的绑定索引去累加+1
            outputFrameIndex = (outputFrameIndex + 1) % outputFrames.size();

            // The slot index wraps around the ring: with two buffers it runs 0, 1, 0, 1.
            // setupDestination waits for the frame that was last in this slot before replacing it,
            // so a slow consumer blocks the render thread here.
            setupDestination(outputFrameIndex, textureId);
            if (outputFrameIndex > outputFrames.size() - 1) {
                return null;
            }
            AppTextureFrame frame = outputFrames.get(outputFrameIndex);
            if (frame == null) {
                return null;
            }
            // Waits on the newly stored frame before it is returned and reused for the next
            // delivery.
            waitUntilReleased(frame);
            return frame;
        }

        private void m_removeAllConsumer() {
            synchronized (consumers) {
                Logger.info(TAG, LogTag + "开始从consumers中移除所有识别对象");
                consumers.clear();
            }
        }

        /**
         * 将指定的识别对象从consumers中移除
         *
         * @param consumer 要移除指定的识别对象
         */
        private void m_removeConsumer(TextureFrameConsumer consumer) {
            synchronized (consumers) {
                // contains and remove match with equals, and remove drops only the first match.
                if (consumers.contains(consumer)) {
                    Logger.info(TAG, LogTag + "开始从consumers中移除指定的单个识别对象");
                    consumers.remove(consumer);
                }
            }
        }

        /**
         * 将指定的识别对象设置到consumers中
         *
         * @param consumer 要设置的单个识别对象
         */
        private void m_setConsumer(TextureFrameConsumer consumer) {
            synchronized (consumers) {
                Logger.info(TAG, LogTag + "开始从consumers中设置指定的单个识别对象");
                // After this exactly one entry remains; a null argument is stored as is, and
                // m_renderNext then skips delivery for that entry.
                consumers.clear();
                consumers.add(consumer);
            }
        }

        // 等待指定槽位的输出帧被释放后将其清空
        private void m_teardownDestination(int index) {
            // A slot index outside the ring makes this a no-op.
            if (null == outputFrames) {
                return;
            }
            if (index > outputFrames.size() - 1) {
                return;
            }

            if (outputFrames.get(index) != null) {
                // Blocks until whoever holds the frame releases it, and only then empties the
                // slot, so a frame is never dropped while a consumer still uses it.
                waitUntilReleased(outputFrames.get(index));
                outputFrames.set(index, null);
            }
        }

        /**
         * 更新输出帧的时间戳
         */
        private void m_updateOutputFrame(AppTextureFrame frame) {
            // 时间戳+1
            long thisTimestamp = (++timestamp + timestampOffsetNanos) / NANOS_PER_MICRO;
            // The raw value is the frame counter plus the offset, in microseconds. With a zero
            // offset the counter runs 2, 3, 4…, and each division gives 0. The first frame is
            // stamped 0. On the second frame 0 + 0 <= 0, so the extra offset becomes 1 and the
            // stamp is 1. On the third, 0 + 1 <= 1, so it becomes 2. The extra offset only grows,
            // which keeps stamps strictly increasing.
            if (previousTimestampValid) {
                if ((thisTimestamp + nextFrameTimestampOffset) <= previousTimestamp) {
                    nextFrameTimestampOffset = previousTimestamp + 1 - thisTimestamp;
                }
            }
            frame.setTimestamp(thisTimestamp + nextFrameTimestampOffset);
            // Reads the stored value back so that the next frame compares against exactly what was
            // stamped.
            previousTimestamp = frame.getTimestamp();
            previousTimestampValid = true;
        }

        // Creates and initializes an AppTextureFrame that will be used as the output of the
        // rendering process.
        private void setupDestination(int index, int textureId) {
            // Tearing down first waits until the old frame in this slot is released before it is
            // overwritten.
            m_teardownDestination(index);
            AppTextureFrame frame = new AppTextureFrame(textureId, destinationWidth, destinationHeight);
            outputFrames.set(index, frame);
        }

        private void waitUntilReleased(AppTextureFrame frame) {
            try {
                frame.waitUntilReleased();
            } catch (IllegalMonitorStateException | InterruptedException e) {
                // Restores the interrupt status that catching InterruptedException clears, then
                // rethrows unchecked so that the render step stops.
                Thread.currentThread().interrupt();
                Logger.error(TAG, "释放消费对象时，线程意外中断: " + e.getMessage());
                throw new RuntimeException(e);
            }
        }

        /**
         * 将单个识别对象增加至consumers集合中
         *
         * @param consumer 增加的识别对象
         */
        public void addConsumer(TextureFrameConsumer consumer) {
            Logger.info(TAG, LogTag + "将要从consumers中增加指定的单个识别对象，识别队列清除所有消息");
            // This drops pending render messages on this handler before queuing this change.
            // Earlier consumer changes and posted tasks stay queued.
            handler.removeMessages(JXRenderThreadHandler.Msg_renderNext);
            Message msg = new Message();
            msg.what = JXRenderThreadHandler.Msg_addConsumer;
            msg.obj = consumer;
            getHandler().sendMessage(msg);
        }

        @Override
        public Handler createHandler() {
            // The handler runs on this thread's looper and keeps only a weak reference to the
            // thread.
            return new JXRenderThreadHandler(looper, this);
        }

        /**
         * Sentinel meaning that no texture has arrived yet; onNewTextureFrame replaces it with a
         * real id.
         */
        private int mTextureFrame = -999543;

        /**
         * 渲染下一帧图像.
         */
        public void m_renderNext() {
            // 当纹理却无效时，不处理
            if (mTextureFrame == -999543) {
                return;
            }
            synchronized (consumers) {
                // If binding fails, nothing is rendered for this message: no slot is advanced and
                // no timestamp is used.
                if (!bindFramebufferAndGetStatus(mTextureFrame, destinationWidth, destinationHeight)) {
                    return;
                }

                boolean wasCreated = false;
                // 遍历所有消费者对象
                for (TextureFrameConsumer consumer : consumers) {
                    // Each consumer gets its own new frame from the next slot. With two buffers
                    // and three consumers, the slots go 0, 1, 0, so the third call waits until the
                    // first consumer releases its frame.
                    AppTextureFrame nextFrame = m_nextOutputFrame(mTextureFrame);
                    if (nextFrame == null) {
                        continue;
                    }
                    wasCreated = true;

                    m_updateOutputFrame(nextFrame);

                    // A null entry still uses a slot and a timestamp, but the frame is neither
                    // marked in use nor delivered.
                    if (consumer != null) {
                        nextFrame.setInUse();
                        // 调用消费者对象的消费逻辑
                        consumer.onNewFrame(nextFrame);
                    }
                }

                // With no consumers one frame is still built and stamped, so the slot ring and the
                // timestamps keep advancing.
                if (wasCreated == false) {
                    AppTextureFrame nextFrame = m_nextOutputFrame(mTextureFrame);
                    if (nextFrame == null) {
                        return;
                    }

                    m_updateOutputFrame(nextFrame);
                }
            }
        }

        /**
         * 新纹理帧数据要渲染在什么位置
         *
         * @param textureId 纹理单元的索引
         * @param destinationWidth 要绘制成宽度
         * @param destinationHeight 要绘制成高
         */
        public void onNewTextureFrame(int textureId, int destinationWidth,
                                      int destinationHeight) {
            // The id and size are stored on the caller's thread and read only when the queued
            // render is handled. If several calls arrive before that, each queued render uses the
            // most recent values.
            mTextureFrame = textureId;
            this.destinationWidth = destinationWidth;
            this.destinationHeight = destinationHeight;

            Message msg = new Message();
            msg.what = JXRenderThreadHandler.Msg_renderNext;
            getHandler().sendMessage(msg);
        }

        /**
         * 准备GL环境
         */
        @Override
        public void prepareGl() {
            super.prepareGl();
            // 设置清屏颜色
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        }

        /**
         * 清理j释放相关资源
         */
        @Override
        public void releaseGl() {
            // 输出的所有帧索引
            for (int i = 0; i < outputFrames.size(); ++i) {
                // Waits for every outstanding frame to be released before the superclass releases
                // the GL state.
                m_teardownDestination(i);
            }

            super.releaseGl();
        }

        public void removeAllConsumer() {
            Logger.info(TAG, LogTag + "将要从consumers中移除所有识别对象，识别队列清除所有消息");
            // removeCallbacksAndMessages(null) drops every pending message and posted Runnable,
            // including queued renders, earlier consumer changes and tasks from runTask.
            handler.removeCallbacksAndMessages(null);
            Message msg = new Message();
            msg.what = JXRenderThreadHandler.Msg_removeAllConsumer;
            getHandler().sendMessage(msg);
        }

        /**
         * 将单个识别对象从consumers中移除
         *
         * @param consumer 移除的识别对象
         */
        public void removeConsumer(TextureFrameConsumer consumer) {
            Logger.info(TAG, LogTag + "将要从consumers中移除指定的单个识别对象，识别队列清除所有消息");
            // As in removeAllConsumer, every pending message and posted task is dropped before the
            // removal is queued.
            handler.removeCallbacksAndMessages(null);
            Message msg = new Message();
            msg.what = JXRenderThreadHandler.Msg_removeConsumer;
            msg.obj = consumer;
            getHandler().sendMessage(msg);
        }

        /**
         * 将单个识别对象设置至consumers集合中
         *
         * @param consumer 设置到consumers集合中的识别对象
         */
        public void setConsumer(TextureFrameConsumer consumer) {
            Logger.info(TAG, LogTag + "将要从consumers中设置指定的单个识别对象，识别队列清除所有消息");
            // Only pending render messages are dropped; earlier consumer changes and posted tasks
            // stay queued ahead of this one.
            handler.removeMessages(JXRenderThreadHandler.Msg_renderNext);
            Message msg = new Message();
            msg.what = JXRenderThreadHandler.Msg_setConsumer;
            msg.obj = consumer;
            getHandler().sendMessage(msg);
        }

        /** 纳秒到微秒的换算 */
        private static final long NANOS_PER_MICRO = 1000;

        /**
         * Sets an offset that is added to each texture frame's timestamp, in
         * nanoseconds.
         *
         * @param offset the timestamp offset, in nanoseconds.
         */
        public void setTimestampOffsetNanos(long offset) {
            // Written directly on the caller's thread rather than queued; it applies from the next
            // m_updateOutputFrame.
            timestampOffsetNanos = offset;
        }

        /**
         * Turns queued messages into calls on the render thread; the message codes match the
         * constants that the public methods send.
         */
        public class JXRenderThreadHandler extends Handler {
            public static final int Msg_setConsumer = 1;
            public static final int Msg_addConsumer = 2;
            public static final int Msg_removeConsumer = 3;
            public static final int Msg_removeAllConsumer = 4;
            public static final int Msg_renderNext = 5;

            /**
             * 弱引用变量声明
             * {@link WeakReference}
             */
            private final WeakReference<RenderThread> mWeakTrackingThread;

            /**
             * JXRenderThreadHandler 的构造函数
             */
            public JXRenderThreadHandler(final Looper looper, RenderThread trackingThread) {
                super(looper);
                // 给弱引用变量赋值
                mWeakTrackingThread = new WeakReference<>(trackingThread);
            }

            @Override
            public void handleMessage(Message inputMessage) {
                RenderThread curThread = mWeakTrackingThread.get();
                // Once the weak reference is cleared, queued messages are ignored.
                if (curThread == null) {
                    //如果渲染线程为空，则直接返回跳过处理
                    return;
                }
                // Codes that are not listed here fall through to default and are ignored.
                switch (inputMessage.what) {
                    case Msg_renderNext: {
                        m_renderNext();
                    }
                    break;
                    case Msg_addConsumer: {
                        TextureFrameConsumer consumer = (TextureFrameConsumer) inputMessage.obj;
                        m_addConsumer(consumer);
                    }
                    break;
                    case Msg_removeConsumer: {
                        TextureFrameConsumer consumer = (TextureFrameConsumer) inputMessage.obj;
                        m_removeConsumer(consumer);
                    }
                    break;
                    case Msg_removeAllConsumer: {
                        m_removeAllConsumer();
                    }
                    break;
                    case Msg_setConsumer: {
                        TextureFrameConsumer consumer = (TextureFrameConsumer) inputMessage.obj;
                        m_setConsumer(consumer);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Two slots let one frame be rendered while a consumer still holds the previous one.
     */
    private static final int DEFAULT_NUM_BUFFERS = 2;

    private RenderThread thread;

    /**
     * 内部渲染器的构造函数
     *
     * Sets up a rendering context and starts the render thread.
     *
     * @param sharedContext 共享GL上下文对象
     * @param numBuffers 申请的缓冲个数
     */
    public JXTextureConverter(EGLContext sharedContext, int numBuffers) {
        Logger.info(TAG, LogTag + "创建线程对象");
        thread = new RenderThread(sharedContext, numBuffers);

        thread.setName(THREAD_NAME);
        Logger.info(TAG, LogTag + "开始线程");
        thread.start();
        try {
            Logger.info(TAG, LogTag + "等待线程开始完毕");
            // The constructor returns only once waitUntilReady does, so messages sent afterwards
            // have a running thread to receive them.
            thread.waitUntilReady();
            Logger.info(TAG, LogTag + "线程已开始完毕");
        } catch (IllegalMonitorStateException | InterruptedException e) {
            // Restores the interrupt flag before wrapping the failure, so the caller still sees
            // the interruption.
            Thread.currentThread().interrupt();
            Logger.error(TAG, LogTag + "打开线程时线程意外中断：" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 内部渲染器的构造函数
     *
     * @param sharedContext GL的共享上下文
     */
    public JXTextureConverter(EGLContext sharedContext) {
        this(sharedContext, DEFAULT_NUM_BUFFERS);
    }

    /**
     * 将单个识别对象增加至consumers集合中
     *
     * @param consumer 增加的识别对象
     */
    public void addConsumer(TextureFrameConsumer consumer) {
        thread.addConsumer(consumer);
    }

    /**
     * 清理j释放相关资源
     */
    public void close() {
        if (thread == null) {
            return;
        }

        Logger.error(TAG, LogTag + "准备关闭线程");
        // The thread is asked to quit, and join then blocks the caller until it has ended.
        thread.quitSafely();
        try {
            thread.join();
            Logger.error(TAG, LogTag + "关闭线程完毕");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger.error(TAG, LogTag + "关闭线程时线程意外中断: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 有新的纹理帧时调用
     *
     * @param textureId 纹理单元的索引
     * @param destinationWidth 纹理数据要填充的目标宽度
     * @param destinationHeight 纹理单元要填充的目标高度
     */
    public void onNewTextureFrame(int textureId, int destinationWidth,
                                  int destinationHeight) {
        // Frames arriving while no thread is held are dropped.
        if (thread == null) {
            return;
        }
        thread.onNewTextureFrame(textureId, destinationWidth, destinationHeight);
    }

    /**
     * 将所有的识别对象从consumers中移除
     */
    public void removeAllConsumer() {
        thread.removeAllConsumer();
    }

    /**
     * 将单个识别对象从consumers中移除
     *
     * @param consumer 移除的识别对象
     */
    public void removeConsumer(TextureFrameConsumer consumer) {
        thread.removeConsumer(consumer);
    }

    public void runTask(Runnable task) {
        // The task runs on the render thread after the messages already queued. Removing consumers
        // drops it if it has not run yet.
        thread.getHandler().post(task);
    }

    /**
     * 将单个识别对象设置至consumers集合中
     *
     * @param next 设置到consumers集合中的识别对象
     */
    @Override
    public void setConsumer(TextureFrameConsumer next) {
        // Replaces every registered consumer with this one.
        thread.setConsumer(next);
    }

    /**
     * Sets an offset that is added to each texture frame's timestamp, in
     * nanoseconds.
     *
     * @param offset the timestamp offset, in nanoseconds.
     */
    public void setTimestampOffsetNanos(long offset) {
        // The offset takes effect from the next frame stamped.
        thread.setTimestampOffsetNanos(offset);
    }
}
