/*
 * Background thread that reads PCM audio from the microphone with AudioRecord and hands each
 * successful chunk, with its monotonic timestamp, to a weakly held listener. The constructor sizes
 * the buffer and creates the recorder. run starts recording and keeps reading until stopRecording
 * sets the flag, then stops and releases the recorder and calls onRecordingFinished. Chunks read
 * before setListener is called are dropped.
 */
package com.pelrono.medialibrary.recorder.thread;

import app.gl.Logger;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.pelrono.medialibrary.recorder.params.RecorderParams;

import java.lang.ref.WeakReference;

/**
 * 音频采集线程
 *
 */
public class AudioCaptureThread extends Thread {

    /**
     * 日志开头
     */
    public static final String LOG_PREFIX="音频采集线程 - ";

    //日志标签
    public static final String TAG=AudioCaptureThread.class.getSimpleName();

    public AudioRecord audioRecord;
    public boolean stopRequested;

    //采集缓冲区大小（字节），用于读取音频采样
    public int bufferSize;

    //监听器(注意线程管理，回收管理)
    public WeakReference<AudioDataListener> listenerRef;

    /**
     * 构造
     */
    @SuppressLint("MissingPermission")
    public AudioCaptureThread(RecorderParams params) {

        // The one-pass loop lets break skip creating the recorder when the buffer size is invalid,
        // leaving audioRecord null so run ends at once but still reports finishing.
        do {

            bufferSize = AudioRecord.getMinBufferSize(
                    params.sampleRate,params.channelConfig, params.audioFormat);
            if (bufferSize == AudioRecord.ERROR_BAD_VALUE){

                Logger.error(TAG,"音频录制 - 音频采集的缓冲区大小 - 无效长度！");
                break;
            }

            Logger.debug(TAG,"音频录制 - 音频采集的缓冲区大小："+bufferSize);

            //创建采集器
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, //设置音频源
                    params.sampleRate, //音频采样率
                    params.channelConfig, //采样通道配置
                    params.audioFormat, //采样编码格式,PCM_8BIT,PCM_16BIT
                    bufferSize);//缓冲区大小,单位 byte

        } while (false);
    }

    /**
     * 设置监听
     */
    public void setListener(AudioDataListener listener) {

        // Only a weak reference is held, so once the listener is garbage collected, both data and
        // the finish callback are silently skipped.
        listenerRef = new WeakReference<AudioDataListener>(listener);
    }

    /**
     * 停止录音
     */
    public void stopRecording() {

        // The flag is checked once per loop pass, so stopping takes effect after the current read
        // and sleep.
        stopRequested = true;
    }

    @Override
    public void run() {
        super.run();

        //录制
        do {

            if (audioRecord == null) break;

            //开启录制
            try {

                // A failed start is printed and ends the recording; negative read results
                // are logged and skipped.
                audioRecord.startRecording();
            } catch (IllegalStateException e) {

                e.printStackTrace();
                break;
            }

            // One array is reused for every read, so a listener sees its contents overwritten by
            // the next chunk, and only the first size bytes are valid.
            byte[] buffer = new byte[bufferSize];
            while (!stopRequested) {

                //读取数据
                int len = audioRecord.read(buffer, 0, bufferSize);
                if (len < 0) {

                    Logger.error(TAG,LOG_PREFIX+"音频单次采集读取异常！！！");
                    // Skips the 10 ms sleep, so repeated read errors retry immediately.
                    continue;
                }

                //debug 采集日志
                AudioTimestamp audioTimestamp = new AudioTimestamp();
                int result = audioRecord.getTimestamp(audioTimestamp, AudioTimestamp.TIMEBASE_MONOTONIC);

                //采集失败
                if (result != AudioRecord.SUCCESS) {

                    Logger.error(TAG,LOG_PREFIX+"音频单次采集获取采集时间失败！！！");
                } else {

                    Logger.debug(TAG,LOG_PREFIX+"采集成功,大小："+len+" 时间(毫秒)："+audioTimestamp.nanoTime/1000/1000);
                }

                //数据处理执行
                if (len > 0&&result==AudioRecord.SUCCESS) {

                    // Reached only for a non-empty read with a valid timestamp; anything else is
                    // logged and dropped.
                    AudioDataListener listener = listenerRef!=null?listenerRef.get():null;
                    if (listener!=null) listener.onAudioData(buffer, len, audioTimestamp);
                } else {

                    Logger.error(TAG,"录音单次采集异常！！！");
                }

                SystemClock.sleep(10);
            }
        } while (false);

        //停止录制
        if (audioRecord != null) {

            // Stop is attempted even when startRecording failed, and release runs whatever stop
            // does.
            try {

                audioRecord.stop();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }

        //录制结束监听发出
        if (listenerRef!=null&&listenerRef.get()!=null) {

            // Runs on this thread after the recorder is released, whether or not capture ever
            // started.
            listenerRef.get().onRecordingFinished();
        }
    }

    /**
     * 音频数据监听
     */
    public interface AudioDataListener{

        /**
         * 音频数据返回,（PCM数据,数量,音频采样时间戳）
         */
        void onAudioData(byte[] data, int size, AudioTimestamp audioTimestamp);

        /**
         * 录制结束
         */
        void onRecordingFinished();
    }
}
