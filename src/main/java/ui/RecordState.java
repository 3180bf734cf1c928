/*
 * Keeps one recording's shared progress in static volatile fields, so that each encoder thread
 * sees the other's writes without locking. The fields outlive a recording, so reset has to run
 * before the next one starts.
 */
package ui;

/**
 * State one recording's video and audio encoder threads share: the muxer tracks, the first video
 * timestamp the audio waits for, and which side has finished.
 */
public class RecordState {
    public static final int NO_TRACK = -439953;
    public static final long NO_TIME = -4399L;

    /**
     * Nothing in this class changes this flag except reset.
     */
    public static volatile boolean muxerStarted;
    public static volatile int videoTrackIndex = NO_TRACK;
    public static volatile int audioTrackIndex = NO_TRACK;
    /**
     * Stays NO_TIME until the first video timestamp is known.
     */
    public static volatile long startTimeUs = NO_TIME;
    public static volatile boolean hasAudio;
    public static volatile boolean videoEncodeFinished;
    public static volatile boolean audioEncodeFinished;
    public static volatile boolean writeError;

    /**
     * Puts every field back to its sentinel or false and records whether this recording has an
     * audio track.
     */
    public static void reset(boolean withAudio) {
        muxerStarted = false;
        videoTrackIndex = NO_TRACK;
        audioTrackIndex = NO_TRACK;
        startTimeUs = NO_TIME;
        hasAudio = withAudio;
        videoEncodeFinished = false;
        audioEncodeFinished = false;
        writeError = false;
    }
}
