package com.dorlelor.adsdk.mediation;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SearchErrorListener implements Response.ErrorListener {
    private final PingStartSearch search;

    SearchErrorListener(PingStartSearch search) {
        this.search = search;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (search.adListener != null) {
            search.adListener.onAdError(String.valueOf(error));
        }
    }
}
