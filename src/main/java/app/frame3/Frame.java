/*
 * Holds one media frame: raw bytes with dimensions, an optional header, bitmaps and metadata. The
 * constructor derives the type and format codes by passing width and height through mapType and
 * mapFormat, and starts with ready false. The is* predicates then test the format code, and
 * convertType and convertFormat delegate to FrameTypeConverter.
 */
package app.frame3;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import app.frametype.FrameTypeConverter;

import java.util.Map;

public class Frame {
    public int width;
    public int height;
    public int depth;

    /**
     * May be null, so readers must check it before use.
     */
    @Nullable
    public FrameHeader info;

    public int type;
    public int format;
    public boolean ready;
    public byte[] data;

    public Bitmap bitmap;
    public Bitmap thumbnail;

    public Map<String, Object> metadata;

    public Frame(int width, int height, int depth, byte[] data) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.data = data;
        // A width of 2 gives type 2; any width other than 1 or 2 gives type 0.
        this.type = mapType(width);
        // A height of 0x29 gives format 41, which isVideo reports as true.
        this.format = mapFormat(height);
        this.ready = false;
    }

    // Unknown codes map to 0
    public static int mapType(int type) {
        switch (type) {
            case 0x01: return 1;
            case 0x02: return 2;
            default:   return 0;
        }
    }

    // Unknown codes map to 0
    public static int mapFormat(int format) {
        switch (format) {
            case 0x01: return 1;
            case 0x02: return 2;
            case 0x03: return 3;
            case 0x29: return 41;
            case 0x2A: return 42;
            default:   return 0;
        }
    }

    public static int convertType(int t) {
        return FrameTypeConverter.convertType(t);
    }

    public static int convertFormat(int f) {
        return FrameTypeConverter.convertFormat(f);
    }

    public boolean isImage() { return format == 1; }
    public boolean isVideo() { return format == 41 || format == 42; }
    public boolean isAudio() { return format == 3; }
    public boolean isText() { return format == 2; }
}
