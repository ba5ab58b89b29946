package com.lordador.log;

/**
 * Finds the stack frame of the code that called the logger.
 */
class StackTraceHelper {
    private static final String LOG_PACKAGE = StackTraceHelper.class.getPackage().getName() + ".";

    /**
     * The first frame outside this package below the logger's own frames.
     */
    static StackTraceElement getCallerStackTraceElement() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        boolean inLogger = false;
        for (StackTraceElement element : trace) {
            boolean logFrame = element.getClassName().startsWith(LOG_PACKAGE);
            if (logFrame) {
                inLogger = true;
            } else if (inLogger) {
                return element;
            }
        }
        return trace[trace.length - 1];
    }
}
