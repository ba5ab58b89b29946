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
import android.widget.ImageView;

import ad.sdk.AdManager2;
import ad.sdk.view.CompactAdView;
import ad.sdk.view.DescAdView;

import com.smaato.soma.BannerView;
import com.vshare.market.R;

import core.adsV5.AdContainer;
import core.adsV5.ZAdView;
import core.data.base.VSCommonItem;
import core.mvp.view.business.activity.AdvertisingActivity;
import core.mvp.view.business.activity.CleanApkDialogActivity;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.view.business.activity.EventVideoDetailActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.mvp.view.business.activity.SearchActivity;
import core.mvp.view.business.activity.SearchResultActivity;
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
        RecyclerView feed = home.get().findViewById(R.id.common_layout_recycleview);
        assertEquals(Arrays.asList("Puzzle Garden", "Relaxing tile puzzles, a new level every day."),
                texts(scrollTo(feed, AdContainer.class)));
        assertEquals("Harbor Hotels", find(scrollTo(feed, BannerView.class), ImageView.class).getContentDescription());

        // the events page's second medium rectangle (channel 5; channel 4's ad went to the feed)
        await(() -> manager.isAvailable(context, 5));
        AdvertisingActivity events = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        await(() -> events.findViewById(R.id.layout_ad_container) != null);
        // the search results' ad row
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                SearchResultActivity.createIntent(context, "chat")).setup().get();
        await(() -> find(results.getWindow().getDecorView(), CompactAdView.class) != null);
        assertEquals(Arrays.asList("Puzzle Garden"), texts(find(results.getWindow().getDecorView(), CompactAdView.class)));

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
    public void aSlotWithoutAnAdStaysEmptyAndItsScreenStillShows() throws Exception {
        manager.release();
        VSCommonItem event = new VSCommonItem();
        event.jump_css_value = "e_racer_video";
        Intent video = EventVideoDetailActivity.buildIntent(context, EventVideoDetailActivity.buildArguments(event));
        View page = Robolectric.buildActivity(EventVideoDetailActivity.class, video).setup().get().getWindow().getDecorView();
        await(() -> texts(page).contains("Turbo Streets: first look"));
        assertNull(find(page, DescAdView.class));

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().visible().get();
        RecyclerView downloadList = find(downloads.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(downloadList);
        assertNull(find(downloadList, BannerView.class));
    }

    /** Scrolls the list down row by row until a row shows a view of the type. */
    private static <T extends View> T scrollTo(RecyclerView list, Class<T> type) throws InterruptedException {
        for (int row = 0; row < 30; row++) {
            final int next = row;
            await(() -> list.getAdapter().getItemCount() > next);
            list.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idle();
            T view = find(list, type);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the list");
    }
}
