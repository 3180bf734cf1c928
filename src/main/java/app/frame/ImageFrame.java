/*
 * Holds one frame as a byte array tagged with a format code and its dimensions, and wraps
 * FrameConverter so that conversions and transforms return new frames. mirror, flip, rotate and
 * scale always treat data as I420 and tag the result I420, whatever the format field says. The
 * constructor keeps the array reference without copying it, and drawRectOutline changes that array
 * in place.
 */
package app.frame;

import android.graphics.RectF;

public class ImageFrame {
    public int format;
    public byte[] data;
    public int width;
    public int height;

    public static final int NV21 = 1;
    public static final int I420 = 3;
    public static final int ARGB = 4;

    public ImageFrame(int format, byte[] data, int width, int height) {
        this.format = format;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public static ImageFrame fromArgb(byte[] data, int width, int height) {
        return new ImageFrame(ARGB, data, width, height);
    }

    public static ImageFrame fromI420(byte[] data, int width, int height) {
        return new ImageFrame(I420, data, width, height);
    }

    public static ImageFrame fromNv21(byte[] data, int width, int height) {
        return new ImageFrame(NV21, data, width, height);
    }

    /**
     * Strides of width, width/2 and width/2 describe an I420 buffer with no row padding, and
     * reverseUV false keeps U before V.
     */
    public ImageFrame toArgbFromI420() {
        return new ImageFrame(ARGB, FrameConverter.i420ToArgb(data, width, height, width, width / 2, width / 2, false), width, height);
    }

    public ImageFrame toNv21FromI420() {
        return new ImageFrame(NV21, FrameConverter.i420ToNv21(data, width, height, width, width / 2, width / 2), width, height);
    }

    public ImageFrame toArgbFromNv21() {
        return new ImageFrame(ARGB, FrameConverter.nv21ToArgbNoPadding(data, width, height), width, height);
    }

    public ImageFrame toI420FromNv21() {
        return new ImageFrame(I420, FrameConverter.nv21ToI420NoPadding(data, width, height), width, height);
    }

    public void drawRectOutline(RectF rect, int penWidth) {
        FrameConverter.drawRectOutline(data, width, height, rect, penWidth);
    }

    public ImageFrame mirror() {
        return new ImageFrame(I420, FrameConverter.mirrorI420(data, width, height), width, height);
    }

    public ImageFrame flip() {
        return new ImageFrame(I420, FrameConverter.flipI420(data, width, height), width, height);
    }

    public boolean isArgb() {
        return format == ARGB;
    }

    public boolean isRgba() {
        return format == 5;
    }

    public boolean isI420() {
        return format == I420;
    }

    public boolean isNv12() {
        return format == 2;
    }

    public boolean isNv21() {
        return format == NV21;
    }

    /**
     * Drops only this frame's reference to the array; other holders of the same array keep it.
     */
    public void release() {
        data = null;
    }

    /**
     * The result holds a new buffer of the same byte count. For 640x480 and degree 90 it reports
     * 480x640, while any degree other than 90 or 270 keeps the original dimensions.
     */
    public ImageFrame rotate(int degree) {
        byte[] rotated = FrameConverter.rotateI420(data, width, height, degree);
        int rotatedWidth = width;
        int rotatedHeight = height;
        // a quarter turn swaps the frame's dimensions
        if (degree == 90 || degree == 270) {
            int tmp = rotatedHeight;
            rotatedHeight = rotatedWidth;
            rotatedWidth = tmp;
        }
        return new ImageFrame(I420, rotated, rotatedWidth, rotatedHeight);
    }

    public ImageFrame rotate180() {
        return rotate(180);
    }

    public ImageFrame rotate90() {
        return rotate(90);
    }

    public ImageFrame rotate270() {
        return rotate(270);
    }

    /**
     * Scale mode 0 is always used.
     */
    public ImageFrame scale(int dstWidth, int dstHeight) {
        return new ImageFrame(I420, FrameConverter.scaleI420(data, width, height, dstWidth, dstHeight, 0), dstWidth, dstHeight);
    }
}
