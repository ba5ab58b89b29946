package com.taldelor.live.core.utils;

import android.os.SystemClock;

/**
 * Playback statistics of one player: when each stream was opened, how long the open took, and the
 * periodic bitrate / delay / buffer reports, kept as counters and written to the log.
 */
public class StatsCollector {
    private static final String TAG = "StatsCollector";
    private long openedAt;
    private int opens;
    private int failures;
    private int reports;
    private int lastBitrate;

    /** A stream (kind, url) starts opening. */
    public void open(int kind, String url) {
        opens++;
        openedAt = SystemClock.elapsedRealtime();
        LogUtil.info(TAG, "open " + kind + " " + url);
    }

    public void close(int kind, String url) {
        LogUtil.info(TAG, "close " + kind + " " + url);
    }

    /**
     * The open finished, well (succeeded) or not.
     *
     * @return milliseconds since the open started
     */
    public long failed(int kind, String url, boolean succeeded) {
        if (!succeeded) {
            failures++;
        }
        long cost = openedAt > 0 ? SystemClock.elapsedRealtime() - openedAt : 0;
        LogUtil.info(TAG, (succeeded ? "opened " : "open failed ") + url + " in " + cost + " ms");
        return cost;
    }

    /** A window's averages: bitrate (kbit/s), delay (ms), video buffer count, window length (ms). */
    public void report(int bitrate, int delay, int count, int windowMs) {
        reports++;
        lastBitrate = bitrate;
        LogUtil.info(TAG, "bitrate " + bitrate + " delay " + delay + " buffers " + count + " over " + windowMs + " ms");
    }

    public int getOpens() {
        return opens;
    }

    public int getFailures() {
        return failures;
    }

    public int getReports() {
        return reports;
    }

    public int getLastBitrate() {
        return lastBitrate;
    }
}
