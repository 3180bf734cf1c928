/*
 * Base type for camera mode pages, each of which builds a view and returns it from createView.
 */
package app.camera.pages;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import app.camera.callback.HandTrackCallback;

public abstract class CameraModePage {
    public static final String LOG_TAG = "a";
    /**
     * Held weakly, so the page never keeps the callback alive, and get() returns null once the
     * callback is collected.
     */
    public WeakReference<HandTrackCallback> controller;

    public CameraModePage(Context context, HandTrackCallback controller) {
        this.controller = new WeakReference<>(controller);
    }

    public abstract ViewGroup createView();
}
