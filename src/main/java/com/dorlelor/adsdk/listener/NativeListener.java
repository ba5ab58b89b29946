package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.BaseNativeAd;

public interface NativeListener {
    void onAdLoaded(BaseNativeAd ad);

    void onAdError(String error);

    void onAdClicked();
}
