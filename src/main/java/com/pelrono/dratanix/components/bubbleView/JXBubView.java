/*
 * Builds a BubbleLayout with a white TextView inside this layout, styles both from a
 * BubbleConfigure, and moves the bubble next to the configured anchor view. onInit must create the
 * bubble first, since the text view is added into it and constrained to its id. setConfigure
 * stores the configuration that onClickEdge and positionBubble read later. Finished taps go to a
 * weakly held listener.
 */
package com.pelrono.dratanix.components.bubbleView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import app.util.DisplayUtils;
import app.util.ViewRotationUtils;

public class JXBubView extends JXBaseConstraintLayout implements BubbleLayout.OnClickEdgeListener {
    public static final String TAG = "JXBubView";
    public TextView textView;
    public BubbleLayout bubbleLayout;
    public BubbleConfigure configure;
    /**
     * Held weakly, so the caller must keep its own reference or taps stop being reported.
     */
    public WeakReference<OnBubbleTouchListener> touchListener;

    public JXBubView(@NonNull Context context) {
        super(context);
    }

    public JXBubView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit() {
        initBubbleLayout();
        initTextView(bubbleLayout);
    }

    public void onReset() {

    }



    /**
     * Centers the wrap-content bubble by constraining all four sides to viewId, and registers this
     * view for edge clicks.
     */
    public final void initBubbleLayout(){
        BubbleLayout view = new BubbleLayout(context);
        ViewRotationUtils.ensureViewId(view);
        view.setLook(BubbleLayout.Look.LEFT);
        view.setLookLength(18);
        view.setLookPosition(18);
        view.setLookWidth(8);
        view.setShadowColor(Color.TRANSPARENT);
        view.setOnClickEdgeListener(this);
        view.setClickable(true);
        bubbleLayout = view;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = viewId;
        params.rightToRight = viewId;
        params.topToTop = viewId;
        params.bottomToBottom = viewId;
        addView(view, params);

    }

    public final void initTextView(BubbleLayout parent) {
        int parentId = parent.getId();
        TextView textView = new TextView(context);
        ViewRotationUtils.ensureViewId(textView);
        textView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        textView.setTextColor(Color.WHITE);
        this.textView = textView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        parent.addView(textView, params);
    }



