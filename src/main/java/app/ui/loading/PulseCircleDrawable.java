/*
 * Draws a red filled circle whose alpha pulses from fully transparent to fully opaque and back
 * every two seconds. start() ends any old animator, creates a fresh ValueAnimator and its update
 * listener, attaches the listener and starts it. Each update stores the value in currentAlpha and
 * invalidates, and draw() applies it to the paint. stop() leaves the circle transparent, while
 * resetAlpha() ends the animation with the circle fully opaque.
 */
package app.ui.loading;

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

public class PulseCircleDrawable extends Drawable implements Animatable {
    /**
     * Replaced on each start() and not cleared by cancelAnimator, so after a cancel isRunning
     * reads the old, ended animator.
     */
    public ValueAnimator animator;
    public Rect bounds;
    /**
     * Alpha on the 0 to 255 paint scale, truncated to int when drawn.
     */
    public float currentAlpha;
    public int duration;
    public float maxAlpha;
    public float minAlpha;
    public Paint paint;
    public ValueAnimator.AnimatorUpdateListener updateListener;

    public PulseCircleDrawable() {
        this.minAlpha = 0.0F;
        this.maxAlpha = 255.0F;
        this.duration = 2000;
        this.currentAlpha = 0.0F;
        this.paint = new Paint();
        this.bounds = new Rect();
        this.paint.setColor(Color.RED);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(false);
    }

    public final void cancelAnimator() {
        ValueAnimator current = this.animator;
        // Does nothing unless a listener exists and the animator has started. Listeners are
        // removed before end() so that the final value does not reach currentAlpha.
        if (current != null && this.updateListener != null && current.isStarted()) {
            this.animator.removeAllUpdateListeners();
            this.animator.end();
        }

    }

    public final void createAnimator() {
        ValueAnimator created = ValueAnimator.ofFloat(this.minAlpha, this.maxAlpha, this.minAlpha);
        created.setDuration((long)this.duration);
        created.setRepeatCount(ValueAnimator.INFINITE);
        created.setStartDelay(0L);
        this.animator = created;
        this.updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updated) {
                PulseCircleDrawable.this.currentAlpha = (Float)updated.getAnimatedValue();
                PulseCircleDrawable.this.invalidateSelf();
            }
        };
    }

    /**
     * Nothing starts unless createAnimator has run, since both animator and listener must be set.
     */
    public final void startAnimator() {
        ValueAnimator current = this.animator;
        if (current != null) {
            ValueAnimator.AnimatorUpdateListener listener = this.updateListener;
            if (listener != null) {
                current.addUpdateListener(listener);
                this.animator.start();
            }
        }

    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        float width = (float)this.bounds.width();
        float height = (float)this.bounds.height();
        // The radius is half the width, and the centre is taken from the canvas origin rather than
        // bounds.left and bounds.top. For example, a 100 by 60 rect gives a circle at (50, 30)
        // with radius 50.
        float radius = width / 2.0F;
        canvas.save();
        this.paint.setAlpha((int)this.currentAlpha);
        canvas.drawCircle(radius, height / 2.0F, radius, this.paint);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public boolean isRunning() {
        ValueAnimator current = this.animator;
        boolean running;
        if (current != null) {
            running = current.isRunning();
        } else {
            running = false;
        }

        return running;
    }

    /**
     * Leaves a static, fully opaque circle.
     */
    public void resetAlpha() {
        this.cancelAnimator();
        this.currentAlpha = this.maxAlpha;
        this.invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Only stores the rect for draw(); no redraw is requested here.
     */
    public void setCircleBounds(int left, int top, int right, int bottom) {
        this.bounds = new Rect(left, top, right, bottom);
    }

    public void setCircleBoundsFromRect(Rect rect) {
        this.setCircleBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public void start() {
        this.cancelAnimator();
        this.createAnimator();
        this.startAnimator();
        this.invalidateSelf();
    }

    @Override
    public void stop() {
        this.cancelAnimator();
        this.currentAlpha = this.minAlpha;
        this.invalidateSelf();
    }
}
