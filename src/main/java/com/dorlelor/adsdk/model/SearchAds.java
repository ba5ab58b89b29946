/*
 * Holds one search ad parsed from JSON and sends its tracking requests. trackAction picks the
 * click or impression tracking URL by action name and sends a GET through the shared Volley queue.
 * click tracks the click and then opens SearchResultActivity with either the ad's url or its
 * keyword.
 */
package com.dorlelor.adsdk.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlelor.adsdk.SearchResultActivity;
import com.dorlelor.adsdk.network.GZipRequest;
import com.dorlelor.adsdk.utils.VolleyUtil;

import org.json.JSONObject;

/**
 * A class to hold the recommended search ads data.
 */
public class SearchAds {

    /**
     * Impressions tracking URL.
     */
    private String impressionTrackUrl;

    /**
     * Clicks tracking URL.
     */
    private String clickTrackUrl;

    /**
     * The url of image shown for the ads.
     */
    private String imageUrl;

    /**
     * The title of ads.
     */
    private String title;

    /**
     * The url linked to if user click
     */
    private String url;

    /**
     * The keyword to search
     */
    private String keyword;

    public SearchAds(JSONObject jsonData) {
        // With a null object all fields stay null; otherwise optString turns missing keys into
        // empty strings rather than null.
        if (jsonData != null) {
            impressionTrackUrl = jsonData.optString("impression_track_url");
            clickTrackUrl = jsonData.optString("click_track_url");
            imageUrl = jsonData.optString("img");
            keyword = jsonData.optString("keyword");
            title = jsonData.optString("title");
            url = jsonData.optString("url");
        }
    }

    public String getUrlImage() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void trackAction(Context context, String action) {
        // Any action other than the two known names leaves this null, so nothing is sent.
        String trackUrl = null;
        if ("track_action_click".equals(action)) {
            trackUrl = clickTrackUrl;
        } else if ("track_action_impression".equals(action)) {
            trackUrl = impressionTrackUrl;
        }

        // Skips null or empty URLs, which covers both unknown actions and ads whose JSON lacked
        // the tracking key.
        if (!TextUtils.isEmpty(trackUrl)) {
            // method 0 is GET
            GZipRequest strRequest = new GZipRequest(context, 0, trackUrl
                    , new SearchTrackResponseListener(this),
                    new SearchTrackErrorListener(this));
            // The tag lets queued tracking requests be cancelled together by the tag data.
            strRequest.setTag("data");
            VolleyUtil.getDateRequestQueue(context).add(strRequest);
        }
    }


    public void click(Context context) {
        // The click is tracked before the activity starts; the request is queued, not awaited.
        trackAction(context, "track_action_click");
        Intent intent = new Intent(context, SearchResultActivity.class);
        // An ad whose JSON had no url key has an empty url here and falls back to its keyword,
        // e.g. an object with only keyword shoes opens a search for shoes.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        } else {
            intent.putExtra("keyword", keyword);
        }
        // Needed to start an activity from a context that may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
