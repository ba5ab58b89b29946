package core.mvp.view.business.activity;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** The wallpaper screen opens its tabs with the store's wallpaper categories and wallpapers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WallpaperActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsTheStoresWallpapers() throws Exception {
        JSONObject catalog = Screens.catalog();
        List<String> titles = new ArrayList<>();
        JSONArray categories = catalog.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if ("wallpaper".equals(categories.getJSONObject(i).getString("group"))) {
                titles.add(categories.getJSONObject(i).getString("title"));
            }
        }
        JSONArray wallpapers = catalog.getJSONArray("wallpapers");
        for (int i = 0; i < wallpapers.length(); i++) titles.add(wallpapers.getJSONObject(i).getString("title"));

        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();

        assertNotNull("no wallpaper category or wallpaper shown", Screens.waitForText(activity, titles));
    }
}
