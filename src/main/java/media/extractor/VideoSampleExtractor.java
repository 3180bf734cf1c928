/*
 * Sample source for the first video track of a file; reading, seeking and stopping come from the
 * base extractor, and this class only supplies video format selection, flags and offset storage.
 */
package media.extractor;

import android.media.MediaFormat;

import androidx.annotation.NonNull;

public class VideoSampleExtractor extends BaseSampleExtractor {
    public VideoSampleExtractor(@NonNull String videoFilePath) {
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
        // Records the video track index, which readSampleData then prefers over any audio index.
        return selectVideoFormat();
    }
}
