package core.mvp.view.business.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vshare.market.R;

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

/** A keyword typed and searched opens its results on the apps tab, with the apps the store finds for it. */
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

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createIntent(RuntimeEnvironment.getApplication(), null, null)).setup().get();
        EditText box = (EditText) search.findViewById(R.id.searchEditText);
        box.setText("chat");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        assertNotNull("no app found for the keyword shown", Screens.waitForText(activity, titles));
    }
}
