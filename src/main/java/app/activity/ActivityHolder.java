/*
 * Keeps one Activity in a shared singleton through a weak reference, so holding it never keeps
 * that Activity alive.
 */
package app.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHolder {
    public static ActivityHolder instance = new ActivityHolder();
    public static ActivityHolder getInstance() {
        return instance;
    }

    public WeakReference<Activity> activityRef;

    public Activity getActivity() {
        // Null before any setActivity call, or after the Activity is collected.
        return activityRef != null ? activityRef.get() : null;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

}
