/*
 * Holds an Android Context and a FilterChainProvider listener, with lifecycle hooks that are empty
 * here. init runs prepare and then onCreateHook, and onStart and onStop do nothing unless a
 * subclass overrides them.
 */
package app.core;

import android.content.Context;

import app.camera.callback.FilterChainProvider;

public class ComponentHost {
    public Context context;
    public FilterChainProvider listener;

    public ComponentHost(Context context) {
        this.context = context;
    }

    public void init() {
        prepare();
        onCreateHook();
    }

    public void setListener(FilterChainProvider listener) {
        this.listener = listener;
    }

    public final void prepare() {
    }

    public final void onCreateHook() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
