/*
 * Fixed numbers, sizes and drawable ids for the manual parameter scales, read by
 * ManualParamFactory. Counts and indexes are ints, widths and margins are floats in dp, and the
 * icon getters return Android drawable resource ids.
 */
package app.camera.manual;

import com.aochuan.dratanix.R;

public class ManualParamValues {

    public static int getFourCount() {
        return 4;
    }

    public static int getTwelveCount() {
        return 12;
    }

    public static int getEightCount() {
        return 8;
    }

    public static int getTwentyCount() {
        return 20;
    }

    /**
     * 81 slots for mode 3: 20 fixed slots plus the scale from 20 to 80 inclusive.
     */
    public static int getGridSize() {
        return 81;
    }

    public static int getTenStep() {
        return 10;
    }

    public static int getSixteenCount() {
        // 16 is both the mode-3 AUTO slot and that group's default selection.
        return 16;
    }

    public static float getLargeLabelSize() {
        return 14.0f;
    }

    public static float getSmallLabelSize() {
        return 6.0f;
    }

    /**
     * Drawable ids come in normal and selected pairs, one pair per mode-3 icon slot.
     */
    public static int getBaiZhiDengNormalIcon() {
        return R.drawable.manual_baizhideng_normal;
    }

    public static int getBaiZhiDengSelectIcon() {
        return R.drawable.manual_baizhideng_select;
    }

    public static int getGaoGuangDengNormalIcon() {
        return R.drawable.manual_gaoguangdeng_normal;
    }

    public static int getGaoGuangDengSelectIcon() {
        return R.drawable.manual_gaoguangdeng_select;
    }

    public static int getYangGuangNormalIcon() {
        return R.drawable.manual_yangguang_normal;
    }

    public static int getYangGuangSelectIcon() {
        return R.drawable.manual_yangguang_select;
    }

    public static int getYunCaiNormalIcon() {
        return R.drawable.manual_yuncai_normal;
    }

    public static int getYunCaiSelectIcon() {
        return R.drawable.manual_yuncai_select;
    }

    public static String getDashLabel() {
        return "-";
    }

    public static boolean isDisabledByDefault() {
        return false;
    }

    /**
     * getFineStep sizes the mode-3 slots below 20, and getFineStepAlt sizes the other scale slots;
     * both are 2.
     */
    public static float getFineStep() {
        return 2.0f;
    }

    public static float getFineStepAlt() {
        return 2.0f;
    }

    /**
     * 101 steps cover 0 to 100 inclusive for mode 5.
     */
    public static int getSliderRange() {
        return 101;
    }

    public static int getDecadeStep() {
        return 10;
    }

    public static int getZeroIndex() {
        return 0;
    }

    public static float getZeroFloat() {
        return 0.0f;
    }

    public static float getSmallOffset() {
        return 6.0f;
    }

    public static float getWideMargin() {
        return 30.0f;
    }

    public static boolean isCustomized() {
        return false;
    }

    public static boolean isLocked() {
        return false;
    }

    public static float getTinyStepAlt() {
        return 2.0f;
    }

    public static float getItemWidthMedium() {
        return 40.0f;
    }

    public static int getZero() {
        return 0;
    }

    public static float getMarginSmall() {
        return 10.0f;
    }

    public static boolean isOptional() {
        return false;
    }

    public static float getItemWidthWide() {
        return 40.0f;
    }

    /**
     * Maps a mode-4 slot to its scale step by removing the 4 fixed slots: 4 gives 0, 104 gives
     * 100, and anything below 4 gives -1.
     */
    public static int getSubIndex(int index) {
        if (index < 4)
            return -1;
        else
            return index - 4;
    }

    public static int getZeroIndexAlt() {
        return 0;
    }

    public static int getIndexOffset() {
        return 4;
    }

    /**
     * 105 is the 4 fixed slots of mode 4 plus 101 scale steps.
     */
    public static int getSliderRangeWide() {
        return 105;
    }

    public static int getDecadeCount() {
        return 10;
    }

    public static int getZeroAlt() {
        return 0;
    }

    public static float getZeroFloatAlt() {
        return 0.0f;
    }

    /**
     * 14 is the gap after the fixed slots and between the mode-3 fixed entries.
     */
    public static float getLargeOffset() {
        return 14.0f;
    }

    public static float getSmallOffsetAlt() {
        return 6.0f;
    }

    public static boolean isAutoHidden() {
        return false;
    }

    public static float getTinyGap() {
        return 2.0f;
    }

    public static float getTinyGapAlt() {
        return 2.0f;
    }

    public static float getZeroGap() {
        return 0.0f;
    }

    public static float getMarginSmallAlt() {
        return 10.0f;
    }

    public static boolean isReadOnly() {
        return false;
    }

    public static float getItemWidthLarge() {
        return 60.0f;
    }

    /**
     * Scales a value by 100 from 20 upward, so 35 gives 3500; below 20 it returns -1.
     */
    public static int getScaledValue(int value) {
        if (value < 20)
            return -1;
        else
            return value * 100;
    }

    public static int getColumnCount() {
        return 16;
    }

    public static int getZeroOffset() {
        return 0;
    }
}
