/*
 * Maintains a client session with one server over two sockets on port 7272: a message channel with
 * a 16 KiB buffer and an image channel with a 512 KiB buffer. Each socket is wrapped in a
 * DeviceController, which parses incoming bytes and hands CameraMessage objects back here. connect
 * builds both channels and starts the message one; onConnected starts the image channel once the
 * message channel is up, and marks the session connected when the image channel follows.
 * Connection bookkeeping runs on a lazily created normal thread, incoming bytes run on one thread
 * per channel, and heartbeat checks run on a scheduled executor. onClosed coordinates a drop on
 * either side, and results reach a weakly held ClientCallback, mostly on the main thread.
 */
package vft;

import androidx.annotation.Nullable;
import dn.NamedThread;
import app.util.ThreadUtils;
import mm.ClientConfig;
import app.buffer.LogUtils;
import app.util.LogUtil;
import client.SocketClient;
import qm.NetUtils;
import rm.SocketConfig;
import device.protocol.CameraMessage;
import device.protocol.DeviceController;
import app.protocol.FramePacker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *  <font color='red'>VFT - 客户端</font>
 */
public class VftSocketClient extends ConnectionHolder implements SocketClient.Callback, DeviceController.MessageListener {
    /**
     * Static and shared by every instance, so the numbers in thread names keep rising across
     * clients; e.g. after one client has made three threads, the next thread created ends in 4.
     */
    public static int threadCounter;

    /**
     *  VFT - 配置
     */
    public ClientConfig config;
    /**
     *  连接状态：1 已断开，2 连接中，3 已连接，4 正在断开
     */
    public int state;
    /**
     * Set only by close(true) and never cleared. Once it is set, sendMessage, onMessage and onData
     * drop their work, and onClosed releases the threads when the last channel is gone.
     */
    public boolean closed;
    public String serverAddress;
    /**
     * Created in connect and nulled whenever it is released; while it is non-null, a new connect
     * is ignored.
     */
    public DeviceController imageConnection;
    /**
     * onData, onSent, onConnected and onClosed tell the channels apart by comparing a socket with
     * getDevice() of this or imageConnection.
     */
    public DeviceController messageConnection;

    /**
     * Latches after the first timeout so checkHeartbeat reports it only once; only
     * stopHeartbeatTimer clears it.
     */
    public boolean heartbeatTimedOut;
    @Nullable
    public ScheduledExecutorService heartbeatExecutor;
    /**
     * Wall-clock millis of the last heartbeat received in onMessage; null until one arrives or
     * after stopHeartbeatTimer.
     */
    @Nullable
    public Long lastHeartbeatTime;
    /**
     * Millis of the first checkHeartbeat run, used as the baseline while no heartbeat has been
     * received yet.
     */
    @Nullable
    public Long firstHeartbeatTime;
    public final String tag = VftSocketClient.class.getSimpleName();
    public final String logPrefix;
    /**
     * Held weakly, so every notification checks both the reference and its referent and skips
     * silently if the callback has been collected.
     */
    public WeakReference<ClientCallback> callbackRef;
    public NamedThread normalThread;
    public NamedThread messageThread;
    public NamedThread imageThread;

    /**
     * Set synchronously by releaseResources before the thread shutdown is posted, so later calls
     * to connect, close, sendMessage, onMessage and onData return at once.
     */
    public boolean resourcesReleased;

    /**
     * Starts disconnected (state 1) with no channels and no threads; nothing connects until
     * connect is called.
     */
    public VftSocketClient(ClientConfig config) {
        logPrefix = "VFTSocket客户端 - ";
        this.config = config;
        heartbeatTimedOut = false;
        state = 1;
        closed = false;
        resourcesReleased = false;
    }

    /**
     * Runs on the message receive thread. The channel may be replaced or released between onData
     * posting this task and the task running, so bytes from a socket that no longer matches are
     * dropped rather than fed to the wrong parser.
     */
    private void receiveMessageData(SocketClient device, byte[] data) {
        if (messageConnection == null || messageConnection.getDevice() != device) return;
        messageConnection.getParser().parse(data);
    }

