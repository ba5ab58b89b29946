package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.ActivityDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** Screens the dispatcher opens from a list row or the drawer show what the store lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DispatchedScreensTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Dispatches the code from a screen, as a row or the drawer does, and builds the screen it starts. */
    private static Activity open(int code, VSCommonItem item) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityDispatcher.dispatchAction(code, Robolectric.buildActivity(Activity.class).setup().get(), item, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + code, started);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            return Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> appTitles(String field, String value) throws Exception {
        List<String> titles = new ArrayList<>();
        JSONArray apps = Screens.catalog().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (value.equals(apps.getJSONObject(i).getString(field))) titles.add(apps.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    @Test
    public void categoryDetailShowsItsThreeTabsAndTheCategorysApps() throws Exception {
        JSONObject category = Screens.catalog().getJSONArray("categories").getJSONObject(0);
        VSCommonItem item = new VSCommonItem();
        item.categoryId = category.getString("id");
        item.title = category.getString("title");

        Activity screen = open(112, item);

        assertEquals(CategoryDetailActivity.class, screen.getClass());
        String[] tabs = screen.getResources().getStringArray(R.array.category_type);
        assertEquals(3, tabs.length);
        assertNotNull("no tab title shown", Screens.waitForText(screen, Arrays.asList(tabs)));
        assertNotNull("no app of the category shown", Screens.waitForText(screen, appTitles("category", item.categoryId)));
    }

    @Test
    public void urlListShowsTheAppsAtItsPath() throws Exception {
        VSCommonItem item = new VSCommonItem();
        item.title = "Games";
        item.jump_css_value = "/api/rank/list/?group=game";

        Activity screen = open(113, item);

        assertEquals(UrlListActivity.class, screen.getClass());
        assertNotNull("no game shown", Screens.waitForText(screen, appTitles("group", "game")));
    }

    @Test
    public void webViewLoadsTheItemsPage() throws Exception {
        VSCommonItem item = new VSCommonItem();
        item.extra_value = "http://pages.example/news/1";

        Activity screen = open(106, item);

        WebView page = screen.findViewById(R.id.webview);
        assertEquals(item.extra_value, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void eventScreensShowTheEventsApp() throws Exception {
        JSONArray events = Screens.catalog().getJSONArray("events");
        int[][] codeAndEvent = {{504, 0}, {507, 1}, {505, 2}};
        Class<?>[] screens = {EventVideoDetailActivity.class, EventEvaluateH5Activity.class, EventEvaluateDetailActivity.class};
        for (int i = 0; i < screens.length; i++) {
            JSONObject event = events.getJSONObject(codeAndEvent[i][1]);
            VSCommonItem item = new VSCommonItem();
            item.jump_css_value = event.getString("id");
            item.title = event.getString("title");

            Activity screen = open(codeAndEvent[i][0], item);

            assertEquals(screens[i], screen.getClass());
            List<String> shown = appTitles("appid", event.getString("app"));
            shown.add(item.title);
            assertNotNull(item.jump_css_value + " nor its app shown", Screens.waitForText(screen, shown));
        }
    }

    @Test
    public void shareSendsTheItemsTitleAndLinkAndLeavesTheItemAsItWas() {
        VSCommonItem item = new VSCommonItem();
        item.title = "Quick Notes";
        item.download_url = "http://download.example/files/com.vsdemo.notes_12.apk";

        ActivityDispatcher.dispatchAction(301, Robolectric.buildActivity(Activity.class).setup().get(), item, null);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Quick Notes") && text.endsWith(" " + item.download_url));
        assertEquals("Quick Notes", item.title);
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() throws Exception {
        Activity screen = open(209, null);

        String version = screen.getString(R.string.app_info_version, "1.0");
        assertEquals(version, Screens.waitForText(screen, Collections.singleton(version)));
        String name = screen.getString(R.string.app_name);
        assertEquals(name, Screens.waitForText(screen, Collections.singleton(name)));
    }
}
