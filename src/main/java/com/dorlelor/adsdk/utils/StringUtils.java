package com.dorlelor.adsdk.utils;

public class StringUtils {
    /**
     * Trimmed text; null gives "".
     */
    public static String trimSpace(String s) {
        return s == null ? "" : s.trim();
    }
}
