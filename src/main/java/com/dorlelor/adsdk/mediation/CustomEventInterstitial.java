package com.dorlelor.adsdk.mediation;

import android.content.Context;

import java.util.Map;

/**
 * A network's interstitial, named by class in the mediation config and made by CustomEventFactory.
 */
public interface CustomEventInterstitial {
    void loadInterstitial(Context context, Map<String, String> serverParams, CustomEventInterstitialListener listener);

    void showInterstitial();

    boolean isAdReady();

    void destroy();

    interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(String error);

        void onInterstitialDisplayed();

        void onInterstitialClosed();

        void onInterstitialClicked();
    }
}
