/*
 * Runs a numbered countdown on a JXCountDownView, using a Timer that ticks once a second on its
 * own thread. start stops any earlier run, then schedules onTick at once and every 1000 ms after
 * that. Each tick counts up an elapsed value, plays a sound and posts the seconds left to the view
 * on the main thread. When no seconds are left, stop cancels the timer and removes the view's
 * circle, and the weakly held listener receives onFinished with the total. remaining and running
 * are written both from the caller's thread and from the timer thread.
 */
package ui.countdown;

import android.content.Context;
import android.net.Uri;

import app.util.ThreadUtils;
import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.components.other.JXCountDownView;
import media.ringtone.RingtonePlayer;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CountDownManager {

    /** 此类的日志TAG标识 */
    public static final String TAG = "a";
    /** 类日志输出前缀 */
    public static final String logPrefix = "全景倒计时管理器 - ";

    /** 第1次倒计时 */
    private static final int STATE_FIRST = 1;
    /** 第2次倒计时 */
    private static final int STATE_SECOND= 2;
    /** 初始值 */
    public static int NO_STATE = -1;


    /** 倒计时挂载View */
    public final JXCountDownView view;
    /** 倒计时类型, 1 或 2 */
    public int duration;
    /** 当前已经过去的秒数 */
    public int remaining;

    /** 表示是否在运行中 */
    public boolean running;
    /** 定时器 */
    public Timer timer;
    /** 保存引用 */
    public WeakReference<CountDownListener> listener;
    /** 上下文 */
    public Context context;

    /** @param l - 监听器 */
    public CountDownManager(JXCountDownView view, CountDownListener l) {
        this.view = view;
        // Starting at -1 lets the first tick, which fires at once, move remaining to 0 and show
        // the full count.
        this.remaining = NO_STATE;
        this.duration = 0;
        // Held weakly: if the caller drops the listener, the start and finish callbacks are
        // skipped.
        listener = new WeakReference<>(l);
    }

    /**
     * 倒计时监听事件
     */
    public interface CountDownListener {
        /** 倒计时开始时 */
        void onStart();
        /** 倒计时结束时 */
        void onFinished(int duration);
    }

    /**
     * 获取挂载的View
     * */
    public JXCountDownView getView(){return view;}

    /**
     * 是否再运行
     * @return true表示运行中，否则没有运行
     */
    public boolean isRunning() {
        return this.running;
    }

    /** @return 该倒计时类型的总秒数, 类型无效时为0 */
    public final int secondsFor(int state) {
        // Type 1 lasts 3 seconds and type 2 lasts 5; any other value gives 0, which start rejects.
        switch (state){
            case STATE_FIRST:{
                return 3;
            }
            case STATE_SECOND:{
                return 5;
            }
        }
        return 0;
    }

    /**
     * 开始执行倒计时
     * @param ctx - 上下文
     * @param state - 当前仅允许 1 或 2, 第一次开启倒计时为1, 第2次开启倒计时为2
     */
    public void start(Context ctx, int state) {
        // A null view or an unknown type returns early and leaves any running countdown untouched.
        if (view == null) {
            return;
        }
        if (this.secondsFor(state) <= 0) {
            return;
        }
        // Stops first, so an earlier timer does not keep ticking next to the new one, and running
        // and remaining are reset.
        this.stop();

        this.context = ctx;
        this.remaining = NO_STATE;
        // duration stores the countdown type (1 or 2), not seconds; onTick converts it through
        // secondsFor.
        this.duration = state;
        this.running = true;

        // Reschedule
        timer = new Timer();
        // The first run is immediate (delay 0), then one run every 1000 ms on the Timer's
        // background thread.
        timer.schedule(createTickTask(), 0, 1000);

        // onStart runs on the calling thread, unlike onFinished, which is posted to the main
        // thread.
        CountDownListener l = this.listener != null ? this.listener.get() : null;
        if(l != null){
            l.onStart();
        }

    }

    /** 当时间滴答时 */
    public final void onTick() {
        // Trace for type 1: remaining goes 0, 1, 2, showing left 3, 2, 1. Then remaining 3 gives
        // left 0, so the finish comes about three seconds after start.
        this.remaining++;
        final int total = secondsFor(duration);
        final int left = total - remaining;
        if (left <= 0) {
            // Stops before posting, so no further tick follows; the listener receives total, not
            // left.
            stop();
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CountDownListener l = listener.get();
                    if (l != null) {
                        l.onFinished(total);
                    }
                }
            });
        } else {
            // Builds an android.resource URI from the app package and the raw sound's resource id,
            // then plays it once per tick with the context saved by start.
            Uri sound = Uri.parse(new StringBuilder("android.resource://" )
                    .append(JXApplication.getAppContext().getPackageName())
                    .append("/")
                    .append(R.raw.count_down_snd ).toString());
            RingtonePlayer.playRingtone(this.context, sound);

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // left is a per-tick final, so each posted Runnable shows its own tick's
                    // value.
                    view.showNumber(left);
                }
            });
        }
    }

    /** 创建定时器任务对象 */
    public final TimerTask createTickTask() {
        // Creates a new TimerTask on each call, because a TimerTask that has been scheduled or
        // cancelled cannot be scheduled again.
        return new TimerTask() {
            @Override
            public void run() {
                onTick();
            }
        };
    }
    /** 停止自身 */
    public final void stop() {
        // Can be called while idle: a null timer skips cancellation, but the view cleanup is still
        // posted each time.
        this.running = false;
        this.remaining = NO_STATE;
        if (timer != null) {
            timer.cancel();
            // purge drops cancelled tasks from the queue, and nulling the field lets a later stop
            // or start see no live timer.
            timer.purge();
            timer = null;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The constructor accepts a null view, so the posted cleanup checks it before
                // removing the circle.
                if (view != null) {
                    view.removeCircleView();
                }
            }
        });
    }
}
