/*
 * Computes the MD5 of a string's bytes in the platform default charset and returns it as 32
 * upper-case hex characters; null input gives null.
 */
package core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static String toHexString(byte[] bt) {
        StringBuilder ret = new StringBuilder(bt.length * 2);
        for (int size = 0; size < bt.length; size++) {
            // Writes the high nibble, then the low nibble; masking before the shift avoids sign
            // extension, so byte -1 (0xFF) gives "FF" and 0x3C gives "3C".
            ret.append(HEX_DIGITS[(bt[size] & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[bt[size] & 0xf]);
        }
        return ret.toString();
    }

    public static String md5(String string) {
        // falls back to the input when MD5 is unavailable
        String ret = string;
        if (string == null) {
            return null;
        }
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bt = string.getBytes();
            digester.update(bt, 0, bt.length);
            ret = toHexString(digester.digest());
        } catch (NoSuchAlgorithmException ignored) {

        }
        return ret;
    }
}
