// Stand-in for the ad networks the ad SDK mediates (their CustomEvent classes, named by class in
// the mediation config that stubs.ads.AdServer serves). This file: the networks' ad request,
// asking the ad server stand-in on this machine (host ads.example) for a placement's ads.
package stubs.ads.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class NetworkRequest {
    static final String ADS_URL = "http://ads.example/adsdk/ads";

    interface Callback {
        void onAds(List<NetworkAd> ads);

        void onError(String error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NetworkRequest() {
    }

    /**
     * Loads up to count ads of the network and placement in serverParams on a background thread
     * and answers on the main thread.
     */
    static void load(final Map<String, String> serverParams, final int count, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NetworkAd> ads = new ArrayList<>();
                String error = null;
                try {
                    String url = ADS_URL + "?network=" + URLEncoder.encode(serverParams.get("network"), "UTF-8")
                            + "&placement=" + URLEncoder.encode(serverParams.get("placement"), "UTF-8")
                            + "&count=" + count;
                    JSONObject json = new JSONObject(get(url));
                    if (json.has("error")) {
                        error = json.getString("error");
                    } else {
                        JSONArray array = json.getJSONArray("ads");
                        for (int i = 0; i < array.length(); i++) {
                            ads.add(new NetworkAd(array.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final String failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure);
                        } else {
                            callback.onAds(ads);
                        }
                    }
                });
            }
        }, "ad-network-request").start();
    }

    /** Hits a tracking link on a background thread; its answer is not read. */
    static void track(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (Exception e) {
                    // a lost tracking hit only goes uncounted
                }
            }
        }, "ad-network-track").start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
