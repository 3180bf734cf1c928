/*
 * Sample source for the first audio track of a file; reading, seeking and stopping come from the
 * base extractor, and this class only supplies audio format selection, flags and offset storage.
 */
package media.extractor;

import android.media.MediaFormat;

import androidx.annotation.NonNull;

public class AudioSampleExtractor extends BaseSampleExtractor {
    public AudioSampleExtractor(@NonNull String videoFilePath) {
        super(videoFilePath);
    }

    @Override
    public void setTimeOffset(long timeOffsetUs) {
        storeTimeOffset(timeOffsetUs);
    }

    @Override
    public long getFlags() {
        return getSampleFlags();
    }

    @Override
    public MediaFormat getFormat() {
        // Also records the audio track index that readSampleData falls back to when no video index
        // is set.
        return selectAudioFormat();
    }
}
