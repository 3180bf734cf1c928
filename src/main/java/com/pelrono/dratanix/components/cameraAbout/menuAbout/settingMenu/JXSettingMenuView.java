/*
 * Shows a translucent black panel that holds the settings main view and animates its entrance,
 * exit and orientation changes. updateSizes takes the shorter screen side as the menu width and
 * derives the portrait and landscape heights from it. initViews nests three layers: this view,
 * then rotatedLayout, then fadeLayout, then JXSettingMainView. It reads the sizes, so updateSizes
 * must run first. changeOrientation needs attachToParent first, because it clones and reapplies
 * parentLayout's constraints to resize this view. It then rotates rotatedLayout and briefly dims
 * fadeLayout. The view consumes every touch.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.settingMenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.camera5.CameraParams;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXSettingMenuView extends JXBaseConstraintLayout {
    /**
     * Inner layout that is rotated and resized per orientation, so the settings content turns
     * while this background view stays in place.
     */
    public ConstraintLayout rotatedLayout;
    /**
     * Constraint set that is reused by buildConstraintSet and rebuilt on each updateSizes.
     */
    public ConstraintSet portraitC=new ConstraintSet();
    public ConstraintLayout fadeLayout;

    /**
     * Pixel sizes set in updateSizes: menuWidth is the shorter screen side and the heights are
     * ratios of it.
     */
    public float menuWidth,portraitHeight,landscapeHeight;

    /**
     * Truncates the float height for ConstraintSet, which changeOrientation uses for this view's
     * landscape height.
     */
    public int getLandscapeHeight() {
        return (int)landscapeHeight;
    }

    public int getPortraitHeight() {
        return (int) portraitHeight;
    }

    public JXSettingMainView settingMainView;

    public JXSettingMainView getSettingMainView() {
        return settingMainView;
    }

    public JXSettingMenuView(@NonNull Context context) {
        this(context, null);
    }

    public JXSettingMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateSizes(){
        super.updateSizes();
        // The shorter side keeps the menu the same width in either orientation; for example, a
        // 1080×2340 screen gives menuWidth 1080.
        menuWidth=(float)((screenWidth<screenHeight)?screenWidth:screenHeight);
        portraitHeight=menuWidth* uiconfig.ScreenScale.portraitHeightRatio;
        landscapeHeight=menuWidth* uiconfig.ScreenScale.landscapeHeightRatio;

        // A fresh set drops constraints that were built for the old sizes.
        portraitC=new ConstraintSet();
    }

    @Override
    public void initViews() {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // 设置背景颜色
        backgroundDrawable.setColor(getResources().getColor(R.color.black)); // 背景颜色
        // 125 out of 255 gives black at roughly half opacity behind the menu.
        backgroundDrawable.mutate().setAlpha(125);
        // 应用到自身
        setBackground(backgroundDrawable);

        ConstraintLayout constraintLayout=new ConstraintLayout(getContext());
        viewutils.ViewHelper.assignId(constraintLayout);
        int rotatedLayoutID=constraintLayout.getId();
        // The 0,0 sizes are replaced just below; all four edges on this view center the layout.
        ConstraintLayout.LayoutParams rotatedParams=new ConstraintLayout.LayoutParams(0,0);
        rotatedParams.topToTop=viewId;
        rotatedParams.bottomToBottom=viewId;
        rotatedParams.leftToLeft=viewId;
        rotatedParams.rightToRight=viewId;
        rotatedParams.width=(int)menuWidth;
        rotatedParams.height=(int)portraitHeight;
        addView(constraintLayout,rotatedParams);
        rotatedLayout=constraintLayout;

        // fadeLayout fills rotatedLayout, so the alpha pulse in animateRotation fades the content
        // but not this view's dimmed background.
        ConstraintLayout copyFadeLayout=new ConstraintLayout(getContext());
        viewutils.ViewHelper.assignId(copyFadeLayout);
        int fadeLayoutId=copyFadeLayout.getId();
        ConstraintLayout.LayoutParams fadeParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        fadeParams.topToTop=rotatedLayoutID;
        fadeParams.bottomToBottom=rotatedLayoutID;
        fadeParams.leftToLeft=rotatedLayoutID;
        fadeParams.rightToRight=rotatedLayoutID;
        rotatedLayout.addView(copyFadeLayout,fadeParams);
        fadeLayout=copyFadeLayout;

        // The local variable shadows the field until it is stored at the end; the main view fills
        // fadeLayout.
        JXSettingMainView settingMainView=new JXSettingMainView(getContext(), null);
        ConstraintLayout.LayoutParams mainParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        mainParams.topToTop=fadeLayoutId;
        mainParams.bottomToBottom=fadeLayoutId;
        mainParams.leftToLeft=fadeLayoutId;
        mainParams.rightToRight=fadeLayoutId;
        fadeLayout.addView(settingMainView,mainParams);
        this.settingMainView=settingMainView;
    }

    /**
     * Slides the panel 500 px up and fades it out in parallel over hideDuration. The listener is
     * attached only to the alpha animator, so its end callback marks the end of both animations,
     * because they share one duration.
     */
    public void animateOut(Animator.AnimatorListener listener){
        int ms= uiconfig.ScreenScale.hideDuration;
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "translationY",0, -500);
        oa.setInterpolator(new LinearInterpolator());
        oa.setRepeatCount(0);
        oa.setDuration(ms);
        oa.start();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setRepeatCount(0);
        alphaAnimator.setDuration(ms);
        alphaAnimator.start();
        alphaAnimator.addListener(listener);

    }

    /**
     * Blocks clicks on the main view while the panel slides down from -500 px and fades in, then
     * re-enables them when the combined set ends.
     */
    public void animateIn(){
        if(settingMainView!=null){
            settingMainView.setClickResponse(false);
        }
        int ms= uiconfig.ScreenScale.showDuration;
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "translationY",-500,0);
        oa.setInterpolator(new LinearInterpolator());
        oa.setRepeatCount(0);
        oa.setDuration(ms);


        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setRepeatCount(0);
        alphaAnimator.setDuration(ms);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(oa, alphaAnimator);

        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);

                if(getSettingMainView()!=null){
                    settingMainView.setClickResponse(true);
                }
            }
        });
    }

    /**
     * Resizes and rotates the menu for an orientation code. Codes 0 and 1 are portrait and codes 2
     * and 3 are landscape; any other code leaves the sizes and rotation unchanged. When animate is
     * true, beginDelayedTransition must come before any constraint change so it captures the start
     * state. Children named by the exclusion provider, and their descendants, are left out of the
     * transition.
     */
    public void changeOrientation(int orientation,boolean animate) {
        if(animate){
            AutoTransition transition = new AutoTransition();
            // 设置动画时长
            transition.setDuration(uiconfig.ScreenScale.orientationDuration);
            // 排除监听方指定的子view
            if(null!=listenerRef&& null!=listenerRef.get()){
                for(Integer id:listenerRef.get().getExcludedChildIds()){
                    transition.excludeChildren(id,true);
                }
            }
            TransitionManager.beginDelayedTransition(parentLayout, transition);
        }

        // Cloning the parent's current constraints means that reapplying them changes only this
        // view's height.
        transitionConstraints.clone(parentLayout);
        animateRotation(orientation,animate);

        // 0、1为竖屏，2、3为横屏
        if (orientation == 0 || orientation == 1) {
            ConstraintSet set=buildConstraintSet(true);
            // This view's own height in the parent follows the orientation, while the set from
            // buildConstraintSet resizes rotatedLayout inside it.
            transitionConstraints.constrainHeight(getId(), getPortraitHeight());
            set.applyTo(this);
        } else if (orientation == 2 || orientation == 3) {
            ConstraintSet set=buildConstraintSet(false);
            transitionConstraints.constrainHeight(getId(), getLandscapeHeight());
            set.applyTo(this);
        }

        transitionConstraints.applyTo(parentLayout);
    }

    /**
     * Centers rotatedLayout on this view after clearing its old constraints. In landscape it swaps
     * width and height so the content fits once rotated ±90° about its center. For example, with
     * menuWidth 1080 and landscapeHeight 600, the 600×1080 box turns to cover 1080×600 on screen.
     * It returns the shared portraitC instance.
     */
    public final ConstraintSet buildConstraintSet(boolean isPortrait){
        int rotateId=rotatedLayout.getId();
        portraitC.clear(rotateId);
        portraitC.connect(rotateId, ConstraintSet.LEFT, viewId, ConstraintSet.LEFT, 0);
        portraitC.connect(rotateId, ConstraintSet.RIGHT, viewId, ConstraintSet.RIGHT, 0);
        portraitC.connect(rotateId, ConstraintSet.TOP, viewId, ConstraintSet.TOP, 0);
        portraitC.connect(rotateId, ConstraintSet.BOTTOM, viewId, ConstraintSet.BOTTOM, 0);

        //抽屉菜单跟随横竖屏切换
        if(isPortrait){
            portraitC.constrainWidth(rotateId,(int)menuWidth);
            portraitC.constrainHeight(rotateId,(int)portraitHeight);
        }else{
            portraitC.constrainWidth(rotateId,(int)landscapeHeight);
            portraitC.constrainHeight(rotateId,(int)menuWidth);
        }
        return portraitC;
    }

    /**
     * Maps code 0 to 0°, 1 to 180°, 2 to 90° and 3 to -90°. A zero duration makes the rotation
     * jump when animate is false.
     */
    public final void animateRotation(int orientation,boolean animate) {
        int ms= uiconfig.ScreenScale.orientationDuration;
        rotatedLayout.clearAnimation();
        rotatedLayout.animate().setDuration(animate?ms:0);
        if (orientation == 0) {
            rotatedLayout.animate().rotation(0f);
        } else if (orientation == 2) {
            rotatedLayout.animate().rotation(90);
        } else if (orientation == 3) {
            rotatedLayout.animate().rotation(-90);
        } else if ( orientation == 1) {
            rotatedLayout.animate().rotation(180);
        }

        if(animate){
            // Dims the content to half opacity and back over the same duration as the rotation.
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(fadeLayout, "alpha",1f, 0.5f, 1f);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.setRepeatCount(0);
            fadeAnimator.setDuration(ms);

            fadeAnimator.start();
        }

    }


    /**
     * Holding the provider weakly means the menu does not keep it alive; changeOrientation skips
     * the exclusions once it is collected.
     */
    public void setListener(JXSettingMenuView.TransitionExclusionProvider listener){
        listenerRef=new WeakReference<>(listener);
    }

    /**
     * Supplies view ids whose subtrees the orientation transition must not animate.
     */
    public interface TransitionExclusionProvider {
        ArrayList<Integer> getExcludedChildIds();
    }

    public WeakReference<JXSettingMenuView.TransitionExclusionProvider> listenerRef;
    public ConstraintLayout parentLayout;
    public int parentAnchor;

    public ConstraintSet transitionConstraints=new ConstraintSet();
    /**
     * Must be called before changeOrientation, which reads parentLayout; it also discards any
     * earlier transition constraints.
     */
    public void attachToParent(ConstraintLayout parentLayout,int parentAnchor){
        this.parentLayout=parentLayout;
        this.parentAnchor=parentAnchor;

        transitionConstraints=new ConstraintSet();
    }

    /**
     * Forwards camera parameters to the main view; it does nothing before initViews has created
     * that view.
     */
    public void setMainViewCallback(final CameraParams cp){
        if(settingMainView!=null){
            settingMainView.applyConfig(cp);
        }
    }

    /**
     * Returning true for every event stops touches from reaching views beneath the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 消费该事件
        return true;
    }

}
