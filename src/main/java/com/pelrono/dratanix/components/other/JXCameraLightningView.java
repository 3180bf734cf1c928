/*
 * Flashes the view. Fade-in sets a white background and raises alpha from 0 to 0.4 over 100 ms;
 * its end starts a 100 ms fade-out from 0.4 back to 0, and the fade-out's end resets the
 * background to transparent. Both animations are built once in the constructor and reused on every
 * startFlash.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.aochuan.dratanix.R;

public class JXCameraLightningView extends View {
    public static final String TAG = JXCameraLightningView.class.getSimpleName();
    public Animation fadeInAnimation;   //渐显动画
    public Animation fadeOutAnimation;  //渐隐动画
    /**
     * Self-reference that the anonymous listeners use to reach this view.
     */
    public JXCameraLightningView lightningView = this;

    public JXCameraLightningView(Context context) {
        super(context);
        fadeInAnimation = getAlphaAnimationIn();
        fadeOutAnimation = getAlphaAnimationOut();
        // The listener fields are declared further down, but their initializers run before this
        // constructor body, so they are not null here.
        fadeInAnimation.setAnimationListener(fadeInListener);
        fadeOutAnimation.setAnimationListener(fadeOutListener);
    }

    // 动画监听器1 渐显转渐隐
    public Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            lightningView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Starting the fade-out from onAnimationEnd is what joins the two halves into one
            // flash.
            lightningView.startAnimation(fadeOutAnimation); // 开始渐隐
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    // 动画监听器2  渐隐将View还原为透明
    public Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // 渐隐结束后将View还原为透明
            lightningView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    // 启用闪光
    public void startFlash() {
        // Starting fade-in again replaces whatever animation the view is running at that moment.
        startAnimation(fadeInAnimation);
    }

    public Animation getAlphaAnimationIn() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.4f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator()); // 加速插值器
        alphaAnimation.setDuration(100); // 设置渐显动画时长
        return alphaAnimation;
    }

    public Animation getAlphaAnimationOut() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0.0f); // 渐隐动画
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true); //保证动画结束后一直渐隐
        return alphaAnimation;
    }
}
