/*
 * Fetches search ads for a slot and wires up their clicks and impressions. The request URL is
 * built once in the constructor from the app and slot ids. loadAd sends it through the shared
 * Volley queue, and the response and errors go to LiveStatusBackground and SearchErrorListener,
 * which both receive this instance.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorlelor.adsdk.SearchResultActivity;
import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.listener.SearchAdsListener;
import com.dorlelor.adsdk.model.SearchAds;
import com.dorlelor.adsdk.network.GZipRequest;
import com.dorlelor.adsdk.network.UrlBuilder;
import com.dorlelor.adsdk.utils.VolleyUtil;

public class PingStartSearch {
    static final String TAG = PingStartSearch.class.getSimpleName();
    Context context;
    SearchAdsListener adListener;
    private String requestUrl;

    public PingStartSearch(Context context, String appId, String slotId) {
        this.context = context;
        PingStartConfig.setSlotId(context, slotId);
        requestUrl = buildRequestUrl(context, appId, slotId);
    }

    public void setAdListener(SearchAdsListener listener) {
        this.adListener = listener;
    }

    public void loadAd() {
        // method 0 is GET
        GZipRequest stringRequest = new GZipRequest(context, 0, requestUrl, new LiveStatusBackground(this), new SearchErrorListener(this));
        // Caching is off so each loadAd call goes to the network instead of replaying an earlier
        // response.
        stringRequest.setShouldCache(false);
        VolleyUtil.getDateRequestQueue(context).add(stringRequest);
    }

    private String buildRequestUrl(Context context, String appId, String slotId) {
        return UrlBuilder.buildSearchUrl(context, appId, slotId);
    }

    public void searchCustomKeyword(Context context, String customKeyword) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("keyword", customKeyword);
        // NEW_TASK is needed because the passed context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void registerSearchAdsClickListener(Context context, View clickableView, SearchAds searchAds) {
        // Replaces any click listener already set on the view.
        clickableView.setOnClickListener(new SearchClickListener(this, searchAds, context));
    }

    public void registerSearchAdsImpression(Context context, SearchAds searchAds) {
        if (null != searchAds) {
            // A null ad is ignored, so no impression request is sent for it.
            searchAds.trackAction(context, "track_action_impression");
        }
    }

    public void destroy() {
        // Clears the references held by this instance; the request URL is kept.
        if (null != context) {
            context = null;
        }

        if (null != adListener) {
            adListener = null;
        }
    }

}
