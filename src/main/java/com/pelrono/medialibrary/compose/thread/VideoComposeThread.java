/*
 * Copies a clip's first video track into a shared MediaMuxer without decoding, adding
 * presentationOffsetUs to each sample time. run parses the ClipInfo asset path as a Uri and passes
 * it to extractFromUri. The copy loop holds off until MediaComposeConstant.nextSegmentReady turns
 * true, which the audio thread sets when it writes its first sample. It then writes every sample
 * to the end of the track, reporting through VideoComposeCallback.
 */
package com.pelrono.medialibrary.compose.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.media.clip.ClipInfo;
import compose.MediaComposeConstant;

/**
 * Class VideoComposeThread
 * 视频合成线程
 */
public class VideoComposeThread extends Thread {
    /**
     * Log tag, the simple class name.
     */
    public static final String TAG = VideoComposeThread.class.getSimpleName();

    public Context context;//上下文
    public ClipInfo source;//视频剪辑信息
    public MediaMuxer muxer;//混合器
    /**
     * Added unchanged to every source sample time to place it on the output timeline.
     */
    public long presentationOffsetUs;//呈现时间
    public VideoComposeCallback callback;//合成视频的回调

    /**
     * The presentationTimeUs argument is stored as presentationOffsetUs.
     */
    public VideoComposeThread(Context context, MediaMuxer muxer, ClipInfo source, long presentationTimeUs, VideoComposeCallback videoComposeCallback) {
        this.context = context;
        this.muxer = muxer;
        this.source = source;
        this.presentationOffsetUs = presentationTimeUs;
        this.callback = videoComposeCallback;
    }

    /**
     * Copies the whole video track with no start or end trimming; the caller's muxer must already
     * be started.
     */
    @SuppressLint("WrongConstant")
    public final void extractFromUri(Uri videoUri) {
        //视频提取器初始化
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(this.context, videoUri, null);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"视频资源路径出错");
        }

        //视频轨道
        MediaFormat videoFormat = null;
        //视频持续时长
        long videoDuration = 0;
        //视频索引
        int videoIndex = 0;
        // When no track's MIME starts with video, videoFormat stays null, a later call throws, and
        // the catch reports -1.
        try {
            //获取轨道总数
            int trackCount = mediaExtractor.getTrackCount();
            // Stops at the first video track, unlike the audio thread, which keeps the last audio
            // track.
            for (int i = 0; i < trackCount; i++) {
                //通过索引获取轨道信息
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                //从mime值判断是视频轨道
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                    //赋值过程为寻找正确的视频轨道
                    videoFormat = format;
                    //该轨道的持续时长
                    videoDuration = format.getLong(MediaFormat.KEY_DURATION);
                    //记录索引
                    videoIndex = i;
                    //使用第一个视频轨道
                    break;
                }
            }
            // Writes go to the shared muxer track index held in MediaComposeConstant.
            int videoOutTrack = MediaComposeConstant.videoTrackIndex;
            // Logs the source track index, not the muxer output index.
            Log.d(TAG,"videoTrackIndex = "+videoIndex);
            //选择轨道
            mediaExtractor.selectTrack(videoIndex);
            //基本信息（偏移、大小）
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            //数据大小和容量
            ByteBuffer buffer = ByteBuffer.allocate(videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            // Polls every 10 ms until the audio thread sets nextSegmentReady. Video samples are
            // written only after audio writing has begun.
            while (true) {
                //等待音频开始写入
                if (MediaComposeConstant.nextSegmentReady) {
                    int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                    if (sampleSize == -1) {//视频被读完了
                        break;
                    }
                    info.offset = 0;
                    info.size = sampleSize;
                    info.flags = mediaExtractor.getSampleFlags();
                    // Example: a sample at 1,000,000 µs with an offset of 5,000,000 lands at
                    // 6,000,000; nothing is subtracted for a start time.
                    info.presentationTimeUs = presentationOffsetUs + mediaExtractor.getSampleTime();
                    // A sample the muxer rejects is only logged, and copying moves on to the next
                    // sample.
                    try {
                        muxer.writeSampleData(videoOutTrack, buffer, info);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                    //回调合成进度
                    if (callback != null) {
                        callback.onVideoProgress(info.presentationTimeUs);
                    }
                    mediaExtractor.advance();
                }else {
                    // An interrupt during this sleep falls through to the outer catch, which
                    // reports -1.
                    Thread.sleep(10);//睡眠10毫秒
                }
            }
            //释放视频提取器
            mediaExtractor.release();
            Log.d(TAG, "视频生成成功");
            // On success the callback gets the full track duration from its format.
            if (callback != null) {
                Log.d(TAG,"视频合成完成回调");
                //合成视频完成回调及设置视频时长
                callback.onVideoComplete(videoDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //释放视频提取器
            mediaExtractor.release();
            Log.d(TAG, "videoUri.getPath() = " + videoUri.getPath());
            Log.d(TAG, "视频生成失败：" + e.getMessage());
            if (callback != null) {
                Log.d(TAG,"视频合成完成回调");
                callback.onVideoComplete(-1);
            }
        }
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG, "视频合成 - 合成线程开始");
        if (this.source == null) {
            Log.d(TAG, "视频合成 - 合成线程结束 模型参数为空");
            return;
        }
        // Only the asset path is checked; ClipInfo's Uri is not consulted here.
        if (this.source.getAssetPath() == null) {
            Log.d(TAG, "视频合成 - 合成线程结束 模型参数 Uri 为空");
            return;
        }
        // The asset path is treated as a Uri string, so it must be in a form that Uri.parse and
        // setDataSource accept.
        Uri uri = Uri.parse(this.source.getAssetPath());
        extractFromUri(uri);
    }

    /**
     * onVideoProgress receives output times in microseconds. onVideoComplete receives the track
     * duration, or -1 on failure.
     */
    public interface VideoComposeCallback {
        void onVideoProgress(long presentationTimeUs);

        void onVideoComplete(long time);
    }
}
