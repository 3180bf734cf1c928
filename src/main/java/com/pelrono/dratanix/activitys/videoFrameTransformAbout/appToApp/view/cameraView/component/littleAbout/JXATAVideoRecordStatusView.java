/*
 * Shows a recording indicator whose centered text holds an elapsed time, can blink that text, and
 * can turn and move itself for a given state. Blinking is guarded by the blinking flag: startBlink
 * goes through restartBlink, which ends any earlier animator before starting a new one, and
 * stopBlink ends it and restores full opacity. onMeasure rebuilds the background once a height is
 * known. setElapsedSeconds turns a second count into the displayed time string, and animateState
 * runs 200 ms rotation and translation animators picked by a state value from 0 to 3.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import drawables.BackgroundFactory;
import app.common.DateUtils;
import views.ViewHelper;

public class JXATAVideoRecordStatusView extends JXBaseConstraintLayout {
    public JXATAVideoRecordStatusView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Lets the anonymous update listener in startBlinkAnimation reach the text view through this
     * static accessor.
     */
    public static TextView getTimeText(JXATAVideoRecordStatusView view) {
        return view.timeText;
    }

    /**
     * A new animator is created on every startBlinkAnimation. The field keeps the last one, so
     * cancelBlink can end it.
     */
    public ValueAnimator blinkAnimator;
    public TextView timeText;
    /**
     * Lets repeated startBlink or stopBlink calls return early without restarting or cancelling
     * twice.
     */
    public boolean blinking;


    @Override
    public void initData() {
        super.initData();
        blinking = false;
    }

    @Override
    public void initView() {
        setupBackground(30, 0, 0, -0x10000, 0xff);
        TextView timeAbout = new TextView(context);
        ViewHelper.apply(timeAbout);
        timeAbout.setText("00:00:00");
        timeAbout.setTextColor(Color.parseColor("#deffffff"));
        timeAbout.setTextSize(16);
        timeAbout.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Kept in a field because onMeasure, setElapsedSeconds and the blink methods read it. Each
        // of them checks or assumes that initView has already run.
        timeText = timeAbout;
        ConstraintLayout.LayoutParams timeText_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Constraining all four sides to the parent centers the wrap-content text both ways.
        timeText_params.leftToLeft = parentId;
        timeText_params.rightToRight = parentId;
        timeText_params.topToTop = parentId;
        timeText_params.bottomToBottom = parentId;
        addView(timeAbout, timeText_params);
    }

    public final void startBlinkAnimation() {
        // Goes from 0 to 1 in 1000 ms and repeats in reverse forever, so the text alpha rises and
        // falls in a 2 s cycle until cancelBlink ends it.
        blinkAnimator = ValueAnimator.ofFloat(0f, 1f);
        blinkAnimator.setDuration(1000);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                JXATAVideoRecordStatusView.getTimeText(JXATAVideoRecordStatusView.this).setAlpha(alpha);
            }
        });

        blinkAnimator.start();
    }

    public final void restartBlink(View view) {
        // Cancelling first stops the old animator's listener from writing alpha at the same time
        // as the new one.
        cancelBlink(view);
        startBlinkAnimation();
    }

    public final void cancelBlink(View view) {
        if (blinkAnimator != null) {
            // Listeners are removed before end(), so the final jump to the end value never reaches
            // the view. The alpha is then set to 1 so the text is left fully visible.
            blinkAnimator.removeAllUpdateListeners();
            blinkAnimator.end();
            view.setAlpha(1f);
        }
    }


    public void startBlink() {
        if (blinking) return;
        blinking = true;
        restartBlink(timeText);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The background is built only after timeText exists and the height is above 0. It passes
        // height / 2 as the last argument, so a height of 60 gives 30.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (timeText != null && height > 0) {
            setBackground(BackgroundFactory.create(0xffff0000, getResources().getColor(R.color.transparent), 0, height / 2));
        }
    }

    public void stopBlink() {
        if (!blinking) return;
        blinking = false;
        cancelBlink(timeText);
    }

    /**
     * 根据状态值（0~3）旋转视图并平移到对应位置
     */
    public void animateState(int state) {
        // Every animator here goes from 0 to 0. Starting at 0 snaps any earlier rotation or offset
        // back, which leaves the view unrotated and in place.
        if (state == 0) {
            ObjectAnimator rotate_animator = ObjectAnimator.ofFloat(this, "rotation", 0.0f, 0f);
            rotate_animator.setInterpolator(new LinearInterpolator());
            rotate_animator.setRepeatCount(0);
            rotate_animator.setDuration(200);
            ObjectAnimator move_animator_x = ObjectAnimator.ofFloat(this, "translationX", 0f, 0f);
            move_animator_x.setRepeatCount(0);
            move_animator_x.setDuration(200);
            ObjectAnimator move_animator_y = ObjectAnimator.ofFloat(this, "translationY", 0f, 0f);
            move_animator_y.setRepeatCount(0);
            move_animator_y.setDuration(200);
            rotate_animator.start();
            move_animator_x.start();
            move_animator_y.start();
        } else if (state == 2) {
            int width = getWidth();
            int height = getHeight();
            int bt = getBottom();
            int tp = getTop();
            // Uses layout top and bottom, which ignore translation, so the offset is measured from
            // the laid-out position. For top 100 and bottom 160 the center is 130, and with
            // screenHeight 2000 the Y offset is 1000 - 130 = 870.
            float bottomY = (float) (bt + tp) / 2.0f;
            float mp = screenHeight / 2.0f;
            float move_values_y = mp - bottomY;
            // Because the view ends up turned 90°, its height becomes its horizontal extent. With
            // screenWidth 1080 and height 60: 540 - 30 - 60 = 450.
            float move_values_x = screenWidth / 2.0f - height / 2.0f - 60.0f;
            ObjectAnimator rotate_animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 90f);
            rotate_animator.setInterpolator(new LinearInterpolator());
            rotate_animator.setRepeatCount(0);
            rotate_animator.setDuration(200);
            ObjectAnimator move_animator_x = ObjectAnimator.ofFloat(this, "translationX", 0f, move_values_x);
            move_animator_x.setRepeatCount(0);
            move_animator_x.setDuration(200);
            ObjectAnimator move_animator_y = ObjectAnimator.ofFloat(this, "translationY", 0f, move_values_y);
            move_animator_y.setRepeatCount(0);
            move_animator_y.setDuration(200);
            rotate_animator.start();
            move_animator_x.start();
            move_animator_y.start();
        } else if (state == 3) {
            int width = getWidth();
            int height = getHeight();
            int bt = getBottom();
            int tp = getTop();
            float bottomY = (float) (bt + tp) / 2.0f;
            float mp = screenHeight / 2.0f;
            float move_values_y = mp - bottomY;
            // Mirrors state 2: the same Y offset, the negated X offset and a -90° turn, so the
            // view moves toward the opposite side.
            float move_values_x = -(screenWidth / 2.0f - height / 2.0f - 60.0f);
            ObjectAnimator rotate_animator = ObjectAnimator.ofFloat(this, "rotation", 0f, -90f);
            rotate_animator.setInterpolator(new LinearInterpolator());
            rotate_animator.setRepeatCount(0);
            rotate_animator.setDuration(200);
            ObjectAnimator move_animator_x = ObjectAnimator.ofFloat(this, "translationX", 0f, move_values_x);
            move_animator_x.setRepeatCount(0);
            move_animator_x.setDuration(200);
            ObjectAnimator move_animator_y = ObjectAnimator.ofFloat(this, "translationY", 0f, move_values_y);
            move_animator_y.setRepeatCount(0);
            move_animator_y.setDuration(200);
            rotate_animator.start();
            move_animator_x.start();
            move_animator_y.start();
        } else if (state == 1) {
            ObjectAnimator move_animator_x = ObjectAnimator.ofFloat(this, "translationX", 0f, 0f);
            move_animator_x.setRepeatCount(0);
            move_animator_x.setDuration(200);
            ObjectAnimator move_animator_y = ObjectAnimator.ofFloat(this, "translationY", 0f, 0f);
            move_animator_y.setRepeatCount(0);
            move_animator_y.setDuration(200);
            // State 1 turns the view 180° and keeps both translations at 0. Any state other than 0
            // to 3 starts no animation.
            ObjectAnimator rotate_animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 180f);
            rotate_animator.setInterpolator(new LinearInterpolator());
            rotate_animator.setRepeatCount(0);
            rotate_animator.setDuration(200);
            rotate_animator.start();
            move_animator_x.start();
            move_animator_y.start();
        }
    }

    public void setElapsedSeconds(int seconds) {
        // Does nothing before initView has created the text view.
        if (timeText == null) return;
        // The multiplication is done in int milliseconds, so the result stays exact only up to
        // 2,147,483 seconds.
        String formatted = DateUtils.formatDuration(seconds * 1000);
        timeText.setText(formatted);
    }

    public JXATAVideoRecordStatusView(@NonNull Context context, @Nullable AttributeSet set) {
        super(context, set);
    }
}
