/*
 * Stand-in for the outside HTTP helper's request exception (not served): handed to a failed
 * request's callback; a() is the HTTP status code, or 0 when no response came.
 */
package com.lordador.b;

public class c_2 extends Exception {
    private final int code;

    public c_2(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
