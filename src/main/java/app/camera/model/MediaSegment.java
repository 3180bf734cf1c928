/*
 * Holds the public, mutable state of one media segment: size, timing, flags, index, file path, raw
 * and thumbnail bytes, and an encoder listener, where a state of 0 counts as idle.
 */
package app.camera.model;

import app.camera.move.MoveRequest;

public class MediaSegment {

    public int state;
    public MoveRequest.MoveListener encoder;
    public int height;
    public int width;
    public long startTime;
    public long duration;
    public boolean active;
    public boolean muted;
    public boolean locked;
    public int index;
    public String path;
    public byte[] data;
    public byte[] thumbnail;
    public boolean keyFrame;

    public boolean isIdle() {
        return state == 0;
    }
}
