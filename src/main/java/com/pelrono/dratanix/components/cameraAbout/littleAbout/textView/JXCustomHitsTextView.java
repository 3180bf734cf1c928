/*
 * A TextView that counts quick successive taps and calls a listener once the count reaches
 * requiredHits. Both constructors install the click handler, which keeps lastClickTime and
 * hitCount between clicks. The listener is held through a WeakReference, so it fires only while
 * something else still references it.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.textView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 自定义多击检测的TextView
 */
public class JXCustomHitsTextView extends AppCompatTextView {
    public long lastClickTime = 0;
    public int hitCount = 0;
    /**
     * A value of 0 or less never fires, because the count is at least 1 after every click.
     */
    public int requiredHits = 4; // 默认四击触发
    public static final long HIT_INTERVAL_MS = 300; // 连击间隔时间阈值(毫秒)
    public WeakReference<OnHitsReachedListener> listenerRef;

    /**
     * 构造函数
     * @param context 上下文
     */
    public JXCustomHitsTextView(Context context) {
        super(context);
        initClickListener();
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     */
    public JXCustomHitsTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    /**
     * 初始化点击监听器
     */
    public final void initClickListener() {
        // This is the view's only click listener; another setOnClickListener call on this view
        // replaces it and stops the counting.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();

                // 检查是否在有效连击时间内
                if (currentTime - lastClickTime > HIT_INTERVAL_MS) {
                    hitCount = 1;
                } else {
                    hitCount++;
                }

                lastClickTime = currentTime;

                // 达到指定点击次数
                if (hitCount == requiredHits) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onHitsReached();
                    }
                    // After the reset to 0, a click within 300 ms increments the count to 1, so
                    // the next run still needs the full count.
                    hitCount = 0; // 重置计数
                }
            }
        });
    }

    /**
     * 设置点击次数
     * @param hits 点击次数
     */
    public void setRequiredHits(int hits) {
        // The new value takes effect on the next click. If hitCount already exceeds it, the
        // equality test cannot match until a pause over 300 ms restarts the count.
        this.requiredHits = hits;
    }

    /**
     * 点击事件监听接口
     */
    public interface OnHitsReachedListener {
        void onHitsReached();
    }

    /**
     * 设置点击事件监听器
     * @param listener 点击事件监听器
     */
    public void setOnHitsListener(OnHitsReachedListener listener) {
        // Only a weak reference is kept, so an anonymous listener with no other owner can be
        // collected, and the callback is then skipped without notice.
        this.listenerRef = new WeakReference<>(listener);
    }
}
