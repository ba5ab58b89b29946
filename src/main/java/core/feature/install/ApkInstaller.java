/*
 * Installs a downloaded file that is either an APK or an archive containing one. Files in
 * app-private storage are made world-readable first. If the package manager can parse the file, it
 * is installed directly. Otherwise a new thread extracts it into external storage under a lock for
 * its download URL and installs the extracted APK. Extraction refuses entries that would land
 * outside the target directory and reports through InstallCallback2, while install results go
 * through InstallCallback.
 */
package core.feature.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.vshare.market.R;

import core.feature.download.item.DownloadItem;
import core.mvp.base.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ApkInstaller {
    private static final String TAG = ApkInstaller.class.getSimpleName();
    private static final Object lockMonitor = new Object();
    /**
     * Holds one lock per download URL, created on demand and never removed, so the map grows with
     * each distinct URL.
     */
    private static final ConcurrentMap<String, ReentrantLock> urlLocks = new ConcurrentHashMap<>();

    public static void install(final Context context, final DownloadItem entity,
                               final InstallCallback2 unzipCallback,
                               final InstallCallback installCallback, final boolean autoInstall) {

        // Mode 644 lets other processes read the file. It is applied only under /data/data/, and a
        // failed exec is only logged.
        if (entity.filePath != null && entity.filePath.startsWith("/data/data/")) {

            String[] command = {"chmod", "644", entity.filePath};

            try {
                Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Parsing decides plain APK versus archive and runs on the caller's thread; extraction
        // runs on a new thread.
        if (isParsableApk(context, entity.filePath)) {
            ApkInstallLauncher.installWhenReady(context, entity, entity.filePath, autoInstall, installCallback);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    extractAndInstall(context, entity, unzipCallback, installCallback, autoInstall);
                }
            }).start();
        }
    }

    private static void extractAndInstall(final Context context,
                                          final core.feature.download.item.DownloadItem entity, final core.feature.install.InstallCallback2 unzipCallback,
                                          final core.feature.install.InstallCallback installCallback, final boolean autoInstall) {
        ReentrantLock reentrantLock = getUrlLock(entity.download_url);
        // A held lock means this URL is already being extracted, so this call only shows an
        // installing toast on the UI thread and returns.
        if (reentrantLock.isLocked()) {
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            R.string.download_status_installing, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            try {
                reentrantLock.lock();

                if (unzipCallback != null) {
                    unzipCallback.onUnzipStart(System.currentTimeMillis());
                }

                // Extracts into the external storage root. onUnzipFinish is called on success and
                // on failure alike, with a null path on failure.
                UnzipResult unZiptResult = unzip(entity.filePath, Environment.getExternalStorageDirectory().getAbsolutePath());

                if (unzipCallback != null) {
                    unzipCallback.onUnzipFinish(System.currentTimeMillis(), unZiptResult.path);
                }

                // Status 0 can still carry a null path when the archive held no .apk entry;
                // installWhenReady then does nothing.
                if (unZiptResult.status == 0) {
                    ApkInstallLauncher.installWhenReady(context, entity, unZiptResult.path, autoInstall, installCallback);
                } else {
                    if (unzipCallback != null) {
                        unzipCallback.onUnzipError("unzip error");
                    }
                }
            } finally {
                // Because unlock runs in finally, an exception from a callback or from unzip
                // cannot leave the URL locked.
                reentrantLock.unlock();
            }
        }
    }

    /**
     * getPackageArchiveInfo returns null when the file cannot be parsed as a package.
     */
    private static boolean isParsableApk(Context context, String path) {
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        return packageInfo != null;
    }

    /**
     * Compares the tail case-insensitively. For "Game.APK" with ".apk", the last 4 characters
     * ".APK" are lowercased and match. A null suffix matches anything; a null or shorter string
     * never matches.
     */
    private static boolean endsWithIgnoreCase(final String string, final String suffix) {
        if (suffix == null) return true;
        if (string == null) {
            return false;
        } else if (string.length() >= suffix.length()) {
            return string.substring(string.length() - suffix.length())
                    .toLowerCase(Locale.ENGLISH).equals(suffix.toLowerCase(Locale.ENGLISH));
        }
        return false;
    }

    /**
     * Returns -1 for an empty or null path, -2 for a missing file, and -3 for any failure,
     * including an entry that escapes the directory. On success it returns 0 with the path of the
     * last .apk entry seen. Extraction stops at the first failure and keeps the files already
     * written.
     */
    private static UnzipResult unzip(String inputFile, String outputDirectory) {
        if (inputFile != null && inputFile.length() > 0) {
            File fileDownload = new File(inputFile);

            if (fileDownload.exists()) {

                File outputFile = null;
                BufferedInputStream bin = null;
                BufferedOutputStream bout = null;
                String apkFilePath = null;

                ZipFile zipFile = null;

                try {
                    // Entry names are decoded as UTF-8.
                    zipFile = new ZipFile(inputFile, "UTF-8");

                    for (Enumeration<ZipEntry> e = zipFile.getEntries();
                         e.hasMoreElements(); ) {
                        try {
                            ZipEntry zipEntry = e.nextElement();
                            String zipEntryName = zipEntry.getName();
                            String outPath = outputDirectory + "/" + zipEntryName;
                            // This check runs before anything is written for the entry.
                            if (!isInsideDirectory(outputDirectory, outPath)) {
                                return new UnzipResult(-3);
                            }

                            // 判断路径是否存在,不存在则创建文件路径
                            if (zipEntry.isDirectory()) {
                                outputFile = new File(outPath);
                                if (!outputFile.exists()) {
                                    outputFile.mkdirs();
                                }

                                continue;
                            } else {
                                if (endsWithIgnoreCase(zipEntryName, ".apk")) {
                                    apkFilePath = outPath;
                                }
                                // The parent directories of a file entry are created first; for
                                // "a/b/app.apk" that is the output directory plus "/a/b".
                                outputFile = new File(outPath.substring(0,
                                        outPath.lastIndexOf("/")));
                                if (!outputFile.exists()) {
                                    outputFile.mkdirs();
                                }
                            }

                            bout = new BufferedOutputStream(new FileOutputStream(outputDirectory + "/" + zipEntryName));

                            bin = new BufferedInputStream(zipFile.getInputStream(zipEntry));

                            // Copies in 4 KB chunks until read returns -1.
                            byte[] data = new byte[4 * 1024];
                            int readCount = 0;

                            while ((readCount = bin.read(data)) != -1) {
                                bout.write(data, 0, readCount);
                            }
                        } catch (Exception ex) {
                            return new UnzipResult(-3);
                        } catch (OutOfMemoryError ex) {
                            return new UnzipResult(-3);
                        } finally {
                            if (bout != null) {
                                try {
                                    bout.close();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                            if (bin != null) {
                                try {
                                    bin.close();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return new UnzipResult(-3);
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return new UnzipResult(0, apkFilePath);

            } else {
                // 文件不存在
                return new UnzipResult(-2);
            }
        } else {
            // 路径为空
            return new UnzipResult(-1);
        }
    }

    /**
     * Both paths are resolved canonically, so "..", "." and symbolic links are followed before
     * comparing; "/base/../etc/x" resolves to "/etc/x" and fails. Adding the separator to the
     * prefix keeps "/base2/x" from counting as inside "/base".
     */
    private static boolean isInsideDirectory(String directory, String path) throws IOException {
        String base = new File(directory).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * The monitor makes lookup and insertion one step, so concurrent callers for the same URL
     * share one lock. A null URL throws IllegalArgumentException.
     */
    private static ReentrantLock getUrlLock(String url) {
        if (url == null) throw new IllegalArgumentException();
        synchronized (lockMonitor) {
            ReentrantLock reentrantLock = urlLocks.get(url);
            if (reentrantLock == null) {
                reentrantLock = new ReentrantLock();
                urlLocks.put(url, reentrantLock);
            }
            return reentrantLock;
        }
    }

    /**
     * status defaults to 1, but both constructors overwrite it.
     */
    private static class UnzipResult {
        public int status = 1;
        public String path;

        public UnzipResult(int status, String path) {
            this.status = status;
            this.path = path;
        }

        public UnzipResult(int status) {
            this(status, null);
        }
    }
}
