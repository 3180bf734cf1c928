/*
 * Reports free space on the device's data partition, in bytes or in whole megabytes.
 */
package app.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    /**
     * 获取data目录可用空间
     */
    public static long getAvailableDataBytes() {
        File path  = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return blockSize * availableBlocks;
    }

    public static int getAvailableDataMegabytes() {
        long bytes = getAvailableDataBytes();
        long div = 1024 * 1024;
        // Integer division truncates, so 1,572,864 bytes reports 1 MB.
        return ((int)(bytes / div));
    }
}
