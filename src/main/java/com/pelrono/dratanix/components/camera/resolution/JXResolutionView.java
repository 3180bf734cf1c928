/*
 * Builds an overlay panel that shows a resolution picker and keeps it upright as the device turns.
 * The view nests three layers: a rotating container, a dimming layer that dismisses on tap, and
 * the main picker content. applyRotation turns the container by a fixed angle for each orientation
 * code and swaps its width and height between portrait and landscape sizes. It also applies one of
 * two constraint sets cloned from the host layout to the host layout. setRootLayout must therefore
 * run before applyRotation. Sizes come from the screen metrics gathered in initScreenMetrics, and
 * animateIn and animateOut slide and fade the whole panel.
 */
package com.pelrono.dratanix.components.camera.resolution;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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

import app.config2.BleConfig;
import app.settings.PreferenceSnapshot;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import androidx.transition.AutoTransition;

import java.lang.ref.WeakReference;

public class JXResolutionView extends JXBaseConstraintLayout {
    public static final String TAG = JXResolutionView.class.getSimpleName();

    /**
     * Receives the tap on the dim layer; it is held only through a WeakReference, so a listener
     * that has been collected gets no call.
     */
    public interface DismissListener {
        void onDismiss();
    }

    // 基础布局
    public ConstraintSet baseSet = new ConstraintSet();
    /**
     * Both sets are replaced with clones of the host layout in setRootLayout; the landscape branch
     * of applyRotation edits rotatedSet's height for this view.
     */
    public ConstraintSet rotatedSet = new ConstraintSet();
    public ConstraintSet normalSet = new ConstraintSet();

    public ConstraintLayout dimLayout;
    public ConstraintLayout rotatedLayout;
    public ConstraintLayout rootLayout;

    public WeakReference<DismissListener> dismissListenerRef;

    public JXResolutionMainView mainView;

    /**
     * The smaller of screen width and screen height, in pixels; it is the container's width in
     * portrait and its height in landscape.
     */
    public float shortSide;
    public float landscapeHeight;
    /**
     * Defaults to 186 * density in initScreenMetrics; the snapshot constructor may lower it to 125
     * * density.
     */
    public float portraitHeight;

    public static int animDuration = 500;

    public JXResolutionView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Expects mainView to exist already (onInit creates it), since the body resizes it and pushes
     * the snapshot into it. With density 2.0, soundEnabled gives 186 * 2 = 372 px and otherwise
     * 125 * 2 = 250 px.
     */
    public JXResolutionView(@NonNull Context context, PreferenceSnapshot snapshot) {
        super(context);
        portraitHeight = (int)((snapshot.soundEnabled ? 186:125) * density);

        ConstraintLayout.LayoutParams mainParams = (ConstraintLayout.LayoutParams)mainView.getLayoutParams();
        mainParams.height = (int)portraitHeight;
        mainView.setLayoutParams(mainParams);
        mainView.setState(snapshot);
    }

    /**
     * Slides the panel up 500 px while fading it out, both over BleConfig.intervalFast. The
     * listener is attached only to the fade animator, so it hears the end of the fade, which has
     * the same duration as the slide.
     */
    public void animateOut(Animator.AnimatorListener listener) {
        int duration = BleConfig.intervalFast;

        ObjectAnimator upAnim = ObjectAnimator.ofFloat(this, "translationY", new float[]{0,-500} );
        upAnim.setInterpolator(new LinearInterpolator());
        upAnim.setRepeatCount(0);
        upAnim.setDuration(duration);
        upAnim.start();

        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{1,0} );
        fadeAnim.setInterpolator(new LinearInterpolator());
        fadeAnim.setRepeatCount(0);
        fadeAnim.setDuration(duration);
        fadeAnim.start();

