/*
 * Listens for system volume-change broadcasts and logs whether the media stream volume is above
 * zero or at zero. init must run before a broadcast arrives, because the receiver reads the stored
 * AudioManager. register and unregister must use the same context; unregister clears the receiver,
 * so a second call does nothing.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.gl.Logger;

public class VolumeMonitor {
    private static final String TAG = "b0";
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private AudioManager audioManager;
    private VolumeChangeReceiver volumeReceiver = null;

    public void init(Context context){
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void register(Context context){
        volumeReceiver = new VolumeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        if(volumeReceiver != null) {
            context.registerReceiver(volumeReceiver, filter);
        }
    }

    public void unregister(Context context){
        if(volumeReceiver != null){
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    private class VolumeChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(VOLUME_CHANGED_ACTION)){
                // Reacts to changes of either the ring stream or the music stream, but in both
                // cases reads the music stream volume.
                if(intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_RING||intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC){
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // A positive volume logs as "up" and zero logs as the minimum; no earlier
                    // value is stored, so the log does not show which way the volume moved.
                    if(volume > 0){
                        Logger.debug(TAG, "onVolumeUp");
                    }else if(volume == 0){
                        Logger.debug(TAG, "onVolumeDownToMin");
                    }
                }
            }
        }
    }
}
