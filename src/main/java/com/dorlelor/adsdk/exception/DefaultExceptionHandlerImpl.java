/*
 * Lazily created singleton ExceptionHandler that sends exceptions to LogUtils under a tag. The
 * one-argument form passes an empty tag, which is replaced by "tag_default".
 */
package com.dorlelor.adsdk.exception;

import android.text.TextUtils;

import com.dorlelor.adsdk.utils.LogUtils;

/**
 * it is used to handle all exceptions
 */
public class DefaultExceptionHandlerImpl implements ExceptionHandler {

    private static final String TAG_DEFAULT = "tag_default";

    private static DefaultExceptionHandlerImpl instance;

    private DefaultExceptionHandlerImpl() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized DefaultExceptionHandlerImpl getsInstance() {
        if (instance == null) {
            instance = new DefaultExceptionHandlerImpl();
        }
        return instance;
    }

    @Override
    public void handleException(Exception e, String tag) {
        LogUtils.logExceptionMessage(e, TextUtils.isEmpty(tag) ? TAG_DEFAULT : tag);
    }

    @Override
    public void handleError(Error error) {
    }

    @Override
    public void handleException(Exception e) {
        handleException(e, "");
    }
}
