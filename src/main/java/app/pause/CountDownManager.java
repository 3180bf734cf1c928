/*
 * Runs a one-second countdown on a JXCountDownView and reports to an optional, weakly held
 * listener. The total comes from times: slot 0 holds the base time from setTime, and a slot 1
 * added by addTime overrides it until the next stopTimer(true). start schedules a Timer whose task
 * calls tick each second on the timer thread. tick posts view updates and callbacks to the UI
 * thread and ends the run through stopTimer, which is shared with stop, reset, setTime and
 * addTime.
 */
package app.pause;

import android.content.Context;

import com.pelrono.dratanix.components.cameraAbout.littleAbout.countDownView.JXCountDownView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.buffer.LogUtils;
import app.helper.ActivityHelper;
import app.util.ThreadUtils;

//倒计时管理器
public class CountDownManager {

  public static final String LOG_PREFIX = "倒计时管理器 - ";
  public static final String TAG = "e";

  /**
   * 倒计时回调
   */
  public interface CountDownListener {
    void onStarted();

    void onStopped();

    void onTick(int remain); //剩余

    void onFinish(int totalTime); //完毕
  }

  /**
   * Marks an unset time in times and a not-yet-ticked elapsed; getCurrentTotal reads it as 0.
   */
  public static int NO_VALUE = -1;

  public Context context;

  /**
   * Weakly held, so a listener with no other strong reference can be collected and its callbacks
   * silently stop.
   */
  public WeakReference<CountDownListener> listenerRef;

  public Timer timer;
  public boolean running;

  public int elapsed; //已过去的秒数
  public final ArrayList<Integer> times; //[0]为初始设置的时间，[1]为动态添加的时间

  public final JXCountDownView view;

 public CountDownManager() { this(null); }

  public CountDownManager(JXCountDownView view) {
    this.view = view;
    this.elapsed = NO_VALUE;
    this.times = new ArrayList<Integer>(2); // 2存储两个数据
    // Slot 0 always exists, so getCurrentTotal and hasValidTime read it without a size check.
    times.add(NO_VALUE);

  }

  public void setListener(CountDownListener listener) {
    this.listenerRef = new WeakReference<>(listener) ;
  }

  public void setTime(int time) { // 初始设置时间
    stopTimer(true);
    times.set(0, time);
  }

  public void addTime(int time) { // 动态时间，优先于初始设置的时间
    stopTimer(true); //不在计时的动作
    // stopTimer(true) has just removed any earlier slot 1, so a second addTime replaces the first
    // rather than stacking.
    if (times.size() == 1) {
      times.add(time);
    }
    else
    {
      LogUtils.error(TAG,LOG_PREFIX + "添加一个新的倒计时总时间到队列异常 - 队列数量不正常");
    }
  }

  public void start(Context context) {
    if (view == null) return;
    // With no time set the total is 0, so start does nothing.
    if (getCurrentTotal() <= 0) return; //总时长判断

    this.context = context;
    this.elapsed = NO_VALUE; // 重置过去的时间

    // Passing false keeps slot 1, so a time given by addTime is the one counted.
    stopTimer(false); //不在计时的动作
    running = true;
    timer = new Timer();

    TimerTask task = createTask();
    // Delay 0 makes the first tick fire at once. Example, total 3: elapsed goes 0, 1, 2 showing 3,
    // 2, 1, and the fourth tick reaches remaining 0 and reports onFinish(3).
    timer.schedule(task, 0, 1000); // 每秒

    // onStarted runs on the caller's thread; onTick, onStopped and onFinish are posted to the UI
    // thread.
    if (listenerRef != null && listenerRef.get() != null) {
      listenerRef.get().onStarted();
    }
  }

  public void stop() {
    stopTimer(true);
  }

  public final void stopTimer(boolean removeExtra) {
    boolean wasRunning = false;

    running = false;
    elapsed = NO_VALUE;

    if (timer != null) {
      wasRunning = true;
    }

    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }

    if (removeExtra) {
      if (times.size() > 1) {
        times.remove(1); // 移除动态的，只留初始设定值
      }
    }

    final boolean timerWasRunning = wasRunning;
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
      if (CountDownManager.this.view!=null) {
        CountDownManager.this.view.removeCircleView();
      }
      // onStopped is posted only when a Timer existed, so stopping an idle manager clears the view
      // without reporting a stop.
      if (timerWasRunning) {
        if (listenerRef != null && listenerRef.get() != null) {
         listenerRef.get().onStopped();
        }
      }
      }
    });
  }

  public final void tick() {
    elapsed++;

    int total = CountDownManager.this.getCurrentTotal();
    if (total <= 0) return; //不判断怎么行， times是暴露出去的

    int remaining = total - elapsed;
    if (remaining <= 0) {
      // stopTimer posts its view clear and onStopped runnable before the onFinish runnable below.
      stopTimer(true); //相当于结束了

     final int total2 = total;
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {

          if (CountDownManager.this.listenerRef != null
                  && CountDownManager.this.listenerRef.get() != null) {
            CountDownManager.this.listenerRef.get().onFinish(total2);
          }
        }
      });
    }
    else
    {
      ActivityHelper.perform(context, ActivityHelper.COUNT_DOWN_TICK);

        final int remaining2 = remaining;//不能在TimerTask线程中操作UI
      ThreadUtils.runOnUiThread(new Runnable()
      {
        @Override public void run()
        {
          CountDownManager.this.view.showCountdown(remaining2);

          if (CountDownManager.this.listenerRef != null && CountDownManager.this.listenerRef.get() != null) {
            CountDownManager.this. listenerRef.get().onTick(remaining2);
          }
        }
      });
    }
  }

  public final TimerTask createTask() {
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        tick();
      }
    };

    return task;
  }

  public int getCurrentTotal() {

    // Slot 1 wins whenever present, even if it holds NO_VALUE; then the total is 0 with no
    // fallback to slot 0.
    if (times.size() > 1) {
      int time = times.get(1);
      return time != NO_VALUE ? time : 0;
    }
    else
    {
      int time = times.get(0);
      return time != NO_VALUE ? time : 0;
    }

  }

  public JXCountDownView getCountView() {
    return view;
  }

  public boolean isRunning() {
    return running;
  }

  public boolean hasValidTime() { // 是否设置了时间
    if (times.size() > 1) {
      int time = times.get(1); // 获取动态的
      return time != NO_VALUE;
    }
    else
    {
      int time = times.get(0); // 获取静态的
      return time != NO_VALUE;
    }
  }

  public void reset() {
    stopTimer(true);
    // With both slots cleared, hasValidTime returns false and start does nothing until setTime is
    // called.
    times.set(0, NO_VALUE);
  }

}
