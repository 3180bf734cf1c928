/*
 * Hosts the resolution menu inside a rotatable layer and resizes and rotates that layer to follow
 * device orientation. initViews builds a nested chain: rotatedLayout fills this view, clickLayout
 * fills rotatedLayout and reports taps to a weakly held background listener, and the main view
 * sits inside clickLayout at portraitHeight. updateLayoutSize derives shortSide, portraitHeight
 * and landscapeHeight from the view's size, and applyRotation uses them through buildConstraints
 * and animateRotation. applyRotation also applies constraint sets cloned from the container, so
 * setContainer must be called before applyRotation. animateIn and animateOut slide and fade the
 * whole view.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.resolutionView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import config.AnimationConfig;
import app.settings.SettingsSnapshot;
import transition.BoundsTransition;

import java.lang.ref.WeakReference;

import views.ViewHelper;

public class JXResolutionView extends JXBaseConstraintLayout {
    public static final String TAG = "JXResolutionView";
    public ConstraintLayout rotatedLayout;  // 根布局
    public ConstraintLayout clickLayout;
    public JXResolutionMainView resolutionMainView;

    public ConstraintLayout containerLayout;
    /**
     * Replaced by updateLayoutSize and reused by buildConstraints, which clears only the
     * rotatedLayout entry before filling it again.
     */
    public ConstraintSet currentConstraints = new ConstraintSet();
    /**
     * Filled by cloning the container in setContainer; applyRotation adds this view's landscape
     * height to it, and that change stays on the shared instance.
     */
    public ConstraintSet landscapeConstraints = new ConstraintSet();
    /**
     * Also cloned from the container in setContainer; applyRotation applies it unchanged for both
     * portrait codes.
     */
    public ConstraintSet portraitConstraints = new ConstraintSet();

    public float portraitHeight;
    public float landscapeHeight;
    public float shortSide;
    /**
     * One static duration is shared by the container bounds transition, the rotation and the alpha
     * pulse, so they run in step.
     */
    public static int animationDuration = 500;
    /**
     * A weak reference means this view does not keep the listener alive; once the listener is
     * collected, background taps are silently dropped.
     */
    public WeakReference<OnBackgroundClickListener> clickListenerRef;
    public JXResolutionView(@NonNull Context context, SettingsSnapshot settings) {
        super(context);
        // Height in pixels: 186 dp when settings.active is set, otherwise 125 dp; with density 3
        // that gives 558 or 375.
        portraitHeight = (int) ((settings.active ? 186 : 125) * density);
        // resolutionMainView is read right after super(context), so it must already exist by the
        // time this line runs.
        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams layoutParams1 = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) resolutionMainView.getLayoutParams();
        layoutParams1.height = (int) (portraitHeight);
        resolutionMainView.setLayoutParams(layoutParams1);
        resolutionMainView.updateSettings(settings);
    }

    public JXResolutionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateLayoutSize() {
        super.updateLayoutSize();

        // The smaller of the two dimensions; a 1080 x 2340 view gives 1080, whichever way it is
        // held.
        shortSide = viewWidth<viewHeight?viewWidth:viewHeight;
        // Overwrites any height chosen in the constructor with a fixed 186 dp.
        portraitHeight = (int) (186f * density);
        // With shortSide 1080, a landscapeRatio of 0.5 would give 540.
        landscapeHeight = shortSide * AnimationConfig.landscapeRatio;
        // A fresh set drops any constraints left over from the previous size.
        currentConstraints = new ConstraintSet();
    }

    /**
     * 所有布局初始化，在此配置
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.black));
        // Alpha 0 makes the black fill invisible; mutate() keeps this alpha change on this
        // drawable only.
        shape.mutate().setAlpha(0);
        setBackground(shape);

        rotatedLayout = new ConstraintLayout(getContext());
        ViewHelper.prepare(rotatedLayout);
        int rotatedLayoutId = rotatedLayout.getId();
        ConstraintLayout.LayoutParams lyParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lyParams1.topToTop = parentId;
        lyParams1.bottomToBottom = parentId;
        lyParams1.leftToLeft = parentId;
        lyParams1.rightToRight = parentId;
        addView(rotatedLayout, lyParams1);

        // 此布局不设置尺寸，装所有子布局
        clickLayout = new ConstraintLayout(getContext());
        ViewHelper.prepare(clickLayout);
        int clickLayoutId = clickLayout.getId();
        ConstraintLayout.LayoutParams lyParams2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lyParams2.topToTop = rotatedLayoutId;
        lyParams2.bottomToBottom = rotatedLayoutId;
        lyParams2.leftToLeft = rotatedLayoutId;
        lyParams2.rightToRight = rotatedLayoutId;
        // Being clickable lets taps on the empty area around the main view reach the background
        // listener below.
        clickLayout.setClickable(true);
        clickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListenerRef!=null && clickListenerRef.get()!=null) clickListenerRef.get().onBackgroundClick();
            }
        });
        rotatedLayout.addView(clickLayout, lyParams2);

        resolutionMainView = new JXResolutionMainView(getContext());
        ViewHelper.prepare(resolutionMainView);
        // The height starts at 0 here and is then set to portraitHeight two lines down.
        ConstraintLayout.LayoutParams lyParams3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, 0);
        lyParams3.topToTop = clickLayoutId;
        lyParams3.bottomToBottom = clickLayoutId;
        lyParams3.leftToLeft = clickLayoutId;
        lyParams3.rightToRight = clickLayoutId;
        lyParams3.height = (int) portraitHeight;
        clickLayout.addView(resolutionMainView, lyParams3);
        // prevent intercept event
        resolutionMainView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Applies currentConstraints to the children of rotatedLayout.
        currentConstraints.applyTo(rotatedLayout);
    }

    /**
     * Both getters truncate the stored float to whole pixels for ConstraintSet sizes.
     */
    public int getLandscapeHeight() { return (int) landscapeHeight; }

    public int getPortraitHeight() { return (int) portraitHeight; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps it from passing to views behind this panel.
        return true;
    }

    public JXResolutionMainView getResolutionMainView() {
        return resolutionMainView;
    }

    public void animateOut(Animator.AnimatorListener animatorListener) {
        int duration = AnimationConfig.outDuration;
        // Slides the panel up 500 px while it fades out; the listener is attached to the alpha
        // animator only, and both animators share one duration.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "translationY", 0, -500);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.setRepeatCount(0);
        animatorY.setDuration(duration);
        animatorY.start();

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        animatorAlpha.setInterpolator(new LinearInterpolator());
        animatorAlpha.setRepeatCount(0);
        animatorAlpha.setDuration(duration);
        animatorAlpha.start();
        animatorAlpha.addListener(animatorListener);
    }

    public void animateIn() {
        int duration = AnimationConfig.inDuration;
        // Mirrors animateOut: the panel drops 500 px back into place while it fades in.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "translationY", -500, 0);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.setRepeatCount(0);
        animatorY.setDuration(duration);
        animatorY.start();

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        animatorAlpha.setInterpolator(new LinearInterpolator());
        animatorAlpha.setRepeatCount(0);
        animatorAlpha.setDuration(duration);
        animatorAlpha.start();
    }

    public void applyRotation(int rotate, boolean animated) {
        // 带动画过渡效果
        if (animated) {
            // Starting a delayed transition on containerLayout before the constraint sets are
            // applied lets the size changes below animate; containerLayout must be set by
            // setContainer first.
            Transition transition = new BoundsTransition();
            transition.setDuration(animationDuration);

            TransitionManager.beginDelayedTransition(containerLayout, transition);
        }

        // These are the field instances, not copies, so constrainHeight below changes
        // landscapeConstraints for later calls too.
        ConstraintSet builderCs = portraitConstraints;
        ConstraintSet customCs = landscapeConstraints;
        // Codes 0 and 1 are portrait (0° and 180°); codes 2 and 3 are landscape (90° and -90°).
        // Any other value changes nothing, although a transition may already have begun.
        if (rotate == 0) {
            animateRotation(rotate, animated);
            ConstraintSet cs = buildConstraints(true);
            cs.applyTo(this);
            builderCs.applyTo(containerLayout);
        }
        else if (rotate == 2){
            animateRotation(rotate, animated);
            ConstraintSet cs = buildConstraints(false);
            // Only the landscape branches force this view's height in the container; the portrait
            // branches keep whatever height was cloned from the container.
            customCs.constrainHeight(getId(), getLandscapeHeight());
            cs.applyTo(this);
            customCs.applyTo(containerLayout);
        }
        else if (rotate == 1) {
            animateRotation(rotate, animated);
            ConstraintSet cs = buildConstraints(true);
            cs.applyTo(this);
            builderCs.applyTo(containerLayout);
        }
        else if (rotate == 3) {
            animateRotation(rotate, animated);
            ConstraintSet cs = buildConstraints(false);
            customCs.constrainHeight(getId(), getLandscapeHeight());
            cs.applyTo(this);
            customCs.applyTo(containerLayout);
        }
    }

    public final void animateRotation(int rotate, boolean animated) {
        int duration = animationDuration;
        // Clears any running animation, then a duration of 0 makes the rotation jump straight to
        // its target when animated is false.
        rotatedLayout.clearAnimation();
        rotatedLayout.animate().setDuration(animated?duration:0);
        if (rotate == 0) {
            rotatedLayout.animate().rotation(0);
        } else if (rotate == 2){
            rotatedLayout.animate().rotation(90);
        } else if (rotate == 3) {
            rotatedLayout.animate().rotation(-90);
        } else if (rotate == 1){
            rotatedLayout.animate().rotation(180);
        }

        if (animated){
            // Dims the content to half alpha and back while it turns, only when the rotation is
            // animated.
            ObjectAnimator animator = ObjectAnimator.ofFloat(clickLayout, "alpha", 1, 0.5f, 1);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(0);
            animator.setDuration(duration);
            animator.start();
        }
    }

    public ConstraintSet buildConstraints(boolean isPortrait) {
        int rotatedLayoutId = rotatedLayout.getId();
        // Clears only rotatedLayout's entry, then pins its left, right, top and bottom sides
        // (ConstraintSet ids 1 to 4) to the parent, which centers it.
        currentConstraints.clear(rotatedLayoutId);
        currentConstraints.connect(rotatedLayoutId, 1, parentId, 1, 0);
        currentConstraints.connect(rotatedLayoutId, 2, parentId, 2, 0);
        currentConstraints.connect(rotatedLayoutId, 3, parentId, 3, 0);
        currentConstraints.connect(rotatedLayoutId, 4, parentId, 4, 0);
        // Landscape swaps the sides: with shortSide 1080 and landscapeHeight 540, the layer is
        // laid out 540 wide by 1080 tall, so after a 90° turn it shows as 1080 wide by 540 tall.
        if (isPortrait) {
            currentConstraints.constrainWidth(rotatedLayoutId, (int) shortSide);
            currentConstraints.constrainHeight(rotatedLayoutId, (int) portraitHeight);
        }else {
            currentConstraints.constrainWidth(rotatedLayoutId, (int) landscapeHeight);
            currentConstraints.constrainHeight(rotatedLayoutId, (int) shortSide);
        }
        return currentConstraints;
    }

    public void setContainer(ConstraintLayout container) {
        containerLayout = container;
        // Both sets start as identical copies of the container's current constraints.
        landscapeConstraints = new ConstraintSet();
        portraitConstraints = new ConstraintSet();
        landscapeConstraints.clone(containerLayout);
        portraitConstraints.clone(containerLayout);
    }

    public void setClickListener(OnBackgroundClickListener clickListener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly for clicks
        // to keep arriving.
        clickListenerRef = new WeakReference<>(clickListener);
    }

    public interface OnBackgroundClickListener {
        void onBackgroundClick();
    }
}
