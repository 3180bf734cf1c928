/*
 * Wraps a TCP Socket either as an outgoing connection (host/port constructor) or as an already
 * accepted socket (Socket constructor). Work runs on three named threads: one for the blocking
 * read loop, one for writes, and a normal thread that connects, closes and delivers every
 * callback. Callers set a Callback and call connect, then call startReading after onConnected.
 * send queues writes and reports each result through onSent. Closure is reported through onClosed
 * with a reason code. releaseResources quits all three threads and nulls the socket, after which
 * most methods return early.
 */
package client;

import androidx.annotation.Nullable;

import threading.NamedThread;
import app.util.ThreadUtils;

import app.buffer.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import transport.BaseSocket;

import settings.SendOptions;
import settings.SocketConfig;

/**
 *@summary : 封装Socket类，用来封装若干Socket方法
 */
public class SocketClient extends BaseSocket {

    /* 字段 */
    public static String TAG = "g";
    /**
     * Static, so switching it changes log output for every instance.
     */
    public static boolean LOG_ENABLED = true;
    /**
     * Held weakly, so the caller must keep its Callback alive elsewhere. Once it is collected,
     * each call site sees get() return null and the event is dropped.
     */
    public WeakReference<Callback> callbackRef;
    public String logPrefix = "底层socket客服端 - ";
    public String host;// 服务端地址，连接socket服务时使用
    public int port;
    public Socket socket;
    /**
     * True when wrapping an accepted socket. In that case connect() does nothing and host is never
     * set, so getHost falls back to defaultAddress.
     */
    public boolean serverMode;
    /**
     * Set by startReading and cleared by stopReading, by the read loop on exit and by
     * createExecutors. closeSocket reads it to decide whether it or the read loop reports the
     * close.
     */
    public boolean reading;
    public NamedThread readExecutor;
    public NamedThread normalExecutor;
    public NamedThread writeExecutor;
    /**
     * Static and shared by all instances, so thread numbers are unique across the process. For
     * example, the first instance gets read.thread1, normal.thread2 and write.thread3, and the
     * second gets 4, 5 and 6.
     */
    public static int threadCounter;
    public SocketConfig config;// 接收外部传入的配置参数对象


    public interface Callback {
        void onConnected(SocketClient socketClient);//socketClient对象成功连接到server端
        void onData(SocketClient socketClient, byte[] data);//读取到的数据，通过normalExecutor回调到这里
        void onSent(SocketClient socketClient, @Nullable IOException e);//通知上层发送完毕，发送失败时e不为空

        /**
         * 通知上层tcp关闭
         *
         * @param socketClient
         * @param reason       0:读取报错 1:超时 2:被拒绝 3:客户端关闭
         */
        void onClosed(SocketClient socketClient, int reason);
    }

    /**
     * Client mode creates an unconnected Socket and requests the configured receive buffer size.
     * The system may adjust that size, so the value is read back and logged. A failure is only
     * logged, and construction continues.
     */
    public SocketClient(String host, int port, SocketConfig socketConfig) {
        config = socketConfig;
        if (config.logPrefix != null) logPrefix = config.logPrefix;
        this.host = host;
        this.port = port;
        this.serverMode = false;
        socket = new Socket();
        try {
            log("--- 设置Socket的接收数据缓冲区尺寸：" + socketConfig.bufferSize);
            socket.setReceiveBufferSize(socketConfig.bufferSize);
            log("系统设置Socket的接收数据缓冲区尺寸：" + socket.getReceiveBufferSize());
        } catch (SocketException e) {
            LogUtils.error(TAG, logPrefix + "设置Socket接收数据缓冲区尺寸失败:" + e.getMessage());
        }
        createExecutors();
    }

    /**
     * Server mode wraps a socket created elsewhere. No receive buffer size is set here, and host
     * stays unset.
     */
    public SocketClient(Socket socket, int port, SocketConfig socketConfig) {
        config = socketConfig;
        if (config.logPrefix != null) logPrefix = config.logPrefix;
        this.serverMode = true;
        this.port = port;
        this.socket = socket;
        createExecutors();
    }


    //__________________________________________

    // connectSocket() 连接服务端，closeSocket() 断开连接

