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
    public static String keyOne = "1";
    public static String keyTwo = "2";
    public static String keyThree = "3";
    public static String keyFour = "4";

    public static Frame buildQueryStatusFrameTwo() {
        return buildStatusFrame((byte) 2, (byte) 1);
    }

    public static Frame buildPairFrame(int paramInt1, int paramInt2) {
        return createFrame((byte) 2, (byte) 11, (byte) 49, new byte[]{1, (byte) paramInt1, (byte) paramInt2}, (byte) 3);
    }

    public static Frame buildVersionFrame(byte instruction) {
        return Frame.createType1(instruction, (byte) 11, 118, null, 0);
    }

    public static Frame buildEmptyQuery() {
        return createFrame((byte) 2, (byte) 11, (byte) 145, new byte[]{}, (byte) 1);
    }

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

    public static Frame buildFrame82(byte[] paramArrayOfByte) {
        return Frame.createType1((byte) 2, (byte) 11, 82, paramArrayOfByte, 1);
    }

    public static Frame buildStatusQuery() {
        return createFrame((byte) 4, (byte) 12, (byte) -124, new byte[]{1, 1}, (byte) 2);
    }

    public static Frame buildOneFrame() {
        return buildFrame37((byte) 1);
    }

    public static Frame buildLengthFrame(byte[] payload) {
        return createFrame((byte) 2,
                (byte) 11,
                (byte) 69,
                payload,
                (byte) payload.length);
    }

    public static Frame createFrame48() {
        return createCommandFrame((byte) 48, new byte[]{0}, (byte) 1);
    }

    public static Frame buildUpgradeCompleteFrame(byte instruction) {
        return Frame.createType1(instruction, (byte) 0, 116, null, 0);
    }

    public static Frame createHexFrame14712(byte paramByte1, byte paramByte2, int paramInt, byte[] paramArrayOfByte) {
        byte[] arrayOfByte = new byte[paramArrayOfByte.length + 4];
        System.arraycopy(ByteUtils.intToBytesBE(paramInt), 0, arrayOfByte, 0, 4);
        System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 4, paramArrayOfByte.length);
        return Frame.createType1(paramByte1, (byte) 0, paramByte2, arrayOfByte, (byte) arrayOfByte.length);
    }

    public static Frame createHexFrame11510(byte paramByte, int paramInt, byte[] paramArrayOfByte) {
        return createHexFrame14712(paramByte, (byte) 115, paramInt, paramArrayOfByte);
    }

    public static Frame createHexFrame11714(byte paramByte, int paramInt, byte[] paramArrayOfByte) {
        return createHexFrame14712(paramByte, (byte) 117, paramInt, paramArrayOfByte);
    }

    public static Frame createHexFrame1179(byte paramByte) {
        return Frame.createType1(paramByte, (byte) 0, (byte) 113, null, (byte) 0);
    }

    public static Frame createHexFrame1189(byte paramByte) {
        return Frame.createType1(paramByte, (byte) 0, (byte) 114, null, (byte) 0);
    }

    public static Frame setFollowOffset(int paramInt1, int paramInt2, int paramInt3) {
        int i = Math.min(Math.max(paramInt1, -1000), 1000);
        paramInt1 = Math.min(Math.max(paramInt2, -1000), 1000);
        byte[] arrayOfByte1 = ByteUtils.shortToBytesLE(i);
        byte[] arrayOfByte2 = ByteUtils.shortToBytesLE(paramInt1);
        byte[] arrayOfByte3 = new byte[arrayOfByte1.length + arrayOfByte2.length + 1];
        arrayOfByte3[0] = arrayOfByte1[0];
        arrayOfByte3[1] = arrayOfByte1[1];
        arrayOfByte3[2] = arrayOfByte2[0];
        arrayOfByte3[3] = arrayOfByte2[1];
        arrayOfByte3[4] = ((byte) paramInt3);
        return Frame.createType1((byte) 2, (byte) 11, (byte) 35, arrayOfByte3, (byte) arrayOfByte3.length);
    }

    public static Frame buildFrame127() {
        return Frame.createType1((byte) 4, (byte) 11, (byte) -127, null, (byte) 0);
    }

    public static Frame buildFrame16() {
        return createCommandFrame((byte) 16, null, (byte) 0);
    }

    public static Frame createFrame80four() {
        return Frame.createType1((byte) 4, (byte) 11, (byte) 80, null, (byte) 0);
    }

    public static Frame buildFrame80Two() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 80, null, (byte) 0);
    }

    public static Frame buildFrame81() {
        return createCommandFrame((byte) 81, null, (byte) 0);
    }

    public static Frame buildFrame34Zero() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 34, new byte[]{0}, (byte) 1);
    }

    public static Frame buildFrame34Empty() {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 34, new byte[1], (byte) 1);
    }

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

    public static HashMap parseByteMap(byte[] paramArrayOfByte) {
        byte b = paramArrayOfByte[6];
        byte b1 = paramArrayOfByte[7];
        HashMap map = new HashMap<>(2);
        map.put(keyOne, (int) b);
        map.put(keyTwo, (int) b1);
        return map;
    }

    public static Frame buildDataFrameTwo(int paramInt1, int paramInt2, byte[] paramArrayOfByte) {
        return buildDataFrame(2, paramInt1, paramInt2, paramArrayOfByte);
    }

    public static HashMap parseValueMap(byte[] paramArrayOfByte) {
        int value = ByteUtils.littleEndianToUnsignedInt(new byte[]{paramArrayOfByte[6], paramArrayOfByte[7]});
        HashMap map = new HashMap<>(2);
        map.put(keyOne, value);
        return map;
    }

    public static Frame buildFrame18Zero() {
        return createCommandFrame((byte) 18, new byte[]{0}, (byte) 1);
    }

    public static HashMap parseTypeValues(byte[] paramArrayOfByte) {
        byte b1 = paramArrayOfByte[6];
        byte b2 = paramArrayOfByte[7];
        HashMap map = new HashMap<>(2);
        map.put(keyOne, (int) b1);
        map.put(keyTwo, (int) b2);
        return map;
    }

    public static Frame buildFrame17(byte[] paramArrayOfByte) {
        return createCommandFrame((byte) 17, paramArrayOfByte, (byte) paramArrayOfByte.length);
    }

    public static int parseValueAt6(byte[] paramArrayOfByte) {
        return ByteUtils.littleEndianToUnsignedInt(new byte[]{paramArrayOfByte[6], paramArrayOfByte[7]});
    }

    public static Frame buildFrame18One() {
        return createCommandFrame((byte) 18, new byte[]{18}, (byte) 1);
    }

    public static int parseUnsignedAt6(byte[] paramArrayOfByte) {
        return parseValueAt6(paramArrayOfByte);
    }

    public static Frame buildMoveFrame(int paramInt1, int paramInt2, int paramInt3) {
        return setFollowOffset(paramInt1, paramInt2, paramInt3);
    }

    public static int parseValueAt8(byte[] paramArrayOfByte) {
        return ByteUtils.littleEndianToUnsignedInt(new byte[]{paramArrayOfByte[8], paramArrayOfByte[9]});
    }

    public static Frame buildFrame21() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 21, null, (byte) 0);
    }

    public static int parseSignedAt6(byte[] paramArrayOfByte) {
        return ByteUtils.littleEndianToShort(new byte[]{paramArrayOfByte[6], paramArrayOfByte[7]});
    }

    public static Frame buildFrame26() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 26, null, (byte) 0);
    }

    public static byte[] extractBytes(byte[] paramArrayOfByte) {
        return new byte[]{paramArrayOfByte[16], paramArrayOfByte[17], paramArrayOfByte[8], paramArrayOfByte[9]};
    }

    public static Frame buildFrame23() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 23, null, (byte) 0);
    }

    /**
     * Reads two little-endian values at offsets 6 and 8, a zero-terminated UTF-8 text of up to
     * 32 bytes at offset 12 and a zero-terminated field of up to 16 bytes at offset 44.
     */
    public static HashMap parseDeviceInfo(byte[] paramArrayOfByte) {
        String text = null;
        if (paramArrayOfByte != null && paramArrayOfByte.length >= 60) {
            byte[] arrayOfByte1 = new byte[2];
            int k = 0;
            arrayOfByte1[0] = paramArrayOfByte[6];
            arrayOfByte1[1] = paramArrayOfByte[7];
            int i = ByteUtils.littleEndianToUnsignedInt(arrayOfByte1);
            int j = ByteUtils.littleEndianToUnsignedInt(new byte[]{paramArrayOfByte[8], paramArrayOfByte[9]});
            ArrayList arrayList1 = new ArrayList<>();
            for (int index = 0; index < 32; index++) {
                byte value = paramArrayOfByte[index + 12];
                if (value == 0) {
                    break;
                }
                arrayList1.add(Byte.valueOf(value));
            }
            byte[] arrayOfByte2 = new byte[arrayList1.size()];
            Iterator iterator = arrayList1.iterator();
            int position = 0;
            while (iterator.hasNext()) {
                arrayOfByte2[position] = (Byte) iterator.next();
                position++;
            }
            try {
                text = new String(arrayOfByte2, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ArrayList arrayList2 = new ArrayList<>();
            for (int index = 0; index < 16; index++) {
                byte value = paramArrayOfByte[index + 44];
                if (value == 0) {
                    break;
                }
                arrayList2.add(Byte.valueOf(value));
            }
            byte[] arrayOfByte3 = new byte[arrayList2.size()];
            Iterator iterator1 = arrayList2.iterator();
            while (iterator1.hasNext()) {
                arrayOfByte3[k] = (Byte) iterator1.next();
                k++;
            }
            String decoded = StringUtils.hexStringToString(ByteUtils.bytesToHex(arrayOfByte3));
            HashMap hashMap = new HashMap<>(4);
            hashMap.put(keyOne, i);
            hashMap.put(keyTwo, j);
            hashMap.put(keyThree, text);
            hashMap.put(keyFour, decoded);
            return hashMap;
        }
        return null;
    }

    public static Frame buildFrame39() {
        return Frame.createType1((byte) 2, (byte) 11, (byte) 39, null, (byte) 0);
    }

    public static int parseValueAt10(byte[] paramArrayOfByte) {
        return ByteUtils.littleEndianToUnsignedInt(new byte[]{paramArrayOfByte[10], paramArrayOfByte[11]});
    }

    public static Frame buildFrame22(int paramParamn) {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 22, new byte[]{(byte) paramParamn, 0, 0, 0}, (byte) 4);
    }

    public static int parseValueAt12(byte[] paramArrayOfByte) {
        return ByteUtils.littleEndianToUnsignedInt(new byte[]{paramArrayOfByte[12], paramArrayOfByte[13]});
    }

    public static Frame buildFrame27(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
        byte[] arrayOfByte = new byte[6];
        arrayOfByte[0] = ((byte) (paramInt1 & 0xFF));
        arrayOfByte[1] = ((byte) (paramInt2 & 0xFF));
        arrayOfByte[2] = ((byte) (paramInt3 & 0xFF));
        arrayOfByte[3] = ((byte) (paramInt4 & 0xFF));
        arrayOfByte[4] = ((byte) (paramInt5 & 0xFF));
        arrayOfByte[5] = ((byte) (paramInt6 & 0xFF));
        return Frame.createType1((byte) 2, (byte) 12, (byte) 27, arrayOfByte, (byte) 6);
    }

    public static byte byteAt6(byte[] paramArrayOfByte) {
        return paramArrayOfByte[6];
    }

    public static Frame buildFrame25(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 25, new byte[]{(byte) paramInt1, (byte) (paramInt1 >> 8), (byte) paramInt2, (byte) (paramInt2 >> 8), (byte) paramInt3, (byte) (paramInt3 >> 8), (byte) paramInt4, (byte) (paramInt4 >> 8)}, (byte) 8);
    }

    public static int intAt11(byte[] paramArrayOfByte) {
        return (short) paramArrayOfByte[11];
    }

    /**
     * Each value is multiplied by 100 and written as two little-endian bytes.
     */
    public static Frame buildTimeFrame(int paramInt1, int paramInt2, int paramInt3) {
        byte[] arrayOfByte = new byte[6];
        int first = paramInt1 * 100;
        arrayOfByte[0] = (byte) (first & 0xFF);
        arrayOfByte[1] = (byte) (first >> 8 & 0xFF);
        int third = paramInt3 * 100;
        arrayOfByte[2] = (byte) (third & 0xFF);
        arrayOfByte[3] = (byte) (third >> 8 & 0xFF);
        int second = paramInt2 * 100;
        arrayOfByte[4] = (byte) (second & 0xFF);
        arrayOfByte[5] = (byte) (second >> 8 & 0xFF);
        return Frame.createType1((byte) 2, (byte) 12, 40, arrayOfByte, (byte) 6);
    }

    public static int intAt10(byte[] paramArrayOfByte) {
        return (short) paramArrayOfByte[10];
    }

    public static Frame buildFrame97Short(short paramShort1, short paramShort2, short paramShort3, short paramShort4) {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 97, new byte[]{0, (byte) paramShort1, (byte) paramShort1, (byte) paramShort2, (byte) paramShort3, (byte) paramShort4}, (byte) 6);
    }

    public static int intAt9(byte[] paramArrayOfByte) {
        return (short) paramArrayOfByte[9];
    }

    public static Frame createFrame97Byte(byte paramByte) {
        return Frame.createType1((byte) 2, (byte) 12, (byte) 97, new byte[]{0, paramByte, 0, 0, 0, 0}, (byte) 6);
    }

    public static boolean flagAt8(byte[] paramArrayOfByte) {
        return paramArrayOfByte[8] == 1;
    }

    public static int commandCodeAt3(byte[] paramArrayOfByte) {
        if (paramArrayOfByte != null && paramArrayOfByte.length >= 4) {
            return paramArrayOfByte[3];
        }
        return -5;
    }

    public static boolean flagAt6(byte[] paramArrayOfByte) {
        return paramArrayOfByte[6] == 1;
    }

    /**
     * Returns a description of the command code at offset 3 of a frame starting with 0x55.
     */
    public static String describeFunctionCode(byte[] paramArrayOfByte) {
        if (paramArrayOfByte != null && paramArrayOfByte.length != 0) {
            boolean hasHeader = paramArrayOfByte[0] == 85;
            int code = commandCodeAt3(paramArrayOfByte);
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

    public static boolean flagAt7(byte[] paramArrayOfByte) {
        return paramArrayOfByte[7] == 1;
    }

    /**
     * A valid frame starts with 0x55, is 7 bytes longer than the length at offset 4 and ends with
     * the byte sum of everything between the first and the last byte.
     */
    public static boolean isValidFrame(byte[] paramArrayOfByte) {
        boolean bool1 = false;
        if (paramArrayOfByte == null) {
            return false;
        }
        int i = paramArrayOfByte.length;
        boolean bool2 = bool1;
        if (i < 7) return bool2;
        bool2 = bool1;
        if (paramArrayOfByte[0] != 85) return bool2;
        bool2 = bool1;
        if (i != paramArrayOfByte[4] + 7) return bool2;
        int j = 1;
        byte b = 0;
        while (true) {
            bool2 = bool1;
            if (j > i - 2) break;
            b = (byte) (b + paramArrayOfByte[j]);
            j++;
        }
        if (b != paramArrayOfByte[(i - 1)]) return bool2;
        return true;
    }

    public static short extractMaskBits(byte[] paramArrayOfByte) {
        return (short) (paramArrayOfByte[7] & 0xC0);
    }

    /**
     * Fills the state from the bit flags at offsets 11, 12 and 21 and the values at offsets 13 and 15.
     */
    public static void parseStatusFlags(byte[] paramArrayOfByte, DeviceState state) {
        byte flags = paramArrayOfByte[11];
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
        byte stateByte = paramArrayOfByte[12];
        state.stateBit0 = stateByte & 1;
        state.stateBit3 = (stateByte & 8) > 0 ? 1 : 0;
        state.statusLevel = paramArrayOfByte[13];
        state.statusValue = paramArrayOfByte[15];
        if (paramArrayOfByte.length >= 22) {
            state.extendedState = (paramArrayOfByte[21] & 2) > 0 ? 1 : 0;
        }
    }

    public static HashMap parseStatusMap(byte[] paramArrayOfByte) {
        byte b = paramArrayOfByte[6];
        byte result;
        if (paramArrayOfByte.length > 7) {
            result = paramArrayOfByte[7];
        } else {
            result = 0;
        }
        Boolean isMinusThree = result == -3;
        Boolean isZero = result == 0;
        HashMap map = new HashMap<>(2);
        map.put(keyOne, (int) b);
        map.put(keyTwo, (int) result);
        map.put(keyThree, isMinusThree);
        map.put(keyFour, isZero);
        return map;
    }

    public static int intAt10Pair(byte[] paramArrayOfByte) {
        return ByteUtils.littleEndianToShort(new byte[]{paramArrayOfByte[10], paramArrayOfByte[11]});
    }

    public static int intAt8Pair(byte[] paramArrayOfByte) {
        return ByteUtils.littleEndianToShort(new byte[]{paramArrayOfByte[8], paramArrayOfByte[9]});
    }

    public static int intAt6Pair(byte[] paramArrayOfByte) {
        return ByteUtils.littleEndianToShort(new byte[]{paramArrayOfByte[6], paramArrayOfByte[7]});
    }

    public static Frame createFrame(byte paramByte1, byte paramByte2, byte paramByte3, @Nullable byte[] paramArrayOfByte, byte paramByte4) {
        return Frame.createType1(paramByte1, paramByte2, paramByte3, paramArrayOfByte, paramByte4);
    }

    public static Frame createCommandFrame(byte command, @Nullable byte[] paramArrayOfByte, byte length) {
        return Frame.createType1((byte) 2, (byte) 11, command, paramArrayOfByte, length);
    }

    public static Frame buildStatusFrame(byte first, byte second) {
        return Frame.createType1((byte) 4, (byte) 12, -124, new byte[]{first, second}, (byte) 2);
    }
}
