// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved).
package com.google.mediapipe.components;

public interface TextureFrameProducer {
    void setConsumer(TextureFrameConsumer next);
}
