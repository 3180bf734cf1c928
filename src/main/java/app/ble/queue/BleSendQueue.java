/*
 * Buffers outgoing commands and hands them one at a time to a Listener, cutting payloads of
 * mtuSize bytes or more into chunk records. The public request methods post messages to
 * SendHandler on a dedicated HandlerThread, and every queue step then runs there while holding the
 * pendingQueue lock. A Timer posts a try-send message every 10 ms. A command leaves the queue only
 * when none is in flight and its delay has elapsed. After that, sending stays true until a
 * requestSend or requestClear message is processed, so the queue waits for the caller to report
 * each completion.
 */
package app.ble.queue;

import app.gl.Logger;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.camera.model.CameraSetting;
import app.camera.model.MediaSegment;
import app.camera.move.MoveRequest;
import app.protocol2.Packet2;
import app.util.ByteUtils;

import androidx.annotation.NonNull;

import device.DeviceTypes;

import app.util.StringUtils;

import protocol.FrameCodec;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 传输队列，包含 数据分包 组件 */
public class BleSendQueue {

    public static final String TAG = "a";
    /**
     * Guarded by its own monitor: the worker thread locks it for every message, and clear and
     * removeMatching lock it from the calling thread.
     */
    public final List<MediaSegment> pendingQueue = new ArrayList<>(); // 队列任务
    public final int queueLimit = 10;
    /**
     * Set when a command is handed to the listener; only onCommandSent or resetQueue set it back
     * to false.
     */
    public boolean sending; // 是否正在发送数据
    public Timer timer;
    public HandlerThread workerThread;
    public SendHandler handler;
    public WeakReference<Listener> listener;
    /**
     * Payloads whose length is at least this value are split; it is updated on the worker thread
     * through requestMtu.
     */
    public int mtuSize; // 最大传输单元

    public BleSendQueue(int mtuSize, Listener listener) {
        this.mtuSize = mtuSize;
        this.listener = new WeakReference<>(listener);
        init();
    }

    /** 提交新任务 */
    public void submit(CameraSetting request) {
        // 空命令直接返回
        if (request == null) {
            return;
        }
        // Requests lacking a name, a source or encoded bytes are dropped here, so splitAndEnqueue
        // can use them without further null checks; encode is called again there.
        if (request.name == null) {
            return;
        }
        if (request.source == null) {
            return;
        }
        if (request.source.encode() == null) {
            return;
        }
        Message message = new Message();
        message.what = SendHandler.MSG_ENQUEUE;
        message.obj = request;
        handler.sendMessage(message);
    }

    /** 清空队列 */
    public void clear() {
        // Runs on the calling thread and leaves sending as it is, unlike requestClear, which goes
        // through the worker and also resets sending.
        synchronized (pendingQueue) {
            pendingQueue.clear();
        }
    }

    /** 设置 最大传输单元 */
    public void requestMtu(int mtu) {
        Message message = new Message();
        message.arg1 = mtu;
        message.what = SendHandler.MSG_SET_MTU;
        handler.sendMessage(message);
    }

    /** 重置队列 */
    public void requestClear() {
        Message message = new Message();
        message.what = SendHandler.MSG_CLEAR;
        handler.sendMessage(message);
    }

