package tracking;

import c.n_2;

/**
 * selected picks which value of each pair is shown. The colour fields are resource ids, resolved
 * by the adapter.
 */
public class TrackingItem {
    public boolean selected;
    public int iconUnselected;
    public int iconSelected;
    public int labelRes;
    public int typeFlag;
    @n_2
    public int colorNormal;
    @n_2
    public int colorSelected;
    @n_2
    public int backgroundNormal;
    @n_2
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
