/*
 * Runs a polling loop that drains an already started MediaCodec encoder, copies each output buffer
 * and sorts it into codec-config data, key frames or other frames for a weakly held callback.
 * Config buffers are split on 00 00 00 01 start codes. The first SPS and PPS units found are
 * reported with the stored width and height through onConfigEncoded, while frame data goes to
 * onFrameEncoded unchanged. stopEncoding, called from another thread, queues an empty
 * end-of-stream input buffer. When the encoder emits that flag, run stops and releases the codec
 * and sets the field to null, which ends the loop and makes later stopEncoding calls return at
 * once.
 */
package com.pelrono.dratanix.managers.socketAbout.Public.coder.mediaCodecCode.thread;

import android.media.MediaCodec;

import app.common.ByteUtil;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.buffer.LogUtils;

public class JXSocketEncodeThread extends Thread {
    public static String TAG = "JXSocketEncodeThread";

    //日志前缀
    public static String LOG_PREFIX = "图传编码线程 - ";

    /**
     * 编码器
     */
    public MediaCodec codec;

    public int width;
    public int height;


    /**
     * 类回调
     */
    public interface EncodeCallBack {

        /**
         * sps/pps数据回调
         */
        void onConfigEncoded(byte[] csd0, byte[] csd1, int width, int height, long presentationTimeUs);

        /**
         * 关键帧或B/P帧数据回调
         */
        void onFrameEncoded(byte[] data, boolean isKeyFrame, long presentationTimeUs);
    }

    /**
     * 回调弱引用
     */
    public WeakReference<EncodeCallBack> callBack;

