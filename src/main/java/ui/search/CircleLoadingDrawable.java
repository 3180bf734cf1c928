/*
 * Draws concentric pulsing rings. Each ring i has a scale animator and an alpha animator that
 * write into scales[i] and alphas[i] and invalidate the drawable, and draw() paints every ring
 * from those arrays. start() cancels old animators, builds new staggered ones and attaches their
 * listeners; stop() ends them, and restart() resets the arrays first. The running flag, the
 * animator list and the listener map are shared across these calls.
 */
package ui.search;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import app.ui2.DisplayStyle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CircleLoadingDrawable extends Drawable implements Animatable
{
    public Paint paint = new Paint();
    public DisplayStyle config;
    public int count;
    public boolean running;
    public int[] alphas;
    public float[] scales;
    public ArrayList<ValueAnimator> animators;
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();

    public CircleLoadingDrawable(DisplayStyle config)
    {
        this.config = config;
        // Integer division sets the ring count, and each ring starts cacheSize ms after the
        // previous one. For example, delayMs 1500 and cacheSize 500 give 3 rings spaced evenly
        // over one 1500 ms cycle. A delayMs below cacheSize gives 0 rings, and a cacheSize of 0
        // throws.
        this.count = config.delayMs / config.cacheSize;
        this.running = false;
        this.alphas = new int[count];
        this.scales = new float[count];
        for (int i = 0; i < count; i++)
        {
            alphas[i] = config.mode;
            scales[i] = config.scale;
        }
        paint.setColor(config.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        // Centers on the size of config.bounds measured from the canvas origin, not on the
        // drawable's own bounds.
        float width = config.bounds.width();
        float height = config.bounds.height();
        float centerX = width / 2;
        float centerY = height / 2;
        for (int i = 0; i < count; i++)
        {
            // save and restore keep each ring's scale from compounding onto the next ring.
            canvas.save();
            //以中心点缩放
            canvas.scale(scales[i], scales[i], centerX, centerY);
            paint.setAlpha(alphas[i]);
            // A ring's drawn radius is threshold times scales[i].
            canvas.drawCircle(centerX, centerY, config.threshold, paint);
            canvas.restore();
        }
    }

    public DisplayStyle getConfig()
    {
        return config;
    }

    public void restart(){
        this.alphas = new int[count];
        this.scales = new float[count];
        for (int i = 0; i < count; i++)
        {
            alphas[i] = config.mode;
            scales[i] = config.scale;
        }
        // Cleared so start() is not skipped by its running guard.
        this.running = false;
        start();
    }
    public final ArrayList<ValueAnimator> createAnimators()
    {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            final int index = i;
            // Scale moves from config.scale to config.ratio while alpha rises from 0 to 255 and
            // back in the same period. Listeners are only stored in the map here and get attached
            // in startAnimators.
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(config.scale, config.ratio);
            scaleAnimator.setDuration(config.delayMs);
            scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnimator.setStartDelay(i * config.cacheSize);
            listeners.put(scaleAnimator, new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            ValueAnimator transAnimator = ValueAnimator.ofInt(0, 255, 0);
            transAnimator.setDuration(config.delayMs);
            transAnimator.setRepeatCount(ValueAnimator.INFINITE);
            transAnimator.setStartDelay(i * config.cacheSize);
            listeners.put(transAnimator, new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    alphas[index] = (int) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animators.add(scaleAnimator);
            animators.add(transAnimator);
        }
        return animators;
    }

    @Override
    public void setAlpha(int alpha)
    {
        if (config != null)
        {
            // Only changes the alpha that the arrays are reset to at construction and restart;
            // running rings keep taking alpha from their animators.
            config.mode = alpha;
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void start()
    {
        if (running)
        {
            return;
        }
        running = true;
        // Must run before createAnimators, because it clears the listener map that createAnimators
        // fills.
        cancelAnimators();
        animators = createAnimators();
        startAnimators();
        invalidateSelf();
    }

    @Override
    public void stop()
    {
        running = false;
        for (int i = 0; i < count; i++)
        {
            // Zeroed so any later draw paints the rings fully transparent.
            alphas[i] = 0;
        }
        cancelAnimators();
    }

    public final void startAnimators()
    {
        for (int i = 0; i < animators.size(); i++)
        {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener listener = listeners.get(animator);
            if (listener != null)
            {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
    }

    public final void cancelAnimators()
    {
        if (animators != null)
        {
            for (ValueAnimator animator : animators)
            {
                if (animator != null && animator.isStarted())
                {
                    // Listeners are removed before end() so the final values end() jumps to are
                    // not written into the arrays. Animators not yet started are skipped.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
        if (listeners != null)
        {
            listeners.clear();
        }
        if (animators != null)
        {
            animators.clear();
        }
    }

    @Override
    public boolean isRunning()
    {
        if (animators == null)
        {
            return false;
        }
        Iterator<ValueAnimator> iterator = animators.iterator();
        if (iterator.hasNext())
        {
            // Only the first animator decides the result; this is ring 0's scale animator, which
            // has no start delay. An empty list, as after cancelAnimators, gives false.
            return iterator.next().isRunning();
        }
        return false;
    }
}
