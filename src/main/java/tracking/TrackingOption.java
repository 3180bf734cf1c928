/*
 * Bean for one tracking button that holds resource ids for both states. The getters choose the
 * icon, text color and background by the selected flag.
 */
package tracking;

import androidx.annotation.ColorRes;

/***
 * 用于人体 人脸 物体识别框的 JavaBean
 */
public class TrackingOption
{
	public int unselectedIconRes;               //未选中状态的图标
	public int selectedIconRes;                 //选中状态的图标
	public int textRes;                         //文本
	public @ColorRes
	int       textColor;                        //背景颜色
	public @ColorRes
	int       unselectedColor;                  //未选中状态
	public @ColorRes
	int       selectedColor;                    //选中状态
	public @ColorRes
	int       selectedBackgroundColor;          //选中状态背景
	public int     flag;                        //标记
	public boolean selected;                   //是否被选中

	/**
	 * When unselected, the background comes from textColor; when selected, it comes from
	 * selectedBackgroundColor.
	 */
	public int getBackgroundColor()
	{
		//是否是选中状态
		return selected ? selectedBackgroundColor : textColor;
	}

	public int getIconRes()
	{
		return selected ? selectedIconRes : unselectedIconRes;
	}

	public int getTextColor()
	{
		return selected ? selectedColor : unselectedColor;
	}
}
