/*
 * Callback for a tapped tracking item, passing the item, its view and its position.
 */
package tracking;

import android.view.View;

/**
 * 相机预览界面,识别框点击事件监听器
 */
public interface OnTrackingOptionClickListener<T>
{
	void onItemClick(T item, View view, int position);
}
