/*
 * Stand-in for the native library "imageFormatConversion" behind
 * com.pelrono.medialibrary.ImageFormatConversionUtils, as a Robolectric shadow registered in
 * src/test/resources/robolectric.properties: the class loads without System.loadLibrary, and
 * NV21ToARGB, the conversion the camera's tracking frames take (camera.capture.YuvFrame.toArgb),
 * is done in Java. Its callers pass (Y plane, its row stride, interleaved V/U plane, its row
 * stride, out, width, height); out gets width * height pixels in Android's ARGB_8888 byte order
 * (R, G, B, A), which the trackers take as RGBA. Full-range BT.601, as the sensor stand-in makes
 * its YUV. Other conversions are not called on the run paths and are not stood in for.
 */
package standin;

import com.pelrono.medialibrary.ImageFormatConversionUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageFormatConversionUtils.class)
public class ImageFormatConversionStandIn {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void NV21ToARGB(byte[] y, int yStride, byte[] vu, int vuStride, byte[] out, int width, int height) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int at = row / 2 * vuStride + col / 2 * 2;
                int luma = y[row * yStride + col] & 0xff;
                int v = (at < vu.length ? vu[at] & 0xff : 128) - 128;
                int u = (at + 1 < vu.length ? vu[at + 1] & 0xff : 128) - 128;
                int o = (row * width + col) * 4;
                out[o] = clamp(luma + (359 * v >> 8));
                out[o + 1] = clamp(luma - ((88 * u + 183 * v) >> 8));
                out[o + 2] = clamp(luma + (454 * u >> 8));
                out[o + 3] = (byte) 0xff;
            }
        }
    }

    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
