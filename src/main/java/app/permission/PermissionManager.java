/*
 * Keeps the full list of permission groups, the list of combinations, and an activeGroups list
 * that refers either to all groups or to one matching combination's groups. Bulk setters loop over
 * every group or combination. Most queries find a group in the full list by fixed request codes
 * and ask it for its grant state through isGrantedByFlow. hasSomeGroup and hasBackgroundGroup are
 * the exceptions and read activeGroups instead. switchCombination and restoreGroups change which
 * list activeGroups refers to, and startPermissionFlow hands each combination and then each group
 * to PermissionCombinations.
 */
package app.permission;

import android.content.Context;

import app.common.DeviceCheck;

import androidx.annotation.Nullable;

import app.buffer.LogUtils;

import java.util.ArrayList;

import preset.PermissionCombinations;

/**
 * 权限管理器
 */
public class PermissionManager {

    public static final String TAG = "d";
    public static final String LOG_PREFIX = "权限Info - ";//log前缀

    /**
     * Holds a reference to an existing list rather than a copy, so changes to that list show up
     * here.
     */
    public ArrayList<PermissionGroup> activeGroups;//权限组，可通过权限组合进行切换

    public ArrayList<PermissionCombination> combinations;//权限组合
    public ArrayList<PermissionGroup> permissionGroups;//全部权限组

    /**
     * These static accessors only delegate to PermissionCombinations and do not touch this
     * manager's state.
     */
    public static PermissionCombination getDefaultCombination() {
        return PermissionCombinations.defaultCombination();
    }

    public static PermissionCombination getCurrentCombination() {
        return PermissionCombinations.currentCombination();
    }

    public static PermissionCombination getAllCombination() {
        return PermissionCombinations.allCombination();
    }

    public static PermissionCombination getFullCombination() {
        return PermissionCombinations.fullCombination();
    }

    public PermissionManager(ArrayList<PermissionGroup> groups, ArrayList<PermissionCombination> combinations) {
        permissionGroups = groups;
        //默认为全部权限组
        activeGroups = permissionGroups;

        this.combinations = combinations;
    }

    public void setSkipTip(boolean set) {
        for (PermissionGroup g : permissionGroups) {
            g.skipTip = set;//是否跳过提示
        }
    }

