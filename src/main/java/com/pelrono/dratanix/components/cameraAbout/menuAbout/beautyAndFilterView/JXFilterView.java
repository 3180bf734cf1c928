/*
 * Builds the filter panel: a bordered header row with three filter-type labels (VSO, INS and
 * original) above a JXFilterSelectView list, and turns taps on them into FilterListener callbacks.
 * A label tap first updates which label is highlighted through selectFilter, then calls the
 * callback for that type. Picks in the list arrive through onFilterSelected and are forwarded as
 * onFilterItemSelected. onParamsChanged and setFilterList push outside state in, and they only
 * change the highlight or the list content, without calling the listener.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView.filterRecycle.JXFilterSelectView;

import effect.EffectSnapshot;

import views.ViewHelper;

import filter.FilterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXFilterView extends JXBaseConstraintLayout implements
        JXFilterSelectView.OnFilterSelectListener {

    public static final String TAG = "JXFilterView";

    /**
     * The first three callbacks correspond to the label filterType codes 2 (VSO), 3 (INS) and 1
     * (original); the last one reports a pick in the filter list.
     */
    public interface FilterListener {
        void onVsoSelected();
        void onInsSelected();
        void onOriginalSelected();
        void onFilterItemSelected(int filterType, FilterItem item);
    }

    /**
     * Weak like the beauty panel's listener: the caller must hold its own reference or the
     * callbacks stop.
     */
    public WeakReference<FilterListener> listenerRef;
    public JXBeautyTextView originalLabel;
    public JXBeautyTextView insLabel;
    public JXBeautyTextView vsoLabel;
    public JXFilterSelectView filterSelectView;
    /**
     * Kept as a field but only applied to the header row in buildLayout.
     */
    public GradientDrawable backgroundDrawable;

    public JXFilterView(@NonNull Context context) {
        super(context);
    }

    public JXFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initBase() {
        super.initBase();
    }

    /**
     * Lays out a header row at the top that is 10% of the height and the full width, and a list
     * area anchored to the bottom at 85% height and 90% width, with small top and left margins.
     */
    @Override
    public void buildLayout() {
        backgroundDrawable = new GradientDrawable();
        // Corner radius and stroke width are multiplied by onDeviceUpdated, unlike the fixed pixel
        // values used for the beauty panel's switch track.
        backgroundDrawable.setCornerRadius(20 * onDeviceUpdated);
        backgroundDrawable.setStroke((int) (1 * onDeviceUpdated),getResources().getColor(R.color.appThemeYellow));
        ConstraintLayout parentLayout = new ConstraintLayout(getContext());
        ViewHelper.assignViewId(parentLayout);
        int aaa = parentLayout.getId();
        this.addView(parentLayout);
        LayoutParams parentLay = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        parentLay.leftToLeft = parentId;
        parentLay.topToTop = parentId;
        parentLay.bottomToBottom = parentId;
        parentLay.rightToRight = parentId;
        parentLayout.setLayoutParams(parentLay);



        ConstraintLayout filterImgLayout = new ConstraintLayout(getContext());
        ViewHelper.assignViewId(filterImgLayout);
        int bbb = filterImgLayout.getId();
        filterImgLayout.setBackground(backgroundDrawable);
        ConstraintLayout.LayoutParams filterImgLay = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        filterImgLay.leftToLeft = aaa;
        filterImgLay.topToTop = aaa;
        filterImgLay.rightToRight = aaa;
        filterImgLay.matchConstraintPercentHeight = 0.1f;
        filterImgLay.matchConstraintPercentWidth = 1.0f;
        parentLayout.addView(filterImgLayout,filterImgLay);


        ConstraintLayout filterLayout = new ConstraintLayout(getContext());
        ViewHelper.assignViewId(filterLayout);
        int ddd = filterLayout.getId();
        ConstraintLayout.LayoutParams filterLay = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        filterLay.leftToLeft = aaa;
        filterLay.bottomToBottom = aaa;
        filterLay.rightToRight = aaa;
        filterLay.topMargin = (int) (12 * onDeviceUpdated);
        filterLay.leftMargin = (int) (8 * onDeviceUpdated);
        filterLay.matchConstraintPercentHeight = 0.85f;
        filterLay.matchConstraintPercentWidth = 0.9f;
        parentLayout.addView(filterLayout,filterLay);


        vsoLabel = new JXBeautyTextView(getContext());
        ViewHelper.assignViewId(vsoLabel);
        // filterType codes decide both which callback a tap fires and which label selectFilter
        // highlights, so each label's code must be unique.
        vsoLabel.filterType = 2;
        int vsoImgId = vsoLabel.getId();
        vsoLabel.setText("VSO");
        vsoLabel.setTextSize(12);
        vsoLabel.setSingleLine();
        vsoLabel.setTextColor(getResources().getColor(R.color.appThemeYellow));
        // VSO starts as the highlighted label and is given the theme yellow, while the other two
        // start white and unselected.
        vsoLabel.setSelectedState(true);
        vsoLabel.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        ConstraintLayout.LayoutParams vsoLabelLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        vsoLabelLp.leftToLeft = bbb;
        vsoLabelLp.bottomToBottom = bbb;
        vsoLabelLp.topToTop = bbb;
        vsoLabelLp.leftMargin = (int) (40 * onDeviceUpdated);
        vsoLabelLp.matchConstraintPercentWidth = 0.2f;
        filterImgLayout.addView(vsoLabel,vsoLabelLp);
        vsoLabel.setOnClickListener(createFilterClickListener());

        insLabel = new JXBeautyTextView(getContext());
        ViewHelper.assignViewId(insLabel);
        insLabel.filterType = 3;
        int insImgId = insLabel.getId();
        insLabel.setText("INS");
        insLabel.setTextSize(12);
        insLabel.setSingleLine();
        insLabel.setTextColor(getResources().getColor(R.color.white));
        insLabel.setSelectedState(false);
        insLabel.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        ConstraintLayout.LayoutParams insLabelLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        // The labels chain left to right, VSO, INS, original, each one anchored to the previous
        // label's id, so that id must be read before the next label is built.
        insLabelLp.leftToRight = vsoImgId;
        insLabelLp.bottomToBottom = bbb;
        insLabelLp.topToTop = bbb;
        insLabelLp.leftMargin = (int) (12 * onDeviceUpdated);
        insLabelLp.matchConstraintPercentWidth = 0.2f;
        filterImgLayout.addView(insLabel,insLabelLp);
        insLabel.setOnClickListener(createFilterClickListener());

        JXBeautyTextView originalImg = new JXBeautyTextView(getContext());
        ViewHelper.assignViewId(originalImg);
        originalImg.filterType = 1;
        originalImg.setText(R.string.beautyView_originalImg);
        originalImg.setTextSize(12);
        originalImg.setSingleLine();
        originalImg.setTextColor(getResources().getColor(R.color.white));
        originalImg.setSelectedState(false);
        originalImg.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        originalLabel = originalImg;
        ConstraintLayout.LayoutParams originalImgLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        originalImgLp.leftToRight = insImgId;
        originalImgLp.bottomToBottom = bbb;
        originalImgLp.topToTop = bbb;
        originalImgLp.leftMargin = (int) (12 * onDeviceUpdated);
        originalImgLp.matchConstraintPercentWidth = 0.2f;
        filterImgLayout.addView(originalImg,originalImgLp);
        originalImg.setOnClickListener(createFilterClickListener());

        filterSelectView = new JXFilterSelectView(getContext());
        // Registers this panel as the list's selection listener, which is how list picks reach
        // onFilterSelected.
        filterSelectView.setSelectListener(this);
        ConstraintLayout.LayoutParams filterSelectViewLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        filterSelectViewLp.bottomToBottom = ddd;
        filterSelectViewLp.topToTop = ddd;
        filterSelectViewLp.rightToRight = ddd;
        filterSelectViewLp.leftToLeft = ddd;

        // Fills the whole list area, so any sizing change belongs on that area's layout params
        // rather than here.
        filterSelectViewLp.matchConstraintPercentWidth = 1.0f;
        filterSelectViewLp.matchConstraintPercentHeight = 1.0f;


        filterLayout.addView(filterSelectView,filterSelectViewLp);

    }

    /**
     * The list's index is passed through as the first argument, so the listener receives the list
     * position in the parameter declared as filterType.
     */
    @Override
    public void onFilterSelected(int index, FilterItem item) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onFilterItemSelected(index, item);
        }
    }

    /**
     * 点击过滤器图片，更改选中状态
     */
    public final View.OnClickListener createFilterClickListener() {
        // Highlights the tapped label first and then fires the matching callback; a filterType
        // other than 1, 2 or 3 fires nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only valid for JXBeautyTextView labels; attaching this listener to any other
                // view would throw ClassCastException.
                JXBeautyTextView image = (JXBeautyTextView) v;
                int filterType = image.getFilterType();
                selectFilter(filterType);
                if (filterType == 2) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onVsoSelected();
                    }
                } else if (filterType == 3) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onInsSelected();
                    }
                } else if (filterType == 1) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onOriginalSelected();
                    }
                }
            }
        };
        return listener;
    }

    /**
     * 更改滤镜标签的选中状态
     * @param filterType 滤镜类型常量
     */
    public final void selectFilter(int filterType) {

        // Exactly the label whose code matches is selected and the others are cleared; an unknown
        // code leaves no label selected.
        vsoLabel.setSelecting(filterType == vsoLabel.filterType);
        insLabel.setSelecting(filterType == insLabel.filterType);
        originalLabel.setSelecting(filterType == originalLabel.filterType);
    }

    /**
     * Ignored while filterSelectView is still null, that is before buildLayout has created it.
     */
    public void setFilterList(ArrayList<FilterItem> lists) {
        if (filterSelectView != null ) {
            filterSelectView.updateFilters(lists);
        }

    }

    /**
     * Only moves the highlight to params.mode; it fires no FilterListener callbacks, so applying a
     * snapshot does not echo back as user input.
     */
    public void onParamsChanged(EffectSnapshot params) {
        selectFilter(params.mode);
    }

    /**
     * Replaces any earlier listener with a new weak reference to this one.
     */
    public void setListener(FilterListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

}
