/*
 * Measures recording time without the paused spans and reports it to a weakly held listener. start
 * stamps startTime and schedules a java.util.Timer that calls onTick with the elapsed time every
 * interval. pause stamps pauseTime and cancels the timer; resume adds the pause length to
 * pausedTotal and schedules a new timer. Elapsed time is derived on demand from these stamps
 * rather than counted by ticks, so late or missed ticks do not change it. stop and reset clear the
 * state and the timer.
 */
package app.recordtimer;

import app.gl.Logger;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RecordTimer {

    public static final String LOG_PREFIX = "录制时间计时器 - ";

    public static final String TAG = "b";

    /**
     * interval is the tick period used by start and resume; defaultInterval is the value
     * resetInterval restores.
     */
    public int defaultInterval = 1000;
    public int interval = 1000;

    public Date startTime;
    public Date pauseTime;

    /**
     * Sum of all finished pauses in milliseconds, subtracted from wall time so that paused spans
     * never count.
     */
    public long pausedTotal = 0;

    public WeakReference<TimerListener> listenerRef;

    public Timer timer;

    public boolean running = false;
    public boolean paused = false;

    public RecordTimer() {

    }

    // 重置计时状态并移除计时器
    public void reset() {
        running = false;
        paused = false;
        startTime = null;
        pauseTime = null;
        pausedTotal = 0;

        cancelTimer();
    }

    public final TimerTask createTickTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so onTick reaches the listener off
                // the thread that called start.
                long time = getElapsedTime();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onTick(time);
                }
            }
        };
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Example: start at 0, pause at 5000 and resume at 8000 give pausedTotal 3000; at 10000 this
     * returns 10000 - 0 - 3000 = 7000, and while paused at 6000 it returns 5000 - 0 - 0 = 5000. It
     * returns 0 whenever the timer is not running or a needed stamp is missing.
     */
    public long getElapsedTime() {
        if (!running) {
            return 0;
        }
        if (startTime == null) {
            return 0;
        }

        long currentTime;
        if (paused) {
            if (pauseTime == null) {
                return 0;
            }
            // 暂停的停止时间 - 开始时间
            currentTime = pauseTime.getTime() - startTime.getTime() - pausedTotal;
        }
        else {
            // 现在的结束时间 - 开始时间
            currentTime = System.currentTimeMillis() - startTime.getTime() - pausedTotal;
        }
        return currentTime;
    }

    public boolean hasListener() {
        return listenerRef != null && listenerRef.get() != null;
    }

    public void pause() {
        // 暂停的时候 必须保证没有暂停时间，且当前状态为未暂停
        if (pauseTime != null || paused) {
            Logger.debug(TAG, " 暂停录制 - 异常 ");
            return;
        }

        // paused and pauseTime are set before getElapsedTime is called, so the value passed to
        // onPause is frozen at pauseTime.
        paused = true;
        pauseTime = new Date();

        cancelTimer();

        long currentTime = getElapsedTime();

        Logger.debug(TAG, LOG_PREFIX + "暂停计时");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPause(currentTime);
        }
    }

    public void resume() {
        // 恢复的时候 必须保证有暂停时间，且当前状态是为暂停
        if (pauseTime == null ||  !paused) {
            Logger.debug(TAG, " 恢复暂停录制 - 异常 ");
            return;
        }

        // Order matters: paused is cleared and pausedTotal increased before elapsed time is read,
        // while pauseTime is cleared only afterwards. Resuming at 8000 after a pause at 5000
        // reports 8000 - 0 - 3000 = 5000, the same value onPause gave.
        paused = false;
        // 获取暂停时间
        long paused = System.currentTimeMillis() - pauseTime.getTime();
        // 累积暂停时间
        pausedTotal += paused;
        // 获取当前计时
        long currentTime = getElapsedTime();
        pauseTime = null;

        // 继续计时
        scheduleTimer(interval, interval);

        Logger.debug(TAG, LOG_PREFIX + "恢复计时");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onResume(currentTime);
        }
    }

    public void start() {
        // The timer is scheduled before startTime and running are set; a tick that arrives first
        // gets 0 from getElapsedTime rather than failing.
        scheduleTimer(interval, interval);
        running = true;
        paused = false;
        startTime = new Date();
        pauseTime = null;

        Logger.debug(TAG, LOG_PREFIX + "开始计时");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onStart(startTime);
        }
    }

    public final void scheduleTimer(int delay, int period) {
        cancelTimer();

        timer = new Timer();

        TimerTask task = createTickTask();
        timer.schedule(task, delay, period);
    }

    public void stop() {
        // Elapsed time is captured before the fields are cleared, because getElapsedTime returns 0
        // once running is false.
        long time = getElapsedTime();

        running = false;
        paused = false;
        startTime = null;
        pauseTime = null;

        cancelTimer();      // 停止的时候要移除 Timer 计时器

        Logger.debug(TAG, LOG_PREFIX + "结束计时");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onStop(new Date(), time);
        }
    }

    /** 设置计时器的间隔 */
    public void setInterval(int interval) {
        // Changes are refused while running and for values of zero or below; a new interval takes
        // effect at the next start or resume.
        if (running) {
            return;
        }
        if (interval <= 0) {
            return;
        }
        this.interval = interval;
    }

    /** 重置计时器的间隔 */
    public void resetInterval() {
        if (running) {
            return;
        }
        this.interval = defaultInterval;
    }

    public void setListener(TimerListener timerListener) {
        listenerRef = new WeakReference<>(timerListener);
    }

    public interface TimerListener {
        /** 开始计时 */
        void onStart(Date startTime);

        /** 中间计时 */
        void onTick(long time);

        /** 暂停计时 */
        void onPause(long time);

        /** 恢复计时 */
        void onResume(long time);

        /** 停止计时 */
        void onStop(Date stopTime, long time);
    }
}
