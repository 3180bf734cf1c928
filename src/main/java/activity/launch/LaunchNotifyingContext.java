package activity.launch;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.broadcast.BroadcastRegistry;

/**
 * Wraps a Context so that every startActivity call first broadcasts the target activity's class
 * name. Receivers hear about the launch before the activity is started.
 */
public class LaunchNotifyingContext extends ContextWrapper {
    public LaunchNotifyingContext(Context base) {
        super(base);
    }

    @Override
    public void startActivity(Intent intent) {
        // Needs an explicit intent. getComponent() is null for an implicit one, and this line
        // would then throw before anything is sent.
        String activityName = intent.getComponent().getClassName();
        Intent broadcastIntent = new Intent("Key_CameraActivity_WillStartOtherActivityInCameraActivity");
        broadcastIntent.putExtra("ValueKey_ActivityName", activityName);
        BroadcastRegistry.sendBroadcast(this, broadcastIntent);

        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        String activityName = intent.getComponent().getClassName();
        Intent broadcastIntent = new Intent("Key_CameraActivity_WillStartOtherActivityInCameraActivity");
        broadcastIntent.putExtra("ValueKey_ActivityName", activityName);
        BroadcastRegistry.sendBroadcast(this, broadcastIntent);

        super.startActivity(intent, options);
    }
}
