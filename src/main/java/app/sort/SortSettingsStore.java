/*
 * Reads and replaces the sort settings kept in the app configuration held by AppConfigManager.
 */
package app.sort;

import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import app.config4.AppConfigManager;

import java.util.ArrayList;

public class SortSettingsStore {
    public ArrayList<JXSearchSortSettingModel> getSortSettings() {
        AppConfigManager manager = AppConfigManager.getInstance();
        JXAppConfigureParam appFocusConfigureParam = manager.toParam();
        // A new list is returned, so callers can reorder it without touching the configuration's
        // list, though its elements are the same objects.
        return new ArrayList<>(appFocusConfigureParam.sortSettings);
    }

    public void setSortSettings(ArrayList<JXSearchSortSettingModel> models) {
        // Null or empty input is ignored, so this method can never clear the stored settings to an
        // empty list.
        if (models == null || models.size() == 0) {
            return;
        }
        AppConfigManager manager = AppConfigManager.getInstance();
        JXAppConfigureParam appFocusConfigureParam = manager.toParam();
        // The clone is shallow: the stored list is separate from the caller's, but the models
        // inside are shared. applyParam then stores the changed parameters.
        appFocusConfigureParam.sortSettings = (ArrayList<JXSearchSortSettingModel>) models.clone();
        manager.applyParam(appFocusConfigureParam);
    }
}
