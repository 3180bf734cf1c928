/*
 * Serializes outgoing Bluetooth packets onto a single background HandlerThread. Each post* method
 * wraps a request in a Message, and SendHandler routes it through the static handle* helpers to
 * the instance methods, so work requested this way runs in order on that thread. A Timer posts a
 * tick every 10 ms. On each tick, timed-out packets in retryQueue are requeued or dropped at their
 * retry limit, and then the head of pendingQueue goes to the Callback if no write is in flight.
 * The owner must report each finished write with postDone, and acknowledgements sent through
 * postAck remove the matching retry entries; listener notifications are handed to
 * ThreadUtils.post.
 */
package app.ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.util.ThreadUtils;

import device.bluetooth.DeviceTypes;

import app.util.StringUtils;

import net.dortavo.StreamSession;

import ik.Channel;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.bluetooth.BluetoothCommand;
import app.bluetooth.BluetoothPacket;

import app.transport.TransferConfig;

import app.buffer.LogUtils;

import app.util.LogUtil;

import app.slider.LogHelper;

public class BleSendQueue {
    public static final String TAG = "e";
    /**
     * Set when a packet is handed to onSend and cleared by onWriteFinished or reset; while true,
     * neither processQueue nor the direct path in enqueue sends anything.
     */
    public boolean sending;
    public HandlerThread sendThread;
    public SendHandler sendHandler;
    public Timer tickTimer;
    /**
     * Used as the split size when commands are turned into packets and when chunked packets are
     * resplit for a retry.
     */
    public int mtu;
    public final int maxRetries = 10;
    public final List<BluetoothPacket> pendingQueue = new ArrayList<>();  // 等待发送的蓝牙数据
    /**
     * A packet can sit in both lists at once: it stays here until acked, removed by flags, or past
     * its retry limit, and is re-added to pendingQueue when it times out.
     */
    public final List<BluetoothPacket> retryQueue = new ArrayList<>();// 重发队列
    /**
     * Held weakly; when the referent is gone, a chosen packet is dropped without an onSend call.
     */
    public WeakReference<Callback> callbackRef;

    /**
     * When reached through the handler, onSend is called on the send thread.
     */
    public interface Callback {
        void onSend(BluetoothPacket packet);
    }

    /**
     * init starts the thread and timer here, so the post* methods can be used as soon as
     * construction returns.
     */
    public BleSendQueue(int mtu, Callback callback) {
        this.mtu = mtu;
        this.callbackRef = new WeakReference<>(callback);
        init();
    }

    /**
     * Runs its body once; sendHandler stays null until then, and every post* method dereferences
     * it. The thread name gets an HHmmss suffix, so a start at 14:23:05 adds 142305.
     */
    public final void ensureThread() {
        if (this.sendThread == null) {
            String timestamp = new SimpleDateFormat("HHmmss")
                    .format(new Date());
            this.sendThread = new HandlerThread(StringUtils.concat("BleSendQueue", timestamp));
            this.sendThread.start();
            this.sendHandler = new SendHandler(this.sendThread.getLooper());
        }
    }

    /**
     * Treats segmentSize as a minimum gap in milliseconds since packet.timestamp. With timestamp
     * 1000 and segmentSize 50, this is false at 1040 and true from 1050; a segmentSize of 0 passes
     * at once.
     */
    public final boolean isTimedOut(BluetoothPacket packet) {
        long now = System.currentTimeMillis();
        long timeSinceLastSend = now - packet.timestamp;
        return (timeSinceLastSend >= packet.segmentSize);
    }

    /**
     * The arg1 value is compared for equality with each queued packet's flags.
     */
    public void postRemove(int what) {
        Message msg = new Message();
        msg.arg1 = what;
        msg.what = SendHandler.MSG_REMOVE;
        sendHandler.sendMessage(msg);
    }

    /**
     * The channel is matched against each retry entry's retryPolicy.channel, and the payload is
     * passed to its dataListener.
     */
    public void postAck(int channel, byte[] payload) {
        Message msg = new Message();
        msg.arg1 = channel;
        msg.obj = payload;
        msg.what = SendHandler.MSG_ACK;
        sendHandler.sendMessage(msg);
    }

    public void postDone() {
        Message msg = new Message();
        msg.what = SendHandler.MSG_DONE;
        sendHandler.sendMessage(msg);
    }

    /**
     * Stops any existing timer first, so a restart never leaves two timers ticking. The first tick
     * fires at once, then one every 10 ms.
     */
    public final void startTimer() {
        stopTimer();
        tickTimer = new Timer();
        TimerTask tickTask = createTickTask();
        tickTimer.schedule(tickTask, 0L, 10L);
    }

