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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** A search opens its results on the apps tab, with the apps the store finds for the keyword. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchResultActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsTheAppsFoundForTheKeyword() throws Exception {
        List<String> titles = new ArrayList<>();
        JSONArray apps = Screens.catalog().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            String title = apps.getJSONObject(i).getString("title");
            if (title.toLowerCase().contains("chat")) titles.add(title);
        }

        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class,
                SearchResultActivity.createIntent(RuntimeEnvironment.getApplication(), "chat")).setup().get();

        assertNotNull("no app found for the keyword shown", Screens.waitForText(activity, titles));
    }
}
