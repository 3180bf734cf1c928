/*
 * Joins video and audio segments into one MP4 by driving a MediaMuxer with one video and one audio
 * compose thread at a time. The constructor sums the video segment durations, opens the muxer and
 * builds the threads for segment 0; start() then resets counters, adds one video and one audio
 * track, starts the muxer and launches those threads. Each thread's completion callback either
 * builds and starts the next segment's thread or calls finish, which stops the muxer and reports
 * to the listener. In VIDEO_FIRST mode both tracks advance together by segment index; in any other
 * mode each track chains its own segments. Static flags in AppConfig carry busy and done state
 * between the callbacks.
 */
package app.compose;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.buffer.LogUtils;
import app.config.AppConfig;
import app.config.ComposeConfig;
import app.media.MediaMerger;
import app.params.ComposeParams;

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.compose.thread.AudioComposeThread;
import com.pelrono.medialibrary.compose.thread.VideoComposeThread;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>描述：视频合成</p>
 */
public class VideoComposer implements VideoComposeThread.ComposeCallback, AudioComposeThread.ComposeCallback {
    public final static String TAG = "a";
    /**
     * Held weakly so the composer doesn't keep the listener alive; every use checks get() for
     * null.
     */
    public WeakReference<ComposeListener> listenerRef;
    public Context context;
    /**
     * segmentIndex is used only in VIDEO_FIRST mode, where both tracks advance together;
     * videoIndex and audioIndex count segments separately in the other mode.
     */
    public int segmentIndex = 0;
    public int videoIndex = 0;
    public int audioIndex = 0;
    public VideoComposeThread videoThread;
    public AudioComposeThread audioThread;
    public MediaMuxer muxer;
    /**
     * Output offsets in microseconds: sharedTimeUs sums finished segment lengths in VIDEO_FIRST
     * mode, videoTimeUs and audioTimeUs per track otherwise, and each new thread starts writing at
     * its offset.
     */
    public long sharedTimeUs = 0L;
    public long videoTimeUs = 0L;
    public long audioTimeUs = 0L;

    public ComposeConfig config;

    /**
     * Sum of end minus start over the video segments only, used as the 100% mark for progress;
     * segments 0–2 s and 1–4 s give 5,000,000 µs.
     */
    public long totalDurationUs;

    /**
     * Set by the first track that fails; the compose then ends with -1 when the other track
     * completes.
     */
    public boolean failed;


    /***
     * @param listener 合成开始、结束及进度的回调，可为 null
     */
	public VideoComposer(Context context, ComposeConfig config, @Nullable ComposeListener listener) {
        this.context = context;
        this.config = config;
        //计算总时长时间
        totalDurationUs = 0l;
        for (ComposeParams param : config.videoSegments){
			totalDurationUs += (param.getEndTimeUs() - param.getStartTimeUs());
		}
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
        // The muxer must exist before segment 0's threads are built because they receive it; those
        // threads are created here but only started by start().
        initMuxer();
        startSegment(0, 0);
	}

    // 视频分片任务合成完毕后回调此方法
    @Override
    public synchronized void onVideoComplete(long lastTimeUs) {
        // Both completion callbacks are synchronized on this composer, so the done flags, indices
        // and offsets change under one lock.
        AppConfig.videoDone = true;
        // -1 signals a failed segment and ends the whole compose, once audio has completed too,
        // so the muxer is not stopped under a running audio thread.
        if (lastTimeUs == -1) {
            failed = true;
        }
        // Once either track has failed, whichever track completes last calls finish(-1); the
        // earlier one just returns.
        if (failed) {
            if (AppConfig.audioDone) {
                finish(-1);
            }
            return;
        }
        //如果当前合成模式是VideoFirst，继续合成下一个视频分片
        if (config.mode == VIDEO_FIRST) {
            // The segment advances only when both tracks are idle, so whichever callback fires
            // second does it, once per segment.
            if (AppConfig.audioDone) {
                //当前合成的是最后一个视频片段，结束合成任务
                if (++segmentIndex >= Math.max(config.videoSegments.size(), config.audioSegments.size())) {
                    // If earlier segments summed to 2,000,000 µs and this one reports 3,000,000,
                    // finish gets 5,000,000.
                    finish(sharedTimeUs + lastTimeUs);
                } else {
                    // composing is cleared before the next pair of threads is built; startThreads
                    // sets it back to true when no audio thread runs.
                    AppConfig.composing = false;
                    sharedTimeUs += lastTimeUs;
                    startSegment(segmentIndex, sharedTimeUs);
                    startThreads();
                }
            }
        } else {
            // The compose ends here only if this was the last video segment and audio has already
            // passed its last one; otherwise the audio callback ends it and reports the audio
            // chain's total.
            if (++videoIndex >= config.videoSegments.size()) {
                if (audioIndex >= config.audioSegments.size()) {
                    finish(videoTimeUs + lastTimeUs);
                }
            } else {
                videoTimeUs += lastTimeUs;
                //运行下个音频或者视频
                startVideoThread(videoIndex, videoTimeUs);
                if (videoThread != null) videoThread.start();
            }
        }
    }

