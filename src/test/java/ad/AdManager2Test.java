package ad;

import static ad.AdTestSupport.await;
import static ad.AdTestSupport.find;
import static ad.AdTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import ad.mediation.SmattoBannerAd;
import ad.sdk.AdManager2;
import ad.sdk.api.AdConfig2;
import ad.sdk.view.FullAdView;

import com.smaato.soma.BannerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;

import stubs.ads.AdServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdManager2Test {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdManager2 manager = AdManager2.getInstance();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void release() {
        manager.release();
    }

    @Test
    public void aChannelShowsTheStandInsAdOnceLoaded() throws Exception {
        manager.release();
        assertNull(manager.getAdView(context, 1));
        await(() -> manager.isAvailable(context, 1));

        View view = manager.getAdView(context, 1);
        assertTrue(view instanceof FullAdView);
        assertEquals(Arrays.asList("Puzzle Garden", "Relaxing tile puzzles, a new level every day."), texts(view));
        ImageView icon = find(view, ImageView.class);
        await(() -> icon.getDrawable() != null);
        assertFalse(AdServer.hits("/adsdk/config").isEmpty());
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path().equals("/icon/ad_ps1.png")));
    }

    @Test
    public void aChannelGoesOnToItsNextSourceWhenTheBannerNetworkHasNoAd() throws Exception {
        manager.release();
        // ad space 5 has no banner in the stand-in's data: the native source takes over
        assertNull(manager.getAdView(context, 5));
        await(() -> manager.isAvailable(context, 5));
        View cover = manager.getAdView(context, 5);
        assertTrue(cover instanceof ImageView);
        assertFalse(AdServer.hits("/adsdk/banner").isEmpty());

        // ad space 7 has one: the download page's banner
        assertNull(manager.createBanner(context, 7));
        await(() -> manager.isAvailable(context, 7));
        View banner = manager.createBanner(context, 7);
        ImageView image = find(find(banner, BannerView.class), ImageView.class);
        assertNotNull(image);
        assertEquals("Quick VPN", image.getContentDescription());
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // a channel no slot is configured for stays empty
        assertNull(manager.getAdView(context, 99));
        assertFalse(manager.isAvailable(context, 99));
    }

    @Test
    public void theShownBannerKeepsItsAdWhileTheNextOneLoads() throws Exception {
        SmattoBannerAd source = new SmattoBannerAd(new AdConfig2("0", "7", 1));
        source.load(context, new LinkedList<>());
        await(source::hasCachedAd);
        View shown = source.getView();
        source.doLoad(context, new LinkedList<>());
        assertEquals("Quick VPN", find(shown, ImageView.class).getContentDescription());
        source.destroy();
    }
}
