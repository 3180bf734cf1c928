/*
 * Animates a view's layout width or height by overriding Animation.applyTransformation, which
 * writes a new size into the layout params and requests a layout on each frame. To expand, the
 * size starts at 1 and the view is shown, the size grows with the interpolated time toward a
 * caller-given target, and the last frame sets WRAP_CONTENT. To collapse, the size shrinks from
 * the measured size over a fixed 200 ms, and the last frame hides the view and calls the listener.
 * The view must already have layout params.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimations {
    public interface AnimationEndListener {
        void onAnimationStart();
        void onAnimationEnd();
    }

    public static void expandHeight(final View view, final int targetHeight, int duration) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view starts 1 pixel high and is made visible before the animation begins.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height is targetHeight times the interpolated time, kept at a minimum of 1.
                // With a target of 300, time 0.5 gives 150, and time 0.001 gives 0.3, which
                // truncates to 0 and is raised to 1. The final frame switches to WRAP_CONTENT, so
                // the end height is the content height, not targetHeight.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime) == 0 ? 1 : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }
        };

        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void expandWidth(final View view, final int targetWidth, int duration) {
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.getLayoutParams().width = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Follows the same rule as expandHeight along the width: a target of 200 at time
                // 0.25 gives 50, and the final frame sets WRAP_CONTENT.
                view.getLayoutParams().width = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetWidth * interpolatedTime) == 0 ? 1 : (int)(targetWidth * interpolatedTime);
                view.requestLayout();
            }
        };
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void collapseHeight(final View view, AnimationEndListener listener) {
        // Captures the last measured height once, before the animation starts, so the view must
        // already have been measured.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    // The final frame hides the view instead of setting its size to 0, so the
                    // layout params keep the last intermediate height.
                    view.setVisibility(View.GONE);
                    if(listener!=null) listener.onAnimationEnd();
                }else{
                    // The remaining height is the initial height minus the truncated shrunk part:
                    // an initial 200 at time 0.3 gives 200 - 60 = 140.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };

        animation.setDuration(200);
        view.startAnimation(animation);
    }

    public static void collapseWidth(final View view, AnimationEndListener listener) {
        final int initialWidth = view.getMeasuredWidth();
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                    if(listener!=null) listener.onAnimationEnd();
                }else{
                    // Follows the same shrink rule as collapseHeight, on the width, starting from
                    // the measured width.
                    view.getLayoutParams().width = initialWidth - (int)(initialWidth * interpolatedTime);
                    view.requestLayout();
                }
            }
        };
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
