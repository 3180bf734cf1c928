/*
 * Holds one captured frame that was read back into a ByteBuffer, and turns it on demand into a
 * byte array. The producer fills the public fields first. getRgbaBytes then picks a path by
 * pboFrameBytesType: 0 copies raw rows, and 1 and 2 split the buffer into planes for
 * ImageFormatConversionUtils. The result is cached, so later calls no longer touch the buffer.
 */
package com.pelrono.dratanix.managers.cameraAbout.render.other;

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.ImageFormatConversionUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class JXRenderCaptureData {

    // 帧数据缓存
    private byte[] mRgbaBytes;

    /**
     * 帧数据信息：pbo_
     */

    //帧数据类型
    public int pboFrameBytesType;
    //帧数据存储位置
    public ByteBuffer byteBuffer;
    //帧数据宽度
    public int width;
    //帧数据高度
    public int height;
    //帧 单行图片数据所占的内存数量
    public int rowStride;
    //帧 单行图片数据所占的每一像素内存数量
    public int pixelStride;

    /**
     * Returns the cached array when there is one, so the first successful call fixes the result
     * and later changes to the fields or the buffer do not alter it.
     */
    @Nullable
    public byte[] getRgbaBytes() {
        if (mRgbaBytes != null) {
            return mRgbaBytes;
        }
        if (pboFrameBytesType == 0) {
            mRgbaBytes = getBytes();
            return mRgbaBytes;
        } else {
            // Type 1 rewinds the buffer and reads the first rowStride * pixelStride * height bytes
            // as the Y plane. Every byte after that, counted from remaining taken right after the
            // rewind, becomes the interleaved chroma buffer. The output has 4 bytes per pixel.
            if (pboFrameBytesType == 1) {

                ((Buffer) byteBuffer).position(0);
                int remaining = byteBuffer.remaining();
                int ysize = rowStride * pixelStride;
                byte[] ybuffer = new byte[ysize*height];
                byteBuffer.get(ybuffer, 0,  ysize * height);
                int UVsize = rowStride * pixelStride;
                int dataSize = remaining - ysize * height;
                byte[] uvbuffer = new byte[dataSize];
                byteBuffer.get(uvbuffer, 0,dataSize);
                byte[] argbData = new byte[4*width*height];
                ImageFormatConversionUtils.NV21ToARGB(ybuffer, ysize, uvbuffer, UVsize, argbData, width, height);
                mRgbaBytes = argbData;
                return mRgbaBytes;
            } else {
                // Type 2 reads Y, U and V in sequence, since each relative get advances the
                // position. U and V each take (int)(height / 4.0) full rows. For height 6,
                // rowStride 4 and pixelStride 1, that is a 24-byte Y plane and then 1 * 4 = 4
                // bytes each for U and V. Their strides are passed as half the Y stride.
                if (pboFrameBytesType == 2) {
                    ((Buffer) byteBuffer).position(0);
                    byteBuffer.remaining();
                    int ysize = rowStride * pixelStride;
                    byte[] ybuffer = new byte[ysize*height];
                    byteBuffer.get(ybuffer, 0, ysize * height);
                    // U/V 平面大小：高度的四分之一（取整）行
                    int UVsize = (int)(height / 4.0) * rowStride * pixelStride;
                    byte[] ubuffer = new byte[UVsize];
                    byteBuffer.get(ubuffer, 0, UVsize);
                    UVsize = (int)(height / 4.0) * rowStride * pixelStride;
                    byte[] vbuffer = new byte[UVsize];
                    byteBuffer.get(vbuffer, 0, UVsize);
                    byte[] argbData = new byte[4*width*height];
                    ImageFormatConversionUtils.I420ToARGB(ybuffer, ysize, ubuffer, rowStride * pixelStride / 2, vbuffer, rowStride * pixelStride / 2, argbData, width, height);
                    mRgbaBytes = argbData;
                    return mRgbaBytes;
                }

                // Any other type yields null and leaves the cache empty, so the next call tries
                // the conversion again.
                return null;
            }
        }
    }

    /**
     * Reads rowStride * height bytes from the buffer's current position without rewinding it. If
     * fewer bytes remain, ByteBuffer.get throws BufferUnderflowException.
     */
    private byte[] getBytes() {
        byte[] bytes = new byte[rowStride * height];
        byteBuffer.get(bytes);
        return bytes;
    }

    /**
     * Resets the buffer's position and limit, then drops the reference. mRgbaBytes is kept, so a
     * frame already converted can still be read.
     */
    public void clear() {
        if (byteBuffer != null) {
            ((Buffer) byteBuffer).clear();
            byteBuffer = null;
        }
    }

    /**
     * pboFrameBytesType的类型判断
     */
    public boolean pbo_isFrameBytesTypeRgba() {
        return pboFrameBytesType == 0;
    }
    public boolean pbo_isFrameBytesTypeI420() {
        return pboFrameBytesType == 2;
    }
    public boolean pbo_isFrameBytesTypeNv21() {
        return pboFrameBytesType == 1;
    }
}
