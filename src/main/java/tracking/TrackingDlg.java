/*
 * Wraps a full-size ConstraintLayout inflated from tracking_dlg_layout and the tracking view
 * inside it. It shows and hides that layout and rotates the view. Visibility changes act only on
 * the root layout, and isVisible reads that same root.
 */
package tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.tracking.trackingDlg.JXTrackingDlgView;

import app.util.ViewRotationUtils;

/**
 * 人体/人脸/物体识别 的对话框
 */
public class TrackingDlg
{
	public JXTrackingDlgView trackingDlgView;
	public ConstraintLayout  rootLayout; //根布局

	public TrackingDlg(Context context)
	{
		//加载布局
		rootLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.tracking_dlg_layout, null);
		// Inflating with a null parent drops the layout's own root params, so match-parent params
		// are set here.
		rootLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
		//初始化内部的控件
		trackingDlgView = rootLayout.findViewById(R.id.trackingDlgView);
	}

	//MARK:--------------------------公有方法
	public void hide()
	{
		// INVISIBLE keeps the layout's space, and isVisible then returns false.
		if (rootLayout.getVisibility() != View.INVISIBLE)
			rootLayout.setVisibility(View.INVISIBLE);
	}

	public boolean isVisible()
	{
		return rootLayout.getVisibility() == View.VISIBLE;
	}

	public void show()
	{
		if (rootLayout.getVisibility() != View.VISIBLE)
			rootLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取当前dialog的根布局
	 */
	public ViewGroup getRootLayout()
	{
		return rootLayout;
	}

	/**
	 * 获取当前dialog中的自定义View
	 */
	public JXTrackingDlgView getTrackingDlgView()
	{
		return trackingDlgView;
	}

	/**
	 * 旋转选择框
	 *
	 * @param degree  需要旋转的角度
	 * @param animate 是否需要动画
	 */
	public void applyTracking(int degree, boolean animate)
	{
		// Rotation is skipped unless the tracking view and all its ancestors are visible. A later
		// show does not apply an angle that was skipped here.
		if (trackingDlgView != null && trackingDlgView.isShown())
		{
			if (animate)
				ViewRotationUtils.animateRotation(trackingDlgView, degree);
			else
				ViewRotationUtils.setRotationInstant(trackingDlgView, degree);
		}
	}
}
