package activity.launch;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.broadcast.BroadcastRegistry;

/**
 * Wraps a Context so that every startActivity call with an explicit intent first broadcasts the
 * target activity's class name. Receivers hear about the launch before the activity is started.
 */
public class LaunchNotifyingContext extends ContextWrapper {
    public LaunchNotifyingContext(Context base) {
        super(base);
    }

    @Override
    public void startActivity(Intent intent) {
        // Only an explicit intent names its target. getComponent() is null for an implicit one,
        // which is then started without a broadcast.
        if (intent.getComponent() != null) {
            String activityName = intent.getComponent().getClassName();
            Intent broadcastIntent = new Intent("Key_CameraActivity_WillStartOtherActivityInCameraActivity");
            broadcastIntent.putExtra("ValueKey_ActivityName", activityName);
            BroadcastRegistry.sendBroadcast(this, broadcastIntent);
        }

        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (intent.getComponent() != null) {
            String activityName = intent.getComponent().getClassName();
            Intent broadcastIntent = new Intent("Key_CameraActivity_WillStartOtherActivityInCameraActivity");
            broadcastIntent.putExtra("ValueKey_ActivityName", activityName);
            BroadcastRegistry.sendBroadcast(this, broadcastIntent);
        }

        super.startActivity(intent, options);
    }
}
