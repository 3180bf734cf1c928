/*
 * Builds a camera-menu panel with two text tabs in a left column and, in a right column, a beauty
 * view stacked over a filter view, of which only one is visible at a time. Tab clicks, slider
 * callbacks and filter callbacks each take a snapshot from the shared EffectConfig singleton,
 * change a field and apply it back, often followed by notifyChanged with a type code.
 * updateFromSnapshot runs the other way, pushing a stored snapshot into the tabs, filter lists and
 * child views. computeSizes must run before buildLayout and buildConstraints, which read panelSize
 * and the two heights. setParentLayout must be called before applyLayoutMode, which rotates the
 * content and swaps constraint sets on this view and its parent.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import effect.EffectConfig;
import effect.EffectSnapshot;
import filter.CustomFilter;
import filter.FilterItemLists;
import filterlist.FilterItem;
import transition.PanelTransition;
import views.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Acts as the listener for both child views, so every slider and filter event they raise lands in
 * the callbacks below.
 */
public class JXBeautyAndFilterView extends JXBaseConstraintLayout implements JXBeautyView.BeautyListener,
        JXFilterView.FilterListener {

    public static final String TAG = JXBeautyAndFilterView.class.getSimpleName();

    /**
     * Tab codes stored in each tab's beautyOrFilterType and compared in the click listener;
     * FILTER_TAB is also the case that sets the snapshot's flipped to true.
     */
    public static final int BEAUTY_TAB = 0;
    public static final int FILTER_TAB = 1;

    public JXBeautyTextView beautyTab;
    public JXBeautyTextView filterTab;
    /**
     * Reused by buildConstraints on every call; only the content layout's entry is cleared and
     * rebuilt, so entries for other ids persist.
     */
    public ConstraintSet defaultConstraints = new ConstraintSet();
    /**
     * Both sets are replaced by clones of the parent layout in setParentLayout; the landscape set
     * also gets this view's height overridden each time a sideways mode is applied.
     */
    public ConstraintSet landscapeConstraints = new ConstraintSet();
    public ConstraintSet portraitConstraints = new ConstraintSet();
    public float landscapeHeight;
    public float portraitHeight;
    public float panelSize;
    public ConstraintLayout contentLayout;
    public JXBeautyView beautyView;
    public JXFilterView filterView;
    public ConstraintLayout parentLayout;
    public ConstraintLayout innerLayout;
    /**
     * Static and mutable, so a change affects every instance; ANIM_DURATION drives rotation and
     * layout transitions, SHOW_DURATION and HIDE_DURATION the slide animations.
     */
    public static int ANIM_DURATION = 200;
    public static int SHOW_DURATION = 200;
    public static int HIDE_DURATION = 100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutMode {
    }

    public JXBeautyAndFilterView(@NonNull Context context) {
        super(context);
    }

    public JXBeautyAndFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void computeSizes() {
        super.computeSizes();
        // Sizes come from the shorter screen side so the panel fits in either orientation; e.g. a
        // 1080 by 2340 screen gives panelSize 1080, portraitHeight 918 and landscapeHeight 810.
        int minSize = screenWidth < screenHeight ? screenWidth : screenHeight;
        panelSize = minSize;
        portraitHeight = minSize * 0.85f;
        landscapeHeight = minSize * 0.75f;
    }

    /**
     * Truncates toward zero; e.g. 810.6 becomes 810.
     */
    public int getLandscapeHeight() {
        return (int)landscapeHeight;
    }
    public int getPortraitHeight() {
        return (int)portraitHeight;
    }

    /**
     * Returning true consumes every touch that reaches the panel, so it is not passed on to the
     * parent or to views behind the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Builds the tree contentLayout, then innerLayout, then a 25%-wide left column holding the two
     * tabs and a 75%-wide right column stacking beautyView over filterView. Reads panelSize and
     * portraitHeight, so those must be computed first.
     */
    @Override
    public void buildLayout() {

        setDialogBackgroundStyle(0);

        // contentLayout is the node that rotateContent rotates and buildConstraints sizes, so it
        // needs its id before either runs.
        contentLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(contentLayout);
        LayoutParams layout_frameParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layout_frameParams.leftToLeft = rootId;
        layout_frameParams.topToTop = rootId;
        layout_frameParams.rightToRight = rootId;
        layout_frameParams.bottomToBottom = rootId;
        layout_frameParams.matchConstraintPercentWidth = (int)panelSize;
        layout_frameParams.matchConstraintPercentHeight = (int)(portraitHeight);
        layout_frameParams.topMargin = (int)(8 * onDeviceUpdated);
        this.addView(contentLayout, layout_frameParams);

        // innerLayout fills contentLayout and is the target of the alpha dip during an animated
        // rotation.
        innerLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(innerLayout);
        LayoutParams innerLayoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        innerLayoutParams.topToTop = contentLayout.getId();
        innerLayoutParams.leftToLeft = contentLayout.getId();
        innerLayoutParams.rightToRight = contentLayout.getId();
        innerLayoutParams.bottomToBottom = contentLayout.getId();
        contentLayout.addView(innerLayout, innerLayoutParams);

        // Anchored to both top and bottom at 90% height, so the left column sits vertically
        // centred in innerLayout.
        ConstraintLayout leftLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(leftLayout);

        LayoutParams leftParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        leftParams.matchConstraintPercentWidth = 0.25f;
        leftParams.matchConstraintPercentHeight = 0.9f;
        leftParams.topToTop = innerLayout.getId();
        leftParams.leftToLeft = innerLayout.getId();
        leftParams.bottomToBottom = innerLayout.getId();
        innerLayout.addView(leftLayout, leftParams);

        ConstraintLayout rightLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(rightLayout);
        LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightLayoutParams.matchConstraintPercentWidth = 0.75f;
        rightLayoutParams.topToTop = innerLayout.getId();
        rightLayoutParams.rightToRight = innerLayout.getId();
        // Chained to the left column's right edge so the two columns sit side by side.
        rightLayoutParams.leftToRight = leftLayout.getId();
        rightLayoutParams.bottomToBottom = innerLayout.getId();
        innerLayout.addView(rightLayout, rightLayoutParams);

        beautyTab = new JXBeautyTextView(getContext());
        ViewHelper.assignId(beautyTab);
        beautyTab.beautyOrFilterType = JXBeautyAndFilterView.BEAUTY_TAB;
        beautyTab.setTextColorRes(R.color.appThemeYellow);
        // setSelectedState forces the style, so the beauty tab starts yellow and the filter tab
        // white, matching beautyView visible and filterView hidden below.
        beautyTab.setSelectedState(true);

        beautyTab.setText(getContext().getText(R.string.beautyView_beautyImg));
        beautyTab.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        beautyTab.setTextSize(16);
        LayoutParams beautyTabParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        beautyTabParams.matchConstraintPercentWidth = 1;
        beautyTabParams.matchConstraintPercentHeight = 0.2f;
        beautyTabParams.topToTop = leftLayout.getId();
        beautyTabParams.leftToLeft = leftLayout.getId();
        beautyTabParams.rightToRight = leftLayout.getId();
        beautyTabParams.topMargin = (int)(12 * onDeviceUpdated);
        leftLayout.addView(beautyTab, beautyTabParams);
        // Each tab gets its own listener instance, but both run the same selection logic.
        beautyTab.setOnClickListener(createClickListener());

        filterTab = new JXBeautyTextView(getContext());
        ViewHelper.assignId(filterTab);
        filterTab.beautyOrFilterType = JXBeautyAndFilterView.FILTER_TAB;
        filterTab.setTextColorRes(R.color.white);
        filterTab.setSelectedState(false);
        filterTab.setText(getContext().getText(R.string.beautyView_filterImg));
        filterTab.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        filterTab.setTextSize(16);
        LayoutParams filterTabParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        filterTabParams.matchConstraintPercentWidth = 1;
        filterTabParams.matchConstraintPercentHeight = 0.2f;
        // Stacked directly beneath the beauty tab inside the left column.
        filterTabParams.topToBottom = beautyTab.getId();
        filterTabParams.leftToLeft = leftLayout.getId();
        filterTabParams.rightToRight = leftLayout.getId();
        leftLayout.addView(filterTab, filterTabParams);
        filterTab.setOnClickListener(createClickListener());


        beautyView = new JXBeautyView(getContext());
        beautyView.setBeautyListener(this);

        LayoutParams beautyViewParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        beautyViewParams.topToTop = rightLayout.getId();
        beautyViewParams.leftToLeft = rightLayout.getId();
        beautyViewParams.rightToRight = rightLayout.getId();
        beautyViewParams.bottomToBottom = rightLayout.getId();
        beautyViewParams.matchConstraintPercentHeight = 0.95f;
        beautyViewParams.matchConstraintPercentWidth = 0.95f;
        rightLayout.addView(beautyView, beautyViewParams);

        filterView = new JXFilterView(getContext());
        // Hidden at first to match the beauty tab being the selected one.
        filterView.setVisibility(INVISIBLE);
        filterView.setListener(this);
        LayoutParams filterViewParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        filterViewParams.matchConstraintPercentHeight = 0.95f;
        filterViewParams.matchConstraintPercentWidth = 0.95f;
        filterViewParams.topToTop = rightLayout.getId();
        filterViewParams.leftToLeft = rightLayout.getId();
        filterViewParams.rightToRight = rightLayout.getId();
        filterViewParams.bottomToBottom = rightLayout.getId();
        rightLayout.addView(filterView, filterViewParams);

    }

    /**
     * Returns a listener that selects the tab whose type matches the clicked one, unselects the
     * other, shows the matching content view and then stores the choice in the shared snapshot;
     * e.g. clicking the filter tab gives btnType 1, so filterTab turns yellow, filterView shows
     * and flipped becomes true.
     */
    public final View.OnClickListener createClickListener()
    {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The cast requires the listener to be attached only to JXBeautyTextView
                // instances; any other view throws ClassCastException.
                JXBeautyTextView btn = (JXBeautyTextView) v;
                int btnType = btn.getBeautyOrFilterType();
                if(beautyTab.getBeautyOrFilterType() == btnType)
                {
                    beautyTab.select();
                }
                else
                {
                    beautyTab.unselect();
                }
                if(filterTab.getBeautyOrFilterType() == btnType)
                {
                    filterTab.select();
                }
                else
                {
                    filterTab.unselect();
                }
                filterView.setVisibility(btnType == BEAUTY_TAB ? INVISIBLE : VISIBLE);
                beautyView.setVisibility(btnType == BEAUTY_TAB ? VISIBLE : INVISIBLE);

                // syncTab
                EffectConfig cfg = EffectConfig.getInstance();
                EffectSnapshot snap = cfg.toSnapshot();
                // flipped true stands for the filter tab; updateFromSnapshot reads it back to
                // choose the tab colours and which child view is visible.
                snap.flipped = btnType == JXBeautyAndFilterView.FILTER_TAB;
                cfg.applySnapshot(snap, true); // 这个值需要同步到状态，便于恢复时候直接使用
            }
        };
    }


    /**
     * Modes 0 and 1 use portrait sizing, panelSize wide and portraitHeight tall, with the parent's
     * portrait set; modes 2 and 3 use landscapeHeight wide and panelSize tall and pin this view's
     * height in the landscape set. Any other mode changes nothing beyond a transition that may
     * have begun. Requires setParentLayout first, since parentLayout and both parent sets come
     * from it.
     */
    public void applyLayoutMode(int mode, boolean animate) {
        if (animate) {
            Transition trans = new PanelTransition();
            trans.setDuration(ANIM_DURATION);
            // The transition must begin before the constraint changes so it can capture the
            // layouts before and after and animate between them.
            TransitionManager.beginDelayedTransition(parentLayout, trans);
        }
        if (mode == 0) {
            rotateContent(mode, animate);
            ConstraintSet dcs = buildConstraints(true);
            // The rebuilt set goes to this view, which holds contentLayout; the parent set goes to
            // parentLayout, which holds this view.
            dcs.applyTo(this);
            portraitConstraints.applyTo(parentLayout);
        }
        else if (mode == 2)
        {
            rotateContent(mode, animate);
            ConstraintSet dcs = buildConstraints(false);
            // Set before applying so the parent lays this view out at the landscape height; e.g.
            // 810 px for a 1080 px short side.
            landscapeConstraints.constrainHeight(getId(), getLandscapeHeight());
            dcs.applyTo(this);
            landscapeConstraints.applyTo(parentLayout);
        }
        else if (mode == 1)
        {
            rotateContent(mode, animate);
            ConstraintSet dcs = buildConstraints(true);
            dcs.applyTo(this);
            portraitConstraints.applyTo(parentLayout);
        }
        else if (mode == 3)
        {
            rotateContent(mode, animate);
            ConstraintSet dcs = buildConstraints(false);
            landscapeConstraints.constrainHeight(getId(), getLandscapeHeight());
            dcs.applyTo(this);
            landscapeConstraints.applyTo(parentLayout);
        }

    }

    /**
     * Maps mode to a rotation of contentLayout: 0 to 0 degrees, 1 to 180, 2 to 90 and 3 to -90.
     * Without anim the duration is 0 so the rotation snaps; with anim innerLayout's alpha also
     * dips from 1 to 0.5 and back over the same ANIM_DURATION.
     */
    public final void rotateContent(int mode, boolean anim)
    {
        int duration = anim ? ANIM_DURATION : 0;
        contentLayout.clearAnimation();
        // animate() returns the same ViewPropertyAnimator for the view each time, so the duration
        // set here applies to the rotation started below.
        contentLayout.animate().setDuration(anim ? ANIM_DURATION : 0);
        if (mode == 0) {
            contentLayout.animate().rotation(0);
        } else if (mode == 2) {
            contentLayout.animate().rotation(90);
        } else if (mode == 3) {
            contentLayout.animate().rotation(-90);
        } else if (mode == 1) {
            contentLayout.animate().rotation(180);
        }
        if (anim) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(innerLayout, "alpha", 1f, 0.5f, 1f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(0);
            animator.setDuration(duration);
            animator.start();
        }
    }

    /**
     * Keeps the layout that contains this panel and copies its current constraints into fresh
     * landscape and portrait sets; applyLayoutMode later applies these copies to the parent, so
     * they reflect the parent as it was at this call.
     */
    public void setParentLayout(ConstraintLayout main) {
        parentLayout = main;

        landscapeConstraints = new ConstraintSet();
        portraitConstraints = new ConstraintSet();

        landscapeConstraints.clone(parentLayout);
        portraitConstraints.clone(parentLayout);
    }


    /**
     * Rebuilds only contentLayout's entry in the shared defaultConstraints, centred in the root,
     * with arg true giving panelSize by portraitHeight and false giving landscapeHeight by
     * panelSize. The swapped case pairs with the 90 degree rotations, where width and height trade
     * places on screen; e.g. 810 by 1080 turned sideways shows as 1080 wide and 810 tall.
     */
    public ConstraintSet buildConstraints(boolean arg) {

        int id = contentLayout.getId();
        defaultConstraints.clear(id);
        // Sides 1 to 4 are ConstraintSet LEFT, RIGHT, TOP and BOTTOM; tying each to the same side
        // of the root with zero margin centres the layout.
        defaultConstraints.connect(id, 1, rootId, 1, 0);
        defaultConstraints.connect(id, 2, rootId, 2, 0);
        defaultConstraints.connect(id, 3, rootId, 3, 0);
        defaultConstraints.connect(id, 4, rootId, 4, 0);

        if (arg) {
            defaultConstraints.constrainWidth(id, (int)(panelSize));
            defaultConstraints.constrainHeight(id, (int)(portraitHeight));
        } else {
            defaultConstraints.constrainWidth(id, (int)(landscapeHeight));
            defaultConstraints.constrainHeight(id, (int)(panelSize));
        }

        return defaultConstraints;
    }

    /**
     * When a slider is released, applies the current snapshot unchanged with true as the second
     * argument and notifies with type 4, 5 or 6 for beauty types 1, 2 or 3; any other type falls
     * back to 4.
     */
    @Override
    public void onBeautyTrackingStopped(int beautyType)
    {
        EffectConfig cfg = EffectConfig.getInstance();
        EffectSnapshot snap = cfg.toSnapshot();
        int notifyType = 4;
        switch (beautyType) {
            case 1:
                notifyType = 4;
                break;
            case 2:
                notifyType = 5;
                break;
            case 3:
                notifyType = 6;
                break;
        }
        cfg.applySnapshot(snap, true);
        cfg.notifyChanged(notifyType);
    }

    /**
     * Normalises progress against max and writes it to the field chosen by beautyType; e.g.
     * progress 30 of max 100 stores 0.3. Types 1, 2 and 3 set brightness, contrast and saturation
     * with notify codes 4, 5 and 6; other types change nothing but still notify with 4. The
     * division is in float, so a max of 0 yields Infinity or NaN instead of throwing.
     */
    @Override
    public void onBeautyProgressChanged(int beautyType, int progress, int max) {
        EffectConfig cfg = EffectConfig.getInstance();
        EffectSnapshot snap = cfg.toSnapshot();
        float normalized = progress / (float) max;
        int notifyType = 4;
        if (beautyType == 1) {
            snap.brightness = normalized;
        } else if (beautyType == 2) {
            snap.contrast = normalized;
            notifyType = 5;
        } else if (beautyType == 3) {
            snap.saturation = normalized;
            notifyType = 6;
        }
        // Applied with false while dragging, unlike the true used when tracking stops.
        cfg.applySnapshot(snap, false);
        cfg.notifyChanged(notifyType);
    }

    /**
     * Slides the panel 500 px upward while fading it out, both over HIDE_DURATION; the listener is
     * attached only to the fade animator, so its end means the panel is fully transparent.
     */
    public void animateHide(Animator.AnimatorListener listener) {
        int duration = HIDE_DURATION;
        ObjectAnimator ta = ObjectAnimator.ofFloat(this, "translationY", 0, -500);
        ta.setInterpolator(new LinearInterpolator());
        ta.setRepeatCount(0);
        ta.setDuration(duration);
        ta.start();
        ObjectAnimator al = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        al.setInterpolator(new LinearInterpolator());
        al.setRepeatCount(0);
        al.setDuration(duration);
        al.start();
        al.addListener(listener);
    }

    /**
     * Reverses animateHide over SHOW_DURATION: slides down from 500 px above into place while
     * fading in, with no completion callback.
     */
    public void animateShow() {
        int duration = SHOW_DURATION;
        ObjectAnimator ta = ObjectAnimator.ofFloat(this, "translationY", -500, 0);
        ta.setInterpolator(new LinearInterpolator());
        ta.setRepeatCount(0);
        ta.setDuration(duration);
        ta.start();
        ObjectAnimator al = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        al.setInterpolator(new LinearInterpolator());
        al.setRepeatCount(0);
        al.setDuration(duration);
        al.start();
    }

    /**
     * Pushes a stored snapshot back into the UI: tab colours from flipped, selection flags in the
     * list matching the stored filter's type, both child views' parameters, visibility and, on the
     * filter side, the list chosen by snap.mode. Filter type 3 marks within insFilters and type 2
     * within vsoFilters, the same lists that modes 3 and 2 display; a null filter clears every
     * selection.
     */
    public void updateFromSnapshot(EffectSnapshot snap) {
        // 更新 Tab 状态
        beautyTab.setSelecting(!snap.flipped);
        filterTab.setSelecting(snap.flipped);

        CustomFilter previousFilter = snap.filter;
        final FilterItemLists lists = snap.filterLists;
        if (previousFilter == null) {
            lists.clearSelection();
        } else {
            if (previousFilter.type == 3) {
                // Marks each entry whose filterId equals the stored one and clears the rest of
                // this list; e.g. a stored id 7 leaves only id-7 entries selected, and the other
                // list is left as it was.
                for (int i = 0; i < lists.insFilters.size(); i++) {
                    CustomFilter f = lists.insFilters.get(i);
                    f.selected = f.filterId == previousFilter.filterId;
                }
            }
            if (previousFilter.type == 2) {
                for (int i = 0; i < lists.vsoFilters.size(); i++) {
                    CustomFilter f = lists.vsoFilters.get(i);
                    f.selected = f.filterId == previousFilter.filterId;
                }
            }
        }
        // Both child views get the snapshot whichever is visible, so a later tab switch shows
        // current values.
        beautyView.applyBeautyParams(snap);
        filterView.onParamsChanged(snap);

        // 更新显示控件
        if (!snap.flipped) {
            beautyView.setVisibility(JXBeautyView.VISIBLE);
            filterView.setVisibility(JXFilterView.INVISIBLE);
        } else {
            beautyView.setVisibility(JXBeautyView.INVISIBLE);
            filterView.setVisibility(JXFilterView.VISIBLE);
            // 充填滤镜列表
            if (snap.mode == 3) {
                // Any other mode, such as the mode 1 set by onOriginalSelected, leaves the filter
                // view's current list in place.
                populateItems(lists.insFilters);
            } else if (snap.mode == 2) {
                populateItems(lists.vsoFilters);
            }
        }
    }

    /**
     * Converts each CustomFilter into a FilterItem, using altName when useAltName is set and
     * copying the selected flag; each item keeps a reference to its source filter, which
     * onFilterItemSelected reads back. A null list returns without touching the view, while an
     * empty list is passed on as an empty item list.
     */
    public void  populateItems(ArrayList<CustomFilter> items) {
        if ( items == null){
            return;
        }
        ArrayList<FilterItem> arr = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CustomFilter src = items.get(i);
            String name = src.useAltName ? src.altName : src.name;
            FilterItem x = new FilterItem(name, src.preview);
            x.filter = src;
            x.selected = src.selected;
            arr.add(x);
        }
        filterView.setFilterList(arr);
    }


    /**
     * A checked original box turns effects off by storing enabled as false, then notifies with
     * type 3.
     */
    @Override
    public void onOriginalCheckedChanged(boolean isChecked) {
        EffectConfig cfg = EffectConfig.getInstance();
        EffectSnapshot snap = cfg.toSnapshot();
        snap.enabled = !isChecked;
        cfg.applySnapshot(snap, true);
        cfg.notifyChanged(3);
    }

    /**
     * Drops the current filter: shows an empty list, clears the stored filter and every selection
     * flag, sets mode 1 and notifies with type 1.
     */
    @Override
    public void onOriginalSelected() {

        ArrayList<CustomFilter> blank = new ArrayList<>();
        populateItems(blank);
        EffectConfig cfg = EffectConfig.getInstance();
        EffectSnapshot snap = cfg.toSnapshot();
        snap.filter = null;
        snap.filterLists.clearSelection();
        snap.mode = 1;
        cfg.applySnapshot(snap, true);
        cfg.notifyChanged(1);
    }

    /**
     * Stores mode 2 and shows the vso list; unlike item selection, no notifyChanged is sent here.
     */
    @Override
    public void onVsoSelected() {
        EffectConfig cfg = EffectConfig.getInstance();
        EffectSnapshot snap = cfg.toSnapshot();
        snap.mode = 2;
        cfg.applySnapshot(snap, true);
        populateItems(snap.filterLists.vsoFilters);
    }

    /**
     * Stores mode 3 and shows the ins list, again without sending a notification.
     */
    @Override
    public void onInsSelected() {
        EffectConfig cfg = EffectConfig.getInstance();
        EffectSnapshot snap = cfg.toSnapshot();
        snap.mode = 3;
        cfg.applySnapshot(snap, true);
        populateItems(snap.filterLists.insFilters);
    }

    /**
     * Clears every selection flag, stores the chosen filter and marks it selected, applies the
     * snapshot, then rebuilds the list for the current mode so the highlight moves; mode 3 shows
     * insFilters and any other mode vsoFilters. item.filter must be non-null, as populateItems
     * sets it.
     */
    @Override
    public void onFilterItemSelected(int idx, FilterItem item) {
        CustomFilter f = item.filter;
        EffectConfig cfg = EffectConfig.getInstance();
        EffectSnapshot snap = cfg.toSnapshot();
        snap.filterLists.clearSelection();
        snap.filter = f;
        // Set after clearSelection, which would otherwise reset it.
        f.selected = true;
        cfg.applySnapshot(snap, true);
        // rebuild
        FilterItemLists lists = snap.filterLists;
        ArrayList<CustomFilter> items = lists.vsoFilters;
        if (snap.mode == 3) {
            items = lists.insFilters;
        }
        populateItems(items);
        cfg.notifyChanged(2);
    }
}
