/*
 * Builds a horizontal strip with a rounded background and two JXIndicatorBtnView handles, one
 * pinned to the left edge and one to the right. The constructor stores the SettingsConfig before
 * calling setupIndicators, because that method reads it at once to size and shape both handles.
 * Each handle gets its own LayoutConfig built from the same settings. The two differ only in the
 * side they attach to and in the value field that picks their rounded corners.
 */
package com.pelrono.dratanix.components.media.audioWave.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.media.audioWave.indicator.indicatorbtn.JXIndicatorBtnView;

import app.view.LayoutConfig;

import config2.SettingsConfig;

public class JXHorizontalAudioWaveIndicatorView extends JXBaseConstraintLayout {
    public static final String TAG = "JXHorizontalAudioWaveIndicatorView";
    public Context context3;
    public SettingsConfig config;

    public JXIndicatorBtnView leftIndicator;
    public JXIndicatorBtnView rightIndicator;

    public JXHorizontalAudioWaveIndicatorView(@NonNull Context context) {
        // The one- and two-argument constructors fall back to a fresh SettingsConfig, so XML
        // inflation gets whatever defaults that class holds.
        this(context, null, new SettingsConfig());
    }

    public JXHorizontalAudioWaveIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, new SettingsConfig());
    }

    public JXHorizontalAudioWaveIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, SettingsConfig config) {
        super(context, attrs);
        this.context3 = context;
        this.config = config;
        setupIndicators();
    }

    public final View createLeftIndicator(ConstraintLayout parent) {
        int parentId = parent.getId();
        LayoutConfig node = new LayoutConfig();
        // maxItems serves as the handle's radius field and again as its width below; pollInterval
        // becomes max, the corner radius JXIndicatorBtnView rounds with, while this handle keeps
        // LayoutConfig's default value.
        node.radius = config.maxItems;
        node.max = config.pollInterval;

        JXIndicatorBtnView btnView = new JXIndicatorBtnView(context3, null, node);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        // The explicit width replaces WRAP_CONTENT, so the handle is exactly maxItems pixels wide
        // and spans the parent's full height through the top and bottom constraints.
        params.width = config.maxItems;

        btnView.setLayoutParams(params);
        btnView.setAnchorId(parentId);
        leftIndicator = btnView;
        return btnView;
    }

    public final View createRightIndicator(ConstraintLayout parent) {
        int parentId = parent.getId();
        LayoutConfig node = new LayoutConfig();
        // A value of 1 makes JXIndicatorBtnView round its right-hand corners instead of its left
        // ones, mirroring the left handle.
        node.value = 1;
        node.radius = config.maxItems;
        node.max = config.pollInterval;

        JXIndicatorBtnView btnView = new JXIndicatorBtnView(context3, null, node);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        params.width = config.maxItems;

        btnView.setLayoutParams(params);
        btnView.setAnchorId(parentId);
        rightIndicator = btnView;
        return btnView;
    }

    public final void setupIndicators() {
        setTransparentRoundedBackground(config.pollInterval, config.retryCount, Color.GREEN);
        // Both handles are created with this layout as parent, so their constraints and anchor ids
        // point at this view's own id; the right one is added second and sits on the right edge.
        addView(createLeftIndicator(this));
        addView(createRightIndicator(this));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        MeasureSpec.getSize(widthMeasureSpec);
    }
}
