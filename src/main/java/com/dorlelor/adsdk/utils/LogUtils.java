package com.dorlelor.adsdk.utils;

import android.util.Log;

import com.dorlelor.adsdk.config.OptimizeConfig;

public class LogUtils {

    /**
     * Android log tags are limited to 23 characters; longer names are cut to fit.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    /**
     * get the log tag
     */
    public static String makeLogTag(String str) {
        // Throws on a null str. The condition is the same test repeated; one copy is enough.
        if (str.length() > MAX_TAG_LENGTH && str.length() > MAX_TAG_LENGTH) {
            return str.substring(0, MAX_TAG_LENGTH);
        }
        return str;
    }

    /**
     * don't use this when obfuscating class names! this use the tag of the class you use
     */
    public static String makeLogTag(Class className) {
        return makeLogTag(className.getSimpleName());
    }

    /**
     * Send a debug log message
     * this method will check is debug in the {@link com.dorlelor.adsdk.config.OptimizeConfig}
     */
    public static void d(String tag, String msg) {
        // Each logging method writes only while the SDK debug flag is on, so nothing is logged in
        // normal builds.
        if (OptimizeConfig.getAdDebug()) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send a verbose log message
     * this method will check is debug in the {@link com.dorlelor.adsdk.config.OptimizeConfig}
     */
    public static void v(String tag, String msg) {
        if (OptimizeConfig.getAdDebug()) {
            Log.v(tag, msg);
        }
    }

    /**
     * Send a info log message
     * this method will check is debug in the {@link com.dorlelor.adsdk.config.OptimizeConfig}
     */
    public static void i(String tag, String msg) {
        if (OptimizeConfig.getAdDebug()) {
            Log.i(tag, msg);
        }
    }

    /**
     * Send a warn log message
     * this method will check is debug in the {@link com.dorlelor.adsdk.config.OptimizeConfig}
     */
    public static void w(String tag, String msg) {
        if (OptimizeConfig.getAdDebug()) {
            Log.w(tag, msg);
        }
    }

    /**
     * Send a error log message
     * this method will check is debug in the {@link com.dorlelor.adsdk.config.OptimizeConfig}
     */
    public static void e(String tag, String msg) {
        if (OptimizeConfig.getAdDebug()) {
            Log.e(tag, msg);
        }
    }

    /**
     * this method will check is debug in the {@link com.dorlelor.adsdk.config.OptimizeConfig}
     */
    public static void logExceptionMessage(Exception e, String tag) {
        // A null exception is skipped without logging rather than logged as "error null".
        String message;
        if (e != null) {
            message = ExceptionUtils.getExceptionMessage(e);
            e(tag, message);
        }
    }

    /**
     * this method will check is debug in the {@link com.dorlelor.adsdk.config.OptimizeConfig}
     */
    public static void logErrorMessage(Error error, String tag) {
        String message;
        if (error != null) {
            message = ExceptionUtils.getErrorMessage(error);
            e(tag, message);
        }
    }

}
