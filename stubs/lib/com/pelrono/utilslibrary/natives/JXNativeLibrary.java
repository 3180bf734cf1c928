// Stand-in for the app maker's native utility library (libutilslibrary, JNI class JXNativeLibrary),
// which is not in the tree: the one called member, done in Java.
package com.pelrono.utilslibrary.natives;

public final class JXNativeLibrary {

    /** I420 (Y plane, then U and V planes at quarter size) to RGBA bytes. */
    public static void yuv420p2rgba(byte[] yuv, int width, int height, byte[] rgba) {
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (yuv[j * width + i] & 0xff) - 16;
                int uv = (j / 2) * (width / 2) + i / 2;
                int u = (yuv[frame + uv] & 0xff) - 128;
                int v = (yuv[frame + frame / 4 + uv] & 0xff) - 128;
                int c = 1192 * Math.max(y, 0);
                int o = (j * width + i) * 4;
                rgba[o] = (byte) clamp((c + 1634 * v) >> 10);
                rgba[o + 1] = (byte) clamp((c - 833 * v - 400 * u) >> 10);
                rgba[o + 2] = (byte) clamp((c + 2066 * u) >> 10);
                rgba[o + 3] = (byte) 0xff;
            }
        }
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : Math.min(x, 255);
    }
}
