/*
 * Runs as a sticky started service that listens on the shared event bus for download-status,
 * install, open-app, advertising and download-database events. It registers with the bus only
 * after its background HandlerThread and handler exist, and unregisters on destroy, so bus
 * callbacks can rely on the handler. Status events become statistics reports and tracking codes.
 * Install events branch on the item's type into a silent install, a settings change or installing
 * a downloaded archive. Database events are packed into Messages and handled on the background
 * thread.
 */
package core.android.business.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.cash.Data;
import com.squareup.otto.Subscribe;

import core.android.business.StringRes;
import core.android.business.notifier.InstallNotifier;
import core.android.business.event.AdvertiseEvent;
import core.android.business.event.DownloadDbEvent;
import core.android.business.event.DownloadStatusEvent;
import core.android.business.event.InstallEvent;
import core.android.business.event.OpenAppEvent;
import core.android.business.feature.install.ApkInstaller;
import core.android.business.feature.statistics.ActionTracker;
import core.android.business.feature.statistics.StatisticsReporter;
import core.android.business.feature.download.model.DownloadItem;
import core.android.business.feature.download.DownloadManager;
import core.android.business.feature.download.message.DownloadMessageFactory;
import core.android.business.feature.download.db.DownloadDbHelper2;
import core.android.business.util.DeviceInfo;
import core.android.business.util.SystemSettingsHelper;
import core.android.business.global.BusProvider;
import core.android.business.global.Logger;
import core.android.business.mvp.thread.MainThreadPoster;
import core.android.business.preference.VSPref;

import java.io.File;

public class DownloadHandleService extends Service {

    // 日志类标签
    private final static String TAG = DownloadHandleService.class.getSimpleName();
    // 下载数据库操作异步处理
    private DownloadHandler handler;
    /**
     * Overwritten by every install event. installSilently reads this field rather than the event,
     * so it sees the path from the most recent install event.
     */
    String filePath;

    public static Intent createIntent(Context context) {
        return new Intent(context, DownloadHandleService.class);
    }

    /**
     * The install notice is dismissed by a task posted through MainThreadPoster 5000 ms (5 s)
     * later.
     */
    private void showInstallSuccess(InstallEvent event) {
        if (event != null && event.item != null) {
            InstallNotifier notifier = new InstallNotifier(getApplicationContext());
            notifier.show(event.item.icon, event.item.title, StringRes.installsilent_success, event.item.objid);
            MainThreadPoster.getInstance().postDelayed(new NotificationDismissTask(this, notifier), 5000L);
        }
    }

    /**
     * Named background thread whose looper backs handler; it is started in onCreate and quit in
     * onDestroy.
     */
    private final HandlerThread handlerThread = new HandlerThread("DownloadDB");

    /**
     * Resolves the archive before acting. If the file is missing, nothing happens. If Android
     * cannot parse it, the file is handed to an ACTION_VIEW intent. Otherwise its version code is
     * compared with any installed copy.
     */
    private void installDownloadedFile(DownloadItem downloadItem) {
        String path = downloadItem.filePath;
        File file = new File(path);
        if (file.exists()) {
            PackageInfo info = getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // NEW_TASK is required because the activity is started from a service context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                String pkg = info.packageName;
                String label = getPackageManager().getApplicationLabel(info.applicationInfo).toString();
                int versionCode = info.versionCode;
                try {
                    PackageInfo installedInfo = getPackageManager().getPackageInfo(pkg, 0);
                    // Example: archive version 10 against installed version 10 launches the
                    // installed app, while 11 against 10 installs the archive.
                    if (versionCode <= installedInfo.versionCode) {
                        DeviceInfo.launchInstalled(DownloadHandleService.this, pkg);
                    } else {
                        ApkInstaller.install(DownloadHandleService.this, path);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // The package is not installed at all, so the archive is installed.
                    ApkInstaller.install(DownloadHandleService.this, path);
                }
                // When the record's objid differs from the package actually inside the archive,
                // the download record is re-keyed to the real package and its label.
                if (!downloadItem.objid.equals(pkg)) {
                    DownloadManager.getInstance().updatePackage(downloadItem.objid, pkg, label);
                }
            }
        }
    }

    /**
     * Reads the root preference on each call, then posts an InstallTask built from the event, the
     * file at filePath and that flag through MainThreadPoster.
     */
    private void installSilently(InstallEvent event) {
        File file = new File(filePath);
        boolean isRoot = VSPref.getBoolean(getApplicationContext(), "INSTALL_FOR_ROOT");
        InstallTask task = new InstallTask(DownloadHandleService.this, event, file, isRoot);
        MainThreadPoster.getInstance().post(task);
    }

    /**
     * Updates the stored record when one already exists for the item, otherwise inserts it.
     */
    private void saveOrUpdateDownload(DownloadItem item) {
        final boolean exist = DownloadDbHelper2.exists(DownloadHandleService.this, item);
        if (exist) {
            DownloadDbHelper2.update(DownloadHandleService.this, item);
        } else {
            DownloadDbHelper2.insert(DownloadHandleService.this, item);
        }
    }

    final void deleteDownloadRecord(DownloadItem downloadItem) {
        DownloadDbHelper2.delete(DownloadHandleService.this, downloadItem);
    }

    @Subscribe
    public void advertise(AdvertiseEvent ad) {
        Data.track(getApplicationContext(), ad.adUrl);
    }

