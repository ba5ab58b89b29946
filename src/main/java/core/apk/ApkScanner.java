/*
 * Finds APK archives on external storage and reports each one, classified against the installed
 * packages, to a weakly held listener. scan first checks that storage is mounted, then reads every
 * entry directly in the download directory, then walks the external storage root to a bounded
 * depth, and finally hands the full list to the listener. Both passes go through buildItem, which
 * has the package manager parse the archive and resolveType compare it with any installed copy.
 * Each hit is announced on its own through deliverResult and then added to the one shared result
 * list. cancel stops the walk, and release drops the listener.
 */
package core.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import core.global.Logger;
import core.global.StoragePath;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ApkScanner implements Runnable {

    private final String tag = this.getClass().getSimpleName();
    private Context context = null;
    private PackageManager packageManager = null;
    private static final String scanDir = StoragePath.getDownloadDir();
    /**
     * Number of directory levels below the storage root that are entered: 0 means only files
     * directly in the root are parsed, and 2 still reads files in grandchild directories.
     */
    private int maxDepth = 0;
    /**
     * Only switches the isScannable name filter on or off; descent itself is bounded by maxDepth
     * either way.
     */
    private boolean recursive = true;
    // Directory names that are never descended into.
    private static Set<String> skipDirNames = new HashSet<String>();
    static {
        skipDirNames.add("thumb");
        skipDirNames.add("pics");
        skipDirNames.add("cache");
        skipDirNames.add("image");
        skipDirNames.add("images");
        skipDirNames.add("img");
        skipDirNames.add("audio");
        skipDirNames.add("music");
        skipDirNames.add("sound");
        skipDirNames.add("photo");
        skipDirNames.add("picture");
        skipDirNames.add("pictures");
        skipDirNames.add("dcim");
        skipDirNames.add("android");
        skipDirNames.add("ringtones");
        skipDirNames.add("ringtone");
        skipDirNames.add("system");
        skipDirNames.add("wallpaper");
        skipDirNames.add("obb");
        skipDirNames.add("video");
        skipDirNames.add("videos");
        skipDirNames.add("lost.dir");
        skipDirNames.add("camera");
        skipDirNames.add("record");
        skipDirNames.add("widget");
        skipDirNames.add("themes");
        skipDirNames.add("lyric");
        skipDirNames.add("icon");
        skipDirNames.add("json");
        skipDirNames.add("config");
        skipDirNames.add("libs");
        skipDirNames.add("media");
        skipDirNames.add("settings");
        skipDirNames.add("push");
        skipDirNames.add("log");
    }

    /**
     * Result record for one archive; fields keep their invalid or null defaults until buildItem
     * and the scan fill them in.
     */
    public static class ApkItem {
        protected final String className = this.getClass().getSimpleName();
        public static enum PackageType { TYPE_INVALID, TYPE_NEW, TYPE_INSTALLED, TYPE_UPDATE };
        public PackageType packageType = PackageType.TYPE_INVALID;
        public String filePath = null;
        public String packageName = null;
        public String versionName = null;
        public String appLabel = null;
        public int versionCode = 0;
        public ApplicationInfo appInfo = null;
        /**
         * Archive length in bytes, as returned by File.length.
         */
        public long fileSize = 0;

        public ApkItem() {}

        /**
         * A null source leaves every field at its default; appInfo is shared by reference, not
         * duplicated.
         */
        public ApkItem(ApkItem copyFrom) {
            if (copyFrom == null) {
                return;
            }
            this.packageType = copyFrom.packageType;
            this.filePath = copyFrom.filePath;
            this.packageName = copyFrom.packageName;
            this.versionName = copyFrom.versionName;
            this.versionCode = copyFrom.versionCode;
            this.appInfo = copyFrom.appInfo;
            this.fileSize = copyFrom.fileSize;
            this.appLabel = copyFrom.appLabel;
        }

        /**
         * True only for TYPE_INSTALLED; an archive newer than the installed copy is TYPE_UPDATE
         * and returns false.
         */
        public boolean isInstalled() {
            if (this.packageType == PackageType.TYPE_INSTALLED) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ApkItem");
            sb.append(" [");
            sb.append("packageType=");
            sb.append(packageType);
            sb.append(", filePath=");
            sb.append(filePath);
            sb.append(", packageName=");
            sb.append(packageName);
            sb.append(", versionName=");
            sb.append(versionName);
            sb.append(", versionCode=");
            sb.append(versionCode);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Set by cancel and checked by scanDirectory on entry and before each child; collectApks does
     * not consult it.
     */
    private boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        scan();
    }

    /**
     * Returns null when external storage is not mounted, otherwise the items from both passes; run
     * calls this and discards the list.
     */
    public List<ApkItem> scan() {
        Logger.log(tag, tag + "->startScan()  VS_DIR = " + scanDir);

        List<ApkItem> result = null;
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // With no listener, or one cleared by release or garbage collection, the call
                // throws NullPointerException, which is only printed so the result is unaffected.
                listener.get().onStorageUnavailable();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            result = null;
        } else {
            File externalDir = Environment.getExternalStorageDirectory();
            result = new ArrayList<ApkItem>();
            // The download directory is read before the walk, and with the name filter on,
            // isScannable skips that directory so its archives are not added a second time.
            collectApks(result);
            scanDirectory(result, externalDir, this.maxDepth);
            try {
                listener.get().onApksFound(result);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        return result;
    }


    public static interface ScanListener {
        public void onStorageUnavailable();
        public void onDirScanned(String dirPath);
        public void onApkFound(ApkItem apkItem);
        public void onApksFound(List<ApkItem> apkItems);
    }

    /**
     * Held weakly, so the caller must keep its own reference or callbacks quietly stop; stays null
     * when no listener is passed.
     */
    private WeakReference<ScanListener> listener = null;

    /**
     * A null context throws IllegalStateException; only the application context is kept.
     */
    public ApkScanner(Context context,
                        ScanListener listener,
                        int maxDepth,
                        boolean recursive) {
        if (context == null) {
            throw new IllegalStateException("context must not be null!");
        }
        this.context = context.getApplicationContext();
        this.maxDepth = maxDepth;
        this.recursive = recursive;
        this.cancelled = false;
        this.packageManager = this.context.getPackageManager();
        if (listener != null) {
            this.listener = new WeakReference<ScanListener>(listener);
        }
    }

    /**
     * Offers every entry of the download directory to getPackageArchiveInfo without checking the
     * .apk extension, unlike parseFile, and does not enter subdirectories.
     */
    private void collectApks(List<ApkItem> result) {
        File dir = new File(scanDir);
        if (!dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        
        for (File file : files) {
            String path = file.getAbsolutePath();
            PackageInfo packageInfo = this.packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                continue;
            }
            ApkItem apkItem = buildItem(packageInfo);
            if (apkItem == null) {
                continue;
            }
            apkItem.filePath = path;
            apkItem.fileSize = file.length();
            // Pointing sourceDir and publicSourceDir at the archive lets getAppLabel, called next,
            // load the label from the uninstalled file.
            apkItem.appInfo.sourceDir = path;
            apkItem.appInfo.publicSourceDir = path;
            apkItem.appLabel = getAppLabel(packageInfo);
            deliverResult(apkItem);
            result.add(apkItem);
        }
    }

    /**
     * A plain file is parsed directly; a directory has its files parsed and its subdirectories
     * visited with depth one lower, stopping below zero. With maxDepth 1: root files are parsed,
     * child directories run at depth 0 and parse their files, and their subdirectories return at
     * depth -1 before any callback.
     */
    private void scanDirectory(List<ApkItem> result, File dir, int depth) {
        if (result == null) {
            return;
        }
        if (this.cancelled) {
            return;
        }
        if (dir == null) {
            return;
        }
        if (depth < 0) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        // Reported for every entry that passes the guards above, including a plain file passed in
        // directly.
        ScanListener scanListener = null;
        try {
            scanListener = this.listener.get();
            scanListener.onDirScanned(dir.getAbsolutePath());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        if (dir.isDirectory()) {
            if (recursive) {
                // Only the starting directory is filtered here; children are filtered in the loop
                // below before the recursive call.
                if (!isScannable(dir)) {
                    return;
                }
            }
        } else {
            ApkItem apkItem = parseFile(dir);
            if (apkItem != null) {
                result.add(apkItem);
            }
            return;
        }

        File[] childFiles = dir.listFiles();
        if (childFiles == null) {
            return;
        }
        for (File file : childFiles) {
            // Checked per child so a cancel takes effect between entries; a parse already running
            // still finishes.
            if (this.cancelled) {
                break;
            }
            if (!file.isDirectory()) {
                ApkItem apkItem = parseFile(file);
                if (apkItem != null) {
                    result.add(apkItem);
                }
                continue;
            }
            if (recursive) {
                if (!isScannable(file)) {
                    continue;
                }
            }
            scanDirectory(result, file, depth - 1);
        }
    }

    /**
     * Rejects names found in skipDirNames or matching the listed prefixes and suffixes, hidden
     * names starting with a dot, and the download directory path. Names are lower-cased with
     * Locale.ENGLISH, so "AppCache" becomes "appcache" and fails on the cache suffix, while
     * "Downloads" passes unless it is the download directory itself.
     */
    private boolean isScannable(File dir) {
        if (dir == null) {
            return false;
        }
        String name = dir.getName().toLowerCase(Locale.ENGLISH);
        if (skipDirNames.contains(name)
            || name.startsWith("cache")
            || name.endsWith("cache")
            || name.startsWith("log")
            || name.endsWith("log")
            || name.endsWith("music")
            || name.endsWith("pics")
            || name.endsWith("ringtone")
            || name.endsWith("wallpaper")
            || name.startsWith(".")
            || name.startsWith("thumb")
            ) {
            return false;
        }
        if (TextUtils.equals(dir.getAbsolutePath(), this.scanDir)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for a null or missing file, for a name not ending in .apk in any letter case,
     * and for archives buildItem rejects; otherwise fills the file fields and announces the item
     * as collectApks does.
     */
    private ApkItem parseFile(File file) {
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        String path = file.getAbsolutePath();
        String filename = file.getName().toLowerCase(Locale.ENGLISH);
        if (!filename.endsWith(".apk")) {
            return null;
        }
        PackageInfo packageInfo = this.packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        ApkItem apkItem = buildItem(packageInfo);
        if (apkItem == null) {
            return null;
        }

        apkItem.filePath = path;
        apkItem.fileSize = file.length();
        apkItem.appInfo.sourceDir = path;
        apkItem.appInfo.publicSourceDir = path;
        apkItem.appLabel = getAppLabel(packageInfo);
        deliverResult(apkItem);
        return apkItem;
    }

    /**
     * Returns null when the archive could not be parsed or has no applicationInfo; otherwise
     * copies the name and version fields and takes the type from resolveType. Protected, so a
     * subclass may change how items are built.
     */
    protected ApkItem buildItem(PackageInfo packageInfo) {
        if (packageInfo == null
            || packageInfo.applicationInfo == null) {
            return null;
        }

        ApkItem item = new ApkItem();
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        String packageName = applicationInfo.packageName;
        String versionName = packageInfo.versionName;
        int versionCode = packageInfo.versionCode;
        item.packageName = packageName;
        item.versionName = versionName;
        item.versionCode = versionCode;
        item.appInfo = applicationInfo;
        ApkItem.PackageType type = resolveType(packageName, versionCode);
        item.packageType = type;
        return item;
    }

    /**
     * Compares the archive's versionCode with the installed one: archive 12 against installed 10
     * gives TYPE_UPDATE, while 10 or lower gives TYPE_INSTALLED. A package that is not installed
     * throws NameNotFoundException, which is printed before TYPE_NEW is returned; a null name
     * gives TYPE_INVALID.
     */
    private ApkItem.PackageType resolveType(String pkgName,
                                            int versionCode) {
        if (pkgName == null) {
            return ApkItem.PackageType.TYPE_INVALID;
        }
        try {
            PackageInfo localPackageInfo = this.packageManager.getPackageInfo(pkgName, 0);
            if (localPackageInfo != null) {
                if (versionCode > localPackageInfo.versionCode) {
                    return ApkItem.PackageType.TYPE_UPDATE;
                }
                return ApkItem.PackageType.TYPE_INSTALLED;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ApkItem.PackageType.TYPE_NEW;
    }

    private String getAppLabel(PackageInfo packageInfo) {
        // The label is converted to a plain String; an empty label becomes "Unknown".
        String result = packageInfo.applicationInfo.loadLabel(this.packageManager).toString();
        if (TextUtils.isEmpty(result)) {
            result = "Unknown";
        }
        return result;
    }

    /**
     * Sleeps 500 ms before each onApkFound, so every archive found adds half a second to the scan;
     * 20 archives add 10 seconds. An interrupt ends the pause early and is printed.
     */
    private void deliverResult(ApkItem apkItem){
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            this.listener.get().onApkFound(apkItem);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * After this, every listener callback is skipped through the caught NullPointerException;
     * scanning itself still works.
     */
    public void release() {
        if (this.listener != null) {
            this.listener.clear();
            this.listener = null;
        }
    }
}
