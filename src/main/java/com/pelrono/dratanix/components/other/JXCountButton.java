/*
 * Counts down from a set number of seconds with one timer shared by every JXCountButton, held in
 * the process-wide CountDownManager singleton. Every button method delegates to that singleton. As
 * a result, listeners registered through any button receive the ticks of a countdown started from
 * any other, and setCountDownTime on one button changes the length for all of them. The manager
 * sends the whole remaining seconds as a string to each listener once per second. On finish or on
 * stopCountdown it clears the timer and calls onCountDownFinished on each listener. setInitText
 * and getInitText keep this button's own label.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * 类功能描述：倒计时按钮，静态倒计时类
 */
public class JXCountButton extends AppCompatButton {
    public static final String TAG = JXCountButton.class.getSimpleName();
    public String initText = "";


    public static class CountDownManager {
        public int countDownSeconds;
        public static volatile CountDownManager instance;
        public CountDownTimer timer;
        public ArrayList<CountDownListener> listeners;

        /**
         * Double-checked locking; the volatile field makes the published instance visible to other
         * threads.
         */
        public static CountDownManager getInstance() {
            if (instance == null) {
                synchronized (CountDownManager.class) {
                    if (instance == null) {
                        instance = new CountDownManager();
                    }
                }
            }
            return instance;
        }


        public void addListener(CountDownListener listener) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // Listeners are compared by identity, so adding the same object twice keeps one entry.
            // They stay registered, strongly held by the static singleton, until removeListener is
            // called.
            for (CountDownListener item : listeners) {
                if (item == listener) return;
            }
            listeners.add(listener);
        }

        public boolean isRunning() {
            return timer != null;
        }


        public void removeListener(CountDownListener listener) {
            if (listeners == null) return;
            for (CountDownListener item : listeners) {
                if (item == listener) {
                    listeners.remove(listener);
                    // Breaking right after the removal stops the loop from iterating over the
                    // modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }

        public void setCountDownSeconds(int seconds) {
            // Takes effect only on the next startCountdown; a running timer keeps its length.
            this.countDownSeconds = seconds;
        }

        /**
         * 启动倒计时
         */
        public void startCountdown() {
            // A running countdown is not restarted; further calls are ignored until it finishes or
            // is stopped.
            if (timer != null) return;
            // seconds * 1000 is int arithmetic, so values above 2147483 overflow. With 0, the
            // default, the timer ends at once and listeners receive only onCountDownFinished.
            timer = new CountDownTimer(countDownSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listeners == null) return;
                    // Integer division drops the fraction, so 59400 ms remaining is shown as "59".
                    String secStr = String.valueOf(millisUntilFinished / 1000);
                    // Listeners must not add or remove themselves inside onTick or
                    // onCountDownFinished while this loop runs.
                    for (CountDownListener listener : listeners) {
                        listener.onTick(secStr);
                    }
                }

                @Override
                public void onFinish() {
                    // Finishing goes through stopCountdown, so listeners get onCountDownFinished
                    // and isRunning turns false.
                    stopCountdown();
                }
            };
            timer.start();
        }

        /**
         * 关闭倒计时，并通知所有监听器
         */
        public void stopCountdown() {
            // Returns early when no countdown is running, so a second stop does not notify
            // listeners again.
            if (timer == null) return;
            timer.cancel();
            // The timer is cleared before listeners are notified, so inside onCountDownFinished
            // isRunning is false and a new countdown can start.
            timer = null;
            if (listeners == null) return;
            for (CountDownListener listener : listeners) {
                listener.onCountDownFinished();
            }
        }
    }

    // 回调接口定义
    public interface CountDownListener {
        // 倒计时滴答事件
        void onTick(String message);

        // 倒计时结束回调
        void onCountDownFinished();
    }

    public JXCountButton(@NonNull Context context) {
        super(context);
    }

    public JXCountButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXCountButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 添加倒计时监听器。
     *
     * @param listener 要添加的倒计时监听器。
     */
    public void addListener(CountDownListener listener) {
        CountDownManager.getInstance().addListener(listener);

    }

    /**
     * 检查倒计时是否正在运行。
     *
     * @return 如果倒计时正在运行返回true，否则返回false。
     */
    public boolean isCounting() {
        return CountDownManager.getInstance().isRunning();
    }

    /**
     * 移除之前添加的倒计时监听器。
     *
     * @param listener 要移除的倒计时监听器。
     */
    public void removeListener(CountDownListener listener) {
        CountDownManager.getInstance().removeListener(listener);
    }

    /**
     * 设置倒计时的秒数。
     *
     * @param seconds 倒计时的秒数。
     */
    public void setCountDownTime(int seconds) {
        CountDownManager.getInstance().setCountDownSeconds(seconds);
    }

    /**
     * 获取初始文本。
     */
    public String getInitText() {
        return initText;
    }

    /**
     * 设置文本，并保存为初始文本。
     */
    public void setInitText(int strRes) {
        // Loads the string resource, shows it now and keeps it for getInitText.
        this.initText = getContext().getResources().getText(strRes).toString();
        this.setText(this.initText);
    }

    /**
     * 启动倒计时。
     */
    public void startCountdown() {
        CountDownManager.getInstance().startCountdown();
    }

    /**
     * 展示结束，倒计时Listener结束
     */
    public void stopCountdown() {
        CountDownManager.getInstance().stopCountdown();
    }
}
