/*
 * Typed get and put wrappers over one fixed SharedPreferences file opened in multi-process mode,
 * so every method here reads and writes the same store. Each put commits at once and returns the
 * result of commit. Each get without a default returns null for strings, -1 for int and long, and
 * false for booleans. Reading a key as a different type from the one it was stored with throws
 * ClassCastException.
 */
package core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static boolean putString(Context context, String key, String value) {
        // MODE_MULTI_PROCESS makes the file be checked for changes on disk, even when it is
        // already loaded, so writes from another process can be seen.
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread and returns false if the write
        // failed.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key gives null.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        return prefs.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 默认返回-1
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        // defaultValue is returned only when the key is absent.
        return prefs.getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * 默认返回-1
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, -1L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        return prefs.getLong(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 默认返回false
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon2",
                Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(key, defaultValue);
    }
}
