/*
 * Builds, in code, a dialog-styled panel with a centred prompt, a white divider and a single
 * option made of an icon above a text label. onInit lays these out top-down, with the option row
 * taking all the height under the divider. A tap on the icon reports the selected flag to a weakly
 * held SelectionListener.
 */
package com.pelrono.dratanix.activitys.cameraPage.liveBroadcast;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import app.util.ViewRotationUtils;

import java.lang.ref.WeakReference;

/**
 * 功能描述: 直播选择视图。
 * 页面用途: 显示“屏幕人脸跟踪”选项入口。
 */
public class JXLiveSelectView extends JXBaseConstraintLayout {
    /**
     * Receives the value of selected whenever the option icon is tapped.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean selected);
    }

    public TextView hintText;
    public ConstraintLayout trackingRow;
    public TextView trackingLabel;
    public ImageView trackingIcon;
    /**
     * Held weakly, so the host must keep its own strong reference; taps are ignored while it is
     * unset or collected.
     */
    public WeakReference<SelectionListener> listenerRef = null;
    /**
     * Passed as-is to onSelectionChanged. No code in this class changes it from false, so the
     * reported value is whatever outside code has assigned.
     */
    public boolean selected = false;

    public JXLiveSelectView(@NonNull Context context) {
        super(context);
    }

    public JXLiveSelectView(@NonNull Context context, @Nullable AttributeSet set) {
        super(context, set);
    }

    // 构建提示标题、分隔线和人脸跟踪选项
    @Override
    public void onInit() {
        applyDefaultDialogStyle();
        ViewRotationUtils.ensureViewId(hintText = new TextView(getContext()));
        // Read right after ensureViewId because the divider below anchors its top to this id.
        int textId = hintText.getId();
        hintText.setText(R.string.live_face_pleaseSelect);
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(16);
        hintText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        hintText.setSingleLine();
        ConstraintLayout.LayoutParams tp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tp.topMargin = (int) (density * 8);
        tp.startToStart = JXLiveSelectView.this.viewId;
        tp.endToEnd = JXLiveSelectView.this.viewId;
        tp.topToTop = JXLiveSelectView.this.viewId;
        JXLiveSelectView.this.addView(hintText, tp);
        View hLine = new View(getContext());
        ViewRotationUtils.ensureViewId(hLine);
        hLine.setBackground(JXLiveSelectView.this.getContext().getResources().getDrawable(R.color.white));
        int hLineId = hLine.getId();
        ConstraintLayout.LayoutParams hLineParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (density * 1));
        hLineParams.topMargin = (int) (density * 8);
        hLineParams.topToBottom = textId;
        hLineParams.startToStart = hLineParams.endToEnd = JXLiveSelectView.this.viewId;
        JXLiveSelectView.this.addView(hLine, hLineParams);

        ViewRotationUtils.ensureViewId(trackingRow = new ConstraintLayout(getContext()));
        int trackingRowId = trackingRow.getId();
        // 0 by 0 with all four sides constrained makes the row fill everything below the divider.
        ConstraintLayout.LayoutParams trp = new ConstraintLayout.LayoutParams(0, 0);
        trp.startToStart = trp.endToEnd = trp.bottomToBottom = JXLiveSelectView.this.viewId;
        trp.topToBottom = hLineId;
        JXLiveSelectView.this.addView(trackingRow, trp);

        ViewRotationUtils.ensureViewId(trackingLabel = new TextView(getContext()));
        int trackingLabelId = trackingLabel.getId();
        trackingLabel.setText(R.string.live_face_ScreenFaceTracking);
        trackingLabel.setTextColor(Color.WHITE);
        trackingLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        ConstraintLayout.LayoutParams lrp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label is pinned to the row bottom with a 20dp bottom margin (40 pixels at density
        // 2.0), and the icon stacks above it.
        lrp.bottomToBottom = lrp.startToStart = lrp.endToEnd = trackingRowId;
        lrp.topMargin = (int) (5 * density);
        lrp.bottomMargin = (int) (20 * density);
        trackingRow.addView(trackingLabel, lrp);

        ViewRotationUtils.ensureViewId(trackingIcon = new ImageView(getContext()));
        trackingIcon.setImageResource(R.drawable.tracking_live_selected);
        trackingIcon.setOnClickListener(createClickListener());
        // Width 0 at 0.5 percent, centred horizontally and held vertically between the row top and
        // the label top, so the icon sits above the label.
        ConstraintLayout.LayoutParams ip = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        ip.matchConstraintPercentWidth = 0.5f;
        ip.startToStart = ip.endToEnd = ip.topToTop = trackingRowId;
        ip.bottomToTop = trackingLabelId;
        trackingRow.addView(trackingIcon, ip);
    }

    /**
     * Returns a new listener on each call. It reads listenerRef and selected at tap time, so a
     * later setListener still takes effect for the icon wired in onInit.
     */
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onSelectionChanged(selected);
                }
            }
        };
    }

    public void setListener(SelectionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
}
