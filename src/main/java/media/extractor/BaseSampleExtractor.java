/*
 * Wraps one MediaExtractor opened on a file path and hands its samples out one at a time through
 * SampleSource. A subclass calls selectAudioFormat or selectVideoFormat first, which records a
 * track index; readSampleData then selects that track, reads one sample, caches its time and flags
 * and advances. getSampleTime and getSampleFlags report the sample last read or the position
 * reached by a seek. stop releases the extractor and nulls it, after which seekTo returns -1.
 */
package media.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class BaseSampleExtractor implements SampleSource {
    public static final String TAG = "b";
    public int audioTrackIndex;
    public MediaExtractor extractor = null;
    public long sampleTime = 0;
    public int sampleFlags = 0;
    public long timeOffset = 0;
    public int videoTrackIndex;

    /**
     * Both track indexes start at -1, meaning no track has been found yet. If setDataSource throws
     * IOException the error is only printed, and the extractor object stays non-null but without a
     * source.
     */
    public BaseSampleExtractor(@NonNull String videoFilePath) {
        this.videoTrackIndex = -1;
        this.audioTrackIndex = -1;
        try {
            this.extractor = new MediaExtractor();
            this.extractor.setDataSource(videoFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getSampleTime() {
        return this.sampleTime;
    }

    @Override
    public int readSampleData(ByteBuffer buffer) {
        int ret = 0;
        // Clearing resets position and limit, so each sample is written from offset 0 with the
        // full capacity available.
        buffer.clear();
        // The track is selected again before every read, video first, using whatever index a
        // format call has recorded.
        selectTrack();
        try {
            ret = this.extractor.readSampleData(buffer, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A negative count means no sample is left; -1 is returned without touching the cached
        // time or flags and without advancing.
        if (ret < 0) {
            return -1;
        }
        this.sampleTime = this.extractor.getSampleTime();
        this.sampleFlags = this.extractor.getSampleFlags();
        // Advancing only after caching time and flags keeps them tied to the sample just copied
        // into the buffer, and the next call reads the following sample.
        this.extractor.advance();
        return ret;
    }

    @Override
    public long seekTo(long timeStamp) {
        if (this.extractor == null) {
            return -1;
        }
        Log.d(TAG, "seek before" + " sampleTime = " + this.extractor.getSampleTime());
        // Mode 2 is MediaExtractor.SEEK_TO_CLOSEST_SYNC, so the time cached and returned is that
        // of the nearest sync sample, which can differ from timeStamp.
        this.extractor.seekTo(timeStamp, 2);
        this.sampleTime = this.extractor.getSampleTime();
        Log.d(TAG, "seek after" + " sampleTime = " + this.sampleTime);
        return this.sampleTime;
    }

    public MediaFormat selectAudioFormat() {
        int numTracks = this.extractor.getTrackCount();
        MediaFormat format = null;
        for (int i = 0; i < numTracks; i++) {
            format = this.extractor.getTrackFormat(i);
            // "mime" is the MediaFormat mime key; the loop stops at the first audio track, so
            // later audio tracks are never chosen.
            if (format.getString("mime").startsWith("audio/")) {
                this.audioTrackIndex = i;
                break;
            }
        }
        if (this.audioTrackIndex >= 0) {
            return format;
        }
        return null;
    }

    public int getAudioTrackIndex() {
        return this.audioTrackIndex;
    }

    public long getSampleFlags() {
        // Widened to long to match SampleSource.getFlags.
        return (long) this.sampleFlags;
    }

    public MediaFormat selectVideoFormat() {
        int numTracks = this.extractor.getTrackCount();
        MediaFormat format = null;
        for (int i = 0; i < numTracks; i++) {
            format = this.extractor.getTrackFormat(i);
            if (format.getString("mime").startsWith("video/")) {
                this.videoTrackIndex = i;
                break;
            }
        }
        if (this.videoTrackIndex >= 0) {
            return format;
        }
        Log.e(TAG, "MediaFormat为空：mVideoTrackIndex-->" + this.videoTrackIndex);
        return null;
    }

    public int getVideoTrackIndex() {
        return this.videoTrackIndex;
    }

    // Prefers the video track; falls back to the audio track.
    public final void selectTrack() {
        if (this.videoTrackIndex >= 0) {
            this.extractor.selectTrack(this.videoTrackIndex);
        } else if (this.audioTrackIndex >= 0) {
            this.extractor.selectTrack(this.audioTrackIndex);
        }
    }

    public void storeTimeOffset(long timeOffsetUs) {
        this.timeOffset = timeOffsetUs;
    }

    @Override
    public void stop() {
        if (this.extractor != null) {
            // Nulling after release makes a second stop call do nothing.
            this.extractor.release();
            this.extractor = null;
        }
    }
}
