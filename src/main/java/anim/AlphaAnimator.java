/*
 * Holds one view and starts its default property animation toward a target alpha on each call.
 */
package anim;

import android.view.View;

public final class AlphaAnimator {

    private final View view;

    public AlphaAnimator(View view) {
        this.view = view;
    }

    public void animateTo(float alpha) {
        view.animate().alpha(alpha);
    }
}
