/*
 * Runs a local socket server that pairs two connections from one host: the first becomes the
 * message channel for JSON settings, heartbeats and commands, and a second from the same address
 * becomes the image channel that carries encoded video frames. Socket callbacks from ServerSocket
 * are reposted onto three lazily created named threads: a normal thread for connection state and
 * outgoing messages, a receive thread for parsing incoming bytes, and a send-image thread that
 * scales, rotates, encodes and packs frames. The state field moves from 0 (no server) through 1
 * (listening), 2 (message client) and 3 (both clients) to 4 (closing or one client left), and most
 * send and receive paths do nothing unless it is 3. A scheduled heartbeat sends pings, watches for
 * replies and reports timeouts to a weakly held listener on the main thread. Shutdown runs through
 * stopServer, the disconnect callbacks or accept failure, each of which can end in releaseThreads
 * once closing is set.
 */
package vft;

import android.graphics.RectF;

import androidx.annotation.Nullable;
import app.buffer.LogUtils;
import app.frame.ImageFrame;
import app.log.LogHelper;
import app.logging.CodeLogHelper;
import app.protocol.FramePacker;
import app.util.LogUtil;
import camera.FrameData;
import config.HeartbeatConfig;
import config.ServerConfig;
import connection.ClientInfo;
import device.protocol.CameraMessage;
import device.protocol.CameraState;
import device.protocol.DeviceController;
import ffmpeg.codec.FfmpegEncoder;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import socket.ServerSocket;
import client.SocketClient;
import threading.NamedThread;
import app.util.ThreadUtils;

/**
 * Acts as the listener for DeviceController messages, ServerSocket events and encoder output, so
 * all three layers call back into this one object.
 */
public class VftSocketServer extends ConnectionHolder implements DeviceController.MessageListener, ServerSocket.Listener, FfmpegEncoder.EncodeListener {
    public final String tag = VftSocketServer.class.getSimpleName();
    public final String logPrefix = "VFTSocket服务器 - ";

    /**
     * Reset to 0 on every accepted connection.
     */
    public int connectAttempts = 0;

    public ServerConfig serverConfig; // vft服务器的配置参数

    /**
     * Held weakly so this server does not keep the listener alive; every callback checks both the
     * reference and get() for null, so a collected listener just drops events.
     */
    public WeakReference<ServerListener> listener;

    /**
     * Once true, checkHeartbeat returns at once, so each heartbeat run reports at most one
     * timeout; stopHeartbeat resets it.
     */
    public boolean heartbeatTimedOut = false; // 是否心跳包超时 true-超时, false-正常

    @Nullable
    public ScheduledExecutorService heartbeatExecutor; // 线程池，用于在后台定时发送心跳包
    /**
     * Set on the first check of a heartbeat run and used as the reference point while no reply has
     * arrived yet.
     */
    @Nullable
    public Long heartbeatStartTime; // 开始检测心跳的时间
    /**
     * Updated in onMessage whenever a payload carries the H key; null means no reply since the
     * timer started.
     */
    @Nullable
    public Long lastHeartbeatTime; // 最后一次收到消息端发送心跳包的时间

    /**
     * Written by applySettings on the normal thread; getClientSettings hands out
     * streamSettings.copy() instead of this object.
     */
    public CameraState streamSettings; // 摄像头流的相关配置信息
    public ServerSocket serverSocket;
    /**
     * A second connection is accepted as the image client only from this same address; either
     * disconnect sets it back to null.
     */
    public String connectedHost; // 终端ip地址
    public DeviceController messageClient; // 消息客户端：发送设置、心跳包和自定义命令
    public DeviceController imageClient; // 图片客户端：传输图片帧数据

    /**
     * Created lazily on the send-image thread and rebuilt there when frame size or bitrate
     * changes.
     */
    public FfmpegEncoder videoStream; // 视频编码器，把处理后的图片帧编码后发送

    public NamedThread normalThread;
    public NamedThread sendImageThread; // 发送图片帧 处理 用的线程

    public NamedThread receiveMessageThread; // 接收消息包 处理 用的线程

    /**
     * Static, so it is shared by all instances and bumped on every thread creation; each new
     * thread name gets a distinct suffix, e.g. normal.thread1 followed by sendImage.thread2.
     */
    public static int threadCounter = 0; // 线程计数器
    public int state; // 0:服务器未创建  1:监听中  2:消息客户端已连接  3:两个客户端都已连接  4:关闭中或只剩一个客户端
    public boolean closing; // 只要处于要关闭的操作时，都要让该值为true
    /**
     * Set at the start of releaseThreads, before the threads actually shut down, so gated methods
     * stop right away while the shutdown task is still pending.
     */
    public boolean released; // 线程资源已经释放标识（拦截之后的所有调用）
    /**
     * Starts at construction and is reset when the image client connects; sendImageFrame drops
     * frames until minFrameInterval has passed since then.
     */
    public long lastImageTime; // 图片客户端连接完成的时间

