/*
 * Splits a media file into audio and video outputs and reports progress to a listener held through
 * a weak reference. run() sends the source path and the audio target to FfmpegRunner, then reports
 * the outcome to the listener: on success it adds the source's audio duration, and on failure it
 * passes -1. The remaining public methods use MediaExtractor directly. They dump raw tracks with
 * ADTS framing, remux a single track into MPEG-4 with MediaMuxer, decode audio to a PCM file and
 * wrap it as WAV, or read a duration. Each helper opens its own extractor, keeps the last track
 * whose MIME type matches, and deletes any existing target file before writing.
 */
package com.pelrono.medialibrary.splitter.thread;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import androidx.annotation.Nullable;

import command.FFmpegCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;

import wav.WavConverter;

import watcher.MediaWatcher;

public class MediaSplitterThread extends Thread {
    public static final String TAG = MediaSplitterThread.class.getSimpleName();
    public String sourcePath;  // 源数据路径              是视频还是纯音频 ？
    /**
     * May be null, as the constructor allows, and its referent may already be collected, so every
     * callback first checks both the reference and get() before calling the listener.
     */
    public WeakReference<MediaWatcher.SplitterListener> listener;
    /**
     * run() never writes to this path; it only passes it to the listener, with null replaced by an
     * empty string.
     */
    public String targetVideoPath;
    public String targetAudioPath;

    public MediaSplitterThread(String sourcePath,
                               String targetVideoPath,
                               String targetAudioPath,
                               @Nullable WeakReference<MediaWatcher.SplitterListener> listener) {
        this.sourcePath = sourcePath;
        this.targetVideoPath = targetVideoPath;
        this.targetAudioPath = targetAudioPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG,"音视频分离 - 分离线程开始");

        if (listener != null && listener.get() != null) {
            listener.get().onStart();
        }

