/*
 * Shows a record icon that fills this view and reports clicks to a weakly held listener, dropping
 * any click within 500 ms of the last accepted one. The view never changes its own state on click.
 * The listener gets the current isRecording value, and the owner calls showRecordingState or
 * showIdleState to switch the flag and icon. Those two methods return early when the state already
 * matches.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;

public class JXControlRecordingBtn extends JXBaseConstraintLayout {
    public boolean isRecording = false;
    public ImageView iconView;
    public int idleIconRes, recordingIconRes;
    public long lastClickTime = 0;
    public WeakReference<OnRecordToggleListener> listenerRef;
    // 回调接口
    public interface OnRecordToggleListener {
        void onToggle(JXControlRecordingBtn view, boolean isStartingRecording);
    }

    public JXControlRecordingBtn(@NonNull Context context) {
        super(context);
    }

    public JXControlRecordingBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // 待录态(等待响应录制指令)
        idleIconRes = R.drawable.camera_restop;
        // 录制状态(正在录制中)
        recordingIconRes = R.drawable.camera_restart;
    }

    @Override
    public void onInit() {
        // 初始化 ImageView 并设置默认图标（待录态）
        iconView = new ImageView(getContext());
        iconView.setImageResource(R.drawable.camera_restop);
        ConstraintLayout.LayoutParams iconViewLayoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconViewLayoutParams.leftToLeft = viewId;
        iconViewLayoutParams.rightToRight = viewId;
        iconViewLayoutParams.topToTop = viewId;
        iconViewLayoutParams.bottomToBottom = viewId;
        this.addView(iconView, iconViewLayoutParams);
        iconView.setOnClickListener(createClickListener());
        // Setting isRecording to true first lets showIdleState pass its guard, so the flag ends up
        // false and the icon is set from idleIconRes.
        isRecording = true;
        showIdleState();
    }

    public final OnClickListener createClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // lastClickTime moves only on accepted clicks. With clicks at 1000, 1400 and 1600
                // ms, the second is dropped (400 ms after the first) and the third passes (600 ms
                // after it).
                if (currentTime - lastClickTime < 500) return; // 防抖
                lastClickTime = currentTime;
                if (listenerRef != null &&listenerRef.get() != null) {
                    OnRecordToggleListener listener = listenerRef.get();
                    // The second argument is isRecording as it stands before any switch. If the
                    // weak listener has been cleared, the click is ignored.
                    listener.onToggle(JXControlRecordingBtn.this, isRecording);
                }
            }
        };
    }
    public void setIconMargin(int itemMargin, int rotation) {
        // Only itemMargin is passed, to ViewRotationUtils.animateRotation for the icon.
        ViewRotationUtils.animateRotation(iconView, itemMargin);
    }

    public void showIdleState() {
        if (!isRecording) return; //已经是待录态了无需切换
        isRecording = false;
        iconView.setImageResource(idleIconRes);
    }
    public void showRecordingState() {
        if (isRecording) return; //判断之前就是录制态了无需切换
        isRecording = true;
        iconView.setImageResource(recordingIconRes);
    }
    public void setListener(OnRecordToggleListener listener) {
        // This is a weak reference, so the caller must keep its own strong reference to the
        // listener.
        this.listenerRef = new WeakReference<>(listener);
    }
}