    public int getState() {
        return state;
    }

    /**
     * True only in state 3, with both channels up; the send and receive paths use this as their
     * gate.
     */
    public boolean isImageClientConnected() {
        return state == 3;
    }

    public boolean isReleased() {
        return closing;
    }

    public boolean isFullyConnected() {
        return state == 3;
    }

    public boolean isMessageClientConnected() {
        return state == 2;
    }

    /**
     * True in state 2 or 3; state 4 with a single client left counts as not connected.
     */
    public boolean isAnyClientConnected() {
        return isMessageClientConnected() || isImageClientConnected();
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isWaitingForClients() {
        return state == 1;
    }

    /**
     * Only records the config and defaults; no thread or socket exists until startServer or
     * another method first posts work.
     */
    public VftSocketServer(ServerConfig config) {
        this.serverConfig = config;
        heartbeatTimedOut = false;
        streamSettings = new CameraState();
        state = 0;
        released = false;
        lastImageTime = System.currentTimeMillis();
    }

    public CameraState getClientSettings() {
        return streamSettings.copy();
    }

    /**
     * Copies each field of settings into streamSettings on the normal thread, noting whether
     * anything differed, and then may send the settings to the message client. forceFullSync sends
     * unconditionally; otherwise a send needs applyOnly true and at least one change, so applyOnly
     * false only updates the local values. For example applyOnly true with only mirrored different
     * gives hasChange true and one send.
     */
    public void applySettings(CameraState settings, boolean applyOnly, boolean forceFullSync) {
        // 切到普通任务线程，修改摄像头设置的值
        ThreadUtils.post(getOrCreateNormalThread(), new Runnable() {
            @Override
            public void run() {
                boolean hasChange = false;

                if (streamSettings.enabled != settings.enabled) {
                    streamSettings.enabled = settings.enabled;
                    hasChange = true;
                }

                if (streamSettings.funcType != settings.funcType) {
                    streamSettings.funcType = settings.funcType;
                    hasChange = true;
                }

                if (streamSettings.fixedTimeType != settings.fixedTimeType) {
                    streamSettings.fixedTimeType = settings.fixedTimeType;
                    hasChange = true;
                }

                if (streamSettings.connectedDevice != settings.connectedDevice) {
                    streamSettings.connectedDevice = settings.connectedDevice;
                    hasChange = true;
                }

                if (streamSettings.mirrored != settings.mirrored) {
                    streamSettings.mirrored = settings.mirrored;
                    hasChange = true;
                }

                if (streamSettings.recording != settings.recording) {
                    streamSettings.recording = settings.recording;
                    hasChange = true;
                }

                if (streamSettings.recordPausing != settings.recordPausing) {
                    streamSettings.recordPausing = settings.recordPausing;
                    hasChange = true;
                }

                if (streamSettings.resolution != settings.resolution) {
                    streamSettings.resolution = settings.resolution;
                    hasChange = true;
                }

                if (streamSettings.canTrack != settings.canTrack) {
                    streamSettings.canTrack = settings.canTrack;
                    hasChange = true;
                }

                if (streamSettings.colorMode != settings.colorMode) {
                    streamSettings.colorMode = settings.colorMode;
                    hasChange = true;
                }

                if (streamSettings.panoramaing != settings.panoramaing) {
                    streamSettings.panoramaing = settings.panoramaing;
                    hasChange = true;
                }

                if (streamSettings.panoramaNormalType != settings.panoramaNormalType) {
                    streamSettings.panoramaNormalType = settings.panoramaNormalType;
                    hasChange = true;
                }

                if (streamSettings.frontCamera != settings.frontCamera) {
                    streamSettings.frontCamera = settings.frontCamera;
                    hasChange = true;
                }

                // Starts true so lists of different length count as changed without comparing
                // elements.
                boolean needChange = true; // 默认不相等

                // 判断【变焦倍数列表zoomViewPoints】，判断是否修改成功
                out:
                if (streamSettings.zoomViewPoints.size() == settings.zoomViewPoints.size()) {
                    for (int i = 0; i < settings.zoomViewPoints.size(); i++) {
                        if (Objects.equals(settings.zoomViewPoints.get(i), streamSettings.zoomViewPoints.get(i))) {
                            continue;
                        }

                        // 跳出，直接判断为更改了
                        break out;
                    }

                    // 内循环没有发现更改
                    needChange = false;
                }

                // 如果需要更改，直接进行更改
                if (needChange) {
                    // Assigns the caller's list reference, so streamSettings and settings hold the
                    // same list object after this.
                    streamSettings.zoomViewPoints = settings.zoomViewPoints;
                    hasChange = true;
                }

                // sendSettings runs here on the normal thread after all fields are updated, so the
                // map it builds already has the new values.
                if (forceFullSync) {
                    sendSettings();
                } else if (hasChange && applyOnly) {
                    // 只有存在改变才发送
                    sendSettings();
                }
            }
        });
    }

    public void setListener(ServerListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void sendRecordTime(int recordTime) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("RecordTime", recordTime);
        sendMap(map);
    }

    public void sendPhotoFlashing() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PhotoFlashing", 0);
        sendMap(map);
    }

