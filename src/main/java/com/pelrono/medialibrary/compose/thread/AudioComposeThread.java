/*
 * Copies one clip's compressed audio samples, without decoding, from a MediaExtractor into a
 * MediaMuxer shared with other threads, moving each timestamp onto the output timeline. run picks
 * the source: a ClipInfo Uri goes to extractFromUri, otherwise the asset path is opened as an
 * AssetFileDescriptor for extractFromDescriptor. Both paths copy only samples from startTimeUs up
 * to startTimeUs plus durationMs (no end bound when durationMs is -1) and report through
 * AudioComposeCallback. Writing the first kept sample sets the static
 * MediaComposeConstant.nextSegmentReady flag that VideoComposeThread waits on before it writes.
 */
package com.pelrono.medialibrary.compose.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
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
 * Class AudioComposeThread
 * 音频合成线程
 */
public class AudioComposeThread extends Thread{

    /**
     * Log tag, the simple class name.
     */
    public static final String TAG = AudioComposeThread.class.getSimpleName();
    /**
     * Clip to read; run returns without any callback when this is null.
     */
    public ClipInfo source;//音频信息
    public MediaMuxer muxer; //混合器
    public int outputTrackIndex;//索引

    /**
     * Output-timeline time, in microseconds, at which the sample at startTimeUs lands.
     */
    public long presentationOffsetUs;
    public AudioComposeCallback callback;//合成音频的回调
    public Context context;//上下文
    /**
     * Microseconds into the source track where copying begins; earlier samples are read but not
     * written.
     */
    public long startTimeUs;//开始时间
    /**
     * Milliseconds to copy after startTimeUs; -1 means copy to the end of the track.
     */
    public long durationMs;//持续时长

    /**
     * The presentationTimeUs argument is stored as presentationOffsetUs.
     */
    public AudioComposeThread(Context context, long startTimeUs, long durationMs, MediaMuxer muxer, int outputTrackIndex, ClipInfo source, long presentationTimeUs, AudioComposeCallback audioComposeCallback) {
        this.context = context;
        this.startTimeUs = startTimeUs;
        this.durationMs = durationMs;
        this.muxer = muxer;
        this.outputTrackIndex = outputTrackIndex;
        this.source = source;
        this.presentationOffsetUs = presentationTimeUs;
        this.callback = audioComposeCallback;
        Log.d(TAG,"mPresentationTimeUs = "+presentationOffsetUs);
    }

