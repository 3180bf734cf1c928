/*
 * Stand-in for the system media store as the camera writes to it: besides what MediaStoreStandIn
 * lists and deletes, insert places a new image or video row at DCIM/<RELATIVE_PATH>/<DISPLAY_NAME>
 * (as the media provider does from API 29), writes to the row go straight to that file and openFile
 * hands it out, so the saved picture or clip ends up in the app's album folder. Register it with

 * Robolectric.setupContentProvider(CameraMediaStoreStandIn.class, MediaStore.AUTHORITY).
 */
package standin;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

public class CameraMediaStoreStandIn extends MediaStoreStandIn {
    public static final List<File> inserted = new ArrayList<>();

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File dir = relative == null ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile(), relative);
        dir.mkdirs();
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        Uri row;
        synchronized (inserted) {
            inserted.add(file);
            row = uri.buildUpon().appendPath("standin").appendPath(String.valueOf(inserted.size() - 1)).build();
        }
        Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        synchronized (inserted) {
            file = inserted.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }
}
