/*
 * Builds a dimmed overlay that absorbs touches, hosts the camera settings menu and adapts it to
 * the orientation code it is given. onInit nests three layers: a fixed-size menuContainer centred
 * in this view, a pulseLayout filling it, and the JXSettingMainView filling that. animateShow and
 * animateHide slide and fade the whole overlay, and menu clicks are blocked while it slides in.
 * applyOrientation rotates menuContainer, swaps its width and height through buildConstraints, and
 * resizes this view inside targetLayout, so setTargetLayout must be called before it.
 */
package com.pelrono.dratanix.components.camera.settingMenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.camera3.CameraSnapshot;
import app.layout.DimensionConfig;
import util.ViewIdUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

/**
 * 相机设置页面
 */
public class JXSettingMenuView extends JXBaseConstraintLayout {

    /**
     * Smaller of the screen width and height; both menu sizes are derived from it.
     */
    public float shortSide;

    public float portraitHeight;

    public float landscapeHeight;

    /**
     * Middle layer whose alpha is pulsed during rotation, so the whole menu content dims and
     * returns together.
     */
    public ConstraintLayout pulseLayout;  //脉冲 动画动画

    /**
     * Parent layout whose constraint for this view's height is rewritten by applyOrientation; null
     * until setTargetLayout is called.
     */
    public ConstraintLayout targetLayout;

    public int anchorPosition;

    public ConstraintLayout menuContainer;

    public JXSettingMainView settingMainView;



    /**
     * Reused by buildConstraints for the container's own constraints. Each call clears and refills
     * the container's entry, so callers get this shared set rather than a new one.
     */
    public ConstraintSet portraitConstraints = new ConstraintSet();

    /**
     * Snapshot of targetLayout's constraints, refilled by cloning on each applyOrientation call.
     */
    public ConstraintSet transitionConstraints = new ConstraintSet();

    public JXSettingMenuView(@NonNull Context context) {
        this(context, null);
    }

