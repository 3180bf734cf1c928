/*
 * Describes one tracking option. The selected flag picks between paired normal and selected values
 * for background, icon and text color, while the label stays the same.
 */
package tracking;

import androidx.annotation.ColorInt;

public class TrackingItem {
    public boolean selected;
    public int iconUnselected;
    public int iconSelected;
    public int labelRes;
    public int typeFlag;
    @ColorInt
    public int colorNormal;
    @ColorInt
    public int colorSelected;
    @ColorInt
    public int backgroundNormal;
    @ColorInt
    public int backgroundSelected;

    public int getBackgroundColor() {
        return selected ? backgroundSelected : backgroundNormal;
    }

    public int getIconRes() {
        return selected ? iconSelected : iconUnselected;
    }

    public int getTextColor() {
        return selected ? colorSelected : colorNormal;
    }
}
