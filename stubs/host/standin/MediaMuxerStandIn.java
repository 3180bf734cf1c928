/*
 * Stand-in for the phone's media muxer (android.media.MediaMuxer, native in the framework;
 * Robolectric's shadow writes the bare sample bytes one after another), as a Robolectric shadow
 * registered in src/test/resources/robolectric.properties: it keeps the tracks it is given and the
 * samples written to them, and on stop writes an MP4 file of them (see Mp4) to the path or
 * descriptor it was opened on, each track's times counted from its first sample. Nothing is
 * encoded: a sample holds the bytes the encoder (or extractor) gave.
 */
package standin;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import dalvik.system.CloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaMuxer.class)
public class MediaMuxerStandIn {
    private static final Map<FileDescriptor, FileOutputStream> opened = new ConcurrentHashMap<>();
    private static final Map<Long, Output> outputs = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();

    @RealObject
    private MediaMuxer muxer;

    private static final class Output {
        final FileDescriptor fd;
        final FileOutputStream stream;
        final List<Mp4.Track> tracks = new ArrayList<>();
        final List<Long> firstUs = new ArrayList<>();
        final ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        int rotation;

        Output(FileDescriptor fd, FileOutputStream stream) {
            this.fd = fd;
            this.stream = stream;
        }
    }

    /** The framework opens the path, hands its descriptor to the native muxer and closes it: here the file stays open. */
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        FileOutputStream stream = new FileOutputStream(path);
        opened.put(stream.getFD(), stream);
        ReflectionHelpers.setField(MediaMuxer.class, muxer, "mCloseGuard", CloseGuard.get());
        ReflectionHelpers.setField(MediaMuxer.class, muxer, "mLastTrackIndex", -1);
        ReflectionHelpers.callInstanceMethod(MediaMuxer.class, muxer, "setUpMediaMuxer",
                ClassParameter.from(FileDescriptor.class, stream.getFD()), ClassParameter.from(int.class, format));
    }

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) {
        long id = ids.incrementAndGet();
        outputs.put(id, new Output(fd, opened.remove(fd)));
        return id;
    }

    @Implementation
    protected static int nativeAddTrack(long nativeObject, String[] keys, Object[] values) {
        Output output = outputs.get(nativeObject);
        MediaFormat format = new MediaFormat();
        // Only Integer and String entries are kept. Long, Float and ByteBuffer values such as
        // csd-0, which the framework's muxer writes into the track's sample description, are
        // dropped.
        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof Integer) {
                format.setInteger(keys[i], (Integer) values[i]);
            } else if (values[i] instanceof String) {
                format.setString(keys[i], (String) values[i]);
            }
        }
        Mp4.Track track = new Mp4.Track();
        track.mime = format.getString(MediaFormat.KEY_MIME);
        // The framework's muxer also takes metadata tracks whose mime starts with "application/";
        // this stub rejects them with an IllegalArgumentException.
        if (track.mime == null || !(track.mime.startsWith("video/") || track.mime.startsWith("audio/"))) {
            throw new IllegalArgumentException("unsupported track " + track.mime);
        }
        track.width = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
        track.height = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
        track.sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0;
        track.channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0;
        synchronized (output) {
            output.tracks.add(track);
            output.firstUs.add(-1L);
            return output.tracks.size() - 1;
        }
    }

    @Implementation
    protected static void nativeSetOrientationHint(long nativeObject, int degrees) {
        outputs.get(nativeObject).rotation = degrees;
    }

    /**
     * The location is dropped, while the framework's muxer stores it in the written file's
     * metadata.
     */
    @Implementation
    protected static void nativeSetLocation(long nativeObject, int latitude, int longitude) {
    }

    @Implementation
    protected static void nativeStart(long nativeObject) {
    }

    /** size bytes from offset in byteBuf (whatever its position), as the framework reads them. */
    @Implementation
    protected static void nativeWriteSampleData(long nativeObject, int trackIndex, ByteBuffer byteBuf, int offset, int size,
                                                long presentationTimeUs, int flags) {
        Output output = outputs.get(nativeObject);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = byteBuf.get(offset + i);
        }
        synchronized (output) {
            Mp4.Track track = output.tracks.get(trackIndex);
            if (output.firstUs.get(trackIndex) < 0) {
                output.firstUs.set(trackIndex, presentationTimeUs);
            }
            Mp4.Sample sample = new Mp4.Sample();
            sample.offset = output.mdat.size();
            sample.size = size;
            sample.timeUs = Math.max(0, presentationTimeUs - output.firstUs.get(trackIndex));
            sample.sync = !track.isVideo() || (flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            output.mdat.write(bytes, 0, size);
            track.samples.add(sample);
        }
    }

    /** Writes the file: each track lasts from its first sample to its last plus one sample's time. */
    @Implementation
    protected static void nativeStop(long nativeObject) {
        Output output = outputs.get(nativeObject);
        synchronized (output) {
            for (Mp4.Track track : output.tracks) {
                int n = track.samples.size();
                long last = n == 0 ? 0 : track.samples.get(n - 1).timeUs;
                long step = n < 2 ? 0 : last - track.samples.get(n - 2).timeUs;
                track.durationUs = last + step;
            }
            try {
                FileOutputStream out = output.stream != null ? output.stream : new FileOutputStream(output.fd);
                Mp4.write(out, output.tracks, output.mdat.toByteArray(), output.rotation);
            } catch (IOException e) {
                throw new IllegalStateException("Failed to stop the muxer", e);
            }
        }
    }

    @Implementation
    protected static void nativeRelease(long nativeObject) {
        Output output = outputs.remove(nativeObject);
        if (output != null && output.stream != null) {
            try {
                output.stream.close();
            } catch (IOException e) {
                // the file is already written
            }
        }
    }
}
