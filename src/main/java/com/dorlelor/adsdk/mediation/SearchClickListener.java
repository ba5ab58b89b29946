package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.model.SearchAds;

class SearchClickListener implements View.OnClickListener {
    private final PingStartSearch search;
    private final SearchAds searchAds;
    private final Context context;

    SearchClickListener(PingStartSearch search, SearchAds searchAds, Context context) {
        this.search = search;
        this.searchAds = searchAds;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (searchAds != null) {
            searchAds.click(context);
        }
    }
}
