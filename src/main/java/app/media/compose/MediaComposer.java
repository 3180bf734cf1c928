/*
 * Combines video and audio clips into one MPEG-4 file through a MediaMuxer. A video thread and an
 * audio thread both write into the shared muxer and report back through the callbacks here. The
 * constructor creates the muxer and prepares segment 0; start() then adds one video and one audio
 * track, starts the muxer and launches the threads. Each completion either prepares and starts the
 * next clip, or, once both streams are done, releases the muxer and calls onFinish. Coordination
 * runs through static flags in MediaComposeConstant, so two composers running at once would share
 * them. composeMuted instead hands the work to an FFmpeg command.
 */
package app.media.compose;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import app.media.clip.ClipInfo;

import com.pelrono.medialibrary.compose.thread.AudioComposeThread;
import com.pelrono.medialibrary.compose.thread.VideoComposeThread;

import app.media.config.ComposeConfig;
import compose.MediaComposeConstant;

import app.ffmpeg.FfmpegCommand;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import app.buffer.LogUtils;

/**
 * 利用MediaMuxer把视频、音频合成为一个文件
 *
 */
public class MediaComposer implements VideoComposeThread.VideoComposeCallback, AudioComposeThread.AudioComposeCallback {

    public static final String TAG = "a";

    public Context context;

    public ComposeConfig config;

    public MediaMuxer muxer;

    public VideoComposeThread videoThread;

    public AudioComposeThread audioThread;

    public WeakReference<ComposeCallback> callbackRef;

    /**
     * Used in mode 0 only: counts segments that both streams have completed. It is compared with
     * the larger clip list size to decide when to finish.
     */
    public int segmentCount = 0;

    /**
     * Used outside mode 0: the current clip position in each list. Each advances only when its own
     * stream completes.
     */
    public int videoIndex = 0;
    public int audioIndex = 0;

    /**
     * Output offset of the next segment in mode 0, summed from each completed segment's end time.
     * For example, segments ending at 3,000,000 and 2,000,000 place the third at 5,000,000 us.
     * videoUs and audioUs do the same per stream in the other mode.
     */
    public long seqAudioUs = 0;
    public long videoUs = 0;
    public long audioUs = 0;

    /**
     * Sum of (end - start) over all video clips, in microseconds; it is the denominator for
     * percent progress.
     */
    public long totalDuration;

    /**
     * Set by the first stream that fails; the compose then ends with -1 when the other stream
     * completes.
     */
    public boolean failed;

    public MediaComposer(Context context, ComposeConfig config, @Nullable ComposeCallback callback) {
        this.context = context;
        this.config = config;

        totalDuration = 0;
        for(ClipInfo clip : config.videoClips) {
            totalDuration += clip.getEndUs() - clip.getStartUs();
        }

        // Held through a WeakReference, so the composer does not keep the callback reachable. Once
        // it is collected, every notification is skipped.
        if(callback != null) {
            callbackRef = new WeakReference<>(callback);
        }

        // The muxer must exist before startSegment, because the threads built there are handed the
        // muxer reference at construction.
        createMuxer();
        startSegment(0, 0);
    }

    /**
     * Left empty; percent progress comes only from onVideoProgress.
     */
    @Override
    public void onProgress(long endUs) {

    }

    /**
     * The duration passed to onFinish is in microseconds, or -1 when composing failed. onProgress
     * receives a percentage of totalDuration.
     */
    public interface ComposeCallback {
        void onStart();

        void onFinish(ArrayList<String> outPath, String outputPath, long totolDuration);

        void onProgress(int progress);
    }

    @Override
    public void onVideoProgress(long endUs) {
        if (callbackRef != null && callbackRef.get() != null) {
            // Multiplies before dividing to keep integer precision, in long to avoid overflow
            // before the cast. For example, endUs 4,500,000 over a total of 10,000,000 gives
            // 450,000,000 / 10,000,000 = 45.
            int progress = (int) ((endUs * 100) / totalDuration);
            callbackRef.get().onProgress(progress);
        }

    }

