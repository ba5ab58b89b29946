package core.mvp.view.business.activity;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** The drawer's events page lists the store's events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AdvertisingActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsTheStoresEvents() throws Exception {
        List<String> titles = new ArrayList<>();
        JSONArray events = Screens.catalog().getJSONArray("events");
        for (int i = 0; i < events.length(); i++) titles.add(events.getJSONObject(i).getString("title"));

        AdvertisingActivity activity = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();

        assertNotNull("no event shown", Screens.waitForText(activity, titles));
    }
}
