/*
 * Maps between numeric device type codes and product display names. getNameByType picks a per-type
 * lookup in DeviceConfig and falls back to a fixed default name; getTypeFromName goes the other
 * way, testing the name against each type's model-name list through containsName and matchesName,
 * which allow a suffix after the model name. isSupportedName rejects names by prefix. Type codes
 * are single powers of two from 1 to 1024, and 0 means no match.
 */
package app.device3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device2.DeviceConfig;

import java.util.ArrayList;

public class ProductNames {

    public static final String TAG = "c";

    /**
     * Dispatches on the exact type code; a combined value such as 3, or 0, or any other code
     * matches no branch and yields the unknown-device string.
     */
    public static String getNameByType(int deviceType, @NonNull String name) {
        if (deviceType == 1) {
            return getS1Name(name);
        } else if (deviceType == 8) {
            return getXName(name);
        } else if (deviceType == 16) {
            return getXProName(name);
        } else if (deviceType == 64) {
            return getXeName(name);
        } else if (deviceType == 2) {
            return getS2Name(name);
        } else if (deviceType == 128) {
            return getG1Name(name);
        } else if (deviceType == 4) {
            return getXrName(name);
        } else if (deviceType == 256) {
            return getX2Name(name);
        }  else if (deviceType == 512) {
            return getP2Name(name);
        } else if (deviceType == 1024) {
            return getV8Name(name);
        }
        return "未知设备！！";
    }

    /**
     * Types are tried in a fixed order (1, 2, 4, 64, 256, 16, 8, 128, 512, 1024) and the first
     * matching list wins, so reordering the checks changes the result for a name found in the
     * lists of several types. Null, empty or unmatched names give 0.
     */
    public static int getTypeFromName(String name) {
        if (name == null) {
            return 0;
        }
        if (name.isEmpty()) {
            return 0;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(1), name)) {
            return 1;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(2), name)) {
            return 2;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(4), name)) {
            return 4;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(64), name)) {
            return 64;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(256), name)) {
            return 256;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(16), name)) {
            return 16;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(8), name)) {
            return 8;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(128), name)) {
            return 128;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(512), name)) {
            return 512;
        }

        if (ProductNames.containsName(DeviceConfig.getModelNames(1024), name)) {
            return 1024;
        }

        return 0;
    }

    /**
     * False for a null list or name; otherwise true as soon as one entry matches under
     * matchesName, so list order affects only how soon the loop stops.
     */
    public static boolean containsName(ArrayList<String> dataList, String name) {
        if (dataList == null) {
            return false;
        }

        if (name == null) {
            return false;
        }

        for (String mName : dataList) {
            if (matchesName(name, mName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries three rules in turn: exact equality; for names longer than three characters, the part
     * before the last "(", e.g. "Gimbal(7F)" gives "Gimbal"; and, again for names longer than
     * three characters, the name minus its last two characters, e.g. "Gimbal01" gives "Gimbal".
     * Comparison is case-sensitive and product is used as given.
     */
    public static boolean matchesName(@NonNull String name,
                                      @NonNull String product) {
        if (name.equals(product)) {
            return true;
        }

        int length = name.length();

        if (length > 3) {
            int index = name.lastIndexOf("(");
            // A "(" at index 0 leaves an empty prefix, which matches only an empty product name.
            if (index >= 0) {
                String replacedName = name.substring(0, index);
                if (replacedName.equals(product)) {
                    return true;
                }
            }
        }

        if (length > 3) {
            String replacedName = name.substring(0, length - 2);
            if (replacedName.equals(product)) {
                return true;
            }
        }

        return false;
    }

    /** 过滤不支持的名称 */
    public static boolean isSupportedName(String name) {
        // Prefix tests are case-sensitive, so for example a name starting with "SMART X" in upper
        // case is still accepted.
        if (name == null) {
            return false;
        }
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
     * Each getXxxName method asks DeviceConfig for the model name under its own type code, here
     * 128, and returns its hard-coded default only when that lookup gives null; name may be null.
     */
    public static String getG1Name(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(128, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART G1";
    }

    public static String getX2Name(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(256, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART X2";
    }

    public static String getP2Name(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(512, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART P2";
    }

    public static String getV8Name(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(1024, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART V8";
    }

    public static String getS1Name(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(1, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART S1";
    }

    public static String getS2Name(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(2, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART S2";
    }

    public static String getXrName(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(4, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART XR";
    }

    public static String getXProName(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(16, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART X PRO";
    }

    public static String getXName(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(8, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART X";
    }

    public static String getXeName(@Nullable String name) {
        String tmp = DeviceConfig.getModelName(64, name);
        if (tmp != null) {
            return tmp;
        }

        return "SMART XE";
    }
}
