/*
 * Serializes a command frame into one of two byte layouts. Type 2 uses buildCommandFrame and any
 * other type uses buildFrame. The encoded array is cached in the inherited data field. setCommand
 * clears that cache, but setting other fields directly does not. A non-null body must hold at
 * least length bytes.
 */
package app.protocol2;

import androidx.annotation.Nullable;

import app.util.ByteUtils;

public class Frame extends Packet2 {

    public byte param1;
    public byte command;
    public int id;
    public int length;
    @Nullable
    public byte[] body;

    public static Frame createType1(byte param1, byte command, int id, byte[] body, int length) {
        return create(1, param1, command, id, body, length);
    }

    public static Frame createType2(byte param1, byte command, int id, byte[] body, int length) {
        return create(2, param1, command, id, body, length);
    }

    public static Frame create(int type, byte param1, byte command, int id, byte[] body, int length) {
        Frame frame = new Frame();
        frame.type = type;
        frame.param1 = param1;
        frame.command = command;
        frame.id = id;
        frame.body = body;
        frame.length = length;

        frame.raw = false;
        return frame;
    }

    @Override
    public byte[] encode() {
        boolean isOldVersion = (this.type == 2);
        return isOldVersion ? buildCommandFrame() : buildFrame();
    }

    public void setCommand(int command) {
        this.data = null;
        this.command = (byte) command;
    }

    public final byte[] buildFrame() {
        if (data != null) {
            return data;
        }
        //length + header + checksum
        byte[] data = new byte[length + 5 + 2];
        data[0] = (byte) 0x55;
        data[1] = param1;
        data[2] = command;
        data[3] = (byte) id;
        // Only the low byte of length is written, twice, while the array still uses the full
        // length.
        data[4] = (byte) length;
        data[5] = (byte) length;

        if (body != null) {
            for (int i = 0; i < length; ++i) {
                data[6 + i] = body[i];
            }
        }

        // Sums signed bytes 1 through 5 + length and keeps the low byte. For param1 1, command 2,
        // id 3 and length 0, the sum 1+2+3+0+0 gives 0x06.
        int sum = 0;
        for (int i = 1; i <= (5 + length); ++i) {
            sum += data[i];
        }
        data[6 + length] = (byte) sum;
        this.data = data;
        return data;
    }

    public final byte[] buildCommandFrame() {
        if (data != null) {
            return data;
        }
        //length + header + checksum
        byte[] data = new byte[length + 8 + 2];
        data[0] = (byte) 0xa5;// header
        data[1] = (byte) 0x5a;

        data[2] = command;
        data[3] = param1;

        byte[] idBytes = ByteUtils.shortToBytesBE(id);
        data[4] = idBytes[0];
        data[5] = idBytes[1];

        byte[] lengthBytes = ByteUtils.shortToBytesBE(length);
        data[6] = lengthBytes[0];
        data[7] = lengthBytes[1];

        if (body != null) {
            for (int i = 0; i < length; ++i) {
                data[8 + i] = body[i];
            }
        }

        byte[] checksumBytes = new byte[2];
        if (body == null) {
            checksumBytes[0] = 0;
            checksumBytes[1] = 0;
        } else {
            // Only the body is summed, as unsigned values: a body of 0xFF and 0x01 sums to 256.
            int sum = 0;
            for (int i = 0; i < length; ++i) {
                sum += (body[i] & 0xFF);
            }
            checksumBytes = ByteUtils.shortToBytesBE(sum);
        }
        data[data.length - 2] = checksumBytes[0];
        data[data.length - 1] = checksumBytes[1];
        this.data = data;
        return data;
    }
}