    private void closeSocket() {
        // Runs on the normal thread. If the read loop is not running, this releases resources and
        // reports reason 3, but only when the socket had connected. If the loop is running,
        // closing the socket makes its blocked read throw, and the loop's error path reports
        // reason 0 instead.
        if (socket == null) return;
        try {
            boolean isConnected = socket.isConnected();
            socket.close();
            if (!reading) {
                releaseResources();
                if (isConnected) {
                    if (callbackRef != null && callbackRef.get() != null) callbackRef.get().onClosed(this, 3);
                }
            }
        } catch (IOException e) {
            log("客户端关闭socket连接报错：" + e.getMessage());
        }
    }

    /**
     * @param timeout      Socket连接服务器的超时时间，单位毫秒
     */
    private void connectSocket(int timeout) {
        // connect() passes a 5000 ms timeout. A timeout gives reason 1, and any other IOException
        // gives reason 2. Both failure cases release all three threads.
        if (socket == null) return;
        log("客户端开始向服务器发起socket连接 - 服务器地址：" + host + "  端口号: " + port);
        try {
            // SocketTimeoutException is a subclass of IOException, so its catch must stay before
            // the general one or timeouts would be reported as reason 2.
            socket.connect(new InetSocketAddress(host, port), timeout);
        } catch (SocketTimeoutException e) {
            log("客户端socket连接服务器失败 - 原因：超时 - " + e.getMessage());
            releaseResources();
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onClosed(this, 1);
            }
            return;
        } catch (IOException e) {
            log("客户端socket连接服务器失败 - 原因：被拒绝 - " + e.getMessage());
            releaseResources();
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onClosed(this, 2);
            }
            return;
        }
        log("客户端socket连接服务器成功!");
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onConnected(this);
        }
    }

    //__________________________________________

    // readLoop() 循环接收数据，notifySent() 回调发送结果，writeData() 把上层数据写入socket发送给对方

    private void readLoop() {
        // Runs on the read thread and blocks in read until data arrives, the stream ends or an
        // exception is thrown.
        if (socket == null) return;
        log("客户端开始循环读取数据");
        try {
            InputStream inputStream = socket.getInputStream();
            byte[] buffer = new byte[config.bufferSize];
            int readCount;
            // The read happens before reading is tested. After stopReading, the loop therefore
            // exits only when one more read returns, and that last chunk is not delivered.
            while ((readCount = inputStream.read(buffer)) != -1 && reading) {// 返回读取到的字节数，-1表示对方断开连接
                // 复制一份，避免回调与下一次读取共用同一个缓冲区
                byte[] data = new byte[readCount];
                System.arraycopy(buffer, 0, data, 0, readCount);
                // Chunks are delivered in order on the normal thread. A 3000-byte message may
                // arrive through several onData calls, because read returns whatever is available,
                // up to bufferSize bytes.
                ThreadUtils.post(normalExecutor, new Runnable() {
                    @Override
                    public void run() {
                        if (callbackRef != null && callbackRef.get() != null)
                            callbackRef.get().onData(SocketClient.this, data);
                    }
                });
            }
            // Reached either at end of stream or after reading was cleared. Only the end-of-stream
            // case, -1, starts teardown here.
            reading = false;
            if (readCount == -1) {// 连接已断开
                log("客户端循环读取数据的循环结束 - 连接断开了");
                ThreadUtils.post(normalExecutor, new Runnable() {
                    @Override
                    public void run() {
                        // disconnect queues closeSocket on this same thread. Because reading is
                        // already false by then, closeSocket reports reason 3 when it runs.
                        disconnect();
                        releaseResources();
                    }
                });
            } else {
                log("客户端循环读取数据结束 - 无报错");
            }
        } catch (IOException e) {
            // A read error, including the one a local close causes, releases the threads and
            // reports reason 0.
            log("客户端循环读取数据结束 - 报错：" + e.getMessage());
            reading = false;
            ThreadUtils.post(normalExecutor, new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onClosed(SocketClient.this, 0);
                    }
                }
            });
        }
    }

    private void notifySent() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onSent(this, null);
        }
    }

    private void notifySendFailed(IOException e) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onSent(this, e);
        }
    }

    /**
     * Runs on the write thread, so writes go out one at a time in the order send queued them. The
     * result is posted to the normal thread as onSent. A socket that is already closed is only
     * logged, and no onSent is sent.
     */
    private void writeData(byte[] data) {
        if (socket == null) return;
        try {
            if (!socket.isClosed()) {
                long start = System.currentTimeMillis();
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                long frac = System.currentTimeMillis() - start;
                ThreadUtils.post(normalExecutor, () -> notifySent());
            } else {
                log("客户端发送数据报错！- 原因：socket对象已经Close");
            }
        } catch (IOException e) {
            log("客户端发送数据报错！- 原因：" + e.getMessage());
            ThreadUtils.post(normalExecutor, () -> notifySendFailed(e));
        }
    }

    //__________________________________________

    public int getRemotePort() {
        // Returns -1 once the socket has been released. Socket.getPort returns 0 while not
        // connected.
        if (socket == null) return -1;
        return socket.getPort();
    }

    /**
     * 有可能获取到的是ipv6标准的ip
     */
    public String getRemoteAddress() {
        // In server mode this reports the peer's address. In client mode it uses defaultAddress
        // instead of the configured host.
        if (serverMode) {
            if (socket == null) return "nil";
            return socket.getInetAddress().getHostAddress();
        } else {
            return defaultAddress();
        }
    }

    public String getHost() {
        if (serverMode) {
            return defaultAddress();
        } else {
            return host;
        }
    }

    public int getPort() {
        return this.port;
    }

    public boolean isSocketClosed() {
        // A released client, whose socket is null, reports false here, so use isSocketConnected to
        // check whether the connection is live.
        return socket == null ? false : socket.isClosed();
    }

    public boolean isSocketConnected() {
        if (socket == null) return false;
        else if (socket.isClosed()) return false;
        else return socket.isConnected();
    }

    public boolean isReading() {
        // A loop still flagged as reading counts as not reading once the socket is closed or
        // released.
        if (!isSocketConnected()) return false;
        return reading;
    }

    /**
     * Final because both constructors call it, which keeps a subclass override from running before
     * that subclass is initialised. It also resets reading.
     */
    public final void createExecutors() {
        reading = false;
        String threadName;
        threadCounter++;// 计数让每个线程名称唯一
        threadName = "rot.socket.client.read.thread" + threadCounter;
        readExecutor = new NamedThread(threadName, true);// 只负责读取数据
        threadCounter++;
        threadName = "rot.socket.client.normal.thread" + threadCounter;
        normalExecutor = new NamedThread(threadName, true);// 负责回调和连接管理
        threadCounter++;
        threadName = "rot.socket.client.write.thread" + threadCounter;
        writeExecutor = new NamedThread(threadName, true);// 只负责写入数据
    }

    /**
     * 释放线程和socket引用
     */
    public void releaseResources() {
        // The release runs as a task on the normal thread, so callbacks already queued there run
        // first. That task then quits its own thread.
        ThreadUtils.post(normalExecutor, new Runnable() {
            @Override
            public void run() {
                log("释放线程等核心资源");
                if (readExecutor != null) {
                    readExecutor.quit();
                    readExecutor = null;
                }
                if (normalExecutor != null) {
                    normalExecutor.quit();
                    normalExecutor = null;
                }
                if (writeExecutor != null) {
                    writeExecutor.quit();
                    writeExecutor = null;
                }
                socket = null;
            }
        });
    }

    /**
     * Replaces any earlier callback. Only the latest one receives events.
     */
    public void setCallback(Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * Needs an open, connected socket. The reading flag stops a second loop from being started on
     * the read thread.
     */
    public void startReading() {
        if (socket == null) return;
        if (socket.isClosed()) return;
        if (!socket.isConnected()) return;
        if (reading) return;
        reading = true;
        ThreadUtils.post(readExecutor, () -> readLoop());
    }

    public void stopReading() {
        // The flag is cleared on the normal thread, and the read loop only notices after its
        // current read returns.
        ThreadUtils.post(normalExecutor, new Runnable() {
            @Override
            public void run() {
                log("客户端需要结束循环读取数据");
                reading = false;
            }
        });
    }

    /**
     * @param data
     * @param options 可为空
     */
    public void send(byte[] data, @Nullable SendOptions options) {
        // Data is dropped without any onSent when the socket is not connected.
        if (!isSocketConnected()) return;
        ThreadUtils.post(writeExecutor, () -> writeData(data));
    }


    public void log(String args) {
        if (LOG_ENABLED) {
            LogUtils.info(TAG, logPrefix + args);
        }
    }

    public void disconnect() {
        // Returns early when the socket is already closed or released. Otherwise the close runs on
        // the normal thread, after tasks already queued there.
        if (socket == null) return;
        if (socket.isClosed()) return;
        ThreadUtils.post(normalExecutor, () -> closeSocket());
    }

    public void connect() {
        // Does nothing in server mode or after release. The connection attempt runs on the normal
        // thread with a 5000 ms timeout.
        if (socket == null) return;
        if (serverMode) return;
        ThreadUtils.post(normalExecutor, () -> connectSocket(5000));
    }
}
