/*
 * A constraint layout framed by a 4-pixel coloured stroke with no fill: onInit sets a lime frame,
 * and applyRedBorder and applyLimeBorder swap it between red and lime.
 */
package com.pelrono.dratanix.components.camera.tracking.follow;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXTrackingFollowItemView extends JXBaseConstraintLayout {

    public JXTrackingFollowItemView(@NonNull Context context) {
        super(context);
    }

    public JXTrackingFollowItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyRedBorder() {
        // A fresh drawable replaces the background on each call instead of recolouring the old
        // one; the stroke width of 4 is in pixels and does not scale with density.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(4, getResources().getColor(R.color.red));
        setBackground(drawable);
    }


    public void applyLimeBorder() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(4, getResources().getColor(R.color.lime));
        setBackground(drawable);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(4, getResources().getColor(R.color.lime));
        setBackground(drawable);
    }
}
