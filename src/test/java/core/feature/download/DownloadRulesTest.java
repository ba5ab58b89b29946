package core.feature.download;

import static core.feature.download.DownloadTestSupport.fetch;
import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import core.data.base.VSCommonItem;
import core.feature.download.failhandle.ReportService;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.global.StoragePath;
import core.service.DownloadHandleService;
import core.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * DownloadManager2's rules: a file already complete on disk counts as downloaded (the server's
 * 416), an id that would lead out of the download folder is stored under its md5, and the url
 * gets only the client parameters it lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private ServiceController<DownloadHandleService> service;

    @Before
    public void setUp() throws Exception {
        service = DownloadTestSupport.setUpDownloads();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.tearDownDownloads(service);
    }

    private static DownloadItem start(String objid, int type, String url) {
        VSCommonItem item = new VSCommonItem();
        item.objid = objid;
        item.title = objid;
        item.item_type = type;
        item.download_url = url;
        DownloadManager2.getInstance().addItem(item);
        return DownloadManager2.getInstance().getDownload(objid);
    }

    @Test
    public void aFileAlreadyCompleteOnDiskCountsAsDownloadedAndIsNotReportedAsAFailure() throws Exception {
        byte[] wallpaper = fetch("http://download.example/wallpapers/w_lake.png");
        File target = new File(StoragePath.getPicsDownloadDir(), "w_lake");
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(wallpaper);
        }

        final DownloadItem item = start("w_lake", 1, "http://download.example/wallpapers/w_lake.png");

        waitFor(() -> DownloadState.getState(item.downloadState) == 5);
        assertArrayEquals(wallpaper, Files.readAllBytes(target.toPath()));
        Intent started;
        while ((started = shadowOf(DownloadTestSupport.app()).getNextStartedService()) != null) {
            assertTrue(!ReportService.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void anIdLeadingOutOfTheDownloadFolderIsStoredUnderItsMd5() throws Exception {
        final DownloadItem item = start("../../w_lake", 1, "http://download.example/wallpapers/w_lake.png?vc=3");

        waitFor(() -> DownloadState.getState(item.downloadState) == 5);
        assertEquals(new File(StoragePath.getPicsDownloadDir(), Md5Utils.md5("../../w_lake")).getPath(), item.filePath);
        assertTrue(new File(item.filePath).exists());
        assertEquals("http://download.example/wallpapers/w_lake.png?vc=3&appvc=0&md5=-6", item.download_url);
        assertNull(DownloadManager2.getInstance().getDownload("w_lake"));
    }
}
