package ad;

import static ad.AdTestSupport.await;
import static ad.AdTestSupport.find;
import static ad.AdTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ad.sdk.AdManager2;

import com.smaato.soma.BannerView;

import core.adsV5.AdContainer;
import core.adsV5.ZAdView;
import core.mvp.view.business.activity.CleanApkDialogActivity;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.mvp.view.business.activity.SearchActivity;
import core.mvp.viewhelper.ViewHelper;
import core.preference.VSPref;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdManager2 manager = AdManager2.getInstance();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void theScreensAdSlotsShowTheStandInsAds() throws Exception {
        // the home screen starts the ad SDK and loads its channels; its feed's ad rows show them
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        await(() -> manager.isAvailable(context, 1) && manager.isAvailable(context, 4) && manager.isAvailable(context, 6));
        ViewGroup feed = home.get().findViewById(android.R.id.content);
        AdContainer card = (AdContainer) ViewHelper.createView(5005, feed, null);
        card.bind(null);
        assertEquals(Arrays.asList("Puzzle Garden", "Relaxing tile puzzles, a new level every day."), texts(card));
        View rectangle = ViewHelper.createView(5003, feed, null);
        assertEquals("Harbor Hotels", find(find(rectangle, BannerView.class), ImageView.class).getContentDescription());
        View searchRow = ViewHelper.createView(5020, feed, null);
        assertEquals(Arrays.asList("Puzzle Garden"), texts(searchRow));

        // the search screen's ad, once its channel has one
        Robolectric.buildActivity(SearchActivity.class).setup();
        await(() -> manager.isAvailable(context, 2));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ZAdView zAdView = find(search.getWindow().getDecorView(), ZAdView.class);
        assertEquals(View.VISIBLE, zAdView.getVisibility());
        assertEquals("Puzzle Garden", texts(zAdView).get(0));

        // the download page's banner row
        Robolectric.buildActivity(DownloadActivity.class).setup();
        await(() -> manager.isAvailable(context, 7));
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().visible().get();
        RecyclerView list = find(downloads.getWindow().getDecorView(), RecyclerView.class);
        await(() -> find(list, BannerView.class) != null);
        assertEquals("Quick VPN", find(find(list, BannerView.class), ImageView.class).getContentDescription());

        // the dialog after an install shows the cover of the native ad
        VSPref.set(context, "SHOW_DELAPK_DIALOG_NEXT", true);
        Intent intent = new Intent(context, CleanApkDialogActivity.class).putExtra("extra_pkg", context.getPackageName());
        CleanApkDialogActivity dialog = Robolectric.buildActivity(CleanApkDialogActivity.class, intent).setup().visible().get();
        ImageView cover = dialog.findViewById(com.vshare.market.R.id.ads_image);
        await(() -> cover.getDrawable() != null);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path().equals("/image/ad/ad_ps1_cover.png")));

        // leaving the home screen releases the ads
        home.pause().stop().destroy();
        assertNull(manager.getAdView(context, 1));
    }

    @Test
    public void aSlotWithoutAnAdStaysEmptyAndItsScreenStillShows() {
        manager.release();
        ViewGroup parent = new FrameLayout(context);
        AdContainer card = (AdContainer) ViewHelper.createView(5005, parent, null);
        card.bind(null);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.class, ViewHelper.createView(5021, parent, null).getClass());

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().visible().get();
        RecyclerView list = find(downloads.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(list);
        assertNull(find(list, BannerView.class));
    }
}
