/*
 * Plain mutable holder that the native get-encoded and get-decoded calls return, carrying frame
 * bytes and frame properties.
 */
package com.pelrono.medialibrary.ffmpeg.codeAbout;

public class JXFFMpegSocketCodeData {
    public byte[] data;

    public int dataLength;
    public int imageWidth;
    public int imageHeight;
    public int fps;

    public boolean isKeyFrame;
}
