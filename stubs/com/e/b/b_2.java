/*
 * Stand-in for a third-party analytics agent the app calls under an obfuscated name (not served):
 * events and page resume/pause go to the log instead of an analytics server.
 */
package com.e.b;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b_2 {

    private static final String TAG = "AnalyticsAgent";

    /** An event. */
    public static void a(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    /** An event with its parameters. */
    public static void a(Context context, String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    /** A page paused. */
    public static void a(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** A page resumed. */
    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
