package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;

import java.util.Collections;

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
 * An app's detail screen shows its header from the intent and its developer from the store; a
 * screenshot tapped there opens the full-screen pager at that picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AppGameDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Opens the first catalog app's detail screen and waits for its developer row. */
    private static AppGameDetailActivity openDetail(JSONObject app) throws Exception {
        VSCommonItem item = new VSCommonItem();
        item.objid = app.getString("appid");
        item.title = app.getString("title");
        Intent intent = AppGameDetailActivity.buildIntent(RuntimeEnvironment.getApplication(),
                AppGameDetailActivity.buildArgs(item, null));
        AppGameDetailActivity activity = Robolectric.buildActivity(AppGameDetailActivity.class, intent).setup().get();
        String developer = activity.getString(R.string.app_info_developer, app.getString("developer"));
        assertEquals(developer, Screens.waitForText(activity, Collections.singleton(developer)));
        return activity;
    }

    @Test
    public void showsTheAppFromTheStore() throws Exception {
        JSONObject app = Screens.catalog().getJSONArray("apps").getJSONObject(0);
        AppGameDetailActivity activity = openDetail(app);
        assertEquals(app.getString("title"), Screens.waitForText(activity, Collections.singleton(app.getString("title"))));
    }

    @Test
    public void aTappedScreenshotOpensThePager() throws Exception {
        AppGameDetailActivity detail = openDetail(Screens.catalog().getJSONArray("apps").getJSONObject(0));
        RecyclerView rows = detail.findViewById(R.id.common_layout_recycleview);
        ImageView shot = null;
        for (int i = 0; i < 20 && shot == null; i++) {
            rows.scrollBy(0, 400);
            ShadowLooper.idleMainLooper();
            shot = screenshot(rows, 1);
        }
        assertNotNull("no screenshot shown", shot);
        VSCommonItem strip = (VSCommonItem) shot.getTag(R.id.tag_info);
        shot.performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("extra_screenshot_index", -1));
        ScreenShotActivity pager = Robolectric.buildActivity(ScreenShotActivity.class, started).setup().get();
        assertEquals(strip.items.length, pager.indicators.length);
    }

    /** The screenshot image of the given index in the detail screen's screenshot strip. */
    private static ImageView screenshot(View view, int index) {
        Object tag = view.getTag(R.id.tag_info);
        if (view instanceof ImageView && view.getId() == index && tag instanceof VSCommonItem && ((VSCommonItem) tag).css == 2011) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = screenshot(((ViewGroup) view).getChildAt(i), index);
                if (found != null) return found;
            }
        }
        return null;
    }
}
