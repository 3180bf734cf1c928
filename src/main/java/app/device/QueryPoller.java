/*
 * Drives periodic queries: start() resets all counts and runs a java.util.Timer that, after 1000
 * ms and then every 500 ms, hands this poller and its PollCounters to the callback on the timer
 * thread. PollCounters keeps one count per query kind; tick() raises them all, each isXxxDue
 * multiplies its count by the 500 ms period and compares it with a threshold, and the reset
 * methods clear single counts. The callback is held weakly, and the counters object is shared with
 * whoever calls getCounters.
 */
package app.device;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import app.gl.Logger;

/**
 * 轮询查询器
 * <p>
 * 定时触发回调进行查询，并通过计数控制每个查询之间的查询间隔
 */
public class QueryPoller {

    public static final String logTag = "c";
    public static final String logPrefix = "轮询查询器 - ";

    /**
     * 获取日志标签
     *
     * @return 日志标签
     */
    public static String getLogTag() {
        return logTag;
    }

    /**
     * 回调引用
     */
    public WeakReference<PollCallback> callbackRef;

    /**
     * 计数器和配置
     */
    public PollCounters counters;

    /**
     * 计时器
     */
    public Timer timer;

    public QueryPoller() {
        counters = new PollCounters();
    }

    /**
     * 获取计数
     *
     * @return 计数类
     */
    public PollCounters getCounters() {
        return counters;
    }

    /**
     * 开始轮询
     */
    public void start() {
        // Cancels a running timer first, so repeated start calls never leave two timers ticking.
        stop();
        Logger.debug(getLogTag(), logPrefix + "开始轮询定时器");
        // 重置所有的指令计数
        counters.resetAll();
        timer = new Timer();
        // schedule is fixed-delay: the first run comes after fastThresholdMillis (1000 ms), then
        // each run 500 ms after the previous one began, so a slow callback pushes later ticks
        // back.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyCallback();
            }
        }, counters.fastThresholdMillis, counters.tickMillis);
    }

    /**
     * 停止轮询
     */
    public void stop() {
        if (timer != null) {
            Logger.debug(getLogTag(), logPrefix + "关闭轮询定时器");
            // cancel lets a run in progress finish but stops later ones; a cancelled Timer cannot
            // be reused, hence the new one in start.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 通知回调
     */
    public final void notifyCallback() {
        // Does nothing before setCallback or once the callback object has been garbage collected.
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onPollTick(this, counters);
        }
    }

    /**
     * --------------------------------------------------------------
     * -----------------------------设置-----------------------------
     * --------------------------------------------------------------
     */

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(PollCallback callback) {
        // Only a weak reference is kept, so the caller must hold the callback strongly or the
        // ticks stop reaching it.
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * --------------------------------------------------------------
     * ----------------------------类及方法---------------------------
     * --------------------------------------------------------------
     */

    /**
     * 轮询计数器
     */
    public static class PollCounters {
        // 轮询定时器周期
        public final int tickMillis = 500;

        // 首次轮询延时
        public final int fastThresholdMillis = 1000;

        public final int slowThresholdMillis = 30000;

        public final int retryThresholdMillis = 30000;

        public final int timeoutMillis = 30000;

        public final int checkMillis = 1000;

        public final int lockMillis = 2000;

        public final int idleMillis = 1000;

        // 各查询的轮询次数
        public int infoCount = 0;
        public int statusCount = 0;
        public int heartbeatCount = 0;
        public int pingCount = 0;
        public int lockCount = 0;
        public int idleCount = 0;

        /**
         * -------------------------------------------------------------
         * ------------------------判断和操作方法-------------------------
         * -------------------------------------------------------------
         */

        // 空闲是否应该触发了
        public boolean isIdleDue() {
            // With a 500 ms period: idle and ping are due after 2 ticks (1000 / 500), lock after 4
            // (2000 / 500), and info, status and heartbeat after 60 (30000 / 500).
            return idleCount * tickMillis >= idleMillis;
        }

        // 状态是否应该触发了
        public boolean isStatusDue() {
            return statusCount * tickMillis >= slowThresholdMillis;
        }

        // 信息是否应该触发了
        public boolean isInfoDue() {
            return infoCount * tickMillis >= slowThresholdMillis;
        }

        // 心跳是否应该触发了
        public boolean isHeartbeatDue() {
            return heartbeatCount * tickMillis >= slowThresholdMillis;
        }

        // ping是否应该触发了
        public boolean isPingDue() {
            return pingCount * tickMillis >= checkMillis;
        }

        // 锁是否应该触发了
        public boolean isLockDue() {
            return lockCount * tickMillis >= lockMillis;
        }

        // 所有次数加一
        public void tick() {
            // Counts are not capped; count × 500 exceeds Integer.MAX_VALUE after 4,294,967 ticks,
            // about 24.8 days of 500 ms ticks, after which the product wraps negative and the due
            // checks turn false.
            infoCount++;
            statusCount++;
            heartbeatCount++;
            pingCount++;
            lockCount++;
            idleCount++;
        }

        // 重置所有的指令间隔
        public void resetAll() {
            // start() calls this, so every new polling run begins with all six counts at 0.
            resetInfo();
            resetStatus();
            resetHeartbeat();
            resetPing();
            resetLock();
            resetIdle();
            Logger.debug(getLogTag(), logPrefix + "重置所有次数");
        }

        // 重置间隔
        public void resetIdle() {
            idleCount = 0;
        }

        public void resetStatus() {
            statusCount = 0;
        }

        public void resetInfo() {
            infoCount = 0;
        }

        public void resetHeartbeat() {
            heartbeatCount = 0;
        }

        public void resetPing() {
            pingCount = 0;
        }

        public void resetLock() {
            lockCount = 0;
        }
    }

    /**
     * 轮询回调接口
     */
    public interface PollCallback {
        void onPollTick(QueryPoller poller, PollCounters counters);
    }
}
