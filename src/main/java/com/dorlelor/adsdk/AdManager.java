package com.dorlelor.adsdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.mediation.CustomEventNativeAdapter;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.utils.AdConfigHelper;
import com.dorlelor.adsdk.utils.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * Loads one native ad for a slot: fetches the slot's mediation config, then lets
 * CustomEventNativeAdapter try the networks in order.
 */
public class AdManager implements AdConfigHelper.OnConfigChangedListener {
    private static final String TAG = AdManager.class.getSimpleName();
    private Context context;
    private boolean configLoaded;
    private boolean loadRequested;
    private List<String> classNames;
    private List<Integer> sourceIds;
    private Map<String, Map<String, String>> paramsMap;
    private CustomEventNativeAdapter adapter;
    private NativeListener listener;

    public AdManager(Context context, String appId, String slotId) {
        this.context = context;
        PingStartConfig.setSlotId(context, slotId);
        AdConfigHelper configHelper = new AdConfigHelper();
        configHelper.setOnConfigChangedListener(this);
        configHelper.loadAdConfig(context, appId, slotId);
    }

    @Override
    public void onConfigChanged(List<String> classNames, List<Integer> sourceIds, Map<String, Map<String, String>> paramsMap) {
        if (classNames != null && !classNames.isEmpty()) {
            this.classNames = classNames;
            this.sourceIds = sourceIds;
            this.paramsMap = paramsMap;
            configLoaded = true;
            tryLoadAd(loadRequested);
        } else {
            configLoaded = false;
            onConfigError("no network for this slot");
        }
    }

    @Override
    public void onConfigError(String errorMsg) {
        if (null != listener) {
            listener.onAdError(errorMsg);
            ReportUtils.reportEvents(context, "Mediation Config", "ads_error", errorMsg);
        } else {
            Log.d("PingStart", "Native listener not instantiated. Please load Native again.");
        }
    }

    public void setListener(NativeListener listener) {
        this.listener = listener;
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
                    adapter = new CustomEventNativeAdapter(context, classNames, sourceIds, paramsMap, listener);
                }
                adapter.loadNative();
            }
        } catch (Exception e) {
            if (null != listener) {
                listener.onAdError("can't find the adapter you have added");
            }
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    /**
     * Hands the view showing the ad to the network, which counts the impression and takes the
     * clicks.
     */
    public void registerNativeAdViewListener(View view) {
        if (null != adapter) {
            adapter.registerNativeView(view);
        }
    }
}
