package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.vshare.market.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** The home screen's icon row, title bar and drawer entries open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeEntriesTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Object[][] entries = {
                {R.id.gameIcon, GameActivity.class}, {R.id.appIcon, AppActivity.class},
                {R.id.wallPaperIcon, WallpaperActivity.class}, {R.id.ringtoneIcon, RingtoneActivity.class},
                {R.id.searchIcon, SearchActivity.class}, {R.id.downloadButton, DownloadActivity.class},
                {R.id.drawer_update_line, UpdateActivity.class}, {R.id.drawer_apkmanager_line, ApkManagerActivity.class},
                {R.id.drawer_uninstall_line, UninstallActivity.class}, {R.id.drawer_bottom_about_line, AboutActivity.class},
                {R.id.drawer_bottom_ads_line, AdvertisingActivity.class}, {R.id.drawer_bottom_feedback_line, FeedbackActivity.class},
                {R.id.drawer_bottom_setting_line, SettingActivity.class}, {R.id.speedup_img, CleanActivity.class},
        };
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("About", ((TextView) home.findViewById(R.id.drawer_bottom_about_line).findViewById(R.id.nav_item_title)).getText().toString());
        Application app = RuntimeEnvironment.getApplication();
        for (Object[] entry : entries) {
            while (shadowOf(app).getNextStartedActivity() != null) {
                // what the home screen started on its own
            }
            home.findViewById((Integer) entry[0]).performClick();
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull("nothing started for " + home.getResources().getResourceEntryName((Integer) entry[0]), started);
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }
    }
}
