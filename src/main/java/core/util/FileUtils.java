/*
 * Path checks on plain files: whether a path exists, and deleting a path only when it exists and
 * is not a directory, with false otherwise or when deletion fails.
 */
package core.util;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static boolean deleteFile(String fullName) {
        File file = new File(fullName);
        if (null != file && file.exists() && !file.isDirectory()) {
            boolean isDeleted = file.delete();
            return isDeleted;
        }
        return false;
    }
}
