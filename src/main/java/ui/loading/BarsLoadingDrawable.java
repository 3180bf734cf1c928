/*
 * Draws a row of bars that each rise and fall on their own repeating ValueAnimator. Each bar's
 * start delay grows with its index, so the bars move in a wave. Each animator's listener writes
 * one entry of barHeights and invalidates the drawable, and draw renders from that array. start()
 * replaces all animators; pause, resume and stop flip the state bits and act on the existing
 * animators. applyBounds must run before start, because it sets both the drawing area and
 * maxBarHeight.
 */
package ui.loading;

import app.gl.Logger;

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

import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BarsLoadingDrawable extends Drawable implements Animatable {

    public static final String TAG = BarsLoadingDrawable.class.getSimpleName();
    /**
     * These are bit flags combined in state. Pausing sets PAUSED together with STARTED, so
     * isStarted stays true while the drawable is paused.
     */
    public static final int STATE_STARTED = 1;
    public static final int STATE_ENDED = 2;
    public static final int STATE_PAUSED = 4;

    public Paint barPaint;
    public Rect bounds;
    public int state;
    public int animDuration;
    public int staggerDelay;
    public int barCount;
    public float barSpacing;
    public float minBarHeight;
    public float maxBarHeight;
    /**
     * Each entry is the top y of one bar, not its height. A bar is drawn from this value down to
     * the bounds height, so maxBarHeight gives an empty bar and 0 gives a full-height one.
     */
    public float[] barHeights;
    public boolean autoStart;
    public ArrayList<ValueAnimator> animators;
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners;

    public BarsLoadingDrawable() {
        state = STATE_ENDED;
        barPaint = new Paint();
        bounds = new Rect();
        updateListeners = new HashMap<>();
        animDuration = 1300;
        staggerDelay = 300;
        barCount = 14;
        barSpacing = 1.0f;
        minBarHeight = 0.0f;
        autoStart = false;
        // The array is sized by a literal rather than by barCount, so barCount must not exceed 14
        // or the loops here and in draw go past the end.
        barHeights = new float[14];
        for (int i = 0; i < barCount; i++) {
            barHeights[i] = minBarHeight;
        }

        barPaint.setColor(Color.WHITE);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(false);

    }

    public final void addState(int state) {
        this.state |= state;
    }

    public final void removeState(int state) {
        this.state &= ~state;
    }

    public final boolean isStateSet(int state) {
        return testFlags(this.state, state);
    }

    /**
     * Returns whether any bit of mask is set in flags. Writes several log lines on every call,
     * including every isStarted, isEnded and isPaused check.
     */
    public final boolean testFlags(int flags, int mask) {
        String tag = BarsLoadingDrawable.TAG;
        Logger.log(tag, "(param1 & param2) false");
        Logger.log(tag, "Animate_State_Ended 2");
        Logger.log(tag, "Animate_State_Paused 4");
        StringBuilder builder = new StringBuilder();
        builder.append("(param1 & param2) ");
        int masked = flags & mask;
        builder.append(masked != 0);
        Logger.log(tag, builder.toString());
        builder = new StringBuilder();
        builder.append("(param1 & param2) ");
        builder.append(flags);
        Logger.log(tag, builder.toString());
        LogHelper.appendAndLog(new StringBuilder().append("(param1 & param2) "), mask, tag);
        if (masked != 0) {
            return true;
        }
        return false;
    }

    public final void markStarted() {
        removeState(STATE_ENDED);
        removeState(STATE_PAUSED);
        addState(STATE_STARTED);
    }

    public final void markPausing() {
        removeState(STATE_ENDED);
        addState(STATE_STARTED);
        addState(STATE_PAUSED);
    }

    public final void markEnded() {
        removeState(STATE_STARTED);
        removeState(STATE_PAUSED);
        addState(STATE_ENDED);
    }


    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            // The loop returns on its first pass, so only the first animator, which has no start
            // delay, decides the result. An empty list gives false.
            return animator.isRunning();
        }
        return false;
    }

    public boolean isStarted() {
        return isStateSet(STATE_STARTED);
    }

    public boolean isEnded() {
        return isStateSet(STATE_ENDED);
    }

    public boolean isPaused() {
        return isStateSet(STATE_PAUSED);
    }

    public final ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> created = new ArrayList<>();
        for (int i = 0; i < barCount; i++) {
            final int index = i;
            // Each cycle moves the bar top from maxBarHeight to minBarHeight and back, so the bar
            // grows to full height halfway through the cycle and then shrinks.
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{maxBarHeight, minBarHeight, maxBarHeight});
            animator.setDuration(animDuration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // With 14 bars and a 300 ms stagger, bar 13 starts after 3900 ms, which is three full
            // 1300 ms cycles after bar 0.
            animator.setStartDelay(staggerDelay * i);
            // The listener is only stored here; startAnimators attaches it.
            updateListeners.put(animator, new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    barHeights[index] = ((Float) animation.getAnimatedValue()).floatValue();
                    invalidateSelf();
                }
            });
            created.add(animator);
        }
        return created;
    }

    public void pause() {
        markPausing();
        pauseAnimators();
    }

    public final void pauseAnimators() {
        if (animators != null) {
            Iterator it = animators.iterator();
            while (it.hasNext()) {
                ValueAnimator animator = (ValueAnimator) it.next();
                if ((animator != null) && (animator.isStarted())) {
                    animator.pause();
                }
            }
            return;
        }
    }

    public final void resumeAnimators() {

        // This falls back to start() only while animators is null, that is, before the first
        // start(). cancelAnimators empties the list but never sets it to null.
        if (animators != null) {
            Iterator it = animators.iterator();
            while (it.hasNext()) {
                ValueAnimator animator = (ValueAnimator) it.next();
                if ((animator != null) && (animator.isStarted())) {
                    animator.resume();
                }
            }
        } else {
            start();
            return;
        }
    }

    public final void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    public final void cancelAnimators() {

        if (animators != null) {
            Iterator it = animators.iterator();
            while (it.hasNext()) {
                ValueAnimator animator = (ValueAnimator) it.next();
                if ((animator != null) && (animator.isStarted())) {
                    // Listeners are removed before end(), because end() jumps to the final value
                    // and would otherwise write it into barHeights one last time. Animators that
                    // were never started are simply dropped from the list.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
        if (updateListeners != null) {
            updateListeners.clear();
        }
        if (animators != null) {
            animators.clear();
        }
    }

    public void start() {
        // Cancelling must come first. cancelAnimators clears updateListeners, so running it after
        // createAnimators would drop the new listeners and the bars would never move.
        cancelAnimators();
        animators = createAnimators();
        markStarted();
        startAnimators();
        invalidateSelf();
    }

    public void stop() {
        // The bars keep the heights they had when stopped, because their listeners are detached
        // before the animators end.
        markEnded();
        cancelAnimators();
    }

    public void resume() {
        markStarted();
        resumeAnimators();
    }

    public void applyBounds(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
        // Every bar top is set to the bounds height, so all bars start empty until the animators
        // move them. With the default maxBarHeight of 0, every animator would run from 0 to 0.
        maxBarHeight = bounds.height();
        for (int i = 0; i < barCount; i++) {
            barHeights[i] = maxBarHeight;
        }
    }

    public void applyBoundsRect(Rect bounds) {
        applyBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void draw(@NonNull Canvas canvas) {
        // draw uses the bounds field set by applyBounds, not Drawable.getBounds(), and it draws
        // from the canvas origin, ignoring bounds.left and bounds.top.
        float width = bounds.width();
        float height = bounds.height();
        // The width left after the gaps is split evenly, minus half a pixel. For example, 300 px
        // with 14 bars and 1 px spacing gives (300 - 13) / 14 - 0.5 = 20 px per bar, so bar i
        // starts at i * 21.
        float barWidth = (width - barSpacing * (barCount - 1)) / barCount - 0.5f;
        for (int i = 0; i < barCount; i++) {
            float left = i * barWidth + i * barSpacing;
            float top = barHeights[i];
            canvas.save();
            canvas.drawRoundRect(left, top, left + barWidth, height, 5.0f, 5.0f, barPaint);
            canvas.restore();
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
