package com.lordador.log;

/**
 * The short name some callers use for LogUtils2.errorWithThrowable.
 */
public class c_2 {
    public static void a(String log, Throwable throwable) {
        LogUtils2.errorWithThrowable(log, throwable);
    }
}
