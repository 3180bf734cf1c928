/*
 * Main-thread task that ConcatCallback queues on a nonzero FFmpeg return code; it calls onFailed
 * on the composer's weakly held listener and does nothing if no listener was set or it has been
 * collected.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.compose;

public class FailureRunnable implements Runnable {
    public final ConcatCallback callback;

    public FailureRunnable(ConcatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.composer.listener != null && callback.composer.listener.get() != null) {
            VideoComposer.ComposeListener listener = callback.composer.listener.get();
            listener.onFailed();
        }
    }
}