    public void sendCountdownTime(int countdownTime) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("CountDowndingTime", countdownTime);
        sendMap(map);
    }

    public void sendZoom(int index) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ZM", index);
        sendMap(map);
    }

    // 心跳包
    public final void sendHeartbeat() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("H", 0);

        sendMap(map);
    }

    /**
     * Builds the packet on the caller's thread and posts only the write to the normal thread, so
     * packets leave in posting order. Nothing is queued unless both clients are connected and no
     * shutdown has started.
     */
    public void sendMap(Map<String, Object> map) {
        if (released) return;
        if (!isImageClientConnected()) return;
        if (closing) return;

        byte[] data = FramePacker.buildJsonPacket(map, false);

        ThreadUtils.post(getOrCreateNormalThread(), () -> sendDataToMessageClient(data));
    }

    // 发送终端摄像头等相关配置信息
    public void sendSettings() {
        // Same gates as sendMap, but the packet is built with true as the second argument to
        // buildJsonPacket.
        if (released) return;
        if (!isImageClientConnected()) return;
        if (closing) return;

        Map<String, Object> map = streamSettings.toMap();

        byte[] data = FramePacker.buildJsonPacket(map, true);

        ThreadUtils.post(getOrCreateNormalThread(), new Runnable() {
            @Override
            public void run() {
                // Rechecked on the normal thread because a disconnect handled there earlier may
                // have nulled or released messageClient after this task was posted.
                if (messageClient != null && messageClient.isDeviceReady()) {
                    messageClient.sendData(data, null);
                }
            }
        });
    }

    // 发送图片帧（图片客户端连接后未到最小间隔时间 则不发送）
    public void sendImageFrame(FrameData frame, int targetBitrate, boolean isFrontCamera, @Nullable RectF overlay) {
        if (released) return;
        if (!isImageClientConnected()) return;
        if (imageClient == null) {
            return;
        }
        if (closing) return;

        // E.g. with minFrameInterval 500 and the image client connected 200 ms ago, 200 < 500 so
        // the frame is dropped.
        if (System.currentTimeMillis() - lastImageTime < serverConfig.minFrameInterval) return; // 未达到最小间隔时间，则忽略这次发送

        // 切到图片帧处理线程进行加工
        ThreadUtils.post(getOrCreateSendImageThread(), () -> {
            encodeAndSendFrame(frame, overlay, isFrontCamera, targetBitrate);
        });
    }

    // 获取或创建用于处理【普通】部分的线程
    public final NamedThread getOrCreateNormalThread() {
        if (normalThread == null) {
            LogUtils.debug(tag, logPrefix + "创建普通任务的线程");
            threadCounter++;
            String threadName = "yg.vft.socket.service.normal.thread" + threadCounter;
            normalThread = new NamedThread(threadName, true);
        }
        return normalThread;
    }

    // 获取或创建用于接收 客户端 数据包解析处理的线程
    public final NamedThread getOrCreateReceiveMessageThread() {
        if (receiveMessageThread == null) {
            LogUtils.debug(tag, logPrefix + "创建 接收消息数据 任务的线程");
            threadCounter++;
            String threadName = "yg.vft.socket.service.receiveMessage.thread" + threadCounter;
            receiveMessageThread = new NamedThread(threadName, true);
        }
        return receiveMessageThread;
    }

    // 获取或创建用于发送图片帧的线程
    public final NamedThread getOrCreateSendImageThread() {
        if (sendImageThread == null) {
            LogUtils.debug(tag, logPrefix + "创建 处理视频帧 任务的线程");
            threadCounter++;
            String threadName = "yg.vft.socket.service.sendImage.thread" + threadCounter;
            sendImageThread = new NamedThread(threadName, true);
        }
        return sendImageThread;
    }

    /**
     * Returns at once and does nothing after release or while a server object exists; the socket
     * is created and accepting starts on the normal thread, and state becomes 1 only when that
     * task runs.
     */
    public void startServer() {
        if (released) {
            return;
        }

        // 底层服务器已创建，则不再重复创建
        if (serverSocket != null) {
            return;
        }

        // 在后台线程，创建底层服务器，并开始监听。方法本身很快返回
        ThreadUtils.post(getOrCreateNormalThread(), new Runnable() {
            @Override
            public void run() {
                serverSocket = new ServerSocket(7272);
                // The listener is set before startAccepting so every connection callback has this
                // object as its target.
                serverSocket.setListener(VftSocketServer.this);

                state = 1; // 等待连接

                LogHelper.log(logPrefix + "服务器开始监听socket连接，服务器地址：", serverSocket.getAddress(), tag);
                serverSocket.startAccepting();
            }
        });
    }

    /**
     * 启动或重启心跳包
     * 该方法会先停止已有的心跳定时器（如果存在），然后创建新的定时器，
     * 按指定周期检测并发送心跳信息。
     */
    public final void startHeartbeat() {
        // Restarting through stopHeartbeat also clears the timeout flag and timestamps, so the new
        // run measures from its own first check.
        if (heartbeatExecutor != null) {
            stopHeartbeat();
        }

        HeartbeatConfig heartbeatConfig = serverConfig.heartbeat;

        // 心跳包启动时的延迟(单位:秒)
        int heartbeatInitialDelay = heartbeatConfig.initialDelay;

        // 心跳包发送的间隔(单位:秒)
        int heartbeatIntervalSeconds = heartbeatConfig.period;

        // A single-thread scheduler, so checks never overlap; with fixed delay each check starts
        // period seconds after the previous one ends. E.g. initialDelay 2 and period 5 give checks
        // at about 2 s, 7 s and 12 s.
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor.scheduleWithFixedDelay(
                () -> checkHeartbeat(),
                heartbeatInitialDelay,
                heartbeatIntervalSeconds,
                TimeUnit.SECONDS
        );

        LogUtils.debug(tag, logPrefix + "心跳包 - 开始定时器");
    }

    /**
     * 停止心跳包定时器
     * 该方法会关闭当前的心跳定时器，并重置所有与心跳相关的状态变量。
     * 在方法内部，会先检查定时器是否存在，如果存在则关闭它，然后将心跳超时标志重置为false，
     * 并将心跳开始时间和最后一次心跳时间置为null。
     */
    public final void stopHeartbeat() {
        if (heartbeatExecutor != null) {
            // shutdown stops further periodic runs but does not interrupt a check already in
            // progress.
            heartbeatExecutor.shutdown();
            heartbeatExecutor = null;
            heartbeatTimedOut = false;
            heartbeatStartTime = null;
            lastHeartbeatTime = null;

            LogUtils.debug(tag, logPrefix + "心跳包 - 结束定时器");
        }
    }

    /**
     * 停止服务器并可选择释放所有相关资源。
     * <p>
     * 该方法用于关闭服务器监听及其所有客户端连接。如果 releaseAll 为 true，
     * 方法会将 closing 标志设为 true，表示正在执行完全关闭操作。
     * </p>
     *
     * @param releaseAll 是否完全释放所有相关线程资源。
     */
    public void stopServer(boolean releaseAll) {
        if (released) {
            return;
        }

        // serverSocket已经释放
        if (serverSocket == null) {
            if (releaseAll) {
                releaseThreads("7");
            }
            return;
        }

        // 如果正在关闭，直接返回
        if (closing) {
            return;
        }

        // Teardown runs on the normal thread, after any connect or disconnect handling already
        // queued there.
        ThreadUtils.post(getOrCreateNormalThread(), new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(tag, logPrefix + "将要关闭服务器");

                // 停止心跳检测
                stopHeartbeat();

                // 只有完全释放时，才设置 closing 为 true
                if (releaseAll) {
                    closing = true;
                }

                // State 4 is set before the branches; only the no-client branch moves it on to 0
                // here, otherwise the disconnect callbacks settle it.
                state = 4;
                if (!serverSocket.isBound()) {
                    LogUtils.debug(tag, logPrefix + "服务器监听中，开始关闭服务器监听");
                    serverSocket.stopAccepting();

                    if (hasActiveClient()) {
                        if (messageClient != null && messageClient.isDeviceReady()) {
                            LogUtils.debug(tag, logPrefix + "消息客户端已连接，开始关闭连接");
                            messageClient.resume();
                        }
                        if (imageClient != null && imageClient.isDeviceReady()) {
                            LogUtils.debug(tag, logPrefix + "图片客户端已连接，开始关闭连接");
                            imageClient.resume();
                        }
                    }
                } else if (hasActiveClient()) {
                    if (messageClient != null && messageClient.isDeviceReady()) {
                        messageClient.resume();
                    }
                    if (imageClient != null && imageClient.isDeviceReady()) {
                        imageClient.resume();
                    }
                } else {
                    // 无客户端连接时，立即释放资源并更新状态
                    LogUtils.debug(tag, logPrefix + "释放底层服务器的资源 - 位置1");
                    // Reached only when no client is ready, so no disconnect callback will release
                    // the server later; releaseThreads follows only for a full stop.
                    serverSocket.releaseResources();
                    LogUtils.debug(tag, logPrefix + "释放底层服务器对象引用 - 位置1");
                    serverSocket = null;
                    state = 0;

                    if (releaseAll) {
                        releaseThreads("1");
                    }
                }
            }
        });
    }

    /**
     * Checks the controllers' readiness rather than state, so a lone client left in state 4 still
     * counts.
     */
    public final boolean hasActiveClient() {
        boolean hasMessage = messageClient != null && messageClient.isDeviceReady();
        boolean hasImage = imageClient != null && imageClient.isDeviceReady();
        return hasMessage || hasImage;
    }

    @Nullable
    @Override
    public ClientInfo createClientInfo(ServerSocket serverSocket, int clientOrdinal) {
        ClientInfo clientInfo = new ClientInfo();
        if (clientOrdinal < 1) {
            clientInfo.name = "底层socket服务端持有的客户端 - 消息端 - ";
        } else {
            clientInfo.name = "底层socket服务端持有的客户端 - 图片端 - ";
        }
        clientInfo.bufferSize = 16384;
        return clientInfo;
    }

    @Override
    public void onClientConnected(final ServerSocket serverSocket, final SocketClient client) {
        // 切换到 普通任务 线程
        ThreadUtils.post(getOrCreateNormalThread(), () -> {
            onMessageClientConnected(client);
        });
    }

    // 第一个连接的是消息客户端，同一IP的第二个连接是图片客户端，其他连接断开
    private void onMessageClientConnected(SocketClient client) {
        // The branch is chosen by which controllers exist: with no message client and no host the
        // connection becomes the message client, a later one from connectedHost becomes the image
        // client, anything else is disconnected. E.g. host A connects twice and host B once: A's
        // first is message, A's second is image, B is dropped.
        String remoteAddress = client.getRemoteAddress();
        int remotePort = client.getRemotePort();

        connectAttempts = 0;
        if (messageClient == null && connectedHost == null) {
            // 创建 message 通道控制器
            messageClient = new DeviceController(client, this);
            messageClient.setState(2);

            // 记录已连接的目标IP地址
            connectedHost = remoteAddress;

            // 更新状态为：已连接消息客户端
            state = 2;

            messageClient.stopRecording();

            LogUtils.debug(tag, logPrefix + "消息客户端 - 连接完成! - host:" + remoteAddress + " port:" + remotePort);
        }
        // 图片接收（同一IP）
        else if (imageClient == null && connectedHost != null && connectedHost.equals(remoteAddress)) {
            // 创建 image 通道控制器
            imageClient = new DeviceController(client, this);
            imageClient.setState(3);
            // Starts the minimum-interval window used by sendImageFrame from the moment the image
            // channel is ready.
            lastImageTime = System.currentTimeMillis();

            // 更新状态为：已连接两个客户端
            state = 3;

            imageClient.stopRecording();

            LogUtils.debug(tag, logPrefix + "图片客户端 - 连接完成! - host:" + remoteAddress + " port:" + remotePort);
            LogUtils.debug(tag, logPrefix + "客户端和服务端 完全连接完成!!!!!");

            // 在主线程通知监听器
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && listener.get() != null) {
                        listener.get().onClientConnected(VftSocketServer.this);
                    }
                }
            });

            // 心跳包监听发送
            if (serverConfig.heartbeat.enabled) {
                startHeartbeat();
            }
        } else {
            // 未知客户端 - 连接完成 - 现在取消连接
            LogUtils.debug(tag, logPrefix + "未知客户端 - 连接完成 - 现在取消连接 - host:" + remoteAddress + " port:" + remotePort);
            client.disconnect();
        }
    }

    // 接收到客户端的消息
    @Override
    public void onMessage(DeviceController controller, CameraMessage cameraMessage) {
        // Parses the message, records heartbeat replies and forwards everything else to the
        // listener on the calling thread, without switching to the main thread.
        if (released) return; // 已释放
        if (closing) return; // 正准备关闭
        if (!isImageClientConnected()) return; // 只有图片端接入后才回调

        // 自动处理内置的心跳包命令
        boolean isBuildIn = false;
        if (cameraMessage.isValid()) {
            // 解析
            cameraMessage.parseState();

            Map<String, Object> payload = cameraMessage.payload;
            // Any payload containing key H counts as a heartbeat reply, whatever its value, and is
            // swallowed here.
            if (payload != null && payload.get("H") != null) {
                isBuildIn = true;
                lastHeartbeatTime = System.currentTimeMillis();
            }
        }

        // 回调给监听器（过滤掉由本类处理的内置命令）
        if (!isBuildIn) {
            if (listener != null && listener.get() != null) {
                listener.get().onDataReceived(VftSocketServer.this, cameraMessage);
            }
        }
    }

    @Override
    public void onClientDisconnected(ServerSocket serverSocket, final SocketClient client, final int errCode) {
        // 切换到 普通任务 线程
        ThreadUtils.post(getOrCreateNormalThread(), () -> {
            // Posted to the normal thread so disconnects are handled in order with connects and
            // stopServer.
            onClientDisconnected(client, errCode);
        });
    }

    /**
     * Finds which channel closed by comparing each controller's device with the client reference.
     * Because connectedHost is cleared on either disconnect, a new connection while the message
     * client remains is refused, and one while only the image client remains becomes a new message
     * client. Full cleanup (heartbeat stop, encoder release, server release, listener call)
     * happens only when the other channel is already gone; otherwise state becomes 4 until the
     * second disconnect.
     */
    private void onClientDisconnected(SocketClient client, int errCode) {
        if (messageClient != null && messageClient.getDevice() == client) {
            LogUtils.error(tag, logPrefix + "消息客户端 - 断开连接 - 原因：" + errCode);

            // 释放当前客户端
            messageClient.release();
            messageClient = null;
            connectedHost = null;

            // 图片客户端也已断开时，才释放其余资源
            if (imageClient == null) {
                // 更新状态为：监听中
                state = 1;

                LogUtils.error(tag, logPrefix + "客户端和服务端 已完全断开连接!!!!! - 位置1");

                // 心跳包停止
                stopHeartbeat();

                // 释放视频编码器
                ThreadUtils.post(getOrCreateSendImageThread(), () -> {
                    releaseVideoEncoderForMessage();
                });

                // The server is released here only when isBound is true; otherwise it stays and
                // state remains 1.
                if (serverSocket != null && serverSocket.isBound()) {
                    LogUtils.debug(tag, logPrefix + "释放底层服务器的资源 - 位置2");
                    serverSocket.releaseResources();
                    LogUtils.debug(tag, logPrefix + "释放服务器对象引用 - 位置2");
                    serverSocket = null;
                    state = 0;

                    // A full stop requested earlier through stopServer(true) finishes here once
                    // the last channel is gone.
                    if (closing) {
                        releaseThreads("2");
                    }
                }

                // 在主线程通知监听器
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null) {
                            listener.get().onClientDisconnected(VftSocketServer.this);
                        }
                    }
                });
            } else {
                // 图片客户端仍然连接
                state = 4;
            }
        } else if (imageClient != null && imageClient.getDevice() == client) {
            LogUtils.error(tag, logPrefix + "图片客户端 - 断开连接 - 原因：" + errCode);

            // 释放当前客户端
            imageClient.release();
            imageClient = null;
            connectedHost = null;

            // 消息客户端也已断开时，才释放其余资源
            if (messageClient == null) {
                // 更新状态为：监听中
                state = 1;

                LogUtils.error(tag, logPrefix + "客户端和服务端 已完全断开连接!!!!! - 位置2");

                // 心跳包停止
                stopHeartbeat();

                // 释放视频编码器
                ThreadUtils.post(getOrCreateSendImageThread(), () -> {
                    releaseVideoEncoderForImage();
                });

                if (serverSocket != null && serverSocket.isBound()) {
                    LogUtils.debug(tag, logPrefix + "释放底层服务器的资源 - 位置3");
                    serverSocket.releaseResources();
                    LogUtils.debug(tag, logPrefix + "释放服务器对象引用 - 位置3");
                    serverSocket = null;
                    state = 0;

                    if (closing) {
                        releaseThreads("3");
                    }
                }

                // 在主线程通知监听器
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null) {
                            listener.get().onClientDisconnected(VftSocketServer.this);
                        }
                    }
                });
            } else {
                // 消息客户端仍然连接
                state = 4;
            }
        } else {
            CodeLogHelper.logWithIndex(logPrefix + "未知客户端 - 断开连接 - 原因：", errCode, tag);
        }
    }

    // 释放视频编码器（图片客户端断开后）
    private void releaseVideoEncoderForImage() {
        if (videoStream != null) {
            // The field is cleared before release, so a frame processed later on this thread
            // builds a new encoder rather than reaching the released one.
            FfmpegEncoder oldVideoStream = videoStream;
            videoStream = null;

            oldVideoStream.release();
        }
    }

    // 释放视频编码器（消息客户端断开后）
    private void releaseVideoEncoderForMessage() {
        if (videoStream != null) {
            FfmpegEncoder oldVideoStream = videoStream;
            videoStream = null;

            oldVideoStream.release();
        }
    }

    // 接收到客户端数据
    @Override
    public void onDataReceived(ServerSocket serverSocket, final SocketClient client, final byte[] data) {
        // Drops all incoming bytes until both channels are up, so message-channel data sent before
        // the image client connects never reaches a parser.
        if (released) return; // 已释放
        if (closing) return; // 正准备关闭
        if (!isImageClientConnected()) return; // 只有图片端接入后才回调

        // 切换到 接收数据 线程
        ThreadUtils.post(getOrCreateReceiveMessageThread(), () -> {
            onClientDataReceived(client, data);
        });
    }

    // 把数据交给对应客户端的解析器
    private void onClientDataReceived(SocketClient client, byte[] data) {
        if (messageClient != null && messageClient.getDevice() == client) {
            LogUtil.appendAndLog(new StringBuilder(logPrefix + "消息客户端 - 读取到数据 - 长度:"), data.length, tag);

            if (messageClient == null) return; // 可能已释放

            messageClient.getParser().parse(data);
        } else if (imageClient != null && imageClient.getDevice() == client) {
            LogUtil.appendAndLog(new StringBuilder(logPrefix + "图片客户端 - 读取到数据 - 长度:"), data.length, tag);

            if (imageClient == null) return; // 可能已释放

            imageClient.getParser().parse(data);
        } else {
            LogUtil.appendAndLog(new StringBuilder(logPrefix + "未知客户端 - 读取到数据 - 长度:"), data.length, tag);
        }
    }

    private void sendDataToMessageClient(byte[] data) {
        // Readiness is checked when the write runs on the normal thread, not when sendMap queued
        // it.
        if (messageClient != null && messageClient.isDeviceReady()) {
            messageClient.sendData(data, null);
        }
    }

    // 加工图片帧并交给编码器（串行线程）
    private void encodeAndSendFrame(FrameData frame, RectF overlay, boolean isFrontCamera, int targetBitrate) {
        // 画框 -> 缩放 -> 旋转（前置摄像头时再翻转）
        long ptsMs = frame.timestamp / 1000L;

        // 按目标高度等比缩放
        int outWidth = frame.width;
        int outHeight = frame.height;
        // serverConfig.targetWidth is applied to the height and the width scales by the same
        // ratio; e.g. 1920x1080 with 720 gives 720 / 1080 * 1920 = 1280 wide by 720 high, which
        // after the 90 or 270 degree turn is 720 wide by 1280 high. Null keeps the frame size.
        Integer targetSize = serverConfig.targetWidth;
        if (targetSize != null) {
            int size = targetSize;
            // The cast truncates any fraction toward zero.
            outWidth = (int) ((float) size / outHeight * outWidth);
            outHeight = size;
        }

        ImageFrame originalFrame = frame.toImageFrame();

        // 画框
        if (overlay != null) {
            // Drawn on the full-size frame before scaling, so overlay is in the source frame's
            // coordinates.
            originalFrame.drawRectOutline(overlay, 16);
        }

        ImageFrame resizedFrame = originalFrame.scale(outWidth, outHeight);
        // Each intermediate frame is released as soon as the next one exists, so at most two
        // frames are held at once.
        originalFrame.release();

        ImageFrame rotatedFrame;
        if (isFrontCamera) {
            // 进行旋转和水平翻转
            ImageFrame rotatedFrameTemp = resizedFrame.rotate270();
            resizedFrame.release();

            rotatedFrame = rotatedFrameTemp.mirror();
            rotatedFrameTemp.release();
        } else {
            // 进行旋转
            rotatedFrame = resizedFrame.rotate90();
            resizedFrame.release();
        }

        // 加工后的参数
        byte[] imageData = rotatedFrame.data;
        int width = rotatedFrame.width;
        int height = rotatedFrame.height;

        // The encoder is rebuilt whenever the rotated width, height or bitrate stop matching, e.g.
        // after switching cameras changes the frame size.
        if (videoStream == null) {
            videoStream = new FfmpegEncoder(VftSocketServer.this, width, height, targetBitrate);
        } else {
            if (!videoStream.matchesParams(width, height, targetBitrate)) {
                // 参数发生变化，释放后重新创建编码器
                videoStream.release();

                videoStream = new FfmpegEncoder(VftSocketServer.this, width, height, targetBitrate);
            }
        }

        videoStream.queueFrame(imageData, ptsMs);
    }

    // 编码完成的图片数据
    @Override
    public void onFrameEncoded(byte[] frameData, int frameLength, int width, int height, boolean isKeyFrame) {
        // Packing and sending are posted onto the send-image thread, so packets leave in the order
        // the encoder reported them.
        if (released) return; // 已释放
        if (!isImageClientConnected()) return; // 只有图片端接入后才回调
        if (closing) return; // 正准备关闭
        if (imageClient == null) return; // 可能已释放

        // 切换到 发送数据（包装数据包） 线程
        ThreadUtils.post(getOrCreateSendImageThread(), () -> {
            sendImageData(frameData, frameLength, width, height);
        });
    }

    // 发送编好码的图片数据
    private void sendImageData(byte[] frameData, int frameLength, int width, int height) {
        byte[] packet = FramePacker.buildFramePacket(frameData, frameLength, width, height);

        // 发送数据包（图片端）
        if (imageClient == null) {
            return;
        }

        imageClient.sendData(packet, null);
    }

    @Override
    public void onSendComplete(ServerSocket serverSocket, SocketClient client, @Nullable IOException e) {
        if (messageClient != null && messageClient.getDevice() == client) {
            LogUtils.debug(tag, logPrefix + "服务端 发送消息给 消息客户端 - 完成");
        } else if (imageClient == null || imageClient.getDevice() != client) {
            LogUtils.debug(tag, logPrefix + "服务端 发送消息给 未知客户端 - 完成");
        }
    }

    @Override
    public void onAcceptFailed(ServerSocket server, @Nullable IOException e) {
        // 切换到 普通任务 线程
        ThreadUtils.post(getOrCreateNormalThread(), new Runnable() {
            @Override
            public void run() {
                // Runs when the accept loop ends; the server object is released only if both
                // channels are already gone, otherwise serverSocket is left in place here.
                LogUtils.debug(tag, logPrefix + "服务器关闭新客户端连接的监听 - 原因: " + (e != null ? e.getMessage() : null));

                // 如果消息通道和图片通道的客户端都销毁了，才释放整个服务器对象
                if (messageClient == null && imageClient == null) {
                    LogUtils.error(tag, logPrefix + "已关闭服务器连接监听 - 当前 消息端 和 图片端 已释放 - 释放服务器对象");

                    if (serverSocket != null) {
                        LogUtils.debug(tag, logPrefix + "释放底层服务器的资源 - 位置4");
                        serverSocket.releaseResources();
                        LogUtils.debug(tag, logPrefix + "释放服务器对象引用 - 位置4");
                        serverSocket = null;
                        state = 0;

                        if (closing) {
                            releaseThreads("4");
                        }
                    }
                }
            }
        });
    }

    // 释放所有工作线程，field 为调用位置标识
    public final void releaseThreads(String field) {
        // Sets released on the caller's thread right away so every gated method stops at once,
        // then shuts the three threads down from a task on the normal thread. The field argument
        // appears only in the log, telling which path called it.
        if (released) {
            return;
        }
        released = true;

        // 切换到 普通任务 线程
        ThreadUtils.post(getOrCreateNormalThread(), new Runnable() {
            @Override
            public void run() {
                LogUtils.error(tag, logPrefix + "释放线程资源!!!! 位置标识：" + field);

                // 释放普通任务线程
                if (normalThread != null) {
                    normalThread.shutdown();
                    normalThread = null;
                }

                // 释放图片帧处理线程
                if (sendImageThread != null) {
                    sendImageThread.shutdown();
                    sendImageThread = null;
                }

                // 释放消息处理线程
                if (receiveMessageThread != null) {
                    receiveMessageThread.shutdown();
                    receiveMessageThread = null;
                }
            }
        });
    }

    /**
     * 发送心跳包，并根据超时时间判断客户端连接是否超时
     * 如果超时，则在主线程触发相应的超时处理逻辑
     */
    public final void checkHeartbeat() {
        if (heartbeatTimedOut) return;

        long now = System.currentTimeMillis();
        if (heartbeatStartTime == null) {
            heartbeatStartTime = now;
        }

        // 向消息端发送心跳包
        sendHeartbeat();

        HeartbeatConfig heartbeatConfig = serverConfig.heartbeat;

        // 心跳认定超时的最小间隔
        int heartbeatTimeout = heartbeatConfig.timeout;

        // After a reply, timeout is measured from the last reply; before any reply, from the first
        // check. E.g. timeout 10000, first check at t=0 and no reply: the check at t=12000 finds
        // 12000 > 10000 and reports.
        if (lastHeartbeatTime != null) {
            // 心跳包超时
            if (now - lastHeartbeatTime > heartbeatTimeout) {
                // The flag is set before posting so later scheduled checks return early and the
                // listener is told only once.
                heartbeatTimedOut = true;
                ThreadUtils.postToMain(() -> handleHeartbeatTimeoutThree());
            }
        } else {
            if (now - heartbeatStartTime > heartbeatTimeout) {
                // 最初连接时心跳包未响应
                heartbeatTimedOut = true;
                ThreadUtils.postToMain(() -> handleHeartbeatTimeoutFour());
            }
        }
    }

    /**
     * Both timeout paths end in the same listener call; they differ only in the log line, which
     * tells a lost reply stream from one that never answered.
     */
    private void handleHeartbeatTimeoutThree() {
        LogUtils.debug(tag, logPrefix + "心跳包 - 超时 3");
        if (listener != null && listener.get() != null) {
            listener.get().onHeartbeatTimeout(VftSocketServer.this);
        }
    }

    private void handleHeartbeatTimeoutFour() {
        LogUtils.debug(tag, logPrefix + "心跳包 - 超时 4");
        if (listener != null && listener.get() != null) {
            listener.get().onHeartbeatTimeout(VftSocketServer.this);
        }
    }

    /**
     * onDataReceived is called on whichever thread delivered the message; the other three
     * callbacks arrive through ThreadUtils.postToMain.
     */
    public interface ServerListener {
        void onClientConnected(VftSocketServer connection);

        void onDataReceived(VftSocketServer connection, CameraMessage msg);

        void onClientDisconnected(VftSocketServer connection);

        void onHeartbeatTimeout(VftSocketServer connection);
    }
}