    /**
     * Dispatches on event.type, as the log tags show: 1 start, 7 loading, 5 failure, 4 success, 6
     * parse error. Any other type is ignored.
     */
    @Subscribe
    public void downloadVSS(DownloadStatusEvent event) {
        if (event == null) {
            return;
        }
        final DownloadItem itemWrapper = event.item;
        if (event.type == 1) {
            Logger.debug(TAG, "downloadVSS.start");
            StatisticsReporter.reportStart(getApplicationContext(), itemWrapper.objid,
                    itemWrapper.vsFullFrom, itemWrapper.distribute, itemWrapper.isUpdated,
                    itemWrapper.version_code);
            ActionTracker.track(getApplicationContext(), "V_A_D_A", event.item.objid);
            ActionTracker.trackStart(getApplicationContext(), itemWrapper.isUpdated,
                    itemWrapper.objid);
        } else if (event.type == 7) {
            Logger.debug(TAG, "downloadVSS.loading");
            ActionTracker.track(getApplicationContext(), "V_A_D_A_R", event.item.objid);
            ActionTracker.trackLoading(getApplicationContext(), itemWrapper.isUpdated,
                    itemWrapper.objid);
            ActionTracker.trackDownloadItem(getApplicationContext(), itemWrapper);
        } else if (event.type == 5) {
            Logger.debug(TAG, "downloadVSS.failure");
            StatisticsReporter.report(getApplicationContext(), itemWrapper.objid, event.errorMsg,
                    itemWrapper.vsFullFrom, itemWrapper.distribute, itemWrapper.isUpdated,
                    itemWrapper.version_code);
            // A failed download of this app's own package is tracked only with the self-update
            // code, without per-item tracking.
            if (itemWrapper.objid != null
                    && itemWrapper.objid.equals(getApplicationContext().getPackageName())) {
                ActionTracker.track(getApplicationContext(), "U000D2", null);
            } else {
                ActionTracker.track(getApplicationContext(), "V_A_D_F", itemWrapper.objid);
                ActionTracker.trackFailure(getApplicationContext(), itemWrapper.isUpdated,
                        itemWrapper.objid);
            }
        } else if (event.type == 4) {
            Logger.debug(TAG, "downloadVSS.success");
            StatisticsReporter.report(getApplicationContext(), itemWrapper.objid, event.result,
                    itemWrapper.vsFullFrom, itemWrapper.distribute, itemWrapper.isUpdated,
                    itemWrapper.version_code);
            // Success is split the same way: the app's own package gets a single self-update code.
            if (itemWrapper.objid != null
                    && itemWrapper.objid.equals(getApplicationContext().getPackageName())) {
                ActionTracker.track(getApplicationContext(), "U000D1", null);
            } else {
                ActionTracker.track(getApplicationContext(), "V_A_D_S", itemWrapper.objid);
                ActionTracker.trackSuccess(getApplicationContext(), itemWrapper.isUpdated,
                        itemWrapper.objid);
            }
        } else if (event.type == 6) {
            Logger.debug(TAG, "downloadVSS.failureParseError");
            StatisticsReporter.reportParseError(getApplicationContext(), itemWrapper.objid,
                    event.errorMsg, itemWrapper.vsFullFrom, itemWrapper.distribute,
                    itemWrapper.isUpdated, itemWrapper.version_code);
            ActionTracker.track(getApplicationContext(), "V_A_D_F_P_E", itemWrapper.objid);
        }
    }

    /**
     * Records the path for installSilently before branching on item_type. 0 installs silently, 2
     * applies a setting from filePath, 1 applies a numeric setting with value cast to int, and 3
     * installs the downloaded archive; other types do nothing.
     */
    @Subscribe
    public void install(InstallEvent event) {
        if (event == null || event.item == null) {
            return;
        }
        filePath = event.item.filePath;
        int type = event.item.item_type;
        if (type == 0) {
            installSilently(event);
        } else if (type == 2) {
            SystemSettingsHelper.applySetting(getApplicationContext(), event.item.filePath);
            Toast.makeText(getApplicationContext(), StringRes.set_success, Toast.LENGTH_LONG)
                    .show();
        } else if (type == 1) {
            SystemSettingsHelper.applyNumericSetting(getApplicationContext(), event.item.filePath,
                    (int) event.item.value);
            Toast.makeText(getApplicationContext(), StringRes.set_success, Toast.LENGTH_LONG)
                    .show();
        } else if (type == 3) {
            // Any exception from resolving or installing the archive is printed and swallowed, so
            // the bus callback does not fail.
            try {
                installDownloadedFile(event.item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper can return its looper. Bus registration
        // comes last, so no event arrives before handler is set.
        handlerThread.start();
        handler = new DownloadHandler(handlerThread.getLooper(), this);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued database messages are discarded first, so quitSafely has nothing left to deliver.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        handlerThread.quitSafely();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The incoming intent itself is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 以此方式，让Service一直跑，直到显示的调用stopSelf()才会销毁。
        return START_STICKY;
    }

    @Subscribe
    public void open(OpenAppEvent event) {
        if (event == null || event.packageName == null) {
            return;
        }
        // Null when the package is not installed or has no launchable activity, in which case
        // nothing is opened.
        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(event.packageName);
        if (intent != null) {
            getApplicationContext().startActivity(intent);
        }
    }

    @Subscribe
    public void updateDb(DownloadDbEvent event) {
        if (event != null && event.item != null) {
            DownloadItem item = event.item;
            // The factory builds the message from event.type and the item, and it is handled on
            // the DownloadDB thread. A failure to send is only logged.
            Message msg = DownloadMessageFactory.create(event.type, item);
            try {
                handler.sendMessage(msg);
            } catch (Exception e) {
                Logger.debug("DownloadHandleService", e.getMessage());
            }
        }
    }

}
