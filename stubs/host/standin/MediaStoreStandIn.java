/*
 * Stand-in for the system media store (the "media" content provider behind MediaStore): it lists the
 * .jpg and .mp4 files under the public DCIM folder as image and video rows, answers the
 * "_data like" and "_display_name=?" queries the album makes, deletes a row's file (or the file a
 * "_data=?" delete names), and hands out a delete request (the system's consent screen) as a
 * PendingIntent. Register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).
 */
package standin;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    /** Duration given to every video row, in ms. */
    public static long videoDurationMs = 3000;

    private static final String[] COLUMNS = {"_id", "_data", "date_added", "datetaken", "duration", "_display_name", "mime_type"};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static List<File> files() {
        List<File> out = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), out);
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        java.util.Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) collect(f, out);
            else out.add(f);
        }
    }

    private static boolean isVideoUri(Uri uri) {
        return uri.getPath() != null && uri.getPath().contains("/video/");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean video = isVideoUri(uri);
        String[] cols = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(cols);
        List<File> all = files();
        for (int id = 0; id < all.size(); id++) {
            File f = all.get(id);
            String path = f.getAbsolutePath();
            if (!path.toLowerCase().endsWith(video ? ".mp4" : ".jpg")) continue;
            if (selection != null && selection.contains("like") && args != null) {
                String like = args[args.length - 1];
                int p = like.indexOf('%');
                if (!path.startsWith(like.substring(0, p)) || !path.endsWith(like.substring(p + 1))) continue;
            } else if (selection != null && selection.contains("_display_name") && args != null) {
                if (!f.getName().equals(args[0])) continue;
            }
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                switch (cols[i]) {
                    case "_id": row[i] = id + 1; break;
                    case "_data": row[i] = path; break;
                    case "date_added": row[i] = f.lastModified() / 1000; break;
                    case "datetaken": row[i] = f.lastModified(); break;
                    case "duration": row[i] = video ? videoDurationMs : 0; break;
                    case "_display_name": row[i] = f.getName(); break;
                    case "mime_type": row[i] = video ? "video/mp4" : "image/jpeg"; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if ("_data=?".equals(selection)) {
            return new File(args[0]).delete() ? 1 : 0;
        }
        List<File> all = files();
        int id = Integer.parseInt(uri.getLastPathSegment()) - 1;
        return id >= 0 && id < all.size() && all.get(id).delete() ? 1 : 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
