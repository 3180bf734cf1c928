/*
 * Calls a weakly held listener every stepMs on a Timer thread, after a first delay of minDelayMs,
 * and passes it one shared PollCounters object. The scheduler itself never advances the counts; it
 * only resets them in start. Each isCount...Expired check turns a count of ticks into time by
 * multiplying by stepMs. start replaces any running timer, and stop cancels it.
 */
package app.pause;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import app.buffer.LogUtils;

/**
 * 轮询查询器
 */
public class PollScheduler {

    public static final String TAG = "c";
    public static final String LOG_PREFIX = "轮询查询器 - ";

    //声明内部类
    public static class PollCounters {

        //判断时间
        public final int stepMs = 500;
        public final int minDelayMs = 1000;
        public final int timeoutA = 30000;
        public final int timeoutB = 30000;
        public final int timeoutC = 30000;

        public final int delayMs = 1000;
        /**
         * Equals 2000 ms, so countL expires after 4 increments, while countK needs 2 for delayMs
         * 1000.
         */
        public final int delayLongMs = stepMs * 4;

        //五种计数，次数累加，直到达到判断时间
        public int countH = 0;
        public int countI = 0;
        public int countJ = 0;
        public int countK = 0;
        public int countL = 0;

        /**
         * With stepMs 500, countI reaches the 30000 ms limit at 60 increments; H and J work the
         * same way.
         */
        public boolean isCountIExpired() {
            return countI * stepMs >= timeoutA;
        }

        public boolean isCountHExpired() {
            return countH * stepMs >= timeoutB;
        }

        public boolean isCountJExpired() {
            return countJ * stepMs >= timeoutC;
        }

        public boolean isCountKExpired() {
            return countK * stepMs >= delayMs;
        }

        public boolean isCountLExpired() {
            return countL * stepMs >= delayLongMs;
        }

        public void incrementAll() {
            countH += 1;
            countI += 1;
            countJ += 1;
            countK += 1;
            countL += 1;
        }

        public void resetAll() {
            resetI();
            resetH();
            resetJ();
            resetK();
            resetL();

            LogUtils.debug(TAG, LOG_PREFIX + "重置所有次数");
        }

        public void resetH() {
            countH = 0;
        }

        public void resetI() {
            countI = 0;
        }

        public void resetJ() {
            countJ = 0;
        }

        public void resetK() {
            countK = 0;
        }

        public void resetL() {
            countL = 0;
        }
    }

    public interface PollListener {
        public void onPoll(PollScheduler manager, PollCounters counters);
    }

    public WeakReference<PollListener> listenerRef; // 弱引用外部监听
    public Timer timer;
    /**
     * One object serves the scheduler's whole life, so its counts carry across polls and are
     * cleared only by the reset in start or by the reset methods.
     */
    public PollScheduler.PollCounters counters = new PollScheduler.PollCounters();


    public PollScheduler() {

    }

    public void setListener(PollListener listener) {
        this.listenerRef = new WeakReference<>(listener); // 把强引用的类型，变成弱引用类型
    }

    public PollScheduler.PollCounters getCounters() { // 获取判断次数 对象
        return counters;
    }

    public void start() { // 开启定时器
        // Stopping first makes a second start replace the running timer instead of adding another
        // one at the same rate.
        stop(); // 先停掉

        LogUtils.debug(TAG, LOG_PREFIX + "开始轮询定时器");
        counters.resetAll();

        timer = new Timer();
        // First poll after minDelayMs (1000), then every stepMs (500).
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyListener();
            }
        }, counters.minDelayMs, counters.stepMs);        //. 调度
    }

    public void stop() { // 停止动作
        if (timer != null) {
            LogUtils.debug(TAG, LOG_PREFIX + "关闭轮询定时器");
            timer.cancel(); // 取消计时
            timer = null;
        }
    }

    public static String getTag() {
        return TAG;
    }

    public final void notifyListener() {// 每次轮询时回调listener的onPoll方法，计数由外部处理
        // If the listener has been collected, the tick passes with no effect and the timer keeps
        // running.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPoll(this, counters); // 外部对象可能已被回收，所以只用弱引用
        }
    }

}
