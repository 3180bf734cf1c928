/*
 * Holds one image's size, channel layout, tiling and frame fields, plus its raw pixel buffer.
 * decodePixels turns the buffer into a byte array and records the decoded size as equal to width
 * and height.
 */
package image.decode;

import java.nio.ByteBuffer;

import app.buffer.BufferUtils;

public class PixelBuffer {
    public int width;
    public int height;
    public int decodedWidth;
    public int decodedHeight;
    public byte[] pixels;
    public ByteBuffer buffer;
    public int channels;
    public int stride;
    public int tileWidth;
    public int tileHeight;
    public int tileCount;
    public int frameCount;
    public int frameIndex;
    public int tileIndex;
    public String formatName;

    public void decodePixels() {
        byte[] array;
        int stride = this.stride;
        int width = this.width;
        int channels = this.channels;
        // A strided read is used when a row holds more bytes than the pixels need. For example,
        // width 100 with 3 channels needs 300 bytes, so a stride of 320 selects readStrided.
        // Otherwise the whole buffer is copied.
        if (stride > width * channels) {
            array = BufferUtils.readStrided(this.buffer, width, this.height, channels, stride);
        } else {
            array = BufferUtils.toByteArray(this.buffer);
        }
        this.pixels = array;
        this.decodedWidth = this.width;
        this.decodedHeight = this.height;
    }
}
