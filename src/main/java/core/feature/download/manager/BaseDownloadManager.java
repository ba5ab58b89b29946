package core.feature.download.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.event.Key;
import core.event.Label;
import core.event.TaskHolder;
import core.event.TaskRecord;
import core.event.TaskRef;
import core.feature.download.failhandle.ReportService;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.feature.download.support.DownloadComparator;
import core.feature.download.support.DownloadProgressListener;
import core.global.EventBus;
import core.global.Logger;
import core.global.NotificationHelper;
import core.global.StoragePath;
import core.global.VSApplication;
import core.mvp.base.ThreadUtils;
import core.mvp.view.business.activity.WebActivityCallback;
import core.util.FileUtils;
import core.util.Md5Utils;
import core.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpRequestBase;

public class BaseDownloadManager {
    /**
     * The lock is static, so every instance shares it even though each has its own map.
     */
    protected static final Object LOCK = new Object();
    protected final ConcurrentHashMap<String, DownloadItem> downloadMap = new ConcurrentHashMap();
    protected ArrayList<DownloadItem> activeItems;
    protected ArrayList<DownloadItem> finishedItems;
    private com.lordador.b_2 downloader = new com.lordador.b_2();
    private List<DownloadProgressListener> observers = new LinkedList();


    public BaseDownloadManager() {
        this.downloader.a(3);
    }

    public DownloadItem toDownloadInfo(VSCommonItem item) {
        DownloadItem result;
        if (item instanceof DownloadItem) {
            result = (DownloadItem) item;
        } else {
            result = new DownloadItem();
            result.create_time = item.create_time;
            result.description = item.description;
            result.distribute = item.distribute;
            result.download_url = item.download_url;
            result.extra_value = item.extra_value;
            result.icon = item.icon;
            result.isSelected = item.isSelected;
            result.items = item.items;
            result.adapter_position = item.adapter_position;
            result.adapter_sub_position = item.adapter_sub_position;
            result.objid = item.objid;
            result.progress = 0.0F;
            result.picture = item.picture;
            result.rating = item.rating;
            result.size = item.size;
            result.title = item.title;
            result.total_count = item.total_count;
            result.version_code = item.version_code;
            result.version_name = item.version_name;
            result.vsfrom = item.vsfrom;
            result.vsFullFrom = item.vsFullFrom;
            result.item_type = item.item_type;
            result.downloadState = item.downloadState;
            result.isUpdated = item.isUpdated;
            result.listDownloadPosition = item.listDownloadPosition;
            result.detailDownloadPosition = item.detailDownloadPosition;
            result.activityName = item.activityName;
            result.download_index = item.download_index;
            result.gallery_picture = item.gallery_picture;

            setJumpStyle(result);
        }
        return result;
    }

    public DownloadItem getDownloadInfo(String objid) {
        if (objid == null) {
            return null;
        }

        synchronized (LOCK) {
            return this.downloadMap.get(objid);
        }
    }

    public DownloadItem getDownloadInfoByVersion(String objid, int versionCode) {
        synchronized (LOCK) {
            DownloadItem info = this.downloadMap.get(objid);
            if (info == null) {
                return null;
            }
            if (info.version_code != versionCode) {
                return null;
            }
            return info;
        }
    }

    public List<DownloadItem> getActiveItems() {
        synchronized (LOCK) {
            ArrayList<DownloadItem> activeItems = new ArrayList();
            for (DownloadItem info : this.downloadMap.values()) {
                int state = DownloadState.getState(info.downloadState);
                // Active and finished together cover the whole map. State 6 is always finished;
                // state 5 counts as active only for item_type 0 or 3, and as finished for the
                // other types. getFinishedItems uses the exact complement.
                if (state != 6) {
                    if (state != 5 ||
                            info.item_type == 0 || info.item_type == 3) {
                        activeItems.add(info);
                    }
                }
            }
            Collections.sort(activeItems, new DownloadComparator(11));
            // The sorted snapshot is cached because getPosition, clearFinished and
            // updateNotification read this field rather than rebuilding it.
            this.activeItems = activeItems;
            return activeItems;
        }
    }

