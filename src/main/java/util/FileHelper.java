/*
 * Small file helpers: deleting a regular file, turning a uri into a filesystem path, and writing
 * text lines to a file.
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public final class FileHelper {

    public static boolean deleteFile(File file) {
        // Null, directories and missing files all return false without any attempt to delete.
        return file != null && file.isFile() && file.delete();
    }

    /**
     * The file path of a file: uri, or the DATA column of a content: uri; null when neither gives one.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any uri that is not a file uri is queried for the media store's DATA column.
        // Try-with-resources closes the cursor, and a runtime exception from the provider gives
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    public static void writeLines(String dirPath, String fileName, List<String> lines) {
        // FileWriter replaces any existing file, and every line ends with a newline, the last one
        // included.
        try (FileWriter writer = new FileWriter(new File(dirPath, fileName))) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            // A failed write is only printed, so the caller is never told about it.
            e.printStackTrace();
        }
    }
}
