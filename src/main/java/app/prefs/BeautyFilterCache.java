/*
 * Boxed types let each field hold null, which tells an unsaved value apart from a saved zero or
 * false; readers must check for null before unboxing.
 */
package app.prefs;

import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;

import java.util.ArrayList;

/**
 * The saved app settings of AppConfigManager, stored as JSON; a null field was never saved.
 */
public class BeautyFilterCache {
    public Integer sortMode;
    public Boolean flagD;
    public Integer sortOrder;
    public Boolean flagG;
    public Boolean flagH;
    public Boolean flagI;
    public Integer pageSize;
    public Integer itemHeight;
    public Integer listPadding;
    public Integer columnCount;
    public Integer rowCount;
    public Integer maxItems;
    /**
     * Null when never saved, which differs from a saved empty list.
     */
    public ArrayList<JXSearchSortSettingModel> sortSettings;
    public Integer pageIndex;
    public Integer offsetValue;
    public Boolean flagT;
    public Boolean flagU;
}
