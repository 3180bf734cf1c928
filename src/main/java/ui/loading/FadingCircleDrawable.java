/*
 * Draws a red circle whose alpha pulses between minAlpha and maxAlpha on a repeating
 * ValueAnimator. The animator's listener writes currentAlpha and invalidates the drawable, and
 * draw applies that alpha to the paint. start() replaces the animator. stop() and resetAlpha() end
 * it and leave the circle at minimum or maximum alpha. applyBounds supplies the size that draw
 * uses.
 */
package ui.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FadingCircleDrawable extends Drawable implements Animatable {

    public Paint paint;
    public Rect bounds;
    public ValueAnimator animator;
    public ValueAnimator.AnimatorUpdateListener updateListener;
    public float currentAlpha;
    public float maxAlpha;
    public float minAlpha;
    public int duration;

    public FadingCircleDrawable() {
        minAlpha = 0.0f;
        maxAlpha = 255.0f;
        duration = 2000;
        currentAlpha = 0.0f;
        paint = new Paint();
        bounds = new Rect();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
    }

    /**
     * This only builds the animator and its listener; startAnimator attaches the listener and
     * starts the animation.
     */
    public final void createAnimator() {
        // One cycle raises alpha from 0 to 255 and back over 2000 ms, repeating without end.
        animator = ValueAnimator.ofFloat(new float[]{minAlpha, maxAlpha, minAlpha});
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setStartDelay(0);
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAlpha = ((Float) animation.getAnimatedValue()).floatValue();
                invalidateSelf();
            }
        };
    }

    public boolean isRunning() {
        if (animator != null) {
            return animator.isRunning();
        }
        return false;
    }

    public void applyBounds(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    public void applyBoundsRect(Rect rect) {
        applyBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void start() {
        cancelAnimator();
        createAnimator();
        startAnimator();
        invalidateSelf();
    }

    public void stop() {
        cancelAnimator();
        // The alpha is set after cancelAnimator, so the circle stays at minimum alpha. resetAlpha
        // does the same with maxAlpha to leave the circle fully visible.
        currentAlpha = minAlpha;
        invalidateSelf();
    }

    public void resetAlpha() {
        cancelAnimator();
        currentAlpha = maxAlpha;
        invalidateSelf();
    }

    public void draw(@NonNull Canvas canvas) {
        float width = bounds.width();
        float height = bounds.height();
        // The circle's diameter equals the bounds width, and its center is at (radius, height / 2)
        // from the canvas origin. A 100 x 60 area gives radius 50 centered at (50, 30), which
        // reaches past the top and bottom. The alpha cast truncates, so 127.9 becomes 127.
        float radius = width / 2.0f;
        canvas.save();

        this.paint.setAlpha((int) currentAlpha);
        canvas.drawCircle(radius, height / 2.0f, radius, this.paint);
        canvas.restore();
    }

    public final void startAnimator() {
        if ((animator != null) && (updateListener != null)) {
            animator.addUpdateListener(updateListener);
            animator.start();
        }
    }

    public final void cancelAnimator() {
        // Only a started animator is ended, and its listener is removed first so end() does not
        // write the final alpha into currentAlpha.
        if (!((animator == null) || (updateListener == null) || (!animator.isStarted()))) {
            animator.removeAllUpdateListeners();
            animator.end();
        }
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
