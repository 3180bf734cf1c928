/*
 * Describes one selectable set of permission groups, identified by a nested list of request codes,
 * together with its display text, colour and visible/selected flags. ContainsGroup checks
 * membership by identity, and sameCodes compares two combos by their code lists, so that a combo
 * built elsewhere can be matched to a configured one.
 */
package permission2;

import androidx.annotation.ColorInt;

import java.util.ArrayList;

/**
 * 权限组合，按请求码组合检查权限
 */
public class PermissionCombo {
    public boolean visible = true; // 是否显示
    public boolean selected = false; // 是否选中
    public boolean isExclusive; // 是否互斥
    /**
     * Order matters at both levels, because sameCodes compares the lists position by position.
     */
    public ArrayList<ArrayList<Integer>> codeGroups; // 权限请求码组合
    public ArrayList<PermissionGroup> groups; // 组合对应的权限组配置
    public String title; // 标题
    public String message; // 提示内容
    public String hint; // 额外提示内容
    @ColorInt
    public int colorRes; // 颜色
    public Integer hintRes; // 额外提示内容文字id
    public Integer titleRes; // 标题文字id
    public Integer messageRes; // 提示内容文字id

    public PermissionCombo(ArrayList<ArrayList<Integer>> codeGroups) {
        this.codeGroups = codeGroups;
    }

    /**
     * 是否包含某个组
     */
    public boolean containsGroup(PermissionGroup group) {
        boolean result = false;
        // Compares references, not contents, so only the same PermissionGroup instance counts.
        // Groups must be set before calling.
        for (PermissionGroup pg : groups) {
            if (pg == group) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 比较请求码是否相等
     */
    public boolean sameCodes(PermissionCombo that) {
        // Equal only when the outer list and every inner list match in size and hold the same
        // values in the same order; [[1,2]] and [[2,1]] differ. intValue avoids comparing Integer
        // objects by reference.
        if (this.codeGroups.size() != that.codeGroups.size()) return false;
        boolean groupResult = true;
        for (int i = 0; i < this.codeGroups.size(); i++) {
            ArrayList<Integer> codeA = this.codeGroups.get(i);
            ArrayList<Integer> codeB = that.codeGroups.get(i);
            if (codeA.size() != codeB.size()) {
                groupResult = false;
                break;
            } else {
                boolean result = true;
                for (int j = 0; j < codeA.size(); j++) {
                    if (codeA.get(j).intValue() != codeB.get(j).intValue()) {
                        result = false;
                        break;
                    }
                }
                if (!result) {
                    groupResult = false;
                    break;
                }
            }
        }
        return groupResult;
    }
}
