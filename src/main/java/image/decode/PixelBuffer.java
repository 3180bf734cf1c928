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
        int n = this.stride;
        int n2 = this.width;
        int channels = this.channels;
        if (n > n2 * channels) {
            array = BufferUtils.readStrided(this.buffer, n2, this.height, channels, n);
        } else {
            array = BufferUtils.toByteArray(this.buffer);
        }
        int width = this.width;
        int height = this.height;
        this.pixels = array;
        this.decodedWidth = width;
        this.decodedHeight = height;
    }
}