    /**
     * Same check for the image receive thread, which keeps frame bytes from a stale socket out of
     * the current image parser.
     */
    private void receiveImageData(SocketClient device, byte[] data) {
        if (imageConnection == null || imageConnection.getDevice() != device) return;
        imageConnection.getParser().parse(data);
    }

    /**
     * Posted to the main thread by checkHeartbeat when a heartbeat was received but the latest one
     * is too old.
     */
    private void notifyHeartbeatTimeout() {
        {
            LogUtils.debug(tag, logPrefix + "心跳包 - 超时");
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().onHeartbeatTimeout();
        }
    }

    /**
     * Posted when no heartbeat has arrived since the first check; it logs and notifies the same
     * way as notifyHeartbeatTimeout.
     */
    private void notifyHeartbeatTimeoutAgain() {
        {
            LogUtils.debug(tag, logPrefix + "心跳包 - 超时");
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().onHeartbeatTimeout();
        }
    }

    /**
     * Tears both channels down on the normal thread. With fromUser true the client is marked
     * closed for good. With false the channels go down but the threads stay, and onClosed later
     * posts onReconnect. Calls made after a release or after a user close do nothing.
     */
    public void close(final boolean fromUser) {
        if (resourcesReleased) return;

        if (closed) return;

        ThreadUtils.post(getNormalExecutor(), new Runnable() {
            @Override
            public void run() {
                if (fromUser) {
                    closed = true;
                }
                LogUtils.debug(tag, logPrefix + "将要关闭客户端");
                // Becomes true if any channel was ready and was handed to resume(); in that case
                // the final state change and the thread release are left to onClosed.
                boolean hasDeviceOpenedNormally = false;
                // The timer stops first so that no timeout is reported for a session being shut
                // down on purpose.
                stopHeartbeatTimer();
                if (messageConnection != null) {
                    // A ready channel gets state 4 and resume(). A channel that is not yet ready
                    // is stopped, released and dropped right here.
                    if (messageConnection.isDeviceReady()) {
                        state = 4;
                        messageConnection.resume();
                        hasDeviceOpenedNormally = true;
                    } else {
                        messageConnection.stopRecording();
                        messageConnection.release();
                        messageConnection = null;
                    }
                }
                if (imageConnection != null) {
                    if (imageConnection.isDeviceReady()) {
                        state = 4;
                        imageConnection.resume();
                        hasDeviceOpenedNormally = true;
                    } else {
                        imageConnection.stopRecording();
                        imageConnection.release();
                        imageConnection = null;
                    }
                }
                // If no channel was ready, onClosed will not finish the teardown, so the threads
                // are released here; "1" marks this call site in the log.
                if (fromUser && !hasDeviceOpenedNormally) {
                    releaseResources("1");
                }
            }
        });
    }

    public int getState() {
        return state;
    }

    /**
     *  判断客户端是否已连接
     */
    public boolean isConnected() {
        // State 3 is set only when the image channel connects, so a half-open session with only
        // the message channel up reports false.
        return state == 3;
    }

    /**
     * Created on first use and reused afterwards. After releaseResources nulls it, the next call
     * creates a fresh thread with a new number.
     */
    public final NamedThread getNormalExecutor() {
        if (normalThread == null) {
            LogUtils.debug(tag, logPrefix + "创建普通任务的线程");
            threadCounter += 1;
            String threadName = "yg.vft.socket.client.normal.thread" + threadCounter;
            normalThread = new NamedThread(threadName, true);
        }
        return normalThread;
    }

    /**
     * Lazily created thread for image parsing, which keeps large frame work off the normal and
     * message threads.
     */
    public final NamedThread getReceiveImageExecutor() {
        if (imageThread == null) {
            LogUtils.debug(tag, logPrefix + "创建 接收视频帧数据 任务的线程");
            threadCounter += 1;
            String threadName = "yg.vft.socket.client.receiveImage.thread" + threadCounter;
            imageThread = new NamedThread(threadName, true);
        }
        return imageThread;
    }

