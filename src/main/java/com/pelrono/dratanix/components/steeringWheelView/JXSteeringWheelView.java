/*
 * Draws a base circle and a knob from style and turns touch positions into knob offsets from the
 * view centre. Touches go through moveKnob, which clamps the offset to the base radius, stores it
 * in knobX and knobY for onDraw and reports WHAT_MOVE. An up or cancel calls release, which
 * reports WHAT_RELEASE at once and then animates the stored offset back to zero with
 * resetAnimator. A new touch cancels that animation so it cannot overwrite the knob.
 */
package com.pelrono.dratanix.components.steeringWheelView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.style.StyleConfig;

/**
 * Joystick: a knob dragged inside a round base. The listener gets the knob's direction in degrees
 * (0 = right, counter-clockwise), its offsets in percent of the base radius (x to the right, y
 * upwards, -100..100) and its distance from the centre in percent; on release the offsets are 0
 * and the knob springs back to the centre.
 */
public class JXSteeringWheelView extends View {

    public static final int WHAT_MOVE = 0;
    public static final int WHAT_RELEASE = 1;

    public interface SteeringWheelListener {
        void onSteeringWheelChanged(JXSteeringWheelView steeringWheelView, int what, int degree, int offsetX, int offsetY, int percentage);
    }

    public StyleConfig style = new StyleConfig();
    public float density = 1f;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Knob offset from the view centre in pixels, with y growing downwards as on screen.
     */
    public float knobX;
    public float knobY;
    public boolean touchEnable = true;
    /**
     * Length of the spring-back in milliseconds. It is 0 until setResetDuration is called.
     */
    public long resetDuration;
    @Nullable
    public Interpolator resetInterpolator;
    @Nullable
    public ValueAnimator resetAnimator;
    @Nullable
    public SteeringWheelListener listener;

    public JXSteeringWheelView(@NonNull Context context) {
        this(context, null);
    }

    public JXSteeringWheelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyStyle(StyleConfig styleConfig, float density) {
        this.style = styleConfig;
        this.density = density;
        invalidate();
    }

    public JXSteeringWheelView setResetDuration(long duration) {
        this.resetDuration = duration;
        return this;
    }

    public JXSteeringWheelView setSteeringWheelListener(SteeringWheelListener listener) {
        this.listener = listener;
        return this;
    }

    public JXSteeringWheelView setResetInterpolator(Interpolator interpolator) {
        this.resetInterpolator = interpolator;
        return this;
    }

    public void setTouchEnable(boolean enable) {
        this.touchEnable = enable;
    }

    public float getKnobRadius() {
        // Example: a 300 x 400 view gives a knob radius of 50 and a base radius of 150 - 50 = 100.
        // The knob's edge therefore never passes the view's shorter side.
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    public float getBaseRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - getKnobRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // strokeWidth is in dp and is scaled by density. The base uses the border style and
        // inactive colour, the knob the active ones.
        paint.setStrokeWidth(style.strokeWidth * density);
        paint.setStyle(style.borderStyle);
        paint.setColor(style.inactiveColor);
        canvas.drawCircle(cx, cy, getBaseRadius(), paint);
        paint.setStyle(style.activeStyle);
        paint.setColor(style.activeColor);
        canvas.drawCircle(cx + knobX, cy + knobY, getKnobRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            // Returning false while disabled leaves the touch to the parent views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here. After a running spring-back is cancelled, DOWN falls
                // through to MOVE, so the knob jumps to the finger at once.
                if (resetAnimator != null) {
                    resetAnimator.cancel();
                }
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Puts the knob at (dx, dy) pixels from the centre, kept inside the base, and reports it.
     */
    public void moveKnob(float dx, float dy) {
        float radius = getBaseRadius();
        // Guards the divisions below. The radius is 0 or negative before layout or in a very small
        // view.
        if (radius <= 0) {
            return;
        }
        double distance = Math.hypot(dx, dy);
        // Example: dx 300 and dy 400 with radius 100 give a distance of 500, so the knob moves to
        // (60, 80) and the distance becomes 100.
        if (distance > radius) {
            dx = (float) (dx * radius / distance);
            dy = (float) (dy * radius / distance);
            distance = radius;
        }
        knobX = dx;
        knobY = dy;
        invalidate();
        // dy is negated because screen y grows downwards. Adding 360 before the modulo maps
        // atan2's negative results into 0..359, so a finger straight below the centre gives -90 +
        // 360 = 270.
        int degree = (int) ((Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360);
        // Offsets and the percentage are taken against the base radius. For example, (60, 80) with
        // radius 100 reports x 60, y -80 and 100 percent.
        notifyListener(WHAT_MOVE, degree, Math.round(dx * 100 / radius), Math.round(-dy * 100 / radius), (int) Math.round(distance * 100 / radius));
    }

    public void release() {
        // The listener hears the release before the animation starts, and the animation itself
        // sends no further callbacks.
        notifyListener(WHAT_RELEASE, 0, 0, 0, 0);
        final float startX = knobX;
        final float startY = knobY;
        // Animates a factor from 1 to 0 that scales the offset captured at release, so the knob
        // travels straight back to the centre.
        resetAnimator = ValueAnimator.ofFloat(1f, 0f);
        resetAnimator.setDuration(resetDuration);
        if (resetInterpolator != null) {
            resetAnimator.setInterpolator(resetInterpolator);
        }
        resetAnimator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            knobX = startX * f;
            knobY = startY * f;
            invalidate();
        });
        resetAnimator.start();
    }

    public void notifyListener(int what, int degree, int offsetX, int offsetY, int percentage) {
        if (listener != null) {
            listener.onSteeringWheelChanged(this, what, degree, offsetX, offsetY, percentage);
        }
    }
}
