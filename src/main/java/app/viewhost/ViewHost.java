/*
 * Base for hosts that supply a ViewGroup and keep a HandTrackBtnListener only through a weak
 * reference, so the listener can be collected while the host lives.
 */
package app.viewhost;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import camera.callback.HandTrackBtnListener;

public abstract class ViewHost {
    public static final String TAG = "a";
    public WeakReference<HandTrackBtnListener> target;

    public ViewHost(Context context, HandTrackBtnListener listener) {
        target = new WeakReference<>(listener);
    }

    public abstract ViewGroup getViewGroup();
}
