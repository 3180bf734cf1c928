/*
 * Thin JNI bridge to a native library for two parallel pipelines, encoding and decoding, each
 * driven through a long handle. A create call returns the handle, which the other calls take back
 * as socketCodePoint. The expected order is create, optionally check IsSameParam to decide whether
 * an existing handle can be reused, feed frames, then fetch results, which may be null, and
 * finally destroy. The encode feed takes a timestamp, while the decode create takes an
 * isSoftDecode flag.
 */
package com.pelrono.medialibrary.ffmpeg;

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.ffmpeg.codeAbout.JXFFMpegSocketCodeData;

public class JXFFMpegLibrary {
    /**
     * Runs once when the class is first initialised, so the native library is loaded before any
     * native method here is called. If the library cannot be found, that first use fails with
     * UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("ffmpegLib");
    }

    // 创建所需的文件流socket
    public native static long nativeFFMpegLibrarySocketEncodeCreate(int imageWidth, int imageHeight, int frame);

    // 判断编码socket参数是否相同
    public native static boolean nativeFFMpegLibrarySocketEncodeIsSameParam(long socketCodePoint, int imageWidth, int imageHeight, int frame);

    // 编码
    public native static boolean nativeFFMpegLibrarySocketEncodeFrameWithYUVData(long socketCodePoint, byte[] data, long timestamp);

    // 返回编码后的数据
    @Nullable
    public native static JXFFMpegSocketCodeData nativeFFMpegLibrarySocketEncodeGetEncodedYUVData(long socketCodePoint);

    // 销毁socket
    public native static void nativeFFMpegLibrarySocketEncodeDestroy(long socketCodePoint);


    // 创建所需的文件流socket
    public native static long nativeFFMpegLibrarySocketDecodeCreate(int imageWidth, int imageHeight, int frame, boolean isSoftDecode);

    // 判断解码socket参数是否相同
    public native static boolean nativeFFMpegLibrarySocketDecodeIsSameParam(long socketCodePoint, int imageWidth, int imageHeight, int frame);

    // 解码
    public native static boolean nativeFFMpegLibrarySocketDecodeFrameWithYUVData(long socketCodePoint, byte[] data);

    // 返回解码后的数据
    @Nullable
    public native static JXFFMpegSocketCodeData nativeFFMpegLibrarySocketDecodeGetDecodedYUVData(long socketCodePoint);

    // 销毁解码socket
    public native static void nativeFFMpegLibrarySocketDecodeDestroy(long socketCodePoint);


}
