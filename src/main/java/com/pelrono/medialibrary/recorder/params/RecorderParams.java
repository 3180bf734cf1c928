/*
 * Mutable holder of recording settings whose public fields default to stereo 16-bit 44100 Hz
 * audio, normal speed and the default video source. The constructor derives audioProfile from the
 * 16-bit default. computeVideoBitrate, called directly or through refreshBitrate, sets
 * videoBitrate from width and height, so both dimensions must be assigned before either call.
 */
package com.pelrono.medialibrary.recorder.params;

import app.gl.Logger;

import android.media.AudioFormat;

import androidx.annotation.Nullable;

import java.io.FileDescriptor;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 录制参数
 *
 */
public class RecorderParams{

    public static final String TAG="a";

    public String outputPath;//输出文件路径
    public FileDescriptor outputFd;//输出文件描述符

    public int width;//宽度
    public int height;//高度
    public int videoBitrate;//视频比特率
    public int frameRate;//帧率

    //配色方案
    public int colorFormat;//配色方案

    //镜像方式
    public boolean mirror;//是否需要镜像

    public boolean isShowPerDebugInfo;//是否显示逐帧debug信息
    public int videoSource=SOURCE_DEFAULT;//视频来源

    public float[] transformMatrix;//变换矩阵

    /** 是否自动开始录制，默认 true */
    public boolean autoStart=true;

    public int sampleRate = SAMPLE_RATE;//44100
    public boolean hasAudio;//是否录制音频
    public int channelConfig = AudioFormat.CHANNEL_IN_STEREO;//双声道
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//音频采样编码
    public int audioBitrate = DEFAULT_AUDIO_BITRATE;//音频比特率
    /**
     * Filled once by the constructor, so assigning audioFormat afterwards leaves this value stale
     * until mapAudioProfile is applied again.
     */
    public int audioProfile;//采样位宽（位）

    //采样长度为8192
    public static final int AUDIO_BUFFER_SIZE = 8192;
    /**
     * Kept separately from channelConfig; changing one does not update the other.
     */
    public int channelCount = 2;//音频声道数

    //音频暂停
    public boolean paused;//是否暂停音频录制

    //最大文件尺寸：3.45G
    public static final long MAX_FILE_SIZE = (long) (1024L * 1024 * 1024 * 3.45);

    //默认调整因子
    public static final float DEFAULT_SCALE = 2.8f;
    //默认采样率
    public static final int SAMPLE_RATE = 44100;
    //默认音频比特率
    public static final int DEFAULT_AUDIO_BITRATE = 128000;

    //构造函数
    public RecorderParams() {

        // Uses the same encoding as the audioFormat default, so the initial profile is 16.
        audioProfile=mapAudioProfile(AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * 注释标志
     */
    @Retention(value= RetentionPolicy.SOURCE)
    public @interface ParamFlag{}

    /**
     * 变速配置
     */
    public SpeedMode speedMode = new SpeedMode(SpeedMode.SpeedModeType.MODE_NORMAL, 1.0f);

    public static final int ROTATION_0=0;
    public static final int ROTATION_90=90;
    public static final int ROTATION_180=180;
    public static final int ROTATION_270=270;

    //开始时间
    @Nullable
    public Long startTimeMs=null;

    public static final int CHANNEL_LAYOUT_2=2;
    public static final int CHANNEL_LAYOUT_3=3;
    public static final int CHANNEL_LAYOUT_4=4;

    /**
     * 选项配置
     */
    public static final int FLAG_NONE =0;
    public static final int FLAG_ONE =1;

    /**
     * 刷新码率
     */
    public void refreshBitrate() {

        // Only recomputes videoBitrate; the audio bitrate is left untouched.
        computeVideoBitrate();
    }

    /**
     * 计算视频比特率
     *
     */
    public final void computeVideoBitrate() {

        // Taking the larger and smaller side makes the match orientation-independent, so 1080x1920
        // gets the same rate as 1920x1080.
        final int main = Math.max(width, height);
        final int slave = Math.min(width, height);

        if (main == 3840 && slave == 2160) {

            videoBitrate = BITRATE_4K;
        } else if (main == 1920 && slave == 1080) {

            videoBitrate = BITRATE_1080P;
        } else if (main == 1280 && slave == 720) {

            videoBitrate = BITRATE_720P;
        } else {

            // Any other size, including an unset 0x0 or 1280x960, falls back to the 1080P rate of
            // 20971520 and logs an error.
            videoBitrate = BITRATE_1080P;
            Logger.error(TAG, "异常 - 计算视频比特率时的视频宽高：(" + width + "," + height + "),视频比特率为无效值");
        }
    }

    /**
     * 采样编码对应的采样位宽，未知编码返回 0
     */
    public final int mapAudioProfile(int format) {

        if (format == AudioFormat.ENCODING_PCM_16BIT) {
            return 16;
        }
        if (format == AudioFormat.ENCODING_PCM_8BIT) {
            return 8;
        }
        if (format == AudioFormat.ENCODING_PCM_FLOAT) {
            return 32;
        }
        return 0;
    }

    /**
     * Equals 20 << 21, twice the 1080P rate.
     */
    public static final int BITRATE_4K = 41943040;//4k码率

    //1080P:20971520
    public static final int BITRATE_1080P = 10 << 21;//1080P码率

    public static final int BITRATE_720P = 6693560;//720P码率
    public static final int BITRATE_480P = 3921332;//480P码率

    public static final String MIME_AUDIO_AAC = "audio/mp4a-latm";//音频编码 MIME 类型 - aac

    public static String MIME_VIDEO_AVC = "video/avc";//视频编码 MIME 类型 - avc

    public static final int SOURCE_DEFAULT = 1;

    /**
     * ParamFlag has SOURCE retention, so this marker is dropped at compile time and cannot be read
     * by reflection.
     */
    @ParamFlag
    public int rotationDegrees=0;//旋转角度

}
