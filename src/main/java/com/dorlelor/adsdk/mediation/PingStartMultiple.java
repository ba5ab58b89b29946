/*
 * Loads several native ads for one slot once its mediation config has arrived. The constructor
 * stores the slot id and starts the config load. A loadAd call made before the config arrives is
 * remembered in loadRequested and carried out by onConfigChanged. The first real load builds a
 * CustomEventMultipleAdapter from the config lists. Later load, reload, register and unregister
 * calls go to that same adapter until destroy clears it.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.utils.AdConfigHelper;
import com.dorlelor.adsdk.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class PingStartMultiple implements AdConfigHelper.OnConfigChangedListener {
    private static final String TAG = PingStartMultiple.class.getSimpleName();
    private Context context;
    private AdConfigHelper configHelper;
    /**
     * configLoaded and loadRequested must both be true before anything loads, so the config may
     * arrive either before or after loadAd.
     */
    private boolean configLoaded;
    private boolean loadRequested;
    private List<String> classNames;
    private List<Integer> sourceIds;
    private Map<String, Map<String, String>> paramsMap;
    private int adCount;
    /**
     * Created once on the first load; later config changes do not reach an existing adapter.
     */
    private CustomEventMultipleAdapter adapter;
    private MultipleListener listener;

    public PingStartMultiple(Context context, String appId, String slotId, int adCount) {
        this.context = context;
        this.adCount = adCount;
        PingStartConfig.setSlotId(context, slotId);
        configHelper = new AdConfigHelper();
        configHelper.setOnConfigChangedListener(this);
        configHelper.loadAdConfig(context, appId, slotId);
    }

    /**
     * An empty or null class list leaves the previous lists in place but marks the config as not
     * loaded, so later loadAd calls do nothing, and reports the error.
     */
    @Override
    public void onConfigChanged(List<String> classNames, List<Integer> sourceIds, Map<String, Map<String, String>> paramsMap) {
        if (classNames != null && !classNames.isEmpty()) {
            this.classNames = classNames;
            this.sourceIds = sourceIds;
            this.paramsMap = paramsMap;
            configLoaded = true;
            // Passes the current flag back in, so a load starts now only if loadAd was already
            // called.
            tryLoadAd(loadRequested);
        } else {
            configLoaded = false;
            onConfigError("no network for this slot");
        }
    }

    @Override
    public void onConfigError(String errorMsg) {
        // With no listener the error is only logged and no error event is reported.
        if (null != listener) {
            listener.onAdError(errorMsg);
            ReportUtils.reportEvents(context, "Mediation Config", "ads_error", errorMsg);
        } else {
            Log.d("PingStart", "MultipleNatives listener not instantiated. Please load MultipleNatives again.");
        }
    }

    /**
     * The adapter receives the listener when it is created, so this must be set before the first
     * load that builds it; later calls do not reach an existing adapter.
     */
    public void setListener(MultipleListener pingStartListener) {
        this.listener = pingStartListener;
    }

    public void loadAd() {
        tryLoadAd(true);
    }

    private void tryLoadAd(boolean requested) {
        try {
            loadRequested = requested;
            if (configLoaded && loadRequested) {
                LogUtils.i(TAG, "start loadAd ");
                if (adapter == null) {
                    adapter = new CustomEventMultipleAdapter(context, classNames, sourceIds, paramsMap, adCount, listener);
                }
                adapter.loadMultipleNatives();
            }
        } catch (Exception e) {
            // Any exception from building or starting the adapter becomes a single error sent to
            // the listener.
            if (null != listener) {
                listener.onAdError("can't find the adapter you have added");
            } else {
                Log.d("PingStart", "MultipleNatives listener not instantiated. Please load MultipleNatives again.");
            }
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    public void registerNativeView(BaseNativeAd baseNativeAd, View view) {
        if (null != adapter) {
            adapter.registerNativeView(baseNativeAd, view);
        }
    }

    public void unregisterNativeView(BaseNativeAd baseNativeAd, View view) {
        if (null != adapter) {
            adapter.unregisterNativeView(baseNativeAd, view);
        }
    }

    /**
     * Does nothing until a load has created the adapter.
     */
    public void reLoadAd() {
        if (null != adapter) {
            adapter.reLoadNative();
        }
    }

    public void destroy() {
        if (null != adapter) {
            // Clearing the adapter means a later loadAd builds a fresh one if the config is still
            // marked loaded.
            adapter.destroy();
            adapter = null;
        }
        if (null != configHelper) {
            configHelper = null;
        }
    }
}