    /**
     * Timer.cancel discards the scheduled tasks; setting the field to null lets startTimer create
     * a fresh Timer.
     */
    public final void stopTimer() {
        if (tickTimer == null) return;
        tickTimer.cancel();
        tickTimer = null;
    }

    /**
     * Only commands split after this message, and chunks resplit for a retry, use the new value;
     * packets already queued keep their size.
     */
    public void postMtu(int mtu) {
        Message msg = new Message();
        msg.arg1 = mtu;
        msg.what = SendHandler.MSG_MTU;
        sendHandler.sendMessage(msg);
    }

    /**
     * A command with a null label, payload or payload data is dropped without notice and never
     * reaches the queue.
     */
    public void postCommand(BluetoothCommand command) {
        if (command == null) {
            return;
        }
        if (command.label == null) {
            return;
        }
        final Channel payload = command.payload;
        if (payload == null) {
            return;
        }
        if (payload.getData() == null) {
            return;
        }
        Message command_msg = new Message();
        command_msg.what = SendHandler.MSG_COMMAND;
        command_msg.obj = command;
        sendHandler.sendMessage(command_msg);
    }

    /**
     * Unlike postClear, this also resets the sending flag, so the next tick may send even if a
     * write is still in flight.
     */
    public void postStop() {
        Message msg = new Message();
        msg.what = SendHandler.MSG_STOP;
        sendHandler.sendMessage(msg);
    }

    public void postClear() {
        Message msg = new Message();
        msg.what = SendHandler.MSG_CLEAR;
        sendHandler.sendMessage(msg);
    }

