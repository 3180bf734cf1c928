/*
 * Holds recording settings as public mutable fields with defaults, together with constants for
 * bitrates, rotation, audio and state. Callers fill in the fields and then call prepare, which
 * derives videoBitrate from videoWidth and videoHeight. The audio defaults give 44100 Hz, 128000
 * bitrate, a stereo input mask and 16-bit PCM. audioBitrateFactor is derived from pcmEncoding
 * once, while the object is built.
 */
package com.pelrono.medialibrary.recorder.params;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import androidx.annotation.Nullable;

import app.buffer.LogUtils;

import java.io.FileDescriptor;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecordParams {

    /*---------- 参数定义 ---------- */
    // 输出路径
    public String outputPath;
    public FileDescriptor outputDescriptor;
    // 是否覆盖文件
    public boolean overwriteOutput;


    // 最大时长
    @Nullable
    public Long maxDurationMs = null;
    // 边角裁剪
    public boolean trimEnabled = true;
    // 关键帧间隔
    public int keyFrameInterval;


    // 视频
    // 是否启用
    public boolean enableVideo;
    // 旋转角度
    public int videoRotation;
    // 目标尺寸
    public int videoWidth;
    public int videoHeight;
    // 码率
    public int videoBitrate;
    // 帧率
    public int frameRate;
    public float[] matrix;


    // 音频
    // 是否启用
    public boolean enableAudio;
    // 变速模式
    public SpeedMode speedMode = new SpeedMode(SpeedMode.SpeedModeType.MODE_NORMAL, 1.0f); // 设置默认值以阻止空指针
    // 采样率：默认 44100 44.1kHz 电脑 CD 音质
    public int sampleRate = SAMPLE_RATE_44K;
    // 输出的码率：默认 128000 bit （8bit = 1byte）
    public int audioBitrate = BITRATE_AUDIO_128K;
    public int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 音频格式
    public int audioFormat = 2;
    // 缓冲数据的格式
    public int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
    // 按编码格式得到的采样位数
    public int audioBitrateFactor = getAudioBitrateFactor(pcmEncoding);
    // 从哪里获取音频
    public int audioSource = MediaRecorder.AudioSource.MIC;


    /*---------- 视频码率(可自定义) ---------- */
    public static final float DEFAULT_SCALE = 2.8f;
    /**
     * 4K works out to 40*1024*1024 = 41943040. computeVideoBitrate picks only the 4K, 1080P and
     * 720P values.
     */
    public static final int BITRATE_4K = 40 * 1024 * 1024;
    public static final int BITRATE_1080P = 20 * 1024 * 1024;
    public static final int BITRATE_720P = 6693560;
    public static final int BITRATE_480P = 3921332;

    // 最大文件字节数
    public static final long MAX_FILE_BYTES = 3704409292L;


    /*---------- 图像通道 ---------- */
    public static String MIME_VIDEO_AVC = "video/avc";         // H264编码格式
    public final static int FLAG_ONE = 1;
    // 旋转角度
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_270 = 270;



    /*---------- 声音通道 ---------- */
    public static final String MIME_AUDIO_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    // 输出的码率：默认 128000 bit （8bit = 1byte）
    public static final int BITRATE_AUDIO_128K = 128000;
    // 采样率：默认 44.1kHz 电脑CD音质
    public static final int SAMPLE_RATE_44K = 44100;
    // 标准设备的缓冲区大小
    public static final int BUFFER_SIZE_8K = 8192;

    /**
     * Maps a PCM encoding constant to bits per sample: 8-bit gives 8, float gives 32 and 16-bit
     * gives 16. Being final, it cannot be overridden, which matters because a field initializer
     * calls it.
     */
    public final int getAudioBitrateFactor(int pcmEncoding) {
        switch (pcmEncoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 8;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 32;
            case AudioFormat.ENCODING_PCM_16BIT:
                return 16;
        }
        // Any encoding not listed in the switch falls through to here, so the caller gets 0 rather
        // than an exception.
        return 0;
    }




    /*---------- log ---------- */
    public static final String LOG_TAG = "a";




    /*---------- 状态 ---------- */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;



    /*---------- 是否是快速开始模式 ---------- */
    public boolean useFastStart;



    /*---------- 准备 ---------- */
    public void prepare() {
        // 计算视频码率
        computeVideoBitrate();
    }

    /**
     * prepare calls this, and it always overwrites videoBitrate. So videoWidth and videoHeight
     * must be set before prepare, and a custom bitrate only survives if assigned after it.
     */
    public final void computeVideoBitrate() {
        // Taking the larger side as w and the smaller as h makes the match independent of
        // orientation. A portrait 1080x1920 gives w=1920, h=1080 and picks BITRATE_1080P, which is
        // 20*1024*1024 = 20971520.
        int w = Math.max(videoWidth, videoHeight);
        int h = Math.min(videoWidth, videoHeight);
        if (w == 3840 && h == 2160)                 { videoBitrate = RecordParams.BITRATE_4K; }
        else if (w == 1920 && h == 1080)            { videoBitrate = RecordParams.BITRATE_1080P; }
        else if (w == 1280 && h == 720)             { videoBitrate = RecordParams.BITRATE_720P; }
        else {
            // Any size not matched above falls back to the 1080P value and logs an error. Examples
            // are 640x480, or 0x0 when the size was never set.
            videoBitrate = BITRATE_1080P;
            LogUtils.error(LOG_TAG, "异常 - 计算视频比特率时的视频宽高：(" + videoWidth + "," + videoHeight + ")" + ",视频比特率为无效值");
        }
    }


    /*---------- 参数注解 ---------- */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamSourceAnnotation {}
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
}
