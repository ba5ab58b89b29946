/*
 * Runs a storage scan and then a clean as background tasks for clients bound through LocalBinder,
 * and forwards task progress to a single CleanCallback listener. The scan callback fills the
 * per-category size and finished flags and, when the scan ends, keeps the ScanResult it delivers.
 * startClean later hands that result's four item lists to the clean task. The int state is 1 while
 * scanning, 2 after the scan, 3 while cleaning and 4 after the clean, and either stop method drops
 * it to 0. Both tasks share the one Handler created with the service.
 */
package core.feature.clean.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import core.feature.clean.callback.CleanCallback;
import core.feature.clean.callback.ResultCallback;
import core.feature.clean.model.ScanResult;
import core.feature.clean.task.CacheCleanTask;
import core.feature.clean.task.CacheScanTask;

public class CleanerService extends Service{

    /**
     * Per-category figures indexed by the index each task reports, so each array holds indices 0
     * to 4; startScan clears all three before a new scan.
     */
    public final long[] cleanedSizes = new long[5];
    public final boolean[] scanFinished = new boolean[5];
    public final boolean[] cleanFinished = new boolean[5];
    private final LocalBinder binder = new LocalBinder();

    public long totalBytes = 0;
    public boolean running = false;
    public boolean cancelled = false;
    public int scanCount = 0;
    public int cleanCount = 0;

    private int state = 0;
    private int pendingState = 0;
    private CleanCallback listener = null;

    private CacheScanTask scanTask = null;
    private CacheCleanTask cleanTask = null;
    private Handler handler = new Handler();
    private long cleanedTime = 0;
    private ScanResult cleanConfig = null;
    /**
     * Returned from onBind so a client in the same process can call getService and then use the
     * public methods and fields directly.
     */
    public class LocalBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    /**
     * Asks the system to recreate the service after it is killed; no work starts here, because a
     * scan only begins through startScan.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both tasks and then removes every message and runnable still queued on the
        // handler, so no queued task callback runs after the service is gone.
        stopScan();
        stopClean();
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(CleanCallback l) {
        this.listener = l;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void startScan() {
        // Cancelling any earlier scan first keeps at most one scan task referenced; stopScan sets
        // the state to 0, which the next line overwrites with 1.
        stopScan();
        this.state = 1;
        for (int i = 0; i < 5; i++) {
            cleanedSizes[i] = 0;
            scanFinished[i] = false;
            cleanFinished[i] = false;
        }
        scanTask = new CacheScanTask(getApplicationContext(), handler, scanCallback);
        scanTask.start();
    }


    public void startClean() {
        stopClean();

        // Until a scan has delivered a ScanResult, cleanConfig is null and the task gets four
        // nulls; after a scan the array holds the cache, APK, residual and log lists in that
        // order.
        Object[] objs = {
                cleanConfig == null ? null : cleanConfig.cacheItems,
                cleanConfig == null ? null : cleanConfig.apkItems,
                cleanConfig == null ? null : cleanConfig.residualItems,
                cleanConfig == null ? null : cleanConfig.logItems
        };

        cleanTask = new CacheCleanTask(getApplicationContext(), handler, cleanCallback, objs);
        cleanTask.start();
        // Set after the task starts because stopClean above has just reset the state to 0.
        state = 3;
    }
    
    public void stopScan() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        this.state = 0;
    }
    
    public void stopClean() {
        if (cleanTask != null) {
            cleanTask.cancel();
            cleanTask = null;
        }
        this.state = 0;
    }

    public void pauseScan() {
        if (scanTask != null) {
            scanTask.pause();
        }
    }

    public void resumeScan() {
        if (scanTask != null) {
            scanTask.resumeTask();
        }
    }

    public boolean isScanRunning() {
        return scanTask == null ? false : scanTask.isPaused();
    }

    public boolean isCleanRunning() {
        return cleanTask == null ? false : cleanTask.isPaused();
    }

    public void pauseClean() {
        if (cleanTask != null) {
            cleanTask.pause();
        }
    }

    public void resumeClean() {
        if (cleanTask != null) {
            cleanTask.resumeTask();
        }
    }

    public boolean isReady() {
        return true;
    }

    public int getState() {
        if (state == 5 && isReady()) {
            state = 0;
        }
        return state;
    }

    /**
     * The scan's onData sets state 2, clears scanTask before notifying the listener, then replaces
     * cleanConfig with the ScanResult in the first argument, or null when that argument is missing
     * or of another type.
     */
    private ResultCallback scanCallback = new ResultCallback() {
        @Override
        public void onStart() {
            state = 1;
            if (listener != null) listener.onStart();
        }

        @Override
        public void onCounts(int...counts) {
            // Only the first count is forwarded as scan progress; a null or empty array is
            // ignored.
            if (listener != null && counts != null && counts.length > 0) {
                listener.onProgress(counts[0]);
            }
        }

        @Override
        public void onItemCleaned(int index, long x, long y) {
            // Sizes add up per category while y replaces totalBytes outright: reports (0, 100,
            // 100) then (0, 50, 150) leave cleanedSizes[0] at 150 and totalBytes at 150.
            cleanedSizes[index] += x;
            totalBytes = y;
            if (listener != null) {
                listener.onItemCleaned(index, x, y);
            }
        }

        @Override
        public void onProgress(int index) {
            scanFinished[index] = true;
        }

        @Override
        public void onPackageCleaned(String packageName) {
            if (listener != null && packageName != null) {
                listener.onPackageCleaned(packageName);
            }
        }

        @Override
        public void onData(Object...objs) {
            state = 2;
            scanTask = null;
            if (listener != null) {
                listener.onFinish();
            }
            cleanConfig = null;
            if (objs != null && objs.length > 0 && objs[0] instanceof ScanResult) {
                cleanConfig = (ScanResult) objs[0];
            }
        }
    };

    private ResultCallback cleanCallback = new ResultCallback() {

        @Override
        public void onStart() {
            state = 3;
            if (listener != null) listener.onCancel();
        }

        @Override
        public void onCounts(int...counts) {
            // The first two counts go to onRange; an array with fewer than two is ignored.
            if (listener != null && counts != null && counts.length >= 2) {
                listener.onRange(counts[0], counts[1]);
            }
        }

        @Override
        public void onItemCleaned(int index, long x, long y) {
            // ignore
        }

        @Override
        public void onProgress(int index) {
            cleanFinished[index] = true;
        }
        
        @Override
        public void onPackageCleaned(String packageName) {
        }

        @Override
        public void onData(Object...objs) {
            // When the clean ends, clearing cleanTask makes the pause, resume and isCleanRunning
            // calls see no task, and cleanedTime records the finish time.
            state = 4;
            cleanTask = null;
            if (listener != null) listener.onError();
            cleanedTime = System.currentTimeMillis();
        }
    };

}
