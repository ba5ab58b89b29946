/*
 * Runs on its own thread to free space from four lists of scan results passed in as an object
 * array. It first stops less important background processes of other apps, then asks the package
 * manager through a reflective call to free storage, then deletes each list's paths in turn. After
 * every stage it reports a (stage, percent) pair and the bare stage index, and waits briefly
 * before the next stage. It ends by posting an empty result. Pausing is honoured between files and
 * stages through waitIfPaused.
 */
package core.feature.clean.task;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import core.feature.clean.callback.ResultCallback;
import core.feature.clean.model.ScanItem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheCleanTask extends CleanTask {
    private List<ScanItem> appCacheItems = null;
    private List<ScanItem> thumbnailItems = null;
    private List<ScanItem> externalCacheItems = null;
    private List<ScanItem> logItems = null;

    /**
     * Size of the data partition is the block count times the block size; for example, 1,000,000
     * blocks of 4096 bytes give 4,096,000,000 bytes.
     */
    public static long getTotalStorageBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public CacheCleanTask(Context context, Handler handler, ResultCallback listener, Object[] result) {
        super(context, handler, listener);

        // Entries 0 to 3 are cast unchecked to the app cache, thumbnail, external cache and log
        // lists. A null or shorter array leaves all four null, and deleteItems then skips them.
        if (result != null && result.length >= 4) {
            appCacheItems = (List<ScanItem>) result[0];
            thumbnailItems = (List<ScanItem>) result[1];
            externalCacheItems = (List<ScanItem>) result[2];
            logItems = (List<ScanItem>) result[3];
        }
    }

    @Override
    public void run() {
        notifyStarted();
        cleanAll();
        publishResult();
    }

    private void cleanAll() {
        killBackgroundProcesses();
        // Percents run 20, 50, 70, 90 and 100. The varargs overload sends (stage index, percent)
        // to onCounts, and the single-int overload below sends the stage index alone to
        // onProgress.
        progress = 20;
        publishProgress(0, progress);
        publishProgress(0);
        sleepFor(-1);

        freeStorage();
        deleteItems(appCacheItems);
        progress = 50;
        publishProgress(1, progress);
        publishProgress(1);
        sleepFor(-1);

        deleteItems(thumbnailItems);
        progress = 70;
        publishProgress(2, progress);
        publishProgress(2);
        sleepFor(-1);

        deleteItems(externalCacheItems);
        progress = 90;
        publishProgress(3, progress);
        publishProgress(3);
        sleepFor(-1);

        deleteItems(logItems);
        waitIfPaused();
        // This is a fixed 500 ms with a pause check on either side, so a pause requested during
        // the sleep still holds back the final 100 percent report.
        sleepFor(500);
        waitIfPaused();
        progress = 100;
        publishProgress(4, 100);
        publishProgress(4);
    }

    private void sleepFor(long sleepLength) {
        // A negative length means a random delay of 500 to 2000 ms
        if (sleepLength < 0) {
            sleepLength = (long) (500 + Math.random() * 1500);
        }

        try {
            Thread.sleep(sleepLength);
        } catch (InterruptedException e) {
            // An interrupt only cuts the delay short; cleaning carries on.
            e.printStackTrace();
        }
    }

    private void freeStorage() {
        waitIfPaused();
        final CountDownLatch latch = new CountDownLatch(1);
        final PackageManager pm = context.getPackageManager();
        try {
            // The method is looked up on the runtime class of the package manager. Any lookup or
            // invoke failure is logged and returns before the wait, so cleaning continues without
            // it.
            final Method m = pm.getClass().getDeclaredMethod("freeStorageAndNotify", long.class,
                    IPackageDataObserver.class);
            // The request is one byte less than the whole partition; with the example above, that
            // is 4,095,999,999.
            long freeStorageSize = getTotalStorageBytes() - 1;

            IPackageDataObserver observer = new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    // The observer's single call releases the latch that the task thread waits on
                    // below.
                    latch.countDown();
                }
            };
            m.invoke(pm, freeStorageSize, observer);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The wait has no timeout, so the thread stays here until the observer reports or the
            // thread is interrupted.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void killBackgroundProcesses() {
        final ActivityManager processInfo = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procList = processInfo
                .getRunningAppProcesses();

        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo info : procList) {
                // The app's own process is skipped. Only processes whose importance is numerically
                // above IMPORTANCE_SERVICE, meaning less important, are stopped, and each of their
                // packages is stopped in turn.
                if (!info.processName.equals(context.getApplicationInfo().packageName)) {
                    if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                        if (info.pkgList != null) {
                            for (String pkgname : info.pkgList) {
                                processInfo.killBackgroundProcesses(pkgname);
                            }
                        }
                    }
                }
            }
        }
    }

    private void deleteItems(List<ScanItem> items) {
        if (items == null || items.size() == 0)
            return;

        File file = null;

        // Entries with a null path are skipped. Each path may be a single file or a whole
        // directory tree.
        for (ScanItem residual : items) {
            if (residual.path != null) {
                waitIfPaused();
                file = new File(residual.path);
                deleteRecursively(file);
            }
        }
    }

    private void deleteRecursively(File file) {
        if (file == null || !file.exists())
            return;

        waitIfPaused();

        // Children are removed first because a directory deletes only when empty. An unreadable
        // directory (listFiles null) still gets a delete attempt, and delete results are ignored.
        if (file.isDirectory()) {
            File[] sub = file.listFiles();

            if (sub != null) {
                for (File f : sub) {
                    deleteRecursively(f);
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }
}
