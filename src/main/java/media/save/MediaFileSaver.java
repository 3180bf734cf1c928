/*
 * Hands a file path to DocumentFileUtils along with the MIME type StringUtils gives for that path,
 * skipping null or empty paths.
 */
package media.save;

import android.content.Context;

import java.io.File;

import app.util.DocumentFileUtils;
import app.util.StringUtils;

public class MediaFileSaver {
    public static final String TAG = "a";

    public void saveFile(Context context, String file) {
        if (file != null && !file.isEmpty()) {
            DocumentFileUtils.saveFile(context, new File(file), StringUtils.getMimeType(file));
        }
    }
}
