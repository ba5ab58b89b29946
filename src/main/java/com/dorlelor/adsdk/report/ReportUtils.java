package com.dorlelor.adsdk.report;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.config.AdConfig;
import com.dorlelor.adsdk.config.OptimizeConfig;
import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.network.GZipRequest;
import com.dorlelor.adsdk.network.UrlBuilder;
import com.dorlelor.adsdk.utils.LogUtils;
import com.dorlelor.adsdk.utils.TimeUtils;
import com.dorlelor.adsdk.utils.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the SDK's reports to the ad server: ad events and the installed apps.
 */
public class ReportUtils {
    private static final String LOG_TAG = LogUtils.makeLogTag(ReportUtils.class);

    /**
     * The installed apps are reported once per service interval.
     */
    public static boolean needReport(Context context) {
        return TimeUtils.getTimeIntervalToNow(AdConfig.getLastReportTime(context)) >= OptimizeConfig.getInterval(context);
    }

    public static void reportInstalledApps(final Context context, String publisherId) {
        StringBuilder apps = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (apps.length() > 0) {
                apps.append(',');
            }
            apps.append(info.packageName);
        }
        Map<String, String> params = new HashMap<>();
        params.put("publisher_id", publisherId);
        params.put("gaid", AdConfig.getAdvertisingId(context));
        params.put("apps", apps.toString());
        post(context, UrlBuilder.buildReportUrl("apps"), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AdConfig.setReportTime(context, TimeUtils.getCurrentTimeInLong());
            }
        });
    }

    public static void reportEvents(Context context, String slotId, String event, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("publisher_id", PingStartConfig.getPublisherId(context));
        params.put("slot_id", String.valueOf(slotId));
        params.put("event", event);
        params.put("message", message == null ? "" : message);
        post(context, UrlBuilder.buildReportUrl("event"), params, null);
    }

    private static void post(Context context, String url, final Map<String, String> params, Response.Listener<String> listener) {
        GZipRequest request = new GZipRequest(context, Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d(LOG_TAG, "report failed: " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(false);
        VolleyUtil.getDateRequestQueue(context).add(request);
    }
}
