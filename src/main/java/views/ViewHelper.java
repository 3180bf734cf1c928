/*
 * View helpers: prepare and applyStyle only make sure the view has an id, through
 * ViewRotationUtils, while fadeIn and fadeOut run an alpha animation over the given milliseconds.
 */
package views;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.util.ViewRotationUtils;

public final class ViewHelper {

    public static void prepare(View view) {
        ViewRotationUtils.ensureViewId(view);
    }

    public static void applyStyle(View view) {
        ViewRotationUtils.ensureViewId(view);
    }

    public static void fadeIn(View view, int duration) {
        fade(view, 0f, 1f, duration);
    }

    public static void fadeOut(View view, int duration) {
        fade(view, 1f, 0f, duration);
    }

    private static void fade(View view, float from, float to, int duration) {
        Animation anim = new AlphaAnimation(from, to);
        anim.setDuration(duration);
        // With fill-after the final alpha stays in place after the animation ends, so a faded-out
        // view remains invisible yet keeps its layout space and visibility value.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }
}
