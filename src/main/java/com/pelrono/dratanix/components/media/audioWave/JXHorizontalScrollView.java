/*
 * Horizontal scroll view that forwards every scroll change to a listener and reports when
 * scrolling stops after the finger lifts. ACTION_MOVE marks it as scrolling and cancels any
 * pending check. ACTION_UP starts a main-thread check that compares getScrollX() with the previous
 * sample every 50 ms and calls onScrollStopped once two samples match. Each constructor also makes
 * sure the view has an id.
 */
package com.pelrono.dratanix.components.media.audioWave;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class JXHorizontalScrollView extends HorizontalScrollView{
    //滚动监听类
    public interface OnChangedListener {
        void onScrolled(JXHorizontalScrollView sender, int x, int y, int oldx, int oldy);
        void onScrollStopped();
    }

    private OnChangedListener changedListener = null;
    private boolean scrolling = false;
    /**
     * Starting value far from any normal scroll offset, so the first check records the position
     * and schedules another check.
     */
    private int lastScrollX = -999999;
    private Handler handler = new Handler(Looper.getMainLooper());

    //视图ID, 没有时自动生成
    private int viewId;

    //构造函数
    public JXHorizontalScrollView(Context context) {
        super(context);
        initViewId();
    }

    public JXHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public JXHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewId();
    }

    public JXHorizontalScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViewId();
    }

    //生成视图ID
    private void initViewId() {
        int id = getId();
        // An id set from layout is kept; otherwise a generated one is set, and viewId holds
        // whichever results.
        if(id == NO_ID) {
            setId(View.generateViewId());
            id = getId();
        }
        viewId = id;
    }

    //滚动事件回调
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if(changedListener != null) {
            changedListener.onScrolled(this, left,top,oldLeft, oldTop);
        }
    }

    //触摸事件回调
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //拖动状态
                scrolling = true;
                // Removes a stop check left over from an earlier lift, so it cannot report a stop
                // in the middle of a drag.
                handler.removeCallbacks(scrollChecker);
                break;

            case MotionEvent.ACTION_UP:
                //松开时开始检测滚动停止
                handler.post(scrollChecker);
                break;
        }
        return super.onTouchEvent(ev);
    }

    //滚动停止检测: 相连两次滚动位置相同判定为停止滚动, 50毫秒刷新一次
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            // For example, samples 320, 410, 410 report the stop on the third run, 50 ms after the
            // second. The stop is reported only if a move was seen since the last report, so a tap
            // with no movement calls nothing.
            if(getScrollX() == lastScrollX) {
                if(scrolling) {
                    scrolling = false;
                    if(changedListener != null) {
                        changedListener.onScrollStopped();
                    }
                }
                // Removes any other queued copy of this check so polling ends here.
                handler.removeCallbacks(this);
                return;
            }
            lastScrollX = getScrollX();
            handler.postDelayed(this, 50);
        }
    };

    //添加滚动监听
    public void setOnChangedListener(OnChangedListener listener) {
        changedListener = listener;
    }
}
