/*
 * Holds a device's codec capability levels as public fields, where -3 marks a level that has not
 * been filled in, and answers whether they are set and whether versionCode reaches a fixed
 * threshold.
 */
package data;

import com.pelrono.dratanix.model.JXBaseModel;

public class DeviceCodecInfo extends JXBaseModel {
    public static final int UNSET = -3;
    public static final int UNSET_ALT = -3;
    public int deviceLevel;
    public String deviceModel;
    public String deviceName;
    public int fpsLevel = -3;
    public int highLevel = -3;
    public int lowLevel = -3;
    public int modeLevel = -3;
    public int sizeLevel = -3;
    public int versionCode;

    public boolean isNewVersion() {
        // True from 3108 upward, so 3107 gives false.
        return this.versionCode >= 3108;
    }

    public boolean isFullyConfigured() {
        return hasCoreLevels() && hasRangeLevels();
    }

    public boolean hasCoreLevels() {
        // Any one of size, fps or mode still at -3 makes this false.
        return (this.sizeLevel == -3 || this.fpsLevel == -3 || this.modeLevel == -3) ? false : true;
    }

    public boolean hasRangeLevels() {
        return (this.lowLevel == -3 || this.highLevel == -3) ? false : true;
    }
}
