/*
 * Builds one filter row entirely in code: 40dp high and full width, with a full-size inner
 * container holding a single label. The label is vertically centred against the left edge.
 * setModel shows the model's title and colours it appThemeYellow when its config is dirty and
 * white otherwise, the same dirty test FilterAdapter uses to find the selected row. FilterAdapter
 * attaches click handling to the container rather than to the row itself. initDensity must run
 * before initViews because the row height is computed from density.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter.filterRecycle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import app.photo.TaskInfo;
import app.util.ViewRotationUtils;

public class JXFilterViewItem extends ConstraintLayout {
    public int rootId;
    public ConstraintLayout container;
    public TextView label;
    public ImageView icon;

    public int labelId;

    public GradientDrawable background;

    public int tintColor;

    public float density;

    public JXFilterViewItem(@NonNull Context context) {
        super(context);

        initDensity();
        initViews();
    }

    /**
     * A null config falls back to white, the same as a clean config.
     */
    public void setModel(TaskInfo model) {
        label.setText(model.title);
        if (model.config != null)
            label.setTextColor(model.config.dirty ?
                    getResources().getColor(R.color.appThemeYellow) :
                    getResources().getColor(R.color.white));
        else
            label.setTextColor(getResources().getColor(R.color.white));
    }

    public final void initDensity() {
        Resources res = getContext().getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        density = displayMetrics.density;
    }

    public final void initViews() {
        rootId = getId();
        // A real id is needed because the container's constraints reference this view by id.
        if (rootId == View.NO_ID) {
            setId(View.generateViewId());
            rootId = getId();
        }

        // Base Size
        ViewGroup.LayoutParams baseLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        // 40 density-independent pixels, for example 120px at density 3.0.
        baseLp.height = (int)(density * 40);
        setLayoutParams(baseLp);

        container = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(container);
        int containerId = container.getId();
        addView(container);

        ConstraintLayout.LayoutParams containerLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        containerLp.topToTop = rootId;
        containerLp.bottomToBottom = rootId;
        containerLp.rightToRight = rootId;
        containerLp.leftToLeft = rootId;
        container.setLayoutParams(containerLp);

        // Label layer

        TextView newTv = new TextView(getContext());
        ViewRotationUtils.ensureViewId(newTv);

        newTv.setTextColor(getResources().getColor(R.color.white));
        newTv.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        labelId = newTv.getId();
        label = newTv;

        label.setText("00000");
        // TextView.setTextSize(float) takes scaled pixels, so the label follows the user's font
        // scale.
        label.setTextSize(13);

        ConstraintLayout.LayoutParams labelLp = new ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Only top, bottom and left are constrained, so the label hugs the container's left edge
        // and is centred vertically.
        labelLp.topToTop = containerId;
        labelLp.bottomToBottom = containerId;
        labelLp.leftToLeft = containerId;
        container.addView(newTv, labelLp);
    }
}
