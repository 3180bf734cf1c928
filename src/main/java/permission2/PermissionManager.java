/*
 * Holds the configured permission groups and combos and answers questions across them: which
 * groups are active, whether certain request codes are present or granted, and whether any group
 * is pending. ActiveGroups starts as the full group list. SwitchCombo narrows it to the groups of
 * the configured combo whose codes match the given one, and restoreGroups sets it back. Grant
 * checks go through each group's isAllGranted, so they depend on the group listeners being set.
 */
package permission2;

import android.content.Context;

import java.util.ArrayList;

import androidx.annotation.Nullable;

import app.util.SdkVersion;

import permission.PermissionHelper;

import app.gl.Logger;

/**
 * 权限管理器（模型）
 */
public class PermissionManager {
    public static final String logPrefix = "权限Info - ";
    public static final String logTag = "d";

    public ArrayList<PermissionGroup> groups; // 权限组配置
    /**
     * Shares its list object with groups or with a combo's groups; assignments here never copy it.
     */
    public ArrayList<PermissionGroup> activeGroups; // 当前使用的权限组，在切换combo时会更新
    public ArrayList<PermissionCombo> combos; // 权限组合配置


    /**
     * 传入权限组列表以及权限组合列表
     *
     * @param groups 权限组
     * @param combos 权限组合
     */
    public PermissionManager(ArrayList<PermissionGroup> groups, ArrayList<PermissionCombo> combos) {
        this.groups = groups;
        this.activeGroups = groups;
        this.combos = combos;
    }

    /**
     * 获取默认的Combo，用作初始选择
     *
     * @return PermissionCombo
     */
    public static PermissionCombo getDefaultCombo() {
        return PermissionHelper.storagePermissions();
    }

    /**
     * 获取蓝牙权限对应的Combo
     *
     * @return PermissionCombo
     */
    public static PermissionCombo getAltCombo() {
        return PermissionHelper.bluetoothPermissions();
    }

    /**
     * 获取相机录音权限对应的Combo
     *
     * @return PermissionCombo
     */
    public static PermissionCombo getOtherCombo() {
        return PermissionHelper.cameraAudioPermissions();
    }

    /**
     * 重置GroupList，已请求次数归零
     */
    public void resetAll() {
        // Works over all groups, not just activeGroups.
        for (PermissionGroup group : this.groups) {
            group.reset();
        }
    }

    /**
     * 批量设置请求次数上限
     *
     * @param limit 每个权限组最多可以请求次数，负数表示不限次数
     */
    public void setLimitAll(int limit) {
        for (PermissionGroup group : this.groups) {
            group.setLimit(limit);
        }
    }

    /**
     * 恢复使用全部权限组
     */
    public void restoreGroups(){
        activeGroups = this.groups;
    }

