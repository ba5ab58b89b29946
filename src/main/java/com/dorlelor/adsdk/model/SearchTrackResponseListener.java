package com.dorlelor.adsdk.model;

import com.android.volley.Response;
import com.dorlelor.adsdk.utils.LogUtils;

/**
 * Answer of a search ad's tracking request; nothing is read from it.
 */
class SearchTrackResponseListener implements Response.Listener<String> {
    private static final String LOG_TAG = LogUtils.makeLogTag(SearchAds.class);
    private final SearchAds searchAds;

    SearchTrackResponseListener(SearchAds searchAds) {
        this.searchAds = searchAds;
    }

    @Override
    public void onResponse(String response) {
        LogUtils.d(LOG_TAG, "tracked " + searchAds.getTitle());
    }
}
