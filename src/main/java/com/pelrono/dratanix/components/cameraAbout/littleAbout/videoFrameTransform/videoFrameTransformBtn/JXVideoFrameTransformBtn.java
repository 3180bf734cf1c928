/*
 * Builds a small button whose square frame, aligned to the right, holds an icon for the connected
 * or unconnected state. initViews nests a full-size root layout, then the frame inside it, then
 * the icon inside the frame; each step reads the field set by the step before, so they must run in
 * this order. Callers switch the icon with showConnectedIcon and showUnconnectedIcon and can
 * restyle the frame through setFrameMargin and setBackgroundRadius.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformBtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import drawables.BackgroundFactory;
import views.ViewHelper;

public class JXVideoFrameTransformBtn extends JXBaseConstraintLayout {
    public ConstraintLayout rootLayout;
    public int rootId;
    public JXBaseConstraintLayout frameLayout;
    public ImageView iconView;

    // region Constructor
    public JXVideoFrameTransformBtn(@NonNull Context context) {
        super(context);
    }

    public JXVideoFrameTransformBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    // endregion

    // region Initialization
    @Override
    public void initViews() {
        ConstraintLayout ctrLayout = new ConstraintLayout(getContext());
        ViewHelper.prepare(ctrLayout);
        rootLayout = ctrLayout;

        // The frame's constraints point at rootId, so it is read here before createFrameLayout
        // runs.
        rootId = ctrLayout.getId();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topToTop = layoutParams.bottomToBottom = layoutParams.rightToRight = layoutParams.leftToLeft = parentId;
        addView(ctrLayout, layoutParams);

        createFrameLayout(); 
        createIconView(); 
    }

    public final void createFrameLayout() {
        JXBaseConstraintLayout frame = new JXBaseConstraintLayout(context);
        frameLayout = frame;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The height is 80% of the root and the 1:1 ratio makes the width equal. Top, bottom and
        // right anchors centre the frame vertically at the right edge, so a 50-tall root gives a
        // 40 by 40 frame six scaled units in from the right.
        layoutParams.rightMargin = (int)(6 * onDeviceUpdated);
        layoutParams.rightToRight = layoutParams.topToTop = layoutParams.bottomToBottom = rootId;
        layoutParams.matchConstraintPercentHeight = 0.8f;
        layoutParams.dimensionRatio = "1:1";
        frame.setLayoutParams(layoutParams);
        rootLayout.addView(frame);

        android.graphics.drawable.GradientDrawable bg = 
            BackgroundFactory.createTintedBackground(
                android.graphics.Color.BLACK,
                0, 0, 40, 125
            );
        frame.setBackground(bg);
    }

    public final void createIconView() {
        JXBaseConstraintLayout frame = frameLayout;
        // The icon's constraints point at this id, so frameLayout must already be built.
        int frameId = frame.getId();

        ImageView icon = new ImageView(context);
        ViewHelper.prepare(icon);
        // The button starts in the unconnected state.
        icon.setImageResource(R.drawable.app_to_app_unconnect);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView = icon;

        ConstraintLayout.LayoutParams iconParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The icon is 60% of the frame's width, square and centred in the frame; FIT_CENTER keeps
        // the drawable's proportions inside that box.
        iconParams.matchConstraintPercentWidth = 0.6f;
        iconParams.dimensionRatio = "1:1";
        iconParams.leftToLeft = iconParams.rightToRight = 
        iconParams.topToTop = iconParams.bottomToBottom = frameId;
        icon.setLayoutParams(iconParams);
        frame.addView(icon);
    }

    public void setFrameMargin(int left, int top) {
        if (frameLayout != null) {
            ViewHelper.setSpacing(frameLayout, left);
        }
    }

    public void showUnconnectedIcon() {
        if (iconView != null) {
            iconView.setImageResource(R.drawable.app_to_app_unconnect);
        }
    }

    public void showConnectedIcon() {
        if (iconView != null) {
            iconView.setImageResource(R.drawable.app_to_app_connected);
        }
    }

    /**
     * Rebuilds the frame background with the same arguments as createFrameLayout except the
     * fourth, which is 40 there. frameLayout must already exist.
     */
    public void setBackgroundRadius(int radius) {
        android.graphics.drawable.GradientDrawable bg = 
            BackgroundFactory.createTintedBackground(
                android.graphics.Color.BLACK,
                0, 0, radius, 125
            );
        frameLayout.setBackground(bg);
    }
    // endregion
}
