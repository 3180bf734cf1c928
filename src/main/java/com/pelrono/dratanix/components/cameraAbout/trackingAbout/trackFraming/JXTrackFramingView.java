/*
 * Builds a full-screen overlay where the user picks one framing model from the list in
 * TrackFramingConfig, then reports that choice or a close request to a listener. The
 * three-argument constructor runs initState, which takes the models and layout rects from the
 * config and preselects a model by id. It then runs buildLayout, which creates a top control
 * panel, a centered container holding one item view per model, and four tip lines below that
 * container. Taps on item views go through selectItem, which frames only the tapped item and
 * stores its model in selectedModel. The select and close buttons forward to the listener, and
 * applyOrientation later rotates and repositions the panel, tips and items.
 */
package com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackFraming;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.trackAbout.view.JXTrackFramingItemView;

import framing.FramingModel;
import framingconfig.TrackFramingConfig;
import app.buffer.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXTrackFramingView extends JXBaseConstraintLayout {

    /**
     * Callbacks held only weakly by the view: onCloseRequested fires from the close button, and
     * onModelConfirmed fires from the select button with the current selectedModel.
     */
    public interface TrackFramingListener {
        void onCloseRequested();

        void onModelConfirmed(FramingModel model);
    }

    public ImageView closeButton;
    public JXBaseConstraintLayout controlPanel;
    public ImageView selectButton;
    public TextView tip4View;

    /**
     * Filled by buildLayout in the same order as models; every lookup, selection and rotation
     * method loops over this list, so none of them may run before buildLayout.
     */
    public ArrayList<JXTrackFramingItemView> itemViews;

    /**
     * A weak reference, so the caller must hold the listener strongly elsewhere; once it is
     * collected, both notify methods silently do nothing.
     */
    public WeakReference<TrackFramingListener> listener;
    /**
     * Set by initState, selectItem and selectModel; clearSelection hides frames but leaves this
     * value unchanged, so it keeps the last chosen model.
     */
    public FramingModel selectedModel;

    /**
     * The one- and two-argument constructors skip initState and buildLayout, which leaves models,
     * child views and itemViews null until those methods are called.
     */
    public JXTrackFramingView(@NonNull Context context) {
        super(context);
    }

    public JXTrackFramingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters: initState must run first because buildLayout reads models and selectedModel
     * to create and pre-frame the item views.
     */
    public JXTrackFramingView(@NonNull Context context, @Nullable AttributeSet attrs, int selectedModelId) {
        super(context, attrs);
        initState(selectedModelId);
        buildLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this view, so touches not taken by a child stop here
        // instead of passing to views underneath.
        return true;
    }

    public final void notifyModelConfirmed() {
        // With no selection, for example when no config model matched the constructor id, the
        // select button does nothing.
        if (selectedModel == null) {
            return;
        }
        if (listener == null || listener.get() == null) {
            return;
        }
        listener.get().onModelConfirmed(selectedModel);
    }

    public final void selectItem(JXTrackFramingItemView itemView) {
        // Tapping the already-framed item returns early, leaving selection and frames untouched.
        if (itemView.isFramed()) {
            return;
        }
        // Hides every frame before showing the new one, so at most one item appears framed after
        // each tap.
        clearSelection();
        itemView.showFrame();
        selectedModel = itemView.getModel();
    }

    // Mutable UI state (layout coordinates and selection)
    public int layoutMode;
    /**
     * These fields point to the same objects held by TrackFramingConfig; plain assignment copies
     * no data, so any change through either side is visible to both.
     */
    public ArrayList<FramingModel> models;
    public RectF backgroundRect;
    public RectF panelRect;
    public RectF landscapeRightRect;
    public RectF landscapeLeftRect;
    public RectF portraitTipRect;
    public RectF rotatedRightTipRect;
    public RectF rotatedLeftTipRect;
    public JXBaseConstraintLayout tipsLayout;
    public TextView titleView;
    public TextView tip1View;
    public TextView tip2View;
    public TextView tip3View;
    public JXBaseConstraintLayout itemContainer;

    public void initState(int selectedModelId) {
        // Starts at 4, a mode that takes neither rotated branch in applyOrientation; a first
        // applyOrientation(4) call therefore returns early and changes nothing.
        layoutMode = 4;
        models = TrackFramingConfig.models;
        backgroundRect = TrackFramingConfig.backgroundRect;
        panelRect = TrackFramingConfig.panelRect;
        landscapeLeftRect = TrackFramingConfig.landscapeLeftRect;
        landscapeRightRect = TrackFramingConfig.landscapeRightRect;
        portraitTipRect = TrackFramingConfig.portraitTipRect;
        rotatedLeftTipRect = TrackFramingConfig.rotatedLeftTipRect;
        rotatedRightTipRect = TrackFramingConfig.rotatedRightTipRect;
        FramingModel match = null;
        // The first model with a matching id wins; if none matches, match stays null and nothing
        // starts selected.
        for (FramingModel m : models) {
            if (m.id == selectedModelId) {
                match = m;
                break;
            }
        }
        // Keep an existing selection, otherwise preselect the model with the given id
        if (selectedModel == null) {
            // During construction selectedModel is still null, so this only preserves a prior
            // choice when initState is called again later.
            selectedModel = match;
        }
    }

    public void buildLayout() {
        setBackgroundColor(0, 0, 0, 0xFF000000, 229);
        itemContainer = new JXBaseConstraintLayout(context);
        addView(itemContainer);
        // Centers the item container in the parent on both axes; the panel and tips are positioned
        // relative to it.
        LayoutParams containerLp =
            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerLp.leftToLeft = parentId;
        containerLp.rightToRight = parentId;
        containerLp.topToTop = parentId;
        containerLp.bottomToBottom = parentId;
        itemContainer.setLayoutParams(containerLp);

        controlPanel = new JXBaseConstraintLayout(context);
        addView(controlPanel);
        LayoutParams panelLp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        panelLp.leftToLeft = parentId;
        panelLp.rightToRight = parentId;
        panelLp.topToTop = parentId;
        // Constraining the panel's bottom to the container's top places the panel in the space
        // above the items.
        panelLp.bottomToTop = itemContainer.getId();
        controlPanel.setLayoutParams(panelLp);

        closeButton = new ImageView(context);
        ViewUtils.assignId(closeButton);
        closeButton.setBackground(null);
        closeButton.setImageResource(R.drawable.close2_icon);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(view -> notifyCloseRequested());
        controlPanel.addView(closeButton);
        // Button sizes and margins are dp-style values multiplied by density, for example 25 × 2.0
        // = 50 px square.
        LayoutParams closeLp = new LayoutParams((int) (density * 25.0f),
            (int) (density * 25.0f));
        closeLp.leftMargin = (int) (density * 30.0f);
        closeLp.topToTop = controlPanel.getId();
        closeLp.bottomToBottom = controlPanel.getId();
        closeLp.leftToLeft = controlPanel.getId();
        closeButton.setLayoutParams(closeLp);

        selectButton = new ImageView(context);
        ViewUtils.assignId(selectButton);
        selectButton.setBackground(null);
        selectButton.setImageResource(R.drawable.select_icon);
        selectButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        selectButton.setOnClickListener(view -> notifyModelConfirmed());
        controlPanel.addView(selectButton);
        LayoutParams selectLp = new LayoutParams((int) (density * 25.0f),
            (int) (density * 25.0f));
        selectLp.leftMargin = (int) (density * 30.0f);
        selectLp.topToTop = controlPanel.getId();
        selectLp.bottomToBottom = controlPanel.getId();
        selectLp.rightToRight = controlPanel.getId();
        selectButton.setLayoutParams(selectLp);

        titleView = new TextView(context);
        ViewUtils.assignId(titleView);
        titleView.setText(getResources().getString(R.string.track_framing_title));
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(14f);
        titleView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        titleView.setMaxLines(2);
        controlPanel.addView(titleView);
        LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_CONSTRAINT,
            LayoutParams.WRAP_CONTENT);
        // The title fills the space between the two buttons, using a zero-width match-constraint
        // width and up to two centered lines.
        titleLp.rightToLeft = selectButton.getId();
        titleLp.leftToRight = closeButton.getId();
        titleLp.bottomToBottom = controlPanel.getId();
        titleLp.topToTop = controlPanel.getId();
        titleView.setLayoutParams(titleLp);

        tipsLayout = new JXBaseConstraintLayout(context);
        addView(tipsLayout);
        LayoutParams tipsLp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        tipsLp.leftMargin = tipsLp.rightMargin = (int) (density * 10.0f);
        tipsLp.topMargin = (int) (density * 20.0f);
        // The tips block hangs below the item container, inset 10 on each side and 20 from the top
        // before density scaling.
        tipsLp.topToBottom = itemContainer.getId();
        tipsLp.leftToLeft = parentId;
        tipsLp.rightToRight = parentId;
        tipsLp.bottomToBottom = parentId;
        tipsLayout.setLayoutParams(tipsLp);

        tip1View = new TextView(context);
        ViewUtils.assignId(tip1View);
        final int tip1Id = tip1View.getId();
        tip1View.setText(getResources().getString(R.string.track_framing_tip1));
        tip1View.setTextColor(0xffffffff);
        tip1View.setTextSize(12.5f);
        tip1View.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        tipsLayout.addView(tip1View);
        LayoutParams tip1Lp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        tip1Lp.leftMargin = tip1Lp.rightMargin = (int) (density * 15.0f);
        tip1Lp.topToTop = tipsLayout.getId();
        tip1Lp.rightToRight = tipsLayout.getId();
        tip1Lp.leftToLeft = tipsLayout.getId();
        tip1View.setLayoutParams(tip1Lp);

        tip2View = new TextView(context);
        ViewUtils.assignId(tip2View);
        String tip2Text = "P: " + getResources().getString(R.string.track_framing_tip2);
        tip2View.setText(tip2Text);
        tip2View.setTextColor(0xffffffff);
        tip2View.setTextSize(12.5f);
        tip2View.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        tipsLayout.addView(tip2View);
        LayoutParams tip2Lp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        tip2Lp.leftMargin = tip2Lp.rightMargin = (int) (density * 15.0f);
        tip2Lp.topMargin = (int) (density * 5.0f);
        // Each tip is chained under the one before it: tip1 at the top, then tip2, tip3 and tip4,
        // each with a 5-unit gap.
        tip2Lp.topToBottom = tip1Id;
        tip2Lp.leftToLeft = tipsLayout.getId();
        tip2Lp.rightToRight = tipsLayout.getId();
        tip2View.setLayoutParams(tip2Lp);

        tip3View = new TextView(context);
        ViewUtils.assignId(tip3View);
        String tip3Text = "L: " + getResources().getString(R.string.track_framing_tip3);
        tip3View.setText(tip3Text);
        tip3View.setTextColor(0xffffffff);
        tip3View.setTextSize(12.5f);
        tip3View.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        tipsLayout.addView(tip3View);
        LayoutParams tip3Lp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        tip3Lp.leftMargin = tip3Lp.rightMargin = (int) (density * 15.0f);
        tip3Lp.topMargin = (int) (density * 5.0f);
        tip3Lp.topToBottom = tip2View.getId();
        tip3Lp.leftToLeft = tipsLayout.getId();
        tip3Lp.rightToRight = tipsLayout.getId();
        tip3View.setLayoutParams(tip3Lp);

        tip4View = new TextView(context);
        ViewUtils.assignId(tip4View);
        String tip4Text = "F: " + getResources().getString(R.string.track_framing_tip4);
        tip4View.setText(tip4Text);
        tip4View.setTextColor(0xffffffff);
        tip4View.setTextSize(12.5f);
        tip4View.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        tipsLayout.addView(tip4View);
        LayoutParams tip4Lp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        tip4Lp.leftMargin = tip4Lp.rightMargin = (int) (density * 15.0f);
        tip4Lp.topMargin = (int) (density * 5.0f);
        tip4Lp.topToBottom = tip3View.getId();
        tip4Lp.leftToLeft = tipsLayout.getId();
        tip4Lp.rightToRight = tipsLayout.getId();
        tip4View.setLayoutParams(tip4Lp);

        ArrayList<JXTrackFramingItemView> itemViews = new ArrayList<>();
        for (FramingModel m : models) {
            RectF modelRect = m.getRect();
            // Converts a model rect into a margin relative to the container's top-left corner; for
            // example, rect left 120 with offsetX 100 gives leftMargin 20.
            float offsetX = modelRect.left - m.offsetX;
            float offsetY = modelRect.top - m.offsetY;
            float width = modelRect.width();
            float height = modelRect.height();
            JXTrackFramingItemView itemView = new JXTrackFramingItemView(context, null, m);
            itemContainer.addView(itemView);
            // The lambda captures this iteration's itemView, so each item reports itself to
            // selectItem.
            itemView.setOnClickListener(view -> selectItem(itemView));
            itemViews.add(itemView);
            LayoutParams layoutParams =
                new LayoutParams(0, 0);
            layoutParams.leftMargin = (int)offsetX;
            layoutParams.topMargin = (int)offsetY;
            // The explicit width and height, truncated to int, replace the 0 by 0 size passed to
            // the constructor.
            layoutParams.width = (int)width;
            layoutParams.height = (int)height;
            layoutParams.leftToLeft = itemContainer.getId();
            layoutParams.topToTop = itemContainer.getId();
            itemView.setLayoutParams(layoutParams);
            // Frames the item whose model id equals the preselected model, matching initState's
            // choice.
            if (selectedModel != null && selectedModel.id == m.id) {
                itemView.showFrame();
            }
        }
        // Published only after the loop completes, so the field is either null or the full list.
        this.itemViews = itemViews;
    }

    public void applyOrientation(int orientationMode) {
        // Repeating the current mode is a no-op, so callers can pass every orientation update
        // without re-laying out.
        if (layoutMode == orientationMode) {
            return;
        }
        layoutMode = orientationMode;

        if (layoutMode == 2) {
            LayoutParams panelLp = (LayoutParams) controlPanel.getLayoutParams();
            // Panel width now comes from landscapeLeftRect instead of panelRect, because after a
            // 90° rotation that width runs vertically.
            panelLp.width = (int)landscapeLeftRect.width();

            controlPanel.setLayoutParams(panelLp);

            RectF control = panelRect;
            int controlBottom = (int) control.bottom;
            int controlTop = (int) control.top;
            int panelHeight = (int)landscapeLeftRect.height();

            // Rotated panel: centred vertically and moved to the right edge
            float translateY = -((controlBottom + controlTop) / 2f - height / 2f);
            // Example: width 400, panelHeight 60 and density 2 give 200 − 30 − 20 = 150, shifting
            // the rotated panel to the right.
            float translateX = width / 2f - panelHeight / 2f - density * 10f;

            controlPanel.setRotation(90f);
            controlPanel.setTranslationX(translateX);
            controlPanel.setTranslationY(translateY);

            RectF leftTip = rotatedLeftTipRect;
            ConstraintLayout.LayoutParams tipsLp = (ConstraintLayout.LayoutParams) tipsLayout.getLayoutParams();
            tipsLp.width = (int)leftTip.width();
            tipsLp.height = (int)leftTip.height();
            // -1 is ConstraintLayout's unset value; it drops the right anchor so the tips block
            // hangs from the left side only.
            tipsLp.rightToRight = -1;
            tipsLp.leftToLeft = parentId;
            tipsLayout.setLayoutParams(tipsLp);

            // Shifts the tips block so the center of rotatedLeftTipRect lands at half the width,
            // for example centerX 100 with width 400 gives +100.
            tipsLayout.setTranslationX(-(leftTip.centerX() - width / 2f));
            tipsLayout.setRotation(90f);

            // Items rotate in place by the same angle as the panel; their margins and sizes stay
            // the same.
            for (JXTrackFramingItemView item : itemViews) {
                item.setRotation(90f);
            }
        } else if (layoutMode == 3) {
            LayoutParams panelLp = (LayoutParams) controlPanel.getLayoutParams();
            panelLp.width = (int)landscapeRightRect.width();

            controlPanel.setLayoutParams(panelLp);

            RectF control = panelRect;
            int controlBottom = (int) control.bottom;
            int controlTop = (int) control.top;
            int panelHeight = (int)landscapeRightRect.height();

            // Rotated panel: centred vertically and moved to the left edge
            float translateY = -((controlBottom + controlTop) / 2f - height / 2f);
            // Mirrors mode 2: with width 400, panelHeight 60 and density 2 this gives 20 − 170 =
            // −150, a shift to the left.
            float translateX = density * 10f + -(width / 2f - panelHeight / 2f);

            controlPanel.setRotation(-90f);
            controlPanel.setTranslationX(translateX);
            controlPanel.setTranslationY(translateY);

            RectF rightTip = rotatedRightTipRect;
            ConstraintLayout.LayoutParams tipsLp = (ConstraintLayout.LayoutParams) tipsLayout.getLayoutParams();
            tipsLp.width = (int)rightTip.width();
            tipsLp.height = (int)rightTip.height();
            // Mirrors mode 2 by dropping the left anchor and anchoring the tips block to the
            // parent's right side.
            tipsLp.leftToLeft = -1;
            tipsLp.rightToRight = parentId;
            tipsLayout.setLayoutParams(tipsLp);

            tipsLayout.setTranslationX(-(rightTip.centerX() - width / 2f));
            tipsLayout.setRotation(-90f);

            for (JXTrackFramingItemView item : itemViews) {
                item.setRotation(-90f);
            }
        } else {
            // Reset panel rotation/translation and restore the original top-centered layout
            LayoutParams panelLp = (LayoutParams) controlPanel.getLayoutParams();
            // Any mode other than 2 or 3 lands here and returns to panelRect's width with no
            // rotation or translation.
            panelLp.width = (int)panelRect.width();
            controlPanel.setLayoutParams(panelLp);
            controlPanel.setRotation(0f);
            controlPanel.setTranslationX(0f);
            controlPanel.setTranslationY(0f);

            // Restore item rotation
            for (JXTrackFramingItemView item : itemViews) {
                item.setRotation(0f);
            }

            // Restore the tips container to the portrait size
            LayoutParams tipsLp = (LayoutParams) tipsLayout.getLayoutParams();
            tipsLp.width = (int)portraitTipRect.width();
            tipsLp.height = (int)portraitTipRect.height();
            // Restore the original portrait margin
            tipsLp.topMargin = (int) (density * 20.0f);
            // Anchor to both sides
            tipsLp.rightToRight = tipsLp.leftToLeft = parentId;
            tipsLayout.setLayoutParams(tipsLp);
            tipsLayout.setRotation(0f);
            tipsLayout.setTranslationX(0f);
        }

        // Move the close and select buttons further in from the edges in rotated modes
        if (layoutMode == 2 || layoutMode == 3) {
            // Both rotated modes use a 70-unit margin for the buttons, and every other mode
            // restores buildLayout's 30.
            int updated = (int) (density * 70.0f);
            LayoutParams clp = (LayoutParams) closeButton.getLayoutParams();
            clp.leftMargin = updated;
            closeButton.setLayoutParams(clp);

            LayoutParams slp = (LayoutParams) selectButton.getLayoutParams();
            // The select button is anchored right, so rightMargin is the margin that moves it in
            // from the panel's edge.
            slp.rightMargin = updated;
            selectButton.setLayoutParams(slp);
        } else {
            int updated = (int) (density * 30.0f);
            LayoutParams clp = (LayoutParams) closeButton.getLayoutParams();
            clp.leftMargin = updated;
            closeButton.setLayoutParams(clp);

            LayoutParams slp = (LayoutParams) selectButton.getLayoutParams();
            slp.rightMargin = updated;
            selectButton.setLayoutParams(slp);
        }

        // Apply text alignment and styling appropriate for the current layout
        int alignment = (layoutMode == 2 || layoutMode == 3)
            ? TextView.TEXT_ALIGNMENT_VIEW_START
            : TextView.TEXT_ALIGNMENT_CENTER;
        tip1View.setTextAlignment(alignment);
        tip4View.setTextAlignment(alignment);
        tip2View.setTextAlignment(alignment);
        tip3View.setTextAlignment(alignment);

        if (layoutMode == 2 || layoutMode == 3) {
            // Rotated modes use 12.4 for the tip text and other modes go back to the 12.5 set in
            // buildLayout.
            tip1View.setTextSize(12.4f);
            tip4View.setTextSize(12.4f);
            tip2View.setTextSize(12.4f);
            tip3View.setTextSize(12.4f);
        } else {
            tip1View.setTextSize(12.5f);
            tip4View.setTextSize(12.5f);
            tip2View.setTextSize(12.5f);
            tip3View.setTextSize(12.5f);
        }
    }

    public final void clearSelection() {
        // Only hides frames; selectedModel is not cleared, so callers that need a new selection
        // must set it themselves.
        for (JXTrackFramingItemView itemView : itemViews) {
            itemView.hideFrame();
        }
    }

    public final void selectModel(int modelId) {
        FramingModel originalSelected = null;
        // Looks the id up in models first; an unknown id returns at the check below with nothing
        // changed.
        for (FramingModel item : models) {
            if (item.id == modelId) {
                originalSelected = item;
                break;
            }
        }

        JXTrackFramingItemView best = null;
        if (originalSelected == null) {
            return;
        }

        for (JXTrackFramingItemView v : itemViews) {
            // Matches the item by model id; with duplicate ids, the first item in list order is
            // chosen.
            if (v.getModel().id == originalSelected.id) {
                best = v;
                break;
            }
        }

        if (best != null) {
            // Same rule as selectItem: an already-framed item is left alone, and otherwise frames
            // are cleared and this item is framed.
            if (best.isFramed()) return;
            clearSelection();
            best.showFrame();
            selectedModel = originalSelected;
        }
    }

    public void setListener(TrackFramingListener listener) {
        // Wraps even a null argument; get() then returns null and both notify methods treat the
        // listener as absent.
        this.listener = new WeakReference<>(listener);
    }

    @Nullable
    public final JXTrackFramingItemView findFlaggedItem() {
        for (JXTrackFramingItemView itemView : itemViews) {
            // Returns the first item whose model has flagged set, or null if there are none or the
            // list is empty.
            if (itemView.getModel().flagged) {
                return itemView;
            }
        }
        return null;
    }

    @Nullable
    public final JXTrackFramingItemView findItemByModel(FramingModel target) {
        for (JXTrackFramingItemView itemView : itemViews) {
            FramingModel current = itemView.getModel();
            // Compares by id rather than by reference, so a different FramingModel object with the
            // same id still matches; a null target throws on the field access.
            if (target.id == current.id) {
                return itemView;
            }
        }
        return null;
    }

    public final void notifyCloseRequested() {
        // With no listener set, or a collected one, the close tap is dropped.
        if (listener == null || listener.get() == null) {
            return;
        }
        listener.get().onCloseRequested();
    }

}
