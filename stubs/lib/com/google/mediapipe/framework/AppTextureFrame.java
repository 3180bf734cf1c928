// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): a GL texture handed
// to a consumer, with the in-use/release hand-shake the producer waits on.
package com.google.mediapipe.framework;

public class AppTextureFrame {
    private final int textureName;
    private final int width;
    private final int height;
    private long timestamp = Long.MIN_VALUE;
    private boolean inUse = false;

    public AppTextureFrame(int textureName, int width, int height) {
        this.textureName = textureName;
        this.width = width;
        this.height = height;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public synchronized void setInUse() {
        inUse = true;
    }

    public synchronized void release() {
        inUse = false;
        notifyAll();
    }

    public synchronized void waitUntilReleased() throws InterruptedException {
        while (inUse) {
            wait();
        }
    }
}
