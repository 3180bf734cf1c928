/*
 * Draws one filter row: a 40dp tall view holding a full-size container and one text label with the
 * filter name. The constructor reads screen density first and then builds the views, because the
 * row height is computed from it. setModel, called from FilterAdapter's binding, sets the name and
 * colors it theme yellow when the item's filter is selected, white otherwise. FilterAdapter
 * attaches its tap listener to the container.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView.filterRecycle;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import filters.FilterItem;
import views.ViewHelper;

public class JXFilterViewItem extends ConstraintLayout {

    public int rootId;
    public ConstraintLayout container;
    public ImageView icon;
    public int iconId;
    public TextView label;
    public int labelId;
    public GradientDrawable background;
    public float density;

    public JXFilterViewItem(@NonNull Context context) {
        super(context);

        // The order matters: buildLayout multiplies by density, which stays 0 until loadDensity
        // runs, and that would give a zero-height row.
        loadDensity();
        buildLayout();
    }

    public final void loadDensity() {
        Context context = getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
    }

    public final void buildLayout() {
        rootId = getId();
        // Children constrain to rootId, so the row needs a real id, and one is generated when none
        // was set.
        if (rootId == View.NO_ID) {
            setId(View.generateViewId());
            rootId = getId();
        }

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        // Converts 40dp to pixels; for example, density 2.75 gives 110.
        layoutParams.height = (int) (40 * density);
        setLayoutParams(layoutParams);

        container = new ConstraintLayout(getContext());
        ViewHelper.assignId(container);
        int containerId = container.getId();
        addView(container);

        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        containerParams.leftToLeft = rootId;
        containerParams.topToTop = rootId;
        containerParams.rightToRight = rootId;
        containerParams.bottomToBottom = rootId;
        container.setLayoutParams(containerParams);

        TextView labelView = new TextView(getContext());
        ViewHelper.assignId(labelView);
        labelView.setTextColor(getResources().getColor(R.color.white));
        labelView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        labelId = labelView.getId();
        label = labelView;
        labelView.setText("00000");
        // The size is in sp, the unit that TextView.setTextSize(float) uses.
        labelView.setTextSize(13);

        ConstraintLayout.LayoutParams labelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        labelParams.leftToLeft = containerId;
        labelParams.topToTop = containerId;
        // The top and bottom constraints together center the label vertically, while the single
        // left constraint keeps it at the container's left edge.
        labelParams.bottomToBottom = containerId;
        container.addView(labelView, labelParams);
    }

    public void setModel(FilterItem model) {
        label.setText(model.name);
        // A null filter shows as unselected white, matching how findSelectedIndex skips such
        // items.
        if (model.filter != null) {
            label.setTextColor(getResources().getColor(model.filter.selected ? R.color.appThemeYellow : R.color.white));
        } else {
            label.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
