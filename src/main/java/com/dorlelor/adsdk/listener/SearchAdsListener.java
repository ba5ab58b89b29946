package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.SearchAds;

import java.util.List;

public interface SearchAdsListener {
    void onAdLoaded(List<SearchAds> ads);

    void onAdError(String error);
}
