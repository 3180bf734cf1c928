/*
 * Static wrappers over BitmapUtils. flipBitmap and rotateBitmap both forward the same arguments to
 * transform, createBitmap forwards to roundCorners, and bitmapToString forwards to toBase64Png.
 */
package common;

import android.graphics.Bitmap;

import app.buffer.BitmapUtils;

/**
 * BitmapUtils under the name its callers use.
 */
public class ImageRotator extends BitmapUtils {

    /**
     * Makes the same call as rotateBitmap, so either name gives the same result.
     */
    public static Bitmap flipBitmap(Bitmap bm, boolean isRecycle, Integer rotate, boolean isFlipH, boolean isFlipV) {
        return transform(bm, isRecycle, rotate, isFlipH, isFlipV);
    }

    public static Bitmap rotateBitmap(Bitmap bm, boolean isRecycle, Integer rotate, boolean isFlipH, boolean isFlipV) {
        return transform(bm, isRecycle, rotate, isFlipH, isFlipV);
    }

    public static Bitmap createBitmap(Bitmap bm, int roundPx, int cornerFlag) {
        return roundCorners(bm, roundPx, cornerFlag);
    }

    public static String bitmapToString(Bitmap bitmap) {
        return toBase64Png(bitmap);
    }
}
