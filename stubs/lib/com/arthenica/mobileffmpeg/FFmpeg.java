/*
 * execute splits the command into words, builds Inputs, maps and the -shortest flag from them,
 * fails unless every named file exists, lets select turn each map into a Stream of per-file tracks
 * and offsets, and has write copy their samples into one MP4 muxer. executeAsync runs execute on a
 * new thread per call, with ids counting up from 3001.
 */
package com.arthenica.mobileffmpeg;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg, native ffmpeg binaries that are
 * not served). It runs the stream copies the app's commands ask for through the phone's own media
 * extractor and muxer, without re-encoding: each "-i" input (a concat list, "-f concat", stands for
 * its files one after another, each starting where the one before ends; "-ss"/"-t" before an input
 * keep that stretch of it), the streams that "-map N:v:K"/"N:a:K" name (else the first video and the
 * first audio stream of the inputs), cut to the shortest with "-shortest", written to the output
 * path (the last word). It answers RETURN_CODE_SUCCESS, or 1 when an input is missing or unreadable.
 */
public class FFmpeg {
    public static final int RETURN_CODE_SUCCESS = 0;
    static final int RETURN_CODE_FAILURE = 1;

    private static final AtomicLong executionIds = new AtomicLong(3000);

    public static long executeAsync(final String command, final ExecuteCallback callback) {
        final long id = executionIds.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = execute(command);
                if (callback != null) {
                    callback.apply(id, code);
                }
            }
        }, "ffmpeg-" + id).start();
        return id;
    }

    /** One input: its files in order, and the stretch [startUs, startUs + lengthUs) to keep. */
    static final class Input {
        final List<String> files = new ArrayList<>();
        long startUs;
        long lengthUs = -1;
    }

    /** An output stream: one track of each file of `input`, each file starting at its offset. */
    static final class Stream {
        final Input input;
        final List<Integer> tracks = new ArrayList<>();
        final List<Long> offsetsUs = new ArrayList<>();
        MediaFormat format;
        long endUs;

        Stream(Input input) {
            this.input = input;
        }
    }

    static int execute(String command) {
        List<String> words = split(command);
        List<Input> inputs = new ArrayList<>();
        List<String> maps = new ArrayList<>();
        boolean shortest = false;
        boolean concat = false;
        Input next = new Input();
        try {
            // Only -f, -ss, -t, -i, -map and -shortest are read and every other word is passed
            // over, unlike ffmpeg, which rejects an unknown option; the last word is always the
            // output.
            for (int i = 0; i < words.size() - 1; i++) {
                String word = words.get(i);
                if (word.equals("-f")) {
                    concat = words.get(++i).equals("concat");
                } else if (word.equals("-ss")) {
                    next.startUs = (long) (Double.parseDouble(words.get(++i)) * 1_000_000);
                } else if (word.equals("-t")) {
                    next.lengthUs = (long) (Double.parseDouble(words.get(++i)) * 1_000_000);
                } else if (word.equals("-i")) {
                    String path = words.get(++i);
                    if (concat) {
                        Matcher line = Pattern.compile("^file '(.*)'$", Pattern.MULTILINE)
                                .matcher(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                        while (line.find()) {
                            // Listed paths are used as written, so a relative one resolves against
                            // the working directory, not against the list file's folder as in
                            // ffmpeg.
                            next.files.add(line.group(1));
                        }
                    } else {
                        next.files.add(path);
                    }
                    inputs.add(next);
                    next = new Input();
                    concat = false;
                } else if (word.equals("-map")) {
                    maps.add(words.get(++i));
                } else if (word.equals("-shortest")) {
                    shortest = true;
                }
            }
            for (Input input : inputs) {
                for (String file : input.files) {
                    if (!new File(file).isFile()) {
                        return RETURN_CODE_FAILURE;
                    }
                }
            }
            List<Stream> streams = new ArrayList<>();
            if (maps.isEmpty()) {
                maps.add("v");
                maps.add("a");
            }
            for (String map : maps) {
                Stream stream = select(inputs, map);
                if (stream != null) {
                    streams.add(stream);
                }
            }
            if (streams.isEmpty() || inputs.isEmpty() || words.isEmpty()) {
                return RETURN_CODE_FAILURE;
            }
            write(streams, words.get(words.size() - 1), shortest);
            return RETURN_CODE_SUCCESS;
        } catch (IOException | RuntimeException e) {
            return RETURN_CODE_FAILURE;
        }
    }

    /** "N:v:K" / "N:a:K": the K-th video/audio stream of input N; "v" / "a": the first of any input. */
    static Stream select(List<Input> inputs, String map) throws IOException {
        String[] parts = map.split(":");
        String kind = parts.length > 1 ? parts[1] : parts[0];
        int first = parts.length > 1 ? Integer.parseInt(parts[0]) : 0;
        int last = parts.length > 1 ? first : inputs.size() - 1;
        int nth = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        for (int n = first; n <= last && n < inputs.size(); n++) {
            Stream stream = new Stream(inputs.get(n));
            long offsetUs = 0;
            for (String file : stream.input.files) {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(file);
                int seen = 0;
                int found = -1;
                long fileUs = 0;
                for (int t = 0; t < extractor.getTrackCount(); t++) {
                    MediaFormat format = extractor.getTrackFormat(t);
                    fileUs = Math.max(fileUs, format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0);
                    if (found < 0 && format.getString(MediaFormat.KEY_MIME).startsWith(kind.equals("v") ? "video/" : "audio/") && seen++ == nth) {
                        found = t;
                        if (stream.format == null) {
                            stream.format = format;
                        }
                    }
                }
                extractor.release();
                if (found < 0) {
                    break;
                }
                stream.tracks.add(found);
                stream.offsetsUs.add(offsetUs);
                offsetUs += fileUs;
            }
            if (stream.tracks.size() == stream.input.files.size()) {
                long lengthUs = Math.max(0, offsetUs - stream.input.startUs);
                // A file's length is its longest track, and the next listed file starts there: 4 s
                // then 3 s with -ss 1 -t 5 gives offsets 0 and 4 s and endUs min(6 s, 5 s) = 5 s.
                stream.endUs = stream.input.lengthUs >= 0 ? Math.min(lengthUs, stream.input.lengthUs) : lengthUs;
                return stream;
            }
        }
        return null;
    }

    static void write(List<Stream> streams, String output, boolean shortest) throws IOException {
        long endUs = Long.MAX_VALUE;
        for (Stream stream : streams) {
            endUs = shortest ? Math.min(endUs, stream.endUs) : endUs;
        }
        MediaMuxer muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        List<Integer> outTracks = new ArrayList<>();
        for (Stream stream : streams) {
            outTracks.add(muxer.addTrack(stream.format));
        }
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int s = 0; s < streams.size(); s++) {
            Stream stream = streams.get(s);
            long streamEndUs = Math.min(endUs, stream.endUs);
            for (int f = 0; f < stream.input.files.size(); f++) {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(stream.input.files.get(f));
                MediaFormat format = extractor.getTrackFormat(stream.tracks.get(f));
                ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
                extractor.selectTrack(stream.tracks.get(f));
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    long timeUs = stream.offsetsUs.get(f) + extractor.getSampleTime() - stream.input.startUs;
                    if (timeUs >= streamEndUs) {
                        break;
                    }
                    if (timeUs >= 0) {
                        info.set(0, size, timeUs, extractor.getSampleFlags());
                        muxer.writeSampleData(outTracks.get(s), buffer, info);
                    }
                    extractor.advance();
                }
                extractor.release();
            }
        }
        muxer.stop();
        muxer.release();
    }

    /** The command's words; a word in double or single quotes keeps its spaces. */
    static List<String> split(String command) {
        List<String> words = new ArrayList<>();
        Matcher word = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(command);
        while (word.find()) {
            words.add(word.group(1) != null ? word.group(1) : word.group(2) != null ? word.group(2) : word.group(3));
        }
        return words;
    }
}
