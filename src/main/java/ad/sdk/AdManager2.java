package ad.sdk;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.dorlelor.adsdk.PingStartSDK;

import ad.mediation.PingStarMultiAd;
import ad.mediation.SmattoBannerAd;
import ad.sdk.api.AdConfig2;
import ad.sdk.api.AdListener;
import ad.sdk.api.AdSource;
import ad.sdk.util.TaskRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The app's ad slots. Each channel (the slot number the screens ask for) has a list of ad sources
 * tried in order: a load starts with the first and, when one fails, goes on to the next. A slot
 * takes the first view a source has and gets null when none has one; taking the last cached ad
 * starts the next load.
 */
public class AdManager2 implements AdListener {
    private static final String TAG = "AdManager2";

    // Placeholder ids, to be replaced by the ones the ad networks give this app.
    private static final String PINGSTART_APP_ID = "YOUR_APP_ID";
    private static final String SMAATO_PUBLISHER_ID = "0";

    // {channel, delay in ms} loaded when the app starts.
    private static final int[][] PRELOAD = {{3, 10}, {6, 10}, {1, 100}, {0, 3000}, {5, 5000}, {4, 5100}};

    private static AdManager2 instance;

    private Context context;
    private boolean sdkStarted;
    private final SparseArray<List<AdSource>> channels = new SparseArray<>();

    protected AdManager2() {
    }

    public static synchronized AdManager2 getInstance() {
        if (instance == null) {
            instance = new AdManager2();
        }
        return instance;
    }

    /**
     * Starts the ad SDK and loads the channels of the start screens.
     */
    public void init(Context c) {
        start(c);
        for (int[] preload : PRELOAD) {
            preload(preload[0], preload[1]);
        }
    }

    /**
     * Starts the ad SDK and loads one channel.
     */
    public void init(Context c, int channel) {
        start(c);
        preload(channel, 0);
    }

    private void start(Context c) {
        context = c.getApplicationContext();
        if (!sdkStarted) {
            sdkStarted = true;
            PingStartSDK.initializeSdk(context, PINGSTART_APP_ID);
        }
    }

    public void preload(final int channel, int delayMs) {
        TaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                load(channel);
            }
        }, delayMs);
    }

    public View getAdView(Context c, int channel) {
        context = c.getApplicationContext();
        View view = null;
        for (AdSource source : getSources(channel)) {
            view = source.getView();
            if (view != null) {
                break;
            }
        }
        if (!hasCachedAd(channel)) {
            preload(channel, 0);
        }
        return view;
    }

    public View createBanner(Context c, int channel) {
        return getAdView(c, channel);
    }

    /**
     * Whether the channel has an ad waiting; when not, a load is started.
     */
    public boolean isAvailable(Context c, int channel) {
        context = c.getApplicationContext();
        boolean available = hasCachedAd(channel);
        if (!available) {
            preload(channel, 0);
        }
        return available;
    }

    public synchronized void release() {
        for (int i = 0; i < channels.size(); i++) {
            for (AdSource source : channels.valueAt(i)) {
                source.destroy();
            }
        }
        channels.clear();
    }

    private boolean hasCachedAd(int channel) {
        for (AdSource source : getSources(channel)) {
            if (source.hasCachedAd()) {
                return true;
            }
        }
        return false;
    }

    private void load(int channel) {
        Queue<AdSource> queue = new LinkedList<>(getSources(channel));
        AdSource first = queue.poll();
        if (first != null && context != null) {
            first.load(context, queue);
        }
    }

    private synchronized List<AdSource> getSources(int channel) {
        List<AdSource> sources = channels.get(channel);
        if (sources == null) {
            sources = createSources(channel);
            for (AdSource source : sources) {
                source.setListener(this);
            }
            channels.put(channel, sources);
        }
        return sources;
    }

    /**
     * The sources of each channel, by what its slot shows. Native ad sizes: 0 cover image, 1 card,
     * 2 one-line row, 3 row with description; banner sizes: 0 medium rectangle, 1 banner.
     */
    private static List<AdSource> createSources(int channel) {
        String placeId = String.valueOf(channel);
        List<AdSource> sources = new ArrayList<>();
        switch (channel) {
            case 4: // home feed, medium rectangle
            case 5:
                sources.add(new SmattoBannerAd(new AdConfig2(SMAATO_PUBLISHER_ID, placeId, 0)));
                sources.add(new PingStarMultiAd(new AdConfig2(PINGSTART_APP_ID, placeId, 0)));
                break;
            case 7: // download list banner
                sources.add(new SmattoBannerAd(new AdConfig2(SMAATO_PUBLISHER_ID, placeId, 1)));
                sources.add(new PingStarMultiAd(new AdConfig2(PINGSTART_APP_ID, placeId, 2)));
                break;
            case 1: // home feed card
            case 2: // search screen
                sources.add(new PingStarMultiAd(new AdConfig2(PINGSTART_APP_ID, placeId, 1)));
                break;
            case 6: // search results
                sources.add(new PingStarMultiAd(new AdConfig2(PINGSTART_APP_ID, placeId, 2)));
                break;
            case 8: // cleaner results
            case 9:
            case 10:
            case 11: // evaluation pages
            case 12:
                sources.add(new PingStarMultiAd(new AdConfig2(PINGSTART_APP_ID, placeId, 3)));
                break;
            default:
                break;
        }
        return sources;
    }

    @Override
    public void onAdLoaded(AdSource source) {
        Log.d(TAG, "onAdLoaded: " + source);
    }

    /**
     * Goes on to the next source of the channel.
     */
    @Override
    public void onAdError(AdSource source, String message, Queue<AdSource> failLoadQueue) {
        Log.d(TAG, "onAdError: " + source + ", " + message);
        AdSource next = failLoadQueue == null ? null : failLoadQueue.poll();
        if (next != null) {
            next.load(context, failLoadQueue);
        }
    }

    @Override
    public void onAdClicked(AdSource source) {
        Log.d(TAG, "onAdClicked: " + source);
    }
}
