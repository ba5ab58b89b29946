/*
 * Stand-in for a third-party data/analytics SDK's entry point (not served): init is logged
 * instead of starting the SDK.
 */
package com.natural;

import android.content.Context;
import android.util.Log;

public class Data {

    public static void init(Context context, String appId, String channelId) {
        Log.i("Data", "init " + appId + " " + channelId);
    }
}
