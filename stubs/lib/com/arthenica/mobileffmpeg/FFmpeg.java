package com.arthenica.mobileffmpeg;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg, native ffmpeg binaries that are
 * not served). No ffmpeg runs here: every command is answered asynchronously with
 * RETURN_CODE_NOT_AVAILABLE, so the callers take their failure path.
 */
public class FFmpeg {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_NOT_AVAILABLE = 255;

    private static final AtomicLong executionIds = new AtomicLong(3000);

    public static long executeAsync(final String command, final ExecuteCallback callback) {
        final long id = executionIds.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.apply(id, RETURN_CODE_NOT_AVAILABLE);
                }
            }
        }, "ffmpeg-" + id).start();
        return id;
    }
}
