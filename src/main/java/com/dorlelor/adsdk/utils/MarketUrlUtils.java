package com.dorlelor.adsdk.utils;

import android.text.TextUtils;

/**
 * Tells whether a url opens the app market, the end of an ad's redirect chain.
 */
public class MarketUrlUtils {
    public static boolean isMarketUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("market://")
                || url.startsWith("http://play.google.com/store/apps/")
                || url.startsWith("https://play.google.com/store/apps/");
    }
}
