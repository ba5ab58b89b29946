package com.dorlelor.adsdk.exception;

/**
 * Handles the exceptions and errors the SDK catches.
 */
public interface ExceptionHandler {
    void handleException(Exception e);

    void handleException(Exception e, String tag);

    void handleError(Error error);
}
