/*
 * Plain holder of a frame header's type, key-frame flag, dimensions and payload bytes.
 */
package app.frame3;

public class FrameHeader {
    public int type;
    public boolean keyFrame;
    public int width;
    public int height;
    public byte[] payload;
}
