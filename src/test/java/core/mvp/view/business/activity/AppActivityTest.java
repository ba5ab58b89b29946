package core.mvp.view.business.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.vshare.market.R;

import core.mvp.view.base.BaseRecyclerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** The app screen shows its tabs and the store's apps in the tab it opens on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AppActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsTabsAndTheStoresApps() throws Exception {
        List<String> titles = new ArrayList<>();
        JSONArray apps = Screens.catalog().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if ("app".equals(apps.getJSONObject(i).getString("group"))) titles.add(apps.getJSONObject(i).getString("title"));
        }

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertNotNull("no tab title shown",
                Screens.waitForText(activity, Arrays.asList(activity.getResources().getStringArray(R.array.app))));
        assertNotNull("no app shown", Screens.waitForText(activity, titles));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrollingTheRankTabToTheEndAtPhoneSizeLoadsTheNextPage() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.getViewPager().setCurrentItem(0, false);
        RecyclerView rank = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseRecyclerFragment && ((BaseRecyclerFragment) f).getPresenter() == activity.getPresenter(0)) rank = ((BaseRecyclerFragment) f).getRecyclerView();
        }
        assertTrue(Screens.scrollToEndAsksForPage2(rank, "/api/rank/list"));
    }
}
