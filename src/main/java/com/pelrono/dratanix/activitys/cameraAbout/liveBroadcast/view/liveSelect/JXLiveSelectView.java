/*
 * Lays out, in code, a face-tracking choice box. It has a centred single-line title, a white
 * divider under it, and a panel filling the rest that holds a select icon above a label. Tapping
 * the icon reports the private selected flag to a weakly held listener. That flag is assigned only
 * at its declaration, so each tap reports false.
 */
package com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast.view.liveSelect;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import views.ViewHelper;

/**
 * 直播页 - 人脸跟踪选框
 * 该选框内含有一个标题，一个分割线，一个选择图标和一个提示文本
 * 该类是对人脸跟踪选框的布局
 */
public class JXLiveSelectView extends JXBaseConstraintLayout {
    private boolean selected = false;
    public TextView titleText;
    public ConstraintLayout trackingPanel;
    public TextView trackingLabel;
    public ImageView selectIcon;

    /**
     * Weak, so the listener must be held strongly elsewhere or taps are silently ignored.
     */
    private WeakReference<SelectionListener> listenerRef;

    /**
     * 定义- 回调事件
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean select);
    }

    public JXLiveSelectView(@NonNull Context context) {
        super(context);
    }

    public JXLiveSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        initBaseView();
        titleText = new TextView(getContext());
        ViewHelper.assignId(titleText);
        int titleTextId = titleText.getId();
        titleText.setText(R.string.live_face_pleaseSelect);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(16);
        titleText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        titleText.setSingleLine();
        LayoutParams titleTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleTextParams.topToTop = parentId;
        titleTextParams.rightToRight = parentId;
        titleTextParams.leftToLeft = parentId;
        // Sizes are multiples of onDeviceUpdated cast to int, which truncates. For example, with
        // 2.5 this 8-unit margin becomes 20 pixels.
        titleTextParams.topMargin = (int) (8 * onDeviceUpdated);
        addView(titleText, titleTextParams);

        View lineView = new View(getContext());
        ViewHelper.assignId(lineView);
        int lineViewId = lineView.getId();
        lineView.setBackground(getContext().getResources().getDrawable(R.color.white));
        // -1 is MATCH_PARENT, so the divider spans the full width. Its height, 1 *
        // onDeviceUpdated, truncates to 0 when that value is below 1, and the line then has no
        // height.
        LayoutParams lineViewLayoutParams = new LayoutParams(-1, (int) (1 * onDeviceUpdated));
        lineViewLayoutParams.topToBottom = titleTextId;
        lineViewLayoutParams.topMargin = (int) (8 * onDeviceUpdated);
        lineViewLayoutParams.leftToLeft = parentId;
        lineViewLayoutParams.rightToRight = parentId;
        addView(lineView, lineViewLayoutParams);

        trackingPanel = new ConstraintLayout(getContext());
        ViewHelper.assignId(trackingPanel);
        int trackingPanelId = trackingPanel.getId();
        // MATCH_CONSTRAINT on both axes lets the panel stretch from just below the divider to the
        // bottom of this view.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topToBottom = lineViewId;
        layoutParams.rightToRight = parentId;
        layoutParams.leftToLeft = parentId;
        layoutParams.bottomToBottom = parentId;
        addView(trackingPanel, layoutParams);

        trackingLabel = new TextView(getContext());
        ViewHelper.assignId(trackingLabel);
        int trackingLabelId = trackingLabel.getId();
        trackingLabel.setText(R.string.live_face_ScreenFaceTracking);
        trackingLabel.setTextColor(Color.WHITE);
        trackingLabel.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        LayoutParams trackingLabelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The label is pinned to the panel bottom with a 20-unit bottom margin, leaving the space
        // above it for the icon.
        trackingLabelLayoutParams.bottomToBottom = trackingPanelId;
        trackingLabelLayoutParams.leftToLeft = trackingPanelId;
        trackingLabelLayoutParams.rightToRight = trackingPanelId;
        trackingLabelLayoutParams.topMargin = (int) (5 * onDeviceUpdated);
        trackingLabelLayoutParams.bottomMargin = (int) (20 * onDeviceUpdated);
        trackingPanel.addView(trackingLabel, trackingLabelLayoutParams);

        selectIcon = new ImageView(getContext());
        ViewHelper.assignId(selectIcon);
        selectIcon.setImageResource(R.drawable.tracking_live_selected);
        // Only the icon gets a click listener. The title and label have none.
        selectIcon.setOnClickListener(createClickListener());
        LayoutParams selectIconLayoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        selectIconLayoutParams.leftToLeft = trackingPanelId;
        selectIconLayoutParams.topToTop = trackingPanelId;
        selectIconLayoutParams.rightToRight = trackingPanelId;
        // Asks for half the panel width. Because it is constrained between the panel top and the
        // label top, the icon is centred in the space above the label.
        selectIconLayoutParams.matchConstraintPercentWidth = 0.5f;
        selectIconLayoutParams.bottomToTop = trackingLabelId;

        trackingPanel.addView(selectIcon, selectIconLayoutParams);
    }

    /**
     * 自定义点击事件监听对象
     */
    public final View.OnClickListener createClickListener() {
        // Each call returns a new listener instance. It reads selected at click time rather than
        // capturing its value.
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the callback when no listener was set or it has been collected.
                if (listenerRef == null || listenerRef.get() == null) {
                    return;
                }
                listenerRef.get().onSelectionChanged(selected);
            }
        };
    }

    /**
     * 设置监听对象事件
     */
    public void setListener(SelectionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
}
