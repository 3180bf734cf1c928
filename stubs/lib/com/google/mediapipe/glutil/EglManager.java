// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): the real one makes
// an EGL context shared with the parent one for the native graph. There is no graph here, so it
// hands out no context of its own (null: the EGL10 classes need the device's native GL).
package com.google.mediapipe.glutil;

import javax.microedition.khronos.egl.EGLContext;

public class EglManager {

    public EglManager(Object parentContext) {
    }

    public EGLContext getContext() {
        return null;
    }

    public long getNativeContext() {
        return 0;
    }
}
