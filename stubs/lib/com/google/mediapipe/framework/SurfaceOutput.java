// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): the graph's video
// output surface; there is no graph here, so it only keeps the flip setting.
package com.google.mediapipe.framework;

public class SurfaceOutput {
    private boolean flipY;

    public void setFlipY(boolean flip) {
        flipY = flip;
    }
}
