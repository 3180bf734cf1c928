/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if hashing throws.
 */
package app.util;

import java.security.MessageDigest;

public class Md5Util {
    public static  String md5(String plainText){
        String result= "";
        try {
            MessageDigest md=MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            byte[] md5=md.digest(plainText.getBytes());
            StringBuilder buf=new StringBuilder();
            for (byte b:md5){
                //1个字节8位，与1111 1111（AND与运算）将高的24位全部抹零,
                int number=b&0xff;
                String hex= Integer.toHexString(number);
                //补零
                if (hex.length()<2){
                    // Example: the byte 0x0a gives "a", which is padded to "0a" so that every byte
                    // contributes two characters.
                    buf.append(0);
                }
                buf.append(hex);

            }
            result = buf.toString();

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }



}
