package com.dorlelor.adsdk.exception;

public class ExceptionHandlerFactory {
    public static ExceptionHandler createExceptionHandler() {
        return DefaultExceptionHandlerImpl.getsInstance();
    }
}
