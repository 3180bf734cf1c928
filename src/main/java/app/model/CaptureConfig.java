/*
 * Capture settings model in which -3 marks a numeric field as unset; isComplete is true only when
 * mode, level, type, minValue and maxValue are all set.
 */
package app.model;

import com.pelrono.dratanix.model.JXBaseModel;

public class CaptureConfig extends JXBaseModel {
    public static final int UNSET_FLAG = -3;
    public static final int UNSET_INDEX = -3;

    public String title;
    public String description;
    public int version;
    public int index;

    public int mode = UNSET_INDEX;
    public int level = UNSET_INDEX;
    public int type = UNSET_INDEX;

    public int minValue = UNSET_INDEX;
    public int maxValue = UNSET_INDEX;

    /** Requires version 3108 or later. */
    public boolean isVersionSupported() {
        return this.version >= 3108;
    }

    /**
     * A field explicitly set to -3 counts as unset as well.
     */
    public boolean isComplete() {
        return hasFirstGroup() && hasSecondGroup();
    }

    public boolean hasFirstGroup() {
        return this.mode != UNSET_INDEX && this.level != UNSET_INDEX && this.type != UNSET_INDEX;
    }

    public boolean hasSecondGroup() {
        return this.minValue != UNSET_INDEX && this.maxValue != UNSET_INDEX;
    }
}
