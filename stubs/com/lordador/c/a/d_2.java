/*
 * Stand-in for the outside HTTP helper's request callback (not served). Every method is called on
 * the main thread: b() when the request starts, a(total, current, uploading) as bytes move, c()
 * when it is cancelled, then a(response) on success or a(error, message, request) on failure.
 */
package com.lordador.c.a;

import com.lordador.b.c_2;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class d_2<T> {
    public void b() {
    }

    public void a(long total, long current, boolean isUploading) {
    }

    public void c() {
    }

    public abstract void a(com.lordador.c.d_2<T> response);

    public abstract void a(c_2 error, String msg, HttpRequestBase request);
}
