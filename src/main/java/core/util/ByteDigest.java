package core.util;

import android.util.Base64;

import java.io.IOException;

/**
 * The Base64 text form of bytes that the store server uses for packed values: the "content"
 * query value the app sends (a download position such as "3-7") and echoes back in a list's
 * extra "content", and a search recommendation's jump_css_value (an item's JSON).
 */
public class ByteDigest {

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String digest(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
