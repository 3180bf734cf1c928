/*
 * Resolves files on a granted volume to DocumentFile objects through the tree stored for that
 * volume, creating missing folders and files on the way, and uses plain java.io files everywhere
 * else. persistTreePermission must run before writes to a removable volume can go through its
 * tree. The check, create and ensure helpers all share the one lookup in document.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Map;

/**
 * Files on a removable volume, written through the document tree the user granted for it
 * (persistTreePermission keeps one tree uri per volume path). Paths outside a granted volume are
 * plain files.
 */
public final class DocumentFileUtils {

    /**
     * Preferences file in which every entry maps a volume path to a tree uri string.
     */
    private static final String PREFS = "document_trees";

    public static void persistTreePermission(Context context, String volumePath, Uri treeUri) {
        prefs(context).edit().putString(volumePath, treeUri.toString()).apply();
    }

    public static boolean needsTreeAccess(Context context, String volumePath) {
        return !prefs(context).contains(volumePath);
    }

    public static boolean canWriteDirectory(Context context, File dir) {
        // The lookup creates the directory and any missing parents, so even this check leaves them
        // behind.
        DocumentFile doc = document(context, dir, null);
        return doc != null && doc.canWrite();
    }

    public static boolean ensureDirectory(Context context, File dir) {
        DocumentFile doc = document(context, dir, null);
        return doc != null && doc.isDirectory();
    }

    public static boolean createDirectory(Context context, File dir) {
        return ensureDirectory(context, dir);
    }

    public static DocumentFile createDocumentFile(File file, String mimeType, boolean isDirectory, Context context) {
        return document(context, file, isDirectory ? null : mimeType);
    }

    /** Makes a finished file known to the media store, so galleries list it. */
    public static void saveFile(Context context, File file, String mimeType) {
        MediaStoreHelper.create(file, mimeType, mimeType != null && mimeType.startsWith("video"), context);
    }

    /** The document of file (a directory when mimeType is null), created with its parents when missing. */
    private static DocumentFile document(Context context, File file, String mimeType) {
        String path = file.getAbsolutePath();
        // Each stored volume path is tested as a prefix of the absolute path, and the first match
        // in the map's iteration order wins.
        for (Map.Entry<String, ?> tree : prefs(context).getAll().entrySet()) {
            String volume = tree.getKey();
            if (!path.startsWith(volume)) {
                continue;
            }
            DocumentFile doc = DocumentFile.fromTreeUri(context, Uri.parse((String) tree.getValue()));
            // The rest of the path after the volume is split into names, e.g. /storage/X with
            // /DCIM/a.mp4 gives "", "DCIM" and "a.mp4"; empty names are skipped.
            String[] names = path.substring(volume.length()).split(File.separator);
            for (int i = 0; i < names.length && doc != null; i++) {
                if (names[i].isEmpty()) {
                    continue;
                }
                DocumentFile next = doc.findFile(names[i]);
                if (next == null) {
                    boolean last = i == names.length - 1;
                    // Only the last name becomes a file, and only when a mime type is given; every
                    // missing name before it becomes a folder, and a null step ends the loop and
                    // is returned.
                    next = last && mimeType != null ? doc.createFile(mimeType, names[i]) : doc.createDirectory(names[i]);
                }
                doc = next;
            }
            return doc;
        }
        if (mimeType == null) {
            file.mkdirs();
        } else {
            file.getParentFile().mkdirs();
        }
        return DocumentFile.fromFile(file);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
