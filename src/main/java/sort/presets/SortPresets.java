/*
 * Fixed default values for sort settings, plus a builder for the preset list of named entries.
 */
package sort.presets;

import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;

import java.util.ArrayList;

public class SortPresets {

    /**
     * Constant defaults: this returns 0, and getDefaultRatio returns 0.2.
     */
    public static int getDefaultInt() {
        return 0;
    }

    public static float getDefaultRatio() {
        return 0.2f;
    }

    /**
     * isFlagA through isFlagH all return false unconditionally.
     */
    public static boolean isFlagA() {
        return false;
    }

    public static boolean isFlagB() {
        return false;
    }

    public static boolean isFlagC() {
        return false;
    }

    public static boolean isFlagD() {
        return false;
    }

    public static boolean isFlagE() {
        return false;
    }

    public static boolean isFlagF() {
        return false;
    }

    public static boolean isFlagG() {
        return false;
    }

    public static boolean isFlagH() {
        return false;
    }

    /**
     * Returns a new list on every call, so callers may change it without affecting later results.
     * Its nine entries keep this order, with ids 512, 1024, 256, 64, 16, 8, 4, 2 and 1.
     */
    public static ArrayList<JXSearchSortSettingModel> createSortSettings() {
        ArrayList<JXSearchSortSettingModel> settings = new ArrayList<>();

        // Each id is a different power of two, so every entry occupies its own bit; 32 and 128 are
        // not used.
        JXSearchSortSettingModel setting0 = new JXSearchSortSettingModel();
        setting0.id = 512;
        setting0.name = "SMART P2";
        settings.add(setting0);

        JXSearchSortSettingModel setting1 = new JXSearchSortSettingModel();
        setting1.id = 1024;
        setting1.name = "SMART V8";
        settings.add(setting1);

        JXSearchSortSettingModel setting2 = new JXSearchSortSettingModel();
        setting2.id = 256;
        setting2.name = "SMART X2";
        settings.add(setting2);

        JXSearchSortSettingModel setting3 = new JXSearchSortSettingModel();
        setting3.id = 64;
        setting3.name = "SMART XE";
        settings.add(setting3);

        JXSearchSortSettingModel setting4 = new JXSearchSortSettingModel();
        setting4.id = 16;
        setting4.name = "";
        settings.add(setting4);

        JXSearchSortSettingModel setting5 = new JXSearchSortSettingModel();
        setting5.id = 8;
        setting5.name = "SMART X";
        settings.add(setting5);

        JXSearchSortSettingModel setting6 = new JXSearchSortSettingModel();
        setting6.id = 4;
        setting6.name = "SMART XR";
        settings.add(setting6);

        JXSearchSortSettingModel setting7 = new JXSearchSortSettingModel();
        setting7.id = 2;
        setting7.name = "SMART S2";
        settings.add(setting7);

        JXSearchSortSettingModel setting8 = new JXSearchSortSettingModel();
        setting8.id = 1;
        setting8.name = "SMART S1";
        settings.add(setting8);

        return settings;
    }
}