    // 根据方向值定位气泡：0 仅设置纵向位置，2、3 旋转气泡后按锚点设置位置
    public void positionBubble(int gravity) {
        // Gravity values other than 0, 2 and 3 move nothing and only set alpha to 1.
        if (bubbleLayout == null) {
            return;
        }

        Runnable positionTask = new Runnable() {
            @Override
            public void run() {

                // Targets default to 0, so without a configure the bubble is moved to coordinate 0
                // after any rotation.
                float targetX = 0;
                float targetY = 0;
                if (gravity == 0) {
                    if (configure != null) {
                        // Example: anchor top at 300 on screen, status bar 60 and anchor height 40
                        // give Y = 280, the anchor's bottom edge measured below the status bar.
                        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
                        View anchorView = configure.anchorView;
                        int h = anchorView.getHeight();
                        int[] loc = new int[2];
                        anchorView.getLocationOnScreen(loc);
                        targetY = loc[1] - statusBarHeight + h;
                    }
                    bubbleLayout.setY(targetY);
                } else if (gravity == 2) {
                    // Rotation comes first, but getWidth and getHeight still give the laid-out,
                    // unrotated size, and the offsets below are built on that size.
                    ViewRotationUtils.setRotationInstant(bubbleLayout,gravity);
                    if (configure != null) {
                        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
                        View anchorView = configure.anchorView;
                        int[] loc = new int[2];
                        anchorView.getLocationOnScreen(loc);
                        int anchorX = loc[0];
                        int anchorY = loc[1] - statusBarHeight;
                        int bubbleOriginalWidth =bubbleLayout.getWidth() ;
                        int bubbleOriginalHeight =bubbleLayout.getHeight() ;
                        int lookOffset = configure.lookOffset;
                        // Integer division. Example: anchorX 900, screenWidth 1080, bubble 300 by
                        // 100, anchorY 240 and lookOffset 10 give X = 900 - 490 = 410 and Y = 240
                        // + 100 - 10 = 330.
                        targetX = anchorX - (screenWidth - bubbleOriginalHeight) / 2;
                        targetY = anchorY+ (bubbleOriginalWidth - bubbleOriginalHeight) / 2 -lookOffset;
                        // The arrow sits at half the anchor's width plus lookOffset, and a redraw
                        // is then requested.
                        bubbleLayout.setLookPosition(anchorView.getWidth() / 2+lookOffset);
                        bubbleLayout.invalidate();

                    }
                    bubbleLayout.setX(targetX);
                    bubbleLayout.setY(targetY);
                }else if (gravity == 3) {
                    ViewRotationUtils.setRotationInstant(bubbleLayout,gravity);
                    if (configure != null) {
                        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
                        View anchorView = configure.anchorView;
                        int[] loc = new int[2];
                        anchorView.getLocationOnScreen(loc);
                        int anchorX = loc[0];
                        int anchorY = loc[1] - statusBarHeight;
                        int bubbleOriginalWidth =bubbleLayout.getWidth() ;
                        int bubbleOriginalHeight =bubbleLayout.getHeight() ;
                        int lookOffset = configure.lookOffset;
                        // With the same numbers and an anchor 80 wide, X = 900 - (1080 + 100) / 2
                        // = 310 and Y = 240 + 100 - 80 - 10 = 250.
                        targetX = anchorX-(screenWidth+bubbleOriginalHeight)/2;
                        targetY = anchorY+(bubbleOriginalWidth-bubbleOriginalHeight)/2-anchorView.getWidth()-lookOffset;
                        // Measured from the far end of the bubble: 300 - (40 + 10) = 250.
                        bubbleLayout.setLookPosition(bubbleOriginalWidth-(anchorView.getWidth() / 2+lookOffset));
                        bubbleLayout.invalidate();
                    }
                    bubbleLayout.setX(targetX);
                    bubbleLayout.setY(targetY);
                }
                // Runs after every branch, so the view becomes fully opaque even when nothing
                // moved.
                setAlpha(1.0f);
            }
        };

        // A zero width means no layout yet, so sizes and screen locations would read 0. post
        // defers the task to the message queue, usually until after layout.
        if (getWidth() > 0) {
            positionTask.run();
        } else {
            post(positionTask);
        }
    }

    public void setTouchListener(OnBubbleTouchListener listener){
        this.touchListener = new WeakReference<OnBubbleTouchListener>(listener);
    }


    @Override
    public void onClickEdge() {
        if(bubbleLayout!=null&&configure!=null){
            bubbleLayout.setLook(configure.look);
            bubbleLayout.setReferToView(configure.anchorView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (touchListener != null && touchListener.get() != null) {
                    touchListener.get().onTouched();
                }
                break;
        }
        // Only ACTION_UP notifies the listener. Returning true for every event consumes the whole
        // gesture, so its later events keep arriving here.
        return true;
    }

    /**
     * configure must be non-null. Children are updated only if onInit already created them, and
     * setTextSize(float) treats textSize as sp.
     */
    public void setConfigure(BubbleConfigure configure) {
        this.configure = configure;
        if(textView!=null) {
            textView.setText(configure.text);
            textView.setTextColor(configure.textColor);
            textView.setTextSize(configure.textSize);
        }
        if(bubbleLayout!=null) {
            bubbleLayout.setLook(configure.look);
            bubbleLayout.setBubbleColor(configure.bubbleColor);
            bubbleLayout.setReferToView(configure.anchorView);
        }

    }

    public interface OnBubbleTouchListener {
        void onTouched();
    }
}
