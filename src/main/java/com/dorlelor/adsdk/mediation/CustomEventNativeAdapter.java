/*
 * Loads one native ad by trying a configured list of custom-event classes in order. loadNative
 * builds the event for the entry at currentIndex, arms a 10-second timeout and passes itself in as
 * the callback listener. onNativeFailed and any exception caught while loading call tryNextOrFail,
 * which advances the index and either destroys the current event and loads the next one, or
 * reports the error once the list is used up. Success, errors and clicks go to the NativeListener.
 * Display, ready and error events are reported against the current entry's network name.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Load Native Ad from Custom Event Native
 */
public class CustomEventNativeAdapter implements CustomEventNative.CustomEventNativeListener {

    /**
     * Logger tag.
     */
    static final String LOG_TAG = LogUtils.makeLogTag(CustomEventNativeAdapter.class);

    private NativeListener listener;
    private CustomEventNative customEvent;
    /**
     * Entries have the form network#class, and sourceIds is read at the same index, so both lists
     * must line up entry for entry.
     */
    private List<String> classNames;
    private List<Integer> sourceIds;
    /**
     * Keyed by the source id followed directly by the class name, e.g. source 3 with class a.b.C
     * gives key 3a.b.C.
     */
    private Map<String, Map<String, String>> paramsMap;
    /**
     * Position in the list of entries; it only ever increases, so an entry that failed is not
     * tried again by this adapter.
     */
    private int currentIndex = 0;
    /**
     * Created with the no-argument Handler constructor, so the adapter must be built on a thread
     * that has a Looper, and the timeout runs on that thread.
     */
    private final AdapterHandler timeoutHandler = new AdapterHandler(this);
    /**
     * A single shared instance, so removeCallbacks in cancelTimeout matches what postDelayed
     * scheduled.
     */
    private final Runnable timeoutRunnable = new TimeoutRunnable(this);
    String networkName;
    Context context;

    public CustomEventNativeAdapter(Context context, List<String> classNames,
                                    List<Integer> sourceIds,
                                    Map<String, Map<String, String>> paramsMap,
                                    NativeListener listener) {
        this.context = context;
        this.listener = listener;
        this.classNames = classNames;
        this.sourceIds = sourceIds;
        this.paramsMap = paramsMap;
    }


    /**
     * Handler used to post the timeout callback
     */
    private static class AdapterHandler extends Handler {
        private final WeakReference<CustomEventNativeAdapter> adapterRef;

        public AdapterHandler(CustomEventNativeAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    }


    /**
     * Load Native Ad content
     */
    public void loadNative() {
        try {
            // For an entry such as Net#com.x.Event, index 0 is the network name and index 1 the
            // class; an entry without # throws here and is handled as a failure by the catch
            // block.
            String[] networkAndClass = classNames.get(currentIndex).split("#");
            String eventClass = networkAndClass[1];
            networkName = networkAndClass[0];
            int sourceId = sourceIds.get(currentIndex);
            LogUtils.i(LOG_TAG, " start loading " + eventClass);
            customEvent = CustomEventFactory.createNativeInstance(eventClass);
            // The timeout is armed before the load call so that a failure callback made
            // synchronously inside loadNative can still cancel it.
            timeoutHandler.postDelayed(timeoutRunnable, 10000l);
            customEvent.loadNative(context, paramsMap.get(sourceId + eventClass), this);
        } catch (Exception e) {
            // Cancelled before moving on, so this entry's timer does not fire during the next one;
            // the exception reaches the handler only after the retry chain returns.
            cancelTimeout();
            tryNextOrFail("can't find the classname you have added");
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    /**
     * Register view to receive click and impression
     */
    public void registerNativeView(View view) {
        try {
            // Throws if no event was ever created; the display event is reported only when
            // registering succeeds.
            customEvent.registerNativeView(view);
            ReportUtils.reportEvents(context, networkName, "ads_display", null);
        } catch (Exception e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    /**
     * Reload Native Ad content
     */
    public void reLoadNative() {
        try {
            // Re-arms the same 10-second timeout around a reload of the current event; with no
            // event created yet, the call throws and is treated like a load failure.
            timeoutHandler.postDelayed(timeoutRunnable, 10000l);
            customEvent.reLoad();
        } catch (Exception e) {
            cancelTimeout();
            tryNextOrFail("can't find the classname you have added");
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    /**
     * Unregister the view
     */
    public void unregisterNativeView() {
        try {
            customEvent.unregisterNativeView();
        } catch (Exception e) {
            // A failure to unregister is also treated like a load failure and moves to the next
            // entry.
            tryNextOrFail("can't find the classname you have added");
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    /**
     * Cancel the timeout and destroy the current custom event
     */
    public void destroy() {
        // Does nothing before the first load; the event reference is kept after destroy.
        if (null != customEvent) {
            cancelTimeout();
            customEvent.destroy();
        }
    }


    /**
     * Whether all configured adapters have been tried
     *
     * @return true : no adapter left
     */
    private boolean hasNoMoreAdapters() {
        return currentIndex >= classNames.size();
    }

    /**
     * Try next adapter if any, otherwise report the error
     */
    final void tryNextOrFail(String errorMsg) {
        // Advances before checking. With two entries, a failure at index 1 makes it 2, which
        // equals the size, so the error is reported; at index 0 it becomes 1 and entry 1 is
        // loaded. With a null listener the final error is dropped.
        currentIndex++;
        if (hasNoMoreAdapters()) {
            if (null != listener) {
                listener.onAdError(errorMsg);
            }
        } else {
            // The current event is destroyed before the next one replaces it in customEvent.
            destroy();
            loadNative();
        }
    }

    /**
     * Cancel timeout check
     */
    private void cancelTimeout() {
        LogUtils.i(LOG_TAG, " cancel time out");
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onNativeLoaded(BaseNativeAd ad) {
        LogUtils.i(LOG_TAG, " Load Native ad successfully");
        ReportUtils.reportEvents(context, networkName, "ads_ready", null);
        // The timeout is cancelled only when a listener is set.
        if (null != listener) {
            cancelTimeout();
            listener.onAdLoaded(ad);
        }
    }

    @Override
    public void onNativeFailed(String msg) {
        LogUtils.i(LOG_TAG, "Load Native ad failed :" + msg);
        ReportUtils.reportEvents(context, networkName, "ads_error", msg);
        // Cancels before tryNextOrFail, which may arm the timeout again for the next entry.
        cancelTimeout();
        tryNextOrFail(msg);
    }

    @Override
    public void onNativeClicked() {
        LogUtils.i(LOG_TAG, "Native ad Clicked ");
        if (null != listener) {
            listener.onAdClicked();
        }
    }

}
