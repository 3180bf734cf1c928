/*
 * A round record button: a ring view fills the bounds, and an icon sized at 74% of the bounds sits
 * centred above it. startRotation spins a clear-to-gray sweep gradient around the ring with an
 * endless animator held in rotationAnimator; cancelRotation stops it, and the animator's end
 * callback turns the ring white again. resetColor, setWhiteIcon and setRedIcon each cancel
 * rotation first and set currentColor. pressAnimation and releaseAnimation use currentColor to
 * repaint the icon background while they shrink and restore the icon. setRotationState turns and
 * shifts the whole button using three points seeded from the bounds centre.
 */
package com.pelrono.dratanix.components.base.button;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import drawables.BackgroundFactory;
import views.ViewHelper;

public class JXVideoRecordAnimateBtn extends JXBaseConstraintLayout {
    /**
     * Added before iconView, so it is drawn underneath the icon, since children added later draw
     * on top.
     */
    public RotatingGradientRingView ringView;

    public ImageView iconView;

    /**
     * Non-null only between startRotation and the next cancelRotation; each of the three colour
     * setters cancels it first.
     */
    public ValueAnimator rotationAnimator;

    /**
     * Target size in px for the ring, and the base for the icon's 74% size and for the press and
     * release radii; its centre seeds the three points.
     */
    public Rect bounds;
    public JXVideoRecordAnimateBtn(@NonNull Context context, @Nullable AttributeSet attrs, Rect bounds) {
        super(context, attrs);
        this.bounds = bounds;
        // The ring is built before the icon so the icon draws above it; the points are seeded
        // afterwards and the colour is reset to white.
        initViews();
        initCenterPoints();
    }
    public final void initRing() {
        int width = bounds.width();
        int height = bounds.height();
        // Stroke width is 20% of the width divided by density, truncated. For example,
        // width 200 with density 1 gives 40 px.
        int ringWidth = (int)(width * 0.2/density);
        ringView = new RotatingGradientRingView(context, ringWidth);
        ViewHelper.applyStyle(ringView);
        // The ring takes the full bounds size and is centred by constraints on all four sides of
        // parentId.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        ringView.setLayoutParams(layoutParams);
        addView(ringView);
    }
    public final void initIcon() {
        iconView = new ImageView(context);
        ViewHelper.applyStyle(iconView);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 在viewGroup中设置
        int width = (int)(this.bounds.width() * 0.74f);
        int height = (int)(this.bounds.height() * 0.74f);
        // The icon is 74% of the bounds in each direction, so 200 x 200 bounds give a 148 x 148
        // icon, centred over the ring.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        iconView.setLayoutParams(layoutParams);
        // 添加到 constraintLayout
        addView(iconView);
    }

    /**
     * These initializers run before the constructor body, so the points already exist when the
     * constructor calls initCenterPoints.
     */
    public Point centerPoint = new Point();
    public Point leftPoint = new Point();
    public Point rightPoint = new Point();

    public final void initCenterPoints() {
        int centerX = this.bounds.centerX();
        int centerY = this.bounds.centerY();
        centerPoint.set(centerX, centerY);
        // All three points start at the bounds centre, so setRotationState translates by zero
        // until leftPoint or rightPoint is moved.
        leftPoint.set(centerX, centerY);
        rightPoint.set(centerX, centerY);

        // Starts the ring and currentColor as white; the icon has no image until setWhiteIcon or
        // setRedIcon is called.
        resetColor();
    }
    public final void initViews() {
        initRing();
        initIcon();
    }
    public final void cancelRotation() {
        if (rotationAnimator != null) {
            // Cancelling a running animator also fires its end callback, which startRotation uses
            // to repaint the ring white; the ring's angle keeps its last value.
            rotationAnimator.cancel();
            // Cleared so that startRotation always builds a fresh animator and repeated cancels do
            // nothing.
            rotationAnimator = null;
        }
    }
    public void resetColor() {
        cancelRotation();
        if (ringView != null) {
            // Two equal stops give a solid white ring, including the dot, which takes the first
            // colour.
            ringView.setGradientColors(new int[]{0xFFFFFFFF, 0xFFFFFFFF});
        }
        currentColor = 0xFFFFFFFF;
    }
    public void setWhiteIcon() {
        if (iconView == null) {
            return;
        }
        cancelRotation();
        currentColor = Color.WHITE;
        GradientDrawable drawable = BackgroundFactory.createColorBackground(Color.WHITE);
        iconView.setImageDrawable(drawable);
    }
    public void setRedIcon() {
        if (iconView == null) {
            return;
        }
        cancelRotation();
        currentColor = Color.RED;
        GradientDrawable drawable = BackgroundFactory.createColorBackground(Color.RED);
        iconView.setImageDrawable(drawable);
    }

