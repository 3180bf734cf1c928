/*
 * Encodes raw frames to H.264 with an Android MediaCodec and reports parameter sets and encoded
 * frames to a weakly held EncodeCallback. queueFrame posts each raw frame to a named task queue.
 * There encodeFrame rebuilds the encoder whenever there is no codec or the size or frame rate
 * differ from the last configuration, then copies the frame into a free input buffer.
 * configureEncoder starts a JXSocketEncodeThread that reports back through onConfigFrame and
 * onEncodedFrame. The ready flag, set after each configuration and cleared by the next config
 * frame, holds back encoded frames in between.
 */
package socket.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.pelrono.dratanix.managers.socketAbout.Public.coder.mediaCodecCode.thread.JXSocketEncodeThread;

import app.buffer.LogUtils;

import app.thread.NamedThread;
import app.util.ThreadUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class SocketVideoEncoder
        implements JXSocketEncodeThread.EncodeCallBack
{
    public static String TAG = "d";
    public static String LOG_PREFIX = "图传编码端 - ";

    public MediaCodec codec;
    /**
     * True from configureEncoder until the next onConfigFrame; while true, onEncodedFrame forwards
     * nothing.
     */
    public boolean ready;
    public WeakReference<EncodeCallback> listenerRef;
    public boolean released;
    public JXSocketEncodeThread encodeThread;

    public int width;
    public int height;
    /**
     * The -1 values set by resetParams never match a real frame, so the first frame always
     * triggers configuration; for example, 1280x720 at 30 fps against -1, -1, -1 rebuilds the
     * encoder.
     */
    public int frameRate;

    // 任务队列
    public NamedThread taskQueue;

    public SocketVideoEncoder(EncodeCallback listener)
    {
        listenerRef = new WeakReference<>(listener);

        taskQueue = new NamedThread("socket.vft.encode.set.thread", true);

        released = false;

        resetParams();
    }

    /**
     * 赛入视频数据
     * @param data 原始帧数据
     * @param imageWidth 原始图像宽
     * @param imageHeight 原始图像高
     * @param pts 时间戳
     * @param fps 帧率
     */
    public void queueFrame(final byte[] data, final long pts, final int imageWidth, final int imageHeight, final int fps)
    {
        if (released)
            return;
        if (null == taskQueue)
            return;
        // The lambda captures the array itself, not a copy, so its contents are read only when the
        // task runs.
        ThreadUtils.post(taskQueue, () -> encodeFrame(imageWidth, imageHeight, fps, data, pts));
    }

    private void encodeFrame(final int imageWidth, final int imageHeight, final int fps, final byte[] data, final long pts)
    {
        // 初始化编码器
        if (null == codec || width != imageWidth || height != imageHeight || frameRate != fps)
            configureEncoder(imageWidth, imageHeight, fps);
        if (null == codec)
            return;

        // Non-blocking dequeue: when no input buffer is free, the raw frame is discarded.
        int inputBufferIndex = codec.dequeueInputBuffer(0);
        if (inputBufferIndex >= 0)
        {
            ByteBuffer buffer = codec.getInputBuffer(inputBufferIndex);
            // The buffer is reset to position 0 so the frame is written from its start and the
            // size passed below matches.
            buffer.clear();

            buffer.put(data);
            codec.queueInputBuffer(inputBufferIndex, 0, data.length, pts, 0);
        }
    }

    @Override
    public void onEncodedFrame(byte[] data, boolean keyFrame, long pts)
    {
        // This suppresses encoded output produced after a reconfiguration until the encoder has
        // reported its parameter sets.
        if (ready)
            return;

        if (null == listenerRef || null == listenerRef.get())
            return;
        listenerRef.get().onEncodedFrame(data, keyFrame, pts);
    }

    @Override
    public void onConfigFrame(byte[] sps, byte[] pps, int iw, int ih, long pts)
    {
        // The config frame itself is always forwarded when the listener is alive; clearing ready
        // lets later encoded frames through.
        if (ready)
            ready = false;

        if (null == listenerRef || null == listenerRef.get())
            return;
        listenerRef.get().onConfigFrame(sps, pps, iw, ih, pts);
    }

    public final void configureEncoder(final int imageWidth, final int imageHeight, final int fps)
    {
        // Releasing first also resets width, height, frameRate and ready, which are then
        // overwritten just below.
        releaseCodec();

        // 记录新的参数
        width = imageWidth;
        height = imageHeight;
        frameRate = fps;

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, imageWidth, imageHeight);

        // Flexible YUV 4:2:0 means the raw frames must be 4:2:0 data laid out as the codec
        // expects.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // 1024 * 4096 is 4,194,304 bits per second, about 4 Mbps.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1024 * 4096);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // An interval of 1 asks for a key frame about once per second of video.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel3);

        try
        {
            LogUtils.debug(TAG, LOG_PREFIX + "开始创建编码器");

            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            LogUtils.debug(TAG, LOG_PREFIX + "创建视频编码器成功");
        }
        catch (IOException | IllegalArgumentException | NullPointerException | IllegalStateException | MediaCodec.CryptoException e)
        {
            LogUtils.error(TAG, LOG_PREFIX + "创建视频编码器失败: " + e.getMessage());
        }

        try
        {
            // CONFIGURE_FLAG_ENCODE selects encoder mode, and with no surface, input arrives
            // through buffers.
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        catch (IllegalArgumentException | NullPointerException | IllegalStateException | MediaCodec.CryptoException e)
        {
            LogUtils.error(TAG, LOG_PREFIX + "重新设置编码格式崩溃: " + e.getMessage());
        }
        // Set before start so that anything encoded before the first config frame is not
        // forwarded.
        ready = true;

        codec.start();

        // The encode thread drains this codec and calls back onConfigFrame and onEncodedFrame on
        // this object.
        encodeThread = new JXSocketEncodeThread(codec, imageWidth, imageHeight, this);
        encodeThread.start();
    }

    public void stop()
    {
        released = true;

        releaseCodec();

        // taskQueue is cleared before quit, so a later queueFrame returns at its null check.
        NamedThread tmp = taskQueue;
        taskQueue = null;
        tmp.quit();
    }

    public final void releaseCodec()
    {
        // Cleared unconditionally, so any task already posted for the old codec reconfigures on
        // its next frame.
        codec = null;

        resetParams();

        if (null != encodeThread)
        {
            encodeThread.stopEncoding();
            encodeThread = null;
        }
    }

    public void resetParams()
    {
        width = -1;
        height = -1;
        frameRate = -1;
        ready = false;
    }

    public interface EncodeCallback
    {
        void onEncodedFrame(byte[] data, boolean keyFrame, long pts);
        void onConfigFrame(byte[] sps, byte[] pps, int iw, int ih, long pts);
    }
}
