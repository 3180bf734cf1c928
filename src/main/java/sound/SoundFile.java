/*
 * Builds a waveform summary of an audio file. The extractor feeds the first audio track to a
 * MediaCodec decoder. The decoded 16-bit PCM is folded into one peak per AMPLITUDE_MS window
 * across all channels, and the peaks are scaled so the loudest becomes 1. The duration comes from
 * the number of decoded samples. Codec and extractor are released in a finally block, even when
 * decoding throws.
 */
package sound;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * A decoded audio file for the waveform views: its path, its length in milliseconds (the views'
 * "frames") and one peak amplitude (0..1) for every AMPLITUDE_MS of sound.
 */
public class SoundFile {
    public static final int AMPLITUDE_MS = 50;

    public String path;
    public long durationMs;
    public float[] amplitudes;

    /**
     * Decodes the file's first audio track to 16-bit PCM. Returns null when the file holds no
     * audio track or cannot be decoded.
     */
    public static SoundFile create(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                format = f;
                break;
            }
        }
        if (format == null) {
            extractor.release();
            return null;
        }
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Samples are interleaved, so one window counts samples of every channel. Example: 44100
        // Hz stereo gives 44100*2*50/1000 = 4410 samples per peak. The minimum of 1 keeps very low
        // rates from giving 0.
        int samplesPerPeak = Math.max(1, sampleRate * channels * AMPLITUDE_MS / 1000);
        ArrayList<Integer> peaks = new ArrayList<>();
        long samples = 0;
        int peak = 0;
        int count = 0;

        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        try {
            while (!outputDone) {
                if (!inputDone) {
                    // Waits up to 10 ms for a buffer. When none is free, the loop goes on to drain
                    // output, so input and output keep alternating.
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        if (size < 0) {
                            // An empty end-of-stream buffer tells the decoder to flush; the loop
                            // ends only when that flag comes out the other side.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    out.position(info.offset);
                    out.limit(info.offset + info.size);
                    // The bytes in the buffer are read as little-endian signed 16-bit samples
                    // between info.offset and offset+size.
                    ShortBuffer pcm = out.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    while (pcm.hasRemaining()) {
                        peak = Math.max(peak, Math.abs(pcm.get()));
                        samples++;
                        if (++count == samplesPerPeak) {
                            peaks.add(peak);
                            peak = 0;
                            count = 0;
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
        } finally {
            codec.stop();
            codec.release();
            extractor.release();
        }
        // A final window that is only partly full still adds its peak.
        if (count > 0) {
            peaks.add(peak);
        }
        if (samples == 0) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.path = path;
        // Example: 441000 samples of 44100 Hz stereo give 441000*1000/88200 = 5000 ms.
        soundFile.durationMs = samples * 1000L / ((long) sampleRate * channels);
        // Starting at 1 keeps the division below finite when the file is all silence.
        int max = 1;
        for (int p : peaks) {
            max = Math.max(max, p);
        }
        soundFile.amplitudes = new float[peaks.size()];
        for (int i = 0; i < peaks.size(); i++) {
            soundFile.amplitudes[i] = peaks.get(i) / (float) max;
        }
        return soundFile;
    }

    public long getNumFrames() {
        return durationMs;
    }

    public float[] getAmplitudes() {
        return amplitudes;
    }

    public String getPath() {
        return path;
    }
}
