package core.feature.download;

import static core.feature.download.DownloadTestSupport.fetch;
import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.feature.download.db.DownloadDbUtils;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.viewhelper.ViewHelper;
import core.preference.VSPref;
import core.service.DownloadHandleService;
import core.service.ServicesTestSupport;
import core.viewV2.CommonRankItem;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job "download an item": a row's download button hands a catalog app to DownloadManager2, which
 * fetches it from the stand-in into the download folder, keeps it in vsDownload.db through
 * DownloadHandleService, posts the progress notification and lists it on DownloadActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {
    private ServiceController<DownloadHandleService> service;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.startServer();
        service = DownloadTestSupport.startDownloadService();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.tearDownDownloads(service);
    }

    private static VSCommonItem firstRankedApp() throws Exception {
        VSListData<VSCommonItem> list = new VSListData.Builder().setItemClass(VSCommonItem.class).build();
        list.parse(new String(fetch("http://api.store.example/api/rank/list/?group=app"), "UTF-8"));
        return list.list.get(0);
    }

    @Test
    public void rowDownloadReachesTheDiskTheDatabaseTheNotificationAndTheDownloadScreen() throws Exception {
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        final VSCommonItem app = firstRankedApp();
        CommonRankItem row = CommonRankItem.create(screen.get(), new ViewHelper.ItemClickListener());
        row.bindData(app);
        row.setTags(app);

        row.downloadButton.performClick();

        final DownloadItem download = DownloadManager2.getInstance().getDownload(app.objid);
        assertNotNull(download);
        waitFor(() -> DownloadState.getState(download.downloadState) == 5);
        assertArrayEquals(fetch(app.download_url), Files.readAllBytes(new File(download.filePath).toPath()));
        waitFor(() -> shadowOf(DownloadTestSupport.app()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(DownloadTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(new File(download.filePath).getName(), installer.getData().getLastPathSegment());

        waitFor(() -> {
            List<DownloadItem> rows = DownloadDbUtils.queryRecords(DownloadTestSupport.app());
            return rows != null && rows.get(0).downloadState == download.downloadState;
        });
        assertEquals(download.filePath, DownloadDbUtils.queryRecords(DownloadTestSupport.app()).get(0).filePath);

        NotificationManager nm = (NotificationManager) DownloadTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(69634);
        assertNotNull(notification);
        assertEquals(app.title, shadowOf(notification).getContentTitle().toString());

        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        DownloadTestSupport.idle();
        TextView title = list.getChildAt(1).findViewById(R.id.titleName);
        assertEquals(app.title, title.getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.title) instanceof TextView);
        screen.pause().stop().destroy();
    }

    private static android.view.View rowOf(ActivityController<DownloadActivity> screen, String title) {
        DownloadTestSupport.idle();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.titleName);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aDownloadRunningAtTheLastExitIsRestoredPausedAndResumesFromItsBytes() throws Exception {
        VSCommonItem app = firstRankedApp();
        byte[] served = fetch(app.download_url);
        DownloadItem saved = new DownloadItem();
        saved.objid = app.objid;
        saved.title = app.title;
        saved.version_code = app.version_code;
        saved.download_url = app.download_url;
        saved.filePath = DownloadTestSupport.apkPath(app);
        try (FileOutputStream out = new FileOutputStream(saved.filePath)) {
            out.write(served, 0, served.length / 2);
        }
        saved.downloadState = DownloadState.encode(0.5f, 2);
        DownloadDbUtils.insertRecord(DownloadTestSupport.app(), saved);

        DownloadManager2.getInstance().refreshUpdates(DownloadTestSupport.app());

        final DownloadItem restored = DownloadManager2.getInstance().getDownload(app.objid);
        assertEquals(3, DownloadState.getState(restored.downloadState));
        assertEquals(50, DownloadState.getStep(restored.downloadState));
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        android.view.View row = rowOf(screen, app.title);
        assertEquals(screen.get().getString(R.string.download_paused),
                ((TextView) row.findViewById(R.id.download_state)).getText().toString());

        row.findViewById(R.id.download_item_id).performClick();

        waitFor(() -> DownloadState.getState(restored.downloadState) == 5);
        assertArrayEquals(served, Files.readAllBytes(new File(restored.filePath).toPath()));
        screen.pause().stop().destroy();
    }

    /** Starts the download of "Silent" from a server that answers with headers only, and holds. */
    private static DownloadItem startHeldDownload(ServerSocket silent) throws Exception {
        silent.setSoTimeout(15000);
        VSCommonItem app = new VSCommonItem();
        app.objid = "com.vsdemo.silent";
        app.title = "Silent";
        app.version_code = 1;
        app.download_url = "http://download.example:" + silent.getLocalPort() + "/files/com.vsdemo.silent_1.apk";
        DownloadManager2.getInstance().addItem(app);
        return DownloadManager2.getInstance().getDownload(app.objid);
    }

    /** vsDownload.db keeps no row of the item (rows that earlier tests' downloads left may stay). */
    private static boolean noRecordOf(String objid) {
        List<DownloadItem> rows = DownloadDbUtils.queryRecords(DownloadTestSupport.app());
        return rows == null || rows.stream().noneMatch(r -> r.objid.equals(objid));
    }

    @Test
    public void downloadScreenPausesARunningDownloadAndDeletesIt() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("download.example"))) {
            final DownloadItem running = startHeldDownload(silent);
            Socket request = silent.accept();
            waitFor(() -> DownloadState.getState(running.downloadState) == 2);
            ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();

            rowOf(screen, "Silent").findViewById(R.id.download_item_id).performClick();

            waitFor(() -> DownloadState.getState(running.downloadState) == 3);
            assertEquals(screen.get().getString(R.string.download_paused),
                    ((TextView) rowOf(screen, "Silent").findViewById(R.id.download_state)).getText().toString());

            rowOf(screen, "Silent").findViewById(R.id.cancel).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.dialog_common_ok).performClick();

            assertNull(DownloadManager2.getInstance().getDownload(running.objid));
            waitFor(() -> noRecordOf(running.objid));
            assertNull(rowOf(screen, "Silent"));
            request.close();
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aRunningDownloadShowsItsBytesAndOnceDeletedStaysGoneAfterARestart() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("download.example"))) {
            final DownloadItem running = startHeldDownload(silent);
            Socket request = silent.accept();
            request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4000\r\n\r\n".getBytes("UTF-8"));
            request.getOutputStream().write(new byte[1000]);
            request.getOutputStream().flush();
            waitFor(() -> running.currentBytes == 1000);
            ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
            assertEquals(android.text.format.Formatter.formatFileSize(screen.get(), 1000) + "/"
                            + android.text.format.Formatter.formatFileSize(screen.get(), 4000),
                    ((TextView) rowOf(screen, "Silent").findViewById(R.id.download_progress)).getText().toString());

            rowOf(screen, "Silent").findViewById(R.id.cancel).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();

            DownloadTestSupport.idle();
            assertEquals(0, DownloadState.getState(running.downloadState));
            waitFor(() -> noRecordOf(running.objid));
            DownloadManager2.getInstance().refreshUpdates(DownloadTestSupport.app());
            assertNull(DownloadManager2.getInstance().getDownload(running.objid));
            request.close();
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void onMobileDataWithWifiOnlyDownloadsOnARowAsksFirst() throws Exception {
        VSPref.setUserValue(DownloadTestSupport.app(), true, "ONLY_WIFI_DOWNLOAD");
        ServicesTestSupport.network(false);
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        VSCommonItem app = firstRankedApp();
        CommonRankItem row = CommonRankItem.create(screen.get(), new ViewHelper.ItemClickListener());
        row.bindData(app);
        row.setTags(app);

        row.downloadButton.performClick();

        assertNull(DownloadManager2.getInstance().getDownload(app.objid));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.dialog_common_ok).performClick();
        final DownloadItem queued = DownloadManager2.getInstance().getDownload(app.objid);
        assertNotNull(queued);
        waitFor(() -> DownloadState.getState(queued.downloadState) == 5);
        assertFalse(warning.isShowing());
        screen.pause().stop().destroy();
    }
}
