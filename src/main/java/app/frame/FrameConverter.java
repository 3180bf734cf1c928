/*
 * Converts frame byte arrays between I420, NV21 and ARGB layouts and mirrors, rotates and scales
 * I420 frames. Most methods allocate a fresh output array sized from the dimensions, hand it to
 * ImageFormatConversionUtils and return it. No state is kept between calls, and drawRectOutline
 * alone writes into the caller's array.
 */
package app.frame;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pelrono.medialibrary.ImageFormatConversionUtils;

import java.nio.ByteBuffer;

public class FrameConverter {
    /**
     * ARGB_8888 holds four bytes per pixel, so rgba needs at least width*height*4 bytes (1,228,800
     * for 640x480), copied in buffer order. If either call throws IllegalArgumentException, as
     * createBitmap does for a non-positive width, the trace is printed and null is returned, so
     * callers must check the result.
     */
    public static Bitmap toBitmap(byte[] rgba, int width, int height) {
        ByteBuffer buffer = ByteBuffer.wrap(rgba);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Plane sizes come from the strides, not the width: Y spans strideY*height bytes and each
     * chroma plane its stride times height/2. For example, 640x480 with strides 640/320/320 reads
     * 307200 + 76800 + 76800 bytes in that order. The output is always width*height*4 bytes
     * whatever the padding.
     */
    public static byte[] i420ToArgb(byte[] i420, int width, int height, int strideY, int strideU, int strideV, boolean reverseUV) {
        byte[] argb = new byte[width * height * 4];
        int ylen = strideY * height;
        int ulen = strideU * (height / 2);
        int vlen = strideV * (height / 2);

        byte[] yBits = new byte[ylen];
        System.arraycopy(i420, 0, yBits, 0, ylen);
        byte[] uBits = new byte[ulen];
        System.arraycopy(i420, ylen, uBits, 0, ulen);
        byte[] vBits = new byte[vlen];
        System.arraycopy(i420, ylen + ulen, vBits, 0, vlen);
        // Swapping the strides along with the arrays keeps each plane paired with its own row
        // length when the input stores V before U.
        if (reverseUV) {
            byte[] tmpBits = uBits;
            uBits = vBits;
            vBits = tmpBits;
            int tmpInt = strideU;
            strideU = strideV;
            strideV = tmpInt;
        }
        ImageFormatConversionUtils.I420ToARGB(yBits, strideY, uBits, strideU, vBits, strideV, argb, width, height);
        return argb;
    }

    /**
     * Splits the planes as i420ToArgb does, then requests a packed Y plane and an interleaved VU
     * plane, both with row stride width, which drops any input padding.
     */
    public static byte[] i420ToNv21(byte[] i420, int width, int height, int strideY, int strideU, int strideV) {
        int ylen = strideY * height;
        int ulen = strideU * (height / 2);
        int vlen = strideV * (height / 2);

        byte[] yBits = new byte[ylen];
        System.arraycopy(i420, 0, yBits, 0, ylen);
        byte[] uBits = new byte[ulen];
        System.arraycopy(i420, ylen, uBits, 0, ulen);
        byte[] vBits = new byte[vlen];
        System.arraycopy(i420, ylen + ulen, vBits, 0, vlen);

        byte[] nv21YBits = new byte[width * height];
        byte[] nv21VUBits = new byte[width / 2 * (height / 2) * 2];
        ImageFormatConversionUtils.I420ToNv21(yBits, strideY, uBits, strideU, vBits, strideV, nv21YBits, width, nv21VUBits, width, width, height);

        // The Y plane is followed directly by the VU plane, so 640x480 gives 307200 + 153600 =
        // 460800 bytes.
        byte[] nv21 = new byte[width * height + width / 2 * (height / 2) * 2];
        System.arraycopy(nv21YBits, 0, nv21, 0, nv21YBits.length);
        System.arraycopy(nv21VUBits, 0, nv21, nv21YBits.length, nv21VUBits.length);

        return nv21;
    }

    public static byte[] nv21ToArgb(byte[] nv21YBits, int nv21YStride, byte[] nv21VUBits, int nv21VUStride, int width, int height) {
        byte[] argb = new byte[width * height * 4];
        ImageFormatConversionUtils.NV21ToARGB(nv21YBits, nv21YStride, nv21VUBits, nv21VUStride, argb, width, height);
        return argb;
    }

    public static byte[] nv21ToArgbNoPadding(byte[] nv21Bytes, int width, int height) {
        byte[] argb = new byte[width * height * 4];
        ImageFormatConversionUtils.NV21ToARGBByNoPadding(nv21Bytes, argb, width, height);
        return argb;
    }

    public static byte[] nv21ToI420(byte[] nv21YBits, int nv21YStride, byte[] nv21VUBits, int nv21VUStride, int width, int height) {
        // width*height*3/2 is a packed 4:2:0 frame, so 640x480 gives 460800 bytes.
        byte[] i420 = new byte[width * height * 3 / 2];
        ImageFormatConversionUtils.NV21ToI420(nv21YBits, nv21YStride, nv21VUBits, nv21VUStride, i420, width, height);
        return i420;
    }

    public static byte[] nv21ToI420NoPadding(byte[] nv21Bytes, int width, int height) {
        byte[] i420 = new byte[width * height * 3 / 2];
        ImageFormatConversionUtils.NV21ToI420ByNoPadding(nv21Bytes, i420, width, height);
        return i420;
    }

    /**
     * Draws an outline in place on a packed I420 buffer. relativeRectF holds fractions of the
     * frame, which are scaled to pixels and widened by half the pen on every side. For 640x480, a
     * rect from 0.25 to 0.75 and penWidth 4 gives left 158, top 118, width 324 and height 244.
     * Each bounds-checked write sets luma to 0xff, so a box partly outside the frame is clipped
     * rather than throwing.
     */
    public static void drawRectOutline(byte[] data, int width, int height, RectF relativeRectF, int penWidth) {
        // The chroma planes are taken as tightly packed at half resolution: U starts after
        // width*height luma bytes, and V starts a further (width/2)*(height/2) bytes on.
        int stride = width / 2;
        int vstride = height / 2;
        int y1Bytes = width * height;
        int y2Bytes = stride * vstride;

        float halfPenWidth = penWidth / (float) 2;
        float rectLeft = relativeRectF.left * width - halfPenWidth;
        float rectTop = relativeRectF.top * height - halfPenWidth;
        RectF rect = new RectF(
                rectLeft, rectTop,
                relativeRectF.width() * width + penWidth + rectLeft, relativeRectF.height() * height + penWidth + rectTop
        );
        float l = rect.left, t = rect.top;
        float w = rect.width(), h = rect.height();
        byte value = (byte) 0xff;
        byte uvValue = 0;
        for (int i = 0; i < penWidth; i++) {
            for (int x = (int) l; x < (int) (l + w); x++) {
                if (x >= 0 && x < width && (int) t + i >= 0 && (int) t + i < height) {
                    data[((int) t + i) * width + x] = value;
                }
            }
            for (int x = (int) l; x < (int) (l + w); x++) {
                if (x >= 0 && x < width && (int) (t + h - 1) - i >= 0 && (int) (t + h - 1) - i < height) {
                    data[((int) (t + h - 1) - i) * width + x] = value;
                }
            }
            for (int y = (int) t; y < (int) (t + h); y++) {
                if (y >= 0 && y < height && (int) l + i >= 0 && (int) l + i < width) {
                    data[y * width + (int) l + i] = value;
                }
            }
            for (int y = (int) t; y < (int) (t + h); y++) {
                if (y >= 0 && y < height && (int) (l + w - 1) - i >= 0 && (int) (l + w - 1) - i < width) {
                    data[y * width + (int) (l + w - 1) - i] = value;
                }
            }
        }
        // Chroma coordinates are the luma ones halved, and i/2 moves one chroma row or column per
        // two pen passes, since one chroma sample covers a 2x2 luma block. U and V are both set to
        // 0.
        for (int i = 0; i < penWidth; i++) {
            for (int x = (int) (l / 2); x < (int) ((l + w) / 2); x++) {
                if (x >= 0 && x < stride && (int) (t / 2) + i / 2 >= 0 && (int) (t / 2) + i / 2 < vstride) {
                    data[y1Bytes + ((int) (t / 2) + i / 2) * stride + x] = uvValue;
                    data[y1Bytes + y2Bytes + ((int) (t / 2) + i / 2) * stride + x] = uvValue;
                }
            }
            for (int x = (int) (l / 2); x < (int) ((l + w) / 2); x++) {
                if (x >= 0 && x < stride && (int) ((t + h - 1) / 2) - i / 2 >= 0 && (int) ((t + h - 1) / 2) - i / 2 < vstride) {
                    data[y1Bytes + ((int) ((t + h - 1) / 2) - i / 2) * stride + x] = uvValue;
                    data[y1Bytes + y2Bytes + ((int) ((t + h - 1) / 2) - i / 2) * stride + x] = uvValue;
                }
            }
            for (int y = (int) (t / 2); y < (int) ((t + h) / 2); y++) {
                if (y >= 0 && y < vstride && (int) (l / 2) + i / 2 >= 0 && (int) (l / 2) + i / 2 < stride) {
                    data[y1Bytes + y * stride + ((int) (l / 2) + i / 2)] = uvValue;
                    data[y1Bytes + y2Bytes + y * stride + ((int) (l / 2) + i / 2)] = uvValue;
                }
            }
            for (int y = (int) (t / 2); y < (int) ((t + h) / 2); y++) {
                if (y >= 0 && y < vstride && (int) ((l + w - 1) / 2) - i / 2 >= 0 && (int) ((l + w - 1) / 2) - i / 2 < stride) {
                    data[y1Bytes + y * stride + ((int) ((l + w - 1) / 2) - i / 2)] = uvValue;
                    data[y1Bytes + y2Bytes + y * stride + ((int) ((l + w - 1) / 2) - i / 2)] = uvValue;
                }
            }
        }
    }

    public static byte[] mirrorI420(byte[] i420, int width, int height) {
        byte[] mirror = new byte[width * height * 3 / 2];
        ImageFormatConversionUtils.I420Mirror(i420, mirror, width, height);
        return mirror;
    }

    /**
     * Both steps keep the dimensions, so width and height are reused unchanged, and the rotated
     * frame is an intermediate buffer.
     */
    public static byte[] flipI420(byte[] i420, int width, int height) {
        return FrameConverter.mirrorI420(FrameConverter.rotateI420(i420, width, height, 180), width, height);
    }

    /**
     * The buffer size is the same for every degree because a quarter turn only exchanges the
     * dimensions, so the caller tracks the new width and height.
     */
    public static byte[] rotateI420(byte[] i420, int width, int height, int degree) {
        byte[] rotate = new byte[width * height * 3 / 2];
        ImageFormatConversionUtils.I420Rotate(i420, rotate, width, height, degree);
        return rotate;
    }

    public static byte[] scaleI420(byte[] i420, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int mode) {
        byte[] scale = new byte[dstWidth * dstHeight * 3 / 2];
        ImageFormatConversionUtils.I420Scale(i420, srcWidth, srcHeight, scale, dstWidth, dstHeight, mode);
        return scale;
    }
}
