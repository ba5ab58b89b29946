package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.mvp.base.BasePresenter;
import core.mvp.viewhelper.ActivityDispatcher;
import core.preference.VSPref;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * A wallpaper category lists its wallpapers; a wallpaper's detail and full-screen views show it
 * screen-wide; the wallpaper screen asks once for a home-screen shortcut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WallpaperScreensTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aCategoryListsItsWallpapers() throws Exception {
        JSONObject catalog = Screens.catalog();
        JSONArray wallpapers = catalog.getJSONArray("wallpapers");
        VSCommonItem item = new VSCommonItem();
        item.categoryId = wallpapers.getJSONObject(0).getString("category");
        item.title = "Category";
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < wallpapers.length(); i++) {
            if (item.categoryId.equals(wallpapers.getJSONObject(i).getString("category"))) expected.add(wallpapers.getJSONObject(i).getString("title"));
        }
        Application app = RuntimeEnvironment.getApplication();
        ActivityDispatcher.dispatchAction(114, app, item, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        WallpaperCategoryDetailActivity screen = Robolectric.buildActivity(WallpaperCategoryDetailActivity.class, started).setup().get();

        List<String> listed = new ArrayList<>();
        for (int i = 0; i < 100 && listed.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            VSListData<?> data = (VSListData<?>) ((BasePresenter<?>) screen.getPresenter(0)).getModel().getModel();
            if (data != null && data.list != null) for (Object it : data.list) listed.add(((VSCommonItem) it).title);
        }
        assertEquals(expected, listed);
    }

    @Test
    public void theDetailAndFullScreenViewsShowThePictureScreenWide() {
        Application app = RuntimeEnvironment.getApplication();
        VSCommonItem item = new VSCommonItem();
        item.objid = "w_lake";
        ActivityDispatcher.dispatchAction(108, app, item, null);
        Activity detail = Robolectric.buildActivity(WallpaperDetailActivityV5.class, shadowOf(app).getNextStartedActivity()).setup().get();
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        View picture = detail.findViewById(R.id.detail_picture);
        assertEquals(screenWidth, picture.getWidth());
        assertTrue(picture.getHeight() > 1);
        ImageView collect = (ImageView) detail.findViewById(R.id.collect);
        assertNotNull(collect.getDrawable());
        assertTrue(collect.isShown() && collect.getWidth() > 0 && collect.getHeight() > 0);

        picture.performClick();
        Activity full = Robolectric.buildActivity(WallpaperDetailFullScreenActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View fullPicture = full.findViewById(R.id.pic_detail_fullscreen);
        assertEquals(screenWidth, fullPicture.getWidth());
        assertTrue(fullPicture.getHeight() > 1);
    }

    @Test
    public void theShortcutTheStoreTurnedOnIsAskedForOnce() {
        Application app = RuntimeEnvironment.getApplication();
        VSPref.set(app, VSPref.WALLPAPER_SHORT_CUT, 1);

        Activity first = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        Robolectric.buildActivity(WallpaperActivity.class).setup();

        List<Intent> asked = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) asked.add(sent);
        }
        assertEquals(1, asked.size());
        Intent opens = asked.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WallpaperActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(String.valueOf(first.getTitle()), String.valueOf(asked.get(0).getCharSequenceExtra(Intent.EXTRA_SHORTCUT_NAME)));
        assertTrue(!VSPref.getBoolean(app, VSPref.WALLPAPER_SHORT_CUT));
    }
}
