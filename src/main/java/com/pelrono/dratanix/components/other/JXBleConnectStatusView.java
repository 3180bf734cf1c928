/*
 * Shows a Bluetooth icon inside a container that takes 90% of this view, and lays a half-size
 * disconnected icon over the container's bottom-right corner, hidden at first. startAnimating
 * makes the disconnected icon visible and pulses its alpha between 0 and 1, one second each way,
 * without end. stopAnimating ends the animator, clears it and hides the icon. The animator field
 * doubles as the state that getIsAnimating reads. The icon and animation methods need onInit to
 * have run, since they use container, containerId and disconnectedIcon.
 */
package com.pelrono.dratanix.components.other;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

/**
 * 控制蓝牙链接状态是否链接状态指示灯(通用组件)
 */

public class JXBleConnectStatusView extends JXBaseConstraintLayout {
    public static final String TAG = JXBleConnectStatusView.class.getSimpleName();
    public ConstraintLayout container;
    public int containerId;
    public ImageView disconnectedIcon,bluetoothIcon;
    public int disconnectedIconId,bluetoothIconId;
    public ValueAnimator animator;

    public JXBleConnectStatusView(@NonNull Context context) {
        super(context);
    }

    public JXBleConnectStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {

        // containerId is read right after ensureViewId, and both icons constrain themselves to
        // that id.
        ViewRotationUtils.ensureViewId(this.container = new ConstraintLayout(getContext()));
        this.containerId = this.container.getId();

        // Constrained on all four sides to viewId with 90% percentages, the container sits
        // centered in this view.
        ConstraintLayout.LayoutParams containerLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        containerLayoutParams.topToTop = viewId;
        containerLayoutParams.bottomToBottom = viewId;
        containerLayoutParams.rightToRight = viewId;
        containerLayoutParams.leftToLeft = viewId;
        containerLayoutParams.matchConstraintPercentHeight = 0.9F;
        containerLayoutParams.matchConstraintPercentWidth = 0.9F;
        addView(this.container, containerLayoutParams);


        // The disconnected icon is added second, so it draws above the Bluetooth icon where the
        // two overlap.
        addBluetoothIcon();   /*添加蓝牙图标*/
        addDisconnectedIcon();   /*添加蓝牙断开图标*/
    }

    public void addBluetoothIcon() {
        this.bluetoothIcon = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(bluetoothIcon);
        this.bluetoothIconId = bluetoothIcon.getId();

        this.bluetoothIcon.setImageResource(R.drawable.bluetooth_icon);

        this.container.addView(this.bluetoothIcon);
        // Top, left and right constraints with no bottom one place the icon at the container's
        // top, centered horizontally, at 90% of the container's width and height.
        ConstraintLayout.LayoutParams sessionStatusLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        sessionStatusLayoutParams.topToTop = containerId;
        sessionStatusLayoutParams.leftToLeft = containerId;
        sessionStatusLayoutParams.rightToRight = containerId;
        sessionStatusLayoutParams.matchConstraintPercentWidth = 0.9F;
        sessionStatusLayoutParams.matchConstraintPercentHeight = 0.9F;
        this.bluetoothIcon.setLayoutParams(sessionStatusLayoutParams);
    }
    public void addDisconnectedIcon() {
        this.disconnectedIcon = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(disconnectedIcon);
        this.disconnectedIconId = disconnectedIcon.getId();

        this.disconnectedIcon.setImageResource(R.drawable.jx_bledisconnected);
        // INVISIBLE keeps the icon's layout space, so showing it later does not shift the
        // Bluetooth icon.
        this.disconnectedIcon.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams sessionStatusLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // With only right and bottom constraints, the icon is pinned to the container's
        // bottom-right corner at half the container's size.
        sessionStatusLayoutParams.rightToRight = sessionStatusLayoutParams.bottomToBottom = containerId;
        sessionStatusLayoutParams.matchConstraintPercentHeight = 0.5F;
        sessionStatusLayoutParams.matchConstraintPercentWidth = 0.5F;
        this.container.addView(this.disconnectedIcon, sessionStatusLayoutParams);
    }
    public void setContainerMargin(int rotation, int degree) {
        // Only rotation is passed on, to ViewRotationUtils.animateRotation for the container.
        ViewRotationUtils.animateRotation(container, rotation);
    }

    public void startAnimating() {
        if (disconnectedIcon.getVisibility() != View.VISIBLE){
            disconnectedIcon.setVisibility(View.VISIBLE);
        }
        // Cancelling the previous animator prevents two update listeners from driving the alpha at
        // once when startAnimating is called again.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE with INFINITE repeats makes alpha rise from 0 to 1 in the first second and fall
        // back in the next, again and again until stopAnimating.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                disconnectedIcon.setAlpha(alpha);
            }
        });

        animator.start();

    }

    public void stopAnimating() {
        if (animator != null) {
            // Nulling the field after end is what makes getIsAnimating report false.
            animator.end();
            animator = null;
        }
        if (disconnectedIcon.getVisibility() != View.INVISIBLE){
            disconnectedIcon.setVisibility(View.INVISIBLE);
        }
    }
    public boolean getIsAnimating(){
      return  (animator != null);
    }

}