        // The command is built only from the source and the audio target, so the video target
        // plays no part in what FFmpeg produces here.
        FfmpegRunner.execute(FFmpegCommand.build(sourcePath,targetAudioPath), new FfmpegCallback() {
            @Override
            public void onResult(long executionId, int returnCode) {
                // On a non-zero return code the listener still gets onSplitFinished, with -1 as the
                // duration, so onStart is always matched.
                if(returnCode == 0){

                    // getAudioDuration returns KEY_DURATION in microseconds, and the division
                    // below turns it into milliseconds: 5,000,000 becomes 5000. A null or empty
                    // source makes it return -1, and -1 / 1000 in long division is 0, so that case
                    // reports 0 rather than -1.
                    long durationMs = getAudioDuration(sourcePath);
                    if (listener != null && listener.get() != null) {
                        // Null target paths are sent as empty strings, so the listener never
                        // receives null for either target.
                        listener.get().onSplitFinished(targetAudioPath == null ? "" : targetAudioPath,
                                targetVideoPath == null ? "" : targetVideoPath,
                                sourcePath,
                                durationMs / 1000);
                    }


                    Log.d(TAG, "mTargetAudioPath = " + targetAudioPath);
                    Log.d(TAG,"音视频分离 - 分离线程结束");
                } else if (listener != null && listener.get() != null) {
                    listener.get().onSplitFinished(targetAudioPath == null ? "" : targetAudioPath,
                            targetVideoPath == null ? "" : targetVideoPath,
                            sourcePath,
                            -1);
                }
            }
        });
    }


    /**
     * 分离音视频
     * @param path 源媒体文件路径
     * @param videoPath 分离的视频时目标保存路径
     * @param audioPath 分离的音频时目标保存路径
     */
    public final void separateAudioAndVideo(String path, String videoPath, String audioPath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            // 声明解码视频源的路径
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "视频资源路径出错");
        }
        // Starting from index 0 with null formats, the scan overwrites them on each match, so with
        // several video or audio tracks the last one of each kind wins.
        int trackCount = extractor.getTrackCount();

        int videoIndex = 0;
        int audioIndex = 0;
        MediaFormat videoFormat = null;
        MediaFormat audioFormat = null;

        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video")) {

                videoIndex = i;
                videoFormat = trackFormat;

                Log.d(TAG, "video format start --- ");
                Log.d(TAG, "video format --> \r\n" + trackFormat.toString());
                Log.d(TAG, "video format end --- ");
            }
            else if (mime.startsWith("audio")) {

                audioIndex = i;
                audioFormat = trackFormat;

                Log.d(TAG, "audio format start --- ");
                Log.d(TAG, "audio format --> \r\n" + trackFormat.toString());
                Log.d(TAG, "audio format end --- ");

            }
        }


        File videoFile = new File(videoPath);
        File audioFile = new File(audioPath);

        // 删除之前生成的数据
        if (videoFile.exists()) {
            videoFile.delete();
        }

        if (audioFile.exists()) {
            audioFile.delete();
        }

        try {
            // Both output streams are opened before any sample is read. If no video track was
            // found, videoFormat is still null, so the buffer allocation below throws and the
            // catch at the end logs the failure.
            FileOutputStream videoStream = new FileOutputStream(videoFile);
            FileOutputStream audioStream = new FileOutputStream(audioFile);


            // 1、声明视频帧容器
            ByteBuffer videoByteBuffer = ByteBuffer.allocate(
                    videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            // 2、视频轨道中加载数据
            extractor.selectTrack(videoIndex);
            // The buffer is sized to KEY_MAX_INPUT_SIZE, so one readSampleData call holds a whole
            // sample. A return of -1 means the selected track has no more samples.
            while (true) {
                int readSampleCount = extractor.readSampleData(videoByteBuffer, 0);

                if (readSampleCount == -1) {
                    break;
                }

                // 3、读取一帧视频数据
                byte[] buffer = new byte[readSampleCount];
                // The byte array has exactly readSampleCount entries, so get copies one whole
                // sample. clear() then resets the position and limit so the next read starts again
                // at offset 0.
                videoByteBuffer.get(buffer);// 把 缓冲区 --> byte[]
                videoStream.write(buffer);
                // 清空
                videoByteBuffer.clear();
                // Without advance() the extractor keeps returning the same sample and the loop
                // never ends.
                extractor.advance();
            }
            // The video stream is closed before the audio track is selected. After unselectTrack,
            // later reads come only from the audio track.
            videoStream.flush();
            videoStream.close();
            // 4、解析音频
            extractor.unselectTrack(videoIndex);

            ByteBuffer audioByteBuffer = ByteBuffer.allocate(
                    audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            // The stream's real sample rate and channel count replace the fixed values that
            // writeAdtsHeader writes. A rate of 48000 maps to index 3, and an unlisted rate falls
            // back to 4.
            int adtsFreqIdx = adtsFreqIndex(audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            int adtsChanCfg = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            extractor.selectTrack(audioIndex);
            while (true) {
                int readSampleCount = extractor.readSampleData(audioByteBuffer, 0);

                if (readSampleCount == -1) {
                    break;
                }

                // 3、获取音频轨道的AAC数据
                byte[] buffer = new byte[readSampleCount];
                // Each AAC sample is copied behind a 7-byte header. The total length passed to
                // writeAdtsHeader includes the header itself: a 364-byte sample gives 371.
                audioByteBuffer.get(buffer);
                byte[] targetBuffer = new byte[buffer.length + 7 ];
                writeAdtsHeader(targetBuffer, targetBuffer.length);
                // Masking with 0xC0 keeps only the top two profile bits. The frequency index is
                // then placed at bit 2 and the top channel bit at bit 0. For 48000 Hz stereo this
                // turns 0x50 into 0x40 + 12 + 0 = 0x4C.
                targetBuffer[2] = (byte) ((targetBuffer[2] & 0xC0) + (adtsFreqIdx << 2) + ((adtsChanCfg & 7) >> 2));
                // Masking with 0x3F keeps the length bits, and the two low channel bits go into
                // the top two bits. For 2 channels that is 2 << 6 = 0x80.
                targetBuffer[3] = (byte) ((targetBuffer[3] & 0x3F) + ((adtsChanCfg & 3) << 6));
                System.arraycopy(buffer,
                        0,
                        targetBuffer,
                        7,
                        buffer.length);


                // Each output write is one complete framed packet, header first and then the
                // sample bytes.
                audioStream.write(targetBuffer);

                // 清空
                audioByteBuffer.clear();
                extractor.advance();
            }
            audioStream.flush();
            audioStream.close();

            Log.d(TAG, "分离音频视频成功");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "分离音频视频失败");
        }
    }

    /**
     * 根据文件路径获取音频时长（微秒）
     * @param sourcePath 音频源文件路径
     */
    public final long getAudioDuration(String sourcePath) {
        long audioDuration ;
        // Returns -1 for a null or empty path. Returns 0 when no track is audio. Otherwise returns
        // the last audio track's KEY_DURATION in microseconds.
        if (sourcePath == null || sourcePath.isEmpty()) {
            audioDuration = -1;
            return audioDuration;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(sourcePath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "视频资源路径出错");
        }
        int trackCount = mediaExtractor.getTrackCount();
        audioDuration = 0;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                audioDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);
            }
        }
        // The extractor is released before returning, so no file handle stays open between calls.
        mediaExtractor.release();

        return audioDuration;
    }

    /**
     * 从源文件中抽取视频轨道，用 MediaMuxer 生成新的视频文件（不转码）
     * @param path 原视频文件的路径
     * @param audioPath 抽取的视频文件保存路径
     */
    @SuppressLint("WrongConstant")
    public final void extractVideo(String path, String audioPath) {
        // With a missing path the method returns before touching any file. The output at audioPath
        // receives the video track, copied without transcoding.
        if (path == null || path.isEmpty() || audioPath == null || audioPath.isEmpty()) {
            return;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "视频资源路径出错");
        }

        MediaFormat mediaFormat = null;
        // audioIndex records the index of the last track whose MIME type starts with "video".
        int audioIndex = 0;
        int trackCount = mediaExtractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video")) {
                audioIndex = i;
                mediaFormat = trackFormat;

                Log.d(TAG, "video format start --- ");
                Log.d(TAG, "video format --> \r\n" + trackFormat.toString());
                Log.d(TAG, "video format end --- ");
            }
        }

        File audioFile = new File(audioPath);

        if(audioFile.exists()){
            audioFile.delete();
        }
        try {
            // The muxer writes an MPEG-4 container at the absolute form of audioPath.
            MediaMuxer mediaMuxer  = new MediaMuxer(audioFile.getAbsolutePath(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // addTrack must come before start(), and writeSampleData is valid only after start().
            // The returned index is the muxer's own track number, which is unrelated to the
            // extractor's track index.
            int videoFormatMediaMuxerTot = mediaMuxer.addTrack(mediaFormat);
            mediaMuxer.start();

            mediaExtractor.selectTrack(audioIndex);

            ByteBuffer accBuffer = ByteBuffer.allocate(
                    mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            int sampleSize = 0;
            // The flags are read once, after selectTrack, and the same value is applied to every
            // sample written in the loop.
            int flag = mediaExtractor.getSampleFlags();
            while ((sampleSize = mediaExtractor.readSampleData(accBuffer, 0)) != -1) {


                // Each sample's timestamp comes from the extractor, so the copied track keeps its
                // original timing.
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.offset = 0;
                bufferInfo.size = sampleSize;
                bufferInfo.flags = flag;


                bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                Log.d(TAG,"info.presentationTimeUs = " + bufferInfo.presentationTimeUs);

                mediaMuxer.writeSampleData(videoFormatMediaMuxerTot,
                        accBuffer,
                        bufferInfo);

                // 读取下一帧
                mediaExtractor.advance();
            }

            // stop() finishes the MPEG-4 file and release() frees the muxer. Both are skipped if
            // an exception jumps to the catch.
            mediaExtractor.release();
            mediaMuxer.stop();
            mediaMuxer.release();


            Log.d(TAG, "生成视频文件成功");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "视频生成失败：" + e.getMessage());
        }

    }

    /**
     * 音频分离
     * @param uri mp3 or 视频中的一条音频源
     */
    @SuppressLint("WrongConstant")
    public final long extractWavAudio(String uri, String targetAudioFile) {
        // Null or empty arguments return -1 before any file is created.
        if (uri == null || uri.isEmpty() || targetAudioFile == null || targetAudioFile.isEmpty()) {
            return -1;
        }
        long audioDuration = 0;
        // The PCM file sits beside the target, with only the extension swapped: "/x/song.wav"
        // becomes "/x/song.pcm".
        String pcm_name = targetAudioFile.replace(".wav", ".pcm");
        Log.d(TAG, "pcm name = " + pcm_name);

        // The PCM file must be complete before WavConverter reads it. The value decodeAudioToPcm
        // returns is not used here, and the duration is read again below.
        decodeAudioToPcm(uri , pcm_name);

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(uri);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "视频资源路径出错");
        }

        int trackCount = mediaExtractor.getTrackCount();

        // The duration is taken from the last audio track, or stays 0 if there is none.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {

                audioDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);

                Log.d(TAG, "audioDuration = " + audioDuration);
                Log.d(TAG, "audio format start --- ");
                Log.d(TAG, "audio format --> \r\n" + trackFormat.toString());
                Log.d(TAG, "audio format end --- ");
            }
        }
        // 获取 音频文件的时长

        mediaExtractor.release();


        // An existing WAV target is removed before the converter writes it.
        File audioFile  = new File(targetAudioFile);
        if (audioFile.exists()) {
            audioFile.delete();
        }
        WavConverter wavConverter = new WavConverter();
        try {
            wavConverter.convert(pcm_name,  // mp3解码的原始数据文件
                    targetAudioFile,
                    (short) 2,
                    (short) 16,
                    audioDuration);
        } catch (Exception e) {
            e.printStackTrace();
            // A conversion failure replaces the duration with -1. On success the method returns
            // the duration in microseconds.
            audioDuration = -1;
        }

        return audioDuration;
    }

    /**
     * 将音频信息转为PCM  MP3--->PCM
     * 进行音频文件的解码的操作
     * @param path 源音频文件的路径
     * @param pcmPath PCM数据保存到某个文件中
     */
    @SuppressLint("WrongConstant")
    public final long decodeAudioToPcm(String path, String pcmPath) {
        // Either path being null or empty returns -1 without opening the source.
        if (path == null || path.isEmpty()) {
            return -1;
        }
        long audioDuration = 0;
        if (pcmPath == null || pcmPath.isEmpty()) {
            return -1;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "视频资源路径出错");
        }
        MediaFormat mediaFormat = null;
        int audioIndex = 0;
        int trackCount = mediaExtractor.getTrackCount();
        // The loop keeps the last audio track's format and duration. If no audio track exists,
        // mediaFormat stays null and the decoder setup below throws, giving -1.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {

                audioDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);

                audioIndex = i;
                mediaFormat = trackFormat;

                Log.d(TAG, "audio format start --- ");
                Log.d(TAG, "audio format --> \r\n" + trackFormat.toString());
                Log.d(TAG, "audio format end --- ");
            }
        }

        File pcmFile = new File(pcmPath);

        if(pcmFile.exists()){
            pcmFile.delete();
        }

        try {
            // The decoder is created from the track's own MIME type and configured with its
            // format, with no surface and no crypto, since the output is raw bytes.
            mediaExtractor.selectTrack(audioIndex);
            // 需要解码得类型
            MediaCodec mediaCodec = MediaCodec.createDecoderByType(
                    mediaFormat.getString(MediaFormat.KEY_MIME)
            );
            // 进行解码的配置
            mediaCodec.configure(mediaFormat,
                    null,
                    null,
                    0);

            // start() must come after configure() and before any dequeue call.
            mediaCodec.start();

            // inputDone stops further feeding once end of stream has been queued. outputDone ends
            // the outer loop once the decoder emits its end-of-stream buffer.
            boolean inputDone = false;
            boolean outputDone = false;

            // 开辟任务
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            // Input buffers are addressed through the array returned by getInputBuffers, indexed
            // by what dequeueInputBuffer returns.
            mediaCodec.getOutputBuffers();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo inputInfo = new MediaCodec.BufferInfo();

            // Decoded samples are appended to this file as they come out. It holds only the raw
            // decoded bytes, with no header.
            FileOutputStream fileOutputStream = new FileOutputStream(pcmPath);
            while (!outputDone) {
                // 数据-->解码器加工         先送料
                if (!inputDone) {

                    Log.d(TAG, "inputBuffers.length = " + inputBuffers.length);

                    // Each pass tries up to as many input slots as the codec has. A timeout of 0
                    // makes dequeueInputBuffer return a negative index at once when none is free.
                    for (int i = 0; i < inputBuffers.length; i++) {

                        int inputIndex = mediaCodec.dequeueInputBuffer(0);// 获取可用的输入缓冲区
                        // 后续操作
                        if (inputIndex >= 0) {

                            Log.d(TAG, "流：" + i + " 可用");
                            ByteBuffer inputBuffer = inputBuffers[inputIndex];// 清空缓冲区数据 空任务单
                            inputBuffer.clear();
                            // 读取一帧音频数据
                            int readSampleCount = mediaExtractor.readSampleData(inputBuffer, 0);

                            // A negative read means the track is exhausted. An empty buffer
                            // flagged END_OF_STREAM tells the decoder to flush, and is the only
                            // way an end-of-stream output buffer is produced.
                            if (readSampleCount < 0) {
                                // 已经读取完数据
                                Log.d(TAG, "数据已经读取完毕");
                                mediaCodec.queueInputBuffer(inputIndex,
                                        0,
                                        0,
                                        0,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {

                                // 把读取到的数据送入解码器

                                inputInfo.offset = 0;
                                // Only the size and timestamp from inputInfo reach
                                // queueInputBuffer. Its flags argument is always 0 for data
                                // buffers.
                                inputInfo.size = readSampleCount;
                                inputInfo.flags = mediaExtractor.getSampleFlags();// 当前帧的标志位
                                inputInfo.presentationTimeUs = mediaExtractor.getSampleTime();

                                Log.e(TAG, "往解码器写入数据---当前帧的时间戳----" + inputInfo.presentationTimeUs);

                                // 数据加工 解码
                                mediaCodec.queueInputBuffer(inputIndex,
                                        inputInfo.offset,
                                        readSampleCount,
                                        inputInfo.presentationTimeUs,
                                        0);

                                // 释放上一帧的压缩数据，并读取下一帧压缩数据
                                mediaExtractor.advance();
                            }
                        } else {
                            Log.d(TAG, "流：" + i + " 不可用");
                        }
                    }
                }

                // 获取到 缓冲区 数据
                boolean outputSawEOS = false;
                // Drains every output buffer ready so far, then returns to feeding input. With a
                // timeout of 0, INFO_TRY_AGAIN_LATER ends the drain as soon as the decoder has
                // nothing ready.
                while (!outputSawEOS) {// 死循环 解码

                    // 解码

                    int outputIndex = mediaCodec.dequeueOutputBuffer(
                            info, 0
                    );

                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // 暂无可用的输出数据
                        outputSawEOS = true;
                        break;
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // These two results carry no data. The buffers and format they return are
                        // not kept, and the loop dequeues again.
                        mediaCodec.getOutputBuffers();
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        mediaCodec.getOutputFormat();
                    } else if (outputIndex >= 0) {
                        // 解码数据 成功了


                        ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputIndex);
                        // info.size is the number of valid decoded bytes in this buffer, so the
                        // array receives exactly one output chunk.
                        byte[] pcmByte = new byte[info.size];// info 包含 开始 结束 时间戳
                        outputBuffer.get(pcmByte);
                        outputBuffer.clear();
                        fileOutputStream.write(pcmByte);
                        fileOutputStream.flush();

                        // releaseOutputBuffer with false hands the buffer back without rendering,
                        // and it must be called before the codec can reuse that index.
                        Log.e(TAG, "---释放输出流缓冲区----:::" + outputIndex);
                        // 对缓冲区数据 进行释放
                        mediaCodec.releaseOutputBuffer(outputIndex, false);


                        // 判断
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // 结束
                            outputSawEOS = true;
                            // The extractor and codec are released only here, after the
                            // end-of-stream output has been seen.
                            outputDone = true;

                            // 释放
                            mediaExtractor.release();
                            mediaCodec.stop();
                            mediaCodec.release();
                        }
                    }
                }
            }
            // The stream is closed only on the normal path. An exception skips this and returns -1
            // from the catch.
            fileOutputStream.close();
            Log.d(TAG, "pcm 音频生成成功");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "pcm 音频生成失败");
            audioDuration = -1;
        }

        return audioDuration;
    }

    /**
     * 从源文件中读取音频轨道，用 MediaMuxer 生成新的音频文件（不转码），并获取时长
     * @param path 原视频文件的路径
     * @param audioPath 抽取的音频文件路径
     * @return 音频时长（微秒），失败时返回 -1
     */
    @SuppressLint("WrongConstant")
    public final long extractAudio(String path, String audioPath) {
        // Null or empty arguments return -1. On success the method returns the last audio track's
        // duration in microseconds.
        if (path == null || path.isEmpty() || audioPath == null || audioPath.isEmpty()) {
            return -1;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "视频资源路径出错");
        }

        MediaFormat mediaFormat = null;
        long audioDuration = 0;
        int audioIndex = 0;
        int trackCount = mediaExtractor.getTrackCount();
        // The last audio track's format and duration are kept. The format is passed unchanged to
        // addTrack, so the audio is copied without transcoding.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                audioDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);

                Log.d(TAG, "audio format start --- ");
                Log.d(TAG, "audio format --> \r\n" + trackFormat.toString());
                Log.d(TAG, "audio format end --- ");

                audioIndex = i;
                mediaFormat = trackFormat;
            }
        }

        File audioFile = new File(audioPath);

        if(audioFile.exists()){
            audioFile.delete();
        }
        try {
            MediaMuxer mediaMuxer  = new MediaMuxer(audioFile.getAbsolutePath(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track must be added before start(). The returned index is what writeSampleData
            // needs.
            int audioTrackIndex = mediaMuxer.addTrack(mediaFormat);
            mediaMuxer.start();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.presentationTimeUs = 0;

            mediaExtractor.selectTrack(audioIndex);
            // The flags are read once and applied to every sample written to the muxer.
            int flag = mediaExtractor.getSampleFlags();

            ByteBuffer audioBuffer = ByteBuffer.allocate(
                    mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            int sampleSize;
            // A single BufferInfo is reused, and each pass overwrites all four of its fields
            // before the write.
            while ((sampleSize = mediaExtractor.readSampleData(audioBuffer, 0)) != -1) {
                bufferInfo.offset = 0;
                bufferInfo.size = sampleSize;
                bufferInfo.flags = flag;
                bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                Log.d(TAG, "presentationTimeUs = " + bufferInfo.presentationTimeUs);

                mediaMuxer.writeSampleData(audioTrackIndex,
                        audioBuffer,
                        bufferInfo);

                // 读取下一帧
                mediaExtractor.advance();
            }

            // The extractor and muxer are released only when the loop finishes normally. The catch
            // returns -1 without releasing them.
            mediaExtractor.release();
            mediaMuxer.stop();
            mediaMuxer.release();

            Log.d(TAG, "mp3 音频生成成功");
            return audioDuration;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "mp3 音频生成失败");
            return -1;
        }
    }

    /**
     * Add ADTS header at the beginning of each and every AAC packet.
     *
     * Note the packetLen must count in the ADTS header itself.
     * */
    public static void writeAdtsHeader(byte[] packet, int packetLen) {
        // Writes the 7-byte header into packet[0..6] with fixed profile, frequency and channel
        // values, which callers may patch afterwards. The 13-bit length field means packetLen must
        // not exceed 8191.
        int profile = 2; // AAC LC
        int freqIdx = 4; // 44.1KHz
        int chanCfg = 2; // CPE

        // fill in ADTS data
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // With profile 2, frequency index 4 and channel configuration 2, this gives 64 + 16 + 0 =
        // 0x50.
        packet[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
        // Channel configuration 2 gives 2 << 6 = 0x80, and the top two bits of packetLen fill the
        // low end: 371 >> 11 = 0.
        packet[3] = (byte) (((chanCfg&3)<<6) + (packetLen>>11));
        // The middle eight length bits go here: (371 & 0x7FF) >> 3 = 46.
        packet[4] = (byte) ((packetLen&0x7FF) >> 3);
        // The low three length bits go in the top of byte 5: (371 & 7) << 5 = 96, plus 0x1F gives
        // 127. Byte 6 is a fixed constant.
        packet[5] = (byte) (((packetLen&7)<<5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Returns the position of the rate in the table, so 48000 gives 3 and 8000 gives 11. Any rate
     * not in the table falls back to 4, the 44100 entry.
     */
    private static int adtsFreqIndex(int sampleRate) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                return i;
            }
        }
        return 4;
    }
}
