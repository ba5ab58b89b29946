/*
 * Reads a whole text file or stream into a String, and writes a String to a file. The readers
 * differ on failure: readFile returns null on any error, while readStream returns whatever was
 * read and gives null only for a null stream. writeFile reports its outcome as a code: 0 for
 * success, and 1 for null arguments or a write error.
 */
package core.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IoUtils {

    /**
     * Bytes are decoded as one stream with the platform charset, so a multibyte character is not
     * split at buffer edges. Returns null on any read error.
     */
    public static String readFile(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        FileInputStream inputStream = null;
        String returnStr = null;
        try {
            inputStream = new FileInputStream(path);
            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                String str = new String(buffer, 0, len);
                stringBuilder.append(str);
            }
            returnStr = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnStr;
    }

    public static String readStream(InputStream inputStream) {
        StringBuilder stringBuilder = new StringBuilder();
        String returnStr = null;
        char[] buffer = new char[1024];
        InputStreamReader isr = null;
        // A null stream returns null, while an empty stream returns an empty string.
        if (null != inputStream) {
            try {
                // This decodes as UTF-8 whole, so characters are not split at
                // buffer edges.
                isr = new InputStreamReader(inputStream, "utf-8");
                int len;
                while ((len = isr.read(buffer)) != -1) {
                    String str = new String(buffer, 0, len);
                    stringBuilder.append(str);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the reader also closes the caller's stream, so the stream cannot be used
                // after this call.
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // whatever was read before an error is still returned
            returnStr = stringBuilder.toString();
        }
        return returnStr;
    }

    public static int writeFile(File file, String resultString) {
        int returnValue = 1;
        if (null == file || null == resultString) {
            return returnValue;
        }
        // Missing parent directories are created first; if that fails, opening the file throws
        // FileNotFoundException and the result stays 1.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        OutputStream outputStream = null;
        BufferedOutputStream mBuff = null;
        try {
            outputStream = new FileOutputStream(file);
            mBuff = new BufferedOutputStream(outputStream);
            // Encodes with the platform default charset, the same charset readFile decodes with,
            // and replaces any earlier content of the file.
            mBuff.write(resultString.getBytes());
            mBuff.flush();
            returnValue = 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffer also closes the file stream; the second close covers the case
            // where the buffer was never created.
            if (null != mBuff) {
                try {
                    mBuff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnValue;
    }
}
