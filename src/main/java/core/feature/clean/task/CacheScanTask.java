/*
 * Walks the device in five stages for reclaimable space: memory of running processes, internal and
 * external cache of each installed package, media-store thumbnails, empty directories near the top
 * of external storage, and .tmp, .temp and .log files there. Each item found adds its bytes to one
 * running total and is reported as (stage, item size, total) through onItemCleaned and by path
 * through onPackageCleaned. The package stage fans out asynchronous size queries whose callbacks
 * run off the task thread and share the total and a synchronized list, so it waits on a latch
 * before moving on. The four lists go into a ScanResult that is posted once at the end.
 */
package core.feature.clean.task;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.MediaStore;

import core.feature.clean.callback.ResultCallback;
import core.feature.clean.model.ProcessInfo;
import core.feature.clean.model.ScanItem;
import core.feature.clean.model.ScanResult;
import core.feature.clean.system.StorageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheScanTask extends CleanTask {
    /**
     * This is the running byte total across all stages. It is also updated from package-size
     * callbacks on other threads.
     */
    private long totalSize = 0;
    private ScanResult result = new ScanResult();

    public CacheScanTask(Context context, Handler handler, ResultCallback listener) {
        super(context, handler, listener);
    }

    @Override
    public void run() {
        notifyStarted();
        scanAll();
        // onData receives a one-element array holding the ScanResult.
        publishResult(result);
    }

    private void scanAll() {

        /********** Memory of running processes **********/
        scanRunningProcesses();
        // The process list returned above is discarded; only its reports and its bytes in the
        // total matter. Stage percents climb 40, 60, 75, 85 and 100, each sent as a one-element
        // array to onCounts, and the stage index goes to onProgress.
        progress = 40;
        publishProgress(new int[]{progress});
        publishProgress(0);

        /********** Cache sizes of installed packages **********/
        List<ScanItem> appCacheItems = scanInstalledPackages();
        progress = 60;
        publishProgress(new int[]{progress});
        publishProgress(1);


        /********** Thumbnails **********/
        List<ScanItem> thumbItems = scanThumbnails();
        progress = 75;
        publishProgress(new int[]{progress});
        publishProgress(2);

        /********** Empty directories **********/
        String extStoragePath = StorageUtils.getExternalStoragePath();
        // A null external storage path makes this stage return null.
        List<ScanItem> residualFiles = scanDirectories(extStoragePath, 3);
        progress = 85;
        publishProgress(new int[]{progress});
        publishProgress(3);

        /********** Temporary and log files **********/
        List<ScanItem> logItems = scanLogFiles(StorageUtils.getExternalStoragePath());
        progress = 100;
        publishProgress(new int[]{progress});
        publishProgress(4);


        // The thumbnail list is stored in apkItems, and residualItems holds the empty directories.
        result.cacheItems = appCacheItems;
        result.apkItems = thumbItems;
        result.residualItems = residualFiles;
        result.logItems = logItems;
    }

    /*
     * Scans installed packages
     */
    private List<ScanItem> scanInstalledPackages() {
        if (cancelled.get())
            return null;

        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        int pkgsSize = packages.size();
        // There is one count per package; for example, 120 packages give a latch of 120. Each
        // query counts down once, either from its observer or, if the reflective call throws, from
        // its catch.
        final CountDownLatch latch = new CountDownLatch(pkgsSize);
        // The list is synchronized because observers add to it from binder threads.
        List<ScanItem> pkgItems = Collections.synchronizedList(new ArrayList<ScanItem>(pkgsSize));
        for (PackageInfo packageInfo : packages) {
            if (cancelled.get())
                return null;
            waitIfPaused();
            queryPackageCacheSize(pm, packageInfo.packageName, latch, pkgItems);
        }
        // The wait is skipped after a cancel, so a stopped scan does not wait on outstanding
        // callbacks. A cancel during the loop returns null and drops partial results.
        if (!cancelled.get()) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return pkgItems;
    }

    @SuppressLint("NewApi")
    private void queryPackageCacheSize(final PackageManager pm, final String packageName, final CountDownLatch latch,
                                       final List<ScanItem> pkgItems) {
        // getPackageSizeInfo() reports the stats asynchronously; the latch counts each package down
        final IPackageStatsObserver.Stub mStatsObserver = new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                try {
                    ScanItem item = new ScanItem();
                    long cacheSize = 0L;
                    long extCacheSize = 0L;
                    // Internal cache counts toward the totals only on success, and the package
                    // name is set only in that case.
                    if (succeeded) {
                        if (pStats.cacheSize > 0L) {
                            item.packageName = packageName;
                            cacheSize += pStats.cacheSize;
                            totalSize += cacheSize;
                        }
                    }

                    // Scans external cache directory
                    String extStoragePath = StorageUtils.getExternalStoragePath();
                    if (extStoragePath != null) {
                        String extCachePath = extStoragePath + "/Android/data/" + packageName + "/cache";
                        notifyPath(extCachePath);
                        extCacheSize = measureSize(extCachePath);
                        item.path = extCachePath;
                        cacheSize += extCacheSize;
                        totalSize += extCacheSize;
                    }

                    // Only packages with external cache are listed. For example, 2048 bytes of
                    // internal cache with an empty external folder add 2048 to the total but no
                    // item, while 0 internal and 4096 external add an item with a path but no
                    // package name.
                    if (extCacheSize > 0L)
                        pkgItems.add(item);

                    // This reports the package's combined internal and external bytes with the
                    // total at that moment.
                    publishProgress(1, cacheSize, totalSize);
                } finally {
                    // The count-down sits in finally so that a throwing callback still releases
                    // the waiting scan.
                    latch.countDown();
                }
            }
        };
        try {
            // From API 17 to 23 the hidden method takes a user id as well, which is read through
            // the hidden UserHandle.myUserId(); from API 24 that form is gone and the two-argument
            // one below asks for the current user itself.
            if (android.os.Build.VERSION.SDK_INT >= 17 && android.os.Build.VERSION.SDK_INT < 24) {
                Method getPackageSizeInfoMethod = PackageManager.class.getDeclaredMethod("getPackageSizeInfo",
                        String.class, int.class, IPackageStatsObserver.class);

                Method getUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
                // myUserId is static, so the receiver passed to invoke is ignored.
                int userId = (Integer) getUserIdMethod.invoke(pm);
                getPackageSizeInfoMethod.invoke(pm, packageName, userId, mStatsObserver);
            } else {
                Method getPackageSizeInfoMethod = PackageManager.class.getDeclaredMethod("getPackageSizeInfo",
                        String.class, IPackageStatsObserver.class);
                getPackageSizeInfoMethod.invoke(pm, packageName, mStatsObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed call counts down here so that the latch wait does not block on a package
            // that will never report.
            latch.countDown();
        }
    }

    /*
     * Get information about the processes of the running processes
     */
    private List<ProcessInfo> scanRunningProcesses() {
        List<ProcessInfo> procInfos = new ArrayList<ProcessInfo>();
        PackageManager pkgManager = context.getPackageManager();

        final ActivityManager procManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> apps = procManager.getRunningAppProcesses();

        // With no process list, this stage reports nothing.
        if (apps == null)
            return null;

        // Adds all memory usage of running processes

        for (ActivityManager.RunningAppProcessInfo procInfo : apps) {
            // The process name is used as a package name for the lookup. Processes not named after
            // an installed package fall into the catch.
            ProcessInfo cacheProcInfo = new ProcessInfo(procInfo.processName, procInfo.uid, procInfo.pid);

            try {
                ApplicationInfo appInfo = pkgManager.getApplicationInfo(cacheProcInfo.processName, 0);
                cacheProcInfo.isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                cacheProcInfo.appName = appInfo.loadLabel(pkgManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // Treats all unknown packages as system apps
                cacheProcInfo.isSystem = true;
                cacheProcInfo.appName = cacheProcInfo.processName;
            }

            // Private dirty memory comes in kB and is converted to bytes; for example, 15360 kB
            // gives 15,728,640.
            long memory = procManager.getProcessMemoryInfo(new int[]{cacheProcInfo.pid})[0]
                    .getTotalPrivateDirty() * 1024;
            cacheProcInfo.memory = memory;
            totalSize += cacheProcInfo.memory;
            notifyPath(cacheProcInfo.processName);
            publishProgress(0, cacheProcInfo.memory, totalSize);
            procInfos.add(cacheProcInfo);
            // This scales the stage to 0 to 40 percent; for example, 3 of 12 processes give 40 × 3
            // / 12 = 10.
            publishProgress(new int[]{(int) (40 * ((float) procInfos.size()) / apps.size())});
        }

        return procInfos;
    }

    private List<ScanItem> scanThumbnails() {
        if (cancelled.get())
            return null;

        List<ScanItem> thumbList = new ArrayList<ScanItem>();
        ContentResolver cr = context.getContentResolver();
        // image id, thumbnail id and thumbnail file path
        final String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.DATA};

        // Rows come from the external-volume thumbnail table. A null cursor or an empty result
        // yields an empty list.
        final Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            String thumbPath;
            int pathCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                // Each row checks for a cancel and closes the cursor before returning null.
                if (cancelled.get()) {
                    cursor.close();
                    return null;
                }

                thumbPath = cursor.getString(pathCol);
                // Rows with a null DATA value are skipped.
                if (thumbPath == null)
                    continue;
                File thumbFile = new File(thumbPath);
          /*
           * Cursor query is not necessarily trustable,
           * checks if thumbnail file really exists
           */
                if (thumbFile.exists()) {
                    ScanItem thumbItem = new ScanItem();
                    thumbItem.path = thumbPath;
                    thumbItem.cacheSize = thumbFile.length();
                    thumbList.add(thumbItem);
                    // If interrupted while paused, the cursor is closed and the whole list is
                    // dropped, even though this item was already added.
                    if (waitIfPaused()) {
                        cursor.close();
                        return null;
                    }
                    totalSize += thumbFile.length();
                    notifyPath(thumbPath);
                    publishProgress(2, thumbFile.length(), totalSize);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return thumbList;
    }

    private List<ScanItem> scanDirectories(String root, int level) {
        // Trace with level 3 from scanAll: the root runs at 3, its children at 2, then 1, then 0.
        // Entries at 0 call their children with -1, and those calls return null here, so
        // directories up to three levels below the root are checked.
        if (level < 0)
            return null;

        --level;

        if (root == null)
            return null;

        if (cancelled.get())
            return null;

        notifyPath(root);
        File dir = new File(root);
        // Plain files and missing paths return null, so only directories contribute.
        if (!dir.isDirectory() || !dir.exists()) {
            return null;
        }

        File[] subFiles = dir.listFiles();
        // An unreadable directory (listFiles null) is treated like an empty one and reported. Its
        // size is the directory entry's own length as the file system gives it.
        if (subFiles == null || subFiles.length == 0) {
            ScanItem residual = new ScanItem();
            residual.path = dir.getAbsolutePath();
            residual.cacheSize = dir.length();
            List<ScanItem> emptyDirs = new ArrayList<ScanItem>(1);
            emptyDirs.add(residual);
            waitIfPaused();
            totalSize += dir.length();
            publishProgress(3, dir.length(), totalSize);
            return emptyDirs;
        }

        // This stays null unless a descendant was found, so a non-empty tree with no empty
        // directories in range returns null.
        List<ScanItem> items = null;
        List<ScanItem> subItems = null;
        for (int i = 0; i < subFiles.length; ++i) {
            subItems = scanDirectories(subFiles[i].getAbsolutePath(), level);
            if (subItems != null) {
                if (items == null)
                    items = new ArrayList<ScanItem>(5);

                items.addAll(subItems);
            }
        }
        return items;
    }

    /**
     * Sums file lengths recursively with no depth limit. Directory entries add nothing themselves,
     * and a null or missing path gives 0.
     */
    private long measureSize(String root) {
        long size = 0L;
        if (root == null)
            return size;
        File dir = new File(root);
        if (dir.exists()) {
            notifyPath(root);
            if (dir.isDirectory()) {
                File[] subFiles = dir.listFiles();
                if (subFiles == null || subFiles.length == 0) {
                    return size;
                }

                for (int i = 0; i < subFiles.length; ++i) {
                    String path = subFiles[i].getAbsolutePath();
                    size += measureSize(path);
                }
            } else {
                size = dir.length();
            }
        }

        return size;
    }

    /**
     * Recurses into every subdirectory with no depth limit, and checks for a cancel once per
     * directory. A path that is not a readable directory returns null, which the caller skips.
     */
    private List<ScanItem> scanLogFiles(String rootPath) {
        if (rootPath == null || cancelled.get())
            return null;

        File root = new File(rootPath);
        if (!root.isDirectory()) {
            return null;
        }

        File[] subFiles = root.listFiles();
        if (subFiles == null) {
            return null;
        }

        List<ScanItem> items = new ArrayList<ScanItem>(5);
        for (File file : subFiles) {
            waitIfPaused();
            if (file.isDirectory()) {
                List<ScanItem> subLogs = scanLogFiles(file.getAbsolutePath());
                if (subLogs != null)
                    items.addAll(subLogs);
            } else {
                String filename = file.getAbsolutePath();
                boolean shouldAdd = false;
                // This is a case-sensitive suffix match on the full path; for example, debug.log
                // matches but DEBUG.LOG does not.
                if (filename.endsWith(".tmp"))
                    shouldAdd = true;
                else if (filename.endsWith(".temp"))
                    shouldAdd = true;
                else if (filename.endsWith(".log"))
                    shouldAdd = true;

                // Every file visited is reported as a path, whether it matches or not.
                notifyPath(filename);
                if (shouldAdd) {
                    ScanItem item = new ScanItem();
                    item.path = filename;
                    item.cacheSize = file.length();
                    items.add(item);
                    waitIfPaused();
                    totalSize += file.length();
                    publishProgress(4, file.length(), totalSize);
                }
            }
        }

        return items;
    }

    /**
     * The arguments are captured when posted, so the handler thread sees the size and total as
     * they were at this call. The listener is read only when the post runs, so posts queued before
     * a cancel are dropped.
     */
    private void publishProgress(final int type, final long cacheSize, final long totalSize) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onItemCleaned(type, cacheSize, totalSize);
                }
            });
        }
    }

    /**
     * Reports the path being examined, under the same delivery rules as above.
     */
    private void notifyPath(final String path) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onPackageCleaned(path);
                }
            });
        }
    }

}
