package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.List;

public interface MultipleListener {
    void onAdLoaded(List<BaseNativeAd> ads);

    void onAdError(String error);

    void onAdClicked();
}
