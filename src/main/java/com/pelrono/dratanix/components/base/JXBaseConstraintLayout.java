/*
 * Serves as a base ConstraintLayout. During construction it makes sure the view has an id, caches
 * the display density and screen size, and then calls the onInit hook for subclasses. The fade
 * helpers change visibility, with an optional alpha animation, and are gated by the overridable
 * canFadeIn and canFadeOut checks. The background helpers build a GradientDrawable whose radius
 * and stroke are given in dp and scaled by the cached density.
 */
package com.pelrono.dratanix.components.base;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

public class JXBaseConstraintLayout extends ConstraintLayout {

    /**
     * Holds the context passed to the constructor; it is assigned before initScreenMetrics and
     * onInit run.
     */
    public Context context;
    /**
     * Set by ensureViewId to the id from XML or a generated one; parentId receives the same value.
     */
    public int viewId;
    public int parentId;

    /**
     * These are only updated when initScreenMetrics runs, so they keep the pixel values read at
     * that time.
     */
    public float density;
    public int screenWidth;
    public int screenHeight;

    public JXBaseConstraintLayout(@NonNull Context context) {
        this(context, null);
    }

    public JXBaseConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Metrics and the id are set up before onInit, so subclass setup
     * can already use density.
     */
    public JXBaseConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initScreenMetrics();
        onInit();
    }

    /**
     * Empty hook, called once at the end of construction. Subclass field initializers have not yet
     * run when it is called.
     */
    public void onInit() {
    }

    public void initScreenMetrics() {
        ensureViewId();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    // Assigns a generated id when the view has none, so it can be referenced in constraints.
    public void ensureViewId() {
        viewId = getId();
        if (viewId == NO_ID) {
            setId(View.generateViewId());
            viewId = getId();
        }
        parentId = viewId;
    }

    public boolean canFadeIn() {
        return true;
    }

    public boolean canFadeOut() {
        return true;
    }

    public void fadeInDefault() {
        fadeIn(200);
    }

    public void fadeOutDefault() {
        fadeOut(200);
    }

    /**
     * A duration of 0 shows the view at once; any other value plays a 0-to-1 alpha animation.
     * Nothing is shown if the view is already VISIBLE or canFadeIn returns false, but any running
     * animation is still cleared.
     */
    public void fadeIn(int duration) {
        if (duration == 0) {
            clearAnimation();
            if (getVisibility() != VISIBLE && canFadeIn()) {
                setVisibility(VISIBLE);
            }
        } else {
            clearAnimation();
            if (getVisibility() != VISIBLE && canFadeIn()) {
                setVisibility(VISIBLE);
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(duration);
                anim.setRepeatCount(0);
                setAnimation(anim);
                anim.start();
            }
        }
    }

    /**
     * A duration of 0 hides the view at once. Otherwise only a VISIBLE view fades, and it stays
     * VISIBLE until onAnimationEnd makes it INVISIBLE.
     */
    public void fadeOut(int duration) {
        if (duration == 0) {
            if (getVisibility() != INVISIBLE && canFadeOut()) {
                setVisibility(INVISIBLE);
            }
        } else {
            clearAnimation();
            if (getVisibility() == VISIBLE && canFadeOut()) {
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(duration);
                anim.setRepeatCount(0);
                // Holds the view at alpha 0 after the last frame, until the listener clears the
                // animation and hides the view.
                anim.setFillAfter(true);
                setAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        clearAnimation();
                        setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                anim.start();
            }
        }
    }

    public void hideImmediately() {
        fadeOut(0);
    }

    public void showImmediately() {
        fadeIn(0);
    }

    public void applyDefaultDialogStyle() {
        // Resolves to a 10dp radius and a zero-width stroke in the transparent color resource,
        // over the black color resource at alpha 125.
        setDialogBackgroundStyle(10);
    }

    public void setDialogBackgroundStyle(int radius) {
        setRoundedStrokeBackground(radius, 0, getResources().getColor(R.color.transparent));
    }

    public void setRoundedStrokeBackground(int radius, int strokeWidth, @ColorInt int strokeColor) {
        setRoundedBackgroundBlack(radius, strokeWidth, strokeColor, 125);
    }

    public void setRoundedBackgroundBlack(int radius, int strokeWidth, @ColorInt int strokeColor, int alpha) {
        setRoundedBackground(radius, strokeWidth, strokeColor, getResources().getColor(R.color.black), alpha);
    }

    public void setRoundedBackground(int radius, int strokeWidth, @ColorInt int strokeColor, @ColorInt int color, int alpha) {
        GradientDrawable gd = new GradientDrawable();
        // Sizes are in dp. At density 2.0, strokeWidth 1 gives 2px and radius 10 gives 20px. The
        // int cast truncates, so a 1dp stroke at density 1.5 gives 1px.
        gd.setStroke((int) (strokeWidth * density), strokeColor);
        gd.setCornerRadius(radius * density);
        gd.setColor(color);
        // Alpha runs from 0 to 255 and applies to the whole drawable, stroke included; 125 is just
        // under half opacity.
        gd.mutate().setAlpha(alpha);
        setBackground(gd);
    }

    public void setTransparentRoundedBackground(int radius, int strokeWidth, @ColorInt int strokeColor) {
        // Matches setRoundedBackground with the fill fixed to the transparent color resource and
        // alpha fixed at 125.
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke((int) (strokeWidth * density), strokeColor);
        gd.setCornerRadius(radius * density);
        gd.setColor(getResources().getColor(R.color.transparent));
        gd.mutate().setAlpha(125);
        setBackground(gd);
    }
}
