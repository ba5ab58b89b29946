package com.dorlelor.adsdk.listener;

import android.view.View;

public interface BannerListener {
    void onAdLoaded(View view);

    void onAdError(String error);

    void onAdClicked();
}