    public List<DownloadItem> getFinishedItems() {
        synchronized (LOCK) {
            ArrayList<DownloadItem> finishedItems = new ArrayList();
            for (DownloadItem info : this.downloadMap.values()) {
                int state = DownloadState.getState(info.downloadState);
                if (state == 6) {
                    finishedItems.add(info);
                }
                if (state == 5 &&
                        info.item_type != 0 && info.item_type != 3) {
                    finishedItems.add(info);
                }
            }
            Collections.sort(finishedItems, new DownloadComparator(12));
            // Cached for the same reason; clearFinished removes exactly the items in this last
            // snapshot.
            this.finishedItems = finishedItems;
            return finishedItems;
        }
    }

    public int getActiveCount() {
        // The active list is rebuilt here, so the count never comes from a stale snapshot.
        this.activeItems = ((ArrayList) getActiveItems());
        return this.activeItems == null ? 0 : this.activeItems.size();
    }

    public void cancelDownload(String objid) {
        synchronized (LOCK) {
            DownloadItem info = this.downloadMap.get(objid);
            if (info != null) {
                // Dropping the task reference makes the next download action start a fresh task
                // rather than act on the old one.
                info.file = null;
                updateState(info, 0.0F, 4);
                notifyStatus(6, -1, "", info);
            }
        }
    }

    public void onDownloadAction(VSCommonItem vsDownloadInfo, boolean download) {
        if ((vsDownloadInfo != null) && (vsDownloadInfo.objid != null)) {
            Logger.log("DownloadManager", "onDownloadAction()->" + vsDownloadInfo.objid);
            synchronized (LOCK) {
                DownloadItem info = this.downloadMap.get(vsDownloadInfo.objid);
                if (info == null) {
                    // An unknown item that is already in state 6 is not downloaded again; only a
                    // Key event is posted for it.
                    if (DownloadState.getState(vsDownloadInfo.downloadState) == 6) {
                        postEvent(new Key(vsDownloadInfo.objid));
                    } else {
                        DownloadItem item = toDownloadInfo(vsDownloadInfo);
                        this.downloadMap.put(item.objid, item);
                        startNewDownload(item);
                    }
                } else {
                    com.lordador.c.b_2<File> downloadTask = info.file;
                    int state = DownloadState.getState(info.downloadState);
                    // With download false the call toggles the item: it pauses running or waiting
                    // tasks and resumes stopped ones. With download true it only starts or resumes
                    // and never pauses.
                    if ((state == 5) && (!download)) {
                        if (hasLocalFile(info)) {
                            doAfterDownload(info, false);
                        } else {
                            startNewDownload(info);
                        }
                    } else if ((state == 6) && (!download)) {
                        postEvent(new Key(info.objid));
                    } else if (downloadTask == null) {
                        startNewDownload(info);
                    } else {
                        com.lordador.c.b_2.b_3 taskState = downloadTask.a();
                        if ((taskState == com.lordador.c.b_2.b_3.LOADING) && (!download)) {
                            Logger.log("DownloadManager", "DownloadInfo:->Loading" + taskState);
                            pauseDownload(info);
                        } else if (taskState == com.lordador.c.b_2.b_3.CANCELLED) {
                            resumeDownload(info);
                        } else if (taskState == com.lordador.c.b_2.b_3.FAILURE) {
                            resumeDownload(info);
                        } else if ((taskState == com.lordador.c.b_2.b_3.STARTED) && (!download)) {
                            pauseDownload(info);
                        } else if ((taskState == com.lordador.c.b_2.b_3.SUCCESS) && (!download)) {
                            doAfterDownload(info, false);
                        } else if ((taskState == com.lordador.c.b_2.b_3.WAITING) && (!download)) {
                            Logger.log("DownloadManager", "DownloadInfo:->Wating" + taskState);
                            pauseDownload(info);
                        }
                    }
                }
            }
        }
    }

    public void onDownloadActions(List<VSCommonItem> data) {
        for (VSCommonItem item : data) {
            onDownloadAction(item, true);
        }
    }

    public void startNewDownload(DownloadItem vsDownloadInfo) {
        Logger.log("DownloadManager", "startNewDownload()" + vsDownloadInfo.title);
        vsDownloadInfo.lastUpdated = System.currentTimeMillis();
        postEvent(new Label(vsDownloadInfo.objid));
        startTask(vsDownloadInfo);
    }