    // 视频分片任务合成数据写出时回调此方法，通知外部最新的合成进度
    @Override
    public void onVideoProgress(long presentationTimeUs) {
        if (listenerRef != null && listenerRef.get() != null) {
            // Percent of the total video duration: 1,250,000 µs of 5,000,000 gives 25; multiplying
            // before dividing keeps the integer result exact.
            int progress = (int) (presentationTimeUs * 100 / totalDurationUs);
            listenerRef.get().onProgress(progress);
        }
    }

    /**
     * Mode value for lockstep composing; any other config.mode makes the two tracks chain their
     * segments independently.
     */
    private static final int VIDEO_FIRST = 0;

    /**
     * Audio progress is ignored, so the listener's progress follows video timestamps only.
     */
    @Override
    public void onProgress(long presentationTimeUs) {

    }

    @Override
    public synchronized void onComplete(long lastTimeUs) {
        AppConfig.audioDone = true;
        // Like a video failure, this waits for video to complete; a video thread still waiting
        // for audio is let go so it can run out.
        if (lastTimeUs == -1) {
            failed = true;
            AppConfig.composing = true;
        }
        if (failed) {
            if (AppConfig.videoDone) {
                finish(-1);
            }
            return;
        }
        // Mirrors the video callback: whichever track completes second advances the segment or
        // finishes.
        if (config.mode == VIDEO_FIRST) {
            if (AppConfig.videoDone) {
                //当前合成的是最后一个视频片段，结束合成任务
                if (++segmentIndex >= Math.max(config.videoSegments.size(), config.audioSegments.size())) {
                    finish(sharedTimeUs + lastTimeUs);
                } else {
                    AppConfig.composing = false;
                    sharedTimeUs += lastTimeUs;
                    startSegment(segmentIndex, sharedTimeUs);
                    startThreads();
                }
            }
        } else {
            if (++audioIndex >= config.audioSegments.size()) {
                if (videoIndex >= config.videoSegments.size()) {
                    finish(audioTimeUs + lastTimeUs);
                }
            } else {
                // In this mode audio offsets accumulate apart from the video ones.
                audioTimeUs += lastTimeUs;
                //运行下个音频或者视频
                startAudioThread(audioIndex, audioTimeUs);
                if (audioThread != null) audioThread.start();
            }
        }
    }

