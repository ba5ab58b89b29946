package core.util;

import android.content.Context;

import java.util.Locale;

/**
 * Time checks against times stored in PrefsUtils, and countdown texts for expiry times.
 */
public class TimeFormatter {

    /**
     * True when at least interval ms have passed since the time stored under key. A negative
     * interval, or a stored -1 (nothing stored yet, or reset), counts as expired.
     */
    public static boolean isExpired(Context context, String key, long interval) {
        long last = PrefsUtils.getLong(context, key);
        return interval < 0 || last < 0 || System.currentTimeMillis() - last >= interval;
    }

    /**
     * Time left until expireTime (seconds since the epoch), e.g. "2d 03:04:05" or "03:04:05";
     * "expired" once it has passed.
     */
    public static String format(long expireTime) {
        long left = expireTime - System.currentTimeMillis() / 1000;
        if (left <= 0) {
            return "expired";
        }
        long days = left / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", left % 86400 / 3600, left % 3600 / 60, left % 60);
        return days > 0 ? days + "d " + time : time;
    }
}
