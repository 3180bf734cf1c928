/*
 * Static volatile fields let threads see each other's writes without locks. Nothing here resets
 * them between compositions.
 */
package compose;

/**
 * State shared by MediaComposer and its compose threads during one composition: the muxer tracks,
 * whether the audio of the current segment has begun (video waits for it), and which stream of the
 * segment has finished.
 */
public class MediaComposeConstant {
    /**
     * Holds -1 until a muxer track has been assigned.
     */
    public static volatile int videoTrackIndex = -1;
    public static volatile int audioTrackIndex = -1;
    public static volatile boolean nextSegmentReady;
    public static volatile boolean videoFinished;
    public static volatile boolean audioFinished;
}
