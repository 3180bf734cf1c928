package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 音频播放器
 */
public class AudioPlayer {

    public static final String TAG = "AudioPlayer";
    public int sampleRate = -1;
    public int channelCount = 1;
    public int encoding = AudioFormat.ENCODING_PCM_16BIT;
    public AudioTrack audioTrack = null;
    public short[] pcmBuffer = null;

    /**
     * A missing key throws here. Fields read before it keep their new values and the rest keep
     * their defaults, so sampleRate can stay -1.
     */
    public AudioPlayer(MediaFormat format) {
        try {
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

            if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
            } else {
                encoding = AudioFormat.ENCODING_PCM_16BIT;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void start() {

        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        // Any channel count other than 1 is played as stereo.
        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }

        int audioTrackBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        // getMinBufferSize returns bytes and each 16-bit sample is one short, e.g. 3528 bytes give
        // 1764 shorts.
        pcmBuffer = new short[audioTrackBufferSize / 2];
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                encoding, audioTrackBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public void pause() {
        // Requires start() first, since audioTrack is null until then.
        audioTrack.pause();
    }

    public void writeSamples(ByteBuffer samples, MediaCodec.BufferInfo bufferInfo) {
        // bufferInfo.size is in bytes. The short array grows when a chunk holds more samples than
        // it fits.
        if (pcmBuffer.length < bufferInfo.size / 2) {
            pcmBuffer = new short[bufferInfo.size / 2];
        }
        ((Buffer) samples).position(0);
        samples.asShortBuffer().get(pcmBuffer, 0, bufferInfo.size / 2);
        audioTrack.write(pcmBuffer, 0, bufferInfo.size / 2);
    }

    public void release() {
        audioTrack.release();
    }

    public void stop() {
        audioTrack.stop();
    }
}
