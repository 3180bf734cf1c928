/*
 * Answers lookups over the public entries list, using each CameraInfo's facing field as a group
 * code and its hardwareLevel as a type code. Every query scans entries in list order, so "first"
 * and index results follow that order. filterByGroup is the base filter that filterByGroupAndType,
 * the findFirstWithType methods and the duplicate-cycling pair build on. entries must be assigned
 * before any call, and no method here modifies it.
 */
package app.catalog;

import app.model2.CameraInfo;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ItemTable {
    public static final int NOT_FOUND = -1;
    /**
     * Set from outside and read directly by every method, so a null list, or an entry with a null
     * cameraId in the id lookups, ends in a NullPointerException.
     */
    public List<CameraInfo> entries;

    /**
     * Keeps only the non-null scanResult values, in entries order, so the result can be shorter
     * than entries.
     */
    public ArrayList<app.camera.profile.CameraInfo> getInfos() {
        ArrayList<app.camera.profile.CameraInfo> list = new ArrayList<>(entries.size());
        for (CameraInfo entry : entries) {
            app.camera.profile.CameraInfo info = entry.scanResult;
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public List<CameraInfo> getSecondaryGroup() {
        return filterByGroup(222);
    }

    /**
     * When no cameraId matches, it returns 333, and a later filterByGroup(333) matches only
     * entries that carry that value.
     */
    public int getGroupOf(String cameraId) {
        for (CameraInfo entry : entries) {
            if (entry.cameraId.equals(cameraId)) {
                return entry.facing;
            }
        }
        return 333;
    }

    @Nullable
    public int getTypeOf(String cameraId) {
        // Falls back to 4 when findByName finds no entry.
        CameraInfo info = findByName(cameraId);
        if (info != null) {
            return info.hardwareLevel;
        }
        return 4;
    }

    @Nullable
    public CameraInfo findByName(String cameraId) {
        for (CameraInfo entry : entries) {
            if (entry.cameraId.equals(cameraId)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Takes the earliest hardwareLevel 1 entry in the group, or null if the group has none; the
     * other findFirstWithType methods differ only in the type they pass.
     */
    @Nullable
    public CameraInfo findFirstWithType1(int group) {
        List<CameraInfo> list = filterByGroupAndType(group, 1);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Nullable
    public CameraInfo findFirstWithType0(int group) {
        List<CameraInfo> list = filterByGroupAndType(group, 0);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Holds at most two entries: the first type-0 entry of group 111, then the first of group 222,
     * skipping either one when it is absent.
     */
    public List<CameraInfo> getLeadEntries() {
        List<CameraInfo> list = new ArrayList<>();

        CameraInfo info = findFirstWithType0(111);
        if (info != null) {
            list.add(info);
        }

        info = findFirstWithType0(222);
        if (info != null) {
            list.add(info);
        }

        return list;
    }

    @Nullable
    public CameraInfo findFirstWithType3(int group) {
        List<CameraInfo> list = filterByGroupAndType(group, 3);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Nullable
    public CameraInfo findFirstWithType2(int group) {
        List<CameraInfo> list = filterByGroupAndType(group, 2);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public List<CameraInfo> getPrimaryGroup() {
        return filterByGroup(111);
    }

    /**
     * Filters the same group again and indexes it; for example, group [A, B, C] with C's id gives
     * index 0 and returns A.
     */
    @Nullable
    public CameraInfo findNextDuplicate(String cameraId) {
        int index = getNextDuplicateIndex(cameraId);
        if (index == NOT_FOUND) {
            return null;
        }
        List<CameraInfo> group = filterByGroup(getGroupOf(cameraId));
        if (index >= group.size()) {
            return null;
        }
        return group.get(index);
    }

    /**
     * Returns the position after cameraId within its group and wraps after the last one: in [A, B,
     * C], A gives 1, B gives 2 and C gives 0. A group with zero or one entries, or an id missing
     * from the group, gives NOT_FOUND.
     */
    public int getNextDuplicateIndex(String cameraId) {
        int group = getGroupOf(cameraId);
        List<CameraInfo> list = filterByGroup(group);
        int size = list.size();
        if (size <= 1) {
            return NOT_FOUND;
        }

        int index = NOT_FOUND;
        for (int i = 0; i < size; i++) {
            if (list.get(i).cameraId.equals(cameraId)) {
                index = i;
                break;
            }
        }
        if (index == NOT_FOUND) {
            return NOT_FOUND;
        }

        if (index + 1 <= size - 1) {
            return index + 1;
        }
        return 0;
    }

    /**
     * Keeps the group's order; an entry passes only if its hardwareLevel also equals type.
     */
    public List<CameraInfo> filterByGroupAndType(int group, int type) {
        List<CameraInfo> byGroup = filterByGroup(group);
        ArrayList<CameraInfo> list = new ArrayList<>();
        for (CameraInfo entry : byGroup) {
            if (entry.hardwareLevel == type) {
                list.add(entry);
            }
        }
        return list;
    }

    public List<CameraInfo> filterByGroup(int group) {
        ArrayList<CameraInfo> list = new ArrayList<>();
        for (CameraInfo entry : entries) {
            if (entry.facing == group) {
                list.add(entry);
            }
        }
        return list;
    }
}
