/*
 * Wraps a Context so that each startActivity call whose intent names an explicit component first
 * sends, through NotificationRegistrar.sendIntent, an intent carrying the target activity's class
 * name, and then starts the activity as usual. Intents without a component launch with no notice.
 * Both overloads behave the same way, the second also passing its options bundle through.
 */
package app.debug;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import app.notification.NotificationRegistrar;

import androidx.annotation.Nullable;

/** 相机页面的上下文 封装 */
public class CameraActivityTracker extends ContextWrapper {
    public CameraActivityTracker(Context base) {
        super(base);
    }

    @Override
    public void startActivity(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String activityName = componentName.getClassName();
            // The notice is sent before super.startActivity, so receivers hear of the launch even
            // if the launch itself then throws.
            Intent targetIntent = new Intent("Key_CameraActivity_WillStartOtherActivityInCameraActivity");
            targetIntent.putExtra("ValueKey_ActivityName", activityName);
            NotificationRegistrar.sendIntent(this, targetIntent);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String activityName = componentName.getClassName();
            Intent targetIntent = new Intent("Key_CameraActivity_WillStartOtherActivityInCameraActivity");
            targetIntent.putExtra("ValueKey_ActivityName", activityName);
            NotificationRegistrar.sendIntent(this, targetIntent);
        }
        super.startActivity(intent, options);
    }
}
