/*
 * Turns a bit mask of tracking modes into the buttons shown for them. createOptions walks the
 * flags from getFlagValues in order and adds a preset TrackingOption, starting unselected, for
 * each bit present in the mask.
 */
package tracking;

import android.content.Context;

import com.aochuan.dratanix.R;

import java.util.ArrayList;

public class TrackingOptionFactory
{

	/**
	 * Builds a fresh array on each call. This order, 2, 4, 8, 16, sets the order of the returned
	 * options.
	 */
	public static int[] getFlagValues()
	{
		return new int[]{2, 4, 8, 16};
	}

	public static ArrayList<TrackingOption> createOptions(Context context, int trackingFilter)
	{
		//首先判断下是什么模式
		if (trackingFilter == 32)
			return new ArrayList<>();
		//创建新集合
		ArrayList<TrackingOption> options = new ArrayList<>(5);
		final int[] flags = getFlagValues();
		for (int i = 0; i < flags.length; i++)
		{
			// Each flag is a single bit, so it passes only when that bit is in the mask, and just
			// one block below runs per pass. For example, mask 10 (2 | 8) yields face then object,
			// and mask 0 yields an empty list.
			int flag = flags[i];
			//判断是否选中
			if ((trackingFilter & flag) != flag)
				continue;

			if ((flag & 2) == 2)
			{
				TrackingOption option = new TrackingOption();
				option.unselectedIconRes = R.drawable.tracking_face_unselected;
				option.selectedIconRes = R.drawable.tracking_face_selected;
				option.textRes = R.string.tracking_face_open;
				option.unselectedColor = R.color.white;
				option.selectedColor = R.color.black;
				option.textColor = R.color.black;
				option.selectedBackgroundColor = R.color.appThemeYellow;
				option.flag = 2;
				option.selected = false;
				options.add(option);
			}

			// Output follows the flag order rather than the order of these blocks, so a mask of 14
			// yields face, body, object.
			if ((flag & 8) == 8)
			{
				TrackingOption option = new TrackingOption();
				option.unselectedIconRes = R.drawable.tracking_object_unselected;
				option.selectedIconRes = R.drawable.tracking_object_selected;
				option.textRes = R.string.tracking_object_open;
				option.unselectedColor = R.color.white;
				option.selectedColor = R.color.black;
				option.textColor = R.color.black;
				option.selectedBackgroundColor = R.color.appThemeYellow;
				option.flag = 8;
				option.selected = false;
				options.add(option);
			}

			if ((flag & 4) == 4)
			{
				TrackingOption option = new TrackingOption();
				option.unselectedIconRes = R.drawable.tracking_body_unselected;
				option.selectedIconRes = R.drawable.tracking_body_selected;
				option.textRes = R.string.tracking_body_open;
				option.unselectedColor = R.color.white;
				option.selectedColor = R.color.black;
				option.textColor = R.color.black;
				option.selectedBackgroundColor = R.color.appThemeYellow;
				option.flag = 4;
				option.selected = false;
				options.add(option);
			}

			if ((flag & 16) == 16)
			{
				TrackingOption option = new TrackingOption();
				// The live option uses the same icon in both states.
				option.unselectedIconRes = R.drawable.tracking_live_selected;
				option.selectedIconRes = R.drawable.tracking_live_selected;
				option.textRes = R.string.tracking_live_open;
				option.unselectedColor = R.color.white;
				option.selectedColor = R.color.black;
				option.textColor = R.color.black;
				option.selectedBackgroundColor = R.color.appThemeYellow;
				option.flag = 16;
				option.selected = false;
				options.add(option);
			}
		}
		return options;
	}
}
