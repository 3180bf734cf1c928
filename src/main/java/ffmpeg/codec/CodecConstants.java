/*
 * Shares the NULL_HANDLE sentinel that codec wrappers compare native handles against.
 */
package ffmpeg.codec;

public class CodecConstants {
    public static int NULL_HANDLE;
}
