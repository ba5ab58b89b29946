package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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

import stubs.server.StubServer;

/** An app's detail screen shows its header from the intent and its developer from the store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AppGameDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsTheAppFromTheStore() throws Exception {
        JSONObject app = Screens.catalog().getJSONArray("apps").getJSONObject(0);
        VSCommonItem item = new VSCommonItem();
        item.objid = app.getString("appid");
        item.title = app.getString("title");
        Intent intent = AppGameDetailActivity.buildIntent(RuntimeEnvironment.getApplication(),
                AppGameDetailActivity.buildArgs(item, null));
        AppGameDetailActivity activity = Robolectric.buildActivity(AppGameDetailActivity.class, intent).setup().get();

        assertEquals(app.getString("title"), Screens.waitForText(activity, Collections.singleton(app.getString("title"))));
        String developer = activity.getString(R.string.app_info_developer, app.getString("developer"));
        assertEquals(developer, Screens.waitForText(activity, Collections.singleton(developer)));
    }
}
