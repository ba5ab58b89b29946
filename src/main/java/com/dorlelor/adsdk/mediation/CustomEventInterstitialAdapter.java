/*
 * Loads an interstitial by trying custom event networks in list order and can later show the one
 * that loaded. loadInterstitial parses the "slotId#className" entry at index, creates the class
 * through CustomEventFactory, posts a 10-second timeout task and starts the network. The network
 * calls back through CustomEventInterstitialListener. A failure or exception advances the
 * waterfall through loadNextOrFail, and the InterstitialListener hears about success, clicks,
 * closing or the final error. Once a network is loaded, showInterstitial and isAdReady act on the
 * current customEventInterstitial, so they only make sense after a successful load.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CustomEventInterstitialAdapter implements CustomEventInterstitial.CustomEventInterstitialListener {

    /**
     * a list to store the name of CustomEvent
     */
    private List<String> classNames;

    /**
     * Holds the priority for the classNames entry at the same index. Together with the class name
     * it forms the serverParams key.
     */
    private List<Integer> priorities;

    /**
     * a map to store the server parameters
     */
    private Map<String, Map<String, String>> serverParams;

    /**
     * Android Context
     */
    Context context;
    /**
     * The instance of CustomEventInterstitial
     */
    private CustomEventInterstitial customEventInterstitial;

    /**
     * Logger tag
     */
    static final String LOG_TAG = LogUtils.makeLogTag(CustomEventInterstitialAdapter.class);

    /**
     * Current waterfall position. It is never reset, so each adapter instance walks its list once.
     */
    private int index = 0;

    /**
     * Built with the no-argument Handler constructor, so the timeout runs on the Looper of the
     * thread that created the adapter.
     */
    private final InterstitialAdapterHandler handler = new InterstitialAdapterHandler(this);
    private final Runnable timeoutTask = new InterstitialTimeoutTask(this);

    /**
     * listener of interstitial ad events
     */
    private InterstitialListener listener;

    /**
     * current slot id
     */
    String slotId;

    public CustomEventInterstitialAdapter(Context context, List<String> classNames, List<Integer> priorities, Map<String, Map<String, String>> serverParams, InterstitialListener listener) {
        this.context = context;
        this.classNames = classNames;
        this.priorities = priorities;
        this.serverParams = serverParams;
        this.listener = listener;
    }

    /**
     * Becomes true as soon as index moves past the last entry. For example, three entries are
     * exhausted at index 3.
     */
    private boolean isExhausted() {
        return index >= classNames.size();
    }

    /**
     * Advances first, then either gives up or retries. With entries A and B, a failure of A
     * destroys A and loads B, and a failure of B sends B's error to onAdError.
     */
    final void loadNextOrFail(String errorMessage) {
        index++;
        if (isExhausted()) {
            if (listener != null) {
                listener.onAdError(errorMessage);
            }
        } else {
            destroy();
            loadInterstitial();
        }
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    public void loadInterstitial() {
        try {
            // Splits "slotId#className" into slot and class. An entry without "#" throws, and the
            // catch below moves on to the next entry.
            String[] classWithSlotId = classNames.get(index).split("#");
            String classname = classWithSlotId[1];
            slotId = classWithSlotId[0];
            int priority = priorities.get(index);
            LogUtils.i(LOG_TAG, "start loading " + classname);
            /**
             * use the factory to create object
             */
            customEventInterstitial = CustomEventFactory.createInterstitialInstance(classname);
            // The timeout is posted before the network's load call, so a callback fired during
            // that call can already cancel it.
            handler.postDelayed(timeoutTask, 10000);
            // The serverParams key is the priority followed by the class name, for example 1 and
            // "a.B" give "1a.B". A missing key yields null.
            customEventInterstitial.loadInterstitial(context, serverParams.get(priority + classname), this);

        } catch (Exception e) {
            // Removes a timeout that may already be pending before advancing. An empty classNames
            // list reaches this point on the first call and ends with onAdError.
            cancelTimeout();
            loadNextOrFail("can't find the classname you have added");
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    /**
     * Does nothing until a network has been created. "ads_display" is reported only when
     * showInterstitial returns without throwing, and exceptions from either call are logged rather
     * than rethrown.
     */
    public void showInterstitial() {
        if (customEventInterstitial != null) {
            try {
                LogUtils.i(LOG_TAG, " show Interstitial ");
                customEventInterstitial.showInterstitial();
                ReportUtils.reportEvents(context, slotId, "ads_display", null);
            } catch (Exception e) {
                ExceptionHandlerFactory.createExceptionHandler().handleException(e);
            }
        }
    }

    /**
     * False before any load. After a failover it reflects the newest network, because
     * customEventInterstitial is replaced on each attempt.
     */
    public boolean isAdReady() {
        return customEventInterstitial != null && customEventInterstitial.isAdReady();
    }

    /**
     * Safe to call before any load, since it acts only on an existing network. It also removes a
     * pending timeout.
     */
    public void destroy() {
        if (customEventInterstitial != null) {
            LogUtils.i(LOG_TAG, LOG_TAG + " destroy ");
            cancelTimeout();
            customEventInterstitial.destroy();
        }
    }

    @Override
    public void onInterstitialLoaded() {
        LogUtils.i(LOG_TAG, " Load Interstitial ad successfully");
        // The "ads_ready" event carries the slot of the network that loaded and is sent before the
        // listener is notified.
        ReportUtils.reportEvents(context, slotId, "ads_ready", null);
        if (listener != null) {
            cancelTimeout();
            listener.onAdLoaded();
        }
    }

    @Override
    public void onInterstitialFailed(String error) {
        LogUtils.i(LOG_TAG, "Load Interstitial ad failed : " + error);
        // Reports one "ads_error" for the failing slot, then removes the timeout before the
        // waterfall advances.
        ReportUtils.reportEvents(context, slotId, "ads_error", error);
        cancelTimeout();
        loadNextOrFail(error);
    }

    @Override
    public void onInterstitialDisplayed() {
        // Only logged here. Nothing is forwarded to the InterstitialListener.
        LogUtils.i(LOG_TAG, "Interstitial ad Displayed");
    }

    @Override
    public void onInterstitialClosed() {
        LogUtils.i(LOG_TAG, "Interstitial ad Closed");
        // Closing is forwarded to the listener only when one was given.
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onInterstitialClicked() {
        LogUtils.i(LOG_TAG, "Interstitial ad Clicked");
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    private static class InterstitialAdapterHandler extends Handler {
        private final WeakReference<CustomEventInterstitialAdapter> adapterRef;

        public InterstitialAdapterHandler(CustomEventInterstitialAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
