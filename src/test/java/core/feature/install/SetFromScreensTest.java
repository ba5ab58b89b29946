package core.feature.install;

import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.DownloadTestSupport;
import core.feature.download.item.DownloadState;
import core.mvp.view.business.activity.RingtoneActivity;
import core.mvp.view.business.activity.WallpaperDetailActivityV5;
import core.mvp.viewhelper.ActivityDispatcher;
import core.service.DownloadHandleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubs.host.MediaStoreProvider;
import stubs.host.WallpaperManagerShadow;

/** A wallpaper's detail screen and a ringtone row download the file, and a tap on the finished button sets it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SetFromScreensTest {

    private ServiceController<DownloadHandleService> service;

    @Before
    public void setUp() throws Exception {
        service = DownloadTestSupport.setUpDownloads();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.tearDownDownloads(service);
    }

    /** Taps the button, waits for the download to finish, and taps it again. */
    private static void downloadAndTap(String objid, View button) throws Exception {
        button.performClick();
        waitFor(() -> DownloadManager2.getInstance().getDownload(objid) != null
                && DownloadState.getState(DownloadManager2.getInstance().getDownload(objid).downloadState) == 5);
        button.performClick();
    }

    @Test
    public void theWallpaperDetailScreenSetsTheWallpaper() throws Exception {
        WallpaperManagerShadow.bitmap = null;
        VSCommonItem item = new VSCommonItem();
        item.objid = "w_lake";
        item.title = "Mountain Lake";
        item.download_url = "http://download.example/wallpapers/w_lake.png";
        ActivityDispatcher.dispatchAction(108, DownloadTestSupport.app(), item, null);
        Intent started = shadowOf(DownloadTestSupport.app()).getNextStartedActivity();
        ActivityController<WallpaperDetailActivityV5> screen = Robolectric.buildActivity(WallpaperDetailActivityV5.class, started).setup();
        try {
            downloadAndTap(item.objid, screen.get().findViewById(R.id.download_item_id));
            waitFor(() -> WallpaperManagerShadow.bitmap != null);
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aRingtoneRowSetsTheDefaultRingtone() throws Exception {
        ActivityController<RingtoneActivity> screen = Robolectric.buildActivity(RingtoneActivity.class).setup();
        try {
            View row = rowShowing(screen.get(), "Sunrise");
            downloadAndTap("r_sunrise", row.findViewById(R.id.download_item_id));
            waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(DownloadTestSupport.app(), RingtoneManager.TYPE_RINGTONE) != null);
            ContentValues tone = MediaStoreProvider.rows.get(RingtoneManager.getActualDefaultRingtoneUri(DownloadTestSupport.app(), RingtoneManager.TYPE_RINGTONE));
            assertTrue(tone.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
            assertTrue(tone.getAsString(MediaStore.MediaColumns.DATA).endsWith("r_sunrise"));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    private static View rowShowing(Activity activity, String title) throws Exception {
        View[] row = new View[1];
        waitFor(() -> {
            for (RecyclerView list : lists(activity.getWindow().getDecorView())) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.titleTextView);
                    if (name != null && title.equals(name.getText().toString())) row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static java.util.List<RecyclerView> lists(View view) {
        java.util.List<RecyclerView> found = new java.util.ArrayList<>();
        if (view instanceof RecyclerView) found.add((RecyclerView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) found.addAll(lists(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
