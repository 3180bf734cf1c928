/*
 * Requests a media scan for a path: null or empty paths are ignored; otherwise the path's File and
 * the string from ByteUtil.toBytes go to StorageAccessUtil.scanMedia.
 */
package app.file;

import android.content.Context;

import app.common.ByteUtil;
import app.common.StorageAccessUtil;

import java.io.File;

public class FileScanner {
    public static final String TAG = "a";

    public void scanFile(Context context,String fullName) {
        if (fullName==null || fullName.isEmpty()) {
            return;
        }

        File file = new File(fullName);

        String mime = ByteUtil.toBytes(fullName);
        StorageAccessUtil.scanMedia(context, file, mime);
    }
}
