/*
 * Chooses how to install a downloaded APK file. When root is available and auto-install is
 * requested, a silent install runs on a new thread and reports through InstallCallback; otherwise
 * the path goes to ApkInstaller2.startInstall. A null path does nothing.
 */
package core.feature.install;

import android.content.Context;

import core.feature.download.item.DownloadItem;

public class ApkInstallLauncher {
    /**
     * Set from the background thread just before each silent install and never cleared, so each
     * call overwrites the previous values.
     */
    public static Context context;
    public static DownloadItem downloadInfo;

    public static void extractInBackground(final Context context, final core.feature.download.item.DownloadItem entity,
                                           final String apkPath, final InstallCallback callback) {
        new Thread() {
            @Override
            public void run() {
                if (callback != null) {
                    long start = System.currentTimeMillis();
                    callback.onStart(start);
                }

                ApkInstallLauncher.context = context;
                ApkInstallLauncher.downloadInfo = entity;
                int status = ApkInstaller2.installSilent(context, apkPath);

                if (callback != null) {
                    // Only status 1 from installSilent counts as success; any other value is
                    // passed to onError as its decimal text, so 3 becomes "3".
                    if (status == 1) {
                        long finish = System.currentTimeMillis();
                        callback.onFinish(finish);
                    } else {
                        callback.onError("" + status);
                    }
                }
            }
        }.start();
    }

    public static void installWhenReady(Context context, DownloadItem downloadModel, String filePath, boolean autoInstall, InstallCallback callback) {
        if (filePath != null) {
            if (RootShell.isRootAvailable() && autoInstall) {
                extractInBackground(context, downloadModel, filePath, callback);
            } else {
                ApkInstaller2.startInstall(context, filePath);
            }
        }
    }
}
