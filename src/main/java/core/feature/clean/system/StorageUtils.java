/*
 * Returns the primary external storage root as a path string, or null whenever that storage is in
 * any state other than MEDIA_MOUNTED, such as read-only or removed.
 */
package core.feature.clean.system;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public static String getExternalStoragePath() {// 获取SD卡路径  
        String path = null;  
        File sdDir = null;  
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断是否存在外部存储  
        if (sdCardExist) {  
            sdDir = Environment.getExternalStorageDirectory(); // 获取根目录  
            path = sdDir.toString();
        }  
        return path;  
    }
}
