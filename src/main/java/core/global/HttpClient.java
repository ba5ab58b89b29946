package core.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import c.aa;
import c.p;
import c.t;
import c.v;
import c.y;
import c.z;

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

    public enum CacheMode {
        NoCache,
        Refresh,
        UseCache
    }

    public interface Callback {
        @WorkerThread
        void onSuccess(String result);

        @WorkerThread
        void onFailure(String error);
    }

    private static final String tag = HttpClient.class.getSimpleName();
    private static HttpClient sInstance;
    private static Context sContext;
    private static boolean sDebug = false;

    private final v mClient;

    private int mVersionCode;
    private String mChannel;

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


        v.a_2 builder = new v.a_2();

        builder.a(true);
        if (sDebug) {
            builder.b(new StethoInterceptor());
        }

        builder.a(createInterceptor(sContext));
        builder.a(new c.c_2(cacheDirectory, 10 * 1024 * 1024));
        builder.a(30000, TimeUnit.MILLISECONDS);
        builder.b(30000, TimeUnit.MILLISECONDS);

        mClient = builder.a();
    }

    public static void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }

        sContext = context;
    }

    public static HttpClient getInstance() {
        synchronized (HttpClient.class) {
            if (sInstance == null) {
                sInstance = new HttpClient();
            }

            return sInstance;
        }
    }

    // Falls back to the cache when no network is connected.
    private t createInterceptor(final Context context) {
        return new t() {
            @Override
            public aa intercept(t.a_2 chain) throws IOException {
                y request = chain.a().e().a();
                if (request.f().a()) {
                    return chain.a(request);
                } else if (request.f().c() == 0){
                    return chain.a(request);
                }

                if (!isNetworkConnected(context)) {
                    request = request.e().a(c.d_2.b).a();
                }

                return chain.a(request);
            }
        };
    }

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

    public RequestBuilder newGetRequest() {
        return new RequestBuilder(1, mClient);
    }

    public RequestBuilder newPostRequest() {
        return new RequestBuilder(2, mClient);
    }

    public static class RequestBuilder {

        private String url;
        private Map<String, String> queryParams;
        private Map<String, String> formParams;
        private Object tag;
        private Callback callback;
        private CacheMode cacheMode = CacheMode.UseCache;

        private c.e_2 call;

        private final v client;
        private int requestType; // 1 for get, 2 for post.

        public RequestBuilder(int requestType, v client) {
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

        public RequestBuilder execute() {
            if (sDebug) {
                Log.d(HttpClient.tag, "request: url: " + url);
            }
            enqueueCall(buildRequest(requestType, url, tag, cacheMode, queryParams, formParams), callback);
            return this;
        }

        public void cancel() {
            if (call != null) {
                call.b();
            }
        }

        private y buildRequest(int type, String url, Object tag, CacheMode cacheMode,
                                      Map<String, String> queryParams, Map<String, String> formParams) {
            y.a_2 builder = new y.a_2();

            if (queryParams != null) {
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    builder.b(entry.getKey(), entry.getValue());
                }
            }

            if (type == 1) {
                builder.a("GET", (z) null);
            } else if (type == 2) {
                p.a_2 formBodyBuilder = new p.a_2();

                if (formParams != null) {
                    for (Map.Entry<String, String> entry : formParams.entrySet()) {
                        formBodyBuilder.a(entry.getKey(), entry.getValue());
                    }
                }

                builder.a("POST", formBodyBuilder.a());
            } else {
                throw new UnsupportedOperationException("Unsupported request type");
            }

            if (cacheMode == CacheMode.NoCache) {
                builder.a(c.d_2.a);
            } else if (cacheMode == CacheMode.Refresh) {
                builder.a(new c.d_2.a_2().a(0, TimeUnit.SECONDS).c());
            }

            final String newUrl = modifyUrl(url);
            builder.a(newUrl);
            if (sDebug) {
                Log.i("ddd", "path:" + newUrl);
            }

            builder.a(tag);
            return builder.a();
        }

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

        private void enqueueCall(y request, Callback callback) {
            if (request == null) {
                throw new IllegalArgumentException("request must not be null!");
            }

            c.f responseCallback = createCallback(callback);
            call = client.a(request);
            call.a(responseCallback);
        }

        private c.f createCallback(Callback callback) {
            return new ResponseCallback(callback);
        }
    }

    private static class ResponseCallback implements c.f {

        private final Callback callback;

        public ResponseCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void a(c.e_2 call, IOException exception) {
            String error = exception.getMessage();

            if (error == null) {
                error = "Unknown exception";
            }

            if (!call.c()) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        }

        @Override
        public void a(c.e_2 call, aa response) throws IOException {
            try {
                if (sDebug) {
                    Log.d(tag, "onResponse: " + response.h().toString());
                    Log.d(tag, "onResponse response:" + response);
                    Log.d(tag, "onResponse cache response: " + response.k());
                    Log.d(tag, "onResponse network response: " + response.j());
                }


                if (response.d()) {
                    String result = response.h().string();
                    if (sContext != null) {
                        if (TextUtils.equals("UNKNOWN_COUNTRY", VSPref.getString(sContext, "COUNTRY"))) {
                            saveCountry(result);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {

                    int httpCode = response.c();
                    String message = response.e();
                    String error = String.format("code: %d, message: %s", httpCode, message);
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            } finally {
                response.h().close();
            }
        }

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
