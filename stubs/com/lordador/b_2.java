/*
 * Stand-in for the outside HTTP helper (not served): downloads a url into a file, or sends a
 * multipart request, over OkHttp on a small thread pool; a(int) sets the pool size.
 */
package com.lordador;

import com.lordador.c.a.d_2;
import com.lordador.c.c_2;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class b_2 {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private int poolSize = 3;
    private ExecutorService executor;

    public b_2 a(int threadPoolSize) {
        this.poolSize = threadPoolSize;
        return this;
    }

    /** Downloads url to target; autoResume continues a partial file, autoRename takes the server's file name. */
    public com.lordador.c.b_2<File> a(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, d_2<File> callback) {
        final com.lordador.c.b_2<File> handler = new com.lordador.c.b_2<File>(client, callback);
        executor().execute(new Runnable() {
            public void run() {
                handler.download(url, target, autoResume, autoRename);
            }
        });
        return handler;
    }

    public <T> com.lordador.c.b_2<T> a(final com.lordador.c.b.b_2.a_2 method, final String url, final c_2 params,
                                       d_2<T> callback) {
        final com.lordador.c.b_2<T> handler = new com.lordador.c.b_2<T>(client, callback);
        executor().execute(new Runnable() {
            public void run() {
                handler.send(method.name(), url, params == null ? new c_2() : params);
            }
        });
        return handler;
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "lordador-http");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }
}
