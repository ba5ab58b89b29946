/*
 * Wraps ConnectivityManager lookups of the active network and URL-encodes values as UTF-8, passing
 * encoding failures to the SDK exception handler.
 */
package com.dorlelor.adsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetWorkUtils {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni;
    }

    public static String encode(String value) {
        // Stays empty if encoding throws, so callers get "" instead of an exception.
        String result = "";
        try {
            // Form encoding: spaces become '+', so "a b&c" becomes "a+b%26c".
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
