/*
 * Stand-in for the system media store (the "media" content provider behind MediaStore): it lists the
 * .jpg and .mp4 files under the public DCIM folder as image and video rows (a video's duration read
 * from its file's MP4 header, as the media scanner does; 0 for a file without one), answers the
 * "_data like" and "_display_name=?" queries the album makes in the sort order asked, deletes a row's
 * file (or the file a "_data=?" delete names), and hands out a delete request (the system's consent
 * screen) as a PendingIntent for the items it was given; answerDeleteRequest is the user's answer on
 * that screen: on consent the items are deleted, and the app gets the answer. Register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).
 */
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

public class MediaStoreStandIn extends ContentProvider {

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

    /**
     * Selections are only matched roughly, unlike the real provider's SQL: a "like" selection
     * takes its last argument with a single % wildcard, "_display_name" compares the first
     * argument, and any other selection is ignored so every row is returned.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean video = isVideoUri(uri);
        String[] cols = projection == null ? COLUMNS : projection;
        List<Object[]> rows = new ArrayList<>();
        List<File> all = files();
        // Ids are positions in the sorted DCIM listing plus one, so they shift when files are
        // added or removed, unlike the real store's fixed ids; only .jpg images and .mp4 videos
        // are listed.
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
            rows.add(new Object[]{id + 1L, path, f.lastModified() / 1000, f.lastModified(), video ? durationMs(f) : 0L,
                    f.getName(), video ? "video/mp4" : "image/jpeg"});
        }
        rows.sort(order(sortOrder));
        MatrixCursor cursor = new MatrixCursor(cols);
        for (Object[] row : rows) {
            Object[] out = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                int column = Arrays.asList(COLUMNS).indexOf(cols[i]);
                out[i] = column < 0 ? null : row[column];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    /** "column [ASC|DESC], ..." over the rows' columns. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<Object[]> order(String sortOrder) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String term : sortOrder == null ? new String[0] : sortOrder.split(",")) {
            String[] words = term.trim().split("\\s+");
            int column = Arrays.asList(COLUMNS).indexOf(words[0]);
            if (column >= 0) {
                Comparator<Object[]> by = (a, b) -> ((Comparable) a[column]).compareTo(b[column]);
                order = order.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
            }
        }
        return order;
    }

    /** The duration an MP4 file's movie header gives, in ms; 0 without one. */
    static long durationMs(File file) {
        try {
            return Mp4.read(Mp4.load(file.getPath())).durationMs;
        } catch (IOException e) {
            return 0;
        }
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

    /** A request (MediaStore.createDeleteRequest): the system's screen for the items in "clip_data". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Intent screen = new Intent(method);
        screen.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The user answers the system's screen of the activity's last request: on consent its items go. */
    public static void answerDeleteRequest(Activity requester, boolean allow) {
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(requester).getLastIntentSenderRequest();
        PendingIntent screen = ((RoboIntentSender) request.intentSender).getPendingIntent();
        ClipData items = Shadows.shadowOf(screen).getSavedIntent().getClipData();
        List<File> all = files();
        List<File> chosen = new ArrayList<>();
        for (int i = 0; allow && i < items.getItemCount(); i++) {
            chosen.add(all.get(Integer.parseInt(items.getItemAt(i).getUri().getLastPathSegment()) - 1));
        }
        for (File item : chosen) {
            item.delete();
        }
        Shadows.shadowOf(requester).callOnActivityResult(request.requestCode, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /**
     * getType, insert and update do nothing here, while the real store types its URIs and adds and
     * changes rows.
     */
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
