package com.dorlelor.adsdk.network;

import android.content.Context;

import com.dorlelor.adsdk.config.AdConfig;
import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.utils.LocaleUtils;
import com.dorlelor.adsdk.utils.NetWorkUtils;

/**
 * The ad server's urls: mediation config, search ads, search page and reports.
 */
public class UrlBuilder {
    static final String BASE_URL = "http://ads.example/adsdk/";

    public static String buildConfigUrl(Context context, String appId, String slotId) {
        return buildSlotUrl(context, "config", appId, slotId);
    }

    public static String buildSearchUrl(Context context, String appId, String slotId) {
        return buildSlotUrl(context, "search", appId, slotId);
    }

    public static String buildSearchPageUrl(String keyword) {
        return BASE_URL + "page?keyword=" + NetWorkUtils.encode(String.valueOf(keyword));
    }

    public static String buildReportUrl(String kind) {
        return BASE_URL + "report/" + kind;
    }

    private static String buildSlotUrl(Context context, String path, String appId, String slotId) {
        return BASE_URL + path
                + "?app_id=" + NetWorkUtils.encode(String.valueOf(appId))
                + "&slot_id=" + NetWorkUtils.encode(String.valueOf(slotId))
                + "&publisher_id=" + NetWorkUtils.encode(PingStartConfig.getPublisherId(context))
                + "&gaid=" + NetWorkUtils.encode(AdConfig.getAdvertisingId(context))
                + "&lang=" + NetWorkUtils.encode(LocaleUtils.getLocaleLanguage(context))
                + "&country=" + NetWorkUtils.encode(LocaleUtils.getCountryISOCode(context));
    }
}
