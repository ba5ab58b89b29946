package com.dorlelor.adsdk.listener;

public interface InterstitialListener {
    void onAdLoaded();

    void onAdError(String error);

    void onAdClosed();

    void onAdClicked();
}