        fadeAnim.addListener(listener);
    }

    /**
     * Reverses animateOut: the panel moves from 500 px above into place and fades in over the
     * longer BleConfig.intervalSlow.
     */
    public void animateIn() {
        int duration = BleConfig.intervalSlow;

        ObjectAnimator upAnim = ObjectAnimator.ofFloat(this, "translationY", new float[]{-500,0} );
        upAnim.setInterpolator(new LinearInterpolator());
        upAnim.setRepeatCount(0);
        upAnim.setDuration(duration);
        upAnim.start();

        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{0,1} );
        fadeAnim.setInterpolator(new LinearInterpolator());
        fadeAnim.setRepeatCount(0);
        fadeAnim.setDuration(duration);
        fadeAnim.start();
    }

    /**
     * Orientation codes 0 and 1 use the portrait size and normalSet; codes 2 and 3 use the
     * landscape size and rotatedSet. Any other code changes nothing, though with animate a
     * transition is still begun.
     */
    public void applyRotation(int orientation, boolean animate) {
        if (animate) {
            // The delayed transition has to start before any constraint is applied, so that it
            // records the old layout and animates to the new one.
            Transition slideTransition = new AutoTransition();
            slideTransition.setDuration(animDuration);
            TransitionManager.beginDelayedTransition(rootLayout, slideTransition);
        }

        ConstraintSet normalSet = this.normalSet;
        ConstraintSet rotatedSet = this.rotatedSet;

        if (orientation == 0) {
            this.animateRotation(orientation, animate);
            this.buildConstraints(true).applyTo(this);
            normalSet.applyTo(this.rootLayout);
        } else if (orientation == 1) {
            this.animateRotation(orientation, animate);
            this.buildConstraints(true).applyTo(this);
            normalSet.applyTo(this.rootLayout);
        } else if (orientation == 2) {
            this.animateRotation(orientation, animate);
            ConstraintSet landscapeSet = this.buildConstraints(false);
            // Sets this view's height inside the host layout to the landscape height, so the host
            // has room for the container once it is turned 90 degrees.
            rotatedSet.constrainHeight(getId(), this.getLandscapeHeight());
            landscapeSet.applyTo(this);
            rotatedSet.applyTo(this.rootLayout);
        } else if (orientation == 3) {
            this.animateRotation(orientation, animate);
            ConstraintSet landscapeSet = this.buildConstraints(false);
            rotatedSet.constrainHeight(getId(), this.getLandscapeHeight());
            landscapeSet.applyTo(this);
            rotatedSet.applyTo(this.rootLayout);
        }
    }

    /**
     * Maps code 0 to 0 degrees, 1 to 180, 2 to 90 and 3 to -90, and rotates only the inner
     * container, not this view.
     */
    public final void animateRotation(int orientation, boolean animate) {
        int duration = animDuration;

        rotatedLayout.clearAnimation();
        // A duration of 0 makes the rotation jump straight to its end value when animate is false.
        rotatedLayout.animate().setDuration(animate ? duration:0);

        if (orientation == 0) {
            rotatedLayout.animate().rotation(0);
        } else if (orientation == 2) {
            rotatedLayout.animate().rotation(90);
        } else if (orientation == 3) {
            rotatedLayout.animate().rotation(-90);
        } else if (orientation == 1) {
            rotatedLayout.animate().rotation(180);
        }

        if (animate) {
            // Pulses the dim layer's alpha from 1 down to 0.5 and back over the same duration as
            // the rotation.
            ObjectAnimator anim = ObjectAnimator.ofFloat(dimLayout, "alpha", new float[]{1,0.5f, 1} );
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(0);
            anim.setDuration(duration);
            anim.start();
        }
    }

    // true: portrait size, false: landscape size
    public ConstraintSet buildConstraints(boolean isLater) {
        // The container is pinned on all four sides to this view and given a fixed size, so it
        // stays centred while its size changes.
        int layoutId = rotatedLayout.getId();
        baseSet.clear(layoutId);
        baseSet.connect(layoutId, ConstraintSet.LEFT, viewId, ConstraintSet.LEFT, 0);
        baseSet.connect(layoutId, ConstraintSet.RIGHT, viewId, ConstraintSet.RIGHT, 0);
        baseSet.connect(layoutId, ConstraintSet.TOP, viewId, ConstraintSet.TOP, 0);
        baseSet.connect(layoutId, ConstraintSet.BOTTOM, viewId, ConstraintSet.BOTTOM, 0);

        if (isLater) {
            baseSet.constrainWidth(layoutId, (int)shortSide);
            baseSet.constrainHeight(layoutId, (int)portraitHeight);
        } else {
            // In landscape the sizes swap: width landscapeHeight and height shortSide. After a ±90
            // degree turn, the panel then looks shortSide wide and landscapeHeight tall.
            baseSet.constrainWidth(layoutId, (int)landscapeHeight);
            baseSet.constrainHeight(layoutId, (int)shortSide);
        }

        return baseSet;
    }

    /**
     * Must be called before applyRotation, which applies these clones to the host layout.
     */
    public void setRootLayout(ConstraintLayout layout) {
        this.rootLayout = layout;
        this.rotatedSet =new ConstraintSet();
        this.normalSet = new ConstraintSet();

        rotatedSet.clone(layout);
        normalSet.clone(layout);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListenerRef = new WeakReference<DismissListener>(listener);
    }

    public int getLandscapeHeight() {
        return (int)this.landscapeHeight;
    }

    public int getPortraitHeight() {
        return (int)this.portraitHeight;
    }

    public JXResolutionMainView getResolutionMainView() {
        return mainView;
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Example: a 1080 × 2340 screen gives shortSide 1080 in either orientation.
        this.shortSide = screenWidth < screenHeight ? (float)screenWidth : (float)screenHeight;
        float portraitPer = 186;
        this.portraitHeight = (int)(portraitPer * density);
        // Scales the short side by a factor from the app configuration.
        this.landscapeHeight = BleConfig.scaleSecond * shortSide;

        baseSet = new ConstraintSet();
    }

    @Override
    public void onInit() {
        ConstraintLayout.LayoutParams rotatedLayoutParams;
        ConstraintLayout.LayoutParams layoutParams;

        // A black fill with alpha 0 leaves the panel transparent while still giving it a
        // background drawable.
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.black));
        background.mutate().setAlpha(0);
        setBackground(background);

        this.rotatedLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(rotatedLayout);
        int rotatedLayoutId = rotatedLayout.getId();

        // The hierarchy is this view, then rotatedLayout, then dimLayout, then mainView; each
        // child is pinned on all four sides to its parent.
        rotatedLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        rotatedLayoutParams.topToTop = viewId;
        rotatedLayoutParams.bottomToBottom = viewId;
        rotatedLayoutParams.leftToLeft = viewId;
        rotatedLayoutParams.rightToRight = viewId;
        addView(rotatedLayout, rotatedLayoutParams);

        this.dimLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(dimLayout);
        int dimLayoutId = dimLayout.getId();

        layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topToTop = rotatedLayoutId;
        layoutParams.bottomToBottom = rotatedLayoutId;
        layoutParams.leftToLeft = rotatedLayoutId;
        layoutParams.rightToRight = rotatedLayoutId;

        this.dimLayout.setClickable(true);
        // Any tap that reaches the dim layer asks the listener to dismiss the panel.
        this.dimLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (dismissListenerRef != null) {
                    if (dismissListenerRef.get() != null) {
                        dismissListenerRef.get().onDismiss();
                    }
                }
            }
        });
        rotatedLayout.addView(dimLayout, layoutParams);

        this.mainView = new JXResolutionMainView(getContext());
        ViewRotationUtils.ensureViewId(mainView);

        layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topToTop = dimLayoutId;
        layoutParams.bottomToBottom = dimLayoutId;
        layoutParams.leftToLeft = dimLayoutId;
        layoutParams.rightToRight = dimLayoutId;
        // The fixed height overrides MATCH_CONSTRAINT, so the picker keeps its portrait height and
        // is centred vertically in the dim layer.
        layoutParams.height = (int)portraitHeight;

        this.dimLayout.addView(mainView, layoutParams);
        // Consumes every touch on the picker itself, so taps on its content never fall through to
        // the dim layer and dismiss the panel.
        this.mainView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Applies whatever baseSet holds at this point to the new container.
        this.baseSet.applyTo(this.rotatedLayout);
    }

    /**
     * Returning true consumes touches that reach this view, so views behind the panel do not
     * receive them.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }
}
