/*
 * Caches three ad-related values in static fields backed by shared preferences: the last report
 * time, the advertising id and the user agent. Getters load lazily through PreferencesUtils.
 * Setters update the field and the preference together, and only when the value changes, so the
 * two stay in step as long as every write goes through this class.
 */
package com.dorlelor.adsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.utils.PreferencesUtils;

/**
 * it to record all configuration information of ad
 */

public class AdConfig {
    /**
     * for the report time
     */
    public static final String NBT_ADS_SDK_PREFS_KEY_LAST_REPORT_TIME = "key_last_report_time";
    /**
     * the advertising id
     */
    public static final String NBT_ADS_SDK_PREFS_KEY_ADVERTISING_ID = "key_advertising_id";
    /**
     * the user agent
     */
    public static final String NBT_ADS_SDK_PREFS_KEY_USER_AGENT = "key_user_agent";
    
    /**
     * null means not loaded yet. The getter unboxes it, so callers always get a primitive value.
     */
    private static Long lastReportTime = null;
    
    private static String advertisingId = null;
    
    private static String userAgent = null;

    /**
     * The first call loads the stored value, or 0 when none is stored. Later calls are served from
     * memory.
     */
    public static long getLastReportTime(Context context) {
        if (lastReportTime == null) {
            lastReportTime = PreferencesUtils.getPreferenceLong(context, NBT_ADS_SDK_PREFS_KEY_LAST_REPORT_TIME, 0L);
        }
        return lastReportTime;
    }

    /**
     * Comparing the Long with a long unboxes it. A cached 1000 with a new 1000 skips the write,
     * while a new 2000 updates both the field and the preference.
     */
    public static void setReportTime(Context context, long time) {
        if (lastReportTime == null || lastReportTime != time) {
            lastReportTime = time;
            PreferencesUtils.setPreferenceLong(context, NBT_ADS_SDK_PREFS_KEY_LAST_REPORT_TIME, time);
        }
    }

    public static void setAdvertisingId(Context context, String id) {
        // A null cache always writes, so the first set in a process reaches the preference even
        // when it holds the same value.
        if (advertisingId == null || !TextUtils.equals(advertisingId, id)) {
            advertisingId = id;
            PreferencesUtils.setPreferenceString(context, NBT_ADS_SDK_PREFS_KEY_ADVERTISING_ID, id);
        }
    }

    /**
     * Unlike the time getter, an empty cached id triggers a fresh preference read on every call,
     * so a value stored after an earlier empty read is picked up. The "" default keeps the result
     * non-null.
     */
    public static String getAdvertisingId(Context context) {
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = PreferencesUtils.getPreferenceString(context, NBT_ADS_SDK_PREFS_KEY_ADVERTISING_ID, "");
        }
        return advertisingId;
    }

    public static void setUserAgent(Context context, String agent) {
        // An empty cache forces a write. Otherwise the preference is written only when the agent
        // differs from the cached value.
        if (TextUtils.isEmpty(userAgent) || !TextUtils.equals(userAgent, agent)) {
            userAgent = agent;
            PreferencesUtils.setPreferenceString(context, NBT_ADS_SDK_PREFS_KEY_USER_AGENT, agent);
        }
    }

    public static String getUserAgent(Context context) {
        // Like the advertising id, an empty cache is re-read from preferences on each call, with
        // "" as the default.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = PreferencesUtils.getPreferenceString(context, NBT_ADS_SDK_PREFS_KEY_USER_AGENT, "");
        }
        return userAgent;
    }
}