    /**
     * With scoped storage on Android 8.0 or later an alternatePath is used if set, otherwise the
     * muxer writes to outputPath; finish still reports outputPath to the listener.
     */
    public final void initMuxer() {
        try {
            if (config.scopedStorage) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config.alternatePath != null) {
                        muxer = new MediaMuxer(config.alternatePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }else {
                    muxer = new MediaMuxer(config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
            } else {
				muxer = new MediaMuxer(config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			}
			// A hint of 0 writes no rotation into the MP4, so frames play as stored.
			muxer.setOrientationHint(0);
        } catch (IOException e) {
            // On failure the muxer stays null, and start() then reports a failed compose.
            LogUtils.error(TAG, "初始化视频文件写入对象失败：" + config.outputPath);
        }
    }

    /**
     * Builds, but does not start, the video and audio threads for one segment index, both
     * beginning at the same output offset.
     */
    public final void startSegment(int index, long shareTimeUs) {
        startVideoThread(index, shareTimeUs);
        startAudioThread(index, shareTimeUs);
    }



	public final void startVideoThread(int index, long startTimeUs) {
        // An index past the list leaves no thread and marks video done, which lets the audio
        // callback advance or finish alone.
        if (index < config.videoSegments.size()) {
            // 视频先合成模式下，仅当有片段的索引与 index 相同时才创建线程
            boolean shouldStartSegment;
            if (config.mode == VIDEO_FIRST) {
                shouldStartSegment = false;
                for (ComposeParams composeParams : config.videoSegments) {
                    // The check reads each segment's own index field, but the thread is built from
                    // the list entry at position index, so list order and index fields must agree.
                    if (index == composeParams.getIndex()) {
                        shouldStartSegment = true;
                    }
                }
            } else {
                shouldStartSegment = true;
            }
            if (shouldStartSegment) {
                // Cleared before the thread exists, so a completion of the other track sees video
                // as still busy.
                AppConfig.videoDone = false;
                videoThread = new VideoComposeThread(context, muxer, config.videoSegments.get(index), startTimeUs, this);
			} else {
				videoThread = null;
				AppConfig.videoDone = true;
			}
		} else {
			videoThread = null;
			AppConfig.videoDone = true;
		}
	}

    /***
     * 回调合成结果
     * @param lastTimeUs 当前合成时长，合成未成功完成时值为-1
     */
    public final void finish(long lastTimeUs) {
        // The listener is called only after the muxer is stopped and released, so the output file
        // is closed when onFinish runs.
        videoThread = null;
        audioThread = null;
        stopMuxer();
        if (listenerRef != null && listenerRef.get() != null) {
            ComposeListener listener = listenerRef.get();
            listener.onFinish(config.resultPaths, config.outputPath, lastTimeUs);
        }
    }

    public final void addVideoTrack() {
        MediaFormat videoFormat = null;
        // Only the first video segment's format becomes the video track, so all video segments
        // must share it; with scoped storage below Android 10 the path is wrapped as a file Uri,
        // otherwise it is parsed as a Uri string.
        String videoPath = config.videoSegments.get(0).getPath();
        Uri videoUri;
        if (config.scopedStorage) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                videoUri = androidx.documentfile.provider.DocumentFile.fromFile(new File(videoPath)).getUri();
            } else {
                videoUri = Uri.parse(videoPath);
            }
        } else {
            videoUri = Uri.parse(videoPath);
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context,videoUri,null);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            Log.d(TAG,"视频资源路径出错");
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The first track whose MIME type starts with video is taken.
            if (mime.startsWith("video")) {
                videoFormat = format;
                break;
            }
        }
        extractor.release();
		if (videoFormat != null) {
            try {
                // Stores the muxer's track index in AppConfig.
                AppConfig.videoTrackIndex = muxer.addTrack(videoFormat);
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
		}
    }

