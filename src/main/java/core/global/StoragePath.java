/*
 * Works out the app's directory layout once and hands out its paths. init uses a folder named by
 * appName on external storage when that is mounted writable, and otherwise the app's private data
 * path. It then creates every directory and sets the config file path. Every getter throws
 * IllegalStateException until init has run.
 */
package core.global;

import android.os.Environment;

import core.feature.install.RootShell;
import core.mvp.base.ThreadUtils;

import java.io.File;

public class StoragePath {

    private static final String tag = StoragePath.class.getSimpleName();

    private static boolean initialized = false;
    private static String rootPath;
    private static String cacheDir;
    private static String configDir;
    private static String downloadDir;
    private static String browserDownloadDir;
    private static String musicDownloadDir;
    private static String picsDownloadDir;
    private static String logDir;
    private static String configFile;

    public static void init(String appName) {
        if (appName == null) {
            throw new IllegalArgumentException("appName must not be null!");
        }

        // Only the fully writable mounted state selects external storage; read-only or absent
        // media selects the internal layout.
        if (isExternalStorageMounted()) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + appName;


            cacheDir = rootPath + File.separator + "cache";
            configDir = rootPath + File.separator + "config";
            downloadDir = rootPath + File.separator + "download";


            browserDownloadDir = rootPath + File.separator + "download-browser";
            musicDownloadDir = rootPath + File.separator + "download-music";
            picsDownloadDir = rootPath + File.separator + "download-pics";
            logDir = rootPath + File.separator + "log";

        } else {
            // In the internal layout most folders sit under an Internal subfolder, but downloads
            // go straight to the data root. The remount is started on a background thread, and
            // init does not wait for it.
            rootPath = "/data/data/" + VSApplication.getInstance().getPackageName();
            cacheDir = rootPath + "/Internal" + File.separator + "cache";
            configDir = rootPath + "/Internal" + File.separator + "config";
            downloadDir = rootPath;
            browserDownloadDir = rootPath + "/Internal" + File.separator + "download-browser";
            musicDownloadDir = rootPath + "/Internal" + File.separator + "download-music";
            picsDownloadDir = rootPath + "/Internal" + File.separator + "download-pics";
            logDir = rootPath + "/Internal" + File.separator + "log";

            remountSdcardReadWrite();
        }

        String[] dirs = {
                rootPath,
                cacheDir,
                configDir,
                downloadDir,
                browserDownloadDir,
                musicDownloadDir,
                picsDownloadDir,
                logDir
        };

        // mkdirs results are not checked, so a directory that could not be created still has its
        // path returned by the getters.
        for (String dir : dirs) {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }

        configFile = configDir + File.separator + "config.json"; //客户端配置文件路径

        // Set last, after the directories exist, so getters succeed only once the whole layout has
        // been computed.
        initialized = true;
    }

    private static void remountSdcardReadWrite() {
        ThreadUtils.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                RootShell.execute("mount -o remount, rw /mnt/sdcard", true);
            }
        });
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static String getDownloadDir() {
        checkInitialized();
        return downloadDir;
    }

    public static String getMusicDownloadDir() {
        checkInitialized();
        return musicDownloadDir;
    }

    public static String getPicsDownloadDir() {
        checkInitialized();
        return picsDownloadDir;
    }

    public static String getConfigFile() {
        checkInitialized();
        return configFile;
    }

    public static String getBrowserDownloadDir() {
        checkInitialized();
        return browserDownloadDir;
    }

    /**
     * Each getter calls this first, so a read before init fails at once instead of returning null.
     */
    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("VSGamePath is not initialized!");
        }
    }
}
