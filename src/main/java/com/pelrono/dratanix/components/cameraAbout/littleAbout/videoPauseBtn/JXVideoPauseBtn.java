/*
 * Single-image button for pausing and resuming video that reports taps to a weakly held listener.
 * The paused flag records which icon is shown: showPauseIcon clears it, and showPlayIcon sets it.
 * A tap passes the current flag to the listener but does not change the icon, so the caller must
 * call showPauseIcon or showPlayIcon afterwards.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.videoPauseBtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.AppResources;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import app.buffer.ViewUtils;

public class JXVideoPauseBtn extends JXBaseConstraintLayout {
    public ImageView icon;

    public int pauseIcon;
    public int playIcon;

    public boolean paused = false; //是否处于暂停状态

    /**
     * Held weakly, so the button does not keep its listener alive; once the listener is collected,
     * taps are ignored.
     */
    public WeakReference<PauseListener> listener;

    /**
     * Time of the last accepted tap, in milliseconds, used to drop quick repeat taps.
     */
    public long lastClick = 0;

    public JXVideoPauseBtn(@NonNull Context context) {
        super(context);
    }

    public JXVideoPauseBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        pauseIcon = AppResources.drawable.camera_restop;
        playIcon = AppResources.drawable.camera_restart;
    }

    @Override
    public void initView() {
        icon = new ImageView(getContext());
        icon.setImageResource(AppResources.drawable.camera_restop);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        addView(icon, params);
        icon.setOnClickListener(createClickListener());
        // Forcing paused to true lets showPauseIcon pass its guard, so the view starts with the
        // pause icon and paused set to false.
        paused = true;
        showPauseIcon();
    }

    public void setIconTint(int color, int pos) {
        ViewUtils.tint(icon, color);
    }

    public void showPauseIcon() {
        if (!paused) {
            return;
        }
        paused = false;
        icon.setImageResource(pauseIcon);
    }

    public void showPlayIcon() {
        if (paused) {
            return;
        }
        paused = true;
        icon.setImageResource(playIcon);
    }

    private View.OnClickListener createClickListener() {
        return view -> {
            long now = System.currentTimeMillis();
            // Rejected taps leave lastClick unchanged. For example, taps at 1000, 1300 and 1600
            // ms: the tap at 1300 is dropped, and the one at 1600 (600 ms after 1000) is accepted.
            if (now - lastClick < 500) return;
            lastClick = now;
            if (listener != null && listener.get() != null) {
                listener.get().onPauseClick(this, paused);
            }
        };
    }

    public void setListener(PauseListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public interface PauseListener {
        void onPauseClick(JXVideoPauseBtn view, boolean paused);
    }
}
