/*
 * Plays audio in one of two modes, chosen by constructor: the SoundFile constructor drives a
 * MediaPlayer that prepares asynchronously, and the MediaFormat constructor sets up raw PCM output
 * through an AudioTrack fed by writeSamples. Most control methods pick the mode by whether
 * mediaPlayer is non-null. In MediaPlayer mode, prepared, startWhenPrepared and startPosition hold
 * requests made before preparation, and the prepared callback replays them in order: seek, notify,
 * start. In PCM mode start must run before writeSamples, pause, stop or release, since it creates
 * audioTrack and pcmBuffer.
 */
package audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.util.Log;

import sound.SoundFile;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 音频播放器
 */
public class AudioPlayer {

    public static final String TAG = "AudioPlayer";
    /**
     * Stays -1 until the MediaFormat constructor reads the rate; the MediaPlayer mode never sets
     * it.
     */
    public int sampleRate = -1;
    public int channelCount = 1;
    public int encoding = AudioFormat.ENCODING_PCM_16BIT;
    public AudioTrack audioTrack = null;
    /**
     * Holds 16-bit samples copied out of each decoded chunk; writeSamples grows it when a chunk
     * needs more room.
     */
    public short[] pcmBuffer = null;

    public MediaPlayer mediaPlayer;
    public PreparedListener preparedListener;
    public CompletionListener completionListener;
    /**
     * Set only by the prepared callback; until then seeks and start requests are recorded instead
     * of sent to mediaPlayer.
     */
    public boolean prepared;
    public boolean startWhenPrepared;
    public boolean paused;
    /**
     * Position in milliseconds used for the first seek after preparation and as the point restart
     * and stop return to.
     */
    public int startPosition;

    public interface PreparedListener {
        void onPrepared();
    }

    public interface CompletionListener {
        void onCompletion();
    }

    /**
     * Plays a decoded sound file from its path. Calls made before the player is prepared (seekTo,
     * start) take effect once it is.
     */
    public AudioPlayer(Context context, SoundFile soundFile) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set first so that calls made from preparedListener reach mediaPlayer directly
                // instead of being deferred again.
                prepared = true;
                if (startPosition > 0) {
                    mp.seekTo(startPosition);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
                // Runs after the seek so playback begins at startPosition rather than at zero.
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        // If setDataSource or prepareAsync throws, only the message is logged; prepared stays
        // false, so later calls keep recording into startPosition and startWhenPrepared.
        try {
            mediaPlayer.setDataSource(soundFile.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public void setOnPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setStartPosition(int msec) {
        this.startPosition = msec;
    }

    /**
     * Before preparation the seek overwrites startPosition, which then also becomes the restart
     * and stop target.
     */
    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            startPosition = msec;
        }
    }

    public boolean isPlaying() {
        // Before preparation this reports the pending start request rather than real playback.
        return prepared ? mediaPlayer.isPlaying() : startWhenPrepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void resume() {
        paused = false;
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void restart() {
        seekTo(startPosition);
        resume();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : startPosition;
    }

    /**
     * Leaves mediaPlayer null, so start, pause, stop and release take their AudioTrack branches.
     * If a required key is missing, the exception is logged and the fields keep their defaults
     * (mono, rate -1).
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
        if (mediaPlayer != null) {
            resume();
            return;
        }

        // Any channel count other than 1 is treated as stereo.
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }

        // getMinBufferSize returns bytes; halving gives the number of 16-bit shorts, e.g. 3528
        // bytes become a 1764-short buffer.
        int audioTrackBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        pcmBuffer = new short[audioTrackBufferSize / 2];
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                encoding, audioTrackBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public void pause() {
        if (mediaPlayer != null) {
            paused = true;
            if (prepared) {
                mediaPlayer.pause();
            } else {
                // Pausing before preparation cancels a pending start.
                startWhenPrepared = false;
            }
            return;
        }
        audioTrack.pause();
    }

    public void writeSamples(ByteBuffer samples, MediaCodec.BufferInfo bufferInfo) {
        // bufferInfo.size is in bytes, so size / 2 shorts are copied and written; e.g. 4096 bytes
        // give 2048 shorts, and an odd trailing byte is dropped.
        if (pcmBuffer.length < bufferInfo.size / 2) {
            pcmBuffer = new short[bufferInfo.size / 2];
        }
        ((Buffer) samples).position(0);
        samples.asShortBuffer().get(pcmBuffer, 0, bufferInfo.size / 2);
        audioTrack.write(pcmBuffer, 0, bufferInfo.size / 2);
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            return;
        }
        audioTrack.release();
    }

    /**
     * Pauses and rewinds instead of calling MediaPlayer.stop, so the player stays prepared and a
     * later start can resume without preparing again.
     */
    public void stop() {
        if (mediaPlayer != null) {
            paused = false;
            startWhenPrepared = false;
            if (prepared) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(startPosition);
            }
            return;
        }
        audioTrack.stop();
    }
}
