/*
 * Drives an Android MediaCodec audio encoder and writes its output into a MediaMuxer shared with a
 * video encoder. PCM enters through queueAudioData, while run() on this thread starts the codec,
 * drains encoded buffers, adds the audio track on a format change and writes samples once the
 * shared start time is set. Coordination with the video side goes through static RecordState
 * fields: this side starts the muxer only when both track indexes are set, and stops it only when
 * both encoders report finished. signalEndOfStream queues the end-of-stream flag, which makes
 * run() release the codec and leave its loop.
 */
package com.pelrono.medialibrary.recorder.thread;

import android.media.AudioTimestamp;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.recorder.params.RecorderParams;

import java.nio.ByteBuffer;

import app.gl.Logger;
import ui.RecordState;
import ui.EncoderListener;

public class AudioEncoderThread extends Thread {
    public static final String LOG_PREFIX = "音频编码线程 - ";
    public static final String TAG = AudioEncoderThread.class.getSimpleName();

    /**
     * Set to true by signalEndOfStream and reset to false when run() begins.
     */
    public boolean stopping;
    /**
     * Set to null by run() once end of stream arrives; each method that uses it checks for null
     * first, so later calls return or leave their loops.
     */
    public MediaCodec codec;
    public MediaCodec.BufferInfo bufferInfo;
    public MediaMuxer muxer;
    public String name;
    @Nullable
    public EncoderListener listener;
    /**
     * Running total of bytes handed to the encoder, with each call's readSize clamped at zero; for
     * example, two reads of 4096 give 8192.
     */
    public long queuedBytes;

    public AudioEncoderThread(MediaCodec encoder, MediaCodec.BufferInfo bufferInfo, MediaMuxer mediaMuxer, String name, @Nullable EncoderListener audioEncoderListener) {
        this.codec = encoder;
        this.bufferInfo = bufferInfo;
        this.muxer = mediaMuxer;
        this.name = name;
        this.listener = audioEncoderListener;
        this.queuedBytes = 0;
    }

    /**
     * Blocks until an input buffer is free, copies data into it and queues readSize bytes stamped
     * with the capture time; it returns without queuing when the codec is gone or no buffer is
     * obtained, so that chunk is dropped.
     */
    public void queueAudioData(byte[] data, int readSize, AudioTimestamp readTimestamp, RecorderParams param) throws IllegalStateException {
        if (codec == null) {
            return;
        }
        int channelCount = param.channelCount;
        //PCM数据读取完毕，送入编码器
        //此处-1代表无限等待可用的输入缓存
        int inputIndex = codec.dequeueInputBuffer(-1);
        if (inputIndex < 0) {
            return;
        }
        //拿到输入缓存
        ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
        if (inputBuffer == null) {
            return;
        }
        //intputbuffer已经拿到了，开始清空，准备写入pcm数据
        inputBuffer.clear();
        //pcm数据装入inputbuffer
        inputBuffer.put(data);

        // 本次送入的数据长度
        int queueLength = Math.max(readSize, 0);
        // 当前时间戳
        long queuePts = readTimestamp.nanoTime / 1000L;
        // A negative readSize queues an empty buffer; the time stamp is nanoTime divided by 1000,
        // so 2,500,000,000 ns becomes 2,500,000 µs.
        queuedBytes += queueLength;
        //提交到编码器
        codec.queueInputBuffer(inputIndex, 0, queueLength, queuePts, 0);
    }

    /**
     * 将MediaMuxer写入器切换到开始写入状态
     */
    public final void startMuxer() {
        Logger.veryse(TAG, LOG_PREFIX + "MediaMuxer写入器准备切换到开始写入状态");
        // With a null muxer the start step is skipped, but muxerStarted is still set and
        // onRecordStart still fires; a failed start clears the flag and reports onRecordEnd
        // instead.
        if (muxer != null) {
            try {
                muxer.start();
            } catch (IllegalStateException e) {
                RecordState.muxerStarted = false;
                Logger.always(TAG, LOG_PREFIX + "MediaMuxer写入器切换到开始写入状态失败！！");
                if (listener != null) {
                    listener.onRecordEnd(name);
                }
                return;
            }
        }
        RecordState.muxerStarted = true;
        Logger.veryse(TAG, LOG_PREFIX + "MediaMuxer写入器切换到开始写入状态成功");
        if (listener != null) {
            listener.onRecordStart(name);
        }
    }


