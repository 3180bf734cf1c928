/*
 * Holds one captured render frame as a ByteBuffer with its size, strides and format code, and
 * turns it on demand into an array with 4 bytes per pixel. getRgbaBytes branches on
 * pboFrameBytesType. RGBA bytes are copied out directly, while NV21 and I420 are split into planes
 * and passed to ImageFormatConversionUtils. The first result is cached in mRgbaBytes and returned
 * on every later call.
 */
package com.pelrono.dratanix.managers.render.other;

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.ImageFormatConversionUtils;

import java.nio.ByteBuffer;

public class JXRenderCaptureData {
    public int width;
    public int height;

    public ByteBuffer byteBuffer;
    public int rowStride;
    public int pixelStride;
    /**
     * Format code compared against the private constants at the bottom; an unset field is 0, which
     * selects the RGBA path.
     */
    public int pboFrameBytesType;

    @Nullable
    public byte[] getRgbaBytes() {
        // The cached array is returned even if byteBuffer or the format fields have changed since
        // it was built.
        if (mRgbaBytes != null) {
            return mRgbaBytes;
        }

        if (pboFrameBytesType == PBOFrameBytesTypeRgba) { // RGBA
            mRgbaBytes = getBytes();
            return mRgbaBytes;
        } else if (pboFrameBytesType == PBOFrameBytesTypeNv21) { // Nv21
            // Rewinds so the planes are read from the start; each get advances the position, so
            // the plane reads must stay in this order.
            byteBuffer.position(0);
            int remaining = byteBuffer.remaining();

            // y
            int ySize = rowStride * pixelStride * height;
            // With rowStride 4, pixelStride 1 and height 2 the Y plane is 8 bytes; get throws
            // BufferUnderflowException if fewer bytes remain.
            byte[] ySrcByte = new byte[ySize];
            byteBuffer.get(ySrcByte, 0, ySize);

            // uv
            int uvSize = remaining - ySize;
            // All bytes after Y are taken as the chroma plane, so the buffer's limit decides its
            // size; a 12-byte buffer in the example above leaves 4.
            byte[] uvSrcByte = new byte[uvSize];
            byteBuffer.get(uvSrcByte,0,uvSize);

            // The output holds 4 bytes per pixel, so a 4x2 frame needs 32 bytes. Both planes are
            // passed the same row stride.
            byte[] argbSrcByte = new byte[width * 4 * height];
            ImageFormatConversionUtils.NV21ToARGB(
                    ySrcByte,rowStride * pixelStride,
                    uvSrcByte,rowStride * pixelStride,
                    argbSrcByte,
                    width,height);

            mRgbaBytes = argbSrcByte;
            return mRgbaBytes;
        } else if (pboFrameBytesType == PBOFrameBytesTypeI420) { // I420
            byteBuffer.position(0);
            int remaining = byteBuffer.remaining();

            // y
            int ySize = rowStride * pixelStride * height;
            byte[] ySrcByte = new byte[ySize];
            byteBuffer.get(ySrcByte, 0, ySize);

            // u
            int uSize = rowStride * pixelStride * ((int)(height / 4.0));
            // Each chroma plane is rowStride*pixelStride*(height/4) bytes. With rowStride 640,
            // pixelStride 1 and height 480 that is 640*120 = 76800, and the chroma stride passed
            // below is half the luma one, 320.
            byte[] uSrcByte = new byte[uSize];
            byteBuffer.get(uSrcByte, 0, uSize);

            // v
            int vSize = rowStride * pixelStride * ((int)(height / 4.0));
            byte[] vSrcByte = new byte[vSize];
            byteBuffer.get(vSrcByte, 0, vSize);

            byte[] argbSrcByte = new byte[width * 4 * height];
            ImageFormatConversionUtils.I420ToARGB(
                    ySrcByte, rowStride * pixelStride,
                    uSrcByte, (rowStride * pixelStride) / 2,
                    vSrcByte, (rowStride * pixelStride) / 2,
                    argbSrcByte,
                    width, height);

            mRgbaBytes = argbSrcByte;
            return mRgbaBytes;
        }
        // Any other format code yields null and leaves the cache empty.
        return null;
    }

    private byte[] mRgbaBytes;

    public void clear() {
        if (byteBuffer != null) {
            // Only the buffer reference is dropped; mRgbaBytes keeps any cached result, so
            // getRgbaBytes still returns it afterwards.
            byteBuffer.clear();
            byteBuffer = null;
        }
    }

    private byte[] getBytes() {
        // Reads rowStride*height bytes from the buffer's current position, so rowStride counts
        // bytes per row here; a shorter buffer throws BufferUnderflowException.
        byte[] rgbaBytes = new byte[rowStride * height];
        byteBuffer.get(rgbaBytes);
        return rgbaBytes;
    }

    public boolean pbo_isFrameBytesTypeRgba() {
        return pboFrameBytesType == PBOFrameBytesTypeRgba;
    }

    public boolean pbo_isFrameBytesTypeNv21() {
        return pboFrameBytesType == PBOFrameBytesTypeNv21;
    }

    public boolean pbo_isFrameBytesTypeI420() {
        return pboFrameBytesType == PBOFrameBytesTypeI420;
    }

    private final static int PBOFrameBytesTypeRgba = 0;
    private final static int PBOFrameBytesTypeNv21 = 1;
    private final static int PBOFrameBytesTypeI420 = 2;
}
