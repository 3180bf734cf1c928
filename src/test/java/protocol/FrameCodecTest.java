/*
 * Checks the two frame formats: FrameCodec validates and parses type 1 frames, and CommandBuilder
 * handles type 2. Each accepts a frame only when its checksum matches. The body starts at byte 6
 * in type 1 and at byte 8 in type 2, which is where the offsets in the comments below come from.
 */
package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.protocol2.Frame;
import data.DeviceState;
import java.util.Arrays;
import org.junit.Test;

public class FrameCodecTest {

    @Test
    public void repliesAreAcceptedOnlyWithTheirChecksum() {
        byte[] status = Frame.createType1((byte) 2, (byte) 0x0B, 0x51, new byte[16], 16).encode();
        assertTrue(FrameCodec.isValidFrame(status));
        // Byte 8 is the third body byte, so changing it breaks the checksum. A frame cut to 10
        // bytes fails too.
        status[8]++;
        assertFalse(FrameCodec.isValidFrame(status));
        assertFalse(FrameCodec.isValidFrame(Arrays.copyOf(status, 10)));

        // The body E8 03 is 1000 in little-endian order. Byte 9 is its second byte.
        byte[] battery = Frame.createType2((byte) 1, (byte) 4, 0x8018, new byte[]{(byte) 0xE8, 0x03}, 2).encode();
        assertTrue(CommandBuilder.isValidFrame(battery));
        battery[9]++;
        assertFalse(CommandBuilder.isValidFrame(battery));
    }

    @Test
    public void statusRepliesFillTheDeviceState() {
        byte[] body = new byte[16];
        body[5] = 7;     // mode bits @11
        body[6] = 9;     // state @12: bits 0 and 3
        body[7] = 4;     // level @13
        body[9] = 1;     // value @15
        body[15] = 2;    // ext @21
        DeviceState one = new DeviceState();
        FrameCodec.parseStatusFlags(Frame.createType1((byte) 2, (byte) 0x0B, 0x51, body, 16).encode(), one);
        // Not every field is the raw byte: 7 yields mode 4, and the 2 at offset 21 yields
        // extendedState 1.
        assertEquals(4, one.mode);
        assertEquals(1, one.stateBit0);
        assertEquals(1, one.stateBit3);
        assertEquals(4, one.statusLevel);
        assertEquals(1, one.statusValue);
        assertEquals(1, one.extendedState);

        byte[] body2 = new byte[27];
        body2[0] = 3;    // status @8
        body2[26] = 1;   // flag bit 0 @34
        DeviceState two = new DeviceState();
        CommandBuilder.parseStatus(Frame.createType2((byte) 1, (byte) 4, 0x800F, body2, 27).encode(), two);
        assertEquals(3, two.mode);
        assertEquals(1, two.flag);
    }

    @Test
    public void parameterFramesCarryTheirValues() {
        byte[] deadZone = FrameCodec.buildFrame25(300, 5, 40, 60).encode();
        // Four little-endian shorts follow from byte 6. 300 is 0x012C, so it appears as 2C 01,
        // then come 5, 40 and 60.
        assertArrayEquals(new byte[]{0x2C, 0x01, 0x05, 0x00, 0x28, 0x00, 0x3C, 0x00}, Arrays.copyOfRange(deadZone, 6, 14));
        assertEquals(300, FrameCodec.parseValueAt6(deadZone));
        assertEquals(5, FrameCodec.parseValueAt8(deadZone));
        assertTrue(FrameCodec.isValidFrame(deadZone));

        byte[] mode = FrameCodec.buildFrame22(2).encode();
        // The mode sits in the first of four body bytes.
        assertArrayEquals(new byte[]{2, 0, 0, 0}, Arrays.copyOfRange(mode, 6, 10));
        assertTrue(FrameCodec.isValidFrame(FrameCodec.buildFrame34Empty().encode()));
    }
}