    /**
     * Polls for an input buffer in 10 ms slices (10000 µs) until one frees up, then queues an
     * empty buffer carrying END_OF_STREAM; the loop also ends if the codec becomes null.
     */
    public void signalEndOfStream() {
        stopping = true;
        Logger.veryse(TAG, LOG_PREFIX + "准备停止音频编码器的编码");
        while (codec != null) {
            int inputIndex = codec.dequeueInputBuffer(10000);
            if (inputIndex >= 0) {
                try {
                    codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    Logger.veryse(TAG, LOG_PREFIX + "音频编码器已发送结束编码标志");
                } catch (IllegalStateException | MediaCodec.CryptoException e) {
                    e.printStackTrace();
                }
                // The break follows the catch, so a failed queue is printed and not retried.
                break;
            }
        }
    }

    /**
     * 停止并释放MediaMuxer写入器
     */
    public final void stopMuxer() {
        Logger.veryse(TAG, LOG_PREFIX + "MediaMuxer写入器准备停止写入");
        // A null muxer means it was already stopped or never set; this returns without calling the
        // listener.
        if (muxer == null) {
            Logger.always(TAG, LOG_PREFIX + "严重异常 - mMediaMuxer是null!!!");
            return;
        }
        // On success and on failure alike the muxer ends up null, muxerStarted false and
        // onRecordEnd is fired once.
        try {
            muxer.stop();
            muxer.release();
            muxer = null;
        } catch (IllegalStateException e) {
            muxer = null;
            RecordState.muxerStarted = false;
            Logger.always(TAG, LOG_PREFIX + "❌MediaMuxer写入器停止写入崩溃!!! " + e.getMessage());
            if (listener != null) {
                listener.onRecordEnd(name);
            }
            return;
        }
        RecordState.muxerStarted = false;
        Logger.always(TAG, LOG_PREFIX + "MediaMuxer写入器停止写入成功");
        if (listener != null) {
            listener.onRecordEnd(name);
        }
    }