    public void resumeAllDownload() {
        Logger.log("DownloadManager", "resumeAllDownload()");
        for (DownloadItem info : this.downloadMap.values()) {
            int state = DownloadState.getState(info.downloadState);
            switch (state) {
                case 4:
                case 3:
                    resumeDownload(info);
                    break;
            }
        }
    }

    public void stopAllDownload() {
        Logger.log("DownloadManager", "stopAllDownload()");
        for (DownloadItem info : this.downloadMap.values()) {
            int state = DownloadState.getState(info.downloadState);
            switch (state) {
                case 2:
                case 1:
                    pauseDownload(info);
                    break;
            }
        }
    }

    public void pauseDownload(DownloadItem vsDownloadInfo) {
        Logger.log("DownloadManager", "pauseDownload()" + vsDownloadInfo.title);
        com.lordador.c.b_2<File> task = vsDownloadInfo.file;
        if (task != null) {
            task.b();
        } else {
            Logger.log("DownloadManager", "pauseDownload() fail" + vsDownloadInfo.title);
        }
    }

    public void resumeDownload(DownloadItem info) {
        Logger.log("DownloadManager", "resumeDownload()" + info.title);
        startTask(info);
    }

    public boolean hasLocalFile(DownloadItem info) {
        File file = new File(info.filePath);
        return file.exists();
    }

    public void doAfterDownload(DownloadItem vsDownloadInfo, boolean isAutoAction) {
        Logger.log("DownloadManager", "doAfterDownload()" + vsDownloadInfo.title);
        // Automatic completion for item_type 1 and 2 posts no TaskHolder. Manual actions always
        // post it.
        if ((!isAutoAction) || ((vsDownloadInfo.item_type != 2) && (vsDownloadInfo.item_type != 1))) {
            postEvent(new TaskHolder(vsDownloadInfo));
        }
    }

    private void startTask(final DownloadItem info) {
        // Append the client version and placeholder vc/md5 parameters when the url lacks them
        String append = "";
        // Each parameter is added only if the original url lacks it. The "vc" check also matches
        // "appvc=", so a url already carrying appvc gets no extra vc. Example: "h/f?x=1" without
        // any of these becomes "h/f?x=1&appvc=N&vc=-5&md5=-6".
        if (!info.download_url.contains("appvc=")) {
            append += "appvc=" + NetworkUtils.versionCode;
        }
        if (!info.download_url.contains("vc")) {
            append += "&vc=-5";
        }
        if (!info.download_url.contains("md5")) {
            append += "&md5=-6";
        }

        String split = info.download_url.contains("?") ? "&" : "?";
        // With nothing to append, no "?" or "&" is added and the url stays as it was.
        split = TextUtils.isEmpty(append) ? "" : split;

        info.download_url = info.download_url + split + append;
        Logger.log("DownloadManager", "Download Url:" + info.download_url);

        // Only characters outside ":/@?()=&" are percent-encoded, so the scheme, path and query
        // separators keep their meaning.
        info.download_url = Uri.encode(info.download_url, ":/@?()=&");
        info.filePath = buildTargetPath(info);
        info.file = this.downloader.a(info.download_url, info.filePath, true, true, new DownloadCallback(info));
        // The state is set to 1 with progress 0 here, so observers see the item as queued before
        // any downloader callback arrives.
        info.downloadState = DownloadState.encode(0, 1);
        notifyObservers(info.objid, info.downloadState);
        postEvent(new TaskRef(info, 10));
    }

