/*
 * Contract for pulling timed, flagged media samples one by one from a source, with format lookup,
 * seeking and stopping.
 */
package media.extractor;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface SampleSource {
    long getFlags();

    MediaFormat getFormat();

    long getSampleTime();

    int readSampleData(ByteBuffer byteBuffer);

    long seekTo(long timeUs);

    void setTimeOffset(long timeOffsetUs);

    void stop();
}
