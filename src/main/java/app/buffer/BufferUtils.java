package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferUtils {

    public static final String TAG = "a";

    /**
     * Null in, null out; otherwise a copy flipped for reading from index 0.
     */
    public static ByteBuffer wrap(byte[] data) {
        if (data == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.put(data);
        // Called through Buffer so the binary also runs where ByteBuffer has no covariant overrides
        ((Buffer) buffer).flip();
        return buffer;
    }

    // Copies rowCount rows of rowWidth * rowSize bytes, each starting stride bytes after the previous one
    public static void copyRows(ByteBuffer buffer, byte[] dst,
                                int rowWidth, int rowCount, int rowSize, int stride) {
        int srcOffset = 0;
        int dstOffset = 0;
        // Example: rowWidth 100, rowSize 4, stride 512 copies 400 of every 512 bytes; dst needs
        // rowCount * 400.
        int bytesPerRow = rowWidth * rowSize;
        for (int i = 0; i < rowCount; i++) {
            ((Buffer) buffer).position(srcOffset);
            buffer.get(dst, dstOffset, bytesPerRow);
            srcOffset += stride;
            dstOffset += bytesPerRow;
        }
    }

    /**
     * Reads everything remaining, leaving position at the limit.
     */
    public static byte[] toByteArray(ByteBuffer buffer) {
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data, 0, data.length);
        return data;
    }

    // Packs strided rows into a new tightly packed array
    public static byte[] readStrided(ByteBuffer buffer,
                                     int rowWidth, int rowCount, int rowSize, int stride) {
        byte[] dst = new byte[rowWidth * rowCount * rowSize];
        int srcOffset = 0;
        int dstOffset = 0;
        int bytesPerRow = rowWidth * rowSize;
        // Positions count from index 0, not the buffer's current position.
        for (int i = 0; i < rowCount; i++) {
            ((Buffer) buffer).position(srcOffset);
            buffer.get(dst, dstOffset, bytesPerRow);
            srcOffset += stride;
            dstOffset += bytesPerRow;
        }
        return dst;
    }
}