    public boolean hasPendingGroup() {
        for (PermissionGroup g : permissionGroups) {
            // flagged is set by markFlagged and cleared by resetState, so this stays true until
            // resetAll or a per-group reset runs.
            if (g.flagged) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only retryCount and flagged on each group; consumed, logged and elapsedTime keep
     * their values.
     */
    public void resetAll() {
        for (PermissionGroup g : permissionGroups) {
            g.resetState();
        }
    }

    public void setRetryLimit(int times) {
        for (PermissionGroup g : permissionGroups) {
            // Passes through setMaxRetry, so any negative value sets every group to unlimited.
            g.setMaxRetry(times);
        }
    }

    @Nullable
    public PermissionGroup findFailedGroup() {
        PermissionGroup failedGroup = null;
        for (PermissionGroup group : permissionGroups) {
            // Picks the first group, in list order, that holds code 4 or code 5; null when none
            // does.
            if (group.containsCode(4) || group.containsCode(5)) {
                failedGroup = group;
                break;
            }
        }
        if (failedGroup == null) return null;
        return failedGroup;
    }

    public boolean hasSomeGroup() {
        // A null activeGroups is treated as having no match.
        if (activeGroups == null) return false;
        for (PermissionGroup group : activeGroups) {
            if (group.containsCode(0)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBackgroundGroup() {
        if (activeGroups == null) return false;
        for (PermissionGroup group : activeGroups) {
            if (group.containsCode(7)) {
                return true;
            }
        }
        return false;
    }

    public boolean needsRequest() {
        PermissionGroup uploadingGroup = null;
        for (PermissionGroup g : permissionGroups) {
            // The code searched for is 11 when DeviceCheck.isNewVersion() is true and 10
            // otherwise. The result is false when no group holds it, and otherwise that first
            // group's grant state.
            DeviceCheck.prepare();
            if (g.containsCode(DeviceCheck.isNewVersion() ? 11 : 10)) {
                uploadingGroup = g;
                break;
            }
        }
        if (uploadingGroup == null) return false;
        return uploadingGroup.isGrantedByFlow();
    }

    public boolean allGranted() {
        // Each group holding code 0 or 1 must be granted, plus code 2 when DeviceCheck.isLegacy()
        // is true or code 4 when it is not. Groups with none of these codes are skipped, so an
        // empty list gives true.
        for (PermissionGroup g : permissionGroups) {

            if (g.containsCode(0)) {
                if (!g.isGrantedByFlow()) return false;
            }

            if (g.containsCode(1)) {
                if (!g.isGrantedByFlow()) return false;
            }

            if (DeviceCheck.isLegacy()) {
                if (g.containsCode(2)) {
                    if (!g.isGrantedByFlow()) return false;
                }
            } else {
                if (g.containsCode(4)) {
                    if (!g.isGrantedByFlow()) return false;
                }
            }
        }
        return true;
    }

    public boolean hasCriticalGroup() {
        PermissionGroup group = null;
        for (PermissionGroup g : permissionGroups) {
            // Returns whether the first group with code 7 is granted, not merely whether such a
            // group exists.
            if (g.containsCode(7)) {
                group = g;
                break;
            }
        }
        if (group == null) return false;
        return group.isGrantedByFlow();
    }

    /**
     * 开始权限规则
     */
    public void startPermissionFlow(Context context) {
        // A null context makes the whole flow a no-op.
        if (context == null) return;

        //权限组合请求处理
        for (PermissionCombination combination : combinations) {
            PermissionCombinations.requestCombination(context, combination);
        }
        //权限组请求处理
        for (PermissionGroup group : permissionGroups) {
            PermissionCombinations.requestGroup(context, group);
        }

    }

    /**
     * 将所有组合Flag重置
     */
    public void resetCombinationFlags() {
        for (PermissionCombination combination : combinations) {
            // Only shown is cleared; enabled and active are left as they are.
            combination.shown = false;//展示标记
        }
    }

    /**
     * 设置所有权限组合是否开启
     */
    public void setAllCombinationsFlag(boolean enabled) {
        for (PermissionCombination combination : combinations) {
            combination.enabled = enabled;//启用标记
        }
    }

    /**
     * 找到指定权限组所在的权限组合
     */
    @Nullable
    public PermissionCombination findCombination(PermissionGroup group) {
        // Returns the first combination whose groups contain this exact group instance, or null.
        for (PermissionCombination combination : combinations) {
            if (combination.containsGroup(group)) {
                return combination;
            }
        }
        return null;
    }

    public void restoreGroups() {
        //恢复权限组为全部权限组
        activeGroups = permissionGroups;
    }

    /**
     * 当前激活使用的的权限组设置为当前组合
     */
    public void useDefaultCombination() {
        //恢复权限组为当前的权限切换组设置
        PermissionCombination currentCombination = PermissionCombinations.currentCombination();
        //设置为当前激活使用组
        switchCombination(currentCombination);
    }

    /**
     * 切换组合，开启或关闭某些组合包含的权限
     */
    public void switchCombination(PermissionCombination selectedCombination) {
        if (permissionGroups == null) return;
        if (combinations == null) return;
        if (selectedCombination == null) return;

        PermissionCombination foundCombination = null;

        // There is no break, so when several combinations match, the last one in the list wins.
        // Matching uses sameCodes, so the selected combination need not be a stored instance.
        for (PermissionCombination combination : combinations) {
            if (combination.sameCodes(selectedCombination)) {//查找匹配权限组
                foundCombination = combination;
            }
        }

        // With no match, activeGroups keeps whatever list it referred to before.
        if (foundCombination == null) return;

        LogUtils.debug(TAG, LOG_PREFIX + "权限切换 - 切换后个数：" + foundCombination.groups.size());

        // activeGroups now refers to the combination's own groups list; restoreGroups points it
        // back at the full list.
        activeGroups = foundCombination.groups;
    }
}
