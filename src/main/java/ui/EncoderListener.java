package ui;

/**
 * Events of the video and audio encoder threads of one recording (RecordCore implements it).
 */
public interface EncoderListener {
    /** The muxer started writing the file at this path. */
    void onRecordStart(String path);

    /** The muxer stopped (or failed to start or stop); the file at this path is closed. */
    void onRecordEnd(String path);

    /** 1 encoder start, 2 dequeue, 3 end of stream, 4 video write, 5 audio write failed. */
    void onRecordError(int code);

    /** A video sample was written: bytes so far and its presentation time in microseconds. */
    void onRecordProgress(String path, long bytes, long ptsUs);

    /** Maps a captured timestamp (microseconds) to the file's timeline; -4399 drops the sample. */
    long adjustTimestamp(long ptsUs);

    /** An audio sample reached the muxer at this presentation time (microseconds). */
    void onSampleWritten(long ptsUs);
}
