package com.dorlelor.adsdk;

import static ad.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyrevo.adsdk.view.CloseView;
import com.cyrevo.adsdk.view.CoverImageView;
import com.cyrevo.adsdk.view.OpenView;

import com.dorlelor.adsdk.config.AdConfig;
import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.listener.SearchAdsListener;
import com.dorlelor.adsdk.mediation.CustomEventBannerAdapter;
import com.dorlelor.adsdk.mediation.CustomEventInterstitialAdapter;
import com.dorlelor.adsdk.mediation.CustomEventMultipleAdapter;
import com.dorlelor.adsdk.mediation.CustomEventNativeAdapter;
import com.dorlelor.adsdk.mediation.PingStartMultiple;
import com.dorlelor.adsdk.mediation.PingStartSearch;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.model.SearchAds;
import com.dorlelor.adsdk.service.OptimizeService;
import com.dorlelor.adsdk.utils.RedirectHelper;
import com.lordador.log.LogUtils2;
import com.lordador.log.c_2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.ads.AdServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void initializeSdkSavesTheIdsSchedulesTheServiceAndReportsTheApps() throws Exception {
        AdConfig.setReportTime(context, 0);
        PingStartSDK.initializeSdk(context, "pub-7");

        assertEquals("pub-7", PingStartConfig.getPublisherId(context));
        assertFalse(AdConfig.getUserAgent(context).isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(3 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(OptimizeService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        await(() -> AdServer.hits("/adsdk/report/apps").stream().anyMatch(h -> "pub-7".equals(h.body().get("publisher_id"))));
        assertTrue(AdServer.hits("/adsdk/report/apps").get(0).body().get("apps").contains(context.getPackageName()));

        assertThrows(IllegalArgumentException.class, () -> PingStartSDK.initializeSdk(context, ""));
    }

    @Test
    public void multipleLoadsTheSlotsAdsOrReportsTheNetworksError() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        MultipleListener listener = new MultipleListener() {
            @Override
            public void onAdLoaded(List<BaseNativeAd> ads) {
                answer.set(ads);
            }

            @Override
            public void onAdError(String error) {
                answer.set(error);
            }

            @Override
            public void onAdClicked() {
                answer.set("clicked");
            }
        };
        PingStartMultiple multiple = new PingStartMultiple(context, "YOUR_APP_ID", "1", 2);
        multiple.setListener(listener);
        multiple.loadAd();
        await(() -> answer.get() != null);
        @SuppressWarnings("unchecked")
        List<BaseNativeAd> ads = (List<BaseNativeAd>) answer.get();
        assertEquals(Arrays.asList("Puzzle Garden", "Trail Runner"), Arrays.asList(ads.get(0).getTitle(), ads.get(1).getTitle()));
        View view = new View(context);
        multiple.registerNativeView(ads.get(1), view);
        view.performClick();
        assertEquals("clicked", answer.get());
        // the network opens the ad's link and the ad server counts the click
        assertEquals("http://ads.example/adsdk/page?keyword=Trail+Runner", shadowOf(context).getNextStartedActivity().getDataString());
        await(() -> AdServer.hits("/adsdk/track").stream().anyMatch(h -> "ps2".equals(h.query().get("id"))));

        answer.set(null);
        PingStartMultiple empty = new PingStartMultiple(context, "YOUR_APP_ID", "nofill", 2);
        empty.setListener(listener);
        empty.loadAd();
        await(() -> answer.get() != null);
        assertEquals("no fill", answer.get());

        answer.set(null);
        new PingStartMultiple(context, "YOUR_APP_ID", "no-such-slot", 2).setListener(listener);
        await(() -> answer.get() != null);
        assertEquals("no network for this slot", answer.get());
    }

    @Test
    public void searchAdsLoadTrackAndOpenTheirPage() throws Exception {
        AtomicReference<List<SearchAds>> loaded = new AtomicReference<>();
        PingStartSearch search = new PingStartSearch(context, "YOUR_APP_ID", "search");
        search.setAdListener(new SearchAdsListener() {
            @Override
            public void onAdLoaded(List<SearchAds> ads) {
                loaded.set(ads);
            }

            @Override
            public void onAdError(String error) {
            }
        });
        search.loadAd();
        await(() -> loaded.get() != null);
        List<SearchAds> ads = loaded.get();
        assertEquals("Music Player", ads.get(0).getTitle());

        AdServer.clearHits();
        search.registerSearchAdsImpression(context, ads.get(0));
        await(() -> !AdServer.hits("/adsdk/track").isEmpty());
        assertEquals("impression", AdServer.hits("/adsdk/track").get(0).query().get("action"));

        // an ad without a url opens the result page of its keyword, one with a url opens the url
        View view = new View(context);
        search.registerSearchAdsClickListener(context, view, ads.get(0));
        view.performClick();
        Intent byKeyword = shadowOf(context).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), byKeyword.getComponent().getClassName());
        assertEquals("music", byKeyword.getStringExtra("keyword"));
        await(() -> AdServer.hits("/adsdk/track").stream().anyMatch(h -> "click".equals(h.query().get("action"))));
        ads.get(1).click(context);
        assertEquals("http://ads.example/adsdk/page?keyword=weather", shadowOf(context).getNextStartedActivity().getStringExtra("url"));

        SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class, byKeyword).setup().get();
        android.webkit.WebView webView = (android.webkit.WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://ads.example/adsdk/page?keyword=music", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void nativeAdManagerGoesOnToTheNextNetworkWhenOneHasNoFill() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        AdManager manager = new AdManager(context, "YOUR_APP_ID", "YOUR_SLOT_ID");
        manager.setListener(new NativeListener() {
            @Override
            public void onAdLoaded(BaseNativeAd ad) {
                answer.set(ad);
            }

            @Override
            public void onAdError(String error) {
                answer.set(error);
            }

            @Override
            public void onAdClicked() {
                answer.set("clicked");
            }
        });
        manager.loadAd();
        await(() -> answer.get() != null);
        BaseNativeAd ad = (BaseNativeAd) answer.get();
        assertEquals("Puzzle Garden", ad.getTitle());
        assertTrue(AdServer.hits("/adsdk/ads").stream().anyMatch(h -> "NoFill".equals(h.query().get("network"))));

        ImageView cover = new ImageView(context);
        cover.setLayoutParams(new ViewGroup.LayoutParams(320, 240));
        ad.displayCoverImage(context, cover);
        await(() -> cover.getDrawable() != null);
        manager.registerNativeAdViewListener(cover);
        cover.performClick();
        assertEquals("clicked", answer.get());
    }

    @Test
    public void adaptersTimeOutAndFallThroughToTheNextNetwork() throws Exception {
        AtomicReference<Object> banner = new AtomicReference<>();
        List<String> classes = Arrays.asList("Gone#no.such.Event", "Quiet#" + SilentEvents.Banner.class.getName(),
                "PingStart#stubs.ads.network.BannerEvent");
        CustomEventBannerAdapter bannerAdapter = new CustomEventBannerAdapter(context, classes, Arrays.asList(1, 2, 3),
                params("3stubs.ads.network.BannerEvent", "PingStart", "1"), new BannerListener() {
            @Override
            public void onAdLoaded(View view) {
                banner.set(view);
            }

            @Override
            public void onAdError(String error) {
                banner.set(error);
            }

            @Override
            public void onAdClicked() {
            }
        });
        bannerAdapter.loadBanner();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(banner.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> banner.get() != null);
        assertEquals("Puzzle Garden", ((View) banner.get()).getContentDescription());

        List<String> events = new ArrayList<>();
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CustomEventInterstitialAdapter interstitial = new CustomEventInterstitialAdapter(activity,
                Arrays.asList("NoFill#stubs.ads.network.InterstitialEvent", "PingStart#stubs.ads.network.InterstitialEvent"),
                Arrays.asList(1, 2), params("2stubs.ads.network.InterstitialEvent", "PingStart", "1",
                "1stubs.ads.network.InterstitialEvent", "NoFill", "1"), new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdError(String error) {
                events.add(error);
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }
        });
        interstitial.loadInterstitial();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(interstitial.isAdReady());
        interstitial.showInterstitial();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "closed"), events);

        AtomicReference<Object> nativeAnswer = new AtomicReference<>();
        CustomEventNativeAdapter nativeAdapter = new CustomEventNativeAdapter(context,
                Arrays.asList("Quiet#" + SilentEvents.Native.class.getName(), "NoFill#stubs.ads.network.NativeEvent"),
                Arrays.asList(1, 2), params("2stubs.ads.network.NativeEvent", "NoFill", "1"), new NativeListener() {
            @Override
            public void onAdLoaded(BaseNativeAd ad) {
                nativeAnswer.set(ad);
            }

            @Override
            public void onAdError(String error) {
                nativeAnswer.set(error);
            }

            @Override
            public void onAdClicked() {
            }
        });
        nativeAdapter.loadNative();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> nativeAnswer.get() != null);
        assertEquals("no fill", nativeAnswer.get());

        AtomicReference<Object> multipleAnswer = new AtomicReference<>();
        new CustomEventMultipleAdapter(context,
                Arrays.asList("NoFill#stubs.ads.network.MultipleEvent", "PingStart#stubs.ads.network.MultipleEvent"),
                Arrays.asList(1, 2), params("1stubs.ads.network.MultipleEvent", "NoFill", "1",
                "2stubs.ads.network.MultipleEvent", "PingStart", "1"), 2, new MultipleListener() {
            @Override
            public void onAdLoaded(List<BaseNativeAd> ads) {
                multipleAnswer.set(ads.get(0).getTitle());
            }

            @Override
            public void onAdError(String error) {
                multipleAnswer.set(error);
            }

            @Override
            public void onAdClicked() {
            }
        }).loadMultipleNatives();
        await(() -> multipleAnswer.get() != null);
        assertEquals("Puzzle Garden", multipleAnswer.get());
    }

    @Test
    public void redirectEndsByItsTimeoutWhenNoMarketPageIsReached() {
        List<Integer> tags = new ArrayList<>();
        RedirectHelper.getInstance().startRedirect(null, "http://ads.example/adsdk/page?keyword=x", (tag, url) -> tags.add(tag), 5000);
        RedirectHelper.getInstance().startRedirect(context, "http://ads.example/adsdk/page?keyword=x", (tag, url) -> tags.add(tag), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(RedirectHelper.NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_TIMEOUT), tags);
    }

    @Test
    public void sdkViewsDrawAndPassTheirClicksOn() {
        List<String> clicks = new ArrayList<>();
        OpenView open = new OpenView(context, null);
        open.setText("Open");
        open.setOnClickListener(() -> clicks.add("open"));
        ((Button) open.getChildAt(0)).performClick();
        assertEquals(Arrays.asList("open"), clicks);

        CloseView close = new CloseView(context, null, 0);
        close.layout(0, 0, 90, 90);
        close.draw(new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)));

        CoverImageView cover = new CoverImageView(context, null);
        assertEquals(View.GONE, cover.getChildAt(0).getVisibility());
        assertTrue(cover.getChildAt(1) instanceof ImageView);
    }

    @Test
    public void logUtils2TagsEachMessageWithItsCaller() {
        List<String> lines = new ArrayList<>();
        LogUtils2.printer = new LogUtils2.Printer() {
            @Override
            public void debug(String tag, String message) {
                lines.add(tag + " " + message);
            }

            @Override
            public void errorWithThrowable(String tag, String message, Throwable throwable) {
                lines.add(tag + " " + message + " " + throwable.getMessage());
            }

            @Override
            public void warn(String tag, Throwable throwable) {
            }

            @Override
            public void error(String tag, String message) {
                lines.add(tag + " " + message);
            }
        };
        try {
            LogUtils2.debug("hello");
            c_2.a("failed", new IllegalStateException("boom"));
            LogUtils2.errorEnabled = false;
            LogUtils2.error("hidden");
        } finally {
            LogUtils2.printer = null;
            LogUtils2.errorEnabled = true;
        }
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("SdkEntryTest\\.logUtils2TagsEachMessageWithItsCaller\\(L:\\d+\\) hello"));
        assertTrue(lines.get(1), lines.get(1).matches("SdkEntryTest\\.logUtils2TagsEachMessageWithItsCaller\\(L:\\d+\\) failed boom"));
    }

    private static Map<String, Map<String, String>> params(String... keyNetworkPlacement) {
        Map<String, Map<String, String>> map = new HashMap<>();
        for (int i = 0; i + 2 < keyNetworkPlacement.length; i += 3) {
            Map<String, String> p = new HashMap<>();
            p.put("network", keyNetworkPlacement[i + 1]);
            p.put("placement", keyNetworkPlacement[i + 2]);
            map.put(keyNetworkPlacement[i], p);
        }
        return map;
    }
}
