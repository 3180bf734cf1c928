/*
 * Text helpers for hex and escaped-Unicode conversion, file-type lookup by suffix, locale-fixed
 * formatting and simple concatenation. Each method is independent and stateless. The hex and
 * escape routines assume well-formed input and throw on null.
 */
package app.util;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {

    /**
     * Uppercase, two digits per byte, with single spaces between: {0x0A, 0xFF} gives "0A FF", and
     * trim removes the trailing space.
     */
    public static String bytesToSpacedHex(byte[] bytes) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < bytes.length; n++) {
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * 根据文件名获取mime-type
     * @param name：完整的文件名
     */
    public static String getMimeType(String name) {
        // Matching is case-sensitive, so "photo.JPG" yields null like any unlisted suffix.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String mimeType;
        if (name.endsWith(".jpeg") || name.endsWith(".jpg")) {
            mimeType = "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            mimeType = "video/mp4";
        } else if (name.endsWith(".aac")) {
            mimeType = "audio/aac";
        } else {
            mimeType = null;
        }
        return mimeType;
    }

    public static String format(String format, Object... args) {
        // A fixed locale keeps digits and separators the same whatever the device language is.
        return String.format(Locale.ENGLISH, format, args);
    }

    public static byte[] hexStringToBytes(String hex) {	//16进制转byte
        // Takes two characters per byte and drops a trailing odd one. For example "FF" decodes to
        // 255, and byteValue narrows it to -1.
        int sz = hex.length() / 2;
        System.out.println(sz);
        byte[] bytes = new byte[sz];
        for (int i=0; i<sz; i++) {
            bytes[i] = Integer.decode("0x" + hex.substring(i*2, i*2+1) + hex.substring(i*2+1, i*2+2)).byteValue();
        }
        return bytes;
    }

    public static String hexStringToString(String hex) {
        char[] chars = hex.toCharArray();
        byte[] baKeyword = new byte[hex.length()/2];
        for(int i = 0; i < baKeyword.length; i++) {
            // Only uppercase digits are recognised; any other character yields indexOf -1 and
            // corrupts that byte. The bytes are turned into text with the platform default
            // charset.
            int high = "0123456789ABCDEF".indexOf(chars[i*2]) * 16;
            baKeyword[i] = (byte)(("0123456789ABCDEF".indexOf(chars[i*2+1]) + high) & 0xff);
        }
        return new String(baKeyword);
    }

    public static boolean isNullOrEmpty(String text) {
        if(text == null) return true;
        if(text.isEmpty()) return true;
        return false;
    }

    /**
     * 将字节转成更加易读的十六进制字符串（两个字节间用空格分开）
     */
    public static String stringToSpacedHex(String inputString) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuilder hexRet = new StringBuilder("");
        byte[] tempbts = inputString.getBytes();
        int tempbt;

        for (int i = 0; i < tempbts.length; i++) {
            // The high nibble and then the low nibble index the digit table, so byte 0x41 gives
            // "41".
            tempbt = (tempbts[i] & 0xf0) >> 4;
            hexRet.append(digits[tempbt]);
            tempbt = tempbts[i] & 0xf;
            hexRet.append(digits[tempbt]);
            hexRet.append(' ');
        }
        return hexRet.toString().trim();
    }

    public static String toUnicodeEscaped(String strText) throws Exception{
        StringBuilder strRet = new StringBuilder();

        for (int i = 0; i < strText.length(); i++) {
            char c = strText.charAt(i);

            String strHex = String.format(Locale.ENGLISH, "%04x", (int) c);
            if (c > 0x80) {
                strRet.append("\\u").append(strHex);
            } else {
                strRet.append("\\u").append(strHex);
            }
        }
        return strRet.toString();
    }

    public static int countUnderscores(String fileName) {
        // Counts by repeatedly cutting the text after each underscore found, so "a_b_c" gives 2.
        if (fileName == null || fileName.isEmpty()) return 0;

        int cnt = 0;
        int pos = fileName.indexOf("_");
        while (pos >= 0) {
            cnt++;
            fileName = fileName.substring(pos + 1, fileName.length());
            pos = fileName.indexOf("_");
        }
        return cnt;
    }

    public static String fromUnicodeEscapes(String data) {
        int numOfCodes = data.length() / 6;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < numOfCodes; i++) {
            String strCur = data.substring(i * 6, (i + 1) * 6);
            int unicode = Integer.valueOf(strCur.substring(2, 4) + "00", 16);
            unicode += Integer.valueOf(strCur.substring(4), 16);
            char chars[] = Character.toChars(unicode);
            strBuilder.append(new String(chars));
        }
        return strBuilder.toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    public static String appendLine(String text, String lineEnd) {
        return text + lineEnd;
    }

    public static String bytesToString(byte[] bytes) {
        return bytesToSpacedHex(bytes);
    }
}