    public final void addAudioTrack() {
        MediaFormat mediaFormat = null;
        // Each audio segment is opened, but only the first audio format found across all of them
        // becomes the single audio track.
        for (ComposeParams composeParams : config.audioSegments) {
            MediaExtractor mediaExtractor = new MediaExtractor();
            // Segments with a Uri are read through the content resolver; the rest are opened as
            // asset paths.
            if (composeParams.getUri() != null) {
                try {
                    mediaExtractor.setDataSource(context, composeParams.getUri(), null);
                }catch (IOException e){
                    e.printStackTrace();
                    Log.d(TAG,"视频资源路径出错");
                }
            }else {
                try {
                    AssetFileDescriptor afd = context.getAssets().openFd(composeParams.getPath());
                    mediaExtractor.setDataSource(afd);
                    afd.close();
                } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                    Log.d(TAG,"视频资源路径出错");
                }
            }
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    Log.d(TAG,"trackCount i = "+i);
                    // 只保留找到的第一个音轨格式
                    if (mediaFormat == null) {
                        mediaFormat = format;
                    }
                    break;
                }
            }
            mediaExtractor.release();
        }
        if (mediaFormat != null) {
            try {
                AppConfig.audioTrackIndex = muxer.addTrack(mediaFormat);
                Log.d(TAG,"MediaComposeConstant.audioTrackIndex = " + AppConfig.audioTrackIndex);
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public final void startAudioThread(int index, long startTimeUs) {
        if (index < config.audioSegments.size()) {
            boolean shouldStartSegment;
            // 视频先合成模式下，仅当有片段的索引与 index 相同时才创建线程
            if (config.mode == VIDEO_FIRST) {
                shouldStartSegment = false;
                for (ComposeParams composeParams : config.audioSegments) {
                    if (index == composeParams.getIndex()) {
                        shouldStartSegment = true;
                    }
                }
            } else {
                shouldStartSegment = true;
            }
            if (shouldStartSegment) {
                AppConfig.audioDone = false;
                // Converts the segment's microsecond span to milliseconds; 1,500,000 to 4,000,000
                // µs gives 2500 ms.
                long segStartUs = config.audioSegments.get(index).getStartTimeUs();
                long durationMs = ((config.audioSegments.get(index).getEndTimeUs() - segStartUs) / 1000);
                audioThread = new AudioComposeThread(context, segStartUs, durationMs, muxer, config.mode, config.audioSegments.get(index), startTimeUs, this);
            } else {
                audioThread = null;
                AppConfig.audioDone = true;
            }
        } else {
            audioThread = null;
            AppConfig.audioDone = true;
        }
    }

	/**
	 * Must follow the constructor, which already built the first segment's threads; tracks are
	 * added before muxer.start() because MediaMuxer rejects addTrack afterwards.
	 */
	public void start() {
		if (listenerRef != null && listenerRef.get() != null) {
			ComposeListener listener = listenerRef.get();
			listener.onStart();
		}
		//合成开始前，先重置标志位以及各种时间计算的参数
		AppConfig.composing = false;
		AppConfig.videoDone = false;
		AppConfig.audioDone = false;
		segmentIndex = 0;
		videoIndex = 0;
		audioIndex = 0;
		sharedTimeUs = 0L;
		videoTimeUs = 0L;
		audioTimeUs = 0L;
		// A muxer that failed to open ends the run at once with -1, right after onStart.
		if (muxer == null) {
			finish(-1);
			return;
		}
		addVideoTrack();
		addAudioTrack();
		if (muxer != null) muxer.start();
		startThreads();
	}

	/***
	 * @param mixAudio true 时把第一段音频与静音视频合成到输出路径
	 */
    public void finishCompose(boolean mixAudio) {
        if (listenerRef != null && listenerRef.get() != null) {
            ComposeListener listener = listenerRef.get();
            listener.onStart();
        }
        // Merges the first audio segment, trimmed, onto the mute video in a fixed folder of the
        // app's external files and writes to outputPath; no onFinish is sent from this method.
        if (mixAudio) {
            String composeMuteVideoPath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "LUMIVO" + File.separator + "composeMuteVideo.mp4";
            ComposeParams audioParams = config.audioSegments.get(0);
            // audio文件名称
            String inputFileName = audioParams.getUri() != null ? audioParams.getUri().getPath() : audioParams.getPath();
            // Keeps only the file name after the last separator, and the audio is then looked for
            // under that name in the same fixed folder.
            inputFileName = inputFileName.substring(inputFileName.lastIndexOf(File.separator) + 1, inputFileName.length());
            // 音频输入路径
            String inputFilePath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "LUMIVO" + File.separator + inputFileName;
            // Times go to MediaMerger as whole seconds in text; 2,500,000 to 7,900,000 µs gives
            // start 2 and duration 5.
            int startTime = (int) audioParams.getStartTimeUs();
            int endTime = (int) audioParams.getEndTimeUs();
            // 开始时间
            String startT = "";
            startT += "";
            startT += (startTime / 1000000);
            // 时长
            String dur = "";
            dur += "";
            dur += ((endTime - startTime) / 1000000);
            MediaMerger.mergeAudio(composeMuteVideoPath, inputFilePath, config.outputPath, startT, dur);
        } else {
            String inufile = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "LUMIVO" + File.separator + "composeMuteVideo.mp4";
        }
    }


	public final void startThreads() {
		// Only non-null threads start, so a track with no segment at this index stays idle;
		// composing is set true when no audio thread runs.
		if (videoThread != null) {
			videoThread.start();
		}
		if (audioThread != null) {
			audioThread.start();
		} else {
			AppConfig.composing = true;
		}
	}

	public final void stopMuxer() {
		try {
			// Nulling the muxer after release makes a second finish return early here; an
			// IllegalStateException from stop is logged and leaves the field set.
			if (muxer == null) return;
			muxer.stop();
			muxer.release();
			muxer = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public interface ComposeListener {
		void onStart();

		/**
		 * Gets the configured result paths, the output path and the total length in microseconds,
		 * or -1 after a failure.
		 */
		void onFinish(ArrayList<String> resultFiles, String outPutFile, long lastTimeUsUs);

		void onProgress(int progress);
	}
}
