package core.feature.install;

import static core.feature.download.DownloadTestSupport.fetch;
import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.feature.download.DownloadManager2;
import core.feature.download.DownloadTestSupport;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.viewhelper.ViewHelper;
import core.service.DownloadHandleService;
import core.viewV2.CommonRankItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.host.WallpaperManagerShadow;

/**
 * Job "install a finished download": DownloadHandleService hands a finished apk through
 * ApkInstaller and ApkInstallLauncher to ApkInstaller2, which opens the system installer on it
 * (no root here); a finished wallpaper tapped on the download screen goes to AppActions instead.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    private ServiceController<DownloadHandleService> service;

    @Before
    public void setUp() throws Exception {
        service = DownloadTestSupport.setUpDownloads();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.tearDownDownloads(service);
    }

    private static DownloadItem download(String objid, String title, int type, int versionCode, String url) throws Exception {
        VSCommonItem item = new VSCommonItem();
        item.objid = objid;
        item.title = title;
        item.item_type = type;
        item.version_code = versionCode;
        item.download_url = url;
        DownloadManager2.getInstance().addItem(item);
        final DownloadItem download = DownloadManager2.getInstance().getDownload(objid);
        waitFor(() -> DownloadState.getState(download.downloadState) == 5);
        return download;
    }

    @Test
    public void aFinishedApkIsHandedToTheSystemInstaller() throws Exception {
        DownloadItem apk = download("com.vsdemo.notes", "Notes", 0, 5, "http://download.example/files/com.vsdemo.notes_5.apk");

        waitFor(() -> shadowOf(DownloadTestSupport.app()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(DownloadTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("com.vshare.market.fileprovider", installer.getData().getAuthority());
        assertEquals(new File(apk.filePath).getName(), installer.getData().getLastPathSegment());
        assertArrayEquals(fetch("http://download.example/files/com.vsdemo.notes_5.apk"),
                Files.readAllBytes(new File(apk.filePath).toPath()));
        assertEquals(5, DownloadState.getState(apk.downloadState));
    }

    @Test
    public void aFinishedXapkIsUnpackedAndItsApkHandedToTheSystemInstaller() throws Exception {
        VSListData<VSCommonItem> apps = new VSListData.Builder().setItemClass(VSCommonItem.class).build();
        apps.parse(new String(fetch("http://api.store.example/api/rank/list/?group=app&pagesize=100"), "UTF-8"));
        VSCommonItem bundle = apps.list.stream().filter(a -> a.download_url.endsWith(".xapk")).findFirst().get();
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        CommonRankItem row = CommonRankItem.create(screen.get(), new ViewHelper.ItemClickListener());
        row.bindData(bundle);
        row.setTags(bundle);
        row.downloadButton.performClick();
        final DownloadItem xapk = DownloadManager2.getInstance().getDownload(bundle.objid);

        waitFor(() -> shadowOf(DownloadTestSupport.app()).peekNextStartedActivity() != null);

        File unpacked = new File(Environment.getExternalStorageDirectory(), bundle.objid + ".apk");
        assertArrayEquals(fetch(bundle.download_url.replace(".xapk", ".apk")), Files.readAllBytes(unpacked.toPath()));
        Intent installer = shadowOf(DownloadTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(unpacked.getName(), installer.getData().getLastPathSegment());
        assertEquals(7, DownloadState.getState(xapk.downloadState));
        screen.pause().stop().destroy();
    }

    private static View rowOf(ActivityController<DownloadActivity> screen, String title) {
        DownloadTestSupport.idle();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.titleName);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aFinishedWallpaperTappedOnTheDownloadScreenIsSetAsTheWallpaper() throws Exception {
        download("w_lake", "Mountain Lake", 1, 0, "http://download.example/wallpapers/w_lake.png");
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        try {
            rowOf(screen, screen.get().getString(R.string.dock_wallPaper)).findViewById(R.id.download_item_id).performClick();
            waitFor(() -> WallpaperManagerShadow.bitmap != null);
            waitFor(() -> screen.get().getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));

        } finally {
            screen.pause().stop().destroy();
        }
    }
}