    /**
     * Copies from an asset descriptor the caller owns; run closes afd after this returns.
     */
    @SuppressLint("WrongConstant")
    public final void extractFromDescriptor(AssetFileDescriptor afd){
        //音频提取器初始化
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(afd);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG,"视频资源路径出错");
        }

        //音频轨道
        MediaFormat audioFormat = null;
        //音频持续时长
        long audioDuration = 0;
        //音频索引
        int audioIndex = 0;
        //获取轨道总数
        int trackCount = mediaExtractor.getTrackCount();
        // The scan never breaks, so with several audio tracks the last one is used.
        for (int i = 0; i<trackCount; i++){
            //通过索引获取轨道信息
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            //从mime值判断是音频轨道
            if(format.getString(MediaFormat.KEY_MIME).startsWith("audio")){
                //赋值过程为寻找正确的音频轨道
                audioFormat= format;
                //该轨道的持续时长
                audioDuration = format.getLong(MediaFormat.KEY_DURATION);
                Log.d(TAG,"audioDuration = "+audioDuration);
                //记录索引
                audioIndex = i;
            }
        }
        // With no audio track nothing is written and onComplete gets 0, the initial audioDuration.
        if(audioFormat==null){//未找到音频轨道
            //释放提取器
            mediaExtractor.release();
            //回调合成完成
            if(callback!=null){
                callback.onComplete(audioDuration);
            }
            return;
        }
        try {
            // Samples go to the shared muxer track index held in MediaComposeConstant.
            int mMuxerAudioTrackIndex = MediaComposeConstant.audioTrackIndex;//音频轨道索引
            // One BufferInfo is reused for every written sample.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();//基本信息
            info.presentationTimeUs = 0;//时间为0

            //选择轨道
            mediaExtractor.selectTrack(audioIndex);
            //获取标志位
            int flags = mediaExtractor.getSampleFlags();
            //按最大输入大小分配缓冲区
            ByteBuffer buffer = ByteBuffer.allocate(audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            while (true){
                // Fills buffer from offset 0; returns -1 once the selected track has no more
                // samples.
                int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                if(sampleSize==-1){//音频被读完了
                    break;
                }

                // A durationMs of -1 turns off the end bound, so copying runs to the end of the
                // track.
                if(durationMs!=-1){
                    //获取当前位置
                    long sampleTimeUs = mediaExtractor.getSampleTime();
                    // Example: startTimeUs 2,000,000 and durationMs 3000 stop at the first sample
                    // at or after 5,000,000 µs.
                    if(sampleTimeUs>= startTimeUs + durationMs*1000){
                        break;
                    }
                }

                // Setting nextSegmentReady releases the video thread, which polls this flag before
                // writing anything.
                if(mediaExtractor.getSampleTime()>= startTimeUs){
                    MediaComposeConstant.nextSegmentReady = true;
                    info.offset = 0;//偏移
                    info.size = sampleSize;//采样大小
                    info.flags = flags;//标记
                    // Example: offset 10,000,000, startTimeUs 2,000,000 and a sample at 2,500,000
                    // give 10,500,000 µs.
                    info.presentationTimeUs = presentationOffsetUs + mediaExtractor.getSampleTime() - startTimeUs;
                    Log.d(TAG,"presentationTimeUs = "+info.presentationTimeUs);
                    //音频合成，写入样本
                    muxer.writeSampleData(mMuxerAudioTrackIndex, buffer, info);
                    // Progress is the output timestamp just written, not the source position.
                    if(callback!=null){
                        callback.onProgress(info.presentationTimeUs);
                    }
                }
                //移到下一个位置
                mediaExtractor.advance();
            }
            //释放提取器
            mediaExtractor.release();
            Log.d(TAG,"mp3 音频生成成功");
            //回调合成完成
            if(callback!=null){
                // Reports the whole track duration read from its format, even when only part of
                // the track was copied.
                callback.onComplete(audioDuration);
            }
        }catch (Exception e){
            // Any exception while copying releases the extractor and reports -1 through
            // onComplete, the failure value.
            e.printStackTrace();
            //释放提取器
            mediaExtractor.release();
            // Logs the descriptor's FileDescriptor, since this path has no Uri.
            Log.d(TAG,"videoUri.getPath() = "+afd.getFileDescriptor().toString());
            Log.d(TAG,"mp3 音频生成失败");
            if(callback!=null){
                Log.d(TAG,"视频合成完成回调");
                callback.onComplete(-1);
            }
        }
    }
    /**
     * Same copy as extractFromDescriptor, but opens the Uri through the context with no extra
     * headers, and its success callback reports the copied span instead of the full track
     * duration.
     */
    @SuppressLint("WrongConstant")
    public final void extractFromUri(Uri videoUri){
        //音频提取器初始化
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(this.context, videoUri, null);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"1 视频资源路径出错");
        }

        //音频轨道
        MediaFormat audioFormat = null;
        //音频持续时长
        long audioDuration = 0;
        //音频索引
        int audioIndex = 0;
        //获取轨道总数
        int trackCount = mediaExtractor.getTrackCount();
        // Like the descriptor path, the last audio track found wins.
        for (int i = 0; i<trackCount; i++){
            //通过索引获取轨道信息
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            //从mime值判断是音频轨道
            if(format.getString(MediaFormat.KEY_MIME).startsWith("audio")){
                //赋值过程为寻找正确的音频轨道
                audioFormat= format;
                Log.d(TAG,"1 trackCount i = "+i);
                //该轨道的持续时长
                audioDuration = format.getLong(MediaFormat.KEY_DURATION);
                Log.d(TAG,"1 audioDuration = "+audioDuration);
                //记录索引
                audioIndex = i;
            }
        }
        // No audio track: nothing written, onComplete gets 0.
        if(audioFormat==null){//未找到音频轨道
            //释放提取器
            mediaExtractor.release();
            //回调合成完成
            if(callback!=null){
                callback.onComplete(audioDuration);
            }
            return;
        }
        try {
            int mMuxerAudioTrackIndex = MediaComposeConstant.audioTrackIndex;//音频轨道索引
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();//基本信息
            info.presentationTimeUs = 0;//时间为0

            //选择轨道
            mediaExtractor.selectTrack(audioIndex);
            //获取标志位
            int flags = mediaExtractor.getSampleFlags();
            //按最大输入大小分配缓冲区
            ByteBuffer buffer = ByteBuffer.allocate(audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            while (true){
                int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                if(sampleSize==-1){//音频被读完了
                    break;
                }

                if(durationMs!=-1){
                    //获取当前位置
                    long sampleTimeUs = mediaExtractor.getSampleTime();
                    // Same end bound as the descriptor path: startTimeUs plus durationMs converted
                    // to microseconds.
                    if(sampleTimeUs>= startTimeUs + durationMs*1000){
                        break;
                    }
                }

                // Samples before startTimeUs are skipped; the first kept one releases the video
                // thread.
                if(mediaExtractor.getSampleTime()>= startTimeUs){
                    MediaComposeConstant.nextSegmentReady = true;
                    info.offset = 0;//偏移
                    info.size = sampleSize;//采样大小
                    info.flags = flags;//标记
                    info.presentationTimeUs = presentationOffsetUs + mediaExtractor.getSampleTime() - startTimeUs;
                    //音频合成，写入样本
                    muxer.writeSampleData(mMuxerAudioTrackIndex, buffer, info);
                    if(callback!=null){
                        callback.onProgress(info.presentationTimeUs);
                    }
                }
                //移到下一个位置
                mediaExtractor.advance();
            }
            //释放提取器
            mediaExtractor.release();
            Log.d(TAG,"1 mp3 音频生成成功");
            //回调合成完成
            if(callback!=null){
                // Reports durationMs converted to microseconds, e.g. 3000 becomes 3,000,000. With -1,
                // reports the track duration remaining after startTimeUs.
                callback.onComplete(durationMs!=-1 ? durationMs*1000 : audioDuration - startTimeUs);
            }
        }catch (Exception e){
            // On failure the extractor is released and onComplete receives -1.
            e.printStackTrace();
            //释放提取器
            mediaExtractor.release();
            Log.d(TAG,"1 videoUri.getPath() = "+videoUri.getPath());
            Log.d(TAG,"1 mp3 音频生成失败");
            if(callback!=null){
                Log.d(TAG,"视频合成完成回调");
                callback.onComplete(-1);
            }
        }
    }


    @Override
    public void run() {
        // Thread.run only calls a Runnable target, and none is passed by this constructor, so this
        // call does nothing.
        super.run();
        Log.d(TAG,"音频合成 - 合成线程开始");
        if(source==null){
            Log.d(TAG,"音频合成 - 合成线程结束 模型参数为空");
            return;
        }
        // A Uri takes precedence; the asset path is tried only when the Uri is null.
        if(source.getUri()==null) {
            Log.d(TAG,"音频合成 - 合成线程结束 模型参数 Uri 为空");
            if(source.getAssetPath()==null){
                Log.d(TAG,"视频合成 - 合成线程结束 模型参数 Uri 为空");
                return;
            }
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the package.
                AssetFileDescriptor afd = context.getAssets().openFd(source.getAssetPath());
                extractFromDescriptor(afd);
                // The descriptor is closed only after extraction has finished with it.
                afd.close();
            } catch (IOException e) {
                // An IOException from opening or closing the asset is only printed; no callback
                // fires in that case.
                e.printStackTrace();
            }
        }else {
            extractFromUri(source.getUri());
        }
    }

    /**
     * onProgress receives output timestamps in microseconds; onComplete receives microseconds, 0
     * when there is no audio track, or -1 on failure.
     */
    public  interface AudioComposeCallback{
        void onProgress(long presentationTimeUs);
        void onComplete(long time);
    }
}
