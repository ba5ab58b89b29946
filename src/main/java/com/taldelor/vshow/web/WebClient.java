package com.taldelor.vshow.web;

import android.content.Context;

import com.a.a.a.a_2;
import com.a.a.a.c_2;
import com.a.a.a.n;
import com.a.a.a.p;
import com.a.a.a.q;
import com.taldelor.vshow.manager.PreferenceStore;

import java.util.Locale;

public class WebClient {

    private static String baseUrl = "https://api.service.example/web-api/";

    private static a_2 client = new a_2();

    /**
     * Call before the first request so the cookie store, 30 second timeout and stored base URL
     * apply.
     */
    public static void init(Context context, boolean cookieAsSession) {
        if (cookieAsSession) {
            n cookieStore = new n(context);
            client.a(cookieStore);
        }
        client.c(30 * 1000);
        String altBaseUrl = PreferenceStore.getInstance().getString("web_url");
        // A stored "web_url" value replaces the default base URL for every request made after
        // init.
        if (altBaseUrl != null) {
            baseUrl = altBaseUrl;
        }
    }

    public static p get(String url, q params, c_2 responseHandler) {
        url = resolveUrl(url);
        com.d.a.e_2.b("WebClient").a("GET %s\nparams: %s", url, params);
        // The header is set on the shared client, so it stays in place for all later requests.
        addHeader("Accept-Language", Locale.getDefault().toString());
        return client.a(url, params, new LoggingResponseHandler(responseHandler));
    }

    public static p post(String url, q params, c_2 responseHandler) {
        url = resolveUrl(url);
        com.d.a.e_2.b("WebClient").a("POST %s\nparams: %s", url, params);
        addHeader("Accept-Language", Locale.getDefault().toString());
        return client.b(url, params, new LoggingResponseHandler(responseHandler));
    }

    public static void  addHeader(String name, Object value) {
        client.a(name, value.toString());
    }

    private static String resolveUrl(String url) {
        // The path is appended as is, so it must not begin with a slash because baseUrl already
        // ends with one.
        return baseUrl + url;
    }

    private static final class LoggingResponseHandler extends c_2 {

        /**
         * May be null; the response is still logged and simply not passed on.
         */
        final c_2 delegate;
        final long startTime;

        public LoggingResponseHandler(c_2 delegate) {
            this.delegate = delegate;
            // Timing starts when the wrapper is built, just before the request is sent.
            this.startTime = System.nanoTime();
        }

        @Override
        public void e_() {
            super.e_();
        }

        @Override
        public void b() {
            super.b();
        }

        @Override
        public void a(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            // Nanoseconds divided by 1,000,000 gives milliseconds, for example 250,000,000 ns is
            // 250 ms.
            long cost = (System.nanoTime() - startTime) / 1000000;
            com.d.a.e_2.b("WebClient").a("uri: %s\ncost: %dms\nresp: %s", c().toString(), cost, responseBody != null ? new String(responseBody) : null);
            if (delegate != null) {
                delegate.a(statusCode, headers, responseBody);
            }
        }

        @Override
        public void a(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
            com.d.a.e_2.b("WebClient").b("uri: %s\nstatus: %d\nresp:%s\nerror:%s", c().toString(), statusCode, responseBody != null ? new String(responseBody) : null, error);
            if (delegate != null) {
                delegate.a(statusCode, headers, responseBody, error);
            }
        }
    }

}
