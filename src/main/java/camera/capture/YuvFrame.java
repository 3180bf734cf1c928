/*
 * Holds one YUV image as separate plane arrays with row strides, and converts it to I420, to ARGB,
 * or to one joined Y-then-UV array.
 */
package camera.capture;

import com.pelrono.medialibrary.ImageFormatConversionUtils;

public class YuvFrame {
    public int width;
    public int height;
    public byte[] yPlane;
    public byte[] uvPlane;
    public byte[] vPlane;
    public int yRowStride;
    public int uvRowStride;
    public int rowPadding;
    public int format;

    public byte[] toI420() {
        // I420 needs width*height luma bytes plus a quarter of that for each of U and V. For
        // example, 4x2 gives 8+2+2 = 12 bytes.
        byte[] out = new byte[(width * height) * 3 / 2];
        ImageFormatConversionUtils.NV12ToI420(this.yPlane, this.yRowStride, this.uvPlane, this.uvRowStride, out, this.width, this.height);
        return out;
    }

    public byte[] joinYAndUv() {
        byte[] joined = new byte[(this.yPlane.length + this.uvPlane.length)];
        System.arraycopy(this.yPlane, 0, joined, 0, this.yPlane.length);
        System.arraycopy(this.uvPlane, 0, joined, this.yPlane.length, this.uvPlane.length);
        return joined;
    }

    public byte[] toArgb() {
        // Four bytes per pixel, so 4x2 needs 32 bytes.
        byte[] out = new byte[(this.width * 4 * this.height)];
        ImageFormatConversionUtils.NV21ToARGB(this.yPlane, this.yRowStride, this.uvPlane, this.uvRowStride, out, this.width, this.height);
        return out;
    }
}
