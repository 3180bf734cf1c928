/*
 * Runs a polling loop on its own thread that drains output from an already configured and started
 * MediaCodec decoder. Each decoded buffer is copied into a new array and handed to a weakly held
 * callback, together with the stored width and height and the buffer's timestamp. Input is fed
 * elsewhere; this class only reads output, apart from stopDecoding. Called from another thread,
 * stopDecoding queues an empty end-of-stream input buffer. Once the decoder emits that flag, run
 * stops and releases the codec and sets the field to null, which also makes later stopDecoding
 * calls return at once.
 */
package com.pelrono.dratanix.managers.socketAbout.Public.coder.mediaCodecCode.thread;

import android.media.MediaCodec;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import app.buffer.LogUtils;

public class JXSocketDecodeThread extends Thread {
    public static String TAG = "JXSocketEncodeThread";

    //日志前缀
    public static String LOG_PREFIX = "图传解码线程 - ";

    /**
     * 解码器
     */
    public MediaCodec codec;

    public int width;
    public int height;


    /**
     * 类回调
     */
    public interface DecodeCallBack {
        /**
         * 一帧数据解码完毕
         */
        void onFrameDecoded(byte[] data, int width, int height, long presentationTimeUs);
    }

    /**
     * 回调弱引用
     */
    public WeakReference<DecodeCallBack> callBack;

    /**
     * 设置类回调
     */
    public JXSocketDecodeThread(MediaCodec codec, int width, int height, DecodeCallBack callBack) {
        this.callBack = new WeakReference<>(callBack);
        this.codec = codec;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        super.run();
        try {

            LogUtils.debug(TAG, LOG_PREFIX + "开始循环解码");

            // One BufferInfo is reused for every dequeue, and each successful call overwrites its
            // fields.
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();


            while (true) {

                if (codec == null) {

                    break;
                }

                // A timeout of 0 returns at once; a negative result means no output buffer is
                // ready and is handled just below.
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

                if (outIndex < 0) {

                    // Equality, not a bit test, so this branch matches only when end-of-stream is
                    // the sole flag.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {

                        LogUtils.debug(TAG, LOG_PREFIX + "收到解码器结束编码标志，准备结束解码器解码");

                        if (codec != null) {

                            codec.stop();
                            codec.release();
                            codec = null;
                        }

                        break;
                    } else {
                        // A 5 ms pause between empty polls keeps the loop from spinning while the
                        // decoder has nothing ready.
                        Thread.sleep(5L);
                        continue;
                    }

                }

                long presentationTimeUs = bufferInfo.presentationTimeUs;

                ByteBuffer outputBuffer = codec.getOutputBuffer(outIndex);
                if (outputBuffer == null) {
                    continue;
                }

                // Copies exactly bufferInfo.size bytes, so the callback gets data that outlives
                // the codec buffer released on the next step.
                byte[] data = new byte[bufferInfo.size];
                outputBuffer.get(data);

                // False returns the buffer to the codec without rendering it to a surface.
                codec.releaseOutputBuffer(outIndex, false);

                boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                LogUtils.debug(TAG, LOG_PREFIX + "解码一帧数据完成 - 数据长度：" + data.length + " - 时间(毫秒)：" + presentationTimeUs / 1000);

                // 空的结束标志缓冲区，不回调
                if (!(endOfStream && data.length == 0) && callBack != null && callBack.get() != null) {
                    // The width and height are the constructor values, not read from the decoder's
                    // output format.
                    callBack.get().onFrameDecoded(data, width, height, presentationTimeUs);
                }

                // A final end-of-stream buffer that carries data has already been delivered above
                // before the codec is shut down.
                if (endOfStream) {

                    LogUtils.debug(TAG, LOG_PREFIX + "收到解码器结束编码标志，准备结束解码器解码");

                    codec.stop();
                    codec.release();
                    codec = null;

                    break;
                }

            }

            // finish
            LogUtils.debug(TAG, LOG_PREFIX + "已经退出循环解码");

        } catch (IllegalStateException | InterruptedException e) {
            // An interrupt during the sleep or a codec call in the wrong state ends the loop with
            // only this log line, and the codec is not released here.
            LogUtils.error(TAG, LOG_PREFIX + "解码线程崩溃。如果是结束过程中崩溃，未必是异常状态");
        }
    }

    /**
     * 发送停止解码信号
     */
    public void stopDecoding() {

        LogUtils.debug(TAG, LOG_PREFIX + "准备停止解码器的编码");

        while (true) {

            // Returns at once when run has already released the codec.
            if (codec == null) {
                return;
            }

            // Waits up to 10,000 microseconds (10 ms) per attempt for a free input buffer, and
            // retries until one is free.
            int index = codec.dequeueInputBuffer(10_000L);
            if (index < 0) {
                continue;
            }

            try {
                // Zero offset, size and timestamp make an empty buffer whose only content is the
                // end-of-stream flag.
                codec.queueInputBuffer(
                        index,
                        0,
                        0,
                        0L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM //发送结束编码标志
                );
                LogUtils.debug(TAG, LOG_PREFIX + "已发送结束解码标志");
            } catch (IllegalStateException | MediaCodec.CryptoException e) {
                e.printStackTrace();
            }

            // Only one queue attempt is made; if it throws, the trace is printed and the signal is
            // not retried.
            break;

        }

    }

}
