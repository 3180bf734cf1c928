/*
 * Holds eight nullable FormatKey option lists, plus a device type and a variant, and picks one
 * list from a single-bit flag.
 */
package download.model;

import androidx.annotation.Nullable;

import java.util.List;

public class ItemLists {

    @Nullable
    public List<FormatKey> options4k;
    @Nullable
    public List<FormatKey> options1080p;
    @Nullable
    public List<FormatKey> options720p;
    @Nullable
    public List<FormatKey> options600p;
    @Nullable
    public List<FormatKey> options720p43;
    @Nullable
    public List<FormatKey> options768p;
    @Nullable
    public List<FormatKey> options960p;
    @Nullable
    public List<FormatKey> options1080p43;

    public int deviceType;
    public int variant;

    @Nullable
    public List<FormatKey> getItemsForFlag(int flag) {
        // Each accepted flag is one power of two from 2 to 256. A combined value such as 6, or any
        // other number including 0 and 1, returns null.
        if (flag == 8) return options4k;
        else if (flag == 4) return options1080p;
        else if (flag == 2) return options720p;
        else if (flag == 256) return options1080p43;
        else if (flag == 128) return options960p;
        else if (flag == 64) return options768p;
        else if (flag == 32) return options720p43;
        else if (flag == 16) return options600p;
        return null;
    }
}
