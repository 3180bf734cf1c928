/*
 * When the animator it is attached to ends, fades the modal's panel back in. changeOrientation
 * attaches it to the panel's fade-out, so the panel reappears after its rotated layout has been
 * applied.
 */
package com.pelrono.dratanix.components.base.baseMModalAbout;

import android.animation.Animator;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public class FadeInListener implements Animator.AnimatorListener {
    public final JXBaseMModalView modalView;
    public FadeInListener(final JXBaseMModalView modalView) {this.modalView = modalView;}
    @Override
    public void onAnimationStart(@NonNull Animator a) {}

    @Override
    public void onAnimationEnd(@NonNull Animator a) {
        // Fades alpha from 0 to 1 over the same rotateFadeDuration that the fade-out used.
        ValueAnimator fadeInAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnim.setDuration(modalView.config.rotateFadeDuration);
        fadeInAnim.addUpdateListener(animation -> modalView.panel.setAlpha((float) animation.getAnimatedValue()));
        fadeInAnim.start();
    }

    @Override
    public void onAnimationCancel(@NonNull Animator a) {}

    @Override
    public void onAnimationRepeat(@NonNull Animator a) {}
}
