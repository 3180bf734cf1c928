/*
 * Static helpers that move bytes between arrays, Byte lists, hex text and integers. The multi-byte
 * readers build an int by OR-ing each byte shifted into place. They mask with 0xFF so that only
 * the chosen sign byte can spread ones into the upper bits. The writers split an int back into
 * bytes by shifting and truncating. No state is kept, so the methods can be called in any order.
 */
package app.util;

import java.util.ArrayList;

public class ByteUtils {

    /**
     * Appends in order without clearing the destination. A null source adds nothing, while a null
     * destination throws once there is a byte to add.
     */
    public static void appendBytes(byte[] source, ArrayList<Byte> destination) {
        if (source == null) return;
        for (int i = 0; i < source.length; i++) {
            destination.add(source[i]);
        }
    }

    public static ArrayList<Byte> toByteList(byte[] source) {
        ArrayList<Byte> dest = new ArrayList<Byte>();
        if (source == null) return dest;

        for (int i = 0; i < source.length; i++) {
            dest.add(source[i]);
        }
        return dest;
    }

    /**
     * Lowercase, two digits per byte, no separator: {0x0A, 0xFF} gives "0aff". A null array gives
     * an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int value = b & 0xFF;  // 转换为无符号值
            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                hex = "0" + hex; // 确保每个字节都有两个字符
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Null in, null out. A null element in the list would throw when it is unboxed.
     */
    public static byte[] toByteArray(ArrayList<Byte> byteList) {
        if (byteList == null) {
            return null;
        }
        byte[] byteArray = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            byteArray[i] = byteList.get(i);
        }
        return byteArray;
    }


    public static String byteListToHex(ArrayList<Byte> bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int value = b & 0xFF;  // 转换为无符号值
            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                hex = "0" + hex; // 确保每个字节都有两个字符
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Returns false when either array is null, including when both are.
     */
    public static boolean arraysEqual(byte[] a1, byte[] a2) {
        if (a1 == null || a2 == null) {
            return false;
        }
        if (a1.length != a2.length) {
            return false;
        }
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Signed big-endian read in which only byte 0 keeps its sign, so {0xFF, 0x01} gives
     * 0xFFFFFF01, which is -255. An empty array gives 0.
     */
    public static int bigEndianToInt(byte[] bytes) {
        int result = 0;
        int n = bytes.length; // 保存数组的长度
        for (int i = 0; i < n; i++) {
            result |= ((i == 0 ? bytes[i] : bytes[i] & 0xFF) << ((n - 1 - i) * 8));
        }
        return result;
    }

    /**
     * Mirror of bigEndianToInt with the last byte as the signed one, so {0x01, 0xFF} gives -255.
     */
    public static int littleEndianToInt(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            result |= ((i == bytes.length - 1 ? bytes[i] : bytes[i] & 0xFF) << (i * 8));
        }
        return result;
    }

    /**
     * Reads bytes 0 and 1 unsigned, then fills the upper 16 bits when bit 15 is set. For example
     * {0x80, 0x01} gives 0x8001, which becomes -32767.
     */
    public static int bigEndianToShort(byte[] bytes) {
        int value = bigEndianToUnsignedShort(bytes);
        if ((value & 0x8000) != 0) {
            value |= 0xFFFF0000; // 扩展符号位
        }
        return value;
    }

    /**
     * Sign-extends bit 15 of an unsigned little-endian read over the whole array, so {0x01, 0x80}
     * gives -32767.
     */
    public static int littleEndianToShort(byte[] bytes) {
        int value = littleEndianToUnsignedInt(bytes);
        if ((value & 0x8000) != 0) {
            value |= 0xFFFF0000; // 扩展符号位
        }
        return value;
    }

    /**
     * Needs at least two bytes and ignores any beyond the first two. The zero-padded four-byte
     * buffer keeps the result within 0..65535.
     */
    public static int bigEndianToUnsignedShort(byte[] bytes) {
        int result = 0;
        byte[] temp = new byte[4];;
        temp[0] = 0;
        temp[1] = 0;
        temp[2] = bytes[0];
        temp[3] = bytes[1];

        int sz = temp.length; // 保存数组的长度
        for (int i = 0; i < sz; i++) {
            result |= ((temp[i]&0xFF) << ((sz - 1 - i) * 8));
        }
        return result;
    }

    public static int littleEndianToUnsignedInt(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            result |= ((bytes[i]&0xFF) << (i * 8));
        }
        return result;
    }

    public static int byteToInt(byte b) {
        return b; // Java中byte是有符号的，范围是-128到127
    }

    public static int byteToUnsignedInt(byte b) {
        return b & 0xFF;
    }
    /**
     * Places the most significant byte at index 0, so 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] intToBytesLE(int value) {
        byte[] byteArray = new byte[4];
        byteArray[3] = (byte) (value & 0xFF);
        byteArray[2] = (byte) ((value >> 8) & 0xFF);
        byteArray[1] = (byte) ((value >> 16) & 0xFF);
        byteArray[0] = (byte) ((value >> 24) & 0xFF);
        return byteArray;
    }

    /**
     * Places the least significant byte at index 0, so 0x12345678 becomes {0x78, 0x56, 0x34,
     * 0x12}.
     */
    public static byte[] intToBytesBE(int value) {
        byte[] byteArray = new byte[4];
        byteArray[3] = (byte) ((value >> 24) & 0xFF);
        byteArray[2] = (byte) ((value >> 16) & 0xFF);
        byteArray[1] = (byte) ((value >> 8) & 0xFF);
        byteArray[0] = (byte) (value & 0xFF);
        return byteArray;
    }

    /**
     * Keeps only the low 16 bits, high byte first, so 0x1234 becomes {0x12, 0x34}.
     */
    public static byte[] shortToBytesBE(int value) {
        byte[] byteArray = new byte[2];
        byteArray[1] = (byte) (value);
        byteArray[0] = (byte) ((value >> 8));
        return byteArray;
    }

    /**
     * Low byte first, so 0x1234 becomes {0x34, 0x12}.
     */
    public static byte[] shortToBytesLE(int value) {
        byte[] byteArray = new byte[2];
        byteArray[1] = (byte) ((value >> 8));
        byteArray[0] = (byte) (value);
        return byteArray;
    }
}
