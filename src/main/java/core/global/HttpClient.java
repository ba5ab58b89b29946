/*
 * Wraps one shared OkHttp client in a lazily built singleton and offers chainable builders for
 * asynchronous GET and form POST requests. setContext must run before the first getInstance,
 * because the constructor reads the version code, app id and cache directory from that context and
 * throws without it. Each RequestBuilder turns its settings into an OkHttp Request, appends common
 * query parameters in modifyUrl and enqueues it. ResponseCallback then gives the caller's Callback
 * either the body text or an error string, on OkHttp's worker thread. An interceptor serves cached
 * answers when no network is connected, and successful bodies may update the stored country.
 */
package core.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import core.feature.stats.StatConfig;
import core.preference.VSPref;
import core.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpClient {

    /**
     * UseCache leaves cache headers alone. NoCache maps to FORCE_NETWORK and Refresh to max-age 0,
     * and both of those skip the offline cache fallback in the interceptor.
     */
    public enum CacheMode {
        NoCache,
        Refresh,
        UseCache
    }

    /** The name some callers give the Callback. */
    public interface ICallback extends Callback {
    }

    /**
     * Both methods run on OkHttp's dispatcher thread, not the main thread, so UI work must be
     * posted elsewhere. onFailure is not called for canceled calls.
     */
    public interface Callback {
        @WorkerThread
        void onSuccess(String result);

        @WorkerThread
        void onFailure(String error);
    }

    private static final String tag = HttpClient.class.getSimpleName();
    private static HttpClient sInstance;
    private static Context sContext;
    /**
     * Nothing in this class assigns it, so Stetho and the debug logging stay off. A change would
     * have to come before getInstance to affect the interceptor chain.
     */
    private static boolean sDebug = false;

    /**
     * Built once and shared by every RequestBuilder, so all requests use one connection pool, disk
     * cache and interceptor chain.
     */
    private final OkHttpClient mClient;

    /**
     * Read once at construction. These two values are appended to every URL as version_code and
     * appid.
     */
    private int mVersionCode;
    private String mChannel;

    /**
     * Throws IllegalArgumentException when setContext has not run. The cache directory is created
     * up front. Every call then gets a 10 * 1024 * 1024 = 10,485,760-byte disk cache and 30 s
     * connect and read timeouts.
     */
    private HttpClient() {
        if (sContext == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        mVersionCode = NetworkUtils.getVersionCode(sContext);
        mChannel = NetworkUtils.getAppId(sContext);
        File cacheDirectory = new File(sContext.getCacheDir(), "http_cache");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }


        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.retryOnConnectionFailure(true);
        if (sDebug) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }

        // Added as an application interceptor, so it sees each request before the cache layer and
        // can still change its cache control.
        builder.addInterceptor(createInterceptor(sContext));
        builder.cache(new Cache(cacheDirectory, 10 * 1024 * 1024));
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);

        mClient = builder.build();
    }

    /**
     * Must come before the first getInstance. Later changes do not rebuild the client, but
     * ResponseCallback reads sContext again on each response.
     */
    public static void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }

        sContext = context;
    }

    /**
     * The check and the creation both run under the class lock, so concurrent first calls build
     * only one client.
     */
    public static HttpClient getInstance() {
        synchronized (HttpClient.class) {
            if (sInstance == null) {
                sInstance = new HttpClient();
            }

            return sInstance;
        }
    }

    // Falls back to the cache when no network is connected.
    private Interceptor createInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request().newBuilder().build();
                // Requests that already demand the network (no-cache, as NoCache sets) or
                // revalidation (max-age 0, as Refresh sets) pass through unchanged. For the rest,
                // no connected network rewrites the request to FORCE_CACHE. OkHttp then answers
                // from disk or, when nothing is cached, with a 504 response that ResponseCallback
                // reports as a failure.
                if (request.cacheControl().noCache()) {
                    return chain.proceed(request);
                } else if (request.cacheControl().maxAgeSeconds() == 0){
                    return chain.proceed(request);
                }

                if (!isNetworkConnected(context)) {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                }

                return chain.proceed(request);
            }
        };
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. A missing service or a null array
     * counts as offline.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each call returns a fresh builder. Type 1 means GET and 2 means POST, the only values
     * RequestBuilder accepts.
     */
    public RequestBuilder newGetRequest() {
        return new RequestBuilder(1, mClient);
    }

    public RequestBuilder newPostRequest() {
        return new RequestBuilder(2, mClient);
    }

    /**
     * Collects settings through chainable setters, then execute builds and enqueues the request.
     * The builder keeps the last Call it enqueued so cancel can stop it. Executing the same
     * builder twice replaces that reference, and cancel then reaches only the newer call.
     */
    public static class RequestBuilder {

        private String url;
        private Map<String, String> queryParams;
        private Map<String, String> formParams;
        private Object tag;
        private Callback callback;
        private CacheMode cacheMode = CacheMode.UseCache;

        private Call call;

        private final OkHttpClient client;
        private int requestType; // 1 for get, 2 for post.

        public RequestBuilder(int requestType, OkHttpClient client) {
            if (client == null) {
                throw new IllegalArgumentException("client must not be null!");
            }

            if (requestType != 1 && requestType != 2) {
                throw new IllegalArgumentException("requestType is not supported");
            }

            this.requestType = requestType;

            this.client = client;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setFormParams(Map<String, String> params) {
            this.formParams = params;
            return this;
        }

        // The names the callers use for the setters and for execute().
        public RequestBuilder url(String url) {
            return setUrl(url);
        }

        public RequestBuilder setParams(Map<String, String> params) {
            return setFormParams(params);
        }

        public RequestBuilder params(Map<String, String> params) {
            return setFormParams(params);
        }

        public RequestBuilder callback(Callback callback) {
            return setCallback(callback);
        }

        public RequestBuilder cacheMode(CacheMode cacheMode) {
            return setCacheMode(cacheMode);
        }

        /** The client already holds the app's context. */
        public RequestBuilder setContext(Context context) {
            return this;
        }

        public RequestBuilder context(Context context) {
            return this;
        }

        public RequestBuilder send() {
            return execute();
        }

        public RequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder setCacheMode(CacheMode cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        /**
         * Returns at once; the outcome arrives later through the Callback. A null callback is
         * allowed and simply drops the outcome.
         */
        public RequestBuilder execute() {
            if (sDebug) {
                Log.d(HttpClient.tag, "request: url: " + url);
            }
            enqueueCall(buildRequest(requestType, url, tag, cacheMode, queryParams, formParams), callback);
            return this;
        }

        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }

        private Request buildRequest(int type, String url, Object tag, CacheMode cacheMode,
                                      Map<String, String> queryParams, Map<String, String> formParams) {
            Request.Builder builder = new Request.Builder();

            if (queryParams != null) {
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }

            // GET must carry a null body. POST always gets a form body, empty when formParams is
            // null, because OkHttp rejects POST without a body.
            if (type == 1) {
                builder.method("GET", (RequestBody) null);
            } else if (type == 2) {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();

                if (formParams != null) {
                    for (Map.Entry<String, String> entry : formParams.entrySet()) {
                        formBodyBuilder.add(entry.getKey(), entry.getValue());
                    }
                }

                builder.method("POST", formBodyBuilder.build());
            } else {
                throw new UnsupportedOperationException("Unsupported request type");
            }

            // UseCache sets no cache control, which lets the interceptor force the cache when
            // offline.
            if (cacheMode == CacheMode.NoCache) {
                builder.cacheControl(CacheControl.FORCE_NETWORK);
            } else if (cacheMode == CacheMode.Refresh) {
                builder.cacheControl(new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build());
            }

            final String newUrl = modifyUrl(url);
            builder.url(newUrl);
            if (sDebug) {
                Log.i("ddd", "path:" + newUrl);
            }

            builder.tag(tag);
            return builder.build();
        }

        /**
         * A null url returns an empty string, which Request.Builder.url then rejects with
         * IllegalArgumentException. Otherwise it appends language, country (only when
         * StatConfig.userToken is set), version_code, appid, channel and api. The first parameter
         * starts with "?", or with "&" if the url already has a query, so "/list?page=2" gets
         * "&language=…" appended.
         */
        public String modifyUrl(String url) {
            if (url == null) {
                return "";
            } else {
                StringBuilder builder = new StringBuilder(url);


                if (url.contains("?")) {
                    builder.append("&language=");
                } else {
                    builder.append("?language=");
                }

                builder.append(StatConfig.language);

                if (StatConfig.userToken != null) {
                    builder.append("&country=");
                    builder.append(StatConfig.userToken);
                }


                builder.append("&version_code=");
                builder.append(sInstance.mVersionCode);

                // When no app id could be read, a fixed package-style fallback is sent in its
                // place.
                builder.append("&appid=");
                builder.append(HttpClient.getInstance().mChannel != null ?
                        getInstance().mChannel : "com.example.market");

                builder.append("&channel=");
                builder.append(StatConfig.platform);
                builder.append("&api=");
                builder.append(NetworkUtils.getApiLevel());
                if (sDebug) {
                    Log.d(HttpClient.tag, "modifyUrl: " + builder.toString());
                }

                return builder.toString();
            }
        }

        private void enqueueCall(Request request, Callback callback) {
            if (request == null) {
                throw new IllegalArgumentException("request must not be null!");
            }

            okhttp3.Callback responseCallback = createCallback(callback);
            // The Call is stored before enqueueing, so cancel works as soon as execute returns.
            call = client.newCall(request);
            call.enqueue(responseCallback);
        }

        private okhttp3.Callback createCallback(Callback callback) {
            return new ResponseCallback(callback);
        }
    }

    /**
     * Turns OkHttp's callback into the two-method Callback, with every outcome as a string.
     */
    private static class ResponseCallback implements okhttp3.Callback {

        private final Callback callback;

        public ResponseCallback(Callback callback) {
            this.callback = callback;
        }

        /**
         * A null exception message becomes "Unknown exception". Canceled calls report nothing, so
         * cancel never shows up as an error.
         */
        @Override
        public void onFailure(Call call, IOException exception) {
            String error = exception.getMessage();

            if (error == null) {
                error = "Unknown exception";
            }

            if (!call.isCanceled()) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        }

        /**
         * A 2xx response reads the whole body as a string and passes it to onSuccess. Any other
         * code gives an error such as "code: 404, message: Not Found". The finally closes the body
         * on both paths, even when a callback throws.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                if (sDebug) {
                    Log.d(tag, "onResponse: " + response.body().toString());
                    Log.d(tag, "onResponse response:" + response);
                    Log.d(tag, "onResponse cache response: " + response.cacheResponse());
                    Log.d(tag, "onResponse network response: " + response.networkResponse());
                }


                if (response.isSuccessful()) {
                    String result = response.body().string();
                    if (sContext != null) {
                        // The country is parsed only while the stored value is the UNKNOWN_COUNTRY
                        // marker. Once a response carrying a country has set it, later bodies are
                        // not parsed for it.
                        if (TextUtils.equals("UNKNOWN_COUNTRY", VSPref.getString(sContext, "COUNTRY"))) {
                            saveCountry(result);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {

                    int httpCode = response.code();
                    String message = response.message();
                    String error = String.format("code: %d, message: %s", httpCode, message);
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            } finally {
                response.body().close();
            }
        }

        /**
         * A body that is a JSON object with a top-level "country" stores that value in preferences
         * and in StatConfig.userToken. modifyUrl then sends it as the country parameter on later
         * requests. Bodies that don't parse are ignored without a trace.
         */
        private void saveCountry(String result) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("country")) {
                    String country = object.getString("country");
                    VSPref.set(sContext, "COUNTRY", country);

                    StatConfig.userToken = country;
                }
            } catch (Exception e) {
                if (sDebug) {
                    e.printStackTrace();
                }
            }
        }
    }
}