    @Override
    public synchronized void onComplete(long endUs) {
        // Audio completion callback. It is synchronized with onVideoComplete, so the two never
        // interleave their checks of the shared flags.
        MediaComposeConstant.audioFinished = true;

        // A failure, like a success, finishes only once the other stream has completed too, so
        // the muxer is not released under a running thread; a video thread still waiting for
        // audio is let go so it can run out.
        if (endUs == -1) { // 音频合成失败
            failed = true;
            MediaComposeConstant.nextSegmentReady = true;
        }
        if (failed) {
            if (MediaComposeConstant.videoFinished) {
                finish(-1);
            }
            return;
        }

        // mode 0：视频、音频按片段同步推进
        if (config.mode == 0) {
            if (MediaComposeConstant.videoFinished) {
                // Reached only by whichever stream completes second; the first one sets its flag
                // and returns.
                segmentCount++;
                // Ends after max(video count, audio count) segments. For a segment index with no
                // clip on one side, that side's flag is preset to finished.
                if (segmentCount >= Math.max(config.videoClips.size(), config.audioClips.size())) {
                    finish(seqAudioUs + endUs);
                } else {
                    // Reset so the new segment's video thread waits again until the flag is set.
                    MediaComposeConstant.nextSegmentReady = false;
                    seqAudioUs += endUs;
                    startSegment(segmentCount, seqAudioUs);
                    startThreads();
                }
            }
        } else {
            // Audio clips are laid end to end independently of video. Finishing needs both indexes
            // past their lists, so whichever stream ends last triggers it.
            audioIndex++;
            if (audioIndex >= config.audioClips.size()) {
                if (videoIndex >= config.videoClips.size()) {
                    // Reports the audio side's length: its accumulated offset plus the last clip's
                    // end.
                    finish(audioUs + endUs);
                }
            } else {
                audioUs += endUs;
                // startAudioSegment builds a new thread object for the clip, and it is started
                // just below.
                startAudioSegment(audioIndex, audioUs);
                if (audioThread != null) {
                    audioThread.start();
                }
            }
        }
    }

    @Override
    public synchronized void onVideoComplete(long endUs) {
        // Mirrors onComplete for the video stream, using the same shared flags and counters.
        MediaComposeConstant.videoFinished = true;

        if(endUs == -1) { // 视频合成失败
            failed = true;
        }
        if(failed) {
            if(MediaComposeConstant.audioFinished) {
                finish(-1);
            }
            return;
        }

        if(config.mode == 0) {
            if(MediaComposeConstant.audioFinished) {
                segmentCount++;
                if(segmentCount >= Math.max(config.videoClips.size(), config.audioClips.size())) {
                    finish(seqAudioUs + endUs);
                } else {
                    MediaComposeConstant.nextSegmentReady = false;
                    seqAudioUs += endUs;
                    startSegment(segmentCount, seqAudioUs);
                    startThreads();
                }
            }
        } else {
            videoIndex++;
            if(videoIndex >= config.videoClips.size()) {
                if(audioIndex >= config.audioClips.size()) {
                    // Here the reported duration is the video side's accumulated offset plus its
                    // last clip's end.
                    finish(videoUs + endUs);
                }
            } else {
                videoUs += endUs;
                startVideoSegment(videoIndex, videoUs);
                if(videoThread != null) {
                    videoThread.start();
                }
            }
        }
    }

    public final void startAudioSegment(int index, long startUs) {

        // In mode 0 the index is a segment number matched against each clip's getIndex().
        // Otherwise it is a list position, checked against the list size.
        if (config.mode == 0 || index < config.audioClips.size()) {
            boolean enable = false;
            ClipInfo audioClip = null;
            if (config.mode == 0) {
                // The loop has no break, so if several clips share the index, the last one is
                // used.
                for (ClipInfo clip : config.audioClips) {
                    if (index == clip.getIndex()) {
                        enable = true;
                        audioClip = clip;
                    }
                }
            } else {
                enable = true;
                audioClip = config.audioClips.get(index);
            }

            if (enable) {
                MediaComposeConstant.audioFinished = false;

                long audioStartTimeUs = audioClip.getStartUs();
                // The start stays in microseconds but the duration is passed in milliseconds. For
                // example, start 2,000,000 and end 5,000,000 give 3,000 ms.
                long audioDurationMs = (audioClip.getEndUs() - audioStartTimeUs) / 1000;
                audioThread = new AudioComposeThread(context, audioStartTimeUs, audioDurationMs,
                        muxer, config.mode, audioClip, startUs, this);
            } else {
                // With no audio for this segment the flag is preset, so the video completion alone
                // can close the segment.
                MediaComposeConstant.audioFinished = true;
            }
        } else {
            MediaComposeConstant.audioFinished = true;
        }
    }