    public JXSettingMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Using the shorter side keeps the menu width the same whichever way the screen is held,
        // e.g. 1080 on a 1080 x 2340 screen.
        shortSide = screenWidth < screenHeight ? screenWidth : screenHeight;
        portraitHeight = shortSide * DimensionConfig.scaleNormal;
        landscapeHeight = shortSide * DimensionConfig.scaleMedium;
        portraitConstraints = new ConstraintSet();
    }

    @Override
    public void onInit() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.black));
        // An alpha of 125 out of 255 makes the black background about half transparent.
        gradientDrawable.mutate().setAlpha(125);
        this.setBackground(gradientDrawable);
        //创建菜单布局
        ConstraintLayout menuContainer = new ConstraintLayout(getContext());
        ViewIdUtils.ensureViewId(menuContainer);
        this.menuContainer = menuContainer;
        int menuContainerId = menuContainer.getId();
        // MATCH_CONSTRAINT with all four edges tied to this view centres the container; the width
        // and height set below then fix its size.
        ConstraintLayout.LayoutParams menuContainerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        menuContainerParams.topToTop = viewId;
        menuContainerParams.bottomToBottom = viewId;
        menuContainerParams.leftToLeft = viewId;
        menuContainerParams.rightToRight = viewId;
        // Relies on shortSide and portraitHeight from initScreenMetrics; if they were still zero
        // the container would have no size.
        menuContainerParams.width = (int) shortSide;
        menuContainerParams.height = (int) portraitHeight;
        this.addView(menuContainer, menuContainerParams);

        //创建菜单脉冲布局
        ConstraintLayout pulseLayout = new ConstraintLayout(getContext());
        this.pulseLayout = pulseLayout;
        ViewIdUtils.ensureViewId(pulseLayout);
        int pulseLayoutId = pulseLayout.getId();
        ConstraintLayout.LayoutParams pulseLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        pulseLayoutParams.topToTop = menuContainerId;
        pulseLayoutParams.bottomToBottom = menuContainerId;
        pulseLayoutParams.leftToLeft = menuContainerId;
        pulseLayoutParams.rightToRight = menuContainerId;
        menuContainer.addView(pulseLayout, pulseLayoutParams);

        // Fills pulseLayout, so fading pulseLayout in animateRotation fades the menu along with
        // it.
        settingMainView = new JXSettingMainView(getContext(), null);
        ConstraintLayout.LayoutParams settingMainViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        settingMainViewParams.topToTop = pulseLayoutId;
        settingMainViewParams.bottomToBottom = pulseLayoutId;
        settingMainViewParams.leftToLeft = pulseLayoutId;
        settingMainViewParams.rightToRight = pulseLayoutId;
        pulseLayout.addView(settingMainView, settingMainViewParams);
    }


    /**
     * Returning true consumes every touch that reaches the overlay, so taps on empty areas do not
     * fall through to views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Moves the overlay 500 px upward while fading it out. Both animators share one duration, so
     * the listener, which is attached only to the alpha animator, fires when the hide as a whole
     * ends.
     */
    public void animateHide(Animator.AnimatorListener listener) {
        int duration = DimensionConfig.minWidth;
        {
            /*
             * 移出屏幕
             */
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "translationY", 0, -500);
            animatorY.setInterpolator(new LinearInterpolator());
            animatorY.setRepeatCount(0);
            animatorY.setDuration(duration);
            animatorY.start();
        }

        {
            /*
             * 透明度
             */
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(0);
            animator.setDuration(duration);
            animator.start();
            animator.addListener(listener);
        }
    }

    /**
     * Plays the reverse of animateHide, from 500 px above and fully transparent back to the
     * resting place. Menu clicks are switched off first and switched on again in the set's end
     * callback, so taps during the slide-in are ignored.
     */
    public void animateShow() {
        if (settingMainView != null) {
            settingMainView.setClickResponse(false);
        }
        int duration = DimensionConfig.maxWidth;
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "translationY", -500, 0);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.setRepeatCount(0);
        animatorY.setDuration(duration);

        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorY, animator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                if (settingMainView != null) {
                    settingMainView.setClickResponse(true);
                }
            }
        });
    }

    /**
     * Order matters: beginDelayedTransition must run before any constraint change so that
     * AutoTransition can animate it, and transitionConstraints is cloned from targetLayout before
     * its height entry for this view is edited and applied back. Codes 0 and 1 give this view the
     * portrait height and the container its portrait size; codes 2 and 3 give the landscape height
     * and swapped sizes. A code outside 0 to 3 changes no constraints, though animateRotation
     * still runs.
     */
    public void applyOrientation(int newOrientation, boolean isAnimated) {
        if (isAnimated) {
            TransitionSet transition = new AutoTransition();
            transition.setDuration(DimensionConfig.maxHeight);
            TransitionManager.beginDelayedTransition(targetLayout, transition);
        }
        transitionConstraints.clone(targetLayout);
        animateRotation(newOrientation, isAnimated);
        switch (newOrientation) {
            case 0:
            case 1: {
                // This view's height is set in the parent's constraint set while the container's
                // size is applied to this view, so both levels change in the same transition.
                ConstraintSet content = buildConstraints(true);
                transitionConstraints.constrainHeight(getId(), getPortraitHeight());
                content.applyTo(this);
                break;
            }
            case 2:
            case 3: {
                ConstraintSet content = buildConstraints(false);
                transitionConstraints.constrainHeight(getId(), getLandscapeHeight());
                content.applyTo(this);
                break;
            }
        }
        transitionConstraints.applyTo(targetLayout);
    }

    /**
     * Rotates menuContainer to 0 degrees for code 0, 180 for 1, 90 for 2 and -90 for 3.
     * ViewPropertyAnimator turns from the current angle, so going from code 2 to code 3 sweeps 180
     * degrees. With isAnimated false the duration is 0, the angle jumps at once and no pulse runs.
     */
    public final void animateRotation(int newOrientation, boolean isAnimated) {
        int duration = DimensionConfig.maxHeight;
        // Clears any view Animation set on the container before the property animation starts.
        menuContainer.clearAnimation();
        ViewPropertyAnimator animator = menuContainer.animate();
        animator.setDuration(isAnimated ? duration : 0);
        switch (newOrientation) {
            case 0: {
                animator.rotation(0);
                break;
            }
            case 2: {
                animator.rotation(90);
                break;
            }
            case 3: {
                animator.rotation(-90);
                break;
            }
            case 1: {
                animator.rotation(180);
                break;
            }
        }

        if (isAnimated) {
            // Dips the menu to half opacity and back over the same duration as the rotation.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pulseLayout, "alpha", 1f, 0.5f, 1f);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(0);
            objectAnimator.setDuration(duration);
            objectAnimator.start();
        }
    }

    /**
     * Pins the container to all four edges of this view and fixes its size. The landscape case
     * swaps the axes: with shortSide 1080 and landscapeHeight 600, for example, the container is
     * 600 wide and 1080 tall, which after a 90 or -90 degree rotation appears 1080 wide and 600
     * tall.
     */
    public final ConstraintSet buildConstraints(boolean isPortrait) {
        int contentId = menuContainer.getId();
        // Clearing first drops constraints left over from the previous orientation.
        portraitConstraints.clear(contentId);
        portraitConstraints.connect(contentId, ConstraintSet.LEFT, viewId, ConstraintSet.LEFT, 0);
        portraitConstraints.connect(contentId, ConstraintSet.RIGHT, viewId, ConstraintSet.RIGHT, 0);
        portraitConstraints.connect(contentId, ConstraintSet.TOP, viewId, ConstraintSet.TOP, 0);
        portraitConstraints.connect(contentId, ConstraintSet.BOTTOM, viewId, ConstraintSet.BOTTOM, 0);

        if (isPortrait) {
            portraitConstraints.constrainWidth(contentId, (int) shortSide);
            portraitConstraints.constrainHeight(contentId, (int) portraitHeight);
        } else {
            portraitConstraints.constrainWidth(contentId, (int) landscapeHeight);
            portraitConstraints.constrainHeight(contentId, (int) shortSide);
        }
        return portraitConstraints;
    }

    /**
     * Also replaces transitionConstraints with an empty set, which applyOrientation fills by
     * cloning the new layout.
     */
    public void setTargetLayout(ConstraintLayout targetLayout, int anchorPosition) {
        this.targetLayout = targetLayout;
        this.anchorPosition = anchorPosition;
        transitionConstraints = new ConstraintSet();
    }

    public void setSettingListener(CameraSnapshot settingListener) {
        // Needs onInit to have created settingMainView first.
        settingMainView.refreshMenu(settingListener);
    }

    /**
     * The cast drops the fractional part of the float size.
     */
    public int getLandscapeHeight() {
        return (int) landscapeHeight;
    }

    public int getPortraitHeight() {
        return (int) portraitHeight;
    }

    public JXSettingMainView getSettingMainView(){
        return settingMainView;
    }

}
