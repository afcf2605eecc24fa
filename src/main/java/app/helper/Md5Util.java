/*
 * Computes the MD5 digest of a string and returns it as uppercase hexadecimal.
 */
package app.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * md5加密
     *
     * @return 返回加密内容（大写十六进制）
     * @throws NoSuchAlgorithmException
     */
    public static String md5Hex(String s) throws NoSuchAlgorithmException {
        byte[] src;
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII input hashes differently if
        // that charset differs.
        md.update(s.getBytes());
        src = md.digest();
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte i : src) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes 255 and is
            // written as "FF"; the 16-byte digest always gives 32 characters.
            int v = i & 0xFF;
            sb.append(HEX_DIGITS[v >> 4 & 0xF]).append(HEX_DIGITS[v & 0xF]);
        }
        return sb.toString();
    }
}
