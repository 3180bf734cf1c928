/*
 * Drains encoded video from a MediaCodec on its own thread and writes it into a MediaMuxer,
 * coordinating with an audio path through static RecordState flags. run starts the encoder, then
 * polls dequeueOutputBuffer with a zero timeout. On a format change it adds the video track and
 * starts the muxer once an audio track exists or no audio is needed. Each data buffer gets a
 * timestamp from the listener, is written only once the muxer has started, and is then released,
 * with a progress callback. signalEndOfStream makes the encoder emit an end-of-stream buffer; the
 * loop then stops the encoder and may stop the muxer. Listener errors are reported as codes 1 to
 * 4.
 */
package com.pelrono.medialibrary.recorder.thread;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import androidx.annotation.Nullable;
import app.gl.Logger;
import ui.EncoderListener;
import ui.RecordState;

import java.nio.ByteBuffer;

public class VideoEncoderThread extends Thread {

    public static final String TAG = "VideoEncoderThread";
    // logcat中线程名称统一开头
    public static final String LOG_PREFIX = "视频编码线程 - ";
    // 视频编码器
    public MediaCodec videoEncoder;
    // buffer描述类型，保存已经编码过的video可用的byte数据
    public MediaCodec.BufferInfo bufferInfo;
    // MediaMuxer，将视频编码成功后的数据写入视频文件的工具
    public MediaMuxer muxer;
    // 录制数据存放的路径
    public String outputPath;
    // 已写入的字节数
    public long writtenBytes;
    // 视音频相关回调事件
    @Nullable
    public EncoderListener listener;

    /**
     * Only stores the references; the encoder is started later by run, and the muxer by startMuxer
     * once the encoder's output format is known.
     */
    public VideoEncoderThread(MediaCodec mediaCodec, MediaCodec.BufferInfo mediaCodecBufferInfo, MediaMuxer mediaMuxer, String outputPath, @Nullable EncoderListener listener) {
        this.videoEncoder = mediaCodec;
        this.bufferInfo = mediaCodecBufferInfo;
        this.muxer = mediaMuxer;
        this.outputPath = outputPath;
        this.listener = listener;
    }

    /**
     * 启动MediaMuxer写入器
     */
    public final void startMuxer() {
        Logger.debug(TAG, LOG_PREFIX + "MediaMuxer写入器准备切换到开始写入状态");
        if (null != muxer) {
            // 切换视频编码器的状态，开始写入
            try {
                // MediaMuxer.start needs at least one track added beforehand; on failure
                // onRecordEnd fires and onRecordStart is never sent.
                muxer.start();
            } catch (java.lang.IllegalStateException e) {
                // 启动写入失败
                RecordState.muxerStarted = false;
                Logger.error(TAG, LOG_PREFIX + "MediaMuxer写入器切换到开始写入状态失败！！");
                if (null != listener) {
                    listener.onRecordEnd(outputPath);
                }
                return;
            }
        }
        // muxerStarted gates writeSampleData in run, so every encoded frame released before this
        // point is dropped rather than written.
        RecordState.muxerStarted = true;
        Logger.debug(TAG, LOG_PREFIX + "MediaMuxer写入器切换到开始写入状态成功");
        if (null != listener) {
            listener.onRecordStart(outputPath);
        }
    }

    /**
     * 结束MediaMuxer写入器
     */
    public final void stopMuxer() {
        Logger.debug(TAG, LOG_PREFIX + "MediaMuxer写入器准备停止写入");
        // A successful or failed stop both null the muxer, so a second call lands here and returns
        // without another onRecordEnd.
        if (null == muxer) {
            Logger.error(TAG, LOG_PREFIX + "严重异常 - mMediaMuxer是null!!!");
            return;
        }
        // 停止MediaMuxer写入
        try {
            muxer.stop();
            muxer.release();
            muxer = null;
        } catch (java.lang.IllegalStateException e) {
            // Nulling here too makes any later stopMuxer call take the null branch above.
            muxer = null;
            /*
             *    Called when muxer is in a wrong state.
             *     @see MediaMuxer#addTrack
             *     @see MediaMuxer#start
             *     @see MediaMuxer#stop
             *     @see MediaMuxer#writeSampleData
             * 必须保证在写入过音频和视频数据之后，才能停止写入，否则就会出现如此异常。
             */
            RecordState.muxerStarted = false;
            Logger.error(TAG, LOG_PREFIX + "❌MediaMuxer写入器停止写入崩溃!!! " + e.getMessage());
            if (null != listener) {
                listener.onRecordEnd(outputPath);
            }
            return;
        }
        RecordState.muxerStarted = false;
        Logger.error(TAG, LOG_PREFIX + "MediaMuxer写入器停止写入成功");
        // onRecordEnd fires on both the failure and success paths, so this callback alone does not
        // tell the listener whether the file was finalized.
        if (null != listener) {
            listener.onRecordEnd(outputPath);
        }
    }

