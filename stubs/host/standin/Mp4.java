/*
 * The MP4 file format (ISO base media) as far as the media stand-ins (MediaExtractorStandIn,
 * MediaMuxerStandIn, MediaRetrieverStandIn) need it: reads a file's movie length, its tracks (kind,
 * codec, picture size or sample rate, length) and where each sample lies with its time and sync
 * flag; writes tracks of samples into a new file (one sample per chunk, no codec set-up boxes).
 * Nothing is decoded or encoded.
 */
package standin;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class Mp4 {
    static final class Sample {
        long offset;
        int size;
        long timeUs;
        boolean sync;
    }

    static final class Track {
        String mime;
        int width;
        int height;
        int sampleRate;
        int channels;
        long durationUs;
        final List<Sample> samples = new ArrayList<>();

        boolean isVideo() {
            return mime.startsWith("video/");
        }

        /**
         * The real extractor's format also carries the codec set-up data (csd-0 and so on) and the
         * rotation from the track header; this one has neither, and reading ignores the track
         * header's matrix even though write sets it.
         */
        MediaFormat format() {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            int max = 0;
            for (Sample s : samples) {
                max = Math.max(max, s.size);
            }
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.max(max, 1));
            if (isVideo()) {
                format.setInteger(MediaFormat.KEY_WIDTH, width);
                format.setInteger(MediaFormat.KEY_HEIGHT, height);
            } else {
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
            }
            return format;
        }
    }

    final byte[] data;
    final List<Track> tracks = new ArrayList<>();
    long durationMs;

    private Mp4(byte[] data) {
        this.data = data;
    }

    // ---- reading ----

    /** The file's movie; IOException when it holds no movie box. */
    static Mp4 read(byte[] data) throws IOException {
        Mp4 file = new Mp4(data);
        int[] moov = file.find(0, data.length, "moov");
        if (moov == null) {
            throw new IOException("no MP4 movie box");
        }
        int[] mvhd = file.find(moov[0], moov[1], "mvhd");
        if (mvhd != null) {
            boolean v1 = data[mvhd[0]] == 1;
            long timescale = file.u32(mvhd[0] + (v1 ? 20 : 12));
            long duration = v1 ? file.u64(mvhd[0] + 24) : file.u32(mvhd[0] + 16);
            file.durationMs = timescale == 0 ? 0 : duration * 1000 / timescale;
        }
        for (int[] trak : file.children(moov[0], moov[1], "trak")) {
            Track track = file.readTrack(trak);
            if (track != null) {
                file.tracks.add(track);
            }
        }
        return file;
    }

    private Track readTrack(int[] trak) {
        int[] mdia = find(trak[0], trak[1], "mdia");
        int[] mdhd = mdia == null ? null : find(mdia[0], mdia[1], "mdhd");
        int[] hdlr = mdia == null ? null : find(mdia[0], mdia[1], "hdlr");
        int[] minf = mdia == null ? null : find(mdia[0], mdia[1], "minf");
        int[] stbl = minf == null ? null : find(minf[0], minf[1], "stbl");
        int[] stsd = stbl == null ? null : find(stbl[0], stbl[1], "stsd");
        if (mdhd == null || hdlr == null || stsd == null) {
            return null;
        }
        String handler = text(hdlr[0] + 8);
        if (!handler.equals("vide") && !handler.equals("soun")) {
            return null;
        }
        Track track = new Track();
        boolean v1 = data[mdhd[0]] == 1;
        long timescale = u32(mdhd[0] + (v1 ? 20 : 12));
        long duration = v1 ? u64(mdhd[0] + 24) : u32(mdhd[0] + 16);
        track.durationUs = timescale == 0 ? 0 : duration * 1_000_000 / timescale;

        int entry = stsd[0] + 8;
        String codec = text(entry + 4);
        if (handler.equals("vide")) {
            track.mime = codec.startsWith("avc") ? MediaFormat.MIMETYPE_VIDEO_AVC
                    : codec.equals("hvc1") || codec.equals("hev1") ? MediaFormat.MIMETYPE_VIDEO_HEVC : "video/" + codec;
            track.width = u16(entry + 8 + 24);
            track.height = u16(entry + 8 + 26);
        } else {
            track.mime = codec.equals("mp4a") ? MediaFormat.MIMETYPE_AUDIO_AAC : "audio/" + codec;
            track.channels = u16(entry + 8 + 16);
            track.sampleRate = (int) (u32(entry + 8 + 24) >>> 16);
        }
        readSamples(track, stbl, timescale);
        return track;
    }

    /**
     * Only the sample tables in moov are read, so a fragmented file, whose samples the real
     * extractor finds in its moof boxes, comes out with no samples.
     */
    private void readSamples(Track track, int[] stbl, long timescale) {
        int[] stsz = find(stbl[0], stbl[1], "stsz");
        int[] stsc = find(stbl[0], stbl[1], "stsc");
        int[] stts = find(stbl[0], stbl[1], "stts");
        int[] stco = find(stbl[0], stbl[1], "stco");
        int[] co64 = find(stbl[0], stbl[1], "co64");
        int[] stss = find(stbl[0], stbl[1], "stss");
        int[] ctts = find(stbl[0], stbl[1], "ctts");
        if (stsz == null || stsc == null || stts == null || (stco == null && co64 == null)) {
            return;
        }
        int count = (int) u32(stsz[0] + 8);
        long uniform = u32(stsz[0] + 4);
        for (int i = 0; i < count; i++) {
            Sample s = new Sample();
            s.size = (int) (uniform != 0 ? uniform : u32(stsz[0] + 12 + 4 * i));
            s.sync = stss == null;
            track.samples.add(s);
        }
        // Chunks: each stsc run gives the samples per chunk from its first chunk on.
        int[] offsets = co64 != null ? co64 : stco;
        int chunks = (int) u32(offsets[0] + 4);
        int runs = (int) u32(stsc[0] + 4);
        int sample = 0;
        for (int chunk = 0; chunk < chunks && sample < count; chunk++) {
            long perChunk = 0;
            for (int r = 0; r < runs; r++) {
                if (u32(stsc[0] + 8 + 12 * r) - 1 <= chunk) {
                    perChunk = u32(stsc[0] + 8 + 12 * r + 4);
                }
            }
            long offset = co64 != null ? u64(offsets[0] + 8 + 8 * chunk) : u32(offsets[0] + 8 + 4 * chunk);
            for (long k = 0; k < perChunk && sample < count; k++, sample++) {
                track.samples.get(sample).offset = offset;
                offset += track.samples.get(sample).size;
            }
        }
        long time = 0;
        sample = 0;
        for (int r = 0, n = (int) u32(stts[0] + 4); r < n; r++) {
            long runCount = u32(stts[0] + 8 + 8 * r);
            long delta = u32(stts[0] + 12 + 8 * r);
            for (long k = 0; k < runCount && sample < count; k++, sample++) {
                track.samples.get(sample).timeUs = time;
                time += delta;
            }
        }
        if (ctts != null) {
            sample = 0;
            for (int r = 0, n = (int) u32(ctts[0] + 4); r < n; r++) {
                long runCount = u32(ctts[0] + 8 + 8 * r);
                int offset = (int) u32(ctts[0] + 12 + 8 * r);
                for (long k = 0; k < runCount && sample < count; k++, sample++) {
                    track.samples.get(sample).timeUs += offset;
                }
            }
        }
        for (Sample s : track.samples) {
            s.timeUs = timescale == 0 ? 0 : s.timeUs * 1_000_000 / timescale;
        }
        if (stss != null) {
            for (int i = 0, n = (int) u32(stss[0] + 4); i < n; i++) {
                int number = (int) u32(stss[0] + 8 + 4 * i);
                if (number >= 1 && number <= count) {
                    track.samples.get(number - 1).sync = true;
                }
            }
        }
    }

    /** The first child box of the given type within [start, end): {payload start, end}. */
    private int[] find(int start, int end, String type) {
        List<int[]> found = children(start, end, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<int[]> children(int start, int end, String type) {
        List<int[]> found = new ArrayList<>();
        int pos = start;
        while (pos + 8 <= end) {
            long size = u32(pos);
            int header = 8;
            if (size == 1) {
                size = u64(pos + 8);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                break;
            }
            if (text(pos + 4).equals(type)) {
                found.add(new int[]{pos + header, (int) (pos + size)});
            }
            pos += size;
        }
        return found;
    }

    private int u16(int pos) {
        return pos + 2 > data.length ? 0 : ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    private long u32(int pos) {
        return pos + 4 > data.length ? 0 : ((long) u16(pos) << 16) | u16(pos + 2);
    }

    private long u64(int pos) {
        return (u32(pos) << 32) | u32(pos + 4);
    }

    private String text(int pos) {
        return pos + 4 > data.length ? "" : new String(data, pos, 4, StandardCharsets.ISO_8859_1);
    }

    // ---- loading ----

    static byte[] load(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path.startsWith("file://") ? Uri.parse(path).getPath() : path));
    }

    /** length bytes from offset (to the end when the descriptor is shorter); the descriptor stays open. */
    static byte[] load(FileDescriptor fd, long offset, long length) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel();
        long size = Math.max(0, Math.min(length, channel.size() - offset));
        ByteBuffer buffer = ByteBuffer.allocate((int) size);
        while (buffer.hasRemaining() && channel.read(buffer, offset + buffer.position()) > 0) {
            // reads until the buffer is full
        }
        return buffer.array();
    }

    static byte[] load(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || uri.getScheme().equals("file")) {
            return load(uri.getPath());
        }
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) {
                throw new IOException("cannot open " + uri);
            }
            return load(pfd.getFileDescriptor(), 0, Long.MAX_VALUE);
        }
    }

    // ---- writing ----

    /** A file of the given tracks whose samples lie at their offsets in mdat's payload. */
    static void write(OutputStream out, List<Track> tracks, byte[] mdat, int rotation) throws IOException {
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.ISO_8859_1), be(0x200), "isommp41".getBytes(StandardCharsets.ISO_8859_1));
        long base = ftyp.length + 8;
        long movieUs = 0;
        ByteArrayOutputStream traks = new ByteArrayOutputStream();
        for (int i = 0; i < tracks.size(); i++) {
            movieUs = Math.max(movieUs, tracks.get(i).durationUs);
            traks.write(trak(tracks.get(i), i + 1, base, rotation));
        }
        byte[] mvhd = box("mvhd", be(0), be(0), be(0), be(1000), be((int) (movieUs / 1000)), be(0x00010000), new byte[]{1, 0},
                new byte[10], matrix(0), new byte[24], be(tracks.size() + 1));
        out.write(ftyp);
        out.write(be(8 + mdat.length));
        out.write("mdat".getBytes(StandardCharsets.ISO_8859_1));
        out.write(mdat);
        out.write(box("moov", mvhd, traks.toByteArray()));
        out.flush();
    }

    private static byte[] trak(Track track, int id, long base, int rotation) throws IOException {
        boolean video = track.isVideo();
        int n = track.samples.size();
        byte[] tkhd = box("tkhd", be(3), be(0), be(0), be(id), be(0), be((int) (track.durationUs / 1000)), new byte[8],
                new byte[4], video ? new byte[2] : new byte[]{1, 0}, new byte[2], matrix(video ? rotation : 0),
                be(video ? track.width << 16 : 0), be(video ? track.height << 16 : 0));
        byte[] mdhd = box("mdhd", be(0), be(0), be(0), be(1_000_000), be((int) track.durationUs), new byte[]{0x55, (byte) 0xC4, 0, 0});
        byte[] hdlr = box("hdlr", be(0), be(0), (video ? "vide" : "soun").getBytes(StandardCharsets.ISO_8859_1), new byte[12], new byte[1]);
        byte[] header = video ? box("vmhd", be(1), new byte[8]) : box("smhd", be(0), be(0));
        byte[] dinf = box("dinf", box("dref", be(0), be(1), box("url ", be(1))));

        byte[] entry = video
                ? box(track.mime.equals(MediaFormat.MIMETYPE_VIDEO_HEVC) ? "hvc1" : "avc1", new byte[6], new byte[]{0, 1}, new byte[16],
                        new byte[]{(byte) (track.width >> 8), (byte) track.width, (byte) (track.height >> 8), (byte) track.height},
                        be(0x00480000), be(0x00480000), be(0), new byte[]{0, 1}, new byte[32], new byte[]{0, 0x18, (byte) 0xFF, (byte) 0xFF})
                : box("mp4a", new byte[6], new byte[]{0, 1}, new byte[8], new byte[]{0, (byte) track.channels, 0, 16}, be(0),
                        be(track.sampleRate << 16));
        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        ByteArrayOutputStream stco = new ByteArrayOutputStream();
        ByteArrayOutputStream stss = new ByteArrayOutputStream();
        int runs = 0;
        int syncs = 0;
        long runDelta = -1;
        int runCount = 0;
        for (int i = 0; i < n; i++) {
            Sample s = track.samples.get(i);
            long next = i + 1 < n ? track.samples.get(i + 1).timeUs : s.timeUs + (i > 0 ? s.timeUs - track.samples.get(i - 1).timeUs : 0);
            long delta = Math.max(0, next - s.timeUs);
            if (delta != runDelta && runCount > 0) {
                stts.write(be(runCount));
                stts.write(be((int) runDelta));
                runs++;
                runCount = 0;
            }
            runDelta = delta;
            runCount++;
            stsz.write(be(s.size));
            stco.write(be((int) (base + s.offset)));
            if (s.sync) {
                stss.write(be(i + 1));
                syncs++;
            }
        }
        if (runCount > 0) {
            stts.write(be(runCount));
            stts.write(be((int) runDelta));
            runs++;
        }
        ByteArrayOutputStream stbl = new ByteArrayOutputStream();
        stbl.write(box("stsd", be(0), be(1), entry));
        stbl.write(box("stts", be(0), be(runs), stts.toByteArray()));
        if (video && syncs < n) {
            stbl.write(box("stss", be(0), be(syncs), stss.toByteArray()));
        }
        stbl.write(box("stsc", be(0), be(1), be(1), be(1), be(1)));
        stbl.write(box("stsz", be(0), be(0), be(n), stsz.toByteArray()));
        stbl.write(box("stco", be(0), be(n), stco.toByteArray()));
        byte[] minf = box("minf", header, dinf, box("stbl", stbl.toByteArray()));
        return box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
    }

    /** The display matrix for a rotation of 0, 90, 180 or 270 degrees. */
    private static byte[] matrix(int degrees) throws IOException {
        int cos = degrees == 90 || degrees == 270 ? 0 : degrees == 180 ? -1 : 1;
        int sin = degrees == 90 ? 1 : degrees == 270 ? -1 : 0;
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        for (int v : new int[]{cos << 16, sin << 16, 0, -sin << 16, cos << 16, 0, 0, 0, 0x40000000}) {
            m.write(be(v));
        }
        return m.toByteArray();
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(8 + body.size());
        data.writeBytes(type);
        body.writeTo(data);
        return out.toByteArray();
    }

    private static byte[] be(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
