/*
 * Routes tagged log messages at four levels either to a pluggable Printer or, when none is set, to
 * android.util.Log. Each public method checks its own static enabled flag, builds a tag from the
 * calling code's stack frame, then hands tag and message to the chosen sink. All settings are
 * static and shared across the process.
 */
package com.lordador.log;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils2 {
    public static String tagPrefix = "";
    /**
     * When non-null, every log call in this class goes here instead of android.util.Log.
     */
    public static Printer printer;
    public static boolean debugEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean assertEnabled = true;

    private static String formatCaller(StackTraceElement caller) {
        String callerClazzName = caller.getClassName();
        int pos = callerClazzName.lastIndexOf(".");
        callerClazzName = callerClazzName.substring(pos + 1);
        String tag = String.format("%s.%s(L:%d)", callerClazzName, caller.getMethodName(),
                caller.getLineNumber());
        if (!TextUtils.isEmpty(tagPrefix)) {
            tag = tagPrefix + ":" + tag;
        }
        return tag;
    }

    public static void debug(String log) {
        if (debugEnabled) {
            // The tag names the frame StackTraceHelper reports as the caller, and that lookup
            // happens only after the flag check passes.
            StackTraceElement caller = StackTraceHelper.getCallerStackTraceElement();
            String tag = formatCaller(caller);
            if (printer != null) {
                printer.debug(tag, log);
            } else {
                Log.d(tag, log);
            }
        }
    }

    public static void error(String log) {
        if (errorEnabled) {
            StackTraceElement caller = StackTraceHelper.getCallerStackTraceElement();
            String tag = formatCaller(caller);
            if (printer != null) {
                printer.error(tag, log);
            } else {
                Log.e(tag, log);
            }

        }
    }

    public static void errorWithThrowable(String log, Throwable throwable) {
        if (errorEnabled) {
            StackTraceElement caller = StackTraceHelper.getCallerStackTraceElement();
            String tag = formatCaller(caller);
            if (printer != null) {
                printer.errorWithThrowable(tag, log, throwable);
            } else {
                Log.e(tag, log, throwable);
            }
        }
    }


    /**
     * Logs only the throwable at warn level, with no message text.
     */
    public static void warn(Throwable throwable) {
        if (warnEnabled) {
            StackTraceElement caller = StackTraceHelper.getCallerStackTraceElement();
            String tag = formatCaller(caller);
            if (printer != null) {
                printer.warn(tag, throwable);
            } else {
                Log.w(tag, throwable);
            }
        }

    }


    public interface Printer {
        public void debug(String tag, String message);

        public void errorWithThrowable(String tag, String message, Throwable throwable);

        public void warn(String tag, Throwable throwable);

        public void error(String tag, String message);
    }


}