    /**
     * 通知MediaCodec停止输入数据
     */
    public void signalEndOfStream() {
        Logger.debug(TAG, LOG_PREFIX + "准备停止视频编码器的编码");
        if (videoEncoder != null) {
            try {
                // Valid only for an encoder fed through an input Surface; the encoder then emits
                // an output buffer flagged END_OF_STREAM, which is what ends run's loop.
                videoEncoder.signalEndOfInputStream();
                Logger.debug(TAG, LOG_PREFIX + "视频编码器已发送结束编码标志");
            } catch (java.lang.IllegalStateException e) {
                // 视频编码器 发送结束编码 失败
                Logger.error(TAG, LOG_PREFIX + "视频编码器发送结束编码标志失败！！！");
                if (listener != null) {
                    listener.onRecordError(3);
                }
            }
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing when no Runnable was passed, so this call has no effect here.
        super.run();
        // 1、准备视频编码线程工作
        writtenBytes = 0;
        // 判断视频编码器处于可用状态
        if (null == videoEncoder) {
            // Returns without any listener callback when no encoder was supplied.
            return;
        }
        // 2、启动视频编码器
        try {
            // start must succeed before dequeueOutputBuffer is called; a failure is reported as
            // error code 1 and the thread ends.
            videoEncoder.start();
            Logger.debug(TAG, LOG_PREFIX + "视频编码器开始编码");
        } catch (java.lang.IllegalStateException e) {
            // 视频编码器开始编码失败，执行异常
            Logger.error(TAG, LOG_PREFIX + "视频编码器开始编码失败！！！ " + e);
            // 回调，通知视频编码器启动失败
            if (null != listener) {
                listener.onRecordError(1);
            }
            // 结束，停止视频编码线程
            return;
        }
        Logger.debug(TAG, LOG_PREFIX + "循环读取视频编码器中的已编码的数据 开始");
        // Polling uses a zero timeout, so this loop spins without waiting; it ends only through a
        // break.
        while (true) {
            if (videoEncoder == null) {
                break;
            }
            // 每次取出一帧已编码的数据
            int outputIndex;
            try {
                // With timeout 0 the call returns at once, giving -1 when no output is ready; a
                // CodecException is reported as error code 2.
                outputIndex = videoEncoder.dequeueOutputBuffer(bufferInfo, 0);
            } catch (MediaCodec.CodecException e) {
                Logger.error(TAG, LOG_PREFIX + "使用dequeueOutputBuffer读取视频编码器数据失败,结束编码线程 " + e.getMessage());
                // 使用dequeueOutputBuffer读取视频编码器数据失败,结束编码线程
                if (null != listener) {
                    listener.onRecordError(2);
                }
                break;
            }

            // 编码结束的标志是MediaCodec.BUFFER_FLAG_END_OF_STREAM
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (null == videoEncoder) {
                    break;
                }
                Logger.debug(TAG, LOG_PREFIX + "收到视频编码器结束编码标志，准备结束视频编码器编码。 当前读取编码好的buffer下标：" + outputIndex + " 数据大小：" + bufferInfo.size);
                if (outputIndex >= 0) {
                    try {
                        videoEncoder.releaseOutputBuffer(outputIndex, false);
                    } catch (java.lang.IllegalStateException e) {
                        Logger.error(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置1");
                    }
                }
                // The encoder is nulled right after stopping, which makes every later path through
                // the loop reach a break.
                videoEncoder.stop();
                videoEncoder = null;
                // Set before the audio check; together with audioEncodeFinished it records which
                // encoders are done.
                RecordState.videoEncodeFinished = true;
                Logger.debug(TAG, LOG_PREFIX + "视频编码器结束编码完成");
                if (!RecordState.hasAudio) {
                    Logger.debug(TAG, LOG_PREFIX + "因为当前不需要音频写入轨道，所以准备停止MediaMuxer写入器");
                    stopMuxer();
                    break;
                }
                if (RecordState.audioEncodeFinished) {
                    Logger.debug(TAG, LOG_PREFIX + "音频编码器也已经结束编码，准备停止MediaMuxer写入器");
                    stopMuxer();
                    break;
                }
                // In this case this thread does not stop the muxer; with videoEncoder now null,
                // the loop still exits through the top check or the final break.
                Logger.debug(TAG, LOG_PREFIX + "音频编码器还没有结束编码，等待音频编码器结束编码");
            }
            // -1, -2 and -3 are MediaCodec's INFO_TRY_AGAIN_LATER, INFO_OUTPUT_FORMAT_CHANGED and
            // INFO_OUTPUT_BUFFERS_CHANGED; -3 and any other negative value fall to the last else
            // and are skipped.
            if (-1 == outputIndex) {
                // INFO_TRY_AGAIN_LATER：暂时没有可读取的输出数据
                continue;
            } else if (-2 == outputIndex) {
                // 输出格式已经改变，第一次改变是配置changed=-2
                Logger.debug(TAG, LOG_PREFIX + "视频编码器输出格式发生了变化");
                if (null == videoEncoder) {
                    break;
                }
                // -439953表示视频轨道尚未创建
                if (RecordState.videoTrackIndex != -439953) {
                    Logger.debug(TAG, LOG_PREFIX + "已经初始化过视频轨道,不再进行初始");
                    continue;
                }
                // 视频编码器编码准备完成，Mux准备创建视频写入轨道
                Logger.debug(TAG, LOG_PREFIX + "MediaMuxer写入器准备创建视频写入轨道");
                // If muxer is null or addTrack throws, videoTrackIndex keeps its unset value, yet
                // the code below still goes on to the start decision.
                try {
                    // 保证了检查写入muxer的数据不为null
                    if (null != muxer) {
                        // 创建视频写入轨道
                        RecordState.videoTrackIndex = muxer.addTrack(videoEncoder.getOutputFormat());
                    }
                    // 创建视频写入轨道完成
                    Logger.debug(TAG, LOG_PREFIX + "MediaMuxer写入器创建视频写入轨道完成，轨道下标：" + RecordState.videoTrackIndex);
                } catch (IllegalArgumentException | java.lang.IllegalStateException e) {
                    // MediaMuxer视频写入轨道创建失败
                    e.printStackTrace();
                }
                // 准备切换MediaMuxer写入器到开始写入状态

                if (RecordState.hasAudio && RecordState.audioTrackIndex == -439953) {
                    // 视频编码器编码准备就绪的时候Mux音频写入轨道还没有初始化完成
                    Logger.debug(TAG, LOG_PREFIX + "MediaMuxer写入器的音频写入轨道还没有创建完成，等待音频写入轨道创建完成");
                } else {
                    // startMuxer is called here only when audio is not needed or the audio track
                    // already exists; otherwise this thread does not start the muxer.
                    if (RecordState.hasAudio) {
                        long time = bufferInfo.presentationTimeUs;
                        // 视频编码器编码准备就绪的时候Mux音频写入轨道已经初始化完成
                        Logger.debug(TAG, LOG_PREFIX +
                                "MediaMuxer写入器的音频写入轨道也已经创建完成，MediaMuxer写入器准备开始写入，时间(毫秒)：" + time);
                    } else {
                        Logger.debug(TAG, LOG_PREFIX + "因为当前不需要音频写入轨道，MediaMuxer写入器准备开始写入");
                    }
                    // 切换MediaMuxer的状态到[开始状态]
                    startMuxer();
                }
                continue;
            } else if (outputIndex >= 0) {
                if (null != videoEncoder) {
                    // 返回的完成编码后的数据
                    long captureTime = bufferInfo.presentationTimeUs;
                    int currentData = bufferInfo.size;
                    // Once writeError is set, every later data buffer is released unwritten and no
                    // progress is reported.
                    if (RecordState.writeError) {
                        // 写入音视频数据发生问题，即使此时编码器有数据，也不进行后续的写入操作
                        Logger.error(TAG, LOG_PREFIX + "音视频数据发生写入错误，当前不再写入");
                        try {
                            videoEncoder.releaseOutputBuffer(outputIndex, false);
                        } catch (java.lang.IllegalStateException e) {
                            Logger.error(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置2");
                        }
                        // 告诉编码器该ByteBuffer可再次使用
                        continue;
                    }

                    // The format given to addTrack already carries the codec configuration, so
                    // these buffers are released without writing; the equality test matches only
                    // when no other flag is set.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                        Logger.error(TAG, LOG_PREFIX + "当前视频帧返回了编解码器的初始化/配置数据，而不是实际的媒体数据");
                        try {
                            videoEncoder.releaseOutputBuffer(outputIndex, false);
                        } catch (java.lang.IllegalStateException e) {
                            Logger.error(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置2");
                        }
                        // 告诉编码器该ByteBuffer可再次使用
                        continue;
                    }
                    // 判断是否是首帧视频
                    if (RecordState.startTimeUs == -4399L && captureTime > 0) {
                        // The first positive timestamp becomes the shared start time; e.g. a first
                        // frame at 1,500,000 µs sets startTimeUs to 1500000 and logs 1500.
                        RecordState.startTimeUs = captureTime;
                        Logger.error(TAG, LOG_PREFIX + "为了音视频同步，音频要求采集起步时间(毫秒)：" + (captureTime / 1000));
                    }
                    // 进行音视频同步
                    long encoderTime = captureTime;
                    if (null != listener) {
                        // Without a listener the capture time is written unchanged; a listener
                        // that returns -4399 causes the frame to be dropped below.
                        encoderTime = listener.adjustTimestamp(encoderTime);
                    }

                    if (encoderTime == -4399L) {
                        // -4399表示丢弃该帧
                        try {
                            videoEncoder.releaseOutputBuffer(outputIndex, false);
                        } catch (java.lang.IllegalStateException e) {
                            Logger.error(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置3");
                        }
                        // 告诉编码器该ByteBuffer可再次使用
                        continue;
                    }
                    // 纠正写入到视频文件中的时间
                    bufferInfo.presentationTimeUs = encoderTime;
                    // 2.通过索引值直接获取buffer输出数据
                    // 在Android 5.0之后Android直接提供了getOutputBuffer
                    ByteBuffer buffer = videoEncoder.getOutputBuffer(outputIndex);
                    // 设置有效数据范围
                    buffer.position(bufferInfo.offset);
                    // Limits the view to the encoded bytes; e.g. offset 0 and size 4096 give
                    // position 0 and limit 4096.
                    buffer.limit(bufferInfo.offset + currentData);
                    // The count is added before the write, so it also includes samples that failed
                    // or were skipped while muxer is null or not yet started.
                    writtenBytes += currentData;
                    try {
                        // 直接写入到buffer输出数据到video文件中即可
                        Logger.verbose(TAG, LOG_PREFIX + "数据大小：" + currentData + " 采集(毫秒)：" + captureTime / 1000 + " 写入(毫秒)：" + encoderTime / 1000);
                        // Until startMuxer succeeds, frames pass this check unwritten but are
                        // still counted and released.
                        if (null != muxer && RecordState.muxerStarted) {
                            muxer.writeSampleData(RecordState.videoTrackIndex, buffer, bufferInfo);
                        }
                    } catch (IllegalArgumentException | java.lang.IllegalStateException e) {
                        Logger.error(TAG, LOG_PREFIX + "写入视频数据报错！！！，数据大小：" + currentData + " 写入时间(毫秒)：" + encoderTime / 1000);
                        // 写入错误回调，只回调和页面显示一次
                        if (!RecordState.writeError) {
                            // The flag both limits error code 4 to a single callback and sends all
                            // later buffers to the writeError branch above.
                            RecordState.writeError = true;
                            if (null != listener) {
                                listener.onRecordError(4);
                            }
                        }
                    }
                    // 写入完成后，回收利用
                    try {
                        // 告诉编码器该ByteBuffer可再次使用
                        videoEncoder.releaseOutputBuffer(outputIndex, false);
                    } catch (java.lang.IllegalStateException e) {
                        Logger.error(TAG, LOG_PREFIX + "releaseOutputBuffer失败！！！ - 位置4");
                    }
                    if (null != listener) {
                        // 通知录制进度
                        listener.onRecordProgress(outputPath, writtenBytes, encoderTime);
                    }
                    continue;
                }
            } else {
                continue;
            }
            // Reached only for a non-negative index after end of stream has nulled the encoder.
            break;
        }
        Logger.debug(TAG, LOG_PREFIX + "循环读取视频编码器中的已编码的数据 结束");
    }
}
