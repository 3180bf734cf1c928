/*
 * Draws a vertical track made of a square thumb icon between two 1dp lines, used by JXFocusView
 * beside its focus frame. setProgress maps 0..1 to a pixel offset and sets it as the upper line's
 * height. The thumb, chained below that line, sits at that offset from the top, and the lower line
 * fills the rest down to the bottom. hideBars and showBars change only the lines' background
 * alpha, so the layout keeps its geometry while the lines vanish or return. setProgress depends on
 * measured heights, so it only places the thumb meaningfully after layout.
 */
package com.pelrono.dratanix.components.camera.focus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

public class JXFocusVerticalSeekBar extends JXBaseConstraintLayout {
    public ImageView thumb;
    public View fillView;
    public View bottomView;


    public JXFocusVerticalSeekBar(Context context) {
        super(context);
    }

    public JXFocusVerticalSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mutate() gives each view its own drawable state, so the alpha change does not reach other
     * drawables built from the same resource. The checks skip redundant alpha writes.
     */
    public void hideBars() {
        if (fillView.getBackground().mutate().getAlpha() != 0)
            fillView.getBackground().mutate().setAlpha(0);
        if (bottomView.getBackground().mutate().getAlpha() != 0)
            bottomView.getBackground().mutate().setAlpha(0);
    }

    public void showBars() {
        if (fillView.getBackground().mutate().getAlpha() != 255)
            fillView.getBackground().mutate().setAlpha(255);
        if (bottomView.getBackground().mutate().getAlpha() != 255)
            bottomView.getBackground().mutate().setAlpha(255);
    }

    /**
     * Clamps to 0..1, then computes y = (height - thumbHeight) * progress. With height 200 and
     * thumb 40, progress 0.25 gives y 40. Before layout both heights are 0, so y is 0.
     */
    public void setProgress(float progress) {
        if (progress < 0)
            progress = 0;
        else if (progress > 1)
            progress = 1;

        int thumbHeight = thumb.getHeight();
        int maxY = this.getHeight() - thumbHeight;

        int y = (int)(maxY * progress);

        // At y 0 the upper line is removed and only the lower one shows. At y equal to maxY the
        // lower line is removed. Any value in between shows both lines.
        if (y == 0) {
            if (fillView.getVisibility() != View.GONE)
                fillView.setVisibility(View.GONE);
            if (bottomView.getVisibility() == View.GONE)
                bottomView.setVisibility(View.VISIBLE);
        } else if (y == maxY) {
            if (fillView.getVisibility() == View.GONE)
                fillView.setVisibility(View.VISIBLE);
            if (bottomView.getVisibility() != View.GONE)
                bottomView.setVisibility(View.GONE);
        } else {
            if (fillView.getVisibility() == View.GONE)
                fillView.setVisibility(View.VISIBLE);
            if (bottomView.getVisibility() == View.GONE)
                bottomView.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams params = fillView.getLayoutParams();
        // The upper line's height equals the thumb's distance from the top.
        params.height = y;

        fillView.setLayoutParams(params);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        this.setEnabled(false);
    }

    @Override
    public void onInit() {
        fillView = new View(getContext());
        ViewRotationUtils.ensureViewId(fillView);
        fillView.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));

        int fillViewId = fillView.getId();

        thumb = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(thumb);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumb.setImageResource(R.drawable.manual_yangguang_select);
        int thumbId = thumb.getId();

        bottomView = new View(getContext());
        ViewRotationUtils.ensureViewId(bottomView);
        bottomView.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));
        int bottomViewId = bottomView.getId();

        // 1dp wide, running from this layout's top down to the thumb's top edge.
        ConstraintLayout.LayoutParams fillViewLp = new ConstraintLayout.LayoutParams(
                (int)(1 * density), 0);
        fillViewLp.topToTop = viewId;
        fillViewLp.leftToLeft = viewId;
        fillViewLp.rightToRight = viewId;
        fillViewLp.bottomToTop = thumbId;
        addView(fillView, fillViewLp);

        ConstraintLayout.LayoutParams thumbLp = new ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        // Width matches the parent, and the height is derived from it so the thumb stays square.
        thumbLp.dimensionRatio = "H,1:1";
        thumbLp.rightToRight = viewId;
        thumbLp.leftToLeft = viewId;
        thumbLp.topToBottom = fillViewId;
        thumbLp.bottomToTop = bottomViewId;
        addView(thumb, thumbLp);

        // 1dp wide, running from the thumb's bottom edge down to this layout's bottom.
        ConstraintLayout.LayoutParams bottomLp = new ConstraintLayout.LayoutParams(
                (int)(1 * density), 0);
        bottomLp.leftToLeft = viewId;
        bottomLp.rightToRight = viewId;
        bottomLp.topToBottom = thumbId;
        bottomLp.bottomToBottom = viewId;
        addView(bottomView, bottomLp);
    }
}
