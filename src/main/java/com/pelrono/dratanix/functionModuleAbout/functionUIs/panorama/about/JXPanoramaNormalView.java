/*
 * Mode picker for panorama capture: a translucent panel, invisible at first, holding a row of four
 * equal JXPanoramaItem buttons labelled 180°, 330°, 3x3 and 3x5, which map to modes 1 to 4. A tap
 * on an item reports its mode number to a weakly held SelectionListener but does not change the
 * highlight. The owner then calls setSelectedMode or highlightMode to colour the chosen item. The
 * constructor stores config before calling initLayout, because initLayout reads the fill colour
 * and the container's size fractions from it.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.style2.ShadowStyle;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXPanoramaNormalView extends JXBaseConstraintLayout {

    public interface  SelectionListener {
        void onModeSelected(int modeSelection);
    }


    /**
     * Filled by addItems. setSelectedMode, applyModeColors and setItemsVisibility use these fields
     * without null checks, so initLayout must have run first.
     */
    public JXPanoramaItem item180, item330, item3x3, item3x5;
    public ShadowStyle config;
    public JXBaseConstraintLayout itemContainer;
    /**
     * Weak reference: if the owner drops its listener, taps stop being reported, with no error.
     */
    public WeakReference<SelectionListener> listener;

    public final static String TAG = "JXPanoramaNormalView";

    
    public JXPanoramaNormalView(@NonNull Context context, @Nullable AttributeSet attrs, ShadowStyle config) {
        super(context, attrs);
        this.config = config;
        hideInitially();
        initLayout();
    }
    
    public void hideInitially() {
        this.setVisibility(INVISIBLE);
    }
    
    public void initLayout() {
        this.applyShadow(0,0,0,config.fillColor,125);
        
        itemContainer = new JXBaseConstraintLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);

        layoutParams.rightToRight = layoutParams.leftToLeft = layoutParams.topToTop = layoutParams.bottomToBottom = parentId;
        // The container's size fractions come from config as they stand: endAlpha sets the height
        // share and startAlpha the width share. All four sides are tied to this view, so the
        // container stays centred.
        layoutParams.matchConstraintPercentHeight = config.endAlpha;
        layoutParams.matchConstraintPercentWidth = config.startAlpha;
        itemContainer.setLayoutParams(layoutParams);
        this.addView(itemContainer);

        addItems(itemContainer);


        
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(itemContainer!=null) {
            // Runs again on every resize because the first argument is half the new height; for
            // example, h = 80 passes 40. The colours are the theme yellow and config.strokeColor.
            itemContainer.applyShadow(h/2,2,context.getColor(R.color.appThemeYellow),config.strokeColor,125);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Goes through JXPanoramaItem.setSelected, which ignores disabled items. Any value outside 1
     * to 4 clears all four items.
     */
    public void setSelectedMode(int selectedMode) {
        item180.setSelected(selectedMode == 1);
        item330.setSelected(selectedMode == 2);
        item3x3.setSelected(selectedMode == 3);
        item3x5.setSelected(selectedMode == 4);
    }

    /**
     * The four selectMode methods only send their fixed mode number to the listener; highlighting
     * is left to the listener's response.
     */
    public final void selectMode180() {
        if (listener!=null && listener.get() != null) {
            listener.get().onModeSelected(1);
        }
    }

    public final void selectMode330() {
        if (listener!=null && listener.get() != null) {
            listener.get().onModeSelected(2);
        }
    }

    public final void selectMode3x3() {
        if (listener!=null && listener.get() != null) {
            listener.get().onModeSelected(3);
        }
    }

    public final void selectMode3x5() {
        if (listener!=null && listener.get() != null) {
            listener.get().onModeSelected(4);
        }
    }


    /**
     * Lays the four items out as a horizontal chain. The first is tied to the container's left
     * edge, and each later item's left is tied to the previous item's right. Each takes 25% of the
     * container's width and its full height, so together they fill it. Each id is assigned before
     * it is read for the next item's constraint.
     */
    public final void addItems(JXBaseConstraintLayout container) {
        int containerId = container.getId();

        JXPanoramaItem item180 = new JXPanoramaItem(getContext());
        ViewHelper.assignId(item180);
        int item180Id = item180.getId();
        item180.setTitleWithSelection("180°",false);
        container.addView(item180);
        this.item180 = item180;
        LayoutParams layoutParams180 = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams180.matchConstraintPercentWidth = 0.25f;
        layoutParams180.matchConstraintPercentHeight = 1.0f;
        layoutParams180.leftToLeft = layoutParams180.topToTop = layoutParams180.bottomToBottom = containerId;
        item180.setLayoutParams(layoutParams180);
        item180.setOnClickListener((v)->selectMode180());

        JXPanoramaItem item330 = new JXPanoramaItem(getContext());
        ViewHelper.assignId(item330);
        int item330Id = item330.getId();
        item330.setTitleWithSelection("330°",false);
        container.addView(item330);
        this.item330 = item330;
        LayoutParams layoutParams330 = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams330.matchConstraintPercentWidth = 0.25f;
        layoutParams330.matchConstraintPercentHeight = 1.0f;
        layoutParams330.leftToRight = item180Id;
        layoutParams330.topToTop = layoutParams330.bottomToBottom = containerId;
        item330.setLayoutParams(layoutParams330);
        item330.setOnClickListener((v)->selectMode330());

        JXPanoramaItem item3x3 = new JXPanoramaItem(getContext());
        ViewHelper.assignId(item3x3);
        int item3x3Id = item3x3.getId();
        item3x3.setTitleWithSelection("3x3",false);
        container.addView(item3x3);
        this.item3x3 = item3x3;
        LayoutParams layoutParams3x3 = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams3x3.matchConstraintPercentWidth = 0.25f;
        layoutParams3x3.matchConstraintPercentHeight = 1.0f;
        layoutParams3x3.leftToRight = item330Id;
        layoutParams3x3.topToTop = layoutParams3x3.bottomToBottom = containerId;
        item3x3.setLayoutParams(layoutParams3x3);
        item3x3.setOnClickListener((v)->selectMode3x3());

        JXPanoramaItem item3x5 = new JXPanoramaItem(getContext());
        ViewHelper.assignId(item3x5);
        int item3x5Id = item3x5.getId();
        item3x5.setTitleWithSelection("3x5",false);
        container.addView(item3x5);
        this.item3x5 = item3x5;
        LayoutParams layoutParams3x5 = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams3x5.matchConstraintPercentWidth = 0.25f;
        layoutParams3x5.matchConstraintPercentHeight = 1.0f;
        layoutParams3x5.leftToRight = item3x3Id;
        layoutParams3x5.topToTop = layoutParams3x5.bottomToBottom = containerId;
        item3x5.setLayoutParams(layoutParams3x5);
        item3x5.setOnClickListener((v)->selectMode3x5());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes each touch that reaches this panel, so taps between or around the items do not
        // fall through to views underneath. The clickable items still receive their own taps
        // first.
        return true;
    }


    /**
     * Passes mode to ViewHelper.hideView for each of the four items; nothing in this class shows
     * them again.
     */
    public void setItemsVisibility(int mode) {
        ViewHelper.hideView(item180, mode);
        ViewHelper.hideView(item330, mode);
        ViewHelper.hideView(item3x3, mode);
        ViewHelper.hideView(item3x5, mode);
    }

    /**
     * Selects the given item and clears the others through applyModeColors. An unknown mode does
     * nothing.
     */
    public void highlightMode(int mode) {
        switch(mode) {
            case 1:
                applyModeColors(1);
                break;
            case 2:
                applyModeColors(2);
                break;
            case 3:
                applyModeColors(3);
                break;
            case 4:
                applyModeColors(4);
                break;
        }
    }

    /**
     * Rewrites each title together with its selection flag, so exactly one item is marked when
     * mode is 1 to 4. For example, mode 3 marks 3x3 and clears 180°, 330° and 3x5. Unlike
     * setSelectedMode, this also stores the flag on disabled items, which still show gray.
     */
    public final void applyModeColors(int mode) {
        Boolean selected = 1 == mode;
        item180.setTitleWithSelection("180°",selected);

        selected = 2 == mode;
        item330.setTitleWithSelection("330°",selected);

        selected = 3 == mode;
        item3x3.setTitleWithSelection("3x3",selected);

        selected = 4 == mode;
        item3x5.setTitleWithSelection("3x5",selected);
    }


}
