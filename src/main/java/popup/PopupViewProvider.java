/*
 * Supplies a popup's view and placement. Only createView must be implemented, since gravity
 * defaults to center with zero offsets and margins.
 */
package popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * 构建Popup实例的参数以及如何提供视图。获取定位的默认参数方法.
 */
public interface PopupViewProvider<V extends View>
{

	//创建view
	V createView(Context context);


	default int getGravity()
	{
		return Gravity.CENTER;
	}

	default int getXOffset()
	{
		return 0;
	}

	default int getYOffset()
	{
		return 0;
	}

	default float getHorizontalMargin()
	{
		return 0f;
	}

	default float getVerticalMargin()
	{
		return 0f;
	}
}
