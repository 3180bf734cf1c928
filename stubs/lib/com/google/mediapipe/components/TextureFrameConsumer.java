// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): receives rendered
// frames and must release each one.
package com.google.mediapipe.components;

import com.google.mediapipe.framework.AppTextureFrame;

public interface TextureFrameConsumer {
    void onNewFrame(AppTextureFrame frame);
}
