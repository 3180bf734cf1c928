/*
 * Decodes H.264 frames received over a socket with an Android MediaCodec and hands decoded frames
 * to a weakly held FrameCallback. updateSpsPps drops any current codec, stores the parameter sets
 * and size, and starts a new decoder with a JXSocketDecodeThread bound to it. queueFrame posts
 * each compressed frame to a named task queue, where it is copied into a free codec input buffer.
 * The decode thread reports output back through onFrameDecoded. Frames posted before the first
 * updateSpsPps find no codec and are dropped, and frames offered after stop are ignored.
 */
package socket.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.common.ByteUtil;

import com.pelrono.dratanix.managers.socketAbout.Public.coder.mediaCodecCode.thread.JXSocketDecodeThread;

import app.buffer.LogUtils;

import app.thread.NamedThread;
import app.util.ThreadUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class SocketVideoDecoder
        implements JXSocketDecodeThread.DecodeCallBack
{
    public static String TAG = "b";
    public static String LOG_PREFIX = "图传解码端 - ";

    public MediaCodec codec;
    /**
     * Held weakly, so the decoder does not keep the listener alive; once it is collected, decoded
     * frames are dropped.
     */
    public WeakReference<FrameCallback> listenerRef;
    /**
     * Set by stop and never cleared, so a stopped decoder ignores every later queueFrame call.
     */
    public boolean released;
    public JXSocketDecodeThread decodeThread;
    // 任务队列
    public NamedThread taskQueue;

    // 用于解码器启动的Sps和Pps
    public byte[] spsData, ppsData;
    /**
     * Set to -1 by resetParams until updateSpsPps supplies the stream size.
     */
    public int width;
    public int height;

    public SocketVideoDecoder(FrameCallback listener)
    {
        listenerRef = new WeakReference<>(listener);

        taskQueue = new NamedThread("socket.vft.decode.set.thread", true);

        released = false;

        resetParams();
    }

    public void queueFrame(final byte[] frame, final long pts)
    {
        if (released)
            return;
        if (null == taskQueue)
            return;
        // The lambda captures the array itself, not a copy, so its contents are read only when the
        // task runs.
        ThreadUtils.post(taskQueue, () -> decodeFrame(frame, pts));
    }

    private void decodeFrame(final byte[] frame, final long pts)
    {
        if (null == codec)
            return;

        // A timeout of 0 makes this non-blocking: if no input buffer is free, the frame is
        // discarded rather than waited on.
        int inputBufferIndex = codec.dequeueInputBuffer(0);
        if (inputBufferIndex >= 0)
        {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            // clear sets the position to 0 and the limit to capacity, so the frame is written from
            // the start of the buffer.
            inputBuffer.clear();

            inputBuffer.put(frame);
            // The whole array goes in as one sample with flags 0, stamped with the caller's pts.
            codec.queueInputBuffer(inputBufferIndex, 0, frame.length, pts, 0);
        }
    }

    @Override
    public void onFrameDecoded(final byte[] frame, final int imageWidth, final int imageHeight, final long pts)
    {
        // Decoded output is dropped when the listener has been collected.
        if (null == listenerRef || null == listenerRef.get())
            return;

        listenerRef.get().onFrame(frame, imageWidth, imageHeight, pts);
    }

    public final void startDecoder()
    {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        ByteBuffer spsBuffer = ByteBuffer.wrap(spsData);
        ByteBuffer ppsBuffer = ByteBuffer.wrap(ppsData);

        // csd-0 and csd-1 are MediaCodec's codec-specific-data keys, carrying the SPS and PPS an
        // AVC decoder needs before its first frame.
        mediaFormat.setByteBuffer("csd-0", spsBuffer);
        mediaFormat.setByteBuffer("csd-1", ppsBuffer);

        try
        {
            LogUtils.debug(TAG, LOG_PREFIX + "开始创建解码器");

            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            LogUtils.debug(TAG, LOG_PREFIX + "创建视频解码器成功");
        }
        catch (IOException | IllegalArgumentException | NullPointerException | IllegalStateException | MediaCodec.CryptoException e)
        {
            LogUtils.error(TAG, LOG_PREFIX + "创建视频解码器失败: " + e.getMessage());
        }

        try
        {
            // No output surface is given, so decoded data stays in codec buffers for the decode
            // thread to read.
            codec.configure(mediaFormat, null, null, 0);
        }
        catch (IllegalArgumentException | NullPointerException | IllegalStateException | MediaCodec.CryptoException e)
        {
            LogUtils.error(TAG, LOG_PREFIX + "重新设置解码格式崩溃: " + e.getMessage());
        }
        codec.start();

        // The decode thread drains this codec and calls back onFrameDecoded on this object.
        decodeThread = new JXSocketDecodeThread(codec, width, height, this);
        decodeThread.start();
    }

    public void stop()
    {
        // Tasks already posted still run, but they find codec null after releaseCodec and return.
        released = true;

        releaseCodec();
    }

    public final void releaseCodec()
    {
        if (null != codec)
        {
            // Only the reference is dropped here, and width and height return to -1.
            codec = null;
            resetParams();
        }

        if (null != decodeThread)
        {
            decodeThread.stopDecoding();
            decodeThread = null;
        }
    }

    public void resetParams()
    {
        width = -1;
        height = -1;
    }

    public void updateSpsPps(byte[] sps, byte[] pps, int iw, int ih)
    {
        // The previous codec and decode thread are released first, so a new stream size or
        // parameter set always gets a fresh decoder.
        releaseCodec();

        spsData = sps;
        ppsData = pps;
        width = iw;
        height = ih;

        // The hex strings are used only in the log line.
        String spsHex = ByteUtil.toHex(sps);
        String ppsHex = ByteUtil.toHex(pps);
        LogUtils.debug(TAG, LOG_PREFIX + "收到新的SPS/PPS数据" + " " +
                " sps:" + spsHex + " pps:" + ppsHex + " iw:" + iw + " ih:" + ih);

        startDecoder();
    }

    public interface FrameCallback
    {
        void onFrame(byte[] frame, int imageWidth, int imageHeight, long pts);
    }
}
