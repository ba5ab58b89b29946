/*
 * Loads a banner by walking a waterfall of custom event networks in list order until one succeeds.
 * Each classNames entry has the form "slotId#className". loadBanner creates the class through
 * CustomEventFactory, posts a 10-second timeout task and starts the network, which answers through
 * the CustomEventBannerListener callbacks. A failure or an exception moves index forward through
 * loadNextOrFail, which destroys the current network and tries the next one. Once the list is used
 * up, it reports the last error to the BannerListener. index, customEventBanner and slotId
 * describe the current attempt and are shared by all these steps.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CustomEventBannerAdapter implements CustomEventBanner.CustomEventBannerListener{
    /**
     * Logger tag
     */
    static final String LOG_TAG = LogUtils.makeLogTag(CustomEventBannerAdapter.class);

    /**
     * Android context
     */
    Context context;

    /**
     * Position of the current attempt in both classNames and priorities. It only ever grows.
     */
    private int index = 0;

    /**
     * The instance of CustomEventBanner
     */
    private CustomEventBanner customEventBanner;

    /**
     * Built with the no-argument Handler constructor, so the timeout runs on the Looper of the
     * thread that constructs the adapter.
     */
    private final BannerAdapterHandler handler = new BannerAdapterHandler(this);
    private final Runnable timeoutTask = new BannerTimeoutTask(this);

    /**
     * a list to store the name of CustomEvent
     */
    private List<String> classNames;

    /**
     * a list to store the priority of each CustomEvent
     */
    private List<Integer> priorities;

    /**
     * a map to store the server parameters
     */
    private Map<String, Map<String, String>> serverParams;

    /**
     * listener of banner ad events
     */
    private BannerListener listener;
    /**
     * current slot id
     */
    String slotId;

    public CustomEventBannerAdapter(Context context, List<String> classNames, List<Integer> priorities, Map<String, Map<String, String>> serverParams, BannerListener listener) {
        this.context = context;
        this.classNames = classNames;
        this.priorities = priorities;
        this.serverParams = serverParams;
        this.listener = listener;
    }

    public void loadBanner() {
        try {
            // For example, "s1#a.B" gives slot "s1" and class "a.B". An entry without "#" throws
            // ArrayIndexOutOfBoundsException here and is handled like any other load failure.
            String[] classWithSlotId = classNames.get(index).split("#");
            String classname = classWithSlotId[1];
            slotId = classWithSlotId[0];
            int priority = priorities.get(index);
            LogUtils.i(LOG_TAG, " start loading " + classname);

            /**
             * use the factory to create object
             */
            customEventBanner = CustomEventFactory.createBannerInstance(classname);
            // Posted before the network's load call, so a callback fired synchronously inside that
            // call can already remove it.
            handler.postDelayed(timeoutTask,10000);
            // Parameters are keyed by priority followed by class name. For example, priority 2 and
            // "a.B" look up "2a.B". A missing key passes null to the network.
            customEventBanner.loadBanner(context, serverParams.get(priority + classname), this);

        } catch (Exception e) {
            // The timeout may already be posted if the network's load call threw, so it is removed
            // before moving on. An empty classNames list also lands here on the first call: index
            // becomes 1 and the listener gets onAdError.
            cancelTimeout();
            loadNextOrFail("can't find the classname you have added");
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    private boolean isExhausted(){
        return index>=classNames.size();
    }

    /**
     * For example, with two entries that both fail: index goes from 0 to 1, the first network is
     * destroyed and the second loads. Its failure moves index to 2, and the listener receives that
     * second error message.
     */
    final void loadNextOrFail(String errorMessage) {
        index++;
        if (isExhausted()){
            if (listener != null) {
                listener.onAdError(errorMessage);
            }
        }else {
            destroy();
            loadBanner();
        }
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public void onBannerLoaded(View view) {
        LogUtils.i(LOG_TAG, "Load Banner ads Successfully");
        // The "ads_ready" event is tagged with the slot of the network that succeeded and is sent
        // before the listener is told.
        ReportUtils.reportEvents(context, slotId, "ads_ready", null);
        if (listener != null) {
            cancelTimeout();
            listener.onAdLoaded(view);
        }
    }

    @Override
    public void onBannerFailed(String error) {
        LogUtils.i(LOG_TAG, " Load Banner ads error " + error);
        // Each failing network produces exactly one "ads_error" event for its own slot before the
        // waterfall advances.
        ReportUtils.reportEvents(context, slotId, "ads_error", error);
        cancelTimeout();
        loadNextOrFail(error);
    }

    @Override
    public void onBannerClicked() {
        LogUtils.i(LOG_TAG, " Clicked Banner ads");
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * Does nothing before the first network has been created. Otherwise it also removes any
     * pending timeout, so it cannot fire for a destroyed network.
     */
    public void destroy() {
        if (customEventBanner != null) {
            LogUtils.i(LOG_TAG, " Banner ads have been destroyed ");
            cancelTimeout();
            customEventBanner.destroy();
        }
    }

    private static class BannerAdapterHandler extends Handler{
        private final WeakReference<CustomEventBannerAdapter> adapterRef;

        public BannerAdapterHandler(CustomEventBannerAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