    /**
     * Lazily created thread for message parsing, so messages and heartbeats do not wait behind
     * image frames.
     */
    public final NamedThread getReceiveMessageExecutor() {
        if (messageThread == null) {
            LogUtils.debug(tag, logPrefix + "创建 接收消息数据 任务的线程");
            threadCounter += 1;
            String threadName = "yg.vft.socket.client.receiveMessage.thread" + threadCounter;
            messageThread = new NamedThread(threadName, true);
        }
        return messageThread;
    }

    /**
     * Runs on the heartbeat executor. The first run stores its time as the baseline; age is then
     * measured from the last received heartbeat, or from the baseline if none has come. With
     * heartbeatTimeout 10000 and the last heartbeat at 5000 ms, a check at 16000 sees 11000 >
     * 10000, latches heartbeatTimedOut and posts the notice to the main thread.
     */
    public final void checkHeartbeat() {
        if (heartbeatTimedOut) return;

        long now = System.currentTimeMillis();
        Long t = firstHeartbeatTime;
        if (t == null) {
            firstHeartbeatTime = now;
        }

        ClientConfig config = this.config;
        Long lastTime = this.lastHeartbeatTime;
        if (lastTime != null) {
            if (now - lastTime > config.heartbeatTimeout) {
                heartbeatTimedOut = true;
                ThreadUtils.runOnMain(() -> notifyHeartbeatTimeout());
            }
        } else {
            if (now - firstHeartbeatTime > config.heartbeatTimeout) {
                heartbeatTimedOut = true;
                ThreadUtils.runOnMain(() -> notifyHeartbeatTimeoutAgain());
            }
        }
    }

    /**
     * True once the threads are released or the user has closed the client, whatever the
     * connection state is.
     */
    public boolean isStopping() {
        return resourcesReleased || closed;
    }

    /**
     *  释放线程资源
     */
    public final void releaseResources(final String flag) {
        // Only the first call has any effect, because the flag is set before the shutdown task is
        // posted.
        if (resourcesReleased) {
            return;
        }

        resourcesReleased = true;

        ThreadUtils.post(getNormalExecutor(), new Runnable() {
            @Override
            public void run() {
                // The flag only labels the caller in the error log: "1" comes from close, and "2"
                // and "3" come from onClosed.
                LogUtils.error(tag,logPrefix + "释放线程资源!!!! 位置标识：" + flag);
                if (normalThread != null) {
                    normalThread.quit();
                    normalThread = null;
                }
                if (messageThread != null) {
                    messageThread.quit();
                    messageThread = null;
                }
                if (imageThread != null) {
                    imageThread.quit();
                    imageThread = null;
                }
            }
        });
    }

    /**
     * Dropped silently unless the threads are live, the state is 3 and the user has not closed.
     * The JSON packet is built and sent on the message channel from the normal thread, with no
     * completion callback.
     */
    public void sendMessage(Map<String, Object> message) {
        if (resourcesReleased) return;

        if (!isConnected()) return;

        if (closed) return;

        ThreadUtils.post(getNormalExecutor(), new Runnable() {
            @Override
            public void run() {
                // Rechecked on the normal thread because the channel may be released between the
                // post and this run.
                if (messageConnection == null) return;

                byte[] packet = FramePacker.buildJsonPacket(message, false);
                messageConnection.sendData(packet, null);
            }
        });
    }

    /**
     * A heartbeat is a one-entry map. Its "H" key is what onMessage tests for, and because it goes
     * through sendMessage it is also dropped unless the session is connected.
     */
    public final void sendHeartbeat() {
        var message = new HashMap<String, Object>();
        message.put("H", 0);
        sendMessage(message);
    }

