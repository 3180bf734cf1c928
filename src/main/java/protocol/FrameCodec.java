/*
 * Builds outgoing device frames and reads fields out of received raw frames. Each builder packs
 * its arguments into a small body array and hands it to Frame.createType1, often through
 * createFrame or createCommandFrame. Frame.createType1 also gets two leading bytes, a command
 * number and a declared length. The readers index fixed offsets of a raw byte array, most starting
 * at offset 6, and return numbers, flags or HashMaps keyed by the shared keyOne to keyFour
 * strings. isValidFrame checks header, length and checksum. Only parseDeviceInfo, commandCodeAt3
 * and describeFunctionCode guard against null or short input; the other readers throw when an
 * offset they read is missing.
 */
package protocol;

import androidx.annotation.Nullable;
import app.protocol2.Frame;
import app.util.ByteUtils;
import app.util.StringUtils;
import data.DeviceState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FrameCodec {
    /**
     * Map keys used by every reader that returns a HashMap; they are public and not final, so
     * reassigning one changes the keys of every map built afterwards.
     */
    public static String keyOne = "1";
    public static String keyTwo = "2";
    public static String keyThree = "3";
    public static String keyFour = "4";

    /**
     * Same leading bytes and command -124 as buildStatusQuery, built through buildStatusFrame, but
     * with body {2, 1} instead of {1, 1}.
     */
    public static Frame buildQueryStatusFrameTwo() {
        return buildStatusFrame((byte) 2, (byte) 1);
    }

    /**
     * The body is three bytes: a fixed 1, then value and delay each cut to their low byte, so 300
     * is sent as 44.
     */
    public static Frame buildPairFrame(int value, int delay) {
        return createFrame((byte) 2, (byte) 11, (byte) 49, new byte[]{1, (byte) value, (byte) delay}, (byte) 3);
    }

    public static Frame buildVersionFrame(byte instruction) {
        return Frame.createType1(instruction, (byte) 11, 118, null, 0);
    }

    /**
     * The command (byte) 145 wraps to -111, the value describeFunctionCode checks for this code.
     */
    public static Frame buildEmptyQuery() {
        return createFrame((byte) 2, (byte) 11, (byte) 145, new byte[]{}, (byte) 1);
    }

    /**
     * Sends the same leading bytes, command 37 and one-byte zero body as buildFrame37((byte) 0),
     * but goes through createFrame.
     */
    public static Frame buildZeroOneFrame() {
        return createFrame((byte) 2,
                (byte) 11,
                (byte) 37,
                new byte[]{0},
                (byte) 1);
    }

    public static Frame buildFrame37(byte value) {
        return Frame.createType1((byte) 2, (byte) 11, 37, new byte[]{value}, (byte) 1);
    }

    public static Frame buildFrame82(byte[] body) {
        return Frame.createType1((byte) 2, (byte) 11, 82, body, 1);
    }

    /**
     * First byte 4, second byte 12, command -124 (0x84) and body {1, 1}; buildStatusFrame builds
     * the same frame with any two body bytes.
     */
    public static Frame buildStatusQuery() {
        return createFrame((byte) 4, (byte) 12, (byte) -124, new byte[]{1, 1}, (byte) 2);
    }

    /**
     * Command 37 with body {1}; buildZeroOneFrame sends {0} instead.
     */
    public static Frame buildOneFrame() {
        return buildFrame37((byte) 1);
    }

    /**
     * The declared length is payload.length cast to byte, so a 200-byte payload declares -56, and
     * a null payload throws when its length is read.
     */
    public static Frame buildLengthFrame(byte[] payload) {
        return createFrame((byte) 2,
                (byte) 11,
                (byte) 69,
                payload,
                (byte) payload.length);
    }

    /**
     * Command 48 with a one-byte zero body, using the leading bytes 2 and 11 that
     * createCommandFrame supplies.
     */
    public static Frame createFrame48() {
        return createCommandFrame((byte) 48, new byte[]{0}, (byte) 1);
    }

    /**
     * Like buildVersionFrame but with second byte 0 and command 116, again with no body.
     */
    public static Frame buildUpgradeCompleteFrame(byte instruction) {
        return Frame.createType1(instruction, (byte) 0, 116, null, 0);
    }

    /**
     * The body is the first four bytes of ByteUtils.intToBytesBE(offset) followed by the payload,
     * so a 3-byte payload gives a 7-byte body. The length is body.length cast to byte, which wraps
     * once the payload passes 123 bytes: 124 gives 128, sent as -128.
     */
    public static Frame createHexFrame14712(byte address, byte id, int offset, byte[] payload) {
        byte[] body = new byte[payload.length + 4];
        System.arraycopy(ByteUtils.intToBytesBE(offset), 0, body, 0, 4);
        System.arraycopy(payload, 0, body, 4, payload.length);
        return Frame.createType1(address, (byte) 0, id, body, (byte) body.length);
    }

    /**
     * Command 115 with the offset-and-payload body; createHexFrame11714 is the same with command
     * 117.
     */
    public static Frame createHexFrame11510(byte address, int offset, byte[] payload) {
        return createHexFrame14712(address, (byte) 115, offset, payload);
    }

    public static Frame createHexFrame11714(byte address, int offset, byte[] payload) {
        return createHexFrame14712(address, (byte) 117, offset, payload);
    }

    /**
     * Command 113 here and 114 in createHexFrame1189, each with second byte 0 and no body.
     */
    public static Frame createHexFrame1179(byte address) {
        return Frame.createType1(address, (byte) 0, (byte) 113, null, (byte) 0);
    }

    public static Frame createHexFrame1189(byte address) {
        return Frame.createType1(address, (byte) 0, (byte) 114, null, (byte) 0);
    }

    /**
     * Each offset is clamped to -1000..1000 before conversion, so 1500 is sent as 1000 and -2000
     * as -1000. The body holds X's two bytes, Y's two bytes, then speed cut to one byte (300
     * becomes 44). Only indexes 0 to 4 are written.
     */
    public static Frame setFollowOffset(int offsetX, int offsetY, int speed) {
        int clampedX = Math.min(Math.max(offsetX, -1000), 1000);
        int clampedY = Math.min(Math.max(offsetY, -1000), 1000);
        byte[] xBytes = ByteUtils.shortToBytesLE(clampedX);
        byte[] yBytes = ByteUtils.shortToBytesLE(clampedY);
        byte[] body = new byte[xBytes.length + yBytes.length + 1];
        body[0] = xBytes[0];
        body[1] = xBytes[1];
        body[2] = yBytes[0];
        body[3] = yBytes[1];
        body[4] = ((byte) speed);
        return Frame.createType1((byte) 2, (byte) 11, (byte) 35, body, (byte) body.length);
    }

    /**
     * The command (byte) -127 is 0x81, with first byte 4 and no body.
     */
    public static Frame buildFrame127() {
        return Frame.createType1((byte) 4, (byte) 11, (byte) -127, null, (byte) 0);
    }

    public static Frame buildFrame16() {
        return createCommandFrame((byte) 16, null, (byte) 0);
    }

    /**
     * Differs from buildFrame80Two only in the first byte, 4 instead of 2.
     */
    public static Frame createFrame80four() {
        return Frame.createType1((byte) 4, (byte) 11, (byte) 80, null, (byte) 0);
    }

    public static Frame buildFrame80Two() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 80, null, (byte) 0);
    }

    public static Frame buildFrame81() {
        return createCommandFrame((byte) 81, null, (byte) 0);
    }

    /**
     * Differs from buildFrame34Empty only in the second byte, 11 here and 12 there; new byte[1]
     * there is also a single zero byte.
     */
    public static Frame buildFrame34Zero() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 34, new byte[]{0}, (byte) 1);
    }

    public static Frame buildFrame34Empty() {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 34, new byte[1], (byte) 1);
    }

    /**
     * The body is data1 and data2 cut to one byte each, then the first two bytes of
     * shortToBytesLE(data4), then every byte of data5. For example, (2, 5, x, {7, 8}) gives a
     * six-byte body that starts 2, 5 and ends 7, 8. A null data5 throws on its length, and the
     * length byte wraps for bodies over 127 bytes.
     */
    public static Frame buildDataFrame(int data1, int data2, int data4, byte[] data5) {
        int length = data5.length;
        byte[] leBytes = ByteUtils.shortToBytesLE(data4);

        byte[] bArr = new byte[length + 4];
        bArr[0] = (byte) data1;
        bArr[1] = (byte) data2;
        bArr[2] = leBytes[0];
        bArr[3] = leBytes[1];
        for (int i = 0; i < data5.length; i++) {
            bArr[i + 4] = data5[i];
        }
        return createFrame((byte) 2,
                (byte) 12,
                (byte) 34,
                bArr,
                (byte) bArr.length);
    }

    /**
     * Stores the signed bytes at offsets 6 and 7, so 0xFF is stored as -1. Arrays shorter than 8
     * throw ArrayIndexOutOfBoundsException. parseTypeValues does the same read.
     */
    public static HashMap parseByteMap(byte[] frame) {
        byte first = frame[6];
        byte second = frame[7];
        HashMap map = new HashMap<>(2);
        map.put(keyOne, (int) first);
        map.put(keyTwo, (int) second);
        return map;
    }

    /**
     * Fixes data1 to 2 and passes the other arguments to buildDataFrame unchanged.
     */
    public static Frame buildDataFrameTwo(int position, int scale, byte[] tilt) {
        return buildDataFrame(2, position, scale, tilt);
    }

    /**
     * Only keyOne is set; its value comes from the same read of bytes 6 and 7 as parseValueAt6.
     */
    public static HashMap parseValueMap(byte[] frame) {
        int value = ByteUtils.littleEndianToUnsignedInt(new byte[]{frame[6], frame[7]});
        HashMap map = new HashMap<>(2);
        map.put(keyOne, value);
        return map;
    }

    public static Frame buildFrame18Zero() {
        return createCommandFrame((byte) 18, new byte[]{0}, (byte) 1);
    }

    public static HashMap parseTypeValues(byte[] frame) {
        byte first = frame[6];
        byte second = frame[7];
        HashMap map = new HashMap<>(2);
        map.put(keyOne, (int) first);
        map.put(keyTwo, (int) second);
        return map;
    }

    /**
     * The declared length follows body.length cast to byte, so a null body throws here.
     */
    public static Frame buildFrame17(byte[] body) {
        return createCommandFrame((byte) 17, body, (byte) body.length);
    }

    /**
     * Needs at least 8 bytes; parseUnsignedAt6 returns exactly this value.
     */
    public static int parseValueAt6(byte[] frame) {
        return ByteUtils.littleEndianToUnsignedInt(new byte[]{frame[6], frame[7]});
    }

    public static Frame buildFrame18One() {
        return createCommandFrame((byte) 18, new byte[]{1}, (byte) 1);
    }

    public static int parseUnsignedAt6(byte[] frame) {
        return parseValueAt6(frame);
    }

    /**
     * Delegates to setFollowOffset, so the same clamping to -1000..1000 applies.
     */
    public static Frame buildMoveFrame(int offsetX, int offsetY, int speed) {
        return setFollowOffset(offsetX, offsetY, speed);
    }

    /**
     * Same two-byte read as parseValueAt6, moved to offsets 8 and 9; parseValueAt10 and
     * parseValueAt12 move it further.
     */
    public static int parseValueAt8(byte[] frame) {
        return ByteUtils.littleEndianToUnsignedInt(new byte[]{frame[8], frame[9]});
    }

    public static Frame buildFrame21() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 21, null, (byte) 0);
    }

    /**
     * Uses littleEndianToShort instead of the unsigned read; intAt6Pair reads the same two bytes
     * the same way.
     */
    public static int parseSignedAt6(byte[] frame) {
        return ByteUtils.littleEndianToShort(new byte[]{frame[6], frame[7]});
    }

    public static Frame buildFrame26() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 26, null, (byte) 0);
    }

    /**
     * The result order is bytes 16, 17, 8, 9, not ascending, and the frame must hold at least 18
     * bytes.
     */
    public static byte[] extractBytes(byte[] frame) {
        return new byte[]{frame[16], frame[17], frame[8], frame[9]};
    }

    public static Frame buildFrame23() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 23, null, (byte) 0);
    }

    /**
     * Reads two little-endian values at offsets 6 and 8, a zero-terminated UTF-8 text of up to
     * 32 bytes at offset 12 and a zero-terminated field of up to 16 bytes at offset 44.
     */
    public static HashMap parseDeviceInfo(byte[] frame) {
        String text = null;
        // Null frames or frames under 60 bytes skip to the null return; byte 59 is the last byte
        // of the second field.
        if (frame != null && frame.length >= 60) {
            byte[] firstBytes = new byte[2];
            int fieldPosition = 0;
            firstBytes[0] = frame[6];
            firstBytes[1] = frame[7];
            int firstValue = ByteUtils.littleEndianToUnsignedInt(firstBytes);
            int secondValue = ByteUtils.littleEndianToUnsignedInt(new byte[]{frame[8], frame[9]});
            ArrayList textBytes = new ArrayList<>();
            // Copies at most 32 bytes from offset 12 and stops at the first zero, so {0x41, 0x42,
            // 0, ...} keeps two bytes; with no zero, all 32 are kept.
            for (int index = 0; index < 32; index++) {
                byte value = frame[index + 12];
                if (value == 0) {
                    break;
                }
                textBytes.add(Byte.valueOf(value));
            }
            // Unboxes the collected bytes into an array of exactly the collected size.
            byte[] textArray = new byte[textBytes.size()];
            Iterator iterator = textBytes.iterator();
            int position = 0;
            while (iterator.hasNext()) {
                textArray[position] = (Byte) iterator.next();
                position++;
            }
            try {
                // If decoding throws, only a stack trace is printed and keyThree maps to null; the
                // map is still returned.
                text = new String(textArray, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ArrayList fieldBytes = new ArrayList<>();
            // Same scan for the second field: up to 16 bytes from offset 44, ending at the first
            // zero.
            for (int index = 0; index < 16; index++) {
                byte value = frame[index + 44];
                if (value == 0) {
                    break;
                }
                fieldBytes.add(Byte.valueOf(value));
            }
            byte[] fieldArray = new byte[fieldBytes.size()];
            Iterator fieldIterator = fieldBytes.iterator();
            while (fieldIterator.hasNext()) {
                fieldArray[fieldPosition] = (Byte) fieldIterator.next();
                fieldPosition++;
            }
            // The field bytes are turned into hex and back into a string by
            // StringUtils.hexStringToString to get the keyFour value.
            String decoded = StringUtils.hexStringToString(ByteUtils.bytesToHex(fieldArray));
            HashMap hashMap = new HashMap<>(4);
            hashMap.put(keyOne, firstValue);
            hashMap.put(keyTwo, secondValue);
            hashMap.put(keyThree, text);
            hashMap.put(keyFour, decoded);
            return hashMap;
        }
        return null;
    }

    public static Frame buildFrame39() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 39, null, (byte) 0);
    }

    public static int parseValueAt10(byte[] frame) {
        return ByteUtils.littleEndianToUnsignedInt(new byte[]{frame[10], frame[11]});
    }

    public static Frame buildFrame22(int mode) {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 22, new byte[]{(byte) mode, 0, 0, 0}, (byte) 4);
    }

    public static int parseValueAt12(byte[] frame) {
        return ByteUtils.littleEndianToUnsignedInt(new byte[]{frame[12], frame[13]});
    }

    /**
     * Each argument keeps only its low 8 bits, so 256 sends 0 and -1 sends 0xFF; the three
     * reversed values come first, then the three speeds.
     */
    public static Frame buildFrame27(int rollReversed, int pitchReversed, int headingReversed, int rollSpeed, int pitchSpeed, int headingSpeed) {
        byte[] body = new byte[6];
        body[0] = ((byte) (rollReversed & 0xFF));
        body[1] = ((byte) (pitchReversed & 0xFF));
        body[2] = ((byte) (headingReversed & 0xFF));
        body[3] = ((byte) (rollSpeed & 0xFF));
        body[4] = ((byte) (pitchSpeed & 0xFF));
        body[5] = ((byte) (headingSpeed & 0xFF));
        return Frame.createType1((byte) 2, (byte) 12, (byte) 27, body, (byte) 6);
    }

    /**
     * Returns the raw signed byte, so 0x80 comes back as -128.
     */
    public static byte byteAt6(byte[] frame) {
        return frame[6];
    }

    /**
     * Each value is written low byte first, then the next 8 bits, so 300 becomes 0x2C, 0x01 and -1
     * becomes 0xFF, 0xFF; bits above 16 are dropped.
     */
    public static Frame buildFrame25(int deadHeading, int deadPitch, int pitchSpeed, int headingSpeed) {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 25, new byte[]{(byte) deadHeading, (byte) (deadHeading >> 8), (byte) deadPitch, (byte) (deadPitch >> 8), (byte) pitchSpeed, (byte) (pitchSpeed >> 8), (byte) headingSpeed, (byte) (headingSpeed >> 8)}, (byte) 8);
    }

    /**
     * The byte keeps its sign when widened, so 0xFE returns -2; intAt10 and intAt9 do the same at
     * their offsets.
     */
    public static int intAt11(byte[] frame) {
        return (short) frame[11];
    }

    /**
     * Each value is multiplied by 100 and written as two little-endian bytes.
     */
    public static Frame buildTimeFrame(int rollOffset, int headingOffset, int pitchOffset) {
        // The body order is roll, pitch, heading, which differs from the parameter order roll,
        // heading, pitch.
        byte[] body = new byte[6];
        // Example: 3 becomes 300, written 0x2C then 0x01; -2 becomes -200, written 0x38 then 0xFF.
        // Products outside 16 bits keep only their low 16 bits.
        int first = rollOffset * 100;
        body[0] = (byte) (first & 0xFF);
        body[1] = (byte) (first >> 8 & 0xFF);
        int third = pitchOffset * 100;
        body[2] = (byte) (third & 0xFF);
        body[3] = (byte) (third >> 8 & 0xFF);
        int second = headingOffset * 100;
        body[4] = (byte) (second & 0xFF);
        body[5] = (byte) (second >> 8 & 0xFF);
        return Frame.createType1((byte) 2, (byte) 12, 40, body, (byte) 6);
    }

    public static int intAt10(byte[] frame) {
        return (short) frame[10];
    }

    /**
     * The body is a 0, then direction's low byte twice, then the low bytes of degreeX, degreeY and
     * mode.
     */
    public static Frame buildFrame97Short(short direction, short degreeX, short degreeY, short mode) {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 97, new byte[]{0, (byte) direction, (byte) direction, (byte) degreeX, (byte) degreeY, (byte) mode}, (byte) 6);
    }

    public static int intAt9(byte[] frame) {
        return (short) frame[9];
    }

    /**
     * Same six-byte command 97 body, but only the second byte is set, to direction; the rest stay
     * zero.
     */
    public static Frame createFrame97Byte(byte direction) {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 97, new byte[]{0, direction, 0, 0, 0, 0}, (byte) 6);
    }

    /**
     * True only for exactly 1, so 2 gives false; flagAt6 and flagAt7 test their offsets the same
     * way.
     */
    public static boolean flagAt8(byte[] frame) {
        return frame[8] == 1;
    }

    /**
     * Returns the signed byte at offset 3, so 0x84 reads as -124; a null frame or one under 4
     * bytes gives -5.
     */
    public static int commandCodeAt3(byte[] frame) {
        if (frame != null && frame.length >= 4) {
            return frame[3];
        }
        return -5;
    }

    public static boolean flagAt6(byte[] frame) {
        return frame[6] == 1;
    }

    /**
     * Returns a description of the command code at offset 3 of a frame starting with 0x55.
     */
    public static String describeFunctionCode(byte[] frame) {
        if (frame != null && frame.length != 0) {
            // Every check requires the 0x55 header. A frame without the header skips all of them
            // and gets the final fallback text. So does a code that is not listed, or the -5 that
            // commandCodeAt3 returns for frames under 4 bytes.
            boolean hasHeader = frame[0] == 85;
            int code = commandCodeAt3(frame);
            if (hasHeader && code == 2) {
                return "";
            }
            if (hasHeader && code == 81) {
                return "";
            }
            if (hasHeader && code == 16) {
                return "";
            }
            if (hasHeader && code == 34) {
                return "";
            }
            if (hasHeader && code == 35) {
                return "\u4e2d\u5fc3\u8ddf\u968f\u547d\u4ee4";
            }
            if (hasHeader && code == 18) {
                return "";
            }
            if (hasHeader && code == 17) {
                return "";
            }
            if (hasHeader && code == -122) {
                return "";
            }
            if (hasHeader && code == -124) {
                return "";
            }
            if (hasHeader && code == -127) {
                return "";
            }
            if (hasHeader && code == 80) {
                return "";
            }
            if (hasHeader && code == 113) {
                return "";
            }
            if (hasHeader && code == 114) {
                return "\u56fa\u4ef6\u5347\u7ea7\u5f00\u59cb";
            }
            if (hasHeader && code == 115) {
                return "";
            }
            if (hasHeader && code == 116) {
                return "\u56fa\u4ef6\u5347\u7ea7\u5b8c\u6210";
            }
            if (hasHeader && code == 117) {
                return "";
            }
            if (hasHeader && code == 118) {
                return "\u673a\u67b6\u7248\u672c\u67e5\u8be2";
            }
            if (hasHeader && code == 69) {
                return "";
            }
            if (hasHeader && code == 82) {
                return "";
            }
            if (hasHeader && code == 0) {
                return "";
            }
            if (hasHeader && code == 1) {
                return "";
            }
            if (hasHeader && code == 97) {
                return "";
            }
            if (hasHeader && code == 49) {
                return "";
            }
            if (hasHeader && code == 23) {
                return "";
            }
            if (hasHeader && code == 25) {
                return "";
            }
            if (hasHeader && code == 26) {
                return "";
            }
            if (hasHeader && code == 27) {
                return "";
            }
            if (hasHeader && code == 39) {
                return "";
            }
            if (hasHeader && code == 40) {
                return "";
            }
            if (hasHeader && code == 21) {
                return "";
            }
            if (hasHeader && code == 22) {
                return "";
            }
            if (hasHeader && code == 48) {
                return "";
            }
            // the command code is a signed byte, so 0x91 reads as -111
            if (hasHeader && code == (byte) 145) {
                return "";
            }
            if (hasHeader && code == 37) {
                return "";
            }
            if (hasHeader && code == -120) {
                return "";
            }
            return "\u672a\u77e5\u529f\u80fd\u7801(\u793a\u4f8b\u79d1\u6280)  ";
        }
        return "";
    }

    public static boolean flagAt7(byte[] frame) {
        return frame[7] == 1;
    }

    /**
     * A valid frame starts with 0x55, is 7 bytes longer than the length at offset 4 and ends with
     * the byte sum of everything between the first and the last byte.
     */
    public static boolean isValidFrame(byte[] frame) {
        boolean valid = false;
        if (frame == null) {
            return false;
        }
        int length = frame.length;
        boolean result = valid;
        // The smallest frame is 7 bytes, with a zero length at offset 4.
        if (length < 7) return result;
        result = valid;
        if (frame[0] != 85) return result;
        result = valid;
        // Offset 4 is a signed byte, so a length of 0x80 or more reads as negative and never
        // matches.
        if (length != frame[4] + 7) return result;
        // Sums bytes 1 through length - 2 with byte wrap-around, that is modulo 256. Example:
        // frame[4] = 0 gives a 7-byte frame; if bytes 1 to 5 are 2, 11, 37, 0, 0, the sum is 50,
        // so byte 6 must be 50.
        int j = 1;
        byte sum = 0;
        while (true) {
            result = valid;
            if (j > length - 2) break;
            sum = (byte) (sum + frame[j]);
            j++;
        }
        // Both sides compare as signed bytes, so a wrapped sum of 200 matches a stored 0xC8.
        if (sum != frame[(length - 1)]) return result;
        return true;
    }

    /**
     * Keeps only the top two bits of byte 7, so the result is 0, 64, 128 or 192; 0xE5 gives 192.
     */
    public static short extractMaskBits(byte[] frame) {
        return (short) (frame[7] & 0xC0);
    }

    /**
     * Fills the state from the bit flags at offsets 11, 12 and 21 and the values at offsets 13 and 15.
     */
    public static void parseStatusFlags(byte[] frame, DeviceState state) {
        // Offsets up to 15 are read without a check, so the frame needs at least 16 bytes.
        byte flags = frame[11];
        int bit0;
        if ((flags & 1) == 1) {
            bit0 = 1;
        } else {
            bit0 = 0;
        }
        int bit1;
        if ((flags & 2) == 2) {
            bit1 = 1;
        } else {
            bit1 = 0;
        }
        // The mode comes from bits 2, 1 and 0 of byte 11. 100 gives 1, 110 gives 2, 000 gives 3,
        // 111 keeps the default 4, and any other mix gives 0. For example, flags 0x06 set bits 2
        // and 1, so the mode is 2; higher bits are ignored.
        int mode = 4;
        int bit2;
        if ((flags & 4) == 4) {
            bit2 = 1;
        } else {
            bit2 = 0;
        }
        if (bit2 != 0 && bit1 == 0 && bit0 == 0) {
            mode = 1;
        } else if (bit2 != 0 && bit1 != 0 && bit0 == 0) {
            mode = 2;
        } else if (bit2 == 0 && bit1 == 0 && bit0 == 0) {
            mode = 3;
        } else if (bit2 == 0 || bit1 == 0 || bit0 == 0) {
            mode = 0;
        }
        state.mode = mode;
        byte stateByte = frame[12];
        // stateBit0 is bit 0 of byte 12, and stateBit3 is 1 when bit 3 (value 8) is set.
        state.stateBit0 = stateByte & 1;
        state.stateBit3 = (stateByte & 8) > 0 ? 1 : 0;
        // Both are copied as signed bytes, so 0xFF becomes -1.
        state.statusLevel = frame[13];
        state.statusValue = frame[15];
        // Shorter frames leave extendedState as it was, so a reused state keeps its older value.
        if (frame.length >= 22) {
            state.extendedState = (frame[21] & 2) > 0 ? 1 : 0;
        }
    }

    public static HashMap parseStatusMap(byte[] frame) {
        byte first = frame[6];
        byte result;
        // Byte 7 is optional and reads as 0 in a 7-byte frame, but byte 6 is read unconditionally.
        if (frame.length > 7) {
            result = frame[7];
        } else {
            result = 0;
        }
        // keyThree is true only when byte 7 is 0xFD (-3), and keyFour only when it is 0, so a
        // frame without byte 7 reports keyFour as true.
        Boolean isMinusThree = result == -3;
        Boolean isZero = result == 0;
        HashMap map = new HashMap<>(2);
        map.put(keyOne, (int) first);
        map.put(keyTwo, (int) result);
        map.put(keyThree, isMinusThree);
        map.put(keyFour, isZero);
        return map;
    }

    /**
     * Reads bytes 10 and 11 through littleEndianToShort; intAt8Pair and intAt6Pair do the same at
     * 8-9 and 6-7.
     */
    public static int intAt10Pair(byte[] frame) {
        return ByteUtils.littleEndianToShort(new byte[]{frame[10], frame[11]});
    }

    public static int intAt8Pair(byte[] frame) {
        return ByteUtils.littleEndianToShort(new byte[]{frame[8], frame[9]});
    }

    public static int intAt6Pair(byte[] frame) {
        return ByteUtils.littleEndianToShort(new byte[]{frame[6], frame[7]});
    }

    /**
     * Passes its arguments to Frame.createType1 in the same order; many builders above go through
     * it.
     */
    public static Frame createFrame(byte param1, byte command, byte id, @Nullable byte[] body, byte length) {
        return Frame.createType1(param1, command, id, body, length);
    }

    /**
     * Fixes the first two arguments to 2 and 11, the leading bytes most builders here use, and
     * passes command as the third.
     */
    public static Frame createCommandFrame(byte command, @Nullable byte[] body, byte length) {
        return Frame.createType1((byte) 2, (byte) 11, command, body, length);
    }

    /**
     * The two parameters become the two-byte body; the leading bytes and command match
     * buildStatusQuery.
     */
    public static Frame buildStatusFrame(byte first, byte second) {
        return Frame.createType1((byte) 4, (byte) 12, -124, new byte[]{first, second}, (byte) 2);
    }
}