    /**
     * State 2 moves the button to leftPoint and turns it 90 degrees, state 3 moves it to
     * rightPoint and turns it -90 degrees, and any other value restores it. Example: with
     * leftPoint at (100, 300) and centerPoint at (200, 300), state 2 shifts it 100 px left.
     */
    public void setRotationState(final int state) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (state == 2) {
                    // left rotation
                    int translationX = leftPoint.x - centerPoint.x;
                    int translationY = leftPoint.y - centerPoint.y;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    setRotation(90f);
                } else if (state == 3) {
                    // right rotation
                    int translationX = rightPoint.x - centerPoint.x;
                    int translationY = rightPoint.y - centerPoint.y;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    setRotation(-90f);
                } else {
                    // front
                    setRotation(0);
                    setTranslationX(0);
                    setTranslationY(0);
                }
            }
        };
        // A width of zero means this view has not been laid out yet, so the change waits for a
        // posted run on the UI thread.
        if (getWidth() <= 0) {
            post(task);
        } else {
            task.run();
        }
    }

    @ColorInt
    public int currentColor;

    /**
     * An inner class, so each instance belongs to one button. It draws a stroked circle whose
     * sweep gradient and single dot turn with angle.
     */
    public class RotatingGradientRingView extends View {
        public Paint ringPaint;  // 用于绘制圆环的画笔
        public Paint dotPaint;   // 用于绘制小点的画笔
        /**
         * In degrees; it runs from 0 to 360 while startRotation is active.
         */
        public float angle = 0f; // 圆环旋转角度

        public int[] gradientColors = {Color.WHITE, Color.WHITE}; // 渐变颜色数组

        public RectF arcBounds;  // 圆环的边界

        public RotatingGradientRingView(Context context, int ringWidth) {
            super(context);
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ringWidth); // 设置圆环宽度

            dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setStrokeWidth(1);
        }

        public void setGradientColors(int[] colors) {
            this.gradientColors = colors;
            invalidate();
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The arc is inset by half the stroke so that the stroke, centred on the arc, stays
            // inside the view. A 200 x 200 view with a 40 px stroke gets bounds from 20 to 180 and
            // a radius of 80.
            float padding = ringPaint.getStrokeWidth() / 2;
            arcBounds = new RectF(
                    padding,
                    padding,
                    w - padding,
                    h - padding
            );
        }

        @Override
        public void onDraw(Canvas canvas) {
            // With no positions, the colours are spread evenly around the circle, so {0, 0, GRAY}
            // is clear for the first half and fades to gray over the second. Rotating the local
            // matrix by angle turns the pattern about the centre.
            Shader shader = new SweepGradient(getWidth() / 2f, getHeight() / 2f, gradientColors, null);
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, getWidth() / 2f, getHeight() / 2f);
            shader.setLocalMatrix(matrix);
            ringPaint.setShader(shader);

            // 绘制渐变圆环
            canvas.drawArc(arcBounds, 0, 360, false, ringPaint);

            // 绘制小点
            dotPaint.setColor(gradientColors[0]);
            float radInRing = (float) Math.toRadians(angle);
            float radius = arcBounds.width() / 2;
            float ringCenterX = arcBounds.centerX();
            float ringCenterY = arcBounds.centerY();

            // 计算点的位置，按照顺时针方向
            for (int i = 0; i < 1; i++) {
                float dotAngle = radInRing + (float) Math.PI / 2 * i;
                float dotX = ringCenterX + radius * (float) Math.cos(dotAngle);
                float dotY = ringCenterY + radius * (float) Math.sin(dotAngle);
                canvas.drawCircle(dotX, dotY, ringPaint.getStrokeWidth() / 2, dotPaint);
            }
        }

        public void setAngle(float angle) {
            this.angle = angle;
            invalidate();
        }
    }

    /**
     * 按下动画
     */
    public void pressAnimation() {
        if (iconView == null) {
            return;
        }
        // 取消单击动画
        iconView.clearAnimation();
        // The radius shrinks by 20 px from half the icon width. Bounds width 200 gives an icon
        // width of 148 and radii from 74 to 54.
        int width = (int)(this.bounds.width() * 0.74f);
        float cornerRadius = width/2.0f;
        // 创建一个从cornerRadius到cornerRadius-20的动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(cornerRadius, cornerRadius-20);
        valueAnimator.setDuration(200);  // 设置动画持续时间
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float radius = (float) animation.getAnimatedValue();

                if (JXVideoRecordAnimateBtn.this.iconView != null) {
                    // Each frame builds a new background in currentColor, so the corner follows
                    // the animation and the colour follows the last colour setter.
                    GradientDrawable background = BackgroundFactory.createBackground(
                            currentColor,
                            0,
                            0,
                            (int) radius
                    );
                    iconView.setBackground(background);
                }
            }
        });

        // Shrinks the icon to 70% over the same 200 ms as the corner change.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iconView, "scaleX", 1.0f, 0.7f);
        scaleXAnimator.setDuration(200);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iconView, "scaleY", 1.0f, 0.7f);
        scaleYAnimator.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(valueAnimator, scaleXAnimator, scaleYAnimator); // 同时执行圆角动画和scale动画

        set.start();
    }

    /**
     * 抬起动画
     */
    public void releaseAnimation() {
        if (iconView == null) {
            return;
        }
        // 取消单击动画
        iconView.clearAnimation();
        // Unlike pressAnimation, the radius here comes from the full bounds width: width 200
        // animates the radius from 90 up to 100.
        float radius = bounds.width()/2.0f;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(radius - 10, radius);
        valueAnimator.setDuration(200);  // 设置动画持续时间
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float radius = (float) animation.getAnimatedValue();

                if (JXVideoRecordAnimateBtn.this.iconView != null) {
                    GradientDrawable background = BackgroundFactory.createBackground(
                            currentColor,
                            0,
                            0,
                            (int) radius
                    );
                    iconView.setBackground(background);
                }
            }
        });

        // Scales the icon back from 70% to full size, the reverse of pressAnimation.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iconView, "scaleX", 0.7f, 1.0f);
        scaleXAnimator.setDuration(200);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iconView, "scaleY", 0.7f, 1.0f);
        scaleYAnimator.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(valueAnimator, scaleXAnimator, scaleYAnimator); // 同时执行圆角动画和scale动画

        set.start();
    }

    /**
     * 开始旋转
     */
    public void startRotation() {
        if (ringView == null) {
            return;
        }
        cancelRotation();
        // The first half of the ring is clear and the second half fades in to gray, which gives a
        // tail that chases around the ring.
        ringView.setGradientColors(new int[]{0, 0, Color.GRAY});
        rotationAnimator = ValueAnimator.ofFloat(0, 360);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        // One full turn every 500 ms at constant speed, restarting from 0 forever, so the animator
        // ends only when cancelled.
        rotationAnimator.setDuration(500);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);

        rotationAnimator.addUpdateListener((ValueAnimator animator) -> {
            float angle = (float) animator.getAnimatedValue();
            ringView.setAngle(angle);
        });
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Reached through cancelRotation; this paints the ring solid white again.
                if (ringView != null) {
                    ringView.setGradientColors(new int[]{0xFFFFFFFF, 0xFFFFFFFF});
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        rotationAnimator.start();
    }
}
