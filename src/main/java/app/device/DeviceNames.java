/*
 * Translates between a model's flag value (1, 2, 4 and so on up to 4096) and its name.
 * getDeviceName picks a per-model getter by flag. Each getter asks DeviceConfig for a name tied to
 * the MAC address and falls back to a fixed "SMART ..." constant. getDeviceFlag works the other
 * way: it tests a name against each model's name list from DeviceConfig.getModelNames, using
 * nameMatches. nameMatches also accepts names that carry a parenthesised or two-character suffix.
 * isSupportedDevice, on its own, rejects names that start with certain prefixes.
 */
package app.device;

import app.device2.DeviceConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * 设备名称
 */
public class DeviceNames {
    /**
     * X 正确名称
     */
    private static final String X_NAME = "SMART X";
    /**
     * XR 正确名称
     */
    private static final String XR_NAME = "SMART XR";

    /**
     * XE 正确名称
     */
    private static final String XE_NAME = "SMART XE";

    /**
     * G1 正确名称
     */
    private static final String G_NAME = "SMART G1";
    /**
     * S1 正确名称
     */
    private static final String S_NAME = "SMART S1";

    /**
     * S2 正确名称
     */
    private static final String S2_NAME = "SMART S2";

    /**
     * X Pro 正确名称
     */
    private static final String X_PRO_NAME = "SMART X PRO";


    /**
     * X2 正确名称
     */
    private static final String X2_NEW = "SMART X2";


    /**
     * P2 正确名称
     */
    private static final String P2_NEW = "SMART P2";

    /**
     * Fallback names for flags 1024, 2048 and 4096, used when DeviceConfig returns no name.
     */
    private static final String V8_NEW = "SMART V8";

    private static final String S3_NEW = "SMART S3";

    private static final String X3_NEW = "SMART X3";


    /**
     * Only the listed single values are handled; a combined value such as 3 is not split into bits
     * and returns the fixed placeholder text.
     */
    public static String getDeviceName(int deviceMask, @NonNull String macAddress) {
        if (deviceMask == 1) {
            return getS1Name(macAddress);
        } else if (deviceMask == 2) {
            return getS2Name(macAddress);
        } else if (deviceMask == 128) {
            return getG1Name(macAddress);
        } else if (deviceMask == 8) {
            return getXName(macAddress);
        } else if (deviceMask == 16) {
            return getXProName(macAddress);
        } else if (deviceMask == 4) {
            return getXrName(macAddress);
        } else if (deviceMask == 64) {
            return getXeName(macAddress);
        } else if (deviceMask == 256) {
            return getX2Name(macAddress);
        } else if (deviceMask == 512) {
            return getP2Name(macAddress);
        } else if (deviceMask == 1024) {
            return getV8Name(macAddress);
        } else if (deviceMask == 2048) {
            return getS3Name(macAddress);
        } else if (deviceMask == 4096) {
            return getX3Name(macAddress);
        } else {
            return "未知设备！！";
        }
    }

    /**
     * 根据设备名称获取设备类型标识，未匹配时返回0
     *
     * @param name
     * @return
     */
    public static int getDeviceFlag(String name) {
        // Lists are tried in a fixed order (1, 2, 4, 64, 256, 16, 8, 128, then 512 to 4096), and
        // the first match wins. A name found in both the 16 and 8 lists returns 16.
        if (name == null)
            return 0;

        if (name.isEmpty())
            return 0;

        if (containsName(DeviceConfig.getModelNames(1), name)) {
            return 1;
        }

        if (containsName(DeviceConfig.getModelNames(2), name)) {
            return 2;
        }

        if (containsName(DeviceConfig.getModelNames(4), name)) {
            return 4;
        }

        if (containsName(DeviceConfig.getModelNames(64), name)) {
            return 64;
        }
        if (containsName(DeviceConfig.getModelNames(256), name)) {
            return 256;
        }
        if (containsName(DeviceConfig.getModelNames(16), name)) {
            return 16;
        }

        if (containsName(DeviceConfig.getModelNames(8), name)) {
            return 8;
        }

        if (containsName(DeviceConfig.getModelNames(128), name)) {
            return 128;
        }
        if (containsName(DeviceConfig.getModelNames(512), name)) {
            return 512;
        }
        if (containsName(DeviceConfig.getModelNames(1024), name)) {
            return 1024;
        }
        if (containsName(DeviceConfig.getModelNames(2048), name)) {
            return 2048;
        }
        if (containsName(DeviceConfig.getModelNames(4096), name)) {
            return 4096;
        }

        return 0;
    }

