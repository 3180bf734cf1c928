/*
 * Stand-in for the playback speed of the phone's media player (android.media.MediaPlayer's native
 * getPlaybackParams and setPlaybackParams, which Robolectric's ShadowMediaPlayer leaves out), as a
 * Robolectric shadow registered in src/test/resources/robolectric.properties; the rest is
 * Robolectric's player, whose sources standin.PhoneStandIn describes. The player keeps the params it
 * is given and answers them (speed and pitch 1 until set); its playback clock runs at speed 1.
 */
package standin;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class MediaPlayerStandIn extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f).setPitch(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    /**
     * Unlike the real player: no check of speed or pitch, and a nonzero speed starts no paused
     * playback.
     */
    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
