/*
 * Inserts and removes media store rows that point at a file path, choosing the video or the images
 * collection. create wraps the inserted row's uri, and delete clears matching rows and then the
 * file itself.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Media store rows of files kept under a file path (the path is the row's DATA column).
 */
public final class MediaStoreHelper {

    private final Uri uri;

    private MediaStoreHelper(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static MediaStoreHelper create(File file, String mimeType, boolean isVideo, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // The absolute path goes into DATA, the same column delete matches on.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return new MediaStoreHelper(context.getContentResolver().insert(collection(isVideo), values));
    }

    public static boolean delete(Context context, File file, String mimeType) {
        boolean isVideo = mimeType != null && mimeType.startsWith("video");
        int rows = context.getContentResolver().delete(collection(isVideo),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        // file.delete() is the first operand, so the file is always deleted too; the result is
        // true when the file or at least one row went away.
        return file.delete() || rows > 0;
    }

    private static Uri collection(boolean isVideo) {
        return isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
