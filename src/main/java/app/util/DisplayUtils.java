/*
 * Groups display helpers: lookups of the screen size and status-bar size, conversion of raw pixel
 * buffers into Bitmaps, rotation of those bitmaps by a rotation index, and two tables that map an
 * index to another small integer code. The bitmap helpers catch IllegalArgumentException and
 * return null instead of throwing, so callers must check for null. The rotation index takes the
 * values 0 to 3 in rotateBitmap and in both mapping methods; any other value gives null or 0.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;

import common.ImageRotator;
import app.gl.Logger;

public class DisplayUtils {

    private static final String TAG = "h";

    /**
     * getRealSize reports the full default display in pixels, including areas the system bars
     * cover, not only the space the app can use.
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point mSize = new Point();
        Display mDisplay = windowManager.getDefaultDisplay();
        mDisplay.getRealSize(mSize);
        return mSize;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
     * such resource exists, and the result then stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 根据设备类型所处的不同模式旋转图片
     */
    public static Bitmap rotateBitmap(int videoWidth, int videoHeight, int rotation, Bitmap bitmap) {
        Bitmap mBitmap = null;
        try {
            // Index 0 turns the bitmap 90 degrees, 1 turns it 270, 2 returns the input bitmap
            // itself, and 3 turns it 180; any other index leaves the result null.
            if (rotation == 0) {
                mBitmap = ImageRotator.rotate(bitmap, 90, true);
            } else if (rotation == 1) {
                mBitmap = ImageRotator.rotate(bitmap, 270, true);
            } else if (rotation == 2) {
                mBitmap = bitmap;
            } else if (rotation == 3) {
                mBitmap = ImageRotator.rotate(bitmap, 180, true);
            }
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "Bitmap图片数据旋转崩溃！！！");
            e.printStackTrace();
            // A rotation failure is logged and reported as null rather than falling back to the
            // unrotated bitmap.
            mBitmap = null;
        }
        return mBitmap;
    }

    /**
     * 将像素数据转换成Bitmap对象
     */
    public static Bitmap createBitmapFromBuffer(int videoWidth, int videoHeight, int rotation, ByteBuffer buffer) {
        Bitmap bitmap = null;
        try {
            // ARGB_8888 uses 4 bytes per pixel, so copyPixelsFromBuffer reads width*height*4
            // bytes; for example, 1920x1080 needs 8294400 bytes. A zero or negative size makes
            // createBitmap throw IllegalArgumentException, and the method then returns null.
            bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * With flip, 0 maps to 8 and 1 maps to 6; without flip, 0 maps to 6 and 1 maps to 8. In both
     * cases 2 maps to 1, 3 stays 3, and anything else maps to 0.
     */
    public static int mapExifOrientation(int libraryOrientation, boolean flip) {
        if (flip) {
            switch (libraryOrientation) {
                case 0:
                    libraryOrientation = 8;
                    break;
                case 1:
                    libraryOrientation = 6;
                    break;
                case 2:
                    libraryOrientation = 1;
                    break;
                case 3:
                    libraryOrientation = 3;
                    break;
                default:
                    libraryOrientation = 0;
                    break;
            }
        } else {
            switch (libraryOrientation) {
                case 0:
                    libraryOrientation = 6;
                    break;
                case 1:
                    libraryOrientation = 8;
                    break;
                case 2:
                    libraryOrientation = 1;
                    break;
                case 3:
                    libraryOrientation = 3;
                    break;
                default:
                    libraryOrientation = 0;
                    break;
            }
        }
        return libraryOrientation;
    }

    /**
     * Both branches map the same way, so flip has no effect: 0 to 6, 1 to 8, 2 to 1, 3 to 3,
     * anything else to 0. This equals mapExifOrientation with flip false.
     */
    public static int mapExifOrientationAlt(int libraryOrientation, boolean flip) {
        if (flip) {
            switch (libraryOrientation) {
                case 0:
                    libraryOrientation = 6;
                    break;
                case 1:
                    libraryOrientation = 8;
                    break;
                case 2:
                    libraryOrientation = 1;
                    break;
                case 3:
                    libraryOrientation = 3;
                    break;
                default:
                    libraryOrientation = 0;
                    break;
            }
        } else {
            switch (libraryOrientation) {
                case 0:
                    libraryOrientation = 6;
                    break;
                case 1:
                    libraryOrientation = 8;
                    break;
                case 2:
                    libraryOrientation = 1;
                    break;
                case 3:
                    libraryOrientation = 3;
                    break;
                default:
                    libraryOrientation = 0;
                    break;
            }
        }
        return libraryOrientation;
    }
}
