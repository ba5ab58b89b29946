/*
 * Long-lived service that acts on download and install events posted on the EventBus. It registers
 * as a subscriber in onCreate and unregisters in onDestroy. TaskRef events become messages for
 * DbHandler, which saves or deletes download records on its own DownloadDB thread. TaskRecord
 * events become download stats, Key events launch an installed app, and TaskHolder events install
 * or apply a finished download according to its item_type. Silent installs run on a background
 * thread through ApkInstaller and fall back to the normal installer when they fail.
 */
package core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.vshare.market.R;

import core.event.Key;
import core.event.Label;
import core.event.TaskHolder;
import core.event.TaskRecord;
import core.event.TaskRef;
import core.feature.download.DownloadManager2;
import core.feature.download.db.DownloadDbUtils;
import core.feature.download.item.DownloadItem;
import core.feature.download.manager.MessageFactory;
import core.feature.install.ApkInstaller;
import core.feature.install.ApkInstaller2;
import core.feature.install.InstallCallback;
import core.feature.install.InstallCallback2;
import core.feature.stats.DownloadStatReporter;
import core.feature.stats.EventReporter;
import core.global.EventBus;
import core.global.Logger;
import core.mvp.base.ThreadUtils;
import core.preference.VSPref;
import core.util.AppActions;
import core.util.NetworkUtils;
import core.dialog.InstallSuccessDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadHandleService extends Service {
    private static final String TAG = DownloadHandleService.class.getSimpleName();
    /**
     * Dedicated looper thread for database writes, started in onCreate and quit in onDestroy.
     */
    private final HandlerThread dbThread = new HandlerThread("DownloadDB");
    /**
     * Null after onDestroy; an updateDb call after that fails inside its try and is only logged.
     */
    private DbHandler handler;
    /**
     * Path of the file being installed. install sets it before startSilentInstall reads it, and
     * the unzip callback overwrites it from a background thread with the unzipped path.
     */
    private String currentFilePath;


    public static Intent createIntent(Context context) {
        return new Intent(context, DownloadHandleService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper, which waits for its looper. The handler is
        // created before registering, so the first TaskRef event already has a handler to go to.
        dbThread.start();
        handler = new DbHandler(dbThread.getLooper(), this);
        EventBus.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; nothing in the start intent
        // is read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending database messages are removed before the thread quits, so records that were
        // queued but not yet written are dropped.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        dbThread.quitSafely();
        EventBus.getInstance().unregister(this);
    }

    private void showInstallSuccess(final TaskHolder ev) {
        // Called on the UI thread from the silent install's onFinish. The dialog uses the
        // application context and is dismissed on the UI thread 5000 ms later.
        if(ev == null || ev.task == null ) {
            return;
        }

        final InstallSuccessDialog dialog = new InstallSuccessDialog(getApplicationContext());
        dialog.showSuccess(ev.task.icon, ev.task.title, R.string.installsilent_success, ev.task.objid);
        ThreadUtils.getInstance().runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 5000);
    }

    @Subscribe
    public void updateDb(TaskRef msg) {
        // MessageFactory builds the message from the event's position and task. DbHandler acts
        // only on what 10 (save) or 11 (delete) and ignores any other value.
        if(msg == null || msg.task == null) {
            return;
        }

        DownloadItem task = msg.task;
        Message dbMsg = MessageFactory.obtain(msg.position, task);
        try {
            handler.sendMessage(dbMsg);
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    @Subscribe
    public void advertise(Label msg) {
    }

    // taskId: 1 开始, 7 下载中, 5 失败, 4 成功
    @Subscribe
    public void downloadVSS(TaskRecord msg) {
        if(msg == null) {
            return;
        }

        // Besides the codes listed above, taskId 6 is the parse-failure path. Most stats are
        // limited to item_type 0, but taskId 7 also sends wallpaper events for type 1 and calls
        // reportDownload for every type, and taskId 6 reports for every type. msg.task is
        // dereferenced without a check, so it must be non-null.
        DownloadItem task = msg.task;
        if(msg.taskId == 1) {
            Logger.log(TAG, "downloadVSS.start");
            if(task.item_type == 0) {
                //埋点事件------------ 统计开始
                DownloadStatReporter.reportTaskCreated(getApplicationContext(), task.objid, task.vsFullFrom, task.distribute, task.isUpdated, task.version_code);
                EventReporter.sendEvent(getApplicationContext(), "V_A_D_A", msg.task.objid);
                EventReporter.reportAdAll(getApplicationContext(), task.isUpdated, task.objid);
            }
        } else if(msg.taskId == 7) {
            Logger.log(TAG, "downloadVSS.loading");
            if(task.item_type == 0) {
                //后台SDK下载统计-----------------------下载
                EventReporter.sendEvent(getApplicationContext(), "V_A_D_A_R", msg.task.objid);
                EventReporter.reportAdRequest(getApplicationContext(), task.isUpdated, task.objid);
            } else if(task.item_type == 1) {
                // The first-wallpaper preference is cleared after its event is sent, so FWD001
                // goes out once and every later wallpaper download sends WD0001.
                if (VSPref.getBoolean(getApplicationContext(), "IS_FIRST_DOWNLOAD_WALLPAPER")) {
                    EventReporter.sendEvent(getApplicationContext(), "FWD001", null);

                    //设置为false
                    VSPref.set(getApplicationContext(), "IS_FIRST_DOWNLOAD_WALLPAPER", false);
                } else {
                    //普通的下载壁纸统计
                    EventReporter.sendEvent(getApplicationContext(), "WD0001", null);
                }
            }

            EventReporter.reportDownload(getApplicationContext(), task);
        } else if(msg.taskId == 5) {
            Logger.log(TAG, "downloadVSS.failure");
            if(task.item_type == 0) {
                //后台SDK下载统计-----------------------下载失败
                DownloadStatReporter.reportDownloadFinished(getApplicationContext(), task.objid, msg.title, task.vsFullFrom, task.distribute, task.isUpdated, task.version_code);
                //加统计哪些APK下载失败
                if (task.objid != null && task.objid.equals(getApplicationContext().getPackageName())) {
                    EventReporter.sendEvent(getApplicationContext(), "U000D2", null);
                } else {
                    EventReporter.sendEvent(getApplicationContext(), "V_A_D_F", msg.task.objid);
                    EventReporter.reportAdFail(getApplicationContext(), task.isUpdated, task.objid);
                }

            }
        } else if(msg.taskId == 4) {
            Logger.log(TAG, "downloadVSS.success");
            if(task.item_type == 0) {
                //后台SDK下载统计-----------------------下载
                DownloadStatReporter.reportDownloadSpeed(getApplicationContext(), task.objid, msg.position, task.vsFullFrom, task.distribute, task.isUpdated, task.version_code);
                if (task.objid != null && task.objid.equals(getApplicationContext().getPackageName())) {
                    EventReporter.sendEvent(getApplicationContext(), "U000D1", null);
                } else {
                    EventReporter.sendEvent(getApplicationContext(), "V_A_D_S", msg.task.objid);
                    EventReporter.reportAdShow(getApplicationContext(), task.isUpdated, task.objid);
                }
            }
        } else if(msg.taskId == 6) {
            Logger.log(TAG, "downloadVSS.failureParseError");
            //后台SDK下载统计-----------------------解析失败
            DownloadStatReporter.reportDownloadFailed(getApplicationContext(), task.objid, msg.title, task.vsFullFrom, task.distribute, task.isUpdated, task.version_code);
            EventReporter.sendEvent(getApplicationContext(), "V_A_D_F_P_E", task.objid);
        }
    }

    @Subscribe
    public void open(Key msg) {
        // msg.value is used as a package name. The app is started through its launcher intent, and
        // a package with no launcher intent is ignored.
        if(msg == null || msg.value == null) {
            return;
        }
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(msg.value);
        if(intent != null) {
            getApplicationContext().startActivity(intent);
        }
    }

    @Subscribe
    public void install(final TaskHolder msg) {
        if(msg == null || msg.task == null) {
            return;
        }
        // Stored before dispatch because startSilentInstall reads the path from this field rather
        // than from msg.
        currentFilePath = msg.task.filePath;
        int itemType = msg.task.item_type;

        // item_type 0 installs silently, 1 sets a wallpaper, 2 sets a ringtone and shows a toast,
        // and 3 uses the regular installer; any other type does nothing.
        if (itemType == 0) {
            startSilentInstall(msg);
        } else if (itemType == 2) {
            //Not Silent Install -- Ringtone
            AppActions.setRingtone(getApplicationContext(), msg.task.filePath);
            Toast.makeText(getApplicationContext(), R.string.set_success, Toast.LENGTH_LONG).show();
        } else if (itemType == 1) {
            //Not Silent Install -- Wallpaper
            AppActions.setWallpaper(getApplicationContext(), msg.task.filePath);
        } else if (itemType == 3) {
            try {
                installApk(msg.task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 不进行静默安装
     * @param item
     */
    private void installApk(DownloadItem item) {
        // A missing file returns silently. An archive the package manager cannot parse is handed
        // to ACTION_VIEW on its file URI. A parsed archive is compared with the installed version,
        // and the task is renamed if needed.
        String filePath = item.filePath;

        File file = new File(filePath);
        if(!file.exists()) {
            return;
        }
        //通过包管理器获得apk包信息
        PackageInfo info = getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        //apk不可用
        if(info == null) {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        //apk可用
        else {
            //获得包名
            String packageName = info.packageName;
            //获得应用名称
            String appName = getPackageManager().getApplicationLabel(info.applicationInfo).toString();
            //获得包版本号
            int version = info.versionCode;
            try {
                // Compares version codes. An archive at 12 against an installed 12 opens the
                // installed app, and an archive at 13 against 12 starts the installer. A package
                // that is not installed throws NameNotFoundException, which also starts the
                // installer.
                PackageInfo currInfo = getPackageManager().getPackageInfo(packageName, 0);
                //手机中已安装应用
                if (version <= currInfo.versionCode) {
                    //已是最新版本，直接打开
                    NetworkUtils.openApp(this, packageName);
                } else {
                    //有更新，未安装
                    ApkInstaller2.startInstall(this, filePath);
                }

            } catch (PackageManager.NameNotFoundException notFound) {
                //手机中未安装应用（安装）
                ApkInstaller2.startInstall(this, filePath);
            }
            // When the task was keyed by something other than the archive's real package name, it
            // is renamed to that name and label. AppChangeReceiver looks tasks up by the installed
            // package name.
            if (!item.objid.equals(packageName)) {
                DownloadManager2.getInstance().renameTask(item.objid, packageName, appName);
            }
        }
    }

    /**
     * 静默安装
     */
    private void startSilentInstall(final TaskHolder msg) {
        // The path is captured twice. apkFile keeps the original download so it can be deleted on
        // an unzip error. installPath starts as that path but is replaced by the unzipped path, so
        // the fallback install uses the newest file.
        final File apkFile = new File(currentFilePath);
        final String[] installPath = {currentFilePath};

        // Read on the calling thread before the background work starts, then passed to
        // ApkInstaller.install.
        final boolean installForRoot = VSPref.getBoolean(getApplicationContext(), "INSTALL_FOR_ROOT");
        ThreadUtils.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                InstallCallback2 unzipCallback = new InstallCallback2() {
                    @Override
                    public void onUnzipStart(long j) {
                        // Both the unzip start and the install start mark the task as installing
                        // in DownloadManager2.
                        DownloadManager2.getInstance().markInstalling(msg.task.objid);
                    }


                    @Override
                    public void onUnzipFinish(long j, String str) {
                        currentFilePath = str;
                        installPath[0] = str;
                    }

                    @Override
                    public void onUnzipError(String str) {
                        // An unzip failure deletes the downloaded file and cancels the task in
                        // DownloadManager2.
                        apkFile.delete();
                        DownloadManager2.getInstance().cancelDownload(msg.task.objid);
                    }
                };
                InstallCallback callback = new InstallCallback() {

                    @Override
                    public void onStart(long j) {
                        DownloadManager2.getInstance().markInstalling(msg.task.objid);
                    }

                    @Override
                    public void onFinish(long i) {
                        // The thread this callback runs on is not fixed here, so the success
                        // dialog is posted to the UI thread.
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInstallSuccess(msg);
                            }
                        });
                    }

                    // The fallback uses installPath, which holds the unzipped file if unzipping
                    // finished and the original download otherwise.
                    @Override
                    public void onError(String reason) {
                        //静默安装失败，改为普通安装
                        ApkInstaller2.startInstall(DownloadHandleService.this.getApplicationContext(), installPath[0]);
                    }

                };
                ApkInstaller.install(DownloadHandleService.this.getApplicationContext(), msg.task, unzipCallback, callback, installForRoot);
            }
        });
    }

    /**
     * 保存下载记录到数据库
     *
     * @param taskItem
     */
    private void saveDownloadRecord(DownloadItem taskItem) {
        //不存在记录则插入
        if (DownloadDbUtils.hasRecord(this, taskItem)) {
            // hasRecord decides between update and insert, so saving the same task twice updates
            // one record rather than adding a second.
            DownloadDbUtils.updateRecord(this, taskItem);
        } else {
            DownloadDbUtils.insertRecord(this, taskItem);
        }
    }

    /**
     * 从数据库中删除下载记录
     *
     * @param taskItem
     */
    private void deleteDownloadRecord(DownloadItem taskItem) {
        // Like saveDownloadRecord, this is called only from DbHandler on the DownloadDB thread,
        // for message what 11.
        DownloadDbUtils.deleteRecord(this, taskItem);
    }




    /**
     * Handler bound to the DownloadDB looper. It keeps only a weak reference, so queued messages
     * do not keep a destroyed service alive.
     */
    private static class DbHandler extends Handler {
        private WeakReference<DownloadHandleService> serviceRef;

        public DbHandler(Looper looper, DownloadHandleService context) {
            super(looper);
            serviceRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is cast to DownloadItem for every message, so each message sent here must carry
            // a DownloadItem or null.
            DownloadItem task = (DownloadItem)msg.obj;
            try {
                // 10: 保存记录, 11: 删除记录
                switch (msg.what) {
                    case 10:
                        serviceRef.get().saveDownloadRecord(task);
                        break;
                    case 11:
                        serviceRef.get().deleteDownloadRecord(task);
                        break;
                    default:
                        break;
                }
            } catch(NullPointerException e) {
                // service已被回收时忽略
            }
        }
    }
}
