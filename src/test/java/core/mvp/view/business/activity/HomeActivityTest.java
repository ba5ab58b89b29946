package core.mvp.view.business.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vshare.market.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The launcher starts from the manifest and shows the home feed it loads from the stand-in store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void showsTheHomeFeedFromTheStore() throws Exception {
        Set<String> titles = new HashSet<>();
        JSONArray apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")),
                StandardCharsets.UTF_8)).getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            titles.add(apps.getJSONObject(i).getString("title"));
        }

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.common_layout_recycleview);
        assertNotNull(list);

        String shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            shown = findText(list, titles);
        }
        assertTrue("no catalog app title among the home rows", shown != null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrollingToTheEndAtPhoneSizeLoadsTheNextPage() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.common_layout_recycleview);
        assertTrue(Screens.scrollToEndAsksForPage2(list, "/api/bestselect/new"));
    }

    @Test
    public void aLowMemorySignalPostsTheCleanNotice() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.onLowMemory();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(69633));
    }

    private static String findText(View view, Set<String> texts) {
        if (view instanceof TextView && texts.contains(((TextView) view).getText().toString())) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String found = findText(group.getChildAt(i), texts);
                if (found != null) return found;
            }
        }
        return null;
    }
}
