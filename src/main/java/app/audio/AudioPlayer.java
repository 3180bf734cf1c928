/*
 * Plays decoded PCM audio through a streaming AudioTrack. The constructor reads the channel count,
 * sample rate and optional PCM encoding from a MediaFormat. startPlayback sizes a short buffer and
 * creates and starts the track. write copies each codec output buffer into that buffer and pushes
 * it to the track. pause, stop and release act on the track, so startPlayback must run before any
 * of them.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioPlayer {

    public static final String logTag = "AudioPlayer";

    public int sampleRate = -1;
    public int channelCount = 1;
    public int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public AudioTrack audioTrack = null;

    public short[] pcmBuffer = null;

    /**
     * getInteger throws when a key is missing; the exception is only logged, so fields not yet
     * read keep their defaults, such as sampleRate -1.
     */
    public AudioPlayer(MediaFormat format) {
        try {
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
            } else {
                pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
            }
        }catch (Exception e){
            Log.e(logTag, e.getMessage());
        }
    }

    public void startPlayback() {

        // Any channel count other than 1 is played as stereo.
        int channelConfig = (channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                channelConfig,
                pcmEncoding);
        // getMinBufferSize returns bytes, so halving gives 16-bit samples (3840 bytes gives 1920
        // shorts); a negative error code from it makes this array size negative and throws.
        pcmBuffer = new short[minBufferSize/2];

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                pcmEncoding,
                minBufferSize,
                AudioTrack.MODE_STREAM
        );
        audioTrack.play();
    }

    public void pause(){
        audioTrack.pause();
    }

    /**
     * startPlayback must run first, since it creates pcmBuffer and audioTrack. info.size is in
     * bytes, and an odd last byte is dropped.
     */
    public void write(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // The buffer only grows: 5000 bytes needs 2500 shorts, so a smaller array is replaced.
        if (pcmBuffer.length < info.size / 2) {
            pcmBuffer = new short[info.size / 2];
        }
        buffer.position(0);
        // asShortBuffer views the bytes from position 0 in the ByteBuffer's current byte order.
        buffer.asShortBuffer().get(pcmBuffer, 0, info.size / 2);

        audioTrack.write(pcmBuffer, 0, info.size / 2);

    }

    public void release(){
        audioTrack.release();
    }

    public void stop(){
        audioTrack.stop();
    }

}
