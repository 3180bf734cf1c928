/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if hashing fails. The input is encoded with the platform default charset.
 */
package app.common;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking gives 0 to 255, so a byte of -1 becomes "ff". One-digit values get a
                // leading zero, for example 10 gives "0a".
                int hex2 = 0xff & aByte;
                String hexString = Integer.toHexString(hex2);
                if (hexString.length() < 2) {
                    hex.append("0");
                }
                hex.append(hexString);
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
