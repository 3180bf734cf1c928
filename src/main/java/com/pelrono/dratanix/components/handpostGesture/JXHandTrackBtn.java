/*
 * Shows a square, tappable status image for one of three gesture detection states: closed, open,
 * or double L only. Each state setter records the state and posts the matching image to the main
 * thread through a handler that initScreenMetrics creates. onInit builds the image and starts in
 * the closed state. Taps and fade-in decisions go to a weakly held StateListener, and fade-in is
 * allowed when no listener is set.
 */
package com.pelrono.dratanix.components.handpostGesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;

/**
 *  显示是否开启手势检测
 */

public class JXHandTrackBtn extends JXBaseConstraintLayout {

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {}

    public static final int STATE_CLOSE = 0;  // 关闭
    public static final int STATE_OPEN = 1; // 打开
    public static final int STATE_ONLY_DOUBLE_L = 2; // 只开启双L模式

    public interface StateListener {
        void onClicked(JXHandTrackBtn handTrackBtn);
        boolean canFadeIn(JXHandTrackBtn handTrackBtn);
    }

    /**
     * Drawable ids are filled in by initScreenMetrics and stay 0 until it runs.
     */
    public int closeImageRes, openImageRes, onlyDoubleLImageRes;
    public ImageView imageView;
    public Handler handler;
    public WeakReference<StateListener> listener;
    /**
     * Defaults to 0, which equals STATE_CLOSE, before any setter runs.
     */
    public @StateDef int state;

    public JXHandTrackBtn(@NonNull Context context) {
        super(context);
    }

    public JXHandTrackBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorEnabled(int rotation, boolean animated) {
        if (animated) {
            ViewRotationUtils.animateRotation(this, rotation);
        } else {
            ViewRotationUtils.setRotationInstant(this, rotation);
        }
    }

    public boolean isClosed() {
        return state == STATE_CLOSE;
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    public boolean isOnlyDoubleLState() {
        return state == STATE_ONLY_DOUBLE_L;
    }

    public void setClosedState() {
        this.state = STATE_CLOSE;
        updateImage(closeImageRes);
    }

    public void setOpenState() {
        this.state = STATE_OPEN;
        updateImage(openImageRes);
    }

    public void setOnlyDoubleLState() {
        this.state = STATE_ONLY_DOUBLE_L;
        updateImage(onlyDoubleLImageRes);
    }

    /**
     * If initScreenMetrics has not yet created the handler, the image change is dropped while the
     * state field still changes. Posting defers the change to a later pass of the main message
     * loop even when called from the main thread, and imageView is checked again when the change
     * runs.
     */
    public final void updateImage(final int imageRes) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageResource(imageRes);
                }
            }
        });
    }

    public void setListener(StateListener stateListener) {
        listener = new WeakReference<>(stateListener);
    }

    /**
     * Returns true when no live listener is set; otherwise the listener decides.
     */
    @Override
    public boolean canFadeIn() {
        if (listener != null && listener.get() != null) {
            return listener.get().canFadeIn(this);
        }
        return true;
    }

    /**
     * The listener is looked up on each tap, so it can be set or replaced after onInit attaches
     * this handler.
     */
    public final View.OnClickListener createClickListener() {
        return v -> {
            if (listener != null && listener.get() != null) {
                listener.get().onClicked(JXHandTrackBtn.this);
            }
        };
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        handler = new Handler(Looper.getMainLooper());
        closeImageRes = com.aochuan.dratanix.R.drawable.hand_posture_status_close;
        onlyDoubleLImageRes = com.aochuan.dratanix.R.drawable.hand_posture_status_only_double_l;
        openImageRes = com.aochuan.dratanix.R.drawable.hand_posture_status_open;
    }

    @Override
    public void onInit() {
        imageView = new ImageView(getContext());

        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        imageParams.leftToLeft = viewId;
        imageParams.rightToRight = viewId;
        imageParams.topToTop = viewId;
        imageParams.bottomToBottom = viewId;
        // W,1:1 derives the width from the height to keep the image square; a 48 px tall button
        // gets a 48 px wide image.
        imageParams.dimensionRatio = "W,1:1";
        addView(imageView, imageParams);
        imageView.setOnClickListener(createClickListener());
        // Relies on the handler from initScreenMetrics; if it is still null here, the state
        // becomes closed but no image is set.
        setClosedState();
    }

}
