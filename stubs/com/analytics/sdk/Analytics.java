/*
 * Stand-in for a third-party analytics SDK's page tracker (not served): page resume/pause go to
 * the log instead of an analytics server.
 */
package com.analytics.sdk;

import android.content.Context;
import android.util.Log;

public class Analytics {

    private static final String TAG = "Analytics";

    public static void onPageResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPagePause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
