/*
 * Describes one delayed move request: its delay, its timeout, a listener for send and receive
 * results, and step, phase, ready, position and lastDelay state for whoever processes it. Every
 * constructor chains into the three-argument one, so step and phase always start at 0 and
 * lastDelay starts at unsetDelay. Shorter constructors fill any missing delay or timeout from the
 * static defaultDelay. That value is read at construction, so changing it only affects requests
 * built afterwards.
 */
package app.camera.move;

import androidx.annotation.Nullable;

import player.callback.CallbackHolder;

/**
 * 延时移动请求
 *
 * 封装延时、超时和监听器
 */
public class MoveRequest {
    public int delay;
    public int timeout;
    public boolean ready;
    public CallbackHolder position;
    public int step;
    public int phase;
    /**
     * Initialised from the static unsetDelay (-999) at each construction, so it starts at a
     * negative value that no delay in the shown code produces.
     */
    public int lastDelay = unsetDelay;
    public MoveListener listener;

    /**
     * 延时移动监听器
     */
    public interface MoveListener {
        /**
         * 发送回调
         */
        void onSend(String mac, boolean success, int frameId, byte[] data, int index);

        /**
         * 接收回调
         */
        void onReceive(String mac, boolean success, int frameId, byte[] data, int index);
    }

    /**
     * 创建默认延时移动请求
     *
     * @return MoveRequest对象
     */
    public static MoveRequest createDefault() {
        return new MoveRequest();
    }

    /**
     * 创建延时为0的延时移动请求
     *
     * @return MoveRequest对象
     */
    public static MoveRequest createWithZeroDelay() {
        // Only the delay is zero here; the timeout still comes from defaultDelay as it stands at
        // call time.
        return new MoveRequest(0);
    }

    /**
     * 构造函数
     *
     * @param delay 延时时间
     * @param timeout 超时时间
     * @param listener 监听器
     */
    public MoveRequest(int delay, int timeout, @Nullable MoveListener listener) {
        this.delay = delay;
        this.timeout = timeout;
        this.listener = listener;
        this.step = 0;
        this.phase = 0;
    }

    /**
     * 构造函数（使用默认延时和超时时间）
     */
    public MoveRequest() {
        // Both delay and timeout take the current defaultDelay, which is 30 unless setDefaultDelay
        // changed it.
        this(defaultDelay, defaultDelay, null);
    }

    /**
     * 构造函数（使用默认超时时间）
     *
     * @param delay 延时时间
     */
    public MoveRequest(int delay) {
        // The timeout falls back to defaultDelay, not to the given delay; new MoveRequest(150)
        // gets delay 150 and timeout 30.
        this(delay, defaultDelay, null);
    }

    /**
     * 构造函数（使用默认超时时间）
     *
     * @param delay 延时时间
     * @param listener 监听器
     */
    public MoveRequest(int delay, @Nullable MoveListener listener) {
        this(delay, defaultDelay, listener);
    }

    /**
     * 构造函数（使用默认延时和超时时间）
     *
     * @param listener 监听器
     */
    public MoveRequest(@Nullable MoveListener listener) {
        this(defaultDelay, defaultDelay, listener);
    }

    /**
     * 清除监听器引用
     */
    public void clearListener() {
        this.listener = null;
    }

    public static int getLargeOffset() {
        return 40;
    }

    public static int getSmallOffset() {
        return 200;
    }

    public static int getSmallMargin() {
        return 40;
    }

    public static int getLargeStep() {
        return 40;
    }

    public static int getSmallStep() {
        return 200;
    }

    /**
     * Existing requests keep their copied int values; only requests constructed after this call
     * see the new default.
     */
    public static void setDefaultDelay(int defaultDelay) {
        MoveRequest.defaultDelay = defaultDelay;
    }

    public static int getDefaultDelay() {
        return defaultDelay;
    }

    /**
     * Public and not final, so a change here alters the starting lastDelay of every later request.
     */
    public static int unsetDelay = -999;
    public static int defaultDelay = 30;
}
