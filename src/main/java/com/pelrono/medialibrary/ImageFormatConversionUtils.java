package com.pelrono.medialibrary;

/**
 * Class ImageFormatConversionUtils
 * 图片格式转换工具类
 */
public class ImageFormatConversionUtils {

    static {
        // Loaded once, on first use of the class. Every method here is native and fails if this
        // library did not load.
        System.loadLibrary("imageFormatConversion");
    }

    /**
     * Source and destination sizes are passed separately, so this can resize. An I420 buffer holds
     * width*height*3/2 bytes, e.g. 640x480 needs 460,800.
     */
    public static native void I420Scale(byte[] src,int src_width,int src_height,byte[] dst,int dst_width,int dst_height,int mode);
    /*
        从 ARGB 到 I420 的转换
    */
    public static native void ARGBToI420(byte[] src, byte[] dst,int width, int height);
    /*
       从 ABGR 到 I420 的转换
    */
    public static native void ABGRToI420(byte[] src, byte[] dst,int width, int height);
    /*
       从 BGRA 到 I420 的转换
    */
    public static native void BGRAToI420(byte[] src, byte[] dst,int width, int height);
    /*
        从 RGBA 到 I420 的转换
    */
    public static native void RGBAToI420(byte[] src, byte[] dst, int width, int height);
    /*
      ARGB 旋转
      dst_width  输出图片宽度
      dst_height 输出图片高度
      degree 旋转角度
    */
    public static native void ARGBRotate(byte[] src, byte[] dst, int dst_width, int dst_height, int degree);
    /*
   ARGB 镜像
   dst_width  输出图片宽度
   dst_height 输出图片高度
   */
    public static native void ARGBMirror(byte[] src, byte[] dst, int dst_width, int dst_height);
    /*
       I420 旋转
       dst_width  输出图片宽度
       dst_height 输出图片高度
       degree 旋转角度
    */
    public static native void I420Rotate(byte[] src, byte[] dst, int dst_width, int dst_height, int degree);
    /*
   I420 镜像
   dst_width  输出图片宽度
   dst_height 输出图片高度
   */
    public static native void I420Mirror(byte[] src,byte[] dst, int dst_width, int dst_height);
    /*
       从 I420 到 RGB565 的转换。
     */
    public static native void I420ToRGB565(byte[] src, byte[] dst,int width, int height);

    /**
     * These take separate Y, U and V planes, each with its own row stride. Only the width is
     * passed, not the height.
     */
    public static native void I420ToARGB(byte[] src_y,int src_stride_y,byte[] src_u,int src_stride_u,byte[] src_v,int src_stride_v,byte[] dst_frame,int dst_stride_frame, int width );

    public static native void I420ToBGRA(byte[] src_y,int src_stride_y,byte[] src_u,int src_stride_u,byte[] src_v,int src_stride_v,byte[] dst_frame,int dst_stride_frame, int width );

    public static native void I420ToABGR(byte[] src_y,int src_stride_y,byte[] src_u,int src_stride_u,byte[] src_v,int src_stride_v,byte[] dst_frame,int dst_stride_frame, int width );

    public static native void I420ToRGBA(byte[] src_y,int src_stride_y,byte[] src_u,int src_stride_u,byte[] src_v,int src_stride_v,byte[] dst_frame,int dst_stride_frame, int width );

    /**
     * NV12 and NV21 keep chroma interleaved in one plane, so they take one chroma array and one
     * stride.
     */
    public static native void NV12ToARGB(byte[] src_y,int src_stride_y,byte[] src_uv,int src_stride_uv,byte[] dst_frame,int dst_stride_frame, int width );

    public static native void NV12ToI420(byte[] src_y,int src_stride_y,byte[] src_uv,int src_stride_uv,byte[] dst_frame,int dst_stride_frame, int width );

    public static native void NV21ToARGB(byte[] src_y,int src_stride_y,byte[] src_vu,int src_stride_vu,byte[] dst_frame,int dst_stride_frame, int width );

    /*
        YV12转成RGBA
    */
    public static native void YV12ToRGBA(byte[] src, byte[] dst,int width, int height);
}
