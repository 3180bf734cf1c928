/*
 * Builds a pair of trim handles on this constraint layout: a start handle pinned to the left edge
 * and an end handle pinned to the right edge. Each handle is a JXIndicatorBtnView that is
 * config.size pixels wide and as tall as this view. The constructor stores the IndicatorConfig and
 * then calls addIndicators, so config must be set before the handles are built. Each create method
 * fills a fresh ProgressStyle from the config and keeps the handle it returns in startIndicator or
 * endIndicator.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.style5.ProgressStyle;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave.indicator.indicatorbtn.JXIndicatorBtnView;

import config.IndicatorConfig;

public class JXHorizontalAudioWaveIndicatorView extends JXBaseConstraintLayout {
    public static final String TAG = JXHorizontalAudioWaveIndicatorView.class.getSimpleName();

    public Context context;
    public JXIndicatorBtnView startIndicator;
    public JXIndicatorBtnView endIndicator;

    /**
     * Read only while the handles are built during construction, so replacing it later leaves the
     * existing handles unchanged.
     */
    public IndicatorConfig config;


    public JXHorizontalAudioWaveIndicatorView(@NonNull Context context) {
        this(context, null, new IndicatorConfig());
    }

    public JXHorizontalAudioWaveIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, new IndicatorConfig());
    }

    public JXHorizontalAudioWaveIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, IndicatorConfig config) {
        super(context, attrs);
        this.context = context;
        this.config = config;
        addIndicators();
    }

    public final View createStartIndicator(ConstraintLayout layout) {
        int parentId = layout.getId();

        // Unlike the end handle, offsetX is not set here, and the button view rounds its left
        // corners only when offsetX is 0.
        ProgressStyle indicatorStyle = new ProgressStyle();
        indicatorStyle.height = config.size;
        indicatorStyle.barWidth = config.barWidth;

        JXIndicatorBtnView indicatorView = new JXIndicatorBtnView(context, null, indicatorStyle);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        // This width replaces the WRAP_CONTENT given to the constructor, so the handle is exactly
        // config.size pixels wide, while MATCH_PARENT keeps it full height.
        layoutParams.width = config.size;

        indicatorView.setLayoutParams(layoutParams);
        indicatorView.setAnchorId(parentId);

        this.startIndicator = indicatorView;
        return indicatorView;
    }

    public final View createEndIndicator(ConstraintLayout layout) {
        int parentId = layout.getId();

        ProgressStyle indicatorStyle = new ProgressStyle();
        // Any non-zero offsetX makes the button view round its right corners instead of its left,
        // so the end handle mirrors the start handle.
        indicatorStyle.offsetX = 1;
        indicatorStyle.height = config.size;
        indicatorStyle.barWidth = config.barWidth;

        JXIndicatorBtnView indicatorView = new JXIndicatorBtnView(context, null, indicatorStyle);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        layoutParams.width = config.size;

        indicatorView.setLayoutParams(layoutParams);
        indicatorView.setAnchorId(parentId);

        this.endIndicator = indicatorView;
        return indicatorView;
    }

    public final void addIndicators() {

        applyIndicatorStyle(config.barWidth, config.color, 0xFF00FF00);

        // The start handle is added before the end handle, so the end handle draws on top wherever
        // the two overlap.
        addView(createStartIndicator(this));
        addView(createEndIndicator(this));
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
    }


}