    /**
     * Only a weak reference is kept, so the caller must hold the callback strongly or every
     * notification is skipped.
     */
    public void setCallback(ClientCallback callback) {
        // 使用弱引用
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * Only logs which channel finished sending; the error argument is not inspected.
     */
    @Override
    public void onSent(SocketClient device, @Nullable IOException error) {
        if (messageConnection != null && messageConnection.getDevice() == device) {
            LogUtils.debug(tag, logPrefix + "消息客户端 发送消息给 服务端 - 完成");
        }
        else if (imageConnection != null && imageConnection.getDevice() == device) {
            LogUtils.debug(tag, logPrefix + "图片客户端 发送消息给 服务端 - 完成");
        } else {
            LogUtils.debug(tag, logPrefix + "未知客户端 发送消息给 服务端 - 完成");
        }
    }

    /**
     * Returns early after a release or for an empty address. Both sockets target the same host and
     * port 7272 and differ only in name and buffer size.
     */
    public void connect(final String address) {
        if (resourcesReleased) {
            return;
        }

        if (address.isEmpty()) return;

        ThreadUtils.post(getNormalExecutor(), new Runnable() {
            @Override
            public void run() {
                // If either channel is still present, a session is live or still being torn down,
                // so this connect is ignored.
                if (messageConnection != null || imageConnection != null) {
                    return;
                }

                serverAddress = address;

                // If the local address cannot be obtained, no channel is created and the state is
                // left unchanged.
                var localIpAddress = NetUtils.getIpAddress();
                if (localIpAddress == null) {
                    LogUtils.debug(tag, "VFTSocket客户端 - 创建客户端失败 - 获取 IP 地址失败");
                    return;
                }

                LogUtils.debug(tag, "VFTSocket客户端 - 开始创建客户端，客户端地址：" + localIpAddress);

                SocketClient messageSocket;
                {
                    SocketConfig config = new SocketConfig();
                    config.name = "底层客户端 - 消息端 - ";
                    config.bufferSize = 16 * 1024;
                    messageSocket = new SocketClient(address, 7272, config);
                    messageSocket.setCallback(VftSocketClient.this);
                    messageConnection = new DeviceController(messageSocket, VftSocketClient.this);
                    // The values 2 and 3 tag the message and image controllers. They belong to
                    // DeviceController and are separate from this client's own state field.
                    messageConnection.setState(2);
                }

                SocketClient imageSocket;
                {
                    SocketConfig config = new SocketConfig();
                    config.name = "底层客户端 - 图片端 - ";
                    config.bufferSize = 512 * 1024;
                    imageSocket = new SocketClient(address, 7272, config);
                    imageSocket.setCallback(VftSocketClient.this);
                    imageConnection = new DeviceController(imageSocket, VftSocketClient.this);
                    imageConnection.setState(3);
                }

                LogUtils.debug(tag, logPrefix + "消息客户端 - 开始连接服务器 - 服务器地址：" + address + " 服务器端口:" + 7272);
                // onClosed tests for state 2 to tell a failure while connecting apart from a drop
                // of an open session.
                state = 2;

                // 先连消息 Socket，连接成功再连图片 Socket
                messageConnection.pause();

            }
        });
    }

    /**
     *  开始定时器心跳包
     */
    public final void startHeartbeatTimer() {
        // Stopping a running timer first also clears the timeout latch and both heartbeat times,
        // so every start begins with a fresh baseline.
        if (heartbeatExecutor != null) {
            stopHeartbeatTimer();
        }
        ClientConfig config = this.config;
        int period1 = config.heartbeatDelay;
        int period2 = config.heartbeatInterval;
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        // heartbeatDelay is the initial delay and heartbeatInterval the gap between checks, both
        // in seconds, while checkHeartbeat compares millis against heartbeatTimeout. With delay 5
        // and interval 3, checks run at about 5 s, 8 s and 11 s.
        heartbeatExecutor.scheduleWithFixedDelay(() -> checkHeartbeat(), period1, period2, TimeUnit.SECONDS);
        LogUtils.debug(tag, logPrefix + "心跳包 - 开始定时器");
    }

    /**
     *  结束定时器心跳包
     */
    public final void stopHeartbeatTimer() {
        // Does nothing if no timer is running. Otherwise it shuts the executor down and clears the
        // latch and the times, so a later start does not fire on stale values.
        if (heartbeatExecutor != null) {
            heartbeatExecutor.shutdown();
            heartbeatExecutor = null;
            heartbeatTimedOut = false;
            firstHeartbeatTime = null;
            lastHeartbeatTime = null;
            LogUtils.debug(tag, logPrefix + "心跳包 - 结束定时器");
        }
    }

    /**
     * Ignored unless connected and not closed. A state message whose params contain "H" counts as
     * a heartbeat: its time is stored for checkHeartbeat, a heartbeat is sent back, and the
     * message is not passed on. Every other message goes to onCameraMessage directly, without
     * being posted to the main thread.
     */
    @Override
    public void onMessage(DeviceController controller, final CameraMessage message) {
        if (resourcesReleased) return;

        if (closed) return;

        if (!isConnected()) return;

        boolean isHeartbeat = false;
        if (message.isStateMessage()) {
            message.parseState();
            Map<String, Object> params = message.params;
            if (params != null) {
                if (params.get("H") != null) {
                    isHeartbeat = true;
                    lastHeartbeatTime = System.currentTimeMillis();
                    sendHeartbeat();
                }
            }
        }
        if (!isHeartbeat) {
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().onCameraMessage(message);
        }
    }

    /**
     * Runs on the normal thread and first finds which channel the socket belongs to; a socket
     * matching neither is only logged. The closed channel is released, and then the other channel
     * decides the outcome. If it is ready, it gets state 4 and resume(), as in close. If it is not
     * ready and the state is 2, the connection attempt has failed: that channel is dropped too,
     * the state goes to 1 and onReconnect is posted.
     */
    @Override
    public void onClosed(final SocketClient device, final int closeType) {
        ThreadUtils.post(getNormalExecutor(), new Runnable() {
            @Override
            public void run() {
                {
                    if (messageConnection != null && messageConnection.getDevice() == device) {
                        LogUtil.appendAndLog(new StringBuilder(logPrefix + "消息客户端 - 连接已断开! - 原因："), closeType, tag);
                        messageConnection.release();
                        messageConnection = null;
                        if (imageConnection != null) {
                            {
                                if (imageConnection.isDeviceReady()) {
                                    state = 4;
                                    imageConnection.resume();
                                } else {
                                    if (state == 2) {
                                        // 连接过程中断开
                                        imageConnection.stopRecording();
                                        imageConnection.release();
                                        imageConnection = null;
                                        LogUtils.debug(tag, logPrefix + "客户端和服务端 已完全断开连接!!!!!");
                                        state = 1;
                                        stopHeartbeatTimer();
                                        ThreadUtils.runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callbackRef != null && callbackRef.get() != null)
                                                    callbackRef.get().onReconnect();
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // The last channel is gone and the session is fully disconnected. The
                            // threads are released only after a user close (site "2"), but
                            // onReconnect is posted in either case.
                            LogUtils.debug(tag, logPrefix + "客户端和服务端 已完全断开连接!!!!!");
                            state = 1;
                            stopHeartbeatTimer();
                            if (closed) {
                                releaseResources("2");
                            }
                            ThreadUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackRef != null && callbackRef.get() != null)
                                        callbackRef.get().onReconnect();
                                }
                            });
                        }
                    }
                    else if (imageConnection != null && imageConnection.getDevice() == device) {
                        // Mirrors the message branch with the two channels' roles swapped.
                        LogUtil.appendAndLog(new StringBuilder(logPrefix + "图片客户端 - 连接已断开! - 原因："), closeType, tag);
                        imageConnection.release();
                        imageConnection = null;
                        if (messageConnection != null) {
                            {
                                if (messageConnection.isDeviceReady()) {
                                    state = 4;
                                    messageConnection.resume();
                                } else {
                                    if (state == 2) {
                                        // 连接过程中断开
                                        messageConnection.stopRecording();
                                        messageConnection.release();
                                        messageConnection = null;
                                        LogUtils.debug(tag, logPrefix + "客户端和服务端 已完全断开连接!!!!!");
                                        state = 1;
                                        stopHeartbeatTimer();
                                        ThreadUtils.runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callbackRef != null && callbackRef.get() != null)
                                                    callbackRef.get().onReconnect();
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // Same final teardown as the message branch, with site "3" in the log.
                            LogUtils.debug(tag, logPrefix + "客户端和服务端 已完全断开连接!!!!!");
                            state = 1;
                            stopHeartbeatTimer();
                            if (closed) {
                                releaseResources("3");
                            }
                            ThreadUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackRef != null && callbackRef.get() != null)
                                        callbackRef.get().onReconnect();
                                }
                            });
                        }
                    }
                    else {
                        LogUtil.appendAndLog(new StringBuilder(logPrefix + "未知客户端 - 连接已断开! - 原因："), closeType, tag);
                    }
                }
            }
        });
    }

    /**
     * Runs on the normal thread. When the message socket connects, it only marks its controller
     * and starts the image channel. State 3, onConnectionReady and the optional heartbeat timer
     * all wait for the image socket.
     */
    @Override
    public void onConnected(final SocketClient device) {
        ThreadUtils.post(getNormalExecutor(), new Runnable() {
            @Override
            public void run() {
                String host = device.getHost();
                int port = device.getPort();
                if (messageConnection != null && messageConnection.getDevice() == device) {
                    LogUtils.debug(tag, logPrefix + "消息客户端 - 连接服务器成功! - 服务器地址：" + host + " 服务器端口号：" + port);
                    messageConnection.markConnected();
                    if (imageConnection != null) {
                        LogUtils.debug(tag, logPrefix + "图片客户端 - 开始连接服务器 - 服务器地址：" + host + " 服务器端口:" + port);
                        imageConnection.pause();
                    }
                } else if (imageConnection != null && imageConnection.getDevice() == device) {
                    LogUtils.debug(tag, logPrefix + "图片客户端 - 连接服务器成功! - 服务器地址：" + host + " 服务器端口号：" + port);
                    imageConnection.markConnected();
                    state = 3;
                    LogUtils.debug(tag, logPrefix + "客户端和服务端 完全连接完成!!!!!");
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callbackRef != null && callbackRef.get() != null)
                                callbackRef.get().onConnectionReady();
                        }
                    });
                    // Without autoStartHeartbeat, timeouts are detected only if the owner calls
                    // startHeartbeatTimer.
                    if (config.autoStartHeartbeat) {
                        startHeartbeatTimer();
                    }
                }
            }
        });
    }

    /**
     * Bytes are ignored after a release, after a user close, or before state 3, so data on the
     * message channel is dropped until the image channel has connected. Each channel's bytes run
     * on its own thread, so a large frame does not hold up messages.
     */
    @Override
    public void onData(SocketClient device, byte[] data) {
        if (resourcesReleased) return;

        if (closed) return;

        if (!isConnected()) return;

        if (messageConnection != null && messageConnection.getDevice() == device) {
            ThreadUtils.post(getReceiveMessageExecutor(), () -> receiveMessageData(device, data));
        }
        else if (imageConnection != null && imageConnection.getDevice() == device) {
            ThreadUtils.post(getReceiveImageExecutor(), () -> receiveImageData(device, data));
        }
    }

    /**
     * onHeartbeatTimeout, onConnectionReady and onReconnect are posted to the main thread, while
     * onCameraMessage is called straight from onMessage.
     */
    public interface ClientCallback {
        void onHeartbeatTimeout();
        void onConnectionReady();
        void onCameraMessage(CameraMessage message);
        void onReconnect();
    }
}
