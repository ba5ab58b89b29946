/*
 * Turns a possibly null Exception or Error into a non-empty message, substituting
 * NBT_ADS_SDK_ERROR_NULL when the throwable is null or has no message.
 */
package com.dorlelor.adsdk.utils;

import android.text.TextUtils;

public class ExceptionUtils {

    public static final String NBT_ADS_SDK_ERROR_NULL = "error null";

    public static String getExceptionMessage(Exception exception) {
        String message;

        if (exception != null) {
            message = exception.getMessage();
            // TextUtils.isEmpty treats both a null and an empty message as missing.
            if (TextUtils.isEmpty(message))
                message = NBT_ADS_SDK_ERROR_NULL;
        } else {
            message = NBT_ADS_SDK_ERROR_NULL;
        }
        return message;
    }

    public static String getErrorMessage(Error error) {
        String message;
        if (error != null) {
            message = error.getMessage();
            if (TextUtils.isEmpty(message))
                message = NBT_ADS_SDK_ERROR_NULL;
        } else {
            message = NBT_ADS_SDK_ERROR_NULL;
        }
        return message;
    }
}