    /** 新建计时任务 */
    public final TimerTask newPumpTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = SendHandler.MSG_TRY_SEND;
                handler.sendMessage(message);
            }
        };
        return task;
    }

    /** 重置队列 */
    public final void resetQueue() {
        // 清空队列
        pendingQueue.clear();
        // 重置发送状态
        sending = false;
    }

    /** 继续发送下条命令 */
    public final void trySendNext() {
        // Only the head is examined, so a head whose delay has not passed holds back everything
        // behind it and keeps the order.
        if (sending) {
            return;
        }
        // 没有数据直接返回
        if (pendingQueue.size() == 0) {
            return;
        }
        // 没有准备好发送直接返回
        MediaSegment command = pendingQueue.get(0);
        if (!isReady(command)) {
            return;
        }
        pendingQueue.remove(0);
        // 标记正在发送状态
        sending = true;
        if (this.listener == null || this.listener.get() == null) {
            return;
        }
        this.listener.get().onCommandReady(command);
    }

    /** 上一条命令发送完毕，重置发送状态 */
    public final void onCommandSent() {
        // 更新队首任务的时间
        long time = System.currentTimeMillis();
        // The new head's timestamp is refreshed to the completion time, so its width delay counts
        // from when the previous command finished; for example, width 50 with completion at 1000
        // ms makes it ready at 1050 ms.
        if (pendingQueue.size() > 0) {
            MediaSegment command = pendingQueue.get(0);
            command.duration = time;
        }
        // 重置发送状态
        sending = false;
        int size = pendingQueue.size();
        Logger.d(TAG, "蓝牙指令发送队列 - 上一条指令发送完毕 - 当前剩余指令数量: " + size);
    }

    /** 设置最大传输单元 */
    public final void setMtu(int mtu) {
        mtuSize = mtu;
    }

    /**
     * Turns one request into MediaSegment records. index holds the device type, active the raw
     * flag, path the name, data the bytes to send, duration the timestamp, width the delay in ms,
     * and thumbnail the whole payload; encoder gets the request's listener on the final record
     * only.
     */
    public final void splitAndEnqueue(CameraSetting request) {
        String name = request.name;
        MoveRequest target = request.target;
        Packet2 packet2 = request.source;
        int deviceType = packet2.type;
        byte[] data = packet2.encode();
        boolean raw = packet2.raw;
        int mtuSize = this.mtuSize;
        // 可丢弃的指令在队列忙时直接丢弃
        if (target.ready) {
            int size = pendingQueue.size();
            if (size > 0 || sending) {
                Logger.d(TAG, "蓝牙指令发送队列 - 丢弃指令 - 队列任务数量：" + size);
                target.clearListener();
                return;
            }
        }
        // 长度小于一包时，队列空闲则直接发送，否则加入队列
        if (data.length < mtuSize) {
            // 记录当前时间
            long time = System.currentTimeMillis();
            MediaSegment command = new MediaSegment();
            command.index = deviceType;
            command.active = raw;
            command.path = name;
            command.data = data;
            command.duration = time;
            command.width = target.delay;
            command.thumbnail = data;
            command.state = target.step;
            command.height = target.lastDelay;
            command.encoder = target.listener;
            // 释放引用
            target.clearListener();
            // With no delay and an idle queue, the record skips the queue and the timer and goes
            // straight to the listener on this thread.
            if (target.delay == 0 && pendingQueue.size() == 0 && !sending) {
                sending = true;
                if (this.listener == null || this.listener.get() == null) {
                    return;
                }
                this.listener.get().onCommandReady(command);
            } else {
                pendingQueue.add(command);
            }
        } else {
            // 长度不小于一包时分割后加入队列
            int remainderLength = data.length % mtuSize;
            int splitCount = (data.length - remainderLength) / mtuSize;
            Logger.d(TAG, "蓝牙 - 超长包完整指令：" + ByteUtils.bytesToHex(data));
            Logger.d(TAG, "蓝牙 - 分包信息 - 总包数: " + (splitCount + 1) + "  最后一个包长度: " + remainderLength);
            // 满一个包的分包
            for (int i = 0; i < splitCount; i++) {
                // 记录当前时间
                long time = System.currentTimeMillis();
                int startIndex = i * mtuSize;
                // 分包后的数据
                byte[] chunk = new byte[mtuSize];
                for (int j = startIndex, index = 0; j < startIndex + mtuSize; j++, index++) {
                    chunk[index] = data[j];
                }
                // 第一包取 delay，其余取 timeout
                int delay = 0;
                // The first chunk waits target.delay and later ones wait target.timeout, each
                // measured from its timestamp, which onCommandSent refreshes once the chunk
                // reaches the head.
                if (i == 0) {
                    delay = target.delay;
                } else {
                    delay = target.timeout;
                }
                // 是否为最后一包
                boolean last = (i == splitCount - 1 && remainderLength == 0);
                // 添加一条命令到队列
                MediaSegment command = new MediaSegment();
                command.index = deviceType;
                command.active = raw;
                command.path = name;
                command.data = chunk;
                command.duration = time;
                command.width = delay;
                // keyFrame marks a split chunk, muted the first chunk and locked the last one;
                // state is target.step on the last chunk and target.phase on the others.
                command.keyFrame = true;
                command.muted = (i == 0 ? true : false);
                command.locked = last;
                command.thumbnail = data;
                command.state = last ? target.step : target.phase;
                command.height = target.lastDelay;
                command.encoder = last ? target.listener : null;
                // Split chunks are always queued, even when the queue is idle, and go out through
                // the timer.
                pendingQueue.add(command);
                if (last) {
                    target.clearListener();
                }
            }
            // 有余数时放入余数包
            if (remainderLength > 0) {
                // The tail always ends the request, so it takes the step state, the timeout delay
                // and the listener.
                int startIndex = splitCount * mtuSize;
                byte[] chunk = new byte[remainderLength];
                Logger.d(TAG, "蓝牙 - 余包信息 - startIndex " + startIndex + "  remainderLength " + remainderLength);
                // 余数包的数据
                for (int j = startIndex, index = 0; j < data.length; j++, index++) {
                    chunk[index] = data[j];
                }
                // 记录当前时间
                long time = System.currentTimeMillis();
                // 添加一条命令到队列
                MediaSegment command = new MediaSegment();
                command.index = deviceType;
                command.active = raw;
                command.path = name;
                command.data = chunk;
                command.duration = time;
                command.width = target.timeout;
                command.keyFrame = true;
                command.muted = false;
                command.locked = true;
                command.thumbnail = data;
                command.state = target.step;
                command.height = target.lastDelay;
                command.encoder = target.listener;
                target.clearListener();
                pendingQueue.add(command);
            }
        }
    }

    /** 初始化操作 */
    public final void init() {
        sending = false;
        // The worker must exist before the timer starts, because the timer's first task runs
        // immediately and posts to handler.
        startWorker();
        startTimer();
    }

    /** 创建子线程，创建通信组件 SendHandler */
    public final void startWorker() {
        // The null check makes repeated calls reuse the existing thread; the handler is bound to
        // its looper, so handleMessage runs on that thread.
        if (workerThread == null) {
            SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
            Date date = new Date();
            String timeStamp = formatter.format(date);
            workerThread = new HandlerThread(StringUtils.format("BleSendQueue", timeStamp));
            workerThread.start();
            handler = new SendHandler(workerThread.getLooper());
        }
    }

    /** 判断数据是否可以发送：当前时间减去上一次发送时间不小于延迟时间 */
    public final boolean isReady(MediaSegment command) {
        long time = System.currentTimeMillis();
        // With duration 1000 and width 30, this is false at 1025 and true from 1030 on.
        if (time - command.duration >= command.width) {
            return true;
        }
        return false;
    }

    /** 移除队列中 具体的 数据 */
    public void removeMatching(int commandCode) {
        synchronized (pendingQueue) {
            // Walking backward keeps removals from shifting entries not yet visited. Matching uses
            // the full payload kept in thumbnail, so every chunk of a split command goes at once.
            for (int i = pendingQueue.size() - 1; i >= 0; i--) {
                MediaSegment command = pendingQueue.get(i);
                byte[] data = command.thumbnail;
                int deviceType = command.index;
                // Only type 1 entries can be removed; type 1 entries whose decoded code equals
                // DeviceTypes.unknownCode are kept as well.
                if (deviceType == 2) {
                    continue;
                }
                if (deviceType == 1) {
                    int code = FrameCodec.commandCodeAt3(data);
                    int unknownCode = DeviceTypes.unknownCode;
                    if (code == unknownCode) {
                        continue;
                    }
                    if (commandCode == code) {
                        pendingQueue.remove(i);
                    }
                }
            }
        }
    }

    /** 蓝牙已发送，继续发送下条命令 */
    public void requestSend() {
        Message message = new Message();
        message.what = SendHandler.MSG_SEND_DONE;
        handler.sendMessage(message);
    }

    /** 开始计时器，每 10 毫秒尝试发送 */
    public final void startTimer() {
        // Cancelling any earlier timer first keeps repeated calls from running two pumps; the task
        // runs at once, then every 10 ms.
        stopTimer();
        timer = new Timer();
        TimerTask timerTask = newPumpTask();
        timer.schedule(timerTask, 0, 10);
    }

    /** 停止计时器 */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** 子线程通信组件 */
    public class SendHandler extends Handler {

        public static final int MSG_ENQUEUE = 0; // 入队
        public static final int MSG_TRY_SEND = 1; // 发送
        public static final int MSG_SEND_DONE = 2; // 完成发送
        public static final int MSG_SET_MTU = 3; // 设置 最大传输单元
        public static final int MSG_CLEAR = 4; // 清空队列

        public SendHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            message.getData();
            int what = message.what;
            // Every case runs under the queue lock, which serializes worker steps with clear and
            // removeMatching called from other threads.
            synchronized (pendingQueue) {
            switch (what) {
                case MSG_ENQUEUE:
                    // 拆分包并加入队列
                    splitAndEnqueue((CameraSetting) message.obj);
                    break;
                case MSG_TRY_SEND:
                    // 判断是否可以发送，可以发送则更新 本地状态
                    trySendNext();
                    break;
                case MSG_SEND_DONE:
                    // 上一次命令发送完毕
                    onCommandSent();
                    break;
                case MSG_SET_MTU:
                    // 设置 最大传输单元
                    int mtu = message.arg1;
                    setMtu(mtu);
                    break;
                case MSG_CLEAR:
                    // 重置队列
                    resetQueue();
                    break;
            }
            }
        }
    }

    /** 监听组件 */
    public interface Listener {
        /**
         * Called on the worker thread while the queue lock is held, from trySendNext or from the
         * direct path in splitAndEnqueue, so a slow implementation delays every other queue
         * operation.
         */
        void onCommandReady(MediaSegment command);
    }
}
