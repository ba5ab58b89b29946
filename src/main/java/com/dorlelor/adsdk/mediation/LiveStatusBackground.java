package com.dorlelor.adsdk.mediation;

import com.android.volley.Response;
import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.model.SearchAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the search ads request: turns each entry of "ads" into a SearchAds for the listener.
 */
class LiveStatusBackground implements Response.Listener<String> {
    private final PingStartSearch search;

    LiveStatusBackground(PingStartSearch search) {
        this.search = search;
    }

    @Override
    public void onResponse(String response) {
        if (search.adListener == null) {
            return;
        }
        try {
            JSONArray array = new JSONObject(response).getJSONArray("ads");
            List<SearchAds> ads = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ads.add(new SearchAds(array.getJSONObject(i)));
            }
            if (ads.isEmpty()) {
                search.adListener.onAdError("no search ads");
            } else {
                search.adListener.onAdLoaded(ads);
            }
        } catch (JSONException e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e, PingStartSearch.TAG);
            search.adListener.onAdError(e.getMessage());
        }
    }
}
