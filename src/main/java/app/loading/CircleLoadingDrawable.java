/*
 * Draws a set of rings around one centre point, each with its own scale and alpha held in the
 * parallel arrays scales and alphas. start() builds two looping ValueAnimators per ring, one for
 * scale and one for alpha, staggered by ring index. Their update listeners write into the arrays
 * and invalidate, and draw() reads the arrays on each frame. Listeners wait in a map keyed by
 * animator until startAnimators attaches them. cancelAnimators ends the animators and empties both
 * collections, and reset() rebuilds the arrays and starts again.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

import app.bluetooth.ui.DeviceStyle;

public class CircleLoadingDrawable extends Drawable implements Animatable
{
	public int count;
	public int[] alphas;
	public float[] scales ;

	public DeviceStyle config ;

	public Paint paint = new Paint();
	public boolean started;   //该Drawable是否已调用start()方法


	public ArrayList<ValueAnimator> animators;
	public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();

	public CircleLoadingDrawable( DeviceStyle config )
	{
		this.config = config ;

		// Integer division sets the ring count. For example, 1200 / 400 gives 3 rings. A
		// rotateDuration below fadeDuration gives 0 rings and nothing is drawn, and a fadeDuration
		// of 0 throws ArithmeticException.
		this.count = config.rotateDuration / config.fadeDuration ;

		started = false;
		alphas = new int[count];
		scales = new float[count];

		for (int i = 0; i < count; i++)
		{
			// Before the first animation frame, every ring shows ringOffset as its alpha and
			// ringScale as its scale.
			alphas[i] = config.ringOffset ;
			scales[i] = config.ringScale;

		}

		paint.setColor( config.ringColor );
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(@NonNull Canvas canvas)
	{

		// Size comes from config.bounds, not getBounds(). The centre is half the width and height,
		// so it is measured from the canvas origin, not from the bounds' left and top.
		float  w = config.bounds.width();
		float h = config.bounds.height();
		float x = w/2 ;
		float y = h/2 ;


		for (int i = 0 ; i < count ; i ++)
		{
			// save/restore keeps one ring's scale from compounding onto the next ring's.
			canvas.save();

			// 当sx,sy 大于1 的时候，画布由中心点为基准向周围扩散，等于1的时候是保持不变
			// 当sx,sy 小于1 的时候，画布由中心点向各个方向收缩至中心点。
			// sx，sy 可以设置 负数，表示在x或y轴上镜像翻转
			canvas.scale( scales[i], scales[i], x, y );



			paint.setAlpha( alphas[i] );
			canvas.drawCircle( x, y, config.ringSize, paint);

			canvas.restore();
		}
	}

	@Override
	public void setAlpha(int alpha)
	{
		if (config != null)
		{
			// The value only reaches the screen through the constructor or reset(), which copy
			// ringOffset into alphas. While animators run, they overwrite alphas on every update.
			config.ringOffset = alpha;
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



	public DeviceStyle getConfig()
	{
		return config;
	}


	/**
	 * 开启动画 .
	 */
	@Override
	public void start()
	{
		// A repeated start() would otherwise build a second set of animators.
		if (started) return;
		started = true;

		// This must run before createAnimators. cancelAnimators clears the listeners map, so
		// calling it afterwards would drop the new listeners and the animators would run without
		// updating the arrays.
		cancelAnimators();
		animators = createAnimators();
		startAnimators();
		invalidateSelf();
	}

	public final ArrayList<ValueAnimator> createAnimators()
	{
		ArrayList<ValueAnimator> animators = new ArrayList<>();
		for (int i = 0; i < count; i++)
		{
			final int index = i;

			// Each ring grows from ringScale to spinSpeed over one rotateDuration. The start delay
			// staggers the rings: with fadeDuration 400, ring 2 begins 800 ms after ring 0.
			ValueAnimator scaleAnima = ValueAnimator.ofFloat( config.ringScale, config.spinSpeed);
			scaleAnima.setDuration( config.rotateDuration );
			scaleAnima.setRepeatCount(ValueAnimator.INFINITE);
			scaleAnima.setStartDelay( config.fadeDuration * i );
			listeners.put(scaleAnima, new ValueAnimator.AnimatorUpdateListener()
			 {
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					scales[index] = (float) animation.getAnimatedValue();
					invalidateSelf();
				}
			});

			// Alpha rises from 0 to 255 and falls back to 0 in each cycle, so each ring fades in
			// and out while it scales.
			ValueAnimator alphaAnima = ValueAnimator.ofInt(0 , 255 , 0);
			alphaAnima.setDuration( config.rotateDuration );
			alphaAnima.setRepeatCount( ValueAnimator.INFINITE) ;
			alphaAnima.setStartDelay( config.fadeDuration * i );
			listeners.put(alphaAnima, new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					alphas[index] = (int) animation.getAnimatedValue();
					invalidateSelf();
				}
			});

			animators.add(scaleAnima);
			animators.add(alphaAnima);

		}
		return animators;
	}

	public final void startAnimators()
	{
		// Listeners are attached only here, from the map filled by createAnimators. An animator
		// without a map entry still runs but changes nothing on screen.
		for (int i = 0; i < animators.size(); i++)
		{
			ValueAnimator anim = animators.get(i);
			ValueAnimator.AnimatorUpdateListener animatorUpdateListener = listeners.get(anim);

			if (null != animatorUpdateListener)
			{
				anim.addUpdateListener(animatorUpdateListener);
			}

			anim.start();
		}
	}

	/**
	 * 结束动画 .
	 */
	@Override
	public void stop()
	{
		// Zeroing alphas makes every ring invisible on the next draw. Scales keep their last
		// animated values.
		started = false;
		for (int i = 0; i < count; i++)
		{
			alphas[i] = 0;
		}

		cancelAnimators();
	}


	public final void cancelAnimators()
	{
		if (null != animators)
		{
			for (ValueAnimator animator : animators)
			{
				// Only started animators have their listeners removed and are ended. The list
				// itself is cleared afterwards in every case.
				if (null != animator && animator.isStarted())
				{
					animator.removeAllUpdateListeners();
					animator.end();
				}
			}
		}

		if (null != listeners)
		{
			listeners.clear();
		}

		if (null != animators)
		{
			animators.clear();
		}
	}

	public void reset()
	{
		// New arrays reset every ring to its initial look. Clearing started lets start() pass its
		// guard and rebuild the animators.
		alphas = new int[count];
		scales = new float[count];

		for (int i = 0; i < count; i++)
		{
			alphas[i] = config.ringOffset ;
			scales[i] = config.ringScale;
		}

		started = false;
		start();
	}

	@Override
	public boolean isRunning()
	{
		// Only the first animator's state is reported. An empty list reports false.
		if (null == animators) return false;
		for (ValueAnimator animator : animators)
		{
			return animator.isRunning();
		}
		return false;
	}
}
