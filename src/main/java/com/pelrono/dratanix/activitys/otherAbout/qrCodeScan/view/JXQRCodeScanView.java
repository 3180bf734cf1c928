/*
 * Builds a scan overlay made of a header and a scan line. The header sits 80 dp below the top and
 * holds a close button and a centred title; the full-width scan line image sits 20% of the view
 * height down. buildViews relies on the scanLineMargin that initSizes computes. applyConfigure
 * must store a configuration before showWithAnimation or hideWithAnimation do anything; the view
 * then slides along Y when the configuration is vertical and along X otherwise. The scan line
 * loops downward until stopped, and close clicks reach the owner only through a weakly held
 * OnCloseListener.
 */
package com.pelrono.dratanix.activitys.otherAbout.qrCodeScan.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.buffer.LogUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.BitmapFrameUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.otherAbout.qrCodeScan.configure.JXQRCodeScanConfigure;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXQRCodeScanView extends JXBaseConstraintLayout implements View.OnClickListener
{
	//控件
	public ImageView closeButton;
	/**
	 * Kept so applyConfigure can replace the default title text and size.
	 */
	public TextView titleView;
	/**
	 * Created by addScanLine; startScanLineAnimation reads its height without a null check, so it
	 * must exist before that call.
	 */
	public ImageView scanLineView;
	//数据
	public int scanLineMargin;
	/**
	 * Subtracted, together with twice scanLineMargin, from the distance the scan line travels.
	 */
	public int statusBarHeight;
	//动画
	public ValueAnimator scanAnimator;
	/**
	 * Null until applyConfigure receives a non-null value; while null, the show and hide calls
	 * return at once.
	 */
	public JXQRCodeScanConfigure configure;
	public static final String TAG = JXQRCodeScanView.class.getSimpleName();
	//监听回调
	public WeakReference<OnCloseListener> listenerRef;

	public JXQRCodeScanView(@NonNull Context context)
	{
		super(context);
		// Attaches the click listener only if closeButton already exists at this point; while it
		// is still null, nothing is bound here.
		bindCloseClick();
	}

	public JXQRCodeScanView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		bindCloseClick();
	}

	@Override
	public void initSizes()
	{
		super.initSizes();
		statusBarHeight = BitmapFrameUtils.getStatusBarHeight(mContext);
		// Example: a height of 2000 px gives a scan line margin of 400 px.
		scanLineMargin = (int)(0.2 * mHeight);
	}

	@Override
	public void buildViews()
	{
		// The header comes first, then the scan line, whose top margin reads scanLineMargin as
		// initSizes set it.
		addHeader();
		addScanLine();
	}

	/** 退出扫描页面时执行移动动画 */
	public final void hideWithAnimation()
	{
		if (configure == null)
		{
			return;
		}
		//是否需要动画
		if (configure.animateHide)
		{
			// Starts from the current translation, so a hide begun mid-slide continues from where
			// the view is. It ends one full height (vertical) or width (horizontal) away, which
			// moves the view off screen.
			final ValueAnimator animator = ValueAnimator.ofFloat(
					configure.vertical ? getTranslationY() : getTranslationX(),
					configure.vertical ? mHeight : mWidth);
			animator.setDuration(200);
			animator.addUpdateListener(animation -> applyTranslation(configure, animation));
			animator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(@NonNull Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(@NonNull Animator animation)
				{
					// The view detaches itself once the slide finishes; if it has no parent,
					// nothing is removed.
					if(getParent() != null)
					{
						((ViewGroup)getParent()).removeView(JXQRCodeScanView.this);
					}
				}

				@Override
				public void onAnimationCancel(@NonNull Animator animation)
				{
				}

				@Override
				public void onAnimationRepeat(@NonNull Animator animation)
				{
				}
			});
			animator.start();
		}
		else
		{
			if (configure.vertical)
			{
				// Without animation the view jumps off screen and is removed at once.
				setTranslationY(mHeight);
			}
			else
			{
				setTranslationX(mWidth);
			}
			if(getParent() != null)
			{
				((ViewGroup)getParent()).removeView(this);
			}
		}
	}

	/** 绑定关闭扫码页面的点击事件*/
	public final void bindCloseClick()
	{
		if (closeButton != null)
		{
			closeButton.setOnClickListener(JXQRCodeScanView.this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only clicks from the close button count, and the listener hears of them only while its
		// weak reference still holds it.
		if (closeButton != null && v.getId() == closeButton.getId())
		{
			///关闭扫码页面
			if (listenerRef != null && listenerRef.get() != null)
			{
				listenerRef.get().onClose();
			}
		}
	}

	/** 添加扫码线 */
	public final void addScanLine()
	{
		ImageView scan = new ImageView(mContext);
		ViewHelper.setupView(scan);
		//设置图片
		scan.setImageResource(R.drawable.scanline);
		scan.setFocusable(false);
		scan.setScaleType(ImageView.ScaleType.FIT_XY);
		scanLineView = scan;
		//添加约束属性
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = scanLineMargin;
		params.leftToLeft = mParentId;
		params.rightToRight = mParentId;
		params.topToTop = mParentId;
		addView(scan, params);
	}

	/** 添加头部：关闭按钮、标题 */
	public final void addHeader()
	{
		JXBaseConstraintLayout header = new JXBaseConstraintLayout(mContext);
		int headerId = header.getId();
		LogUtils.debug(TAG, "mDensity = " + mDensity);
		//添加约束属性
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pixel sizes are dp times mDensity, e.g. 80 dp at density 3 gives 240 px.
		params.topMargin =  (int) (80 * mDensity);
		params.leftToLeft = mParentId;
		params.rightToRight = mParentId;
		params.topToTop = mParentId;
		header.setLayoutParams(params);
		addView(header);
		//关闭按钮
		ImageView closeBtn = new ImageView(mContext);
		ViewHelper.setupView(closeBtn);
		closeBtn.setImageResource(R.drawable.close2_icon);
		closeBtn.setFocusable(false);
		closeButton = closeBtn;
		//添加约束属性
		ConstraintLayout.LayoutParams closeParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
		closeParams.leftToLeft = headerId;
		closeParams.topToTop = headerId;
		closeParams.bottomToBottom = headerId;
		// The button takes 6% of the header width, the W-sided 1:1 ratio keeps it square, and 7 dp
		// margins keep it inside the header.
		closeParams.matchConstraintPercentWidth = 0.06f;
		closeParams.dimensionRatio = "W,1:1";//设置View的宽高比
		closeParams.leftMargin = (int) (20 * mDensity);
		closeParams.topMargin = (int) (7 * mDensity);
		closeParams.bottomMargin = (int) (7 * mDensity);
		header.addView(closeBtn, closeParams);
		//设置扫码标题
		TextView title = new TextView(mContext);
		ViewHelper.setupView(title);
		// Default title and 14 sp size; applyConfigure replaces both only when the configured
		// title is non-empty.
		title.setText(R.string.app_to_app_scan_view_title);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(14);
		title.setTextColor(Color.WHITE);
		titleView = title;
		//添加约束属性
		ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The title fills the whole header, so centred gravity keeps the text in the middle even
		// though the close button overlaps its left side.
		titleParams.leftToLeft = headerId;
		titleParams.rightToRight = headerId;
		titleParams.topToTop = headerId;
		titleParams.bottomToBottom = headerId;
		header.addView(title, titleParams);
	}

	/** 码取景框的出现动画 */
	public final void showWithAnimation()
	{
		if (configure == null)
		{
			return;
		}
		//是否需要动画
		if (configure.animateShow)
		{
			// Slides from one full height or width away back to 0 over 200 ms; without animation
			// the translation is simply set to 0.
			final ValueAnimator animator = ValueAnimator.ofFloat(configure.vertical ? mHeight : mWidth, 0);
			animator.setDuration(200);
			animator.addUpdateListener(animation -> applyTranslation(configure, animation));
			animator.start();
		}
		else
		{
			if (configure.vertical)
			{
				setTranslationY(0);
			}
			else
			{
				setTranslationX(0);
			}
		}
	}

	// X/Y轴动画
	private void applyTranslation(JXQRCodeScanConfigure configure, ValueAnimator animation)
	{
		// The axis comes from the configuration passed in, so show and hide use the same axis as
		// long as that configuration is unchanged.
		float value = (float)animation.getAnimatedValue();
		if (configure.vertical)
		{
			setTranslationY(value);
		}
		else
		{
			setTranslationX(value);
		}
	}

	/** 开启扫码线动画 */
	public void startScanLineAnimation()
	{
		//这是扫码线移动的结束距离
		final ValueAnimator anim = ValueAnimator.ofFloat(0, mHeight - scanLineMargin * 2 - scanLineView.getHeight() - statusBarHeight);
		anim.setDuration(3000);
		// Repeats without end, starting again at 0 every 3000 ms, until stopScanLineAnimation
		// cancels it.
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.addUpdateListener(JXQRCodeScanView.this::moveScanLine);
		anim.start();
		scanAnimator = anim;
	}

	//移动扫码线动画
	private void moveScanLine(ValueAnimator animation)
	{
		float newValue = (float)animation.getAnimatedValue();
		if (scanLineView != null)
		{
			scanLineView.setTranslationY(newValue);
		}
	}

	//停止动画
	public void stopScanLineAnimation()
	{
		if (scanAnimator != null)
		{
			// Cancelling and clearing the reference means a second call does nothing.
			scanAnimator.cancel();
			scanAnimator = null;
		}
	}

	/** 应用扫码配置 */
	public void applyConfigure(JXQRCodeScanConfigure clientConfig)
	{
		// A null configuration is ignored, and the previous one stays in place.
		if (clientConfig == null)
		{
			return;
		}
		configure = clientConfig;

		//设置标题
		if (titleView != null)
		{
			String title = clientConfig.title;
			// A null or empty title keeps the default text, and titleSize is then not applied.
			boolean exist = title != null && !title.isEmpty();
			if (exist)
			{
				titleView.setText(title);
				titleView.setTextSize(clientConfig.titleSize);
			}
		}
	}

	/** 关闭扫码视图时的监听*/
	public interface OnCloseListener
	{
		void onClose();
	}

	public void setOnCloseListener(OnCloseListener listener)
	{
		// Only a weak reference is kept, so the caller must hold the listener elsewhere or close
		// clicks go nowhere.
		listenerRef = new WeakReference<>(listener);
	}
}
