/*
 * Draws a row of fourteen rounded white bars whose tops rise and fall, driven by one infinite
 * ValueAnimator per bar. start() discards any old animators, builds new ones with staggered start
 * delays, records the state as running and starts them. Each update writes one entry of barHeights
 * and invalidates, and draw() turns those entries into bar tops. The state field is a bit set of
 * STATE_RUNNING, STATE_ENDED and STATE_PAUSED kept alongside the animators. setBarBounds must run
 * before start(), since it supplies the height the animators move between.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.buffer.LogUtils;
import app.util.LogUtil;

public class BarLoadingDrawable extends Drawable implements Animatable {
    public static final int STATE_ENDED = 2;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_RUNNING = 1;
    public static final String TAG = BarLoadingDrawable.class.getSimpleName();
    /**
     * Replaced by start(), emptied by cancelAnimators, and null only before the first start().
     */
    public ArrayList<ValueAnimator> animators;
    /**
     * Must stay at least barCount long, since every loop indexes it up to barCount - 1.
     */
    public float[] barHeights = new float[14];
    public int barCount = 14;
    public float barSpacing = 1.0F;
    public Rect bounds = new Rect();
    public int duration = 1300;
    /**
     * Holds each animator's update listener separately so startAnimators can attach it; it is
     * cleared together with animators.
     */
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap();
    public float maxBarHeight;
    public float minBarHeight = 0.0F;
    public Paint paint = new Paint();
    public int staggerDelay = 300;
    public boolean started = false;
    /**
     * Bit set with RUNNING 1, ENDED 2 and PAUSED 4. For example, start gives 1, pause gives 5,
     * resume gives 1 again and stop gives 2.
     */
    public int state = STATE_ENDED;

    public BarLoadingDrawable() {
        for(int i = 0; i < this.barCount; ++i) {
            this.barHeights[i] = this.minBarHeight;
        }

        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(false);
    }

    public final void addState(int flag) {
        this.state |= flag;
    }

    public final boolean checkState(int flag) {
        return testState(this.state, flag);
    }

    /**
     * Each animator runs from maxBarHeight to minBarHeight and back over duration ms, forever. Bar
     * i waits staggerDelay * i before its first cycle, so bar 13 starts 3900 ms after bar 0, which
     * keeps the bars out of phase.
     */
    public final ArrayList<ValueAnimator> createAnimators() {
        ArrayList list = new ArrayList();

        for(int i = 0; i < this.barCount; ++i) {
            float maxHeight = this.maxBarHeight;
            ValueAnimator animator = ValueAnimator.ofFloat(maxHeight, this.minBarHeight, maxHeight);
            animator.setDuration((long)this.duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay((long)(this.staggerDelay * i));
            final int index = i;
            this.listeners.put(animator, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator updated) {
                    // The animated value is the bar's top offset, so a larger value gives a
                    // shorter bar.
                    BarLoadingDrawable.this.barHeights[index] = (Float)updated.getAnimatedValue();
                    BarLoadingDrawable.this.invalidateSelf();
                }
            });
            list.add(animator);
        }

        return list;
    }

    public boolean isStateEnded() {
        return this.checkState(STATE_ENDED);
    }

    /**
     * Only animators that have started are paused; null entries are skipped.
     */
    public final void pauseAnimators() {
        ArrayList list = this.animators;
        if (list != null) {
            Iterator iterator = list.iterator();
            while(true) {
                ValueAnimator animator;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    animator = (ValueAnimator)iterator.next();
                } while(animator == null);
                if (animator.isStarted()) {
                    animator.pause();
                }
            }
        }
    }

    public final void removeState(int flag) {
        // Clears just the given bit: state 5 with flag 4 leaves 1.
        this.state = ~flag & this.state;
    }

    /**
     * The loop returns once every started animator is resumed, so start() is reached only when no
     * animator list exists. After stop() the list is empty rather than null, so resume() does not
     * rebuild anything.
     */
    public final void resumeAnimators() {
        ArrayList list = this.animators;
        if (list != null) {
            Iterator iterator = list.iterator();
            while(true) {
                ValueAnimator animator;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    animator = (ValueAnimator)iterator.next();
                } while(animator == null);
                if (animator.isStarted()) {
                    animator.resume();
                }
            }
        }
        this.start();
    }

    /**
     * RUNNING stays set while paused, so isStateRunning also returns true in the paused state.
     */
    public final void setStatePausing() {
        this.removeState(STATE_ENDED);
        this.addState(STATE_RUNNING);
        this.addState(STATE_PAUSED);
    }

    public final void setStateRunning() {
        this.removeState(STATE_ENDED);
        this.removeState(STATE_PAUSED);
        this.addState(STATE_RUNNING);
    }

    /**
     * Writes several debug lines on every call; the result is simply whether current and flags
     * share any bit.
     */
    public final boolean testState(int current, int flags) {
        LogUtils.debug(TAG, "(param1 & param2) false");
        LogUtils.debug(TAG, "Animate_State_Ended 2");
        LogUtils.debug(TAG, "Animate_State_Paused 4");
        StringBuilder builder = new StringBuilder();
        builder.append("(param1 & param2) ");
        boolean matched;
        if ((current & flags) != 0) {
            matched = true;
        } else {
            matched = false;
        }
        builder.append(matched);
        LogUtils.debug(TAG, builder.toString());
        builder = new StringBuilder();
        builder.append("(param1 & param2) ");
        builder.append(current);
        LogUtils.debug(TAG, builder.toString());
        LogUtil.appendAndLog(new StringBuilder().append("(param1 & param2) "), flags, TAG);
        return (current & flags) != 0;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        float width = (float)this.bounds.width();
        float height = (float)this.bounds.height();
        float spacing = this.barSpacing;
        int count = this.barCount;
        // The width is split into count bars with barSpacing gaps, minus half a pixel each. For
        // example, width 140, spacing 1 and 14 bars give (140 - 13) / 14 - 0.5 ≈ 8.57 per bar.
        float barWidth = (width - spacing * (float)(count - 1)) / (float)count - 0.5F;

        for(int i = 0; i < this.barCount; ++i) {
            float left = barWidth * (float)i + (float)i * this.barSpacing;
            // Bars are laid out from the canvas origin and extend from their animated top down to
            // the full bounds height.
            float top = this.barHeights[i];
            canvas.save();
            canvas.drawRoundRect(left, top, left + barWidth, height, 5.0F, 5.0F, this.paint);
            canvas.restore();
        }

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Reports only the first animator, which is the one with no start delay.
     */
    @Override
    public boolean isRunning() {
        if (this.animators == null) {
            return false;
        }
        Iterator iterator = this.animators.iterator();
        if (iterator.hasNext()) {
            return ((ValueAnimator)iterator.next()).isRunning();
        } else {
            return false;
        }
    }

    public boolean isStatePaused() {
        return this.checkState(STATE_PAUSED);
    }

    public boolean isStateRunning() {
        return this.checkState(STATE_RUNNING);
    }

    public void pause() {
        this.setStatePausing();
        this.pauseAnimators();
    }

    public void resume() {
        this.setStateRunning();
        this.resumeAnimators();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Also resets every bar's top to the full height, so bars draw with zero height until the
     * animators move them.
     */
    public void setBarBounds(int left, int top, int right, int bottom) {
        this.bounds = new Rect(left, top, right, bottom);
        this.maxBarHeight = (float)this.bounds.height();

        for(int i = 0; i < this.barCount; ++i) {
            this.barHeights[i] = (float)this.bounds.height();
        }

    }

    public void setBarBoundsFromRect(Rect rect) {
        this.setBarBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    /**
     * cancelAnimators must come before createAnimators, because it clears the listeners map that
     * createAnimators fills.
     */
    @Override
    public void start() {
        this.cancelAnimators();
        this.animators = this.createAnimators();
        this.setStateRunning();
        this.startAnimators();
        this.invalidateSelf();
    }

    @Override
    public void stop() {
        this.setStateEnded();
        this.cancelAnimators();
    }

    public final void setStateEnded() {
        removeState(STATE_RUNNING);
        removeState(STATE_PAUSED);
        addState(STATE_ENDED);
    }

    public final void cancelAnimators() {
        ArrayList<ValueAnimator> list = this.animators;
        if (list != null) {
            for (ValueAnimator animator : list) {
                if (animator != null && animator.isStarted()) {
                    // Listeners are removed first so that end(), which jumps to the final value,
                    // does not push one more height update.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
        HashMap map = this.listeners;
        if (map != null) {
            map.clear();
        }
        list = this.animators;
        if (list != null) {
            list.clear();
        }
    }

    public final void startAnimators() {
        // Relies on animators being non-null, which start() ensures by creating them just before.
        for(int i = 0; i < this.animators.size(); ++i) {
            ValueAnimator animator = this.animators.get(i);
            ValueAnimator.AnimatorUpdateListener listener = this.listeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }

            animator.start();
        }

    }
}