    /**
     * A null list or name returns false, as does a list with no matching entry.
     */
    public static boolean containsName(ArrayList<String> names, String name) {
        if (names == null)
            return false;

        if (name == null)
            return false;

        for (String e : names) {
            if (!nameMatches(name, e)) {
                continue;
            }
            return true;
        }

        return false;
    }

    /**
     * Accepts three forms: an exact match, the text before the last "(" matching, or the name
     * minus its last two characters matching. "SMART X2(A1)" and "SMART X2-7" both match "SMART
     * X2". The two suffix rules apply only when the name is longer than 3 characters.
     */
    public static boolean nameMatches(@NonNull String deviceName, @NonNull String modelName) {
        if (deviceName.equals(modelName)) {
            return true;
        }

        int len = deviceName.length();
        if (len > 3) {
            // Only the final "(" counts, so "A(B)(C)" is compared as "A(B)".
            int i = deviceName.lastIndexOf("(");
            if (i >= 0) {
                if (deviceName.substring(0, i).equals(modelName)) {
                    return true;
                }
            }
        }

        if (len > 3) {
            if (deviceName.substring(0, len - 2).equals(modelName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isSupportedDevice(String name) {
        if (name == null) {
            return false;
        }

        // Prefix checks are case-sensitive: names starting "Smart X" are rejected while "SMART X"
        // names pass. Null returns false, but an empty name or any other name returns true.
        if (name.startsWith("stalibizer_E001")) {
            return false;
        }

        if (name.startsWith("stalibizer_001")) {
            return false;
        }

        if (name.startsWith("stalibizer_E003")) {
            return false;
        }

        if (name.startsWith("stalibizer_003")) {
            return false;
        }

        if (name.startsWith("Smart XR")) {
            return false;
        }

        if (name.startsWith("Smart X Pro")) {
            return false;
        }

        if (name.startsWith("stalibizer_004")) {
            return false;
        }
        if (name.startsWith("Smart X")) {
            return false;
        }

        if (name.startsWith("stalibizer_002")) {
            return false;
        }
        return true;
    }


    /**
     * 获取S1 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getS1Name(@Nullable String macAddress) {
        // Each model getter follows this shape: a name from DeviceConfig for this flag and address
        // wins, otherwise the fixed constant is returned.
        String name = DeviceConfig.getModelName(1, macAddress);
        return name != null ? name : S_NAME;
    }

    /**
     * 获取S2 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getS2Name(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(2, macAddress);
        return name != null ? name : S2_NAME;
    }

    /**
     * 获取XR 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getXrName(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(4, macAddress);
        return name != null ? name : XR_NAME;
    }

    /**
     * 获取XE 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getXeName(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(64, macAddress);
        return name != null ? name : XE_NAME;
    }

    /**
     * 获取X Pro 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getXProName(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(16, macAddress);
        return name != null ? name : X_PRO_NAME;
    }

    /**
     * 获取X 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getXName(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(8, macAddress);
        return name != null ? name : X_NAME;
    }

    /**
     * 获取G1 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getG1Name(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(128, macAddress);
        return name != null ? name : G_NAME;
    }


    /**
     * 获取X2 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getX2Name(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(256, macAddress);
        return name != null ? name : X2_NEW;
    }


    /**
     * 获取P2 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getP2Name(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(512, macAddress);
        return name != null ? name : P2_NEW;
    }

    /**
     * 获取V8 全称（带品牌名称 包含大写 小写）
     *
     * @param macAddress
     * @return
     */
    public static String getV8Name(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(1024, macAddress);
        return name != null ? name : V8_NEW;
    }

    /**
     * Uses flag 2048, with the same DeviceConfig-then-constant fallback as the getters above.
     */
    public static String getS3Name(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(2048, macAddress);
        return name != null ? name : S3_NEW;
    }


    /**
     * Uses flag 4096, with the same fallback to a fixed constant.
     */
    public static String getX3Name(@Nullable String macAddress) {
        String name = DeviceConfig.getModelName(4096, macAddress);
        return name != null ? name : X3_NEW;
    }

    public static final String DEFAULT_KEY = "a";
}
