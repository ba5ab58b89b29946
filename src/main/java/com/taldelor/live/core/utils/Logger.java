package com.taldelor.live.core.utils;

import android.util.Log;

/** The player's trace log (debug level). */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
