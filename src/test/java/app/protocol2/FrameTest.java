/*
 * Checks the exact bytes both frame layouts encode to, trailing checksums included, for the same
 * two-byte body.
 */
package app.protocol2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FrameTest {

    @Test
    public void bothLayoutsCarryTheirChecksums() {
        // Worked sums: 02+0B+51+02+02+FF+01 is 0x162, whose low byte is 0x62; FF+01 is 0x100,
        // written as 0x01 0x00.
        byte[] body = {(byte) 0xFF, 0x01};
        // 0x55 layout: the low byte of the sum of bytes 1..n-2
        assertArrayEquals(new byte[]{0x55, 0x02, 0x0B, 0x51, 0x02, 0x02, (byte) 0xFF, 0x01, 0x62},
                Frame.createType1((byte) 2, (byte) 0x0B, 0x51, body, 2).encode());
        // a5 5a layout: a big-endian sum of the unsigned body bytes
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x03, 0x01, (byte) 0x80, 0x1C, 0x00, 0x02, (byte) 0xFF, 0x01, 0x01, 0x00},
                Frame.createType2((byte) 1, (byte) 3, 0x801C, body, 2).encode());
    }
}
