/*
 * Reassembles frames from a byte stream whose chunks may split or concatenate frames. append grows
 * the pending buffer and calls parse, which extracts every complete frame and hands each one as a
 * CameraMessage to a weakly held PacketListener. A partial frame stays in buffer until later
 * appends complete it. state always returns to STATE_SEARCH between calls, so each parse re-checks
 * the header from the start of the buffer.
 */
package device.protocol;

import app.protocol.FrameMagic;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class PacketBuffer {

    public static final int STATE_SEARCH   = 0;
    public static final int STATE_HEADER_1 = 1;
    public static final int STATE_HEADER_2 = 2;
    public static final int STATE_LENGTH   = 3;
    public static final int STATE_BODY     = 4;

    public byte[] buffer;
    public int state;
    public WeakReference<PacketListener> listenerRef;

    public interface PacketListener {
        void onPacket(CameraMessage message);
    }

    public PacketBuffer(PacketListener listener) {
        listenerRef = new WeakReference<>(listener);
        buffer = new byte[0];
        state = STATE_SEARCH;
    }

    public void append(byte[] data) {
        // Each append copies the whole pending buffer into a new array, so its cost grows with how
        // much unparsed data is waiting.
        byte[] temp = new byte[buffer.length + data.length];
        System.arraycopy(buffer, 0, temp, 0, buffer.length);
        System.arraycopy(data, 0, temp, buffer.length, data.length);
        buffer = temp;

        parse();
    }

    // 帧格式：头部 | 数据类型(1字节) | 包类型(1字节) | 数据长度(4字节) | 数据
    public final void parse() {
        // Offsets for an H-byte magic are: data type at H, pack type at H+1, a 4-byte big-endian
        // length at H+2 to H+5, and the body from H+6. With H = 4 and a length field of 10, a
        // frame spans 20 bytes.
        int headerLength = FrameMagic.magic.length;
        int dataTypeStart = headerLength;
        int packTypeStart = headerLength + 1;
        int lengthStart = headerLength + 2;
        int bodyStart = headerLength + 6;

        while (true) {
            if (state == STATE_SEARCH) {
                if (buffer.length < headerLength) {
                    state = STATE_SEARCH;
                    return;
                }

                // 读取头部长度的字节用于对比头部
                byte[] tempBuffer = new byte[headerLength];
                System.arraycopy(buffer, 0, tempBuffer, 0, headerLength);

                // 检查头部是否匹配
                if (!Arrays.equals(tempBuffer, FrameMagic.magic)) {
                    buffer = new byte[0];
                    return;
                }
                state = STATE_HEADER_1;
            }

            // The header states only check that enough bytes are present; any shortage resets to
            // STATE_SEARCH and waits for the next append.
            if (state == STATE_HEADER_1) {
                if (buffer.length < dataTypeStart + 1) {
                    state = STATE_SEARCH;
                    return;
                }
                state = STATE_HEADER_2;
            }

            if (state == STATE_HEADER_2) {
                if (buffer.length < packTypeStart + 1) {
                    state = STATE_SEARCH;
                    return;
                }
                state = STATE_LENGTH;
            }

            if (state == STATE_LENGTH) {
                if (buffer.length < lengthStart + 4) {
                    state = STATE_SEARCH;
                    return;
                }
                state = STATE_BODY;
            }

            if (state == STATE_BODY) {
                int dataLength;

                dataLength = bodyStart - lengthStart;

                byte[] lengthData = new byte[dataLength];
                System.arraycopy(buffer, lengthStart, lengthData, 0, dataLength);

                dataLength = ByteBuffer.wrap(lengthData).getInt();
                // Rejecting negative lengths and lengths above Integer.MAX_VALUE - bodyStart keeps
                // bodyStart + dataLength from overflowing; such a frame clears the whole buffer.
                if (dataLength < 0 || dataLength > Integer.MAX_VALUE - bodyStart) {
                    buffer = new byte[0];
                    state = STATE_SEARCH;
                    return;
                }
                int fullSize = bodyStart + dataLength;

                // The data type byte becomes CameraMessage's first (magic) argument and the pack
                // type becomes its dataType; these are the values parseState tests against 0x01
                // and 41.
                int dataType = buffer[dataTypeStart] & 0xFF;
                int packType = buffer[packTypeStart] & 0xFF;

                // An empty body needs no more bytes, because reaching STATE_BODY already
                // guarantees bodyStart bytes, so the leftover length cannot go negative.
                if (dataLength == 0) {
                    byte[] message = new byte[0];
                    CameraMessage packet = new CameraMessage(
                            dataType,
                            packType,
                            dataLength,
                            message
                    );

                    byte[] remaining = new byte[buffer.length - fullSize];
                    System.arraycopy(buffer, fullSize, remaining, 0, buffer.length - fullSize);
                    buffer = remaining;
                    state = STATE_SEARCH;

                    // The buffer is trimmed and state reset before dispatch, so a listener that
                    // appends more data re-enters parse with consistent fields.
                    dispatch(packet);
                    continue;
                } else {
                    // An incomplete body returns without consuming anything, and the header is
                    // re-read once more bytes arrive.
                    if (buffer.length < fullSize) {
                        state = STATE_SEARCH;
                        return;
                    }

                    byte[] message = new byte[fullSize - bodyStart];
                    System.arraycopy(buffer, bodyStart, message, 0, fullSize - bodyStart);
                    CameraMessage packet = new CameraMessage(
                            dataType,
                            packType,
                            dataLength,
                            message
                    );

                    byte[] remaining = new byte[buffer.length - fullSize];
                    System.arraycopy(buffer, fullSize, remaining, 0, buffer.length - fullSize);
                    buffer = remaining;
                    state = STATE_SEARCH;

                    dispatch(packet);
                }
            }
        }
    }

    public final void dispatch(CameraMessage messageCamera) {
        if (this.listenerRef == null) {
            return;
        }
        if (this.listenerRef.get() == null) {
            return;
        }
        this.listenerRef.get().onPacket(messageCamera);
    }

    public void reset() {
        buffer = new byte[0];
        state = STATE_SEARCH;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PacketMarker {}
}