    @Override
    public void run() {
        super.run();

        stopping = false;
        if (codec == null) {
            return;
        }
        // A failed start is only printed; the drain loop still runs.
        try {
            Logger.veryse(TAG, LOG_PREFIX + "音频编码器开始编码");
            codec.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Logger.veryse(TAG, LOG_PREFIX + "循环读取音频编码器中的已编码的数据 开始");
        while (true) {
            if (codec == null) {
                break;
            }
            // 获取当中区别于dequeueInputBuffer dequeueOutputBuffer会获取到数据
            // 该处只负责获取MediaCodec当中的状态，进行处理
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            // With a timeout of 0 the dequeue returns at once, so the loop polls without waiting.
            // The end-of-stream flag is checked before outIndex, so the buffer carrying it is
            // never written to the muxer.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                //音频编码结束
                Logger.veryse(TAG, LOG_PREFIX + "收到音频编码器结束编码标志，准备结束音频编码器编码");
                if (codec != null) {
                    codec.stop();
                    codec.release();
                    codec = null;
                    RecordState.audioEncodeFinished = true;
                    Logger.veryse(TAG, LOG_PREFIX + "音频编码器结束编码完成");
                    // Whichever encoder sets its finished flag second stops the muxer; audio sets
                    // its own flag before it checks the video one.
                    if (RecordState.videoEncodeFinished) {
                        Logger.veryse(TAG, LOG_PREFIX + "视频编码器也已经结束编码，准备停止MediaMuxer写入器");
                        stopMuxer();
                    } else {
                        Logger.veryse(TAG, LOG_PREFIX + "视频编码器还没有结束编码，等待视频编码器结束编码");
                    }
                }
                break;
            }

            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                //MediaCodec 返回 INFO_TRY_AGAIN_LATER 超时值
                continue;
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                //MediaCodec 返回 输出格式发生了变化
                //只在刚开始的时候初始化一次
                Logger.veryse(TAG, LOG_PREFIX + "音频编码器输出格式发生了变化");
                if (codec != null) {
                    // -439953 marks that no audio track has been added yet; once addTrack stores a
                    // real index, later format changes are ignored. If the muxer is null the
                    // marker stays, so the next format change tries again.
                    if (RecordState.audioTrackIndex == -439953) {
                        // 初始化添加 Output Format，音频通道只初始化一次
                        Logger.veryse(TAG, LOG_PREFIX + "MediaMuxer写入器准备创建音频写入轨道");
                        try {
                            if (muxer != null) {
                                RecordState.audioTrackIndex = muxer.addTrack(codec.getOutputFormat());
                            }
                            Logger.veryse(TAG, LOG_PREFIX + "MediaMuxer写入器创建音频写入轨道完成，轨道下标：" + RecordState.audioTrackIndex);
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // The muxer may start only after both tracks exist, so it is started here
                        // only if the video index is already set; otherwise the video side is left
                        // to do it.
                        if (RecordState.videoTrackIndex != -439953) {
                            Logger.veryse(TAG, LOG_PREFIX + "MediaMuxer写入器的视频写入轨道也已经创建完成，MediaMuxer写入器准备开始写入");
                            // MediaMuxer写入器切换到开始写入状态
                            startMuxer();
                        } else {
                            Logger.veryse(TAG, LOG_PREFIX + "MediaMuxer写入器的视频写入轨道还没有创建完成，等待视频写入轨道创建完成");
                        }
                    } else {
                        Logger.veryse(TAG, LOG_PREFIX + "已经初始化过音频轨道,不再进行初始");
                    }
                }

            } else if (outIndex < 0) {
                //其他负值的状态，忽略
            } else {
                //可用空间索引有效时，获得可用空间
                if (codec != null) {
                    long outgoingPTS = bufferInfo.presentationTimeUs;
                    // Once any write has failed, every later output buffer is released unwritten,
                    // so the codec keeps draining until end of stream.
                    if (RecordState.writeError) {
                        Logger.always(TAG, LOG_PREFIX + "音视频数据发生写入错误，当前不再写入");
                        try {
                            codec.releaseOutputBuffer(outIndex, false);
                        } catch (IllegalStateException e) {
                            Logger.always(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置2");
                        }
                        continue;
                    }
                    // Samples are dropped until startTimeUs moves off -4399 and the sample reaches
                    // it; the 10 ms sleep stops this from spinning.
                    boolean resetVideoPTS = RecordState.startTimeUs == -4399L;
                    //尚未同步，或音频数据早于同步时间点
                    boolean syncException = resetVideoPTS || outgoingPTS < RecordState.startTimeUs;
                    if (syncException) {
                        //丢弃数据，丢包，等待下一帧数据到来
                        Logger.always(TAG, LOG_PREFIX + "音视频数据还未同步完成。释放当前新数据，并睡眠10毫秒");
                        try {
                            codec.releaseOutputBuffer(outIndex, false);
                        } catch (IllegalStateException e) {
                            Logger.always(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置2");
                        }
                        SystemClock.sleep(10);
                        continue;
                    }
                    // position and limit select only the encoded bytes; for example, offset 0 and
                    // size 512 expose bytes 0 to 511.
                    ByteBuffer realData = codec.getOutputBuffer(outIndex);
                    //编码数据偏移
                    realData.position(bufferInfo.offset);
                    //限制读取范围为本次编码数据
                    realData.limit(bufferInfo.offset + bufferInfo.size);

                    long audioActualStampUs = outgoingPTS;
                    // 获取真实时间戳
                    if (listener != null) {
                        // The listener maps the capture time to the time written to the muxer; a
                        // result of -4399 drops this sample.
                        audioActualStampUs = listener.adjustTimestamp(outgoingPTS);
                    }
                    if (audioActualStampUs == -4399L) {
                        try {
                            codec.releaseOutputBuffer(outIndex, false);
                        } catch (IllegalStateException e) {
                            Logger.always(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置3");
                        }
                        continue;
                    }
                    // The muxer receives the adjusted time; the next dequeue overwrites
                    // bufferInfo, so the change does not carry over.
                    bufferInfo.presentationTimeUs = audioActualStampUs;

                    try {
                        Logger.veryse(TAG, LOG_PREFIX + "采集(毫秒)："
                                + outgoingPTS / 1000L
                                + " 写入(毫秒)："
                                + audioActualStampUs / 1000L
                        );
                        //MediaMuxer写音频
                        if (muxer != null) {
                            // With a null muxer the sample is skipped, but the buffer is still
                            // released and onSampleWritten still fires.
                            muxer.writeSampleData(RecordState.audioTrackIndex, realData, bufferInfo);
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        Logger.always(TAG, LOG_PREFIX + "写入音频数据报错！！！，数据大小：" + bufferInfo.size + " 写入时间(毫秒)：" + audioActualStampUs / 1000L);
                        // Only the first failure reports onRecordError(5); later failures are only
                        // logged.
                        if (!RecordState.writeError) {
                            RecordState.writeError = true;
                            if (listener != null) {
                                listener.onRecordError(5);
                            }
                        }
                    }
                    // The buffer goes back to the codec whether or not the write succeeded.
                    try {
                        //释放这个缓冲区,把它返回到编解码器.
                        codec.releaseOutputBuffer(outIndex, false);
                    } catch (IllegalStateException e) {
                        Logger.always(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置4");
                    }
                    if (listener != null) {
                        listener.onSampleWritten(audioActualStampUs);
                    }
                }
            }
        }
        // Reached only through a break, either when the codec is null or after end of stream has
        // released it.
        Logger.veryse(TAG, LOG_PREFIX + "循环读取音频编码器中的已编码的数据 结束");
    }
}
