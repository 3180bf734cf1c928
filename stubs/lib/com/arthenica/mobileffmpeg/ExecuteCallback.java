/*
 * Receives one asynchronous run's id and return code; FFmpeg.executeAsync here calls it on that
 * run's own new thread.
 */
package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's ExecuteCallback (com.arthenica:mobile-ffmpeg, a native library that
 * is not served): the result of one asynchronous execution.
 */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
