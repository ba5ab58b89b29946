package com.dorlelor.adsdk.utils;

public class TimeUtils {
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds from start until now.
     */
    public static long getTimeIntervalToNow(long start) {
        return getCurrentTimeInLong() - start;
    }
}
