/*
 * Shows a short countdown or message inside a translucent round badge centred in this layout, then
 * fades it out after each update. showMessage builds the inner JXCountDownCircleView on its first
 * use, and every call resets the badge's alpha and starts an 800 ms fade; showNumber feeds numbers
 * through the same path. updateOrientation rotates the badge only while responseEnabled is true.
 * removeCircleView drops the badge so the next message builds a fresh one.
 */
package com.pelrono.dratanix.components.other;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

/**
 * 倒计时的组件类
 */
public class JXCountDownView extends JXBaseConstraintLayout {

    /**
     *数字显示的容器
     */
    public JXCountDownCircleView circleView;

    /**
     *是否开启旋转
     */
    public boolean responseEnabled = true;

    /**
     * 同属性倒计时
     * @param context 属性 上下文
     */
    public JXCountDownView(@NonNull Context context) {
        super(context);
    }

    /**
     * 同属性倒计时
     * @param context 属性 上下文
     * @param attrs 属性 集合
     */
    public JXCountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit() {

    }

    /**
     * Clears any view animation, detaches the badge and nulls the field. After this, showMessage
     * creates a new badge and picks up the current orientation again.
     */
    public void removeCircleView() {
        if (circleView != null) {
            circleView.clearAnimation();
            removeView(circleView);
            circleView = null;
        }
    }

    /**
     * 倒计时文本的淡出动画
     * @param target 数字组件
     * @return 具体动画形式 返回动画对象
     */
    public final ObjectAnimator fadeOut(JXCountDownCircleView target) {
        // Animates alpha from fully opaque to invisible, linearly, once, over 800 ms, and starts
        // it before returning.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.setRepeatCount(0);
        fadeOut.setDuration(800);
        fadeOut.start();
        return fadeOut;
    }

    /**
     * Only rotation is used; degree is ignored. Does nothing when responseEnabled is false or no
     * badge exists yet, so the badge keeps the rotation it was created with.
     */
    public void updateOrientation(int rotation, int degree) {
        if (!responseEnabled) return;
        if (circleView != null) {
            ViewRotationUtils.animateRotation(circleView, rotation);
        }
    }

    /**
     * Example: 3 is shown as the text "3".
     */
    public void showNumber(int number) {
        showMessage(String.valueOf(number));
    }

    public void showMessage(String message) {
        // First call only. Both dimensions are MATCH_CONSTRAINT, so width becomes 30 percent of
        // this layout and the 1:1 ratio makes height equal to it. Tying all four sides to viewId
        // centres the badge.
        if (circleView == null) {
            circleView = new JXCountDownCircleView(getContext());
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            layoutParams.matchConstraintPercentWidth = 0.3f;
            layoutParams.dimensionRatio = "1:1";
            layoutParams.leftToLeft = viewId;
            layoutParams.rightToRight = viewId;
            layoutParams.topToTop = viewId;
            layoutParams.bottomToBottom = viewId;
            // The initial rotation is applied without animation: the orientation manager's current
            // state when responding, otherwise the fixed value 2.
            ViewRotationUtils.setRotationInstant(circleView, responseEnabled ? OrientationManager.getInstance().getState() : 2);
            addView(circleView, layoutParams);
        }
        // Resetting alpha to 1 before the new fade means rapid calls, such as one per second, each
        // show the text fully before it fades again.
        circleView.clearAnimation();
        circleView.setAlpha(1f);
        circleView.setText(message);
        fadeOut(circleView).start();
    }

    public void setResponseOrientation(boolean responseOrientation) {
        this.responseEnabled = responseOrientation;
    }

    /**
     * Runs the base metrics setup first, then disables this layout.
     */
    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        setEnabled(false);
    }

    /**
     * 自定义的一个显示数字的框体
     */
    public class JXCountDownCircleView extends JXBaseConstraintLayout {

        /**
         * 显示数字的文本控件
         */
        public TextView countText;

        public JXCountDownCircleView(@NonNull Context context) {
            super(context);
        }

        /**
         * 同属性倒计时背景框
         * @param context 属性 上下文
         * @param attrs 属性 集合
         */
        public JXCountDownCircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Relies on countText having been created in onInit; before that it is null.
         */
        public void setText(String text) {
            countText.setText(text);
        }

        /**
         * 设置倒计时数字的样式
         */
        @Override
        public void onInit() {
            // The text fills the badge and is centred, white, bold, at size 70.
            countText = new TextView(getContext());
            countText.setGravity(Gravity.CENTER);
            countText.setTextColor(getResources().getColor(R.color.white));
            countText.setTextSize(70);
            countText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            layoutParams.leftToLeft = viewId;
            layoutParams.rightToRight = viewId;
            layoutParams.topToTop = viewId;
            layoutParams.bottomToBottom = viewId;
            addView(countText, layoutParams);
            // Posted so getWidth returns the laid-out width. A corner radius of half the width
            // turns the square badge into a circle, e.g. a 300 px badge gets radius 150.
            post(new Runnable() {
                @Override
                public void run() {
                    int size = getWidth();
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(size / 2f);
                    drawable.setColor(getResources().getColor(R.color.black));
                    // Alpha 125 of 255 leaves the black fill roughly half transparent behind the
                    // white digits.
                    drawable.mutate().setAlpha(125);
                    setBackground(drawable);
                }
            });
        }
    }
}
