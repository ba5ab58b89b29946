package core.mvp.view.business.activity;

import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import core.data.UpdateItem;
import core.feature.download.DownloadManager2;
import core.feature.download.DownloadTestSupport;
import core.service.DownloadHandleService;
import core.viewV2.UpdateItemView;
import core.viewV2.UpdateNormalView;

import com.vshare.market.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StubServer;

/**
 * Job "updates": UpdateActivity posts the installed apps to the upgrade endpoint, lists the ones
 * the stand-in finds older than its catalog, UpdateDataHandler gathers them under the "update
 * all" row, and that row queues them all and opens the download screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private ServiceController<DownloadHandleService> service;

    @Before
    public void setUp() throws Exception {
        service = DownloadTestSupport.setUpDownloads();
        install("com.vsdemo.notes", 10, "1.0");
        install("com.vsdemo.calendar", 30, "3.0");
        install("com.vsdemo.mail", 88, "8.8");
    }

    @After
    public void tearDown() {
        DownloadTestSupport.tearDownDownloads(service);
    }

    private static void install(String packageName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(DownloadTestSupport.app().getPackageManager()).installPackage(info);
    }

    private static <T extends View> List<T> rows(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(rows(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void listsTheOlderInstalledAppsAndUpdatesThemAllAtOnce() throws Exception {
        StubServer.clearRecorded();
        ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class).setup();
        try {
            final View root = screen.get().getWindow().getDecorView();
            waitFor(() -> rows(root, UpdateNormalView.class).size() == 2);
            RecyclerView list = rows(root, RecyclerView.class).get(0);
            list.scrollToPosition(2);
            waitFor(() -> !rows(root, UpdateItemView.class).isEmpty());

            String posted = StubServer.posted("/api/upgradenew/list").get(0).param("apps_info");
            assertTrue(posted, posted.contains("\"appid\":\"com.vsdemo.calendar\""));
            UpdateItemView updateAll = rows(root, UpdateItemView.class).get(0);
            UpdateItem group = (UpdateItem) updateAll.getTag(R.id.tag_info);
            assertEquals(2, group.updateList.size());
            assertEquals(203, group.jump_css);

            updateAll.performClick();

            assertNotNull(DownloadManager2.getInstance().getDownload("com.vsdemo.notes"));
            assertNotNull(DownloadManager2.getInstance().getDownload("com.vsdemo.calendar"));
            Intent next = shadowOf(DownloadTestSupport.app()).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