    private void notifyObservers(final String objid, final int state) {
        if (this.observers != null) {
            // Observers are always called on the UI thread, in the order they were added.
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    for (DownloadProgressListener observer : BaseDownloadManager.this.observers) {
                        observer.onProgress(objid, state);
                    }
                }
            });
        }
    }

    private void notifyActivityObservers() {
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                for (DownloadProgressListener observer : BaseDownloadManager.this.observers)
                    if ((observer instanceof WebActivityCallback))
                        ((WebActivityCallback) observer).onFinished();
            }
        });
    }

    private void updateState(DownloadItem info, float progress, int state) {
        info.downloadState = DownloadState.encode(progress, state);
        notifyObservers(info.objid, info.downloadState);
        postEvent(new TaskRef(info, 10));
    }

    private void updateStateById(String objid, float progress, int state) {
        notifyObservers(objid, DownloadState.encode(progress, state));
    }

    public void renameTask(String packageName, String newPackageName, String appName) {
        synchronized (LOCK) {
            DownloadItem downloadinfo = this.downloadMap.get(packageName);
            if (downloadinfo != null) {
                // The entry is moved to the new key. A removal event (11) is posted under the old
                // id, then an update (10) under the new id, so listeners drop the old entry before
                // adding the new one.
                this.downloadMap.remove(packageName);
                this.downloadMap.put(newPackageName, downloadinfo);

                DownloadItem oldItem = new DownloadItem();
                oldItem.objid = packageName;
                postEvent(new TaskRef(oldItem, 11));

                downloadinfo.objid = newPackageName;
                postEvent(new TaskRef(downloadinfo, 10));

                notifyObservers(downloadinfo.objid, downloadinfo.downloadState);
            }
        }
    }

    private String buildTargetPath(DownloadItem info) {
        String path;
        String filename = info.objid;
        switch (info.item_type) {
            case 0:
                path = StoragePath.getDownloadDir();
                // App files are named by md5 of objid plus "_" plus version_code, so each version
                // of the same app gets its own file.
                filename = Md5Utils.md5(info.objid + "_" + info.version_code);
                break;
            case 3:
                path = StoragePath.getBrowserDownloadDir();
                break;
            case 1:
                path = StoragePath.getPicsDownloadDir();
                break;
            case 2:
                path = StoragePath.getMusicDownloadDir();
                break;
            default:
                path = StoragePath.getDownloadDir();
        }

        // If the chosen directory no longer exists, the storage paths are initialised again before
        // the file path is built on it.
        if (!new File(path).exists()) {
            StoragePath.init(VSApplication.getInstance().getResources().getString(R.string.app_name));
        }
        // Falls back to an md5 name when objid is null or would resolve outside the target
        // directory (for example, one containing "../" or separators). String.valueOf turns a null
        // objid into "null" before hashing.
        if (filename == null || !isInsideDir(new File(path), new File(path, filename))) {
            filename = Md5Utils.md5(String.valueOf(info.objid));
        }
        return path + File.separator + filename;
    }

    private static boolean isInsideDir(File dir, File target) {
        try {
            String dirPath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            // The target must lie strictly below dir. The directory itself, or a sibling sharing a
            // name prefix such as "dl2" against "dl", is rejected because the separator is
            // appended first.
            return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
        } catch (IOException e) {
            // If canonical paths cannot be resolved, the target is treated as outside the
            // directory, which forces the md5 fallback.
            return false;
        }
    }

    private void notifyStatus(int status, int progress, String message, DownloadItem info) {
        postEvent(new TaskRecord(status, progress, message, info));
    }

    public void addObserver(DownloadProgressListener observer) {
        this.observers.add(observer);
        Logger.log("DownloadManager", "addDownloadDataObserver" + this.observers.size());
    }

    public void removeObserver(DownloadProgressListener observer) {
        this.observers.remove(observer);
        Logger.log("DownloadManager", "removeDownloadDataObserver" + this.observers.size());
    }

    public void markInstalled(String objid, boolean isDeleteFile) {
        synchronized (LOCK) {
            DownloadItem downloadinfo = this.downloadMap.get(objid);
            if (downloadinfo == null) {
                updateStateById(objid, 0.0F, 6);
            } else {
                if (isDeleteFile) {
                    this.downloadMap.remove(objid);
                    FileUtils.deleteFile(downloadinfo.filePath);
                }
                updateState(downloadinfo, 0.0F, 6);
            }
        }
    }

    public void markUninstalled(String objid) {
        synchronized (LOCK) {
            DownloadItem downloadinfo = this.downloadMap.get(objid);
            if (downloadinfo == null) {
                updateStateById(objid, 0.0F, 0);
            } else {
                updateState(downloadinfo, 0.0F, 5);
            }
        }
    }

    public void markInstalling(String objid) {
        synchronized (LOCK) {
            DownloadItem downloadinfo = this.downloadMap.get(objid);
            if (downloadinfo != null) {
                updateState(downloadinfo, 0.0F, 7);
            }
        }
    }

    public void removeDownload(String objid, boolean isDeleteFile) {
        synchronized (LOCK) {
            DownloadItem downloadinfo = this.downloadMap.get(objid);
            if (downloadinfo != null) {
                if (downloadinfo.file != null) {
                    downloadinfo.file.b();
                }
                if (isDeleteFile)
                    FileUtils.deleteFile(downloadinfo.filePath);
                this.downloadMap.remove(objid);
                int localVersion = getInstalledVersionCode(objid);

                // After removal the shown state depends on what is installed: 0 when not
                // installed, 8 when the installed version is older, and 6 otherwise.
                if (localVersion == -1)
                    updateState(downloadinfo, 0.0F, 0);
                else if (localVersion < downloadinfo.version_code)
                    updateState(downloadinfo, 0.0F, 8);
                else {
                    updateState(downloadinfo, 0.0F, 6);
                }

                notifyActivityObservers();

                postEvent(new TaskRef(downloadinfo, 11));
                updateNotification();
            }
        }
    }

    /**
     * Returns -1 when the package is not installed.
     */
    private int getInstalledVersionCode(String packageName) {
        PackageManager pm = VSApplication.getInstance().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void clearFinished() {
        // This iterates the snapshot from the last getFinishedItems call, so items finished since
        // then are kept. removeDownload takes LOCK again, which works because synchronized locks
        // are reentrant.
        if (this.finishedItems != null)
            synchronized (LOCK) {
                for (DownloadItem info : this.finishedItems) {
                    removeDownload(info.objid, true);
                    this.downloadMap.remove(info.objid);
                }
            }
    }

    public int[] getPosition(String objid) {
        int[] index = null;
        DownloadItem request;
        synchronized (LOCK) {
            request = this.downloadMap.get(objid);
        }

        // The result is {list, index}, where list 0 is the active list and list 1 the finished
        // list. It is based on the cached lists and is {-1, -1} when the item is in neither.
        if ((index = findPosition(this.activeItems, request, 0)) == null) {
            index = findPosition(this.finishedItems, request, 1);
            if (index == null) {
                index = new int[]{-1, -1};
            }
        }

        return index;
    }

    private int[] findPosition(List<DownloadItem> items, DownloadItem item, int listIndex) {
        if (items != null) {
            int[] index = new int[2];
            int seletPostion = items.indexOf(item);
            if (seletPostion != -1) {
                index[0] = listIndex;
                index[1] = seletPostion;
                return index;
            }
        }
        return null;
    }

    public void setAllItems(List<DownloadItem> item) {
        synchronized (LOCK) {
            if (item != null) {
                // A null list leaves the map untouched. Otherwise the map is replaced entirely,
                // and each item is reported to observers.
                this.downloadMap.clear();
                for (DownloadItem downloadItem : item) {
                    this.downloadMap.put(downloadItem.objid, downloadItem);
                    notifyObservers(downloadItem.objid, downloadItem.downloadState);
                }
            }
        }
    }

    public void setJumpStyle(DownloadItem downloadItem) {

        if (downloadItem.item_type == 0) {
            downloadItem.jump_css = 105;
        } else if (downloadItem.item_type == 1) {
            downloadItem.jump_css = 108;
        }
    }

    private class DownloadCallback extends com.lordador.c.a.d_2<File> {
        private float lastProgress = -1;
        private long lastLoadedBytes;
        private long lastUpdateTime;
        private DownloadItem info;

        public DownloadCallback(DownloadItem info) {
            this.info = info;
        }

        @Override
        public void b() {
            super.b();
            // visible and enabled are one-shot flags. The failure branch sets both to true, so
            // only a restart after a failure posts status 1 on start and status 7 on the first
            // progress callback.
            if (info.visible) {
                notifyStatus(1, -1, "", info);
                info.visible = false;
            }
            Logger.log("DownloadManager", info.title + " onStart()");
            updateState(info, -1f, 2);
        }

        public void a(long total, long current, boolean isDownloading) {
            super.a(total, current, isDownloading);
            if (info.enabled) {
                notifyStatus(7, -1, "", info);
                info.enabled = false;
                Logger.log("DownloadManager", "onLoading");
            }

            // This is float division, so a zero total yields NaN or Infinity rather than an
            // exception.
            float newProgress = (float) current / total;
            Logger.log("DownloadLoading", info.title + " onLoading(): " + newProgress + "| " + info.downloadState);

            info.progress = newProgress;
            // On the final chunk the byte counts are stored even when the throttle below skips the
            // update, so the completed item always ends up with full totals.
            if (current == total) {
                info.currentBytes = current;
                info.totalBytes = total;
            }

            // Progress is pushed only when it has risen by more than 0.02 since the last push, or
            // more than 2000 ms have passed. For example, 0.10 to 0.115 is held back, while 0.10
            // to 0.125 is sent. Every call still refreshes the notification.
            if ((newProgress - this.lastProgress > 0.02D) || (System.currentTimeMillis() - this.lastUpdateTime > 2000)) {
                Logger.log("DownloadLoading", info.title + " nofiyDataItem()");
                this.lastProgress = newProgress;
                try {
                    // This is a speed in bytes per second. The long division by elapsed
                    // milliseconds happens before the multiply, so 500000 bytes over 1000 ms gives
                    // 500 * 1000 = 500000. Fewer bytes than elapsed ms gives 0. Two calls in the
                    // same millisecond divide by zero; that ArithmeticException is caught and the
                    // speed is set to 0.
                    info.downloadedBytes = ((current - lastLoadedBytes) / (System.currentTimeMillis() - lastUpdateTime) * 1000);
                } catch (Exception e) {
                    info.downloadedBytes = 0;
                }
                info.currentBytes = current;
                info.totalBytes = total;
                lastUpdateTime = System.currentTimeMillis();
                this.lastLoadedBytes = current;
                updateState(info, newProgress, 2);
            }
            updateNotification();
        }

        public void c() {
            super.c();
            info.visible = false;
            info.enabled = false;
            Logger.log("DownloadManager", info.title + " onCancelled()");
            updateState(info, 0f, 3);
            updateNotification();
        }

        public void a(com.lordador.b.c_2 error, String msg, HttpRequestBase request) {
            // 416: the requested range is not satisfiable, so the file is already complete
            if (error.a() == 416) {
                notifyStatus(4, (int) info.downloadedBytes, "", info);
                Logger.log("DownloadManager", info.title + " onSuccess()");
                updateState(info, 1f, 5);
                doAfterDownload(info, true);
            } else {
                ReportService.enqueueFailure(info.objid, info.version_code, msg, request);
                info.visible = true;
                info.enabled = true;
                notifyStatus(5, -1, msg, info);
                Logger.log("DownloadManager", info.title + " onFailure() " + msg);
                updateState(info, 0f, 4);
                updateNotification();
            }
        }

        public void a(com.lordador.c.d_2<File> file) {
            notifyStatus(4, (int) info.downloadedBytes, "", info);
            Logger.log("DownloadManager", info.title + " onSuccess()");
            // The stored path is replaced with the path the downloader actually wrote, which can
            // differ from the one built in buildTargetPath.
            info.filePath = file.i.getPath();
            updateState(info, 1f, 5);
            doAfterDownload(info, true);
            updateNotification();
        }
    }

    public boolean isDownloading(String objid) {
        DownloadItem downloadinfo = getDownloadInfo(objid);
        // This compares the raw encoded downloadState, not the value decoded by getState.
        if (downloadinfo == null) return false;
        return downloadinfo.downloadState != 4;
    }

    public void postEvent(final Object object) {
        // Events are always posted from the UI thread, whichever thread the download callbacks run
        // on.
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(object);
            }
        });
    }

    /**
     * With one active item, the notification shows its title, path and state. With several, it
     * shows the first title and a common state only when all items share it; otherwise the state
     * is -1. Nothing is shown until an active list has been built.
     */
    public void updateNotification() {
        if (activeItems != null) {
            if (activeItems.size() == 1) {
                DownloadItem downloadItem = activeItems.get(0);
                NotificationHelper.updateDownloadNotification(VSApplication.getInstance(), activeItems.size(), downloadItem.title,
                        downloadItem.filePath, downloadItem.downloadState);
            } else {
                int singleState = -1;
                String singleTitle = null;
                for (int i = 0; i < activeItems.size(); i++) {
                    DownloadItem downloadItem = activeItems.get(i);
                    if (i == 0) {
                        singleTitle = downloadItem.title;
                        singleState = DownloadState.getState(downloadItem.downloadState);
                    } else {
                        int item = DownloadState.getState(downloadItem.downloadState);
                        if (singleState != item) {
                            singleState = -1;
                            break;
                        }
                    }
                }

                NotificationHelper.updateDownloadNotification(VSApplication.getInstance(), activeItems.size(), singleTitle, null, singleState);
            }
        }
    }
}
