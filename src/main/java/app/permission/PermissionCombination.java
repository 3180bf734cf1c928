/*
 * Holds a set of permission groups together with a list of request-code lists, on/off and display
 * flags, colours and titles. Two combinations count as the same when their code lists match value
 * for value in the same order. That test lets a caller find the stored combination whose groups
 * should become active.
 */
package app.permission;

import androidx.annotation.ColorInt;

import java.util.ArrayList;

/**
 * 权限组合结构
 */
public class PermissionCombination {

    public ArrayList<PermissionGroup> groups;//权限组列表

    public boolean flagged;//是否已标记
    public boolean enabled = true;//是否激活
    public boolean shown = false;//是否已显示
    public boolean active = false;//是否当前激活使用

    @ColorInt
    public int iconRes;
    public Integer colorA;
    public Integer colorB;
    public Integer colorC;

    public String titleA;
    public String titleB;
    public String titleC;

    public ArrayList<ArrayList<Integer>> codeSets;

    public PermissionCombination(ArrayList<ArrayList<Integer>> codeSets) {
        this.codeSets = codeSets;
    }

    /**
     * 是否包含某个权限组
     */
    public boolean containsGroup(PermissionGroup group) {
        for (PermissionGroup g : groups) {
            // Compares instances rather than using equals, so only the very same group object
            // matches; groups must be set before this is called.
            if (g == group) return true;
        }
        return false;
    }

    /**
     * 是否包含与另组合相同的权限组请求码
     */
    public boolean sameCodes(PermissionCombination combination) {
        // For example, [[1,2],[3]] matches [[1,2],[3]] but not [[2,1],[3]] or [[1,2]], because
        // both the order and the sizes must agree.
        if (codeSets.size() != combination.codeSets.size()) return false;
        for (int j = 0; j < codeSets.size(); j++) {
            ArrayList<Integer> thisPair = codeSets.get(j);
            ArrayList<Integer> thatPair = combination.codeSets.get(j);
            if (thisPair.size() != thatPair.size()) return false;
            //请求码是否一致
            for (int i = 0; i < thisPair.size(); i++) {
                // Values are unboxed before comparing, because != on two Integer objects compares
                // references and could fail for equal codes outside the cached range.
                if (thisPair.get(i).intValue() != thatPair.get(i).intValue()) return false;
            }
        }
        return true;
    }
}
