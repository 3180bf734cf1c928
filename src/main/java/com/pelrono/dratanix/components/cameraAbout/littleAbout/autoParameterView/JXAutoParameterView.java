/*
 * A horizontal strip of up to four text menu items (shutter, ISO, EV, focus) held in an inner
 * constraint container, plus the rotation and translation that turn the whole strip to one of four
 * orientation states. createChildViews builds the items in a fixed left-to-right chain, and
 * relayoutVisibleItems then keeps only the item types listed in parameterModel, gives each an
 * equal share of the width and re-chains them. Orientation changes go through applyStateWhenReady,
 * which records the state in pendingState and, unless isLocked is set, animates to it via
 * animateToState; applyStateAfterLayout sets the same poses at once, with no animation.
 * lockOrientation sets the lock and turns the strip clockwise, and while it holds, requested
 * states are only stored; unlockAndApply clears the lock and replays the last stored state. The
 * update*Title methods turn camera values into item labels.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.autoParameterView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ByteUtil;

import app.buffer.LogUtils;
import app.util.LogUtil;

import views.ViewHelper;

import autoparam.CameraListUtils;

import textmenu.TextMenuModel;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.publicAbout.textMenuSliderView.JXTextMenuRecyclerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JXAutoParameterView extends JXBaseConstraintLayout {
    public static final String TAG = "JXAutoParameterView";
    public static final String LOG_PREFIX = "\u81ea\u52a8\u83b7\u53d6\u76f8\u673a\u4fe1\u606f\u7ec4\u4ef6 - ";
    public JXTextMenuRecyclerItem shutterItem;
    public JXTextMenuRecyclerItem isoItem;
    public JXTextMenuRecyclerItem evItem;
    public JXTextMenuRecyclerItem focusItem;
    /**
     * Id of the inner container created in createChildViews; relayoutVisibleItems anchors the
     * first and last visible items to it.
     */
    public int layoutId;
    /**
     * While true, applyStateWhenReady only records the requested state and does not move the view.
     */
    public boolean isLocked;
    /**
     * Last state passed to applyStateWhenReady, kept so that unlockAndApply can apply it after the
     * lock is released; onReset sets it back to 0.
     */
    public int pendingState;
    public CameraListUtils parameterModel;

    public JXAutoParameterView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, (AttributeSet)attributeSet);
    }

    /**
     * setParameterModel relayouts straight away, and that reads the four item fields, so they must
     * already exist when this constructor reaches that call.
     */
    public JXAutoParameterView(@NonNull Context context, CameraListUtils parameterModel) {
        super(context);
        this.setParameterModel(parameterModel);
    }

    /**
     * Shows only the items whose type is listed in the parameter model and
     * spreads them evenly across the container.
     */
    public final void relayoutVisibleItems() {
        // The order of types in this list sets the left-to-right order of the visible items, not
        // the order in which createChildViews built them. Types that match no item's model type
        // are skipped.
        List<Integer> itemModels = (List<Integer>) parameterModel.itemTypes;
        List<JXTextMenuRecyclerItem> itemList = Arrays.asList(this.shutterItem, this.isoItem, this.evItem, this.focusItem);
        ArrayList<View> visibleList = new ArrayList<>();
        for (Integer visibleId : itemModels) {
            for (Object item : itemList) {
                JXTextMenuRecyclerItem miniItem = (JXTextMenuRecyclerItem)item;
                if (miniItem.getModel().type != visibleId.intValue()) continue;
                visibleList.add(miniItem);
                break;
            }
        }
        // When no listed type matches any item, the method returns before hiding anything, so the
        // previous layout stays as it was.
        if (visibleList.size() == 0) return;
        for (Object item : itemList) {
            JXTextMenuRecyclerItem miniItem = (JXTextMenuRecyclerItem)item;
            // The check skips items that are already gone, so setVisibility is not called again.
            if (visibleList.contains(miniItem) || miniItem.getVisibility() == View.GONE) continue;
            miniItem.setVisibility(View.GONE);
        }
        int visibleCount = visibleList.size();
        // Each visible item gets an equal share of the container width, for example three visible
        // items get 1/3 each.
        float perRatio = 1.0f / (float)visibleCount;
        int preIndex = 0;
        int index = 0;
        for (Object item : visibleList) {
            JXTextMenuRecyclerItem miniItem = (JXTextMenuRecyclerItem)item;
            if (miniItem.getVisibility() != View.VISIBLE) {
                miniItem.setVisibility(View.VISIBLE);
            }
            ConstraintLayout.LayoutParams miniParams = (ConstraintLayout.LayoutParams)miniItem.getLayoutParams();
            miniParams.matchConstraintPercentWidth = perRatio;
            // The first item is pinned to the container's left edge and the last to its right
            // edge; with a single visible item both happen, so it spans the full width.
            if (index == 0) {
                miniParams.leftToLeft = this.layoutId;
            }
            if (index == visibleCount - 1) {
                miniParams.rightToRight = this.layoutId;
            }
            // Every item after the first takes the id of the item placed just before them.
            if (index > 0) {
                miniParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                miniParams.leftToRight = preIndex;
            }
            miniItem.setLayoutParams(miniParams);
            // preIndex carries the view id of the item just placed, not a list position, so the
            // next item can be chained to its right.
            preIndex = miniItem.getId();
            ++index;
        }
    }

    /**
     * Relayout runs on every call, so a new model immediately changes which items are shown and
     * how wide they are.
     */
    public void setParameterModel(CameraListUtils cameraListUtils) {
        this.parameterModel = cameraListUtils;
        this.relayoutVisibleItems();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Clearing the lock and the pending state means a later unlockAndApply would bring the
        // view back to state 0.
        this.isLocked = false;
        this.pendingState = 0;
    }

    @Override
    public void createChildViews() {
        ConstraintLayout layoutFree = new ConstraintLayout(this.getContext());
        ViewHelper.assignId(layoutFree);
        int layoutFreeId = layoutFree.getId();
        this.layoutId = layoutFreeId;
        this.addView(layoutFree);
        // The inner container fills this view and is the layout target that relayoutVisibleItems
        // reads through layoutId.
        ConstraintLayout.LayoutParams constraintSetFree = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        constraintSetFree.leftToLeft = this.parentId;
        constraintSetFree.topToTop = this.parentId;
        constraintSetFree.rightToRight = this.parentId;
        constraintSetFree.bottomToBottom = this.parentId;
        layoutFree.setLayoutParams(constraintSetFree);
        // The four type values set below (1, 2, 0 and 4) are the values relayoutVisibleItems
        // compares against the model's itemTypes list.
        JXTextMenuRecyclerItem shutterV = new JXTextMenuRecyclerItem(this.getContext());
        int shutterVId = shutterV.getId();
        TextMenuModel shutterModel = new TextMenuModel();
        shutterModel.title = "";
        shutterModel.selected = false;
        shutterModel.type = 1;
        shutterV.setModel(shutterModel);
        layoutFree.addView(shutterV);
        this.shutterItem = shutterV;
        // MATCH_CONSTRAINT width leaves the item's width to its constraints and to the percent
        // width that relayoutVisibleItems assigns later.
        ConstraintLayout.LayoutParams constraintSetShutter = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        constraintSetShutter.leftToLeft = layoutFreeId;
        constraintSetShutter.topToTop = layoutFreeId;
        constraintSetShutter.bottomToBottom = layoutFreeId;
        shutterV.setLayoutParams(constraintSetShutter);
        JXTextMenuRecyclerItem isoV = new JXTextMenuRecyclerItem(this.getContext());
        int isoVId = isoV.getId();
        TextMenuModel isoModel = new TextMenuModel();
        isoModel.title = "";
        isoModel.selected = false;
        isoModel.type = 2;
        isoV.setModel(isoModel);
        layoutFree.addView(isoV);
        this.isoItem = isoV;
        ConstraintLayout.LayoutParams constraintSetIso = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The starting chain is shutter, ISO, EV, focus, each left edge tied to the item before
        // it; the last item gets no right constraint until relayoutVisibleItems runs.
        constraintSetIso.leftToRight = shutterVId;
        constraintSetIso.topToTop = layoutFreeId;
        constraintSetIso.bottomToBottom = layoutFreeId;
        isoV.setLayoutParams(constraintSetIso);
        JXTextMenuRecyclerItem evV = new JXTextMenuRecyclerItem(this.getContext());
        int evVId = evV.getId();
        TextMenuModel evModel = new TextMenuModel();
        evModel.title = "";
        evModel.selected = false;
        evModel.type = 0;
        evV.setModel(evModel);
        layoutFree.addView(evV);
        this.evItem = evV;
        ConstraintLayout.LayoutParams constraintSetEv = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        constraintSetEv.leftToRight = isoVId;
        constraintSetEv.topToTop = layoutFreeId;
        constraintSetEv.bottomToBottom = layoutFreeId;
        evV.setLayoutParams(constraintSetEv);
        JXTextMenuRecyclerItem focusV = new JXTextMenuRecyclerItem(this.getContext());
        int focusVId = focusV.getId();
        TextMenuModel focusModel = new TextMenuModel();
        focusModel.title = "";
        focusModel.selected = false;
        focusModel.type = 4;
        focusV.setModel(focusModel);
        layoutFree.addView(focusV);
        this.focusItem = focusV;
        ConstraintLayout.LayoutParams constraintSetFocus = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        constraintSetFocus.leftToRight = evVId;
        constraintSetFocus.topToTop = layoutFreeId;
        constraintSetFocus.bottomToBottom = layoutFreeId;
        focusV.setLayoutParams(constraintSetFocus);
    }

    public void setManualFocus(boolean boolValue) {
        TextMenuModel itemModel = this.focusItem.getModel();
        // Returns early when the state is unchanged, so setModel is only called again on a real
        // change; the same model object is changed and then passed back so the item can refresh.
        if (itemModel.selected == boolValue) return;
        itemModel.selected = boolValue;
        this.focusItem.setModel(itemModel);
    }

    /**
     * Sets the lock before rotating, so any applyStateWhenReady calls that follow only update
     * pendingState until unlockAndApply runs.
     */
    public void lockOrientation() {
        this.isLocked = true;
        this.rotateClockwise();
    }

    public void applyStateWhenReady(int state) {
        this.pendingState = state;
        if (this.isLocked) return;
        // The action captures the state given here, so a posted action still runs with that state
        // even if lockOrientation is called before it runs.
        Runnable action = () -> animateToState(state);
        int width = this.getWidth();
        // A width of zero means the view has not been laid out, and the rotate methods read
        // getTop, getBottom and getHeight, so the action is posted to run later instead.
        if (width > 0) {
            action.run();
        } else {
            this.post(action);
        }
    }

    public final void rotateClockwise() {
        LogUtils.debug(JXAutoParameterView.TAG, "mScreenWidth = " + this.screenWidth);
        LogUtils.debug(JXAutoParameterView.TAG, "mScreenHeight = " + this.screenHeight);
        int bottom = this.getBottom();
        int top = this.getTop();
        // translationY moves the view's vertical centre onto the screen's: with top 1800, bottom
        // 2000 and screenHeight 2400, the centres are 1900 and 1200, giving -700.
        float centerMarginY = (float)(top + bottom) / 2.0f;
        float centerMarginYScreen = (float)this.screenHeight / 2.0f;
        float translationY = -(centerMarginY - centerMarginYScreen);
        // The height is used as the width because after a 90 degree turn the view's height lies
        // across the screen horizontally.
        int viewWidth = this.getHeight();
        float centerMarginX = (float)this.screenWidth / 2.0f;
        float translationX = -(centerMarginX - (float)viewWidth / 2.0f);
        // With screenWidth 1080 and height 200 the base value is -(540 - 100) = -440, and twice
        // edgeOffset is then added to it.
        translationX = this.edgeOffset * 2.0f + translationX;
        LogUtils.debug(JXAutoParameterView.TAG, " ---- centerMargin = " + centerMarginY);
        LogUtils.debug(JXAutoParameterView.TAG, " ---- translationX = " + translationX);
        LogUtils.debug(JXAutoParameterView.TAG, " ---- translationY = " + translationY);
        // All three animators start from 0, so the animation always begins from the unrotated,
        // untranslated pose whatever the current pose is. They share the 200 ms duration, but only
        // the rotation is given a linear interpolator; the translations keep the ObjectAnimator
        // default.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "rotation", new float[]{0.0f, 90.0f});
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(0);
        animation.setDuration(200L);
        ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(this, "translationX", new float[]{0.0f, translationX});
        translationXAnimation.setRepeatCount(0);
        translationXAnimation.setDuration(200L);
        ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0f, translationY});
        translationYAnimation.setRepeatCount(0);
        translationYAnimation.setDuration(200L);
        animation.start();
        translationXAnimation.start();
        translationYAnimation.start();
    }

    public final void rotateCounterClockwise() {
        int bottom = this.getBottom();
        int top = this.getTop();
        float centerMarginY = (float)(top + bottom) / 2.0f;
        float centerMarginYScreen = (float)this.screenHeight / 2.0f;
        float translationY = -(centerMarginY - centerMarginYScreen);
        int viewWidth = this.getHeight();
        float centerMarginX = (float)this.screenWidth / 2.0f;
        // Mirror of rotateClockwise: with screenWidth 1080 and height 200 this gives 540 - 100 =
        // 440, minus twice edgeOffset, and the rotation goes to -90 degrees.
        float translationX = centerMarginX - (float)viewWidth / 2.0f - this.edgeOffset * 2.0f;
        LogUtils.debug(JXAutoParameterView.TAG, " ===== centerMargin = " + centerMarginY);
        LogUtils.debug(JXAutoParameterView.TAG, "===== translationX = " + translationX);
        LogUtils.debug(JXAutoParameterView.TAG, " ===== translationY = " + translationY);
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "rotation", new float[]{0.0f, -90.0f});
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(0);
        animation.setDuration(200L);
        ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(this, "translationX", new float[]{0.0f, translationX});
        translationXAnimation.setRepeatCount(0);
        translationXAnimation.setDuration(200L);
        ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0f, translationY});
        translationYAnimation.setRepeatCount(0);
        translationYAnimation.setDuration(200L);
        animation.start();
        translationXAnimation.start();
        translationYAnimation.start();
    }

    /**
     * Applies the orientation state without animation once the view has been laid out.
     */
    public void applyStateAfterLayout(int desiredState) {
        Runnable app = new Runnable(){

            @Override
            public void run() {
                // Read inside the runnable so that, when posted, it uses the height after layout;
                // as in the rotate methods, the height serves as the on-screen width once the view
                // is turned.
                int viewWidth = JXAutoParameterView.this.getHeight();
                if (desiredState == 0) {
                    JXAutoParameterView.this.setTranslationX(0.0f);
                    JXAutoParameterView.this.setTranslationY(0.0f);
                    JXAutoParameterView.this.setRotation(0.0f);
                } else if (desiredState == 2) {
                    int bottom = JXAutoParameterView.this.getBottom();
                    int top = JXAutoParameterView.this.getTop();
                    float centerMarginY = (float)(top + bottom) / 2.0f;
                    float centerMarginYScreen = (float)JXAutoParameterView.this.screenHeight / 2.0f;
                    float translationY = -(centerMarginY - centerMarginYScreen);
                    float centerMarginX = (float)JXAutoParameterView.this.screenWidth / 2.0f;
                    // Unlike rotateClockwise and rotateCounterClockwise, the X offsets in states 2
                    // and 3 here have no edgeOffset term.
                    float translationX = -(centerMarginX - (float)viewWidth / 2.0f);
                    JXAutoParameterView.this.setTranslationY(translationY);
                    JXAutoParameterView.this.setTranslationX(translationX);
                    JXAutoParameterView.this.setRotation(90.0f);
                } else if (desiredState == 3) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("== mScreenWidth = ");
                    LogUtil.appendAndLog(sb, JXAutoParameterView.this.screenWidth, JXAutoParameterView.TAG);
                    sb = new StringBuilder();
                    sb.append("== mScreenHeight = ");
                    LogUtil.appendAndLog(sb, JXAutoParameterView.this.screenHeight, JXAutoParameterView.TAG);
                    int bottom = JXAutoParameterView.this.getBottom();
                    int top = JXAutoParameterView.this.getTop();
                    float centerMarginY = (float)(top + bottom) / 2.0f;
                    float centerMarginYScreen = (float)JXAutoParameterView.this.screenHeight / 2.0f;
                    float translationY = -(centerMarginY - centerMarginYScreen);
                    float centerMarginX = (float)JXAutoParameterView.this.screenWidth / 2.0f;
                    float translationX = centerMarginX - (float)viewWidth / 2.0f;
                    LogUtils.debug(JXAutoParameterView.TAG, " == centerMargin = " + centerMarginY);
                    LogUtils.debug(JXAutoParameterView.TAG, "== translationX = " + translationX);
                    LogUtils.debug(JXAutoParameterView.TAG, " == translationY = " + translationY);
                    JXAutoParameterView.this.setTranslationY(translationY);
                    JXAutoParameterView.this.setTranslationX(translationX);
                    JXAutoParameterView.this.setRotation(-90.0f);
                } else if (desiredState == 1) {
                    JXAutoParameterView.this.setTranslationX(0.0f);
                    JXAutoParameterView.this.setTranslationY(0.0f);
                    JXAutoParameterView.this.setRotation(180.0f);
                }
                // Alpha is set to 1 for every state, including values other than 0 to 3, for which
                // nothing else changes.
                JXAutoParameterView.this.setAlpha(1.0f);
            }
        };
        // As in applyStateWhenReady, the poses depend on layout values, so the work is posted when
        // the view has no width yet.
        int width = this.getWidth();
        if (width > 0) {
            app.run();
            return;
        }
        this.post((Runnable)app);
    }

    private void animateToState(int state) {
        int toState = state;
        if (toState == 0) {
            // The state 0 animators run from 0 to 0, so they put rotation and both translations
            // straight back to 0 rather than easing from the current pose.
            ObjectAnimator animation = ObjectAnimator.ofFloat(this, "rotation", new float[]{0.0f, 0.0f});
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(200L);
            ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(this, "translationX", new float[]{0.0f, 0.0f});
            translationXAnimation.setRepeatCount(0);
            translationXAnimation.setDuration(200L);
            ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0f, 0.0f});
            translationYAnimation.setRepeatCount(0);
            translationYAnimation.setDuration(200L);
            animation.start();
            translationXAnimation.start();
            translationYAnimation.start();
            return;
        }
        if (toState == 2) {
            this.rotateClockwise();
            return;
        }
        if (toState == 3) {
            this.rotateCounterClockwise();
            return;
        }
        if (toState == 1) {
            ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(this, "translationX", new float[]{0.0f, 0.0f});
            translationXAnimation.setRepeatCount(0);
            translationXAnimation.setDuration(200L);
            ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0f, 0.0f});
            translationYAnimation.setRepeatCount(0);
            translationYAnimation.setDuration(200L);
            // State 1 turns the view 180 degrees in place with both translations set to 0. States
            // other than 0 to 3 fall through without any effect.
            ObjectAnimator animation = ObjectAnimator.ofFloat(this, "rotation", new float[]{0.0f, 180.0f});
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(200L);
            animation.start();
            translationXAnimation.start();
            translationYAnimation.start();
        }
    }

    public void unlockAndApply() {
        this.isLocked = false;
        // Replays the last requested state; if none was requested since the last reset,
        // pendingState is 0 and the view returns to upright.
        this.applyStateWhenReady(this.pendingState);
    }

    public void updateEvTitle(Integer ev) {
        // A null value leaves the current title unchanged; the same holds in the other title
        // updaters.
        if (ev == null) return;
        this.evItem.setTitle("EV " + String.valueOf(ev));
    }

    public void updateIsoTitle(Integer iso) {
        if (iso == null) return;
        this.isoItem.setTitle("ISO " + String.valueOf(iso));
    }

    public void updateFocusTitle(Float focus) {
        if (focus == null) return;
        String focusStr = ByteUtil.format("%.1f", focus);
        // The focus value is formatted with the pattern %.1f and then prefixed with MF.
        this.focusItem.setTitle("MF " + focusStr);
    }

    public void updateShutterTitle(Long shutterValue) {
        if (shutterValue == null) return;
        // Guards the long division below, which would throw ArithmeticException on a zero divisor.
        if (shutterValue == 0) {
            return;
        }
        // shutter value is in nanoseconds, shown as a fraction of a second
        String shutterStr = ByteUtil.format("1 / %d", (int) (1000000000L / shutterValue));
        this.shutterItem.setTitle(shutterStr);
    }

}