    /**
     * 设置类回调
     */
    public JXSocketEncodeThread(MediaCodec codec, int width, int height, EncodeCallBack callback) {
        this.callBack = new WeakReference<>(callback);
        this.codec = codec;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {

        super.run();
        try {
            LogUtils.debug(TAG, LOG_PREFIX + "开始循环编码");

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();


            while (true) {

                if (codec == null) {

                    break;
                }

                // A timeout of 0 makes this a non-blocking poll; negative results mean no output
                // is ready yet.
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

                if (outIndex < 0) {
                    // Equality, not a bit test, so this branch matches only when end-of-stream is
                    // the sole flag; otherwise the loop sleeps 5 ms and polls again.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {

                        LogUtils.debug(TAG, LOG_PREFIX + "收到编码器结束编码标志，准备结束编码器编码");

                        if (codec != null) {

                            codec.stop();
                            codec.release();
                            codec = null;
                        }

                        break;
                    } else {
                        Thread.sleep(5L);
                        continue;
                    }
                }

                long presentationTimeUs = bufferInfo.presentationTimeUs;

                ByteBuffer outputBuffer = codec.getOutputBuffer(outIndex);
                if (outputBuffer == null) {
                    continue;
                }

                // Copying bufferInfo.size bytes gives the callback an array that stays valid after
                // the codec buffer is released below.
                byte[] buffer = new byte[bufferInfo.size];
                outputBuffer.get(buffer);

                codec.releaseOutputBuffer(outIndex, false);

                boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                // An end-of-stream buffer with no bytes is skipped, while one carrying bytes still
                // goes through the branches below.
                if (endOfStream && buffer.length == 0) {
                    // 空的结束标志缓冲区，不回调
                } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    //sps/pps配置数据，按起始码 00 00 00 01 拆分出sps与pps

                    String hex = ByteUtil.toHex(buffer);
                    LogUtils.debug(TAG, LOG_PREFIX + "编码数据 - sps/pps数据 - " + hex);

                    List<byte[]> spsList = new ArrayList<>();
                    List<byte[]> ppsList = new ArrayList<>();

                    int offset = 0;
                    // Keeps offset + 3 inside the array for the four-byte compare; a buffer of 4
                    // bytes or fewer gives limit <= 0, so nothing is parsed and both lists stay
                    // empty.
                    int limit = buffer.length - 4;

                    while (true) {

                        //查找当前NAL单元的起始码
                        while (offset < limit && !(buffer[offset] == 0x00 && buffer[offset + 1] == 0x00 && buffer[offset + 2] == 0x00 && buffer[offset + 3] == 0x01)) {
                            // Advances one byte at a time until a four-byte start code begins at
                            // offset.
                            offset++;
                        }

                        // No start code begins before limit, so parsing ends; a start code
                        // occupying only the last four bytes is never matched.
                        if (offset >= limit) {
                            break;
                        }

                        // Skips the start code so offset points at the unit's first (header) byte.
                        offset += 4;

                        //查找下一个起始码
                        int nalOffset = offset;
                        // The unit ends where the next start code begins, or runs to the end of
                        // the buffer if none is found before limit.
                        while (nalOffset < limit && !(buffer[nalOffset] == 0x00 && buffer[nalOffset + 1] == 0x00 && buffer[nalOffset + 2] == 0x00 && buffer[nalOffset + 3] == 0x01)) {
                            nalOffset++;
                        }

                        // Example: 00 00 00 01 67 AA 00 00 00 01 68 BB has length 12 and limit 8;
                        // the first unit is bytes 4..5 (67 AA), the next start code is found at 6,
                        // and the second unit, 68 BB, is taken by the tail copy below.
                        if (nalOffset < limit) {
                            byte[] nalData = Arrays.copyOfRange(buffer, offset, nalOffset);
                            if (nalData.length > 0) {
                                // Units are sorted by their whole first byte: 0x67 goes to the SPS
                                // list, 0x68 to the PPS list, and all others are dropped.
                                if (nalData[0] == 0x67) {
                                    spsList.add(nalData);
                                } else if (nalData[0] == 0x68) {
                                    ppsList.add(nalData);
                                }
                            }
                            // Leaves offset on the next start code, so the outer scan matches it
                            // immediately.
                            offset = nalOffset;
                            continue;
                        }

                        // The last unit runs to the end of the buffer, because no later start code
                        // bounds it.
                        byte[] nalData = Arrays.copyOfRange(buffer, offset, buffer.length);
                        if (nalData.length > 0) {
                            if (nalData[0] == 0x67) {
                                spsList.add(nalData);
                            } else if (nalData[0] == 0x68) {
                                ppsList.add(nalData);
                            }
                        }
                        break;
                    }

                    // Only the first SPS and PPS are used; when none is found, an empty array is
                    // passed rather than null.
                    byte[] sps = new byte[0];
                    if (spsList.size() > 0) {
                        sps = spsList.get(0);
                    }
                    byte[] pps = new byte[0];
                    if (ppsList.size() > 0) {
                        pps = ppsList.get(0);
                    }

                    String hex1 = ByteUtil.toHex(sps);
                    String hex2 = ByteUtil.toHex(pps);
                    LogUtils.debug(TAG, LOG_PREFIX + "编码数据 - sps: " + hex1 + "    pps: " + hex2 + "  iw:" + width + " ih:" + height);
                    if (callBack != null && callBack.get() != null) {
                        // The width and height are the constructor values, not taken from the
                        // parsed SPS.
                        callBack.get().onConfigEncoded(sps, pps, width, height, presentationTimeUs);
                    }
                } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {

                    LogUtils.debug(TAG, LOG_PREFIX + "编码数据 - 关键帧数据 - 长度：" + buffer.length + "  时间：" + presentationTimeUs);
                    if (callBack != null && callBack.get() != null) {
                        // The whole copied buffer is passed, including any start codes the encoder
                        // wrote.
                        callBack.get().onFrameEncoded(buffer, true, presentationTimeUs);
                    }
                } else {

                    LogUtils.debug(TAG, LOG_PREFIX + "编码数据 - B帧或者P帧数据 - 长度：" + buffer.length + "  时间：" + presentationTimeUs);
                    if (callBack != null && callBack.get() != null) {
                        callBack.get().onFrameEncoded(buffer, false, presentationTimeUs);
                    }

                }

                // Shutdown comes after the callbacks, so data carried in the final end-of-stream
                // buffer is still delivered.
                if (endOfStream) {

                    LogUtils.debug(TAG, LOG_PREFIX + "收到编码器结束编码标志，准备结束编码器编码");

                    codec.stop();
                    codec.release();
                    codec = null;

                    break;
                }

            }

            // finish
            LogUtils.debug(TAG, LOG_PREFIX + "已经退出循环编码");

        } catch (IllegalStateException | InterruptedException e) {
            // An interrupt during the sleep or a codec call in the wrong state ends the loop with
            // only this log line; the codec is not released here.
            LogUtils.error(TAG, LOG_PREFIX + "编码线程崩溃。如果是结束过程中崩溃，未必是异常状态");
        }

    }

    /**
     * 发送停止编码信号
     */
    public void stopEncoding() {

        LogUtils.debug(TAG, LOG_PREFIX + "准备停止编码器的编码");

        while (true) {

            if (codec == null) {
                return;
            }

            // Waits up to 10 ms per attempt for a free input buffer and keeps retrying while none
            // is available.
            int index = codec.dequeueInputBuffer(10_000L);
            if (index < 0) {
                continue;
            }

            try {
                // An empty buffer whose only content is the end-of-stream flag, which the encoder
                // later echoes on its output.
                codec.queueInputBuffer(
                        index,
                        0,
                        0,
                        0L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                );
                LogUtils.debug(TAG, LOG_PREFIX + "已发送结束编码标志");
            } catch (IllegalStateException | MediaCodec.CryptoException e) {
                e.printStackTrace();
            }

            // Only one queue attempt is made; if it throws, the trace is printed and the signal is
            // not retried.
            break;

        }

    }

}
