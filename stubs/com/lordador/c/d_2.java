/*
 * Stand-in for the outside HTTP helper's response holder (not served): i is the result handed to
 * a successful request's callback (the downloaded File, or the response body as a String).
 */
package com.lordador.c;

public class d_2<T> {
    public final T i;

    public d_2(T result) {
        this.i = result;
    }
}
