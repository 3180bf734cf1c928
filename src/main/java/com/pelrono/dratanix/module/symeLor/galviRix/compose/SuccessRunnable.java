/*
 * Main-thread task that ConcatCallback queues on return code 0; it passes the concat input paths,
 * the output path and the composer's stored timestamp to the weakly held listener's onSuccess, and
 * skips silently when no live listener exists.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.compose;

public class SuccessRunnable implements Runnable {

    public final ConcatCallback callback;

    public SuccessRunnable(ConcatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.composer.listener != null && callback.composer.listener.get() != null) {
            VideoComposer.ComposeListener listener = callback.composer.listener.get();
            // The timestamp is the value onFinish last stored, or 0 if it has never run;
            // concatVideos does not set it.
            listener.onSuccess(callback.paths, callback.outputPath, callback.composer.timestamp);
        }
    }
}
