/*
 * Runs a once-a-second countdown on a countdown view and tells a listener when it starts and ends.
 * The durations list always keeps a base value at index 0 and may hold an override at index 1;
 * peekDuration and hasPendingDuration read the override when present. start() schedules a
 * java.util.Timer whose task calls updateCountDown on the timer thread, while view updates and the
 * finish callback are posted to the main thread through ThreadUtils. stopTimer(true), called by
 * stop, addDuration, setDuration, resetDuration and the finishing tick, also drops the override.
 */
package app.device;

import android.content.Context;
import android.net.Uri;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.components.other.JXCountDownView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.util.ThreadUtils;
import app.gl.Logger;
import media.ringtone.RingtonePlayer;

/**
 * 倒计时管理器
 * <p>
 * 统计管理倒计时信息
 * <p>
 * 队列中有第二个值时优先使用第二个值
 */
public class CountDownManager {

    public static final String logTag = "e";

    public static final String logPrefix = "倒计时管理器 - ";

    /**
     * 倒计时view
     */
    public final JXCountDownView countDownView;
    public CountDownListener listener;
    public Timer timer;
    public boolean running;

    /**
     * 未设置时的值
     */
    public static int noValue = -1;

    /**
     * 已经过的秒数
     */
    public int elapsedSeconds;

    /**
     * 倒计时总时间队列
     */
    public final ArrayList<Integer> durations;

    /**
     * 播放提示音使用
     */
    public Context context;

    public CountDownManager() {
        this(null);
    }

    public CountDownManager(JXCountDownView view) {
        countDownView = view;
        // Starting at -1 lets the first tick's increment land on 0, so that tick shows the full
        // duration.
        elapsedSeconds = noValue;
        // Capacity 2: index 0 is set by setDuration and resetDuration, index 1 only by
        // addDuration; index 0 is never removed.
        durations = new ArrayList<>(2);
        durations.add(noValue);
    }

    /**
     * 关闭倒计时
     */
    public void stop() {
        stopTimer(true);
    }

    /**
     * 关闭定时器
     */
    public final void stopTimer(boolean removeCount) {
        // 关闭标识
        running = false;
        elapsedSeconds = noValue;
        // 关闭定时器
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // start() passes false so the override it is about to count survives.
        if (removeCount) {
            // 如果列队中有两个值
            // 删除第二个值
            if (durations.size() > 1) {
                durations.remove(1);
            }
        }
        // 移除view
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Posted because stopTimer also runs on the timer thread when the countdown ends;
                // the null check covers the no-argument constructor.
                if (countDownView != null) {
                    countDownView.removeCircleView();
                }
            }
        });
    }

    /**
     * 用于指定任务
     */
    public final TimerTask createTask() {
        return new TimerTask() {
            @Override
            public void run() {
                updateCountDown();
            }
        };
    }

    /**
     * 获取倒计时view
     *
     * @return 倒计时view
     */
    public JXCountDownView getView() {
        return countDownView;
    }

    /**
     * 是否正在倒计时
     *
     * @return 是否正在倒计时
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 是否有已设置的倒计时
     *
     * @return 是否有存储倒计时
     */
    public boolean hasPendingDuration() {
        // 下一条有
        if (durations.size() > 1) {
            // When an override exists only it is checked, so a list of [5, -1] reports nothing
            // pending even though index 0 holds 5.
            return durations.get(1) != noValue;
        } else {
            return durations.get(0) != noValue;
        }
    }

    /**
     * 获取下一个数
     *
     * @return 下一个数
     */
    public final int peekDuration() {
        // 有下一条数据
        if (durations.size() > 1) {
            return durations.get(1);
        } else {
            return durations.get(0);
        }
    }

    /**
     * 添加一个秒数
     *
     * @param seconds 秒数
     */
    public void addDuration(int seconds) {
        // 停止定时器
        stopTimer(true);
        // stopTimer(true) has just removed any earlier override, so the new value takes index 1
        // and wins over index 0 until the next stopTimer(true).
        if (durations.size() > 1) {
            Logger.error(logTag, logPrefix + "添加一个新的倒计时总时间到队列异常 - 队列数量不正常");
        } else {
            // 添加
            durations.add(seconds);
        }
    }

    /**
     * 重置第一个数据到-1
     */
    public void resetDuration() {
        stopTimer(true);
        durations.set(0, noValue);
    }

    /**
     * 设置第一个数据
     */
    public void setDuration(int seconds) {
        stopTimer(true);
        durations.set(0, seconds);
    }

    /**
     * 开始倒计时
     */
    public void start(Context context) {
        if (countDownView == null) return;
        // Zero, negative or unset (-1) durations leave nothing to count, so no timer starts and
        // the listener is not called.
        if (peekDuration() <= 0) return;
        // 用于播放提示音
        this.context = context;
        // 重置已计时秒数
        elapsedSeconds = noValue;
        // 关闭旧定时器，保留队列
        stopTimer(false);

        // 开始定时器
        running = true;
        timer = new Timer();
        TimerTask task = createTask();
        // No initial delay and a 1000 ms fixed-delay period. With a total of 3 the ticks show 3, 2
        // and 1 at about 0 s, 1 s and 2 s, and the fourth tick finds 3 − 3 = 0 and finishes.
        timer.schedule(task, 0, 1000);

        // 倒计时开始标识
        if (listener != null) {
            listener.onCountDownStarted();
        }
    }

    /**
     * 更新倒计时
     */
    public final void updateCountDown() {
        // 增加秒数
        elapsedSeconds++;

        // 总时间
        final int total = peekDuration();
        // 剩余时间
        final int remaining = total - elapsedSeconds;

        // 时间耗尽
        if (remaining <= 0) {
            // 关闭定时器
            stopTimer(true);
            // 标识倒计时结束
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // total was read before stopTimer(true) removed the override, so the
                        // listener gets the duration that was actually counted.
                        listener.onCountDownFinished(total);
                    }
                }
            });
        } else {
            // 倒计时播放声音
            Uri uri = Uri.parse("android.resource://" + JXApplication.getAppContext().getPackageName() + "/" + R.raw.count_down_snd);
            // The tick sound, a raw resource addressed through the app's package name, plays on
            // every tick that still shows a number, including the first; the finishing tick is
            // silent.
            RingtonePlayer.playRingtone(context, uri);

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 显示
                    countDownView.showNumber(remaining);
                }
            });
        }
    }


    /**
     * -------------------------------------------------------
     * ------------------------监听处理------------------------
     * -------------------------------------------------------
     */

    /**
     * 倒计时监听接口
     */
    public interface CountDownListener {
        /**
         * 倒计时开始
         */
        void onCountDownStarted();

        /**
         * 倒计时结束
         */
        void onCountDownFinished(int duration);
    }

    /**
     * 设置倒计时监听
     *
     * @param listener 监听
     */
    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }
}
