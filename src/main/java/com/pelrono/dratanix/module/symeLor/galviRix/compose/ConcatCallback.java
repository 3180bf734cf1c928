/*
 * Receives the end of the asynchronous FFmpeg concat started by VideoComposer.concatVideos and
 * turns its return code into a SuccessRunnable or a FailureRunnable posted through
 * ThreadUtils.runOnMainThread. Both runnables read the composer, input paths and output path held
 * here.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.compose;

import java.util.ArrayList;

import app.util.ThreadUtils;

import com.arthenica.mobileffmpeg.ExecuteCallback;

public class ConcatCallback implements ExecuteCallback {

    public final VideoComposer composer;
    public final ArrayList paths;
    public final String outputPath;

    public ConcatCallback(VideoComposer composer, ArrayList paths, String outputPath) {
        this.composer = composer;
        this.paths = paths;
        this.outputPath = outputPath;
    }

    @Override
    public void apply(long duration, int returnCode) {
        // 返回码0表示成功
        if (returnCode == 0) {
            ThreadUtils.runOnMainThread(new SuccessRunnable(this));
        } else {
            ThreadUtils.runOnMainThread(new FailureRunnable(this));
        }
    }
}
