/*
 * Sets up album tests. reset clears the album singletons, runs RxJava io work on the calling
 * thread, installs the phone and registers the media store provider. media writes a file into the
 * app's album folder with a chosen modification time, so tests decide how items sort and how they
 * group by day. Names ending in .mp4 get a real MP4 container.
 */
package album.camera;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.provider.MediaStore;

import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

import app.util.StoragePaths;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.MediaStoreStandIn;

/** Media files made by the tests in the app's album folder, and a fresh album state on the start's phone. */
public final class AlbumFixture {

    public static void reset() {
        AlbumManager.instance = null;
        AlbumPresenter.instance = null;
        AlbumManager2.instance = null;
        // The trampoline makes the album's background loading finish inside the calling test;
        // tests undo this with RxJavaPlugins.reset in their teardown.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        CameraFixture.installPhone();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** A picture, or a 3 s clip as the phone's muxer writes it (.mp4), made on 2024-05-day at hour:00. */
    public static File media(Context context, String name, int day, int hour) throws IOException {
        if (!name.endsWith(".mp4")) {
            return media(context, name, day, hour, new byte[]{1, 2, 3, 4});
        }
        // An empty file is created first so that it gets the chosen timestamp; the muxer then
        // writes the content.
        File f = media(context, name, day, hour, new byte[0]);
        long made = f.lastModified();
        MediaMuxer muxer = new MediaMuxer(f.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080));
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Three one-byte samples at 0, 1 000 000 and 2 000 000 µs, with only the first flagged as
        // a key frame.
        for (long us = 0; us < 3_000_000L; us += 1_000_000L) {
            info.set(0, 1, us, us == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.allocate(1), info);
        }
        muxer.stop();
        muxer.release();
        // Writing through the muxer changes the modification time, so the time set by the inner
        // media call is put back.
        f.setLastModified(made);
        return f;
    }

    /** A file with the given bytes in the album folder, last modified on 2024-05-day at hour:00 local time. */
    public static File media(Context context, String name, int day, int hour, byte[] bytes) throws IOException {
        File dir = new File(StoragePaths.getStoragePath(context, false));
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, 0, 0);
        // Calendar.getInstance keeps the current milliseconds, and set does not clear them.
        // Dividing and multiplying by 1000 drops them, so for example …437 ms becomes …000 and
        // every run gets the same whole-second time.
        f.setLastModified(c.getTimeInMillis() / 1000 * 1000);
        return f;
    }
}