    public final void createMuxer() {
        try {
            if (config.forImport) {
                // The file-descriptor MediaMuxer constructor exists only from API 26. Below that,
                // or without a descriptor, the output path is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config.outputFd != null) {
                    muxer = new MediaMuxer(config.outputFd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } else {
                    muxer = new MediaMuxer(config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }

            } else {
                muxer = new MediaMuxer(config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }

            // Must be set before muxer.start(). If construction failed, muxer stays null and
            // start() finishes with -1.
            muxer.setOrientationHint(0);
        } catch (IOException e) {
            // The failure is only logged; start() detects the null muxer and finishes with -1.
            LogUtils.error(TAG, "初始化视频文件写入对象失败：" + config.outputPath);
        }
    }

    public final void startSegment(int index, long startUs) {
        // Video is prepared before audio. Neither thread runs until startThreads.
        startVideoSegment(index, startUs);
        startAudioSegment(index, startUs);
    }

    public final void startVideoSegment(int index, long startUs) {
        if (config.mode == 0 || index < config.videoClips.size()) {
            boolean enable = false;
            ClipInfo videoClip = null;
            if (config.mode == 0) {
                for (ClipInfo clip : config.videoClips) {
                    if (index == clip.getIndex()) {
                        enable = true;
                        videoClip = clip;
                    }
                }
            } else {
                enable = true;
                videoClip = config.videoClips.get(index);
            }

            if (enable) {
                MediaComposeConstant.videoFinished = false;
                // Each segment gets a new thread object bound to the same muxer, with the
                // segment's output offset startUs.
                videoThread = new VideoComposeThread(context, muxer, videoClip, startUs, this);
            } else {
                MediaComposeConstant.videoFinished = true;
            }
        } else {
            MediaComposeConstant.videoFinished = true;
        }
    }

    public final void finish(long durationUs) {
        // Drops the thread references; the threads themselves are not stopped here.
        videoThread = null;
        audioThread = null;

        releaseMuxer();

        if (callbackRef != null && callbackRef.get() != null) {
            // durationUs is -1 on failure. The source and output paths come straight from the
            // config.
            callbackRef.get().onFinish(config.sourcePaths, config.outputPath, durationUs);
        }
    }


    public final void addAudioTrack() {
        MediaFormat format = null;
        // Opens every audio clip but keeps only the first audio format found, so all clips share
        // one audio track.
        for (ClipInfo clip : config.audioClips) {
            MediaExtractor mediaExtractor = new MediaExtractor();
            // Clips with a Uri open through the ContentResolver; clips without one are read as app
            // assets by path.
            if(clip.getUri() != null) {
                try {
                    mediaExtractor.setDataSource(context, clip.getUri(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "视频资源路径出错");
                }
            }else {
                try {
                    AssetFileDescriptor afd= context.getAssets().openFd(clip.getPath());
                    mediaExtractor.setDataSource(afd);
                    afd.close();
                } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                    Log.d(TAG, "视频资源路径出错");
                }
            }

            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (!mime.startsWith("audio")) {
                    continue;
                } else {
                    Log.d(TAG, "trackCount i = " + i);
                }

                if (format == null) {
                    format = trackFormat;
                }
                // Stops at the first audio track of each file.
                break;

            }
            mediaExtractor.release();
        }

        if (format != null) {
            try {
                // The index is stored in MediaComposeConstant for use outside this class. If
                // addTrack throws, the previous value stays.
                MediaComposeConstant.audioTrackIndex = muxer.addTrack(format);
                Log.d(TAG, "MediaComposeConstant.audioTrackIndex = " + MediaComposeConstant.audioTrackIndex);

            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The video track format comes from the first video clip only. Below Q the path is turned into
     * a Uri through DocumentFile from a File.
     */
    public final void addVideoTrack() {
        // get(0) requires at least one video clip.
        String inputFile = config.videoClips.get(0).getPath();

        Uri uri;
        if (config.forImport) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = Uri.parse(inputFile);
            } else {
                uri = androidx.documentfile.provider.DocumentFile.fromFile(new File(inputFile)).getUri();
            }
        } else {
            uri = Uri.parse(inputFile);
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(context, uri, null);
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            Log.d(TAG, "视频资源路径出错");
        }


        int trackCount = mediaExtractor.getTrackCount();
        MediaFormat format = null;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            // Only the first track whose MIME type starts with "video" is used.
            if (mime.startsWith("video")) {
                format = trackFormat;
                break;
            }
        }
        mediaExtractor.release();

        if (format != null) {
            try {
                MediaComposeConstant.videoTrackIndex = muxer.addTrack(format);
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    public void start() {

        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onStart();
        }

        // onStart has already fired, so a failed muxer still produces onStart followed by
        // onFinish(-1).
        if (muxer == null) {
            finish(-1);
            return;
        }

        MediaComposeConstant.nextSegmentReady = false;
        // Each flag reflects whether the constructor prepared a thread for segment 0. A stream
        // without a thread counts as done from the outset.
        MediaComposeConstant.videoFinished = videoThread == null;
        MediaComposeConstant.audioFinished = audioThread == null;

        segmentCount = 0;
        videoIndex = 0;
        audioIndex = 0;
        seqAudioUs = 0;
        videoUs = 0;
        audioUs = 0;

        // Every track must be added before muxer.start(), because MediaMuxer rejects addTrack once
        // it has started.
        addVideoTrack();
        addAudioTrack();
        if (muxer != null) {
            muxer.start();
        }

        // The threads launch only after the muxer has started, since writing samples needs a
        // started muxer.
        startThreads();
    }

    public void composeMuted(boolean muted) {

        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onStart();
        }

        if (muted) {
            // Bypasses MediaMuxer and the threads. The FFmpeg inputs are built from the first
            // audio clip's file name under the app's external files directory.
            String outFile = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "AOCHUAN" + File.separator + "composeMuteVideo.mp4";
            ClipInfo deleteclip = config.audioClips.get(0);
            String deletePath = deleteclip.getUri() != null ? deleteclip.getUri().getPath() : deleteclip.getPath();
            int lastIndexName = deletePath.lastIndexOf(File.separator);
            // Keeps the part after the last separator, so /a/b/track.mp3 gives track.mp3.
            String videoName = deletePath.substring(lastIndexName + 1, deletePath.length());
            String fileAudioPath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "AOCHUAN" + File.separator + videoName;
            int startTime = (int) deleteclip.getStartUs();
            int endTime = (int) deleteclip.getEndUs();
            // Start and length are whole seconds by integer division. For example, start 2,500,000
            // and end 9,000,000 us give "2" and "6".
            String timeStart = startTime / 1000000 + "";
            String delayTime = (endTime - startTime) / 1000000 + "";
            String cmd = FfmpegCommand.build(outFile, fileAudioPath, config.outputPath, timeStart, delayTime);
            // Runs asynchronously. onFinish is called only on exit code 0, with the clip length in
            // microseconds, and nothing is reported for other codes.
            FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                @Override
                public void apply(long taskId, int code) {
                    if (code == 0) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onFinish(config.sourcePaths, config.outputPath, endTime - startTime);
                        }
                    }
                }
            });
        } else {
            context.getExternalFilesDir("").getAbsolutePath();

        }

    }

    public final void startThreads() {
        if (videoThread != null) {
            videoThread.start();
        }

        if (audioThread != null) {
            audioThread.start();
        } else {
            // Without an audio thread the flag is set at once, so the video thread has nothing to
            // wait for.
            MediaComposeConstant.nextSegmentReady = true;
        }
    }

    public final void releaseMuxer() {
        if (muxer == null) {
            return;
        }
        try {
            // stop() must come before release() to finalize the MP4. If stop() throws
            // IllegalStateException, it is printed and the muxer field keeps its reference.
            muxer.stop();
            muxer.release();
            muxer = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
