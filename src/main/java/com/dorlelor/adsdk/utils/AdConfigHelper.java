package com.dorlelor.adsdk.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.network.GZipRequest;
import com.dorlelor.adsdk.network.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fetches a slot's mediation config from the ad server: the networks to try in order, each as
 * "network#event class", its priority, and its parameters keyed by priority + event class.
 */
public class AdConfigHelper {
    private static final String LOG_TAG = LogUtils.makeLogTag(AdConfigHelper.class);

    private OnConfigChangedListener listener;

    public void setOnConfigChangedListener(OnConfigChangedListener listener) {
        this.listener = listener;
    }

    public void loadAdConfig(Context context, String appId, String slotId) {
        GZipRequest request = new GZipRequest(context, Request.Method.GET, UrlBuilder.buildConfigUrl(context, appId, slotId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseConfig(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onConfigError(String.valueOf(error));
                        }
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.getDateRequestQueue(context).add(request);
    }

    private void parseConfig(String response) {
        if (listener == null) {
            return;
        }
        List<String> classNames = new ArrayList<>();
        List<Integer> priorities = new ArrayList<>();
        Map<String, Map<String, String>> paramsMap = new HashMap<>();
        try {
            JSONArray networks = new JSONObject(response).getJSONArray("networks");
            for (int i = 0; i < networks.length(); i++) {
                JSONObject network = networks.getJSONObject(i);
                String className = network.getString("class_name");
                int priority = network.getInt("priority");
                Map<String, String> params = new HashMap<>();
                JSONObject jsonParams = network.optJSONObject("params");
                if (jsonParams != null) {
                    Iterator<String> keys = jsonParams.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        params.put(key, jsonParams.getString(key));
                    }
                }
                classNames.add(network.getString("network") + "#" + className);
                priorities.add(priority);
                paramsMap.put(priority + className, params);
            }
        } catch (JSONException e) {
            LogUtils.d(LOG_TAG, "bad config: " + e.getMessage());
            listener.onConfigError(e.getMessage());
            return;
        }
        listener.onConfigChanged(classNames, priorities, paramsMap);
    }

    public interface OnConfigChangedListener {
        void onConfigChanged(List<String> classNames, List<Integer> sourceIds, Map<String, Map<String, String>> paramsMap);

        void onConfigError(String errorMsg);
    }
}
