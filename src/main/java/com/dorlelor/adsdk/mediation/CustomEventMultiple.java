package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.List;
import java.util.Map;

/**
 * A network's batch of native ads, named by class in the mediation config and made by
 * CustomEventFactory.
 */
public interface CustomEventMultiple {
    void loadMultipleAds(Context context, Map<String, String> serverParams, int adCount, CustomEventMultipleListener listener);

    void registerAdView(BaseNativeAd ad, View view);

    void unregisterAdView(BaseNativeAd ad, View view);

    void reLoad();

    void destroy();

    interface CustomEventMultipleListener {
        void onMultipleLoaded(List<BaseNativeAd> ads);

        void onMultipleFailed(String error);

        void onMultipleClicked();
    }
}
