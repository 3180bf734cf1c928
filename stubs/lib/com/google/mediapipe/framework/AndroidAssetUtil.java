// Stand-in for the legacy MediaPipe framework (com.google.mediapipe:framework, unserved, backed by
// the native mediapipe_jni library): hands the asset manager to native code, which is absent here.
package com.google.mediapipe.framework;

import android.content.Context;

public final class AndroidAssetUtil {

    private AndroidAssetUtil() {
    }

    public static boolean initializeNativeAssetManager(Context context) {
        return context != null;
    }
}
