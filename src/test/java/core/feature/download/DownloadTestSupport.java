package core.feature.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import core.data.base.VSCommonItem;
import core.feature.download.item.DownloadItem;
import core.global.StoragePath;
import core.global.VSApplication;
import core.service.DownloadHandleService;
import core.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServer;

/**
 * What the download tests share: the stand-in server, the DownloadHandleService the app started,
 * waiting while the main looper delivers the downloader's callbacks, and clearing the
 * process-wide download list afterwards. (The app's start mounts the card that holds the
 * download folder.)
 */
public final class DownloadTestSupport {
    private DownloadTestSupport() {
    }

    public static void startServer() {
        StubServer.start();
    }

    public static Application app() {
        return VSApplication.getInstance();
    }

    /** The device is on Wi-Fi (Robolectric's default network has no type name to report). */
    public static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the DownloadHandleService the Application started. */
    public static ServiceController<DownloadHandleService> startDownloadService() {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (DownloadHandleService.class.getName().equals(started.getComponent().getClassName())) {
                return Robolectric.buildService(DownloadHandleService.class, started).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("the app did not start DownloadHandleService");
    }

    /** Each download test's start: the stand-in, Wi-Fi and the running service. */
    public static ServiceController<DownloadHandleService> setUpDownloads() {
        startServer();
        useWifi();
        return startDownloadService();
    }

    /** Each download test's end: no download left, the service stopped. */
    public static void tearDownDownloads(ServiceController<DownloadHandleService> service) {
        clearDownloads();
        service.destroy();
    }

    /** Where DownloadManager2 puts an app's apk. */
    public static String apkPath(VSCommonItem app) {
        return new File(StoragePath.getDownloadDir(), Md5Utils.md5(app.objid + "_" + app.version_code)).getPath();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                StringBuilder states = new StringBuilder();
                for (DownloadItem item : DownloadManager2.getInstance().getActiveItems()) {
                    states.append(' ').append(item.objid).append('=').append(item.downloadState)
                            .append(item.file == null ? "" : "/" + item.file.a());
                }
                throw new AssertionError("timed out waiting; downloads:" + states);
            }
            Thread.sleep(20);
        }
    }

    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Empties the download list, which lives as long as the test JVM. */
    public static void clearDownloads() {
        DownloadManager2 manager = DownloadManager2.getInstance();
        List<DownloadItem> all = new ArrayList<>(manager.getActiveItems());
        all.addAll(manager.getFinishedItems());
        for (DownloadItem item : all) {
            manager.removeDownload(item.objid, true);
        }
        idle();
    }
}
