/*
 * Draws a vertical slider inside its parent: a 1dp line, a 16dp sun icon below it, and a second
 * 1dp line from the icon to the bottom. setProgress sets the height of the upper line, which
 * pushes the icon down and shortens the lower line. The other methods toggle the alpha of the
 * lines and the icon without changing layout, so progress still applies while the bars are hidden.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.focusView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.buffer.ViewUtils;

public class JXFocusExposureSlider extends JXBaseConstraintLayout {

    @Override
    public void initData() {
        super.initData();
        // Clears only this container's enabled flag; children keep their own.
        setEnabled(false);
    }
    public View fillView;
    public View trackView;
    public ImageView iconView;

    public JXFocusExposureSlider(Context context) {
        super(context);
    }

    public JXFocusExposureSlider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews() {
        fillView = new View(getContext());
        ViewUtils.generateId(fillView);
        fillView.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));
        int fillViewId = fillView.getId();

        iconView = new ImageView(getContext());
        ViewUtils.generateId(iconView);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageResource(R.drawable.manual_yangguang_select);
        int iconViewId = iconView.getId();

        trackView = new View(getContext());
        ViewUtils.generateId(trackView);
        trackView.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));

        // The width is 1dp and the height is 0, meaning match-constraint, until setProgress
        // assigns a pixel height.
        ConstraintLayout.LayoutParams fillPara = new ConstraintLayout.LayoutParams((int)(1 * density), 0);
        fillPara.topToTop = parentId;
        fillPara.leftToLeft = parentId;
        fillPara.rightToRight = parentId;
        // The fill line and the icon reference each other (fill bottom to icon top, icon top to
        // fill bottom), so the icon's vertical position follows the fill's bottom edge.
        fillPara.bottomToTop = iconViewId;
        addView(fillView, fillPara);

        // At density 3.0 the icon is 48 px square.
        int iconSize = (int)(16 * density);
        ConstraintLayout.LayoutParams iconPara = new ConstraintLayout.LayoutParams(iconSize, iconSize);
        iconPara.rightToRight = parentId;
        iconPara.leftToLeft = parentId;
        iconPara.topToBottom = fillViewId;
        addView(iconView, iconPara);

        // The track spans from the icon's bottom to the parent's bottom, so it gets shorter as the
        // fill grows.
        ConstraintLayout.LayoutParams trackPara = new ConstraintLayout.LayoutParams((int)(1 * density), 0);
        trackPara.leftToLeft = parentId;
        trackPara.rightToRight = parentId;
        trackPara.topToBottom = iconViewId;
        trackPara.bottomToBottom = parentId;
        addView(trackView, trackPara);
    }

    /**
     * Values outside 0..1 are clamped. NaN passes both checks and casts to a height of 0.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }

        // Only the space not taken by the icon is scaled. Example: view 300 px, icon 48 px,
        // progress 0.5 gives (int)(0.5 × 252) = 126 px. Before layout, both heights are 0, so the
        // result is 0.
        int distance = getHeight() - iconView.getHeight();
        int viewHeight = (int) (progress * distance);
        ViewGroup.LayoutParams fillViewPara = fillView.getLayoutParams();
        fillViewPara.height = viewHeight;
        fillView.setLayoutParams(fillViewPara);
    }

    /**
     * The alpha checks skip redundant setAlpha calls. The icon is left untouched.
     */
    public void hideBars() {
        if (fillView.getAlpha() != 0) {
            fillView.setAlpha(0);
        }

        if (trackView.getAlpha() != 0) {
            trackView.setAlpha(0);
        }
    }

    public void showBars() {
        if (fillView.getAlpha() != 1) {
            fillView.setAlpha(1);
        }

        if (trackView.getAlpha() != 1) {
            trackView.setAlpha(1);
        }
    }

    /**
     * Only the icon is dimmed, to half opacity; restoreIcon returns it to full opacity.
     */
    public void dimIcon() {
        if (iconView.getAlpha() != 0.5f) {
            iconView.setAlpha(0.5f);
        }
    }

    public void restoreIcon() {
        if (iconView.getAlpha() != 1) {
            iconView.setAlpha(1);
        }
    }
}
