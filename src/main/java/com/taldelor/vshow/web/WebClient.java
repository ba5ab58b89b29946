/*
 * Static HTTP gateway shared by all requests through one AsyncHttpClient. init can attach a
 * persistent cookie store, sets the timeout and lets a stored "web_url" preference replace the
 * base URL. get and post prefix the relative path with the base URL and refresh the
 * Accept-Language header. They wrap the caller's handler in LoggingResponseHandler, which logs the
 * URI, elapsed time and body before forwarding each result.
 */
package com.taldelor.vshow.web;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.taldelor.vshow.manager.PreferenceStore;

import java.util.Locale;

public class WebClient {

    private static String baseUrl = "https://api.service.example/web-api/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Call before the first request: the base URL and cookie store are read when a request is
     * sent, so requests sent before init use the built-in URL and no persistent cookies.
     */
    public static void init(Context context, boolean cookieAsSession) {
        if (cookieAsSession) {
            PersistentCookieStore cookieStore = new PersistentCookieStore(context);
            client.setCookieStore(cookieStore);
        }
        // Timeout in milliseconds: 30 * 1000 = 30 seconds.
        client.setTimeout(30 * 1000);
        String altBaseUrl = PreferenceStore.getInstance().getString("web_url");
        // A null preference means no override, and the built-in base URL stays.
        if (altBaseUrl != null) {
            baseUrl = altBaseUrl;
        }
    }

    public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        url = resolveUrl(url);
        com.orhanobut.logger.Logger.t("WebClient").d("GET %s\nparams: %s", url, params);
        // The header is stored on the shared client, so it stays for later requests; setting it on
        // each call picks up a changed locale.
        addHeader("Accept-Language", Locale.getDefault().toString());
        return client.get(url, params, new LoggingResponseHandler(responseHandler));
    }

    public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        url = resolveUrl(url);
        com.orhanobut.logger.Logger.t("WebClient").d("POST %s\nparams: %s", url, params);
        addHeader("Accept-Language", Locale.getDefault().toString());
        return client.post(url, params, new LoggingResponseHandler(responseHandler));
    }

    /**
     * Headers added here apply to every later request on the shared client.
     */
    public static void  addHeader(String name, Object value) {
        client.addHeader(name, value.toString());
    }

    /**
     * Plain concatenation, so "user/info" becomes baseUrl + "user/info"; paths are expected
     * without a leading slash.
     */
    private static String resolveUrl(String url) {
        return baseUrl + url;
    }

    private static final class LoggingResponseHandler extends AsyncHttpResponseHandler {

        /**
         * May be null; results are then only logged.
         */
        final AsyncHttpResponseHandler delegate;
        final long startTime;

        public LoggingResponseHandler(AsyncHttpResponseHandler delegate) {
            this.delegate = delegate;
            // Taken when get or post wraps the handler, so the logged cost includes time spent
            // queued.
            this.startTime = System.nanoTime();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            // Nanoseconds to whole milliseconds: 250,000,000 ns gives 250 ms.
            long cost = (System.nanoTime() - startTime) / 1000000;
            // The body is decoded with the platform default charset for logging only; the delegate
            // receives the raw bytes.
            com.orhanobut.logger.Logger.t("WebClient").d("uri: %s\ncost: %dms\nresp: %s", getRequestURI().toString(), cost, responseBody != null ? new String(responseBody) : null);
            if (delegate != null) {
                delegate.onSuccess(statusCode, headers, responseBody);
            }
        }

        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
            com.orhanobut.logger.Logger.t("WebClient").e("uri: %s\nstatus: %d\nresp:%s\nerror:%s", getRequestURI().toString(), statusCode, responseBody != null ? new String(responseBody) : null, error);
            if (delegate != null) {
                // Forwards with the original status, headers, body and error unchanged.
                delegate.onFailure(statusCode, headers, responseBody, error);
            }
        }
    }

}
