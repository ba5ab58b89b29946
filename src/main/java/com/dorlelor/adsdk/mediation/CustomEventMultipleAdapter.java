/*
 * Loads a batch of native ads by trying custom event networks in list order until one returns a
 * list. loadMultipleNatives parses the "slotId#className" entry at index, creates the class
 * through CustomEventFactory, posts a 10-second timeout and asks the network for adCount ads. The
 * network answers through CustomEventMultipleListener. Failures advance the waterfall through
 * loadNextOrFail, and the MultipleListener receives the ad list, clicks or the final error. After
 * a successful load, the same network is used for reloads and for registering ad views.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CustomEventMultipleAdapter implements CustomEventMultiple.CustomEventMultipleListener{
    /**
     * Logger tag
     */
    static final String LOG_TAG = CustomEventMultipleAdapter.class.getSimpleName();

    /**
     * Android context
     */
    Context context;

    private int index = 0;

    /**
     * The instance of CustomEventMultiple
     */
    private CustomEventMultiple customEventMultiple;

    /**
     * Created in the constructor with the no-argument Handler constructor, so timeouts run on the
     * Looper of the constructing thread.
     */
    private MultipleAdapterHandler handler;
    private final Runnable timeoutTask = new MultipleTimeoutTask(this);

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
     * listener of multiple native ad events
     */
    private MultipleListener listener;
    /**
     * count of ad
     */
    private int adCount;
    /**
     * current slot id
     */
    String slotId;

    public CustomEventMultipleAdapter(Context context, List<String> classNames, List<Integer> priorities, Map<String, Map<String, String>> serverParams, int adCount, MultipleListener listener) {
        this.context = context;
        this.classNames = classNames;
        this.priorities = priorities;
        this.serverParams = serverParams;
        this.listener = listener;
        this.adCount = adCount;
        handler =new MultipleAdapterHandler(this);
    }

    @Override
    public void onMultipleLoaded(List<BaseNativeAd> adList) {
        // On success, the timeout is removed and "ads_ready" is reported before the list reaches
        // the listener.
        if (listener != null) {
            cancelTimeout();
            ReportUtils.reportEvents(context, slotId, "ads_ready", null);
            listener.onAdLoaded(adList);
        }
    }

    @Override
    public void onMultipleFailed(String error) {
        // Sends one "ads_error" for the current slot, removes the timeout and moves to the next
        // network.
        ReportUtils.reportEvents(context, slotId, "ads_error", error);
        cancelTimeout();
        loadNextOrFail(error);
    }

    @Override
    public void onMultipleClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void loadMultipleNatives() {
        try {
            // For example, "s2#a.C" gives slot "s2" and class "a.C". A malformed entry throws, and
            // the catch below treats it like a failed network.
            String[] classWithSlotId = classNames.get(index).split("#");
            String classname = classWithSlotId[1];
            slotId = classWithSlotId[0];
            int priority = priorities.get(index);
            LogUtils.i(LOG_TAG, " start loading " + classname);
            customEventMultiple = CustomEventFactory.createMultipleNativesInstance(classname);
            // Posted before the network's load call, so a callback during that call can cancel it.
            handler.postDelayed(timeoutTask, 10000);
            // adCount is passed unchanged to whichever network is current. Its parameters come
            // from the key built from priority plus class name.
            customEventMultiple.loadMultipleAds(context, serverParams.get(priority + classname), adCount, this);
        } catch (Exception e) {
            LogUtils.i(LOG_TAG, "Load Multiple Natives ad exception: " + e.getMessage());
            // Removes a timeout that may already be posted, then advances. An empty list reaches
            // this point on the first call and ends with onAdError.
            cancelTimeout();
            loadNextOrFail("can't find the classname you have added");
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    /**
     * Restarts the 10-second timeout and asks the current network to load again. index is
     * unchanged, so a failure after this continues the waterfall from the current entry. Does
     * nothing before the first load.
     */
    public void reLoadNative() {
        if (customEventMultiple != null) {
            handler.postDelayed(timeoutTask,10000);
            customEventMultiple.reLoad();
        }
    }

    /**
     * Every registration reports one "ads_display", so registering three ads sends three events.
     */
    public void registerNativeView(final BaseNativeAd baseNativeAd, final View view) {
        if (customEventMultiple != null) {
            customEventMultiple.registerAdView(baseNativeAd, view);
            ReportUtils.reportEvents(context, slotId, "ads_display", null);
        }
    }

    public void unregisterNativeView(final BaseNativeAd baseNativeAd, final View view) {
        if (customEventMultiple != null) {
            customEventMultiple.unregisterAdView(baseNativeAd, view);
        }
    }

    /**
     * Removes a pending timeout before releasing the network, so it cannot fire for a destroyed
     * network. Does nothing before the first load.
     */
    public void destroy() {
        if (customEventMultiple != null) {
            cancelTimeout();
            customEventMultiple.destroy();
        }
    }

    private boolean isExhausted(){
        return index>=classNames.size();
    }

    /**
     * For example, with entries A and B: A fails, index becomes 1, A is destroyed and B loads. B
     * fails, index becomes 2, and the listener gets B's error.
     */
    final void loadNextOrFail(String errorMessage) {
        index++;
        if (isExhausted()){
            if (listener != null) {
                listener.onAdError(errorMessage);
            }
        }else {
            destroy();
            loadMultipleNatives();
        }
    }

    private void cancelTimeout() {
        LogUtils.i(LOG_TAG, " cancel time out");
        handler.removeCallbacks(timeoutTask);
    }

    private static class MultipleAdapterHandler extends Handler {
        private final WeakReference<CustomEventMultipleAdapter> adapterRef;

        public MultipleAdapterHandler(CustomEventMultipleAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