    /**
     * The timer thread only posts MSG_TICK, so the queue work itself runs on the send thread.
     */
    public final TimerTask createTickTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SendHandler.MSG_TICK;
                handlerOf(BleSendQueue.this).sendMessage(msg);
            }
        };
    }

    /**
     * An inner class, so each case can pass the enclosing queue to the static helpers.
     */
    public class SendHandler extends Handler {
        public static final int MSG_COMMAND = 0;
        public static final int MSG_TICK = 1;          // 轮询检查是否可以发送
        public static final int MSG_DONE = 2;          // 发送完成
        public static final int MSG_MTU = 3;
        public static final int MSG_ACK = 4;           // 收到(设备)返回ack
        public static final int MSG_REMOVE = 5;        // 批量移除
        public static final int MSG_CLEAR = 6;         // 批量移除
        public static final int MSG_STOP = 7;

        public SendHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            msg.getData();
            // Message codes outside MSG_COMMAND..MSG_STOP are ignored.
            switch (msg.what) {
                case MSG_STOP:
                    handleStop(BleSendQueue.this);
                    break;
                case MSG_COMMAND:
                    BluetoothCommand command = (BluetoothCommand) msg.obj;
                    handleCommand(BleSendQueue.this, command);
                    break;
                case MSG_TICK:
                    handleTick(BleSendQueue.this);
                    break;
                case MSG_ACK:
                    int channel = msg.arg1;
                    byte[] payload = (byte[]) msg.obj;
                    handleAck(BleSendQueue.this, channel, payload);
                    break;
                case MSG_REMOVE:
                    int flags = msg.arg1;
                    handleRemove(BleSendQueue.this, flags);
                    break;
                case MSG_CLEAR:
                    handleClear(BleSendQueue.this);
                    break;
                case MSG_DONE:
                    handleDone(BleSendQueue.this);
                    break;
                case MSG_MTU:
                    int value = msg.arg1;
                    handleMtu(BleSendQueue.this, value);
                    break;
            }
        }
    }

    /**
     * Each static handle* helper forwards to one instance method on the given queue.
     */
    public static void handleStop(BleSendQueue self) {
        self.reset();
    }

    public static void handleClear(BleSendQueue self) {
        self.clearQueues();
    }

    public static SendHandler handlerOf(BleSendQueue self) {
        return self.sendHandler;
    }

    public static void handleMtu(BleSendQueue self, int value) {
        self.setMtu(value);
    }

    public static void handleDone(BleSendQueue self) {
        self.onWriteFinished();
    }

    public static void handleTick(BleSendQueue self) {
        self.processQueue();
    }

    public static void handleCommand(BleSendQueue self, BluetoothCommand command) {
        self.enqueue(command);
    }

    public static void handleAck(BleSendQueue self, int channel, byte[] payload) {
        self.removeRetryByAck(channel, payload);
    }

    public static void handleRemove(BleSendQueue self, int flags) {
        self.removeByType(flags);
    }


    /**
     * Leaves the sending flag unchanged, so a write in flight still needs postDone before anything
     * else is sent.
     */
    public final void clearQueues() {
        pendingQueue.clear();
        retryQueue.clear();
    }

    public final void reset() {
        LogUtils.error(TAG, "蓝牙指令发送队列 - 清除所有待发送的数据");
        clearQueues();
        sending = false;
    }

    /**
     * Called on every tick. Retry handling comes first, so resent packets are appended to
     * pendingQueue before the head is picked.
     */
    public final void processQueue() {
        // While a write is in flight, retry timeouts are not checked either; they are caught on
        // the first tick after onWriteFinished.
        if (sending) {
            return;
        }
        if (pendingQueue.isEmpty()
                && retryQueue.isEmpty()) {
            return;
        }
        final long currentTime = System.currentTimeMillis();
        // 先处理重发机制
        if (!retryQueue.isEmpty()) {
            boolean needCallback = false;
            ArrayList<BluetoothPacket> removeRetryList = new ArrayList<>();
            // Iterates a copy because the loop removes and adds entries of retryQueue as it goes.
            final List<BluetoothPacket> copyRetryList = new ArrayList<>(retryQueue);
            for (BluetoothPacket packet : copyRetryList) {
                if (packet.retryPolicy == null) {
                    continue;
                }
                final boolean timedOut = packet.isTimedOut();
                if (!timedOut) {
                    continue;
                }
                // 是否达到最大重发次数
                final boolean reached = packet.isRetryLimitReached();
                // Packets at their limit are gathered and removed after the loop; a callback is
                // scheduled only if at least one of them has a statusListener.
                if (reached) {
                    if (packet.retryPolicy.statusListener != null) {
                        needCallback = true;
                    }
                    removeRetryList.add(packet);
                    continue;
                }
                // A chunked packet that is not already waiting is replaced by fresh chunks built
                // at the current mtu. The chunks carry over retryCount and sentAt; all go to
                // pendingQueue, but only those with a retry policy rejoin retryQueue.
                if (packet.hasChunk()) {
                    if (!pendingQueue.contains(packet)) {
                        final List<BluetoothPacket> chunkPackets = BluetoothPacket.resplitPacket(packet, mtu);
                        retryQueue.remove(packet);
                        LogUtils.debug(TAG, new StringBuilder("蓝牙发送队列 - 分包数据触发重发 - 本次发送前已发送的次数:")
                                .append(packet.retryCount).toString());
                        for (BluetoothPacket chunkPacket : chunkPackets){
                            chunkPacket.retryCount = packet.retryCount;
                            chunkPacket.sentAt = packet.sentAt;
                            if (chunkPacket.hasRetryPolicy()) {
                                retryQueue.add(chunkPacket);
                            }
                            pendingQueue.add(chunkPacket);
                        }
                    }
                    continue;
                }
                // The contains check keeps one copy queued, and restamping the timestamp makes the
                // segmentSize gap count from now.
                if (!pendingQueue.contains(packet)) {
                    packet.timestamp = currentTime;
                    LogUtil.appendAndLog(new StringBuilder("蓝牙发送队列 - 非分包数据触发重发 - 本次发送前已发送的次数:"),
                            packet.retryCount, TAG);
                    pendingQueue.add(packet);
                }
            }
            int count = removeRetryList.size();
            if (count > 0) {
                LogHelper.logWithIndex("蓝牙发送队列 - 存在重发机制蓝牙数据超过最大发送次数仍未收到回复 - 数量：",
                        count, TAG);
                // Removing from pendingQueue as well stops a queued resend of a packet that has
                // already given up.
                retryQueue.removeAll(removeRetryList);
                pendingQueue.removeAll(removeRetryList);
                boolean removeData = needCallback;
                // Without any listener, the list is simply cleared; otherwise notifyTimedOut
                // reports failure for each packet that has a statusListener.
                if (removeData) {
                    ThreadUtils.post(
                            () -> {
                                notifyTimedOut(removeRetryList);
                            }
                    );
                } else {
                    removeRetryList.clear();
                }
            }
        }
        if (pendingQueue.isEmpty()) {
            return;
        }
        // Only the head is considered; if its gap has not elapsed, nothing is sent on this tick
        // even when later packets are ready.
        BluetoothPacket packet = pendingQueue.get(0);
        if (!isTimedOut(packet)) {
            return;
        }
        this.pendingQueue.remove(0);
        // retryCount counts sends, including the first one, and sending is set before onSend so
        // that a reentrant tick cannot send twice.
        packet.retryCount++;
        packet.sentAt = currentTime;
        sending = true;
        if (this.callbackRef != null
                && this.callbackRef.get() != null) {
            this.callbackRef.get().onSend(packet);
        }
    }

    /**
     * Restamps the new head so that its segmentSize gap counts from the end of this write. With
     * segmentSize 20 and a write finished at 5000, the head goes out on the first tick at or after
     * 5020.
     */
    public final void onWriteFinished() {
        long currentTime = System.currentTimeMillis();
        if (!pendingQueue.isEmpty()) {
            BluetoothPacket firstPacket = pendingQueue.get(0);
            firstPacket.timestamp = currentTime;
        }
        sending = false;
        LogUtils.debug(TAG, new StringBuilder("蓝牙指令发送队列 - 上一条指令发送完毕 - 当前剩余指令数量: ")
                .append(pendingQueue.size()).toString());
    }

    public final void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * With a paused session, the command is dropped if anything is queued or in flight;
     * session.reset runs on every path past this check, including the drop.
     */
    public final void enqueue(BluetoothCommand command) {
        StreamSession session = command.config;
        boolean isQuitTask = session.paused;
        if (isQuitTask) {
            int taskSize = pendingQueue.size();
            if (taskSize > 0 || sending) {
                LogUtils.debug(TAG, "蓝牙指令发送队列 - 丢弃指令 - 队列任务数量：" + taskSize);
                session.reset();
                return;
            }
        }
        final ArrayList<BluetoothPacket> packets = BluetoothPacket.packetsFromCommand(command, this.mtu);
        session.reset();
        if (packets == null) {
            return;
        }
        int packetCount = packets.size();
        if (packetCount == 0) {
            return;
        }
        // Fast path: a single packet with no gap, an empty queue and no write in flight is sent at
        // once, without waiting for a tick; otherwise it is queued.
        if (packetCount == 1) {
            final BluetoothPacket packet = packets.get(0);
            if (packet.segmentSize == 0
                    && pendingQueue.isEmpty()
                    && !sending) {
                packet.retryCount++;
                packet.sentAt = System.currentTimeMillis();
                sending = true;
                if (this.callbackRef != null
                        && this.callbackRef.get() != null) {
                    this.callbackRef.get().onSend(packet);
                }
            } else {
                this.pendingQueue.add(packet);
            }
            // A retry policy puts the packet into retryQueue whether it was sent at once or
            // queued.
            if (packet.hasRetryPolicy()) {
                LogUtils.debug(TAG, "蓝牙指令添加进重发队列");
                retryQueue.add(packet);
            }
            return;
        }
        // Chunks keep their order in pendingQueue; only chunks that report a retry policy are also
        // tracked in retryQueue.
        for (int i = 0; i < packetCount; i++) {
            final BluetoothPacket packet = packets.get(i);
            if (packet.hasRetryPolicy()) {
                LogUtils.debug(TAG, "蓝牙指令最后一条分包数据添加进重发队列");
                retryQueue.add(packet);
            }
            pendingQueue.add(packet);
        }
    }

    /**
     * Removes queued and retry entries whose flags equal the given value; pendingQueue is scanned
     * from back to front.
     */
    public final void removeByType(int flags) {
        if (!pendingQueue.isEmpty()) {
            boolean needCallback = false;
            ArrayList<BluetoothPacket> removeList = new ArrayList<>();
            for (int index = pendingQueue.size() - 1; index >= 0; index--) {
                BluetoothPacket packet = pendingQueue.get(index);
                int requestFlags = packet.flags;
                // Packets with DeviceTypes.UNKNOWN_CODE flags are never removed from pendingQueue
                // and do not trigger the callback.
                if (requestFlags == DeviceTypes.UNKNOWN_CODE) {
                    continue;
                }
                if (flags == requestFlags) {
                    removeList.add(packet);
                }
                // Any scanned packet with options sets the flag, matched or not; notifyReceived
                // still only sees the removed packets.
                if (packet.options != null) {
                    needCallback = true;
                }
            }
            if (!removeList.isEmpty()) {
                pendingQueue.removeAll(removeList);
            }
            if (needCallback) {
                ThreadUtils.post(
                        () -> {
                            notifyReceived(removeList);
                        }
                );
            }
        }
        // In retryQueue, UNKNOWN_CODE is not exempt, and removed entries are reported as failed
        // rather than received.
        if (!retryQueue.isEmpty()) {
            ArrayList<BluetoothPacket> removeList = new ArrayList<>();
            boolean needCallback = false;
            for (int index = 0; index < retryQueue.size(); index++) {
                BluetoothPacket packet = retryQueue.get(index);
                int requestFlags = packet.flags;
                if (flags == requestFlags) {
                    removeList.add(packet);
                }
                final TransferConfig config = packet.retryPolicy;
                if (config != null && config.statusListener != null) {
                    needCallback = true;
                }
            }
            if (!removeList.isEmpty()) {
                retryQueue.removeAll(removeList);
            }
            if (needCallback) {
                ThreadUtils.post(
                        () -> {
                            notifyFailed(removeList);
                        }
                );
            }
        }
    }

    /**
     * Every retry entry on the given channel is removed when its dataListener accepts the payload;
     * an entry without a dataListener counts as accepted.
     */
    public final void removeRetryByAck(int channel, byte[] payload) {
        if (retryQueue.isEmpty()) {
            return;
        }
        boolean needCallback = false;
        ArrayList<BluetoothPacket> removeList = new ArrayList<>();
        for (int index = 0; index < retryQueue.size(); index++) {
            BluetoothPacket packet = retryQueue.get(index);
            TransferConfig config = packet.retryPolicy;
            if (config == null) {
                continue;
            }
            if (config.channel != channel) {
                continue;
            }
            boolean isSuccess = true;
            if (config.dataListener != null) {
                isSuccess = config.dataListener.onData(channel, payload);
            }
            if (isSuccess) {
                removeList.add(packet);
            }
            if (packet.retryPolicy.statusListener != null) {
                needCallback = true;
            }
        }
        if (removeList.isEmpty()) {
            return;
        }
        retryQueue.removeAll(removeList);
        // Also drops a resend of the acked packet that is still waiting in pendingQueue.
        pendingQueue.removeAll(removeList);
        LogUtils.debug(TAG, new StringBuilder("蓝牙发送队列 - 删除重发机制指令数量：")
                .append(removeList.size()).append(" 当前重发机制剩余数量: ")
                .append(retryQueue.size()).toString());
        final boolean removeData = needCallback;
        if (removeData) {
            ThreadUtils.post(
                    () -> {
                        notifyAcked(removeList);
                    }
            );
        } else {
            removeList.clear();
        }
    }

    /**
     * Reports success to each packet's statusListener and then releases the packet; packets
     * without a policy or listener are skipped.
     */
    public static void notifyAcked(ArrayList<BluetoothPacket> removeList) {
        for (BluetoothPacket packet : removeList) {
            final TransferConfig config = packet.retryPolicy;
            if (config == null) {
                continue;
            }
            final TransferConfig.StatusListener statusListener = config.statusListener;
            if (statusListener == null) {
                continue;
            }
            statusListener.onStatusChanged(packet.deviceAddress, true);
            packet.release();
        }
    }

    /**
     * Passes each removed packet's address, ack flag, flags, data and opcode to its own options
     * callback.
     */
    public static void notifyReceived(ArrayList<BluetoothPacket> removeList) {
        for (BluetoothPacket packet : removeList) {
            final StreamSession.DataCallback callback = packet.options;
            if (callback == null) {
                continue;
            }
            callback.onDataSent(
                    packet.deviceAddress,
                    packet.needsAck,
                    packet.flags,
                    packet.data,
                    packet.opcode
            );
        }
    }

    /**
     * Reports failure, then clears the statusListener on the shared retry policy, so later
     * removals or timeouts of packets using that policy do not report again.
     */
    public static void notifyFailed(ArrayList<BluetoothPacket> removeList) {
        for (BluetoothPacket packet : removeList) {
            final TransferConfig config = packet.retryPolicy;
            if (config == null) {
                continue;
            }
            final TransferConfig.StatusListener statusListener = config.statusListener;
            if (statusListener == null) {
                continue;
            }
            statusListener.onStatusChanged(packet.deviceAddress, false);
            packet.retryPolicy.statusListener = null;
            packet.release();
        }
    }

    /**
     * Reports failure for packets that ran out of retries and then releases them.
     */
    public static void notifyTimedOut(ArrayList<BluetoothPacket> removeList) {
        for (BluetoothPacket packet : removeList) {
            final TransferConfig config = packet.retryPolicy;
            if (config == null) {
                continue;
            }
            final TransferConfig.StatusListener statusListener = config.statusListener;
            if (statusListener == null) {
                continue;
            }
            statusListener.onStatusChanged(packet.deviceAddress, false);
            packet.release();
        }
    }

    /**
     * The thread must exist before the timer starts, because each tick posts through sendHandler.
     */
    public final void init() {
        this.sending = false;
        this.ensureThread();
        this.startTimer();
    }
}
