package core.feature.download.failhandle;

import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.DownloadTestSupport;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.service.DownloadHandleService;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StubServer;

/**
 * A download the server refuses ends in state 4 and is reported as the code does: ReportService
 * stores the failure in ErrReport.db, and a flush posts the stored reports to the stats host.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFailureReportTest {
    private ServiceController<DownloadHandleService> service;

    @Before
    public void setUp() throws Exception {
        service = DownloadTestSupport.setUpDownloads();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.tearDownDownloads(service);
    }

    private static Intent nextReportIntent() {
        Intent intent;
        while ((intent = shadowOf(DownloadTestSupport.app()).getNextStartedService()) != null) {
            if (ReportService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("ReportService was not started");
    }

    @Test
    public void aRefusedDownloadFailsAndItsReportIsStoredThenPosted() throws Exception {
        VSCommonItem wallpaper = new VSCommonItem();
        wallpaper.objid = "no-such-wallpaper";
        wallpaper.item_type = 1;
        wallpaper.download_url = "http://download.example/wallpapers/no-such-wallpaper.png";
        DownloadManager2.getInstance().addItem(wallpaper);
        final DownloadItem failed = DownloadManager2.getInstance().getDownload("no-such-wallpaper");
        waitFor(() -> DownloadState.getState(failed.downloadState) == 4);

        Intent report = nextReportIntent();
        assertEquals(101, report.getIntExtra("intent_type", 0));
        Robolectric.buildService(ReportService.class, report).create().startCommand(0, 1);
        waitFor(() -> FailRecordStore.getInstance().countRetryable() == 1);
        JSONObject stored = new JSONObject(new String(FailRecordStore.getInstance().loadRecords(0).get(0).json));
        assertEquals("no-such-wallpaper", stored.getString("obj_id"));
        assertTrue(stored.getJSONObject("http_request_msg").getString("url").startsWith(wallpaper.download_url));

        StubServer.clearRecorded();
        ReportService.requestFlush();
        Robolectric.buildService(ReportService.class, nextReportIntent()).create().startCommand(0, 1);
        waitFor(() -> !StubServer.posted("/data/downloadfail").isEmpty()
                && FailRecordStore.getInstance().countRetryable() == 0);
        List<StubServer.Recorded> posted = StubServer.posted("/data/downloadfail");
        JSONObject batch = new JSONObject(posted.get(0).param("data"));
        assertEquals("no-such-wallpaper", batch.getJSONArray("errorlist").getJSONObject(0).getString("obj_id"));
    }
}