    /**
     * 是否包含基础权限
     *
     * @return boolean
     */
    public boolean hasBasicPermission() {
        // Only the active groups are searched, and request code 0 counts as basic.
        if (activeGroups == null) return false;
        for (PermissionGroup group : activeGroups) {
            if (group.containsCode(0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否包含请求码为7的权限组
     *
     * @return boolean
     */
    public boolean hasPermissionSeven() {
        if (activeGroups == null) return false;
        for (PermissionGroup group : activeGroups) {
            if (group.containsCode(7)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求码为10（或11）的权限组是否已授权
     */
    public boolean isPrimaryGranted() {
        // Searches all groups, not activeGroups. On SDK 33 and above the group with code 11 is
        // checked, and below that the one with code 10; no matching group gives false.
        PermissionGroup primaryGroup = null;
        for (PermissionGroup group : groups) {
            SdkVersion.isSdkAtMost29();
            if (group.containsCode(SdkVersion.isSdkAtLeast33() ? 11 : 10)) {
                primaryGroup = group;
                break;
            }
        }
        if (primaryGroup == null) return false;
        return primaryGroup.isAllGranted();
    }

    /**
     * 是否同意了所有必须权限
     *
     * @return 是否都授权
     */
    public boolean isAllRequiredGranted() {
        // Every group is checked for codes 0 and 1, and for code 2 on SDK 31 and above or code 4
        // below it. The first matching group that is not fully granted ends the loop with false.
        // Groups without these codes are skipped, so on SDK 30 a group holding only code 2 is
        // ignored, and an empty list yields true.
        boolean allGranted = true;
        for (PermissionGroup group : groups) {
            if (group.containsCode(0)) {
                if (!group.isAllGranted()) {
                    allGranted = false;
                    break;
                }
            }
            if (group.containsCode(1)) {
                if (!group.isAllGranted()) {
                    allGranted = false;
                    break;
                }
            }
            if (SdkVersion.isSdkAtLeast31()) {
                if (group.containsCode(2)) {
                    if (!group.isAllGranted()) {
                        allGranted = false;
                        break;
                    }
                }
            } else {
                if (group.containsCode(4)) {
                    if (!group.isAllGranted()) {
                        allGranted = false;
                        break;
                    }
                }
            }

        }
        return allGranted;
    }

    /**
     * 设置是否使能所有项
     *
     * @param enable 是否使能
     */
    public void setAllEnabled(boolean enable) {
        for (PermissionGroup group : groups) {
            group.enabled = !enable;
        }
    }

    /**
     * 请求码为7的权限组是否已授权
     *
     * @return 是否
     */
    public boolean isSevenGranted() {
        // Uses the first group carrying code 7 among all groups, and returns false when there is
        // none.
        PermissionGroup primaryGroup = null;
        for (PermissionGroup group : groups) {
            if (group.containsCode(7)) {
                primaryGroup = group;
                break;
            }
        }
        if (primaryGroup == null) return false;
        return primaryGroup.isAllGranted();
    }

    /**
     * 绑定所有字符串
     */
    public void saveAll(Context context) {
        // A null context leaves all strings unresolved; otherwise combo text is resolved before
        // group dialog text.
        if (context == null) return;
        for (PermissionCombo combo : combos) {
            PermissionHelper.resolveGroupStrings(context, combo);
        }
        for (PermissionGroup group : groups) {
            PermissionHelper.resolveDialogStrings(context, group);
        }
    }

    /**
     * 批量设置是否可见
     */
    public void setAllVisible(boolean visible) {
        for (PermissionCombo combo : combos) {
            combo.visible = visible;
        }
    }

    /**
     * 是否有标记过跳转设置页的权限组
     */
    public boolean hasPending() {
        // True if any group, active or not, has been marked pending and not reset since.
        boolean hasPending = false;
        for (PermissionGroup group : groups) {
            if (group.pending) {
                hasPending = true;
                break;
            }
        }
        return hasPending;
    }

    /**
     * 找到组合
     *
     * @param group 组
     * @return 组合
     */
    @Nullable
    public PermissionCombo findCombo(PermissionGroup group) {
        PermissionCombo target = null;
        // Returns the first combo holding this exact group instance, or null when none does.
        for (PermissionCombo combo : combos) {
            if (combo.containsGroup(group)) {
                target = combo;
                break;
            }
        }
        return target;
    }

    /**
     * 重置所有选中状态
     */
    public void clearSelection() {
        for (PermissionCombo combo : combos) {
            combo.selected = false;
        }
    }

    /**
     * 切换到蓝牙权限对应的组合
     */
    public void switchToDefault() {
        // The preset is matched by its codes in switchCombo, so it takes effect only if a
        // configured combo has the same code lists.
        PermissionCombo defaultCombo = PermissionHelper.bluetoothPermissions();
        switchCombo(defaultCombo);
    }

    /**
     * 切换到指定组合
     */
    public void switchCombo(PermissionCombo targetCombo) {
        if (this.groups == null) return;
        if (this.combos == null) return;
        if (targetCombo == null) return;
        PermissionCombo target = null;
        // The loop does not stop at a match, so when several configured combos share the codes,
        // the last one wins. A target with no match leaves activeGroups unchanged.
        for (PermissionCombo combo : this.combos) {
            if (combo.sameCodes(targetCombo)) {
                target = combo;
            }
        }
        if (target == null) return;
        Logger.debug(logTag, logPrefix + "权限切换 - 切换后个数：" + target.groups.size());
        // activeGroups now references the matched combo's own list, so edits to it show in that
        // combo.
        this.activeGroups = target.groups;
    }
}
