/*
 * Stand-in for the phone's media metadata reader (android.media.MediaMetadataRetriever, native in
 * the framework; Robolectric's shadow answers only what a test registers), as a Robolectric shadow
 * registered in src/test/resources/robolectric.properties. What is registered with
 * ShadowMediaMetadataRetriever still comes first; otherwise it reads the MP4 file it is given (see
 * Mp4): the length from the file's movie header, the picture size and whether it has sound from its
 * tracks, and as a frame a plain grey picture of the video's size (nothing is decoded). A file that
 * is no MP4 gives no metadata and no frame.
 */
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class MediaRetrieverStandIn extends ShadowMediaMetadataRetriever {
    private Mp4 file;

    private interface Source {
        byte[] load() throws IOException;
    }

    /**
     * Any read or parse failure only leaves file null, whereas the real retriever's setDataSource
     * throws on a source it cannot use.
     */
    private void read(Source source) {
        try {
            file = Mp4.read(source.load());
        } catch (IOException | RuntimeException e) {
            file = null;
        }
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        read(() -> Mp4.load(path));
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        read(() -> Mp4.load(context, uri));
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        read(() -> Mp4.load(fd, offset, length));
    }

    private Mp4.Track track(boolean video) {
        for (Mp4.Track track : file.tracks) {
            if (track.isVideo() == video) {
                return track;
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String registered = super.extractMetadata(keyCode);
        if (registered != null || file == null) {
            return registered;
        }
        Mp4.Track video = track(true);
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(file.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return video != null ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return track(false) != null ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return video != null ? String.valueOf(video.width) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return video != null ? String.valueOf(video.height) : null;
            // Keys beyond these five, such as the rotation or the MIME type the real retriever
            // reports, give null here.
            default:
                return null;
        }
    }

    /**
     * timeUs and option are not used here, so every call gives the same picture, where the real
     * retriever seeks to that time.
     */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap registered = super.getFrameAtTime(timeUs, option);
        Mp4.Track video = file == null ? null : track(true);
        if (registered != null || video == null || video.width <= 0 || video.height <= 0) {
            return registered;
        }
        Bitmap frame = Bitmap.createBitmap(video.width, video.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff808080);
        return frame;
    }
}
