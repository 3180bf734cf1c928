/*
 * Holds the user's beauty-filter choices as nullable boxed fields and persists them through
 * JsonPrefs under the class's simple name. updateFrom copies each field from another instance when
 * the two differ, and writes once at the end only if something changed. copy gives a detached
 * instance with the same values, and describe builds a multi-line text dump for logging. A caller
 * can edit a copy and then merge it back with updateFrom, so that unchanged settings cause no
 * write.
 */
package app.prefs;

public class BeautySettings extends JsonPrefs {

    /**
     * 美颜开关
     */
    public Boolean beautyEnabled;
    /**
     * 滤镜标识
     */
    public Integer filterId;
    /**
     * 磨皮值
     */
    public Float smoothLevel;
    /**
     * 美白值
     */
    public Float whiteningLevel;
    /**
     * 红润值
     */
    public Float ruddyLevel;
    /**
     * 菜单是否选中滤镜
     */
    public Boolean menuFilterEnabled;
    /**
     * 滤镜菜单选中类型
     */
    public Integer filterMenuType;

    /**
     * Walks the seven fields in turn; needSave records whether any of them differed, so several
     * changes still lead to a single save call.
     */
    public void updateFrom(BeautySettings another) {
        boolean needSave = false;

        if (beautyEnabled != another.beautyEnabled) {
            beautyEnabled = another.beautyEnabled;
            needSave = true;
        }

        if (filterId != another.filterId) {
            filterId = another.filterId;
            needSave = true;
        }

        if (smoothLevel != another.smoothLevel) {
            smoothLevel = another.smoothLevel;
            needSave = true;
        }

        if (whiteningLevel != another.whiteningLevel) {
            whiteningLevel = another.whiteningLevel;
            needSave = true;
        }

        if (ruddyLevel != another.ruddyLevel) {
            ruddyLevel = another.ruddyLevel;
            needSave = true;
        }

        if (menuFilterEnabled != another.menuFilterEnabled) {
            menuFilterEnabled = another.menuFilterEnabled;
            needSave = true;
        }

        if (filterMenuType != another.filterMenuType) {
            filterMenuType = another.filterMenuType;
            needSave = true;
        }

        // Skipping save when nothing differed avoids rewriting the preferences file.
        if (needSave) {
            save();
        }
    }

    /**
     * Copies field by field; the boxed values are immutable, so later changes to the copy's fields
     * never touch this instance.
     */
    public BeautySettings copy() {
        final BeautySettings copy = new BeautySettings();
        copy.beautyEnabled = beautyEnabled;
        copy.filterId = filterId;
        copy.smoothLevel = smoothLevel;
        copy.whiteningLevel = whiteningLevel;
        copy.ruddyLevel = ruddyLevel;
        copy.menuFilterEnabled = menuFilterEnabled;
        copy.filterMenuType = filterMenuType;
        return copy;
    }

    /**
     * The preferences file name and the key both come from the class's simple name, which is the
     * tag a matching load must use.
     */
    public void save() {
        JsonPrefs.save(this, BeautySettings.class.getSimpleName());
    }

    public String describe() {
        return  "" +
            "\n 美颜开关：" + beautyEnabled +
            "\n 滤镜标识：" + filterId +
            "\n 磨皮值：" + smoothLevel +
            "\n 美白值：" + whiteningLevel +
            "\n 红润值：" + ruddyLevel +
            "\n 菜单是否选中滤镜：" + menuFilterEnabled +
            "\n 滤镜菜单选中类型：" + filterMenuType
            ;
    }

}
