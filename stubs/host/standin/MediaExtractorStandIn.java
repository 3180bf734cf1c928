/*
 * Stand-in for the phone's media extractor (android.media.MediaExtractor, native in the framework;
 * Robolectric's shadow only returns tracks a test registers), as a Robolectric shadow registered in
 * src/test/resources/robolectric.properties: it reads the MP4 file it is given (a path, a content
 * or file Uri, a descriptor or an asset's descriptor) and hands out its tracks' formats and their
 * encoded samples in time order, as the framework's extractor does (see Mp4). A file that is no MP4
 * fails in setDataSource with an IOException.
 */
package standin;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.IBinder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaExtractor.class)
public class MediaExtractorStandIn {
    private Mp4 file;
    private final List<Integer> selected = new ArrayList<>();
    private int[] next = new int[0];

    private void open(byte[] data) throws IOException {
        file = null;
        selected.clear();
        file = Mp4.read(data);
        next = new int[file.tracks.size()];
    }

    @Implementation
    protected void nativeSetDataSource(IBinder httpServiceBinder, String path, String[] keys, String[] values) throws IOException {
        open(Mp4.load(path));
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        open(Mp4.load(fd, offset, length));
    }

    @Implementation
    protected void release() {
        file = null;
        selected.clear();
    }

    @Implementation
    protected int getTrackCount() {
        return file == null ? 0 : file.tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return file.tracks.get(index).format();
    }

    @Implementation
    protected void selectTrack(int index) {
        if (file == null || index < 0 || index >= file.tracks.size()) {
            throw new IllegalArgumentException("no track " + index);
        }
        if (!selected.contains(index)) {
            selected.add(index);
        }
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected.remove(Integer.valueOf(index));
    }

    /** Each selected track moves to its last sync sample at or before timeUs (the first sample if none). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // mode is ignored, so every seek acts as SEEK_TO_PREVIOUS_SYNC, whereas the framework's
        // extractor moves to the next sync sample for SEEK_TO_NEXT_SYNC and to the nearer one for
        // SEEK_TO_CLOSEST_SYNC.
        for (int track : selected) {
            List<Mp4.Sample> samples = file.tracks.get(track).samples;
            int at = 0;
            for (int i = 0; i < samples.size(); i++) {
                if (samples.get(i).sync && samples.get(i).timeUs <= timeUs) {
                    at = i;
                }
            }
            next[track] = at;
        }
    }

    /** The selected track whose next sample comes first, or -1 when all are at their end. */
    @Implementation
    protected int getSampleTrackIndex() {
        int best = -1;
        for (int track : selected) {
            List<Mp4.Sample> samples = file.tracks.get(track).samples;
            if (next[track] < samples.size() && (best < 0
                    || samples.get(next[track]).timeUs < file.tracks.get(best).samples.get(next[best]).timeUs)) {
                best = track;
            }
        }
        return best;
    }

    private Mp4.Sample current() {
        int track = file == null ? -1 : getSampleTrackIndex();
        return track < 0 ? null : file.tracks.get(track).samples.get(next[track]);
    }

    @Implementation
    protected boolean advance() {
        int track = file == null ? -1 : getSampleTrackIndex();
        if (track < 0) {
            return false;
        }
        next[track]++;
        return getSampleTrackIndex() >= 0;
    }

    /** Copies the current sample to byteBuf at offset (position offset, limit at its end); -1 at the end. */
    @Implementation
    protected int readSampleData(ByteBuffer byteBuf, int offset) {
        Mp4.Sample sample = current();
        if (sample == null) {
            return -1;
        }
        if (offset + sample.size > byteBuf.capacity()) {
            throw new IllegalArgumentException("buffer too small for a sample of " + sample.size + " bytes");
        }
        byteBuf.clear();
        byteBuf.position(offset);
        byteBuf.put(file.data, (int) sample.offset, sample.size);
        byteBuf.limit(offset + sample.size);
        byteBuf.position(offset);
        return sample.size;
    }

    @Implementation
    protected long getSampleTime() {
        Mp4.Sample sample = current();
        return sample == null ? -1 : sample.timeUs;
    }

    @Implementation
    protected long getSampleSize() {
        Mp4.Sample sample = current();
        return sample == null ? -1 : sample.size;
    }

    @Implementation
    protected int getSampleFlags() {
        Mp4.Sample sample = current();
        // Only SAMPLE_FLAG_SYNC is ever reported here; the framework's extractor can also set
        // SAMPLE_FLAG_ENCRYPTED or SAMPLE_FLAG_PARTIAL_FRAME.
        return sample == null ? -1 : sample.sync ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }
}
