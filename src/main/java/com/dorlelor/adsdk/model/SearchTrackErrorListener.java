package com.dorlelor.adsdk.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.utils.LogUtils;

class SearchTrackErrorListener implements Response.ErrorListener {
    private static final String LOG_TAG = LogUtils.makeLogTag(SearchAds.class);
    private final SearchAds searchAds;

    SearchTrackErrorListener(SearchAds searchAds) {
        this.searchAds = searchAds;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtils.d(LOG_TAG, "tracking failed for " + searchAds.getTitle() + ": " + error);
    }
}
