/*
 * Holds timing and flag settings for the optimize service and for ad loading, each persisted in
 * shared preferences under its own key. Each long setting has a static cache that starts as null:
 * the getter loads the stored value or a default on first use, and the setter writes through only
 * when the value changes. The report flag skips the cache and goes straight to preferences on
 * every call. The debug flag lives in a static field that starts false.
 */
package com.dorlelor.adsdk.config;

import android.content.Context;

import com.dorlelor.adsdk.utils.PreferencesUtils;

public class OptimizeConfig {
    private static final String KEY_LAST_TIME = "ps_service_last_time";
    private static final String KEY_INTERVAL = "ps_service_period";
    private static final String KEY_DELAY_TIME = "ps_service_delay_time";
    private static final String KEY_AD_TIMEOUT = "ps_ad_timeout";
    private static final String KEY_AD_REPORT = "ps_ad_report";
    private static final String KEY_AD_DEBUG = "ps_ad_debug";

    /**
     * 3 h × 60 min × 60 s × 1000 ms = 10,800,000 ms, used when no interval has been stored.
     */
    private static final long DEFAULT_INTERVAL = 3 * 60 * 60 * 1000L;

    /**
     * Starts false and is changed only through setAdDebug within the process.
     */
    private static boolean adDebug = false;
    private static Long lastTime = null;
    private static Long interval = null;
    private static Long delayTime = null;
    private static Long adTimeout = null;

    /**
     * Returns 0 when nothing is stored. After the first load, the value is served from memory.
     */
    public static long getLastTime(Context context) {
        if (lastTime == null) {
            lastTime = PreferencesUtils.getPreferenceLong(context, KEY_LAST_TIME, 0L);
        }
        return lastTime;
    }

    public static void setLastTime(Context context, long time) {
        // Unboxes for the comparison. A null cache always writes, and otherwise the write happens
        // only when the new time differs.
        if (lastTime == null || lastTime != time) {
            lastTime = time;
            PreferencesUtils.setPreferenceLong(context, KEY_LAST_TIME, time);
        }
    }

    /**
     * The stored interval is used when present, otherwise the three-hour default. Either way the
     * result is cached.
     */
    public static long getInterval(Context context) {
        if (interval == null) {
            interval = PreferencesUtils.getPreferenceLong(context, KEY_INTERVAL, DEFAULT_INTERVAL);
        }
        return interval;
    }

    /**
     * For example, a cached 10,800,000 and a new 3,600,000 update both the field and the
     * preference.
     */
    public static void setInterval(Context context, long time) {
        if (interval == null || interval != time) {
            interval = time;
            PreferencesUtils.setPreferenceLong(context, KEY_INTERVAL, time);
        }
    }

    /**
     * Defaults to 6 * 1000 = 6000 ms when no delay has been stored.
     */
    public static long getDelayTime(Context context) {
        if (delayTime == null) {
            delayTime = PreferencesUtils.getPreferenceLong(context, KEY_DELAY_TIME, 6 * 1000L);
        }
        return delayTime;
    }

    public static void setDelayTime(Context context, long time) {
        if (delayTime == null || delayTime != time) {
            delayTime = time;
            PreferencesUtils.setPreferenceLong(context, KEY_DELAY_TIME, time);
        }
    }

    public static void setAdTimeout(Context context, long time) {
        if (adTimeout == null || adTimeout != time) {
            adTimeout = time;
            PreferencesUtils.setPreferenceLong(context, KEY_AD_TIMEOUT, time);
        }
    }

    /**
     * Uses the same 6000 ms default as the delay time.
     */
    public static long getAdTimeout(Context context) {
        if (adTimeout == null) {
            adTimeout = PreferencesUtils.getPreferenceLong(context, KEY_AD_TIMEOUT, 6 * 1000L);
        }
        return adTimeout;
    }

    /**
     * Nothing is cached: every call writes the preference, and every getAdReport call reads it
     * back, with false as the default.
     */
    public static void setAdReport(Context context, boolean optimize) {
        PreferencesUtils.setPreferenceBoolean(context, KEY_AD_REPORT, optimize);
    }

    public static boolean getAdReport(Context context) {
        return PreferencesUtils.getPreferenceBoolean(context, KEY_AD_REPORT, false);
    }

    /**
     * Because the field starts false, a setAdDebug(false) call made before any true call writes
     * nothing to preferences.
     */
    public static void setAdDebug(Context context, boolean debug) {
        if (adDebug != debug) {
            adDebug = debug;
            PreferencesUtils.setPreferenceBoolean(context, KEY_AD_DEBUG, debug);
        }
    }

    /**
     * Returns the in-memory flag only. Preferences are not consulted here.
     */
    public static boolean getAdDebug() {
        return adDebug;
    }
}
