/*
 * Plays the sound at a URI through RingtoneManager, printing any exception instead of passing it
 * on.
 */
package media.ringtone;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtonePlayer {

    public static void playRingtone(Context context, Uri uri){
        try {
            Ringtone defaultNotification = RingtoneManager.getRingtone(context, uri);
            defaultNotification.play();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
