/*
 * Builds a filter panel with a bordered strip of three filter-group labels above a scrollable
 * filter picker, and relays selections to a listener. Clicking a label reads its filter type (2, 3
 * or 1), highlights only the label with that type, and calls the matching listener method. Item
 * picks from the JXFilterSelectView are forwarded through onFilterSelected. setFilterParams and
 * setFilterItems push state in from outside without notifying the listener, and both depend on
 * onInit having built the views.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.camera.settings.SettingsSnapshot;
import app.photo.TaskInfo;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.beautyAndFilter.filterRecycle.JXFilterSelectView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXFilterView extends JXBaseConstraintLayout  implements JXFilterSelectView.OnFilterSelectListener {
    public static final String TAG = "JXFilterView";
    public GradientDrawable backgroundDrawable;
    public JXBeautyTextView vsoFilterLabel;
    public JXBeautyTextView insFilterLabel;
    public JXBeautyTextView originalFilterLabel;

    public JXFilterSelectView filterSelectView;
    /**
     * Held weakly, so callbacks stop quietly if the caller drops its own reference to the
     * listener.
     */
    public WeakReference<FilterChangeListener> listener;

    public JXFilterView(@NonNull Context context) {
        super(context);
    }

    public JXFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared by all three labels. The cast holds because this listener is attached only to
     * JXBeautyTextView labels.
     */
    public final View.OnClickListener createFilterClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = ((JXBeautyTextView)v).getFilterType();
                updateFilterLabels(type);
                // The highlight is updated before the callback, and a type outside 1 to 3 only
                // clears all highlights.
                if (type == 2 && listener != null && listener.get() != null) {
                    listener.get().onSecondFilterSelected();
                } else if (type == 3 && listener != null && listener.get() != null){
                    listener.get().onThirdFilterSelected();
                } else if (type == 1) {
                    if (listener != null && listener.get() != null){
                        listener.get().onFirstFilterSelected();
                    }
                }
            }
        };
    }

    /**
     * Exactly one label is selected when type is 1, 2 or 3. Any other value deselects all three.
     */
    public final void updateFilterLabels(int type) {
        vsoFilterLabel.applySelection(type == vsoFilterLabel.filterType);
        insFilterLabel.applySelection(type == insFilterLabel.filterType);
        originalFilterLabel.applySelection(type  == originalFilterLabel.filterType);
    }

    public interface FilterChangeListener {
        void onFilterItemSelected(int position, TaskInfo appliedTask);
        void onFirstFilterSelected();
        void onSecondFilterSelected();
        void onThirdFilterSelected();
    }

    /**
     * If called before onInit has created the picker, the items are dropped and not kept for
     * later.
     */
    public void setFilterItems(ArrayList<TaskInfo> items) {
        if (filterSelectView != null) {
            filterSelectView.updateItems(items);
        }
    }

    /**
     * Only the highlight changes here; no listener method is called for the snapshot's mode.
     */
    public void setFilterParams(SettingsSnapshot s) {
        updateFilterLabels(s.mode);
    }

    public void setListener(FilterChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Called by the picker, which onInit registers this view with, and passes position and item
     * through unchanged.
     */
    @Override
    public void onFilterSelected(int position, TaskInfo selectedFilter) {
        if (listener != null && listener.get() != null) {
            listener.get().onFilterItemSelected(position, selectedFilter);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        // Rounded yellow 1 dp border with a 20 dp radius, used only as the label strip's
        // background.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(20 * density);
        backgroundDrawable.setStroke((int)(1 * density), getResources().getColor(R.color.appThemeYellow));

        ConstraintLayout root = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(root);
        int rootId = root.getId();
        addView(root);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootParams.leftToLeft = viewId;
        rootParams.topToTop = viewId;
        rootParams.bottomToBottom = viewId;
        rootParams.rightToRight = viewId;
        root.setLayoutParams(rootParams);

        // The label strip spans the full width and takes 10% of the height at the top of the root.
        ConstraintLayout filterIndicator = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(filterIndicator);
        int filterIndicatorId = filterIndicator.getId();
        filterIndicator.setBackground(backgroundDrawable);
        LayoutParams filterIndicatorParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        filterIndicatorParams.matchConstraintPercentHeight = 0.1f;
        filterIndicatorParams.matchConstraintPercentWidth = 1.0f;
        filterIndicatorParams.leftToLeft = rootId;
        filterIndicatorParams.topToTop = rootId;
        filterIndicatorParams.rightToRight = rootId;
        root.addView(filterIndicator, filterIndicatorParams);

        // The picker area takes 85% of the height and 90% of the width, anchored to the root's
        // bottom with an 8 dp left margin.
        ConstraintLayout filter = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(filter);
        int filterId = filter.getId();
        LayoutParams filterParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        filterParams.matchConstraintPercentHeight = 0.85f;
        filterParams.matchConstraintPercentWidth = 0.9f;
        filterParams.leftToLeft = rootId;
        filterParams.rightToRight = rootId;
        filterParams.bottomToBottom = rootId;
        filterParams.leftMargin = (int)(8 * density);
        filterParams.topMargin = (int)(12 * density);
        root.addView(filter, filterParams);

        vsoFilterLabel = new JXBeautyTextView(getContext());
        ViewRotationUtils.ensureViewId(vsoFilterLabel);
        // Type 2 matches onSecondFilterSelected, and the INS label (3) and the original label (1)
        // follow the same mapping in the click listener.
        vsoFilterLabel.filterType = 2;
        int vsoFilterLabelId = vsoFilterLabel.getId();
        vsoFilterLabel.setText("VSO");
        vsoFilterLabel.setTextSize(12);
        vsoFilterLabel.setSingleLine();
        vsoFilterLabel.setTextColor(getResources().getColor(R.color.appThemeYellow));
        // This label starts yellow and selected, so the initial highlight matches type 2 until
        // setFilterParams or a click changes it.
        vsoFilterLabel.setSelecting(true);
        vsoFilterLabel.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        LayoutParams vsoFilterLabelParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        vsoFilterLabelParams.matchConstraintPercentWidth = 0.2f;
        vsoFilterLabelParams.leftToLeft = filterIndicatorId;
        vsoFilterLabelParams.topToTop = filterIndicatorId;
        vsoFilterLabelParams.bottomToBottom = filterIndicatorId;
        // The three labels each take 20% of the strip width and are chained left to right. The
        // first sits 40 dp from the strip's left edge, and each next one sits 12 dp after the one
        // before.
        vsoFilterLabelParams.leftMargin = (int)(40 * density);
        filterIndicator.addView(vsoFilterLabel, vsoFilterLabelParams);
        vsoFilterLabel.setOnClickListener(createFilterClickListener());

        insFilterLabel = new JXBeautyTextView(getContext());
        ViewRotationUtils.ensureViewId(insFilterLabel);
        insFilterLabel.filterType = 3;
        int insFilterLabelId = insFilterLabel.getId();
        insFilterLabel.setText("INS");
        insFilterLabel.setTextSize(12);
        insFilterLabel.setSingleLine();
        insFilterLabel.setTextColor(getResources().getColor(R.color.white));
        insFilterLabel.setSelecting(false);
        insFilterLabel.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        LayoutParams insFilterLabelParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        insFilterLabelParams.matchConstraintPercentWidth = 0.2f;
        insFilterLabelParams.topToTop = filterIndicatorId;
        insFilterLabelParams.leftToRight = vsoFilterLabelId;
        insFilterLabelParams.bottomToBottom = filterIndicatorId;
        insFilterLabelParams.leftMargin = (int)(12 * density);
        filterIndicator.addView(insFilterLabel, insFilterLabelParams);
        insFilterLabel.setOnClickListener(createFilterClickListener());

        originalFilterLabel = new JXBeautyTextView(getContext());
        ViewRotationUtils.ensureViewId(originalFilterLabel);
        originalFilterLabel.filterType = 1;
        originalFilterLabel.setText(R.string.beautyView_originalImg);
        originalFilterLabel.setTextSize(12);
        originalFilterLabel.setSingleLine();
        originalFilterLabel.setTextColor(getResources().getColor(R.color.white));
        originalFilterLabel.setSelecting(false);
        originalFilterLabel.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        LayoutParams originalLabelParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        originalLabelParams.matchConstraintPercentWidth = 0.2f;
        originalLabelParams.topToTop = filterIndicatorId;
        originalLabelParams.leftToRight = insFilterLabelId;
        originalLabelParams.bottomToBottom = filterIndicatorId;
        originalLabelParams.leftMargin = (int)(12 * density);
        filterIndicator.addView(originalFilterLabel, originalLabelParams);
        originalFilterLabel.setOnClickListener(createFilterClickListener());

        // The picker fills the whole picker area and reports item taps back to this view.
        filterSelectView  = new JXFilterSelectView(getContext());
        filterSelectView.setListener(this);
        LayoutParams filterSelectViewParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        filterSelectViewParams.matchConstraintPercentHeight = 1.0f;
        filterSelectViewParams.matchConstraintPercentWidth = 1.0f;
        filterSelectViewParams.leftToLeft = filterId;
        filterSelectViewParams.rightToRight = filterId;
        filterSelectViewParams.topToTop = filterId;
        filterSelectViewParams.bottomToBottom = filterId;
        filter.addView(filterSelectView, filterSelectViewParams);
    }
}
