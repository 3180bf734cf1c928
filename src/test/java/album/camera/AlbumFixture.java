package album.camera;

import android.content.Context;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import app.util.StoragePaths;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.MediaStoreStandIn;

/** Media files made by the tests in the app's album folder, and a fresh album state. */
public final class AlbumFixture {

    public static void reset() {
        AlbumManager.instance = null;
        AlbumPresenter.instance = null;
        AlbumManager2.instance = null;
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** A non-empty file in the album folder, last modified on 2024-05-day at hour:00 local time. */
    public static File media(Context context, String name, int day, int hour) throws IOException {
        File dir = new File(StoragePaths.getStoragePath(context, false));
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, 0, 0);
        f.setLastModified(c.getTimeInMillis() / 1000 * 1000);
        return f;
    }
}
