/*
 * Reacts to package install, uninstall and replace broadcasts for the download list. Each
 * broadcast first goes to handleCleanApk, which may open CleanApkDialogActivity for the package.
 * onReceive then updates the matching DownloadManager2 task, reports install or uninstall stats
 * and refreshes the download notification. The package name comes from the intent's data URI, so
 * every handled broadcast must carry one.
 */
package core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import core.feature.download.DownloadManager2;
import core.feature.download.item.DownloadItem;
import core.feature.stats.DownloadStatReporter;
import core.feature.stats.InstallStatReporter;
import core.mvp.view.business.activity.CleanApkDialogActivity;
import core.preference.VSPref;

/**
 * 监听接收到apk安装和卸载广播，监听接收到apk的安装、卸载、替换事件后做相应的状态更新和刷库操作
 */
public class AppChangeReceiver extends BroadcastReceiver {
    /**
     * The clean-apk check runs before getData is read, so its dialog is started even for
     * broadcasts that later fall through to the notification refresh.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //再开一个Dialog，询问是否删除apk
        handleCleanApk(context, intent);
        //任务状态更新和刷库操作
        String action = intent.getAction();
        String packageName = intent.getData().getEncodedSchemeSpecificPart();

        // An upgrade delivers REMOVED (with EXTRA_REPLACING), then ADDED, then REPLACED, so ADDED
        // and REPLACED both mark the item installed with the same preference value.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            //安装新apk
            DownloadManager2.getInstance().markInstalled(packageName, VSPref.getBoolean(context, "NEW_DELETE_APK"));
            // By default the install is credited to "other" with an empty channel. When
            // DownloadManager2 has a task for the package, it is credited to this app's own
            // package name instead, with the task's version code and a channel built from its
            // distribute and isUpdated fields.
            String channel = "";
            String instIfrom = "other";
            DownloadItem downloadItem = DownloadManager2.getInstance().getDownload(packageName);
            int version_code = 0;
            if (downloadItem != null) {
                version_code = downloadItem.version_code;
                channel = DownloadStatReporter.channelCode(downloadItem.distribute, downloadItem.isUpdated);
                instIfrom = context.getPackageName();
            }

            InstallStatReporter.reportInstall(context, packageName, instIfrom, channel, version_code);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            //卸载旧apk
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The REMOVED half of an upgrade must not mark the app uninstalled or report an
                // uninstall, and it returns before updateNotification.
                return;
            }

            DownloadManager2.getInstance().markUninstalled(packageName);
            // A real uninstall is reported through reportInstallUpdate with empty from and channel
            // strings and version 0.
            InstallStatReporter.reportInstallUpdate(context, packageName, "", "", 0);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            //替换apk
            DownloadManager2.getInstance().markInstalled(packageName, VSPref.getBoolean(context, "NEW_DELETE_APK"));
        }

        DownloadManager2.getInstance().updateNotification();
    }

    /**
     * For a first install, ADDED arrives with EXTRA_REPLACING false and the dialog is shown.
     * During an upgrade, ADDED arrives with replacing true and is skipped, then REPLACED shows it,
     * so one dialog appears either way. The name here is the decoded scheme-specific part, while
     * onReceive uses the encoded one.
     */
    private void handleCleanApk(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)
                || TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)) {
            //当我们将app升级的时候，系统首先会发出Intent.ACTION_PACKAGE_REMOVE广播，用来移除老版本相关数据
            //然后会发出Intent.ACTION_PACKAGE_ADDED广播，用来定义新版本相关的数据；
            //最后会发出Intent.ACTION_PACKAGE_REPLACE广播，用来替换已有应用程序。
            String packageName = intent.getData().getSchemeSpecificPart();
            //升级过程中的ADDED广播不弹窗
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                    || !TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                CleanApkDialogActivity.start(context, packageName);
            }
        }
    }
}
